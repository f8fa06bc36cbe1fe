/*
 * Serializable bean holding a name, a second name pname, and four separate privilege flags (read,
 * def, write, row), with no logic beyond its accessors.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class RangeGroupPriv implements Serializable {
    private String name;
    private String pname;
    private boolean read;
    private boolean def;
    private boolean write;
    private boolean row;

    public RangeGroupPriv() {
    }

    /**
     * All four flags start false here; the no-argument constructor also leaves them false, and
     * leaves name null.
     */
    public RangeGroupPriv(String name) {
        this.name = name;
        this.read = false;
        this.def = false;
        this.write = false;
        this.row = false;
    }

    /**
     * Calls the one-name constructor first so that the flags are reset before pname is set.
     */
    public RangeGroupPriv(String name, String pname) {
        this(name);
        this.pname = pname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public boolean isRow() {
        return row;
    }

    public void setRow(boolean row) {
        this.row = row;
    }
}
