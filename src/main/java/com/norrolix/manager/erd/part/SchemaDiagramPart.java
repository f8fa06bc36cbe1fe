/*
 * Acts as the root part of the diagram: it lists the shown nodes as children, listens to the
 * schema model, and refreshes node parts, column rows or relationship lines according to the
 * property that changed. Its layer owns the layout that sets every node figure's bounds on each
 * revalidation. The layout builds graph nodes and edges from the child parts, splits them into
 * linked groups, lays out each group on its own, then packs the groups left to right in rows. It
 * also applies the pinned location a node part hands over once.
 */
package com.norrolix.manager.erd.part;

import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.policy.SchemaContainerEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * The diagram itself. Its figure lays the nodes out automatically: each group of linked nodes as a
 * directed graph (referenced nodes above the ones referring to them), the groups side by side in
 * rows. A node just dropped or restored keeps its own place on the first layout.
 */
public class SchemaDiagramPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

    /**
     * Space in pixels between the layer's top-left corner and the first row and first group.
     */
    private static final int MARGIN = 20;
    /**
     * Horizontal space between groups in a row, and vertical space between rows.
     */
    private static final int GAP = 40;
    /**
     * A group that would end past this x starts a new row unless it is the first in its row, so a
     * single wide group may exceed it.
     */
    private static final int ROW_WIDTH = 1600;

    public Schema getSchema() {
        return (Schema) getModel();
    }

    @Override
    protected IFigure createFigure() {
        // The freeform layer lets figures sit at any coordinate; the layout manager set here
        // decides every child's bounds.
        FreeformLayer layer = new FreeformLayer();
        layer.setLayoutManager(new GraphLayout());
        return layer;
    }

    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.CONTAINER_ROLE, new SchemaContainerEditPolicy());
        // The diagram itself cannot be deleted.
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
    }

    /**
     * The nodes whose type is not filtered out.
     */
    @Override
    protected List getModelChildren() {
        Schema schema = getSchema();
        List<Table> shown = new ArrayList<>();
        for (Table table : schema.getTables()) {
            // Filtering by node type happens here, so when the excluded types change and children
            // are refreshed, node parts are added or removed.
            if (!schema.getExcludedTypes().contains(table.getNodeType())) {
                shown.add(table);
            }
        }
        return shown;
    }

    @Override
    public void activate() {
        super.activate();
        // Listening starts only once the part is active, and it stops before super.deactivate, so
        // a removed part no longer reacts to schema changes.
        getSchema().addPropertyChangeListener(this);
    }

    @Override
    public void deactivate() {
        getSchema().removePropertyChangeListener(this);
        super.deactivate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        // A column style change alters only the row text, so the node parts are kept and each one
        // redraws its rows.
        if (Schema.PROPERTY_COLUMN_STYLE.equals(property)) {
            for (Object child : getChildren()) {
                ((TablePart) child).refreshColumns();
            }
        } else {
            // Any other property rebuilds the node parts from getModelChildren; when excluded
            // types changed, the lines also need refreshing, because their filter lives in the
            // node parts.
            refreshChildren();
            if (Schema.PROPERTY_EXCLUDED_TYPES.equals(property)) {
                // Relationships to nodes that were hidden or shown again follow the nodes.
                for (Object child : getChildren()) {
                    ((TablePart) child).refreshRelationships();
                }
            }
        }
        // Revalidating the layer makes the layout run again, so the nodes are repositioned after
        // every change handled here.
        getFigure().revalidate();
    }

    /**
     * Places the node figures; see the class comment.
     */
    private class GraphLayout extends AbstractLayout {

        @Override
        protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
            // The preferred size is the union of every child's current bounds, so it reflects the
            // last layout pass.
            Rectangle extent = new Rectangle();
            for (Object child : container.getChildren()) {
                extent.union(((IFigure) child).getBounds());
            }
            return extent.getSize();
        }

        @Override
        public void layout(IFigure container) {
            // Insertion order follows the child parts, so the groups and their order in the rows
            // follow that order too.
            Map<Table, Node> nodes = new LinkedHashMap<>();
            Map<Node, TablePart> parts = new HashMap<>();
            for (Object child : getChildren()) {
                TablePart part = (TablePart) child;
                // Each graph node takes the figure's preferred size and holds its part as data;
                // the parts map leads back from a node to its part.
                Dimension size = part.getFigure().getPreferredSize();
                Node node = new Node(part);
                node.width = size.width;
                node.height = size.height;
                nodes.put(part.getTable(), node);
                parts.put(node, part);
            }
            List<Edge> edges = new ArrayList<>();
            for (Map.Entry<Table, Node> entry : nodes.entrySet()) {
                // An edge runs from the referenced node to the referring node, which the directed
                // layout uses to rank the nodes.
                for (Relationship relationship : entry.getKey().getForeignKeyRelationships()) {
                    Node primary = nodes.get(relationship.getPrimaryKeyTable());
                    // This skips references to a node that is not a child, such as one whose type
                    // is excluded, and a node referring to itself.
                    if (primary != null && primary != entry.getValue()) {
                        edges.add(new Edge(primary, entry.getValue()));
                    }
                }
            }

            int x = MARGIN;
            int y = MARGIN;
            int rowHeight = 0;
            for (List<Node> group : connectedGroups(nodes.values())) {
                Rectangle groupBounds = layoutGroup(group, edges);
                // Wrap when the row already holds a group and this one would pass ROW_WIDTH. For
                // example, with x = 1500 and a group 200 wide, 1700 > 1600, so x goes back to 20
                // and y moves down by the tallest group of the row plus 40.
                if (x > MARGIN && x + groupBounds.width > ROW_WIDTH) {
                    x = MARGIN;
                    y += rowHeight + GAP;
                    rowHeight = 0;
                }
                for (Node node : group) {
                    // Subtracting the group's top-left corner moves the group from its own
                    // coordinates to the slot that starts at (x, y).
                    Rectangle bounds = new Rectangle(node.x - groupBounds.x + x, node.y - groupBounds.y + y,
                            node.width, node.height);
                    // Taking the pinned location also clears it, so a dropped or restored node
                    // keeps its place on this pass only and is placed by the layout afterwards.
                    Point pinned = parts.get(node).takePinnedLocation();
                    if (pinned != null) {
                        bounds.setLocation(pinned);
                    }
                    parts.get(node).getFigure().setBounds(bounds);
                }
                // Move x past this group and keep the tallest group of the row for the next wrap.
                x += groupBounds.width + GAP;
                rowHeight = Math.max(rowHeight, groupBounds.height);
            }
        }

        /**
         * Lays out one group of linked nodes and returns the area it takes.
         */
        private Rectangle layoutGroup(List<Node> group, List<Edge> edges) {
            if (group.size() > 1) {
                DirectedGraph graph = new DirectedGraph();
                // The padding is 16 pixels above and below each node and 24 pixels on each side,
                // so the boxes are not packed edge to edge.
                graph.setDefaultPadding(new Insets(16, 24, 16, 24));
                for (Node node : group) {
                    graph.nodes.add(node);
                }
                // Only edges starting in this group are added; since groups follow edges both
                // ways, their targets are in the group as well.
                for (Edge edge : edges) {
                    if (group.contains(edge.source)) {
                        graph.edges.add(edge);
                    }
                }
                // The graph layout writes x and y into the same Node objects, which the caller
                // then reads through the group list.
                new DirectedGraphLayout().visit(graph);
            } else {
                // A single node needs no graph layout and sits at the group origin.
                group.get(0).x = 0;
                group.get(0).y = 0;
            }
            // The group's area is the union of its node rectangles; its x and y may be non-zero,
            // which is why layout subtracts them.
            Rectangle bounds = null;
            for (Node node : group) {
                Rectangle nodeBounds = new Rectangle(node.x, node.y, node.width, node.height);
                bounds = bounds == null ? nodeBounds : bounds.union(nodeBounds);
            }
            return bounds;
        }

        /**
         * Splits the nodes into groups linked by edges, in the order the nodes come.
         */
        private List<List<Node>> connectedGroups(Iterable<Node> allNodes) {
            List<List<Node>> groups = new ArrayList<>();
            Map<Node, Boolean> seen = new HashMap<>();
            // An iterative depth-first walk from each unseen node, following both outgoing and
            // incoming edges, so edge direction never splits a group.
            for (Node start : allNodes) {
                if (seen.containsKey(start)) {
                    continue;
                }
                List<Node> group = new ArrayList<>();
                List<Node> pending = new ArrayList<>();
                pending.add(start);
                // Nodes are marked when queued rather than when taken, so no node enters pending
                // twice.
                seen.put(start, Boolean.TRUE);
                while (!pending.isEmpty()) {
                    Node node = pending.remove(pending.size() - 1);
                    group.add(node);
                    List<Node> neighbours = new ArrayList<>();
                    for (Object edge : node.outgoing) {
                        neighbours.add(((Edge) edge).target);
                    }
                    for (Object edge : node.incoming) {
                        neighbours.add(((Edge) edge).source);
                    }
                    for (Node neighbour : neighbours) {
                        if (!seen.containsKey(neighbour)) {
                            seen.put(neighbour, Boolean.TRUE);
                            pending.add(neighbour);
                        }
                    }
                }
                groups.add(group);
            }
            return groups;
        }
    }
}
