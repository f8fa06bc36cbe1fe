/*
 * Links a DatabaseObject to a TableSpace and flags whether the path belongs to temporary storage.
 */
package com.norrolix.manager.model;

public class TableSpacePath extends DatabaseObject {
    private static final long serialVersionUID = -2818625400489452422L;
    private TableSpace ts;
    private boolean temp;

    public TableSpace getTs() {
        return ts;
    }

    public void setTs(TableSpace ts) {
        this.ts = ts;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

}
