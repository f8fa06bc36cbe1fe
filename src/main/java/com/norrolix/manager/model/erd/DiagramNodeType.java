/*
 * Lists the kinds of node a diagram can hold and answers two yes-or-no questions per kind through
 * switches that fall through to false.
 */
package com.norrolix.manager.model.erd;

public enum DiagramNodeType {
    TABLE,
    EXTERNAL_TABLE,
    SUB_TABLE,
    VIEW,
    MVIEW,
    MVIEW_LOG,
    MVIEW_TABLE,
    INDEX,
    MVIEW_INDEX,
    PROCEDURE,
    FUNCTION,
    EXTERNAL_FUNCTION,
    TRIGGER,
    SEQUENCE,
    TYPE,
    PACKAGE,
    CLASS,
    SYNONYM,
    DOMAIN,
    UD_OPERATOR;

    /**
     * Seven kinds return true; a newly added constant returns false here until listed.
     */
    public boolean hasColumns() {
        switch (this) {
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
     * Only TABLE, EXTERNAL_TABLE and SUB_TABLE return true, so VIEW has columns yet returns false
     * here.
     */
    public boolean mayBeNodeOfFkRelation() {
        switch (this) {
            case TABLE:
            case EXTERNAL_TABLE:
            case SUB_TABLE:
                return true;
            default:
                return false;
        }
    }
}
