/*
 * Builds what a property dialog shows for one database trigger: a title, an icon, the DDL text and
 * a table of label, value and description rows. The trigger comes either directly or from a lookup
 * by id through ITriggerDao. init then fills the title, image and DDL once, and the protected
 * getters hand out those stored values. getProperty chooses its rows by trigger type, and its type
 * row ends with a suffix that getTriggerDetail decodes from the bit fields of info1 and the
 * trigger event text.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class TriggerPropertyDialog extends BasePropertyDialog {

    /**
     * Set only by init; it stays null when the id lookup finds no trigger, and getDatabaseObject
     * then returns null.
     */
    private Trigger          trigger;

    /**
     * Initialized at declaration, so it is assigned before either constructor body runs; the id
     * constructor and init both depend on that.
     */
    private ITriggerDao      triggerDao = DaoFactory.getDao(ITriggerDao.class);
    
    private String           title;

    private Image            titleImage;

    /**
     * Holds the trigger's DDL, or Globals.ENCRYPTED_TEXT for an encrypted trigger.
     */
    private String           trigerDDL;

    public DatabaseObject getDatabaseObject() {
        return trigger;
    }

    /**
     * Every filter except the trigger id is passed as null, false or 0L, and the type is
     * TRIG_TYPE_All. Only the first match is used; on a null or empty result init is skipped and
     * all fields stay null.
     */
    public TriggerPropertyDialog(String triggerId) {
        List<Trigger> trigList = triggerDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false, false,
                null, false, false, triggerId, false, false, 0L, 0L, Trigger.TRIG_TYPE_All, null);
        if (trigList != null && trigList.size() > 0) {
            init(trigList.get(0));
        }
    }

    public TriggerPropertyDialog(Trigger trigger) {
        init(trigger);
    }

    /**
     * The trigger must be stored first, because the title step below reads its full name.
     */
    private void init(Trigger trigger) {
        this.trigger = trigger;
        // An encrypted trigger never reaches triggerDao.getDDL; the fixed encrypted text is shown
        // instead.
        if (trigger.isEncrypted()) {
            this.trigerDDL = Globals.ENCRYPTED_TEXT;
        } else {
            this.trigerDDL = triggerDao.getDDL(trigger);
        }
        this.title = Messages.getMessage("manager.dialog.trigger_property_dialog.title");
        this.titleImage = ImageFactory.getImage(Images.TRIGGER);
        // The localized title is followed by " - " and the trigger's full name.
        this.title += " - " + this.trigger.getFullName();
    }

    protected String getTitle() {
        return title;
    }

    protected Image getImage() {
        return titleImage;
    }

    protected String getDDL() {
        return trigerDDL;
    }

    /**
     * Every row has three columns: label, value and description. The table, view and schema
     * branches each add six rows in the same order: name, owner schema, type, target object,
     * encrypted and can-compile. The last branch has no target row and so gives five.
     */
    protected SQLRow[] getProperty() {
        List<SQLRow> rowList = new ArrayList<SQLRow>();
        if (trigger.getTrigType() == Trigger.TRIG_TYPE_TABLE) {
            // The cast assumes getTriggerObject returns a Table whenever the type is
            // TRIG_TYPE_TABLE; the other branches make the same assumption for View and Schema.
            Table table = (Table) trigger.getTriggerObject();
            SQLRow row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_name"));
            row.setValue(1, trigger.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_name"));
            row.setValue(1, trigger.getOwnerSchema());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_name"));
            row.setValue(1, Messages.getMessage("manager.dialog.trigger_property_dialog.trigger_type_table") + getTriggerDetail());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_table_name"));
            // The target is shown qualified as schema name, dot, table name.
            row.setValue(1, table.getSchema().getName() + "." + table.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_table_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_name"));
            // strYN[0] stands for true and strYN[1] for false; the can-compile row below reads
            // isValid the same way.
            row.setValue(1, trigger.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_name"));
            row.setValue(1, trigger.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_desc"));
        } else if (trigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
            // A view trigger's type is labelled with the instead-of text rather than a view text.
            View view = (View) trigger.getTriggerObject();
            SQLRow row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_name"));
            row.setValue(1, trigger.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_name"));
            row.setValue(1, trigger.getOwnerSchema());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_name"));
            row.setValue(1, Messages.getMessage("manager.dialog.trigger_property_dialog.trigger_type_insteadof") + getTriggerDetail());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_triview_name"));
            row.setValue(1, view.getSchema().getName() + "." + view.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_triview_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_name"));
            row.setValue(1, trigger.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_name"));
            row.setValue(1, trigger.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_desc"));
        } else if (trigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
            // A schema trigger's target row shows only the schema name, without qualification.
            Schema schema = (Schema) trigger.getTriggerObject();
            SQLRow row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_name"));
            row.setValue(1, trigger.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_name"));
            row.setValue(1, trigger.getOwnerSchema());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_name"));
            row.setValue(1, Messages.getMessage("manager.dialog.trigger_property_dialog.trigger_type_schema") + getTriggerDetail());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_trischema_name"));
            row.setValue(1, schema.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_trischema_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_name"));
            row.setValue(1, trigger.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_name"));
            row.setValue(1, trigger.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_desc"));
        } else {
            SQLRow row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_name"));
            row.setValue(1, trigger.getName());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_name_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_name"));
            row.setValue(1, trigger.getOwnerSchema());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_ownersch_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_name"));
            row.setValue(1, Messages.getMessage("manager.dialog.trigger_property_dialog.trigger_type_database") + getTriggerDetail());
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_type_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_name"));
            row.setValue(1, trigger.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_isencrypted_desc"));
            row = new SQLRow(3);
            rowList.add(row);
            row.setValue(0, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_name"));
            row.setValue(1, trigger.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            row.setValue(2, Messages.getMessage("manager.dialog.trigger_property_dialog.property_cancompile_desc"));
        }
        // The zero-length array only supplies the element type; toArray allocates an array of the
        // right size.
        return rowList.toArray(new SQLRow[0]);
    }

    /**
     * Builds the type suffix from info1. Bits 2-3 give the timing, bit 1 chooses between a
     * statement/row level and an event, and bit 6 chooses between statement and row, then the
     * event text is appended in parentheses. For example, info1 = 0x46: (0x46 >> 2) & 3 = 1 gives
     * "AFTER ", 0x46 & 0x02 is nonzero, and (0x46 >> 6) & 1 = 1 gives "ROW". With event text E the
     * result is " - AFTER ROW (E)".
     */
    private String getTriggerDetail() {
        int info1 = trigger.getInfo1();
        String trigDetail = "";
        // bits 2-3: timing, bit 1: statement/row vs event, bit 6: row-level
        switch (info1 >> 2 & 0x03) {
            case 0:
                trigDetail += "BEFORE ";
                break;
            case 1:
                trigDetail += "AFTER ";
                break;
            case 2:
                trigDetail += "INSTEAD OF ";
                break;
            // A timing value of 3 adds no timing word.
            default:
                break;
        }
        if ((info1 & 0x02) != 0) {
            switch (info1 >> 6 & 0x01) {
                case 0:
                    trigDetail += "STMT";
                    break;
                case 1:
                    trigDetail += "ROW";
                    break;
                default:
                    break;
            }

        } else {
            // When bit 1 is clear, bit 6 is ignored.
            trigDetail += "EVENT";
        }
        // The parenthesized part is added only when the trigger has non-empty event text.
        if (StringUtil.isNotEmpty(trigger.getTrigEvent())) {
            trigDetail += " (" + trigger.getTrigEvent() + ")";
        }
        // The leading " - " lets getProperty append the result directly after its type label.
        return StringUtil.isNotEmpty(trigDetail) ? " - " + trigDetail : "";
    }
}
