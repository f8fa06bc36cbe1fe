/*
 * Declares graph queries over database objects keyed by string id: existence, neighbours, and
 * dependency ids in both directions for objects and for tables. It also returns foreign-key and
 * key column names between tables, an entity by id, and a table's columns.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.erd.ERDDatabaseEntity;
import com.norrolix.manager.model.erd.KeyColumnNames;

import java.util.List;
import java.util.Set;

public interface IERDDao
{
    boolean objectExistsInDB(String objectId);

    List<String> getNeighborIds(String objectId);
    
    List<String> getObjectIdsDependingOnMe(String identifier);
    List<String> getObjectIdsMeDependOn(String identifier);

    List<String> getTableIdsDependingOnMe(String identifier);
    List<String> getTableIdsMeDependOn(String identifier);

    Set<String> getForeignKeyColumnNamesByTableId(String id);
    KeyColumnNames getKeyColumnNamesBetweenTable(String parentId, String childId);

    ERDDatabaseEntity getErdEntityById(String id);
    
    /**
     * limit is a boxed Integer, so a caller can pass null.
     */
    List<Column> getColumns(Table table, Integer limit);
}
