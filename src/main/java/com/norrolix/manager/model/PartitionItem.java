/*
 * Represents one bound in a partition: its name, bound value, bound type, optional hash count and
 * storage list, its storage settings, and the sub-items for the next sub-partition level. Items
 * nest through subPartitionItems, and these match the item lists of the Partition levels.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class PartitionItem implements Serializable
{
    private static final long serialVersionUID = 220877542835986613L;
    /**
     * Bound types stored in type, which starts as LESS.
     */
    public static final int LESS = 0;
    public static final int LESS_OR_EQU = 1;
    
    private  int type = LESS;
    private boolean useHashCount = false;
    private int hashCount;
    private String storageList = "";
    private String name = "PART_0";
    private String value = "";
    /**
     * Starts at -1; only the constructor given LESS sets it to 0.
     */
    private int opType = -1;
    
    private PartitionStorage storage;
    
    /**
     * Null until it is set or first added to, so getSubPartitionItems can return null.
     */
    private LinkedList<PartitionItem> subPartitionItems;
    
    private boolean virtual;
    
    public PartitionItem(){
    	
    }
    
    /**
     * Only LESS also sets opType to 0. For example, new PartitionItem(LESS_OR_EQU) has type 1 and
     * opType still -1. setType later changes type without touching opType.
     */
    public PartitionItem(int type){
    	this.type = type;
    	if(type == LESS)
			opType = 0;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setOpType(int opType)
    {
        this.opType = opType;
    }
    
    public int getOpType()
    {
        return opType;
    }
    
    public void setStorage(PartitionStorage storage)
    {
        this.storage = storage;
    }
    
    public PartitionStorage getStorage()
    {
        return storage;
    }
    
    public void setSubPartitionItems(LinkedList<PartitionItem> subPartitionItems)
    {
        this.subPartitionItems = subPartitionItems;
    }
    
    public List<PartitionItem> getSubPartitionItems()
    {
        return subPartitionItems;
    }
    
    /**
     * Creates the list on first use and then appends, so insertion order is kept.
     */
    public void addSubPartitionItem(PartitionItem partitionItem)
    {
        if(subPartitionItems == null)
            subPartitionItems = new LinkedList<PartitionItem>();
        subPartitionItems.add(partitionItem);
    }
    
    public boolean isUseHashCount()
    {
        return useHashCount;
    }
    
    public void setUseHashCount(boolean useHashCount)
    {
        this.useHashCount = useHashCount;
    }
    
    public int getHashCount()
    {
        return hashCount;
    }
    
    public void setHashCount(int hashCount)
    {
        this.hashCount = hashCount;
    }
    
    public String getStorageList()
    {
        return storageList;
    }
    
    public void setStorageList(String storageList)
    {
        this.storageList = storageList;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }
    
}
