/*
 * Represents one partition item as a tree node and keeps the partition definition the item belongs
 * to. Children are built in loadChildren from the item's sub-partition items, each paired with the
 * owning partition's sub-partition. Each level of depth in the tree therefore moves down one
 * partition level.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.tool.resource.image.Images;

public class PartitionItemNode extends AbstractTreeNode {

    /**
     * This is the partition level this item belongs to. Child nodes receive its sub-partition, not
     * this partition.
     */
    private Partition partition;

    public PartitionItemNode(ITreeNode parent, PartitionItem pItem,
            Partition partition) {
        super(parent, pItem);
        this.partition = partition;
    }

    @Override
    public String getCollapseImage() {
        return Images.TABLE;
    }

    @Override
    public String getText() {
        return ((PartitionItem) nodeObject).getName();
    }

    @Override
    protected void loadChildren() {
        PartitionItem pItem = (PartitionItem) nodeObject;
        // Children are added only when the partition defines a sub-partition and the item holds at
        // least one sub-item. Otherwise the node gets no children, even though hasChildren reports
        // true.
        if (partition.getSubPartition() != null
                && pItem.getSubPartitionItems() != null
                && pItem.getSubPartitionItems().size() > 0) {
            for (PartitionItem subItem : pItem.getSubPartitionItems()) {
                addChild(new PartitionItemNode(this, subItem, partition
                        .getSubPartition()));
            }
        }
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    public Partition getPartition() {
        return this.partition;
    }
}
