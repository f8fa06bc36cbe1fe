/*
 * Adds a single replication table mapping. It climbs to the owning ReplicationNode, binds a new
 * ReplicationTable to its Replication, and inserts a ReplicationTableNode there on OK from
 * ReplicationTableDialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationTableDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationTableNode;

import org.eclipse.jface.window.Window;

/**
 * 新建复制的Action
 * 
 */
public class ReplicationTableCreateAction extends TreeNodeAction {

	public ReplicationTableCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_table_create_action.new_replication_map"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		// treeNode is replaced by the ancestor, so the action works from the replication node or
		// from any node below it. It expects a ReplicationNode somewhere above.
		while (!(treeNode instanceof ReplicationNode)) {
			treeNode = treeNode.getParent();
		}
		
		ReplicationTable repTable = new ReplicationTable();
		repTable.setRep((Replication) treeNode.getNodeObject());
		ReplicationTableDialog replicationTableDialog = new ReplicationTableDialog(repTable);

		// On cancel repTable is dropped and the tree stays as it was.
		if (replicationTableDialog.open() == Window.OK) {
			ReplicationTableNode replicationTableNode = new ReplicationTableNode(treeNode, repTable);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(replicationTableNode);
		}
	}
}
