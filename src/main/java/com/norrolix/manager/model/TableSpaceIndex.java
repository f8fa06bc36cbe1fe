/*
 * One index as seen from its tablespace: the owning TableSpace plus global, fbi and valid flags.
 * isValid and setValid are overridden to read and write this class's own valid field instead of
 * the inherited behavior. Every flag starts false.
 */
package com.norrolix.manager.model;

public class TableSpaceIndex extends DatabaseObject {
    /**
     * 所属表空间
     */
    private TableSpace tableSpace;
    /**
     * 局部索引全局索引
     */
    private boolean global;
    /**
     * Plain flag with a getter and setter, and no logic depends on it here.
     */
    private boolean fbi;
    /**
     * 是否有效
     */
    private boolean valid;

    public TableSpace getTableSpace() {
        return tableSpace;
    }

    public void setTableSpace(TableSpace tableSpace) {
        this.tableSpace = tableSpace;
    }
    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isFbi() {
        return fbi;
    }

    public void setFbi(boolean fbi) {
        this.fbi = fbi;
    }

    /**
     * Returns the local field, so validity set through setValid on this type is what callers see.
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
