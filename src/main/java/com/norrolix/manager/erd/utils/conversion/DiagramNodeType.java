/*
 * Classifies diagram node kinds and answers two questions about each: whether it carries columns
 * and whether it can be an end of a foreign-key relation.
 */
package com.norrolix.manager.erd.utils.conversion;

public enum DiagramNodeType {
    TABLE, EXTERNAL_TABLE, SUB_TABLE,
    VIEW,
    MVIEW,
    MVIEW_LOG,
    MVIEW_TABLE,
    INDEX, MVIEW_INDEX,
    PROCEDURE, FUNCTION, EXTERNAL_FUNCTION,
    TRIGGER,
    SEQUENCE,
    TYPE,
    PACKAGE,
    CLASS,
    SYNONYM,
    DOMAIN,
    UD_OPERATOR;
    
    /**
     * True for the table, view and MVIEW kinds; every other kind reports false.
     */
    public boolean hasColumns() {
        switch(this) {
        case TABLE:
        case EXTERNAL_TABLE:
        case SUB_TABLE:
        case VIEW:
        case MVIEW:
        case MVIEW_LOG:
        case MVIEW_TABLE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Narrower than hasColumns: only the three table kinds qualify, so views return false here.
     */
    public boolean mayBeNodeOfFkRelation() {
        switch(this) {
        case TABLE:
        case EXTERNAL_TABLE:
        case SUB_TABLE:
            return true;
        default:
            return false;
        }
    }
}
