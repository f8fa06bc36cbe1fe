/*
 * Opens the context dialog in create mode and, when the user confirms, adds a new ContextNode
 * holding the dialog's context under the selected node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextDialog;
import com.norrolix.manager.view.navigator.tree.node.ContextNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

/**
 * 新建 Context 操作
 */
public class ContextCreateAction extends TreeNodeAction {

	public ContextCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("com.norrolix.manager.action.context_create_action"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception {
		// 1: create mode
		ContextDialog dialog = new ContextDialog(null, 1);
		// Cancelling adds nothing to the tree.
		if (dialog.open() == Window.OK) {
			// The selected node is the parent of the new node and also supplies the tree viewer,
			// so it must be a NavigatorTreeNode.
			ContextNode dirNode = new ContextNode(treeNode, dialog.getContext());
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(dirNode);
		}
	}
}
