package com.norrolix.manager.erd.model;

import com.norrolix.manager.erd.service.DependencyService;
import com.norrolix.manager.model.erd.DiagramNodeType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The content of a diagram: the nodes shown, how their columns are drawn, which node types are
 * hidden and whether the grid is on. It is saved with the diagram.
 */
public class Schema implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_TABLES = "tables";
    public static final String PROPERTY_COLUMN_STYLE = "columnStyle";
    public static final String PROPERTY_EXCLUDED_TYPES = "excludedTypes";

    private final String name;
    private String editorName;
    private final List<Table> tables = new ArrayList<>();
    /**
     * Keyed by table id and kept in step with tables. containsTable relies on it, so nodes must
     * come in through addTableInternal.
     */
    private final Map<String, Table> tableId2TableMap = new HashMap<>();
    private ColumnStyleOption columnStyleOption = new ColumnStyleOption();
    private Set<DiagramNodeType> excludedTypes = new HashSet<>();
    public boolean isGridOn;
    /**
     * Transient: after deserialization it is null and getListeners recreates it. Listeners are
     * never saved.
     */
    private transient PropertyChangeSupport listeners;

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The editor title; the schema name until one is set.
     */
    public String getEditorName() {
        return editorName == null ? name : editorName;
    }

    public void setEditorName(String editorName) {
        this.editorName = editorName;
    }

    /**
     * The nodes in the order they were added. A copy, so callers may remove nodes while walking it.
     */
    public List<Table> getTables() {
        return new ArrayList<>(tables);
    }

    public Map<String, Table> getTableId2TableMap() {
        return tableId2TableMap;
    }

    public boolean containsTable(String tableId) {
        return tableId2TableMap.containsKey(tableId);
    }

    /**
     * Adds the node and links it to the nodes already shown that it depends on or that depend on
     * it. A node already on the diagram is not added twice.
     */
    public void addTable(Table table) {
        // Checked before the relationship search, so a duplicate costs no service lookups.
        if (containsTable(table.getId())) {
            return;
        }
        addTableInternal(table);
        tryAddRelationship(table);
    }

    /**
     * Adds the node without looking for relationships; the caller restores them.
     */
    public void addTableInternal(Table table) {
        if (containsTable(table.getId())) {
            return;
        }
        tables.add(table);
        tableId2TableMap.put(table.getId(), table);
        // Back reference that column rows use to read the column style.
        table.setSchema(this);
        firePropertyChange(PROPERTY_TABLES);
    }

    /**
     * Removes the node and every relationship it has on the diagram.
     */
    public void removeTable(Table table) {
        // A node not on the diagram is ignored and fires no event. Matching is by id, through
        // Table.equals.
        if (!tables.remove(table)) {
            return;
        }
        tableId2TableMap.remove(table.getId());
        // Relationships are held by both ends, so they are detached as well. Otherwise neighbours
        // would keep lines to the removed node.
        table.removeAllRelationships();
        firePropertyChange(PROPERTY_TABLES);
    }

    /**
     * Adds a relationship between the node and every node shown that it depends on (it is then the
     * foreign key end) or that depends on it, unless the two are linked already.
     */
    public void tryAddRelationship(Table table) {
        String myId = table.getId();
        // LinkedHashSet drops ids returned by both the table and the object lookup and keeps the
        // service's order.
        Set<String> meDependOn = new LinkedHashSet<>(DependencyService.getTableIdsMeDependOn(myId));
        meDependOn.addAll(DependencyService.getObjectIdsMeDependOn(myId));
        Set<String> dependingOnMe = new LinkedHashSet<>(DependencyService.getTableIdsDependingOnMe(myId));
        dependingOnMe.addAll(DependencyService.getObjectIdsDependingOnMe(myId));

        for (String otherId : meDependOn) {
            Table other = tableId2TableMap.get(otherId);
            // Ids not shown are skipped, as is a self-reference. findRelationshipTo checks both
            // directions, so A->B and B->A never both appear.
            if (other != null && other != table && table.findRelationshipTo(otherId) == null) {
                // The constructor attaches it to both tables.
                new Relationship(table, other);
            }
        }
        for (String otherId : dependingOnMe) {
            Table other = tableId2TableMap.get(otherId);
            if (other != null && other != table && table.findRelationshipTo(otherId) == null) {
                new Relationship(other, table);
            }
        }
    }

    public ColumnStyleOption getColumnStyleOption() {
        return columnStyleOption;
    }

    /**
     * Sets the option and redraws the columns, also when the same option object comes back with
     * changed flags.
     */
    public void setColumnStyleOption(ColumnStyleOption columnStyleOption) {
        // There is no equality check, because the toggle actions pass the same object back after
        // changing its flags.
        this.columnStyleOption = columnStyleOption;
        firePropertyChange(PROPERTY_COLUMN_STYLE);
    }

    /**
     * Node types hidden from the diagram.
     */
    public Set<DiagramNodeType> getExcludedTypes() {
        return excludedTypes;
    }

    public void setExcludedTypes(Set<DiagramNodeType> excludedTypes) {
        this.excludedTypes = excludedTypes;
        firePropertyChange(PROPERTY_EXCLUDED_TYPES);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getListeners().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getListeners().removePropertyChangeListener(listener);
    }

    private PropertyChangeSupport getListeners() {
        if (listeners == null) {
            listeners = new PropertyChangeSupport(this);
        }
        return listeners;
    }

    private void firePropertyChange(String property) {
        // PropertyChangeSupport drops events whose old and new values are equal and non-null. An
        // old value of null makes every change reach the listeners.
        getListeners().firePropertyChange(property, null, this);
    }
}
