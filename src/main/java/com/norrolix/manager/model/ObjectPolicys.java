/*
 * Holds an object id, a column id, an object type and a column name on top of DatabaseObject.
 * colID starts at -1 while objID starts at 0, and the setters store any long without checks.
 */
package com.norrolix.manager.model;

public class ObjectPolicys extends DatabaseObject {
    private long objID;
    private long colID = -1;
    private String objType;
    private String colName;

    public long getObjID() {
        return objID;
    }

    public void setObjID(long objID) {
        this.objID = objID;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public long getColID() {
        return colID;
    }

    public void setColID(long colID) {
        this.colID = colID;
    }
}
