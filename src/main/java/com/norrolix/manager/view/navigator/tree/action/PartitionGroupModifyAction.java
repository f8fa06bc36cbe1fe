/*
 * Edits the partition group behind a PartitionGroupNode with the partition group dialog in mode 2.
 * On OK the node is refreshed.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PartitionGroupDialog;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupNode;

import org.eclipse.jface.window.Window;

public class PartitionGroupModifyAction extends TreeNodeAction{
    public PartitionGroupModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.partition_group_create_action.modify_partition_group"), treeNode);
    }

    @Override
    protected void doRun() throws Exception {
        // The dialog receives the node's own object, so changes made there are what the refresh
        // shows.
        PartitionGroup partitionGroup = (PartitionGroup)treeNode.getNodeObject();
        PartitionGroupDialog partitionGroupDialog = new PartitionGroupDialog(partitionGroup,2);
        // A cancelled dialog leaves the node unrefreshed. The cast requires a PartitionGroupNode.
        if (partitionGroupDialog.open() == Window.OK) {
            ((PartitionGroupNode) treeNode).refresh();
        }
    }
}
