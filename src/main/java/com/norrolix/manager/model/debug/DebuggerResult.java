/*
 * Collects the outcome of running one SQL statement: the text, whether a result set came back, its
 * columns, its row values as string arrays, limit and LOB flags, and any Throwable raised. Fields
 * are filled by setters and read back by getters, with no logic between them.
 */
package com.norrolix.manager.model.debug;

import com.norrolix.common.persistence.model.SQLColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebuggerResult implements Serializable {
    private static final long serialVersionUID = 2309501549169328228L;
    private String sql;
    private boolean hasRS;
    private long length;
    /**
     * Stays null until setColumns is called, unlike values.
     */
    private SQLColumn[] columns;
    /**
     * Starts as an empty list, so getValues is non-null until setValues passes null; getValues
     * hands out this same list, so rows added to it land here.
     */
    private List<String[]> values = new ArrayList<>();
    private boolean overLengthLimit;
    private boolean overCountLimit;
    private boolean hasLob;
    /**
     * Serializing this object also serializes the stored Throwable and its cause chain.
     */
    private Throwable throwable;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public boolean isHasRS() {
        return hasRS;
    }

    public void setHasRS(boolean hasRS) {
        this.hasRS = hasRS;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public List<String[]> getValues() {
        return values;
    }

    public void setValues(List<String[]> values) {
        this.values = values;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public SQLColumn[] getColumns() {
        return columns;
    }

    public void setColumns(SQLColumn[] columns) {
        this.columns = columns;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isHasLob() {
        return hasLob;
    }

    public void setHasLob(boolean hasLob) {
        this.hasLob = hasLob;
    }

    public boolean isOverLengthLimit() {
        return overLengthLimit;
    }

    public void setOverLengthLimit(boolean overLengthLimit) {
        this.overLengthLimit = overLengthLimit;
    }

    public boolean isOverCountLimit() {
        return overCountLimit;
    }

    public void setOverCountLimit(boolean overCountLimit) {
        this.overCountLimit = overCountLimit;
    }
}
