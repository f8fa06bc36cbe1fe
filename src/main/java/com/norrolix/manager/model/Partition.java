/*
 * Describes how a table is partitioned: a type code, the partition columns, an optional interval
 * expression and an ordered list of PartitionItem entries, with a nested Partition for the next
 * sub-partition level. Levels form a chain through subPartition, and an item at one level may list
 * its own sub-items, which also sit in the next level's item list. removeSubPartitionItems keeps
 * these in step when an item's sub-items have to go. Template items are held in a separate list
 * and flagged by useTemplate. The type codes here run 0 to 3, unlike the 1 to 4 of PartitionModel,
 * so one class's code does not name the same type in the other.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Partition implements Serializable
{
	private static final long serialVersionUID = -303105324676226922L;
	/**
	 * Type codes 0 to 3, stored in type; getTypeSqlText maps each one to its SQL keyword.
	 */
	public static final int TYPE_RANGE = 0;
    public static final int TYPE_HASH = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_VERT = 3;
    
    /**字段列表*/
    private String columnList = "";
    /**分区类型
     * @see #TYPE_RANGE
     * @see #TYPE_HASH
     * @see #TYPE_LIST
     * @see #TYPE_VERT */
    private int type;
    /**间隔分区表达式*/
    private String intervalExp;
    private boolean useTemplate = false;
    private LinkedList<PartitionItem> templatePartitionItems;
    
    /**
     * Stays null until it is set or addPartitionItem is first called, so getPartitionItems can
     * return null.
     */
    private LinkedList<PartitionItem> partitionItems;
    
    /**子分区*/
    private Partition subPartition;
    public String getColumnList()
    {
        return columnList;
    }
    
    public void setColumnList(String columnList)
    {
        this.columnList = columnList;
    }
    
    public void setUseTemplate(boolean useModel)
    {
        this.useTemplate = useModel;
    }
    
    public boolean isUseTemplate()
    {
        return useTemplate;
    }
    
    public void setPartitionItems(LinkedList<PartitionItem> partitionItems)
    {
        this.partitionItems = partitionItems;
    }
    
    public List<PartitionItem> getPartitionItems()
    {
        return partitionItems;
    }
    
    public void setSubPartition(Partition subPartition)
    {
        this.subPartition = subPartition;
    }
    
    public Partition getSubPartition()
    {
        return subPartition;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public void setIntervalExp(String intervalExp)
    {
        this.intervalExp = intervalExp;
    }
    
    public String getIntervalExp()
    {
        return intervalExp;
    }
    
    /**
     * Any code outside 0 to 3 falls through to the empty string; for example 2 gives LIST, 3 gives
     * COLUMN and 7 gives an empty string.
     */
    public static String getTypeSqlText(int type)
    {
        switch(type)
        {
			case TYPE_RANGE:
				return "RANGE";
			case TYPE_HASH:
				return  "HASH";
			case TYPE_LIST:
				return "LIST";
			case TYPE_VERT:
				return "COLUMN";
		}
        return "";
    }
    
    public void setTemplatePartitionItems(LinkedList<PartitionItem> modelPartitionItems)
    {
        this.templatePartitionItems = modelPartitionItems;
    }
    
    public LinkedList<PartitionItem> getTemplatePartitionItems()
    {
        return templatePartitionItems;
    }
    
    public void addPartitionItem(PartitionItem partitionItem)
    {
        if(partitionItems == null)
            partitionItems = new LinkedList<PartitionItem>();
        partitionItems.add(partitionItem);
    }
    
    /**
     * Removes the item's sub-items, at every lower level, from the sub-partitions' item lists.
     */
    public void removeSubPartitionItems(PartitionItem partitionItem)
    {
        // Returns without doing anything when there is no lower level or when either item list is
        // null.
        if (subPartition == null || partitionItem.getSubPartitionItems() == null || subPartition.getPartitionItems() == null)
            return;
        // Works depth first: each sub-item's own sub-items are removed from deeper levels before
        // the sub-item leaves the next level's list. LinkedList.remove compares with equals, which
        // PartitionItem does not override, so only that same object is removed. The given item
        // itself stays in this partition's list.
        for (PartitionItem subItem : partitionItem.getSubPartitionItems())
        {
            subPartition.removeSubPartitionItems(subItem);
            subPartition.getPartitionItems().remove(subItem);
        }
    }
}
