/*
 * Lets the user edit the role held by the tree node in a dialog, and refreshes the node only when
 * the dialog closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.RoleDialog;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.view.navigator.tree.node.RoleNode;

import org.eclipse.jface.window.Window;

public class RoleModifyAction extends TreeNodeAction {

	public RoleModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.role_modify_action.modify"), treeNode);
	}

	@Override
	public void doRun() {

		// Both casts assume the node is a RoleNode wrapping a Role.
		Role role = (Role) treeNode.getNodeObject();
		RoleDialog dialog = new RoleDialog(role, 2);
		if (dialog.open() == Window.OK) {
			((RoleNode) treeNode).refresh();
		}

	}
}
