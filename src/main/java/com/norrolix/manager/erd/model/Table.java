package com.norrolix.manager.erd.model;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.erd.service.EntityService;
import com.norrolix.manager.erd.utils.conversion.DependObjectHelper;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.model.erd.ERDDatabaseEntity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A node of the diagram: a table, view or other database object, identified by its object id,
 * with its columns and the relationships shown to other nodes. The navigator node it was made from
 * is not saved with the diagram; it is looked up again by id when it is needed after a reload.
 */
public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_COLUMNS = "columns";
    public static final String PROPERTY_FOREIGN_KEY_RELATIONSHIPS = "foreignKeyRelationships";
    public static final String PROPERTY_PRIMARY_KEY_RELATIONSHIPS = "primaryKeyRelationships";

    private final String id;
    private final String name;
    private final DiagramNodeType nodeType;
    private Schema schema;
    private final List<Column> columns = new ArrayList<>();
    private final List<Relationship> foreignKeyRelationships = new ArrayList<>();
    private final List<Relationship> primaryKeyRelationships = new ArrayList<>();
    /**
     * Set by TableFactory. Unlike getDegree, it also counts neighbours not shown.
     */
    private int fullRelationshipCount;
    private Rectangle bounds;
    private Point dropTargetLocation;
    /**
     * Transient, so it is not written to the file. getFakeNode rebuilds it after a reload.
     */
    private transient ITreeNode fakeNode;
    private transient PropertyChangeSupport listeners;

    public Table(String id, String name, DiagramNodeType nodeType, ITreeNode fakeNode) {
        this.id = id;
        this.name = name;
        this.nodeType = nodeType;
        // May be null. getFakeNode then rebuilds it from the id.
        this.fakeNode = fakeNode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DiagramNodeType getNodeType() {
        return nodeType;
    }

    public Schema getSchema() {
        return schema;
    }

    void setSchema(Schema schema) {
        this.schema = schema;
    }

    /**
     * The navigator node of the object. After the diagram was read from a file it is rebuilt from
     * the database by id; null when the object is gone.
     */
    public ITreeNode getFakeNode() {
        if (fakeNode == null) {
            // The node is cached once found. While the object is missing, each call looks it up
            // again and returns null.
            ERDDatabaseEntity entity = EntityService.getErdEntityById(id);
            if (entity != null) {
                fakeNode = DependObjectHelper.createTreeNode(entity.getType(), entity.getDatabaseEntity());
            }
        }
        return fakeNode;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Appends to the rows already present, firing one event for the whole batch.
     */
    public void addSqlColumns(List<com.norrolix.manager.model.Column> sqlColumns) {
        for (com.norrolix.manager.model.Column sqlColumn : sqlColumns) {
            columns.add(new Column(sqlColumn));
        }
        firePropertyChange(PROPERTY_COLUMNS);
    }

    /**
     * Relationships in which this node is the foreign key (dependent) end. A copy: changes go
     * through the relationship.
     */
    public List<Relationship> getForeignKeyRelationships() {
        return new ArrayList<>(foreignKeyRelationships);
    }

    /**
     * Relationships in which this node is the primary key (referenced) end. A copy.
     */
    public List<Relationship> getPrimaryKeyRelationships() {
        return new ArrayList<>(primaryKeyRelationships);
    }

    public void addForeignKeyRelationship(Relationship relationship) {
        // contains compares Relationship instances, so reactivating an attached relationship adds
        // nothing and fires nothing.
        if (!foreignKeyRelationships.contains(relationship)) {
            foreignKeyRelationships.add(relationship);
            firePropertyChange(PROPERTY_FOREIGN_KEY_RELATIONSHIPS);
        }
    }

    public void addPrimaryKeyRelationship(Relationship relationship) {
        if (!primaryKeyRelationships.contains(relationship)) {
            primaryKeyRelationships.add(relationship);
            firePropertyChange(PROPERTY_PRIMARY_KEY_RELATIONSHIPS);
        }
    }

    /**
     * Package-private: detaching goes through Relationship.removeSelf, so both ends change
     * together.
     */
    void removeForeignKeyRelationship(Relationship relationship) {
        if (foreignKeyRelationships.remove(relationship)) {
            firePropertyChange(PROPERTY_FOREIGN_KEY_RELATIONSHIPS);
        }
    }

    void removePrimaryKeyRelationship(Relationship relationship) {
        if (primaryKeyRelationships.remove(relationship)) {
            firePropertyChange(PROPERTY_PRIMARY_KEY_RELATIONSHIPS);
        }
    }

    /**
     * Detaches every relationship of this node from both of its ends.
     */
    public void removeAllRelationships() {
        // Walks copies because removeSelf removes from the very lists being iterated. The second
        // copy is taken after the first pass.
        getForeignKeyRelationships().forEach(Relationship::removeSelf);
        getPrimaryKeyRelationships().forEach(Relationship::removeSelf);
    }

    /**
     * The shown relationship between this node and the node with the given id, in either
     * direction; null if there is none.
     */
    public Relationship findRelationshipTo(String otherId) {
        // Foreign key side: this node depends on the other one.
        for (Relationship relationship : foreignKeyRelationships) {
            if (Objects.equals(relationship.getPrimaryKeyTable().getId(), otherId)) {
                return relationship;
            }
        }
        // Primary key side: the other node depends on this one.
        for (Relationship relationship : primaryKeyRelationships) {
            if (Objects.equals(relationship.getForeignKeyTable().getId(), otherId)) {
                return relationship;
            }
        }
        return null;
    }

    /**
     * Number of relationships shown on the diagram.
     */
    public int getDegree() {
        return foreignKeyRelationships.size() + primaryKeyRelationships.size();
    }

    /**
     * Number of neighbours the object has in the database, shown or not.
     */
    public int getFullRelationshipCount() {
        return fullRelationshipCount;
    }

    public void setFullRelationshipCount(int fullRelationshipCount) {
        this.fullRelationshipCount = fullRelationshipCount;
    }

    /**
     * Where the node was last drawn; null when it has not been placed yet.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * Where the node was dropped on the diagram; null when it was not dropped.
     */
    public Point getDropTargetLocation() {
        return dropTargetLocation;
    }

    public void setDropTargetLocation(Point dropTargetLocation) {
        this.dropTargetLocation = dropTargetLocation;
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
        // The old value is null so that every change is delivered.
        getListeners().firePropertyChange(property, null, this);
    }

    /**
     * Two nodes are the same when they stand for the same database object.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality by id only. A node rebuilt from the database or read from a file therefore
        // equals the one on the diagram, and Schema.removeTable's list removal relies on that.
        return obj instanceof Table && Objects.equals(id, ((Table) obj).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals. A null id hashes to 0.
        return Objects.hashCode(id);
    }
}
