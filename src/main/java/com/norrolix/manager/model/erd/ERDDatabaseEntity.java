/*
 * Pairs a DiagramNodeType with a DatabaseObject, both null until set; nothing checks that the type
 * matches the object, so callers keep the two setters in step.
 */
package com.norrolix.manager.model.erd;

import com.norrolix.manager.model.DatabaseObject;

import java.io.Serializable;

public class ERDDatabaseEntity implements Serializable {
    private static final long serialVersionUID = -2366116209364667396L;
    private DiagramNodeType type;
    private DatabaseObject databaseEntity;

    public DiagramNodeType getType() {
        return type;
    }

    public void setType(DiagramNodeType type) {
        this.type = type;
    }

    public DatabaseObject getDatabaseEntity() {
        return databaseEntity;
    }

    public void setDatabaseEntity(DatabaseObject databaseEntity) {
        this.databaseEntity = databaseEntity;
    }
}
