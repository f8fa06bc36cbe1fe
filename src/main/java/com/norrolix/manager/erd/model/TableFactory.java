package com.norrolix.manager.erd.model;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.erd.service.DependencyService;
import com.norrolix.manager.erd.service.EntityService;
import com.norrolix.manager.erd.utils.conversion.DependObjectHelper;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.erd.ERDDatabaseEntity;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds diagram nodes from navigator nodes or object ids, with their columns and the number of
 * neighbours the object has in the database. Runs against the current session.
 */
public class TableFactory {

    public static Table createFromNode(IDiagramNode node) {
        // The navigator node must be an ITreeNode whose object is a DatabaseObject, or the casts
        // throw.
        ITreeNode treeNode = (ITreeNode) node;
        DatabaseObject databaseObject = (DatabaseObject) treeNode.getNodeObject();
        Table table = new Table(databaseObject.getId(), databaseObject.getName(), node.getType(), treeNode);
        EntityService.addColumnsToTable(table, null);
        // The set collapses duplicate ids, and the node's own id is removed. For example,
        // neighbours {A, B, A, self} count as 2.
        Set<String> neighborIds = new HashSet<>(DependencyService.getNeighborIds(table.getId()));
        neighborIds.remove(table.getId());
        table.setFullRelationshipCount(neighborIds.size());
        return table;
    }

    /**
     * Loads the object with the given id and builds its node.
     */
    public static Table createFromObjectId(String objectId) {
        ERDDatabaseEntity entity = EntityService.getErdEntityById(objectId);
        // The id must resolve to an entity, because it is used here without a null check.
        ITreeNode treeNode = DependObjectHelper.createTreeNode(entity.getType(), entity.getDatabaseEntity());
        return createFromNode((IDiagramNode) treeNode);
    }
}
