/*
 * One table within a tablespace, holding the owning TableSpace and a flag for whether the table is
 * external.
 */
package com.norrolix.manager.model;

public class TableSpaceTable extends DatabaseObject {
    /**
     * 所在表空间
     */
    private TableSpace tableSpace;
    /**
     * 是否是外部表
     */
    private boolean externalTable;

    public TableSpace getTableSpace() {
        return tableSpace;
    }

    public void setTableSpace(TableSpace tableSpace) {
        this.tableSpace = tableSpace;
    }

    public boolean isExternalTable() {
        return externalTable;
    }

    public void setExternalTable(boolean externalTable) {
        this.externalTable = externalTable;
    }
}
