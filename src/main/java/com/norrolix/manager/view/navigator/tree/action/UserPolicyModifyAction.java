/*
 * Edits the user policy held by the selected node in a PolicySettingDialogUser, and refreshes the
 * policy node when the dialog returns OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PolicySettingDialogUser;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.view.navigator.tree.node.UserPolicyNode;

import org.eclipse.jface.window.Window;

public class UserPolicyModifyAction extends TreeNodeAction {

	public UserPolicyModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_policy_modify_action.modify"), treeNode);
	}

	@Override
	protected void doRun() {
		UserPolicy up = (UserPolicy) treeNode.getNodeObject();
		PolicySettingDialogUser dialog = new PolicySettingDialogUser(up, 2);
		// Only Window.OK leads to a refresh. Any other return code, such as cancel, leaves the
		// node as it was.
		int ret = dialog.open();

		if (ret == Window.OK) {
			((UserPolicyNode) treeNode).refresh();
		}
	}

}
