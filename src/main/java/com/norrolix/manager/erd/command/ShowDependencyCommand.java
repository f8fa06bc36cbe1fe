/*
 * Undoable expansion of a table's neighbours from DependencyService. For a neighbour already on
 * the diagram, schema.tryAddRelationship is run on the table, and relationships that appear
 * afterwards are recorded by comparing before and after. A neighbour not yet present is created
 * through TableFactory and added. undo removes the created tables and the recorded relationships.
 * redo clears both lists and runs execute again.
 */
package com.norrolix.manager.erd.command;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.layout.GraphAnimation;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.erd.service.DependencyService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;

/**
 * Show dependency
 */
public class ShowDependencyCommand extends Command {
    private final Table table;
    private final Schema schema;
    private final IFigure canvas;
    private final List<Table> newNodes = new ArrayList<>();
    /**
     * Holds only relationships that appeared on the table during execute, whether the other end is
     * an existing table or not.
     */
    private final List<Relationship> newRelationshipsOfExistingNodes = new ArrayList<>();

    public ShowDependencyCommand(Table table, IFigure canvas) {
        this.table = table;
        this.schema = table.getSchema();
        this.canvas = canvas;
    }

    @Override
    public void execute() {
        final String myId = table.getId();
        List<String> neighborIds = DependencyService.getNeighborIds(myId);

        neighborIds.forEach(neighborId -> {
            // The table's own id is skipped before any schema lookup.
            if (StringUtil.equals(neighborId, myId)) {
                return;
            }

            if (schema.containsTable(neighborId)) {
                // Because the snapshot is retaken for each neighbour, a relationship added for an
                // earlier neighbour is already in the set next time and is recorded only once.
                Set<Relationship> existing = new HashSet<>();
                List<Relationship> pk0 = table.getPrimaryKeyRelationships();
                List<Relationship> fk0 = table.getForeignKeyRelationships();

                existing.addAll(pk0);
                existing.addAll(fk0);

                // The call is made on the table itself, not on the neighbour, once for every
                // neighbour already on the diagram.
                schema.tryAddRelationship(table);

                // 记录新增关系
                final List<Relationship> pk1 = table.getPrimaryKeyRelationships();
                final List<Relationship> fk1 = table.getForeignKeyRelationships();

                // Both directions are scanned, because a new relationship may have this table on
                // either its primary key side or its foreign key side.
                pk1.forEach(pk -> {
                    if (!existing.contains(pk)) {
                        newRelationshipsOfExistingNodes.add(pk);
                    }
                });

                fk1.forEach(fk -> {
                    if (!existing.contains(fk)) {
                        newRelationshipsOfExistingNodes.add(fk);
                    }
                });
            } else {
                // Only tables created here go into newNodes, so undo never removes tables that
                // were on the diagram before.
                Table neighbor = TableFactory.createFromObjectId(neighborId);
                schema.addTable(neighbor);
                newNodes.add(neighbor);
            }
        });

        GraphAnimation.playTransitionAnimation(canvas);
    }

    @Override
    public void undo() {
        // Tables are removed before the recorded relationships, matching the order used when
        // hiding.
        newNodes.forEach(schema::removeTable);
        newRelationshipsOfExistingNodes.forEach(Relationship::removeSelf);
        GraphAnimation.playTransitionAnimation(canvas);
    }

    @Override
    public void redo() {
        // Command.redo calls execute again, so the lists from the undone run are cleared first.
        newNodes.clear();
        newRelationshipsOfExistingNodes.clear();
        super.redo();
    }
}
