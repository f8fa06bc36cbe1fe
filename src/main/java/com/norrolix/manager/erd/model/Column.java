/*
 * Keeps one diagram column as plain values taken from a database column model, so it can be saved
 * with the diagram without the model itself. Only the foreign key flag can change after
 * construction.
 */
package com.norrolix.manager.erd.model;

import java.io.Serializable;

/**
 * A column row of a diagram table, copied from the database column when the table is loaded.
 */
public class Column implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String typeName;
    private final boolean nullable;
    private final boolean primaryKey;
    private final String comment;
    /**
     * Not set by the constructor, so it stays false until setForeignKey is called.
     */
    private boolean foreignKey;

    /**
     * Reads the values once here; later changes to the source column do not show in this row.
     */
    public Column(com.norrolix.manager.model.Column column) {
        this.name = column.getName();
        this.typeName = column.getSqlColumn().getTypeName();
        this.nullable = column.getSqlColumn().isAllowNull();
        this.primaryKey = column.getSqlColumn().isPrimaryKey();
        this.comment = column.getSqlColumn().getComment();
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public String getComment() {
        return comment;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(boolean foreignKey) {
        this.foreignKey = foreignKey;
    }
}
