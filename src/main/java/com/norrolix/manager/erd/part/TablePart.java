/*
 * Builds the box figure for one node model, supplies its column rows as children and its
 * relationship lines as source and target connections, and follows the node model's change events
 * to refresh only what changed. When the figure is created it records a pinned location from the
 * stored bounds or the drop point, which the diagram's layout takes once. Deleting goes through a
 * command that carries the node, its schema and a copy of the figure's current bounds.
 */
package com.norrolix.manager.erd.part;

import com.norrolix.manager.erd.command.DeleteTableCommand;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.graphics.Color;

/**
 * A node of the diagram: a box with the object name on top and, for tables and views, a row per
 * column below. Deleting it removes it from the diagram only.
 */
public class TablePart extends AbstractGraphicalEditPart implements PropertyChangeListener {

    /**
     * Both colours are created once and shared by every node part.
     */
    private static final Color HEADER_COLOR = new Color(null, 220, 232, 248);
    private static final Color BODY_COLOR = new Color(null, 255, 255, 240);

    /**
     * The pane that holds the row figures; it is created for every node but attached to the box
     * only for types with columns.
     */
    private IFigure columnsFigure;
    // Where the node goes on the next layout instead of its computed place; used once
    private Point pinnedLocation;

    public Table getTable() {
        return (Table) getModel();
    }

    @Override
    protected IFigure createFigure() {
        Table table = getTable();
        // Stored bounds win over a drop point, so a restored node returns to where it was.
        if (table.getBounds() != null) {
            pinnedLocation = table.getBounds().getLocation();
        } else {
            pinnedLocation = table.getDropTargetLocation();
        }

        Figure figure = new Figure();
        ToolbarLayout layout = new ToolbarLayout();
        layout.setStretchMinorAxis(true);
        figure.setLayoutManager(layout);
        figure.setBorder(new LineBorder(ColorConstants.gray, 1));
        figure.setOpaque(true);
        figure.setBackgroundColor(BODY_COLOR);

        Label header = new Label(table.getName());
        header.setBorder(new MarginBorder(3, 6, 3, 6));
        header.setOpaque(true);
        header.setBackgroundColor(HEADER_COLOR);
        header.setToolTip(new Label(table.getSchema().getName() + "." + table.getName() + " (" + table.getNodeType() + ")"));
        figure.add(header);

        columnsFigure = new Figure();
        ToolbarLayout columnsLayout = new ToolbarLayout();
        columnsLayout.setStretchMinorAxis(true);
        columnsFigure.setLayoutManager(columnsLayout);
        // For types without columns the pane stays detached, so rows added to it are not drawn.
        if (table.getNodeType().hasColumns()) {
            columnsFigure.setBorder(new SeparatorBorder());
            figure.add(columnsFigure);
        }
        return figure;
    }

    @Override
    public IFigure getContentPane() {
        // Calling getFigure first makes sure createFigure has run, so columnsFigure is set before
        // it is returned.
        getFigure();
        return columnsFigure;
    }

    @Override
    protected void createEditPolicies() {
        NonResizableEditPolicy selectionPolicy = new NonResizableEditPolicy();
        // Nodes are placed by the layout, so they are selected but not dragged.
        selectionPolicy.setDragAllowed(false);
        installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, selectionPolicy);
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy() {
            @Override
            protected Command createDeleteCommand(GroupRequest deleteRequest) {
                Table table = getTable();
                // A copy of the bounds goes to the command, so later layout passes do not move the
                // place it keeps.
                return new DeleteTableCommand(table, table.getSchema(), getFigure().getBounds().getCopy());
            }
        });
    }

    @Override
    protected List getModelChildren() {
        return getTable().getColumns();
    }

    @Override
    protected List getModelSourceConnections() {
        // Outgoing lines are this node's foreign key relationships and incoming lines the ones
        // that reference it; both lists are filtered by excluded type.
        return shownRelationships(getTable().getForeignKeyRelationships());
    }

    @Override
    protected List getModelTargetConnections() {
        return shownRelationships(getTable().getPrimaryKeyRelationships());
    }

    /**
     * Relationships whose other end is not filtered out of the diagram.
     */
    private List<Relationship> shownRelationships(List<Relationship> relationships) {
        Table table = getTable();
        List<Relationship> shown = new ArrayList<>();
        for (Relationship relationship : relationships) {
            // Only the other end's type is checked, because this node already has a part and so is
            // shown.
            Table other = relationship.getOtherEnd(table);
            if (!table.getSchema().getExcludedTypes().contains(other.getNodeType())) {
                shown.add(relationship);
            }
        }
        return shown;
    }

    @Override
    public void activate() {
        super.activate();
        // Listening is limited to the active period, matching deactivate below.
        getTable().addPropertyChangeListener(this);
    }

    @Override
    public void deactivate() {
        getTable().removePropertyChangeListener(this);
        super.deactivate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        // Each property refreshes only its matching list; other properties of the node are ignored
        // here.
        if (Table.PROPERTY_COLUMNS.equals(property)) {
            refreshChildren();
        } else if (Table.PROPERTY_FOREIGN_KEY_RELATIONSHIPS.equals(property)) {
            refreshSourceConnections();
        } else if (Table.PROPERTY_PRIMARY_KEY_RELATIONSHIPS.equals(property)) {
            refreshTargetConnections();
        }
    }

    /**
     * Redraws the column rows after the column style changed.
     */
    void refreshColumns() {
        // Refreshing each row runs its refreshVisuals, which reads the schema's column style
        // again.
        for (Object child : getChildren()) {
            ((ColumnPart) child).refresh();
        }
    }

    void refreshRelationships() {
        // Called when the excluded types change: the relationship lists stay the same, but what
        // shownRelationships returns depends on the exclusions.
        refreshSourceConnections();
        refreshTargetConnections();
    }

    /**
     * The place the node was dropped at or restored to, once; null afterwards.
     */
    Point takePinnedLocation() {
        // Reading and clearing in one call makes the pin one-shot; only a new figure sets it
        // again.
        Point location = pinnedLocation;
        pinnedLocation = null;
        return location;
    }

    /**
     * A line above the column rows, with some room around them.
     */
    private static class SeparatorBorder extends MarginBorder {
        SeparatorBorder() {
            super(3, 6, 3, 6);
        }

        @Override
        public void paint(IFigure figure, Graphics graphics, Insets insets) {
            // The paint rectangle is the figure's bounds cropped by the insets passed in, so the
            // line runs along the pane's top edge; the 3 and 6 pixel margin still pads the rows.
            Rectangle area = getPaintRectangle(figure, insets);
            graphics.setForegroundColor(ColorConstants.gray);
            graphics.drawLine(area.getTopLeft(), area.getTopRight());
        }
    }
}
