/*
 * Adds a replication schema mapping under the nearest ReplicationNode. A new ReplicationSchema
 * tied to that node's Replication is filled by ReplicationSchemaDialog, and on OK a
 * ReplicationSchemaNode is added to the viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationSchemaDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationSchema;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationSchemaNode;

import org.eclipse.jface.window.Window;

/**
 * 新建复制的Action
 * 
 */
public class ReplicationSchemaCreateAction extends TreeNodeAction {

	public ReplicationSchemaCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_schema_create_action.new_replication_map"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		// Moves treeNode up to the replication node, so a call from a child mapping node still
		// adds the schema at the replication level.
		while (!(treeNode instanceof ReplicationNode)) {
			treeNode = treeNode.getParent();
		}
		
		ReplicationSchema repSchema = new ReplicationSchema();
		repSchema.setRep((Replication) treeNode.getNodeObject());
		ReplicationSchemaDialog replicationTableDialog = new ReplicationSchemaDialog(repSchema);

		// A cancelled dialog adds no node and drops repSchema.
		if (replicationTableDialog.open() == Window.OK) {
			ReplicationSchemaNode replicationSchemaNode = new ReplicationSchemaNode(treeNode, repSchema);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(replicationSchemaNode);
		}
	}
}
