/*
 * Holds a column name with two text settings, compressLevel and compressQuery, as a
 * DatabaseObject. All three start null and are stored and returned as given, with no parsing or
 * checks.
 */
package com.norrolix.manager.model;

public class TableColumnChooseModel extends DatabaseObject {
    
    private static final long serialVersionUID = -7436148431119139717L;
    
    private String columnName;
    
    private String compressLevel;
    
    private String compressQuery;
    
    public String getColumnName() {
        return columnName;
    }
    
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    
    public String getCompressLevel() {
        return compressLevel;
    }
    
    public void setCompressLevel(String compressLevel) {
        this.compressLevel = compressLevel;
    }
    
    public String getCompressQuery() {
        return compressQuery;
    }
    
    public void setCompressQuery(String compressQuery) {
        this.compressQuery = compressQuery;
    }
    
}
