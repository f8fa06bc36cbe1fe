/*
 * Opens RoleDistributeDialog for the Role held by the selected node. The node object must be a
 * Role, and the dialog result is not used here.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.RoleDistributeDialog;
import com.norrolix.manager.model.Role;

public class RoleDistributeAction extends TreeNodeAction{

	public RoleDistributeAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.role_distribute_action.role_distribute"), treeNode); //$NON-NLS-1$
	}

	protected void doRun() throws Exception {
		RoleDistributeDialog dialog = new RoleDistributeDialog((Role)treeNode.getNodeObject());
		dialog.open();
	}

}
