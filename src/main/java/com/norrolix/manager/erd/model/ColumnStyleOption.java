package com.norrolix.manager.erd.model;

import java.io.Serializable;

/**
 * What a column row of a diagram table shows besides its name and type. The toggle actions write
 * the flags and then hand the option back to the schema, which redraws the tables.
 */
public class ColumnStyleOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are public mutable flags. Changing them redraws nothing until the option is passed to
     * Schema.setColumnStyleOption.
     */
    public boolean showComment;
    public boolean showNullability;
}
