/*
 * Edits the selected user in a UserDialog and refreshes the user node after OK. A cancelled dialog
 * leaves the tree unchanged.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserDialog;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.node.UserNode;

import org.eclipse.jface.window.Window;

public class UserModifyAction extends TreeNodeAction {

	public UserModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_modify_action.modify"), treeNode);
	}

	public void doRun() {
		// The casts require a UserNode whose object is a User.
		User user = (User) treeNode.getNodeObject();
		UserDialog dialog = new UserDialog(user, 2);
		if (dialog.open() == Window.OK) {
			((UserNode) treeNode).refresh();
		}
	}
}
