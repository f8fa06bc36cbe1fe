/*
 * Tree node for one partition item, labelled with the item's name. It expands into a node per
 * sub-partition item, and each child carries the sub-partition definition, so the nesting follows
 * the partition definition level by level.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.tool.resource.image.Images;

/**
 * 分区节点。
 */
class PartitionItemNode extends AbstractTreeNode {

	// 分区定义
	private Partition partition;

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父节点
	 * @param pItem
	 *            分区项
	 * @param partition
	 *            分区定义
	 */
	public PartitionItemNode(ITreeNode parent, PartitionItem pItem,
			Partition partition) {
		super(parent, pItem);
		this.partition = partition;
	}

	/** return 折叠时的图标 */
	public String getCollapseImage() {
		return Images.TABLE;
	}

	/** return 文本 */
	public String getText() {
		// nodeObject is the item passed to the constructor.
		return ((PartitionItem) this.nodeObject).getName();
	}

	/** 加载子节点 */
	protected void loadChildren() {
		// Children are added only when the definition has a sub-partition and the item has a
		// non-empty sub-item list.
		PartitionItem pItem = (PartitionItem) this.nodeObject;
		// 存在子分区时加载子分区项
		if (partition.getSubPartition() != null
				&& pItem.getSubPartitionItems() != null
				&& pItem.getSubPartitionItems().size() > 0) {
			for (PartitionItem subItem : pItem.getSubPartitionItems()) {
				this.addChild(new PartitionItemNode(this, subItem, partition
						.getSubPartition()));
			}
		}
	}

	/** 是否有子节点 */
	public boolean hasChildren() {
		// Reports children even for items that loadChildren leaves empty.
		return true;
	}

	/**
	 * 获取分区定义
	 * 
	 * @return 分区定义
	 */
	public Partition getPartition() {
		// The definition for this node's level, not the top-level one.
		return partition;
	}

}
