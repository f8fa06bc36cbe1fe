/*
 * Edits the ObjectPolicy behind the selected node in PolicySettingDialogObj and refreshes only
 * that node when the dialog returns OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PolicySettingDialogObj;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.view.navigator.tree.node.ObjectPolicyNode;

import org.eclipse.jface.window.Window;

public class ObjectPolicyAlterAction extends TreeNodeAction {

	public ObjectPolicyAlterAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.object_policy_alter_action.modify_object_policy"), treeNode);
	}

	@Override
	protected void doRun() {
		// Both casts assume the action sits on an ObjectPolicyNode whose object is an
		// ObjectPolicy, and neither the parent nor sibling nodes are refreshed.
		ObjectPolicy objectPolicy = (ObjectPolicy) treeNode.getNodeObject();

		PolicySettingDialogObj dialog = new PolicySettingDialogObj(objectPolicy, 2);
		if (dialog.open() == Window.OK) {
			((ObjectPolicyNode) treeNode).refresh();
		}
	}

}
