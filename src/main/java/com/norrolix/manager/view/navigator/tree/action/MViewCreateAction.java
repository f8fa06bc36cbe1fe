/*
 * Creates an MView in the schema of the enclosing MViews object. The new MView takes that schema
 * and is edited in MViewDialog. Only on OK does it become an MViewNode added through the owning
 * tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.MViewDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 创建物化视图Action
 * 
 */
public class MViewCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {
	
	public MViewCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.m_view_create_action.new_mview"), treeNode);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}
	
	@Override
	protected void doRun() throws Exception {
		// Climbs to the nearest MViewsNode, and the loop has no other exit, so one must be an
		// ancestor. The inherited treeNode keeps pointing at it for the rest of the method.
		while (true) {
			if (treeNode instanceof MViewsNode) {
				break;
			}
			treeNode = treeNode.getParent();
		}
		
		MViews mviews = (MViews) treeNode.getNodeObject();
		
		MView mview = new MView();
		// The schema is set before the dialog opens, so the dialog starts from an MView already
		// placed in that schema.
		mview.setSchema(mviews.getSchema());
		
		MViewDialog dialog = new MViewDialog(mview, 1);
		// A cancelled dialog leaves the tree unchanged.
		if (dialog.open() == Window.OK) {
			MViewNode mviewNode = new MViewNode(treeNode, mview);
			((MViewsNode) treeNode).getOwnerTreeViewer().addNode(mviewNode);
		}

	}
}
