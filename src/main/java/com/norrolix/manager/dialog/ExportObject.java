/*
 * Wraps one database model object with a selection flag so it can be listed and ticked in an
 * export dialog. getTypeSymbol maps the object's concrete model class to either an image key or a
 * localized type name. The class checks run in a fixed order and the first match wins.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.View;
import com.norrolix.tool.resource.image.Images;

class ExportObject {

    /**
     * Starts false, so a new wrapper is unselected until setSelected(true) is called.
     */
    private boolean selected;
    private DatabaseObject dbObj;

    public ExportObject(DatabaseObject dbObj) {
        this.dbObj = dbObj;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DatabaseObject getDbObj() {
        return dbObj;
    }

    public void setDbObj(DatabaseObject dbObj) {
        this.dbObj = dbObj;
    }

    /**
     * With image true it returns an image constant, otherwise a message text; it returns the empty
     * string when dbObj matches none of the listed classes, which includes a null dbObj because
     * instanceof is false for null.
     */
    public String getTypeSymbol(boolean image) {
        String symbol = "";

        // Branches are tested top to bottom, so a class that extends one listed earlier would take
        // the earlier branch.
        if (dbObj instanceof MView) {
            symbol = image ? Images.MATERIALIZED_VIEW : Messages.getMessage("manager.model.m_views.mview");
        }
        else if (dbObj instanceof View) {
            symbol = image ? Images.VIEW : Messages.getMessage("manager.model.views.view");
        }
        else if (dbObj instanceof Table) {
            // table type 2 is a temporary table
            symbol = image ? ((Table) dbObj).getTableType() == 2 ? Images.TABLE_TEMPORARY
                                                                 : Images.TABLE
                          : Messages.getMessage("manager.model.tables.table");
        }
        else if (dbObj instanceof ExternalTable) {
            symbol = image ? Images.TABLE_EXTERNAL : Messages.getMessage("manager.model.external_tables.external_table");
        }
        else if (dbObj instanceof Function) {
            symbol = image ? Images.FUNCTION : Messages.getMessage("manager.model.functions.function");
        }
        else if (dbObj instanceof Procedure) {
            symbol = image ? Images.PROCEDURE : Messages.getMessage("manager.model.procedures.procedure");
        }
        else if (dbObj instanceof Sequence) {
            symbol = image ? Images.SEQUENCE : Messages.getMessage("manager.model.sequences.sequence");
        }
        else if (dbObj instanceof Trigger) {
            symbol = image ? Images.TRIGGER : Messages.getMessage("manager.model.triggers.trigger");
        }
        else if (dbObj instanceof Type) {
            symbol = image ? Images.TYPE : Messages.getMessage("manager.model.types.type");
        } else if (dbObj instanceof com.norrolix.manager.model.Class) {
            symbol = image ? Images.CLASS : Messages.getMessage("manager.model.classes.class");
        } else if (dbObj instanceof com.norrolix.manager.model.Package) {
            symbol = image ? Images.PACKAGE : Messages.getMessage("manager.model.packages.package");
        } else if (dbObj instanceof Synonym) {
            symbol = image ? Images.SYNONYM : Messages.getMessage("manager.model.synonyms.synonyms");
        } else if (dbObj instanceof Domain) {
            symbol = image ? Images.DOMAIN : Messages.getMessage("manager.model.domains.domain");
        }

        return symbol;
    }

}
