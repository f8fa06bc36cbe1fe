/*
 * Undoable removal of a table from the schema. execute records the table's relationships in both
 * directions before removing it. undo restores the saved bounds, re-adds the table, clears
 * whatever relationships it then carries, and re-links each recorded relationship at both ends.
 * The records are cleared once restored, so each undo expects a preceding execute.
 */
package com.norrolix.manager.erd.command;

import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Delete selected table from the diagram.
 */
public class DeleteTableCommand extends Command {

    private final Table table;
    private final Schema schema;
    /**
     * Captured by the caller at construction and reapplied on undo, so the table returns to where
     * it was.
     */
    private final Rectangle bounds;
    private final List<Relationship> foreignKeyRelationships = new ArrayList<>();
    private final List<Relationship> primaryKeyRelationships = new ArrayList<>();

    public DeleteTableCommand(Table table, Schema schema, Rectangle bounds) {
        this.table = table;
        this.schema = schema;
        this.bounds = bounds;
    }

    @Override
    public void execute() {
        // The relationships are copied into the command's own lists before removal, so undo still
        // knows them. The lists are empty at each execute because restoreRelationships clears
        // them.
        primaryKeyRelationships.addAll(table.getPrimaryKeyRelationships());
        foreignKeyRelationships.addAll(table.getForeignKeyRelationships());
        schema.removeTable(this.table);
    }

    private void restoreRelationships() {
        // Each relationship is registered on both its foreign key table and its primary key table,
        // so both ends see it again.
        for (Relationship foreignKeyRelationship : foreignKeyRelationships) {
            foreignKeyRelationship.getForeignKeyTable().addForeignKeyRelationship(foreignKeyRelationship);
            foreignKeyRelationship.getPrimaryKeyTable().addPrimaryKeyRelationship(foreignKeyRelationship);
        }
        foreignKeyRelationships.clear();
        for (Relationship primaryKeyRelationship : primaryKeyRelationships) {
            primaryKeyRelationship.getForeignKeyTable().addForeignKeyRelationship(primaryKeyRelationship);
            primaryKeyRelationship.getPrimaryKeyTable().addPrimaryKeyRelationship(primaryKeyRelationship);
        }
        primaryKeyRelationships.clear();
    }


    @Override
    public void undo() {
        table.setBounds(bounds);
        schema.addTable(table);
        // After addTable, any relationships the table carries are dropped, so only the recorded
        // ones are put back.
        table.removeAllRelationships();
        restoreRelationships();
    }

}
