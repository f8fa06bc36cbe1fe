/*
 * Describes one move of a table, or of a single partition, into a tablespace. It holds the table's
 * full name, the partition name, the target tablespace name and a LOB flag. The three strings
 * start empty, and clone copies all four values into a fresh object. Inherited fields are not
 * carried over.
 */
package com.norrolix.manager.model;

public class TableSpaceMoveInfo extends DatabaseObject {

    private static final long serialVersionUID = 2203584348390696335L;
    // 移动的table全名
    private String tableFullName = "";
    // 分区名，若不为表移动分区这里为空
    private String partitionName = "";
    // 某些类型下移动到某一表空间
    private String tableSpaceName = "";
    
    public String getTableFullName() {
        return tableFullName;
    }

    public void setTableFullName(String tableFullName) {
        this.tableFullName = tableFullName;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getTableSpaceName() {
        return tableSpaceName;
    }

    public void setTableSpaceName(String tableSpaceName) {
        this.tableSpaceName = tableSpaceName;
    }

    /**
     * The isLob field behind this accessor is declared further down the class.
     */
    public boolean isLob() {
        return isLob;
    }

    public void setLob(boolean isLob) {
        this.isLob = isLob;
    }

    private boolean isLob;

    /**
     * Strings are copied with new String, and a null stays null. Inherited DatabaseObject fields
     * are left at the defaults of a new object.
     */
    @Override
    public TableSpaceMoveInfo clone() {
        TableSpaceMoveInfo obj = new TableSpaceMoveInfo();
        obj.tableFullName = tableFullName != null ? new String(tableFullName) : null;
        obj.partitionName = partitionName != null ? new String(partitionName) : null;
        obj.tableSpaceName = tableSpaceName != null ? new String(tableSpaceName) : null;
        obj.isLob = isLob;

        return obj;
    }

}
