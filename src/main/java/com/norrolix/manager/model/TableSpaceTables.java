/*
 * DatabaseObject that links its identity to one owning TableSpace.
 */
package com.norrolix.manager.model;

public class TableSpaceTables extends DatabaseObject {
    private TableSpace tableSpace;
    public TableSpace getTableSpace() {
        return tableSpace;
    }
    public void setTableSpace(TableSpace tableSpace) {
        this.tableSpace = tableSpace;
    }
}
