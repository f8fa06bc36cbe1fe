/*
 * Undoable hiding of a table's neighbours. execute asks DependencyService for neighbour ids and,
 * for each neighbour already on the diagram, removes the table's relationship to it. A neighbour
 * left with zero degree is then taken off the diagram. Removed tables and relationships are
 * recorded so undo can re-add and reactivate them, and both directions play a transition animation
 * on the canvas.
 */
package com.norrolix.manager.erd.command;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.layout.GraphAnimation;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.service.DependencyService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;

/**
 * Hide Dependency
 */
public class HideDependencyCommand extends Command {

    private final Table table;
    private final Schema schema;
    private final IFigure canvas;
    private final List<Table> deletedTables = new ArrayList<>();
    private final List<Relationship> deletedRelationships = new ArrayList<>();

    public HideDependencyCommand(Table table, IFigure canvas) {
        this.table = table;
        this.schema = table.getSchema();
        this.canvas = canvas;
    }

    @Override
    public void execute() {
        final String myId = table.getId();
        List<String> neighborIds = DependencyService.getNeighborIds(myId);

        neighborIds.forEach(neighborId -> {
            // Ids of tables not on the diagram, and the table's own id, are skipped.
            if (schema.containsTable(neighborId)) {
                if (StringUtil.equals(neighborId, myId)) {
                    return;
                }

                Relationship toRemove = table.findRelationshipTo(neighborId);
                // If there is no relationship to this neighbour, nothing is removed and the
                // neighbour stays, whatever its degree.
                if (toRemove != null) {
                    toRemove.removeSelf();
                    deletedRelationships.add(toRemove);

                    Table neighbor = schema.getTableId2TableMap().get(neighborId);
                    // Example: a neighbour linked only to this table drops from degree 1 to 0 and
                    // is removed. One also linked to another table keeps a degree of at least 1
                    // and stays.
                    if (neighbor.getDegree() == 0) {
                        schema.removeTable(neighbor);
                        deletedTables.add(neighbor);
                    }
                }
            }
        });
        GraphAnimation.playTransitionAnimation(canvas);
    }

    @Override
    public void undo() {
        // Tables are put back first and relationships second, the reverse of the order in which
        // execute removed them.
        deletedTables.forEach(schema::addTableInternal);
        deletedRelationships.forEach(Relationship::reactivate);
        GraphAnimation.playTransitionAnimation(canvas);
    }

    @Override
    public void redo() {
        // Command.redo runs execute again, so the records of the undone run are emptied first and
        // do not pile up.
        deletedRelationships.clear();
        deletedTables.clear();
        super.redo();
    }

}
