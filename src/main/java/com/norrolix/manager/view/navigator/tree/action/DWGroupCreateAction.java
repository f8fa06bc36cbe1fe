/*
 * Builds a new data watch group through a create-mode dialog and, on OK, adds a DWGroupNode for it
 * under the selected node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DWGroupDialog;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.manager.view.navigator.tree.node.DataWatchNode;
import com.norrolix.tool.resource.image.Images;

/**
 * 新建数据守护操作
 */
public class DWGroupCreateAction extends TreeNodeAction {

	public DWGroupCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.d_w_group_create_action.new_dw_group"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() {
		// The fresh group is passed to the dialog, and the same instance is what the new node
		// holds.
		DWGroup group = new DWGroup();
		
		// 1: create mode
		DWGroupDialog dialog = new DWGroupDialog(group, 1);
		// The selected node must be a DataWatchNode for the cast; on cancel the group is simply
		// dropped.
		if (dialog.open() == Window.OK) {
			((DataWatchNode) treeNode).getOwnerTreeViewer().addNode(new DWGroupNode(treeNode,group));
		}
	}
}
