/*
 * Applies a new policy to the selected user. The run builds a UserPolicy tied to that user and
 * shows a PolicySettingDialogUser. On OK it adds a policy node under the user node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PolicySettingDialogUser;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UserPolicyNode;

import org.eclipse.jface.window.Window;

public class UserPolicySettingAction extends TreeNodeAction {

	public UserPolicySettingAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_policy_setting_action.apply_policy"), treeNode);
	}

	@Override
	protected void doRun() {
		UserPolicy up = new UserPolicy();
		// The selected node must hold a User, which is set as the policy's user before the dialog
		// opens.
		up.setUser((User) treeNode.getNodeObject());

		PolicySettingDialogUser dialog = new PolicySettingDialogUser(up, 1);
		// The new policy node becomes a child of the user node itself, not of a folder.
		if (dialog.open() == Window.OK) {
			((UserNode) treeNode).getOwnerTreeViewer().addNode(new UserPolicyNode(treeNode, up));
		}
	}

}
