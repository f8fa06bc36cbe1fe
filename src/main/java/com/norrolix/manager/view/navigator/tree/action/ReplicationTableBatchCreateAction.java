/*
 * Creates several replication table mappings in one pass. After climbing to the nearest
 * ReplicationNode, it runs ReplicationWizardDialog for that node's Replication. On OK it adds one
 * ReplicationTableNode for each table the wizard collected.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationWizard;
import com.norrolix.manager.dialog.ReplicationWizardDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationTableNode;

import java.util.List;

import org.eclipse.jface.window.Window;

/**
 * 批量新建复制表的Action
 * 
 */
public class ReplicationTableBatchCreateAction extends TreeNodeAction {

	public ReplicationTableBatchCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_table_batch_create_action.new_replication_maps"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		// Rebinds treeNode to the replication node so that every new table node is parented there,
		// even when the action was opened from a child node.
		while (!(treeNode instanceof ReplicationNode)) {
			treeNode = treeNode.getParent();
		}
		ReplicationTable oldReplicationTable = new ReplicationTable();
		oldReplicationTable.setRep((Replication)treeNode.getNodeObject());
        ReplicationWizardDialog replicationWizardDialog = new ReplicationWizardDialog(null,(Replication)treeNode.getNodeObject());
        if(replicationWizardDialog.open() == Window.OK){
        	// The wizard's list supplies the tables. Nodes are added in list order, and an empty
        	// list adds nothing.
        	List<ReplicationTable> rtList = ((ReplicationWizard)replicationWizardDialog.getWizard()).getRtList();
        	for(ReplicationTable rt:rtList){
			ReplicationTableNode replicationTableNode = new ReplicationTableNode(treeNode, rt);
			((ReplicationNode) treeNode).getOwnerTreeViewer().addNode(replicationTableNode);
        	}
        }
	}
}
