/*
 * Opens a context index dialog and, when it returns OK, adds a ContextIndexNode built from the
 * dialog's result as a child of the selected node in its tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextIndexDialog;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

public class ContextIndexCreateAction extends TreeNodeAction {
	public ContextIndexCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.context_index_create_action.new_context_index"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		ContextIndexDialog dialog = new ContextIndexDialog();
		// Any other return code, such as cancel, leaves the tree unchanged.
		if (dialog.open() == Window.OK) {
			// The selected node is both the new node's parent and the source of the tree viewer,
			// so the cast needs a NavigatorTreeNode.
			ContextIndexNode contextIndexNode = new ContextIndexNode(treeNode,
					dialog.getContextIndex());
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(contextIndexNode);
		}
	}
}
