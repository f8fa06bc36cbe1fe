/*
 * Mutable description of a foreign key: its name, the referencing and referenced tables with their
 * schemas, the paired column lists, and the update and delete actions. Both actions start as
 * NO_ACTION. isUpdateRef and isDeleteRef report whether any other action was set.
 */
package com.norrolix.isql.model;

import java.util.List;

public class ForeignKey {
    private String name;
    private String refTableName; //外键表名
    private String refTableSchName; //外键所在模式
    private String pTableName; //主键表所在的表名
    private String pTableSchName; //主键表所在的模式
    
    /**
     * Action codes are plain ints in no particular order; setUpdateAction and setDeleteAction
     * accept any int without checking it against these.
     */
    public static final int NO_ACTION = 3;
    public static final int CASCADE = 0;
    public static final int SET_NULL = 2;
    public static final int SET_DEFAULT = 4;
    
    private int updateAction = NO_ACTION;
    private int deleteAction = NO_ACTION;
    
    /**
     * Entry i of refColumns pairs with entry i of primaryColumns, so both lists must share order
     * and length.
     */
    private List<String> refColumns; //外键字段名列表，有序
    private List<String> primaryColumns; //主键字段名列表，与前者对应。有序。
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<String> getRefColumns() {
        return refColumns;
    }
    public void setRefColumns(List<String> refColumns) {
        this.refColumns = refColumns;
    }
    
    public List<String> getPrimaryColumns() {
        return primaryColumns;
    }
    
    public void setPrimaryColumns(List<String> primaryColumns) {
        this.primaryColumns = primaryColumns;
    }
    
    public int getDeleteAction() {
        return deleteAction;
    }
    
    public void setDeleteAction(int deleteAction) {
        this.deleteAction = deleteAction;
    }
    
    /**
     * Any value but NO_ACTION counts, unlisted ints included; e.g. CASCADE (0) or SET_NULL (2)
     * give true, while the default 3 gives false.
     */
    public boolean isDeleteRef(){
        if (deleteAction != NO_ACTION){
            return true;
        }
        return false;
    }
    
    public int getUpdateAction() {
        return updateAction;
    }
    
    public void setUpdateAction(int updateAction) {
        this.updateAction = updateAction;
    }
    
    public boolean isUpdateRef(){
        if (updateAction != NO_ACTION){
            return true;
        }
        return false;
    }
    
    public String getRefTableName() {
        return refTableName;
    }
    
    public void setRefTableName(String refTableName) {
        this.refTableName = refTableName;
    }
    
    public String getRefTableSchName() {
        return refTableSchName;
    }
    
    public void setRefTableSchName(String refTableSchName) {
        this.refTableSchName = refTableSchName;
    }
    
    public String getpTableName() {
        return pTableName;
    }
    
    public void setpTableName(String pTableName) {
        this.pTableName = pTableName;
    }
    
    public String getpTableSchName() {
        return pTableSchName;
    }
    
    public void setpTableSchName(String pTableSchName) {
        this.pTableSchName = pTableSchName;
    }

}
