/*
 * Represents a partition definition as a tree node, labelled with the symbol PartitionDialog
 * builds from the partition's type and column list. Expanding the node adds one child for the
 * sub-partition, if there is one. Nested sub-partitions therefore form a chain of single-child
 * nodes.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PartitionDialog;
import com.norrolix.manager.model.Partition;

public class PartitionNode extends AbstractTreeNode {

    public PartitionNode(ITreeNode parent, Partition newPartition) {
        super(parent, newPartition);
    }

    @Override
    public String getText() {
        return PartitionDialog.getSymbol(
                ((Partition) nodeObject).getType(),
                ((Partition) nodeObject).getColumnList());
    }

    @Override
    protected void loadChildren() {
        Partition partition = (Partition) nodeObject;
        // subPartition
        if (partition.getSubPartition() != null) {
            addChild(new PartitionNode(this, partition.getSubPartition()));
        }
    }

    @Override
    public boolean hasChildren() {
        return true;
    }
}
