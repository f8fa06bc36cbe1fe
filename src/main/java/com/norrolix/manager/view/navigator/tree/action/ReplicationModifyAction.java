/*
 * Edits the selected node's Replication by opening ReplicationDialog in mode 2; the dialog result
 * is not checked and the tree is not refreshed here.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationDialog;
import com.norrolix.manager.model.Replication;

/**
 * 修改复制的Action
 * 
 */
public class ReplicationModifyAction extends TreeNodeAction {

	public ReplicationModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_modify_action.modify"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		ReplicationDialog replicationDialog = 
			new ReplicationDialog((Replication)treeNode.getNodeObject(),2);
		replicationDialog.open();
	}
}
