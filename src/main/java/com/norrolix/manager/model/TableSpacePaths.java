/*
 * DatabaseObject that only holds a reference to one TableSpace.
 */
package com.norrolix.manager.model;

public class TableSpacePaths extends DatabaseObject {
    private static final long serialVersionUID = 1949746161218121676L;
    /**
     * 表空间
     */
    private TableSpace ts;

    public TableSpace getTs() {
        return ts;
    }

    public void setTs(TableSpace ts) {
        this.ts = ts;
    }
    
}
