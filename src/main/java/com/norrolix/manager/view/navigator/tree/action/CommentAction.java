/*
 * Opens a CommentDialog for the node this action was built with. The node must be a
 * NavigatorTreeNode, as the cast requires, and the dialog's return value is ignored.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.CommentDialog;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class CommentAction extends TreeNodeAction {

	public CommentAction(ITreeNode treeNode) {
		super(Messages
				.getMessage("manager.view.navigator.tree.action.comment_action.comment"),
				treeNode);
	}

	@Override
	protected void doRun() {
		CommentDialog dialog = new CommentDialog(getShell(),
				(NavigatorTreeNode) treeNode);
		dialog.open();

	}

}
