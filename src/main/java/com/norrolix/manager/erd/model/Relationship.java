package com.norrolix.manager.erd.model;

import java.io.Serializable;

/**
 * A link drawn between two diagram nodes: the foreign key table (or the dependent object) points
 * to the primary key table (or the object it depends on). A relationship is attached to both of
 * its tables while it is shown.
 */
public class Relationship implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Table foreignKeyTable;
    private final Table primaryKeyTable;

    /**
     * Creates the relationship and attaches it to both tables.
     */
    public Relationship(Table foreignKeyTable, Table primaryKeyTable) {
        this.foreignKeyTable = foreignKeyTable;
        this.primaryKeyTable = primaryKeyTable;
        // Because the constructor attaches the link, new Relationship(a, b) alone links the
        // tables, and the instance need not be kept.
        reactivate();
    }

    public Table getForeignKeyTable() {
        return foreignKeyTable;
    }

    public Table getPrimaryKeyTable() {
        return primaryKeyTable;
    }

    /**
     * Attaches the relationship to both of its tables again, after removeSelf.
     */
    public void reactivate() {
        foreignKeyTable.addForeignKeyRelationship(this);
        primaryKeyTable.addPrimaryKeyRelationship(this);
    }

    /**
     * Detaches the relationship from both of its tables.
     */
    public void removeSelf() {
        // Relationship does not override equals, so only this exact instance is detached.
        foreignKeyTable.removeForeignKeyRelationship(this);
        primaryKeyTable.removePrimaryKeyRelationship(this);
    }

    /**
     * The table at the other end, seen from the given one.
     */
    public Table getOtherEnd(Table table) {
        // Any table other than the foreign key end, even one outside this relationship, yields the
        // foreign key table.
        return table == foreignKeyTable ? primaryKeyTable : foreignKeyTable;
    }
}
