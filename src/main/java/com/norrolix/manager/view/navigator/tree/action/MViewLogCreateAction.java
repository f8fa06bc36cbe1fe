/*
 * Creates an MViewLog in the schema of the enclosing MViewLogs object. The new log takes that
 * schema and is edited in MViewLogDialog. On OK it is wrapped in an MViewLogNode and added through
 * the owning tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.MViewLogDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewLogs;
import com.norrolix.manager.view.navigator.tree.node.MViewLogNode;
import com.norrolix.manager.view.navigator.tree.node.MViewLogsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 创建物化视图日志Action
 */
public class MViewLogCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public MViewLogCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.m_view_log_create_action.new_mview_log"), treeNode);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}
	
	@Override
	protected void doRun() throws Exception {
		// Walks up to the nearest MViewLogsNode, and the loop has no other exit, so one must be an
		// ancestor. The inherited treeNode is left pointing at it.
		while (true) {
			if (treeNode instanceof MViewLogsNode) {
				break;
			}
			treeNode = treeNode.getParent();
		}
		
		MViewLogs mvLogs = (MViewLogs) treeNode.getNodeObject();
		
		MViewLog mvLog = new MViewLog();
		// The schema is set before the dialog opens, so the dialog sees the log's owning schema.
		mvLog.setSchema(mvLogs.getSchema());
		
		MViewLogDialog dialog = new MViewLogDialog(mvLog, 1);
		// A cancelled dialog adds nothing and drops the new MViewLog.
		if (dialog.open() == Window.OK) {
			MViewLogNode logNode = new MViewLogNode(treeNode, mvLog);
			((MViewLogsNode) treeNode).getOwnerTreeViewer().addNode(logNode);
		}

	}

}
