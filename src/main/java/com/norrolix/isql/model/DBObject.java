/*
 * Mutable bean holding a database object's id, schema id and name, object name, type and subtype
 * strings, two int info fields and a consType string; getDBObjType is the only method that derives
 * a value.
 */
package com.norrolix.isql.model;

import com.norrolix.common.util.StringUtil;

public class DBObject {
    private String id;
    private long schId;
    private String schName;
    private String objName;
    private String type;
    private String subType;
    private int info1;
    private int info2;
    private String consType;

    public String getSchName() {
        return schName;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public void setType$(String type) {
        this.type = type;
    }

    public void setSubType$(String subType) {
        this.subType = subType;
    }

    /**
     * Prefers subType when it is non-empty and falls back to type otherwise; e.g. type "T" with a
     * null or empty subType returns "T", while subType "S" returns "S".
     */
    public String getDBObjType() {
        if (StringUtil.isEmpty(subType)) {
            return type;
        }
        return subType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setInfo1(int info1) {
        this.info1 = info1;
    }

    public int getInfo1() {
        return info1;
    }

    public int getInfo2() {
        return info2;
    }

    public void setInfo2(int info2) {
        this.info2 = info2;
    }

    public void setConsType(String consType) {
        this.consType = consType;
    }

    public String getConsType() {
        return consType;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public long getSchId() {
        return schId;
    }

}
