/*
 * Wraps a Partition as a tree node. Its label comes from PartitionDialog.getSymbol using the
 * partition's type and column list, and its one child wraps the sub-partition when one exists.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Partition;

/**
 * 分区树节点
 */
class PartitionNode extends AbstractTreeNode {
    /**
     * 构造器
     */
    public PartitionNode(ITreeNode parent, Partition newPartition) {
        super(parent, newPartition);
    }

    /**
     * 获取文本
     */
    public String getText() {
        return (PartitionDialog.getSymbol(((Partition) nodeObject).getType(), ((Partition) nodeObject).getColumnList()));
    }

    /**
     * 重写加载节点
     */
    protected void loadChildren() {
        Partition partition = (Partition) nodeObject;
        // Each node adds at most one child. Deeper sub-partitions appear as each child loads its
        // own.
        if (partition.getSubPartition() != null) {
            addChild(new PartitionNode(this, partition.getSubPartition()));
        }
    }

    /**
     * 是否有子节点
     */
    public boolean hasChildren() {
        return true;
    }
}
