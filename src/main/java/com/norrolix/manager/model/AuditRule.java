/*
 * Holds one audit rule as a DatabaseObject: the user, schema, object and column ids it targets, an
 * operation type, a whenever value, interval and times strings, and two lists of ConnectionLimit
 * entries.
 */
package com.norrolix.manager.model;

import java.util.List;

public class AuditRule extends DatabaseObject {
    private String userId;
    private String schId;
    private String objId;
    private String colId;
    /**
     * Integer rather than int, so an unset operation type reads back as null instead of 0.
     */
    private Integer optType;
    private String whenever;
    /**
     * Neither list has a default, so both stay null until their setters run, and the getters
     * return the stored list itself.
     */
    private List<ConnectionLimit> allowIpList;
    private List<ConnectionLimit> allowDtList;
    private String interval;
    private String times;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public Integer getOptType() {
        return optType;
    }

    public void setOptType(Integer optType) {
        this.optType = optType;
    }

    /**
     * The schema id is exposed under the property name schemaId while the field is called schId.
     */
    public String getSchemaId() {
        return schId;
    }

    public void setSchemaId(String schId) {
        this.schId = schId;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getWhenever() {
        return whenever;
    }

    public void setWhenever(String whenever) {
        this.whenever = whenever;
    }

    public List<ConnectionLimit> getAllowIpList() {
        return allowIpList;
    }

    public void setAllowIpList(List<ConnectionLimit> allowIpList) {
        this.allowIpList = allowIpList;
    }

    public List<ConnectionLimit> getAllowDtList() {
        return allowDtList;
    }

    public void setAllowDtList(List<ConnectionLimit> allowDtList) {
        this.allowDtList = allowDtList;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
