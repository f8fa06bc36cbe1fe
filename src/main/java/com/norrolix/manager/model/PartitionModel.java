/*
 * Holds one partition with its name, bound expression, bound type, columns, storage settings kept
 * as text, and sub-partition data. Its partition type codes run 1 to 4, one above Partition's 0 to
 * 3, so a code from one class does not name the same type in the other. TYPE_NAMES and the
 * bound-type labels are looked up through Messages once, when the class is initialized, so they
 * use the language that is active at that moment.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

import java.io.Serializable;

public class PartitionModel implements Serializable
{
	public static final int TYPE_RANGE = 1;
    public static final int TYPE_HASH = 2;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_VERT = 4;
    /**
     * The labels are in type order, so each index is one less than the matching TYPE constant; for
     * example, TYPE_LIST is 3 and its label is at index 2.
     */
    public static final String[] TYPE_NAMES = {
        Messages.getMessage("manager.dialog.table_dialog.partitiontype_range"),
        Messages.getMessage("manager.dialog.table_dialog.partitiontype_hash"),
        Messages.getMessage("manager.dialog.table_dialog.partitiontype_list"),
        Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert")
    };
    
    /**
     * Defaults are name PART_0, bound expression 0, the default-tablespace marker, and extent and
     * fill-factor figures held as strings.
     */
    private String name = "PART_0";
    private String exp = "0";
    private String columnList = "";
    private String tableSpace = "<--DEFAULT-->";
    private String initExtents = "1";
    private String nextExtents = "1";
    private String minExtents = "1";
    private String fillFactor = "0";
    private String subStr = "";
    private SubPartition subPartitions;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getExp()
    {
        return exp;
    }
    
    public void setExp(String exp)
    {
        this.exp = exp;
    }
    public String getTableSpace()
    {
        return tableSpace;
    }
    
    public void setTableSpace(String tableSpace)
    {
        this.tableSpace = tableSpace;
    }
    
    public String getColumnList()
    {
        return columnList;
    }
    
    public void setColumnList(String columnList)
    {
        this.columnList = columnList;
    }
    
    public String getInitExtents()
    {
        return initExtents;
    }
    
    public void setInitExtents(String initExtents)
    {
        this.initExtents = initExtents;
    }
    
    public String getNextExtents()
    {
        return nextExtents;
    }
    
    public void setNextExtents(String nextExtents)
    {
        this.nextExtents = nextExtents;
    }
    
    public String getMinExtents()
    {
        return minExtents;
    }
    
    public void setMinExtents(String minExtents)
    {
        this.minExtents = minExtents;
    }
    
    public String getFillFactor()
    {
        return fillFactor;
    }
    
    public void setFillFactor(String fillFactor)
    {
        this.fillFactor = fillFactor;
    }

    
    /**分区界限类型*/
    public static final int LESS = 0;
    /**
     * EQU is a third bound code that PartitionItem lacks, since PartitionItem has only LESS and
     * LESS_OR_EQU.
     */
    public static final int LESS_OR_EQU = 1;
    public static final int EQU = 2;
    
    /**
     * Display labels for the three bound codes, resolved once at class initialization.
     */
    public static final String LESS_STR = Messages.getMessage("manager.model.partition_model.less");
    public static final String LESS_OR_EQU_STR = Messages.getMessage("manager.model.partition_model.less_equal");
    public static final String EQU_STR = Messages.getMessage("manager.model.partition_model.equal");
    /**分区界限类型, 可能的值为
     * @see #LESS
     * @see #LESS_OR_EQU
     * @see #EQU
     * */
    private int borderType = 0;
    
    /**
     * Returns 0, which is LESS, until it is set; any int passed to setBorderType is stored as
     * given.
     */
    public int getBorderType()
    {
        return borderType;
    }
    
    public void setBorderType(int borderType)
    {
        this.borderType = borderType;
    }
    
    public String getSubStr()
    {
        return subStr;
    }

    public void setSubStr(String subStr)
    {
        this.subStr = subStr;
    }

    public SubPartition getSubPartitions()
    {
        return subPartitions;
    }

    public void setSubPartitions(SubPartition subPartitions)
    {
        this.subPartitions = subPartitions;
    }
    
}
