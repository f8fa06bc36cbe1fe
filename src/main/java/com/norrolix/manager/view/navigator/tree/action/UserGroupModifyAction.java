/*
 * Edits the user group held by the selected node in a UserGroupDialog, and refreshes that node
 * when the dialog ends with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserGroupDialog;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.view.navigator.tree.node.UserGroupNode;

import org.eclipse.jface.window.Window;

public class UserGroupModifyAction extends TreeNodeAction {

	public UserGroupModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_group_modify_action.modify"), treeNode);
	}

	public void doRun() {
		// The casts require the selected node to be a UserGroupNode holding a UserGroup.
		UserGroup userGroup = (UserGroup) treeNode.getNodeObject();
		UserGroupDialog dialog = new UserGroupDialog(userGroup, 2);
		if (dialog.open() == Window.OK) {
			((UserGroupNode) treeNode).refresh();
		}
	}
}
