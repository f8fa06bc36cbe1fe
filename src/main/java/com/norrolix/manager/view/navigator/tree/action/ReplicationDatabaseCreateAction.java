/*
 * Adds a replication database mapping. It walks up from the selected node to the owning
 * ReplicationNode, attaches a new ReplicationDatabase to that node's Replication, and inserts a
 * ReplicationDatabaseNode under it only on OK from ReplicationDatabaseDialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationDatabaseDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;

import org.eclipse.jface.window.Window;

/**
 * 新建复制的Action
 * 
 */
public class ReplicationDatabaseCreateAction extends TreeNodeAction {

	public ReplicationDatabaseCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_database_create_action.new_replication_map"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		// Reassigns treeNode, so the new child goes under the replication node even when the
		// action started on a descendant; it assumes such an ancestor exists.
		while (!(treeNode instanceof ReplicationNode)) {
			treeNode = treeNode.getParent();
		}
		
		ReplicationDatabase repDatabase = new ReplicationDatabase();
		repDatabase.setRep((Replication) treeNode.getNodeObject());
		ReplicationDatabaseDialog replicationTableDialog = new ReplicationDatabaseDialog(repDatabase);

		// A cancel drops repDatabase and leaves the tree unchanged.
		if (replicationTableDialog.open() == Window.OK) {
			ReplicationDatabaseNode replicationDatabaseNode = new ReplicationDatabaseNode(treeNode, repDatabase);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(replicationDatabaseNode);
		}
	}
}
