/*
 * Read-only property view of one user-defined operator override. The constructor fetches the
 * override's DDL once through the DAO and keeps it for the DDL page. The general page shows the
 * fixed table that getProperty builds from the override and its parent operator.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class UDOperatorOverridePropertyDialog extends BasePropertyDialog {
    private UDOperatorOverride udOperatorOverride;
    private String udOperatorDDL;
    private IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);


    @Override
    public DatabaseObject getDatabaseObject() {
        // The override itself is the object whose properties the dialog shows.
        return udOperatorOverride;
    }

    /**
     * The DDL is loaded eagerly, so the DAO call happens when the dialog is constructed, and
     * getDDL keeps returning that string whatever happens to the override afterwards.
     */
    public UDOperatorOverridePropertyDialog(UDOperatorOverride udOperatorOverride) {
        this.udOperatorOverride = udOperatorOverride;
        this.udOperatorDDL = "";
        udOperatorDDL = udOperatorDao.getUDOperatorOverrideDDL(this.udOperatorOverride);
    }

    @Override
    protected String getTitle() {
        // The title uses the parent operator's name, so the override needs a parent set before
        // this is called.
        return Messages.getMessage("manager.dialog.udoperator_property_dialog.title", udOperatorOverride.getParent().getName());
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.UD_OPERATOR);
    }

    @Override
    protected void addPages() {
        this.addGeneralPage();
        this.addDDLPage();
    }

    @Override
    protected String getDDL() {
        return udOperatorDDL;
    }

    @Override
    protected SQLRow[] getProperty() {
        // Eight rows of three cells: cell 0 holds the localized property name, cell 1 its value
        // and cell 2 a localized description. Every row is created first because each slot is
        // written afterwards.
        SQLRow[] rows = new SQLRow[8];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new SQLRow(3);
        rows[0].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.tableview_override_id"));
        rows[0].setValue(1, udOperatorOverride.getId());
        rows[0].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.tableview_override_id_desc"));
        rows[1].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_schemaname_name"));
        // Schema and operator name come from the parent operator, not from the override.
        rows[1].setValue(1, udOperatorOverride.getParent().getSchema().getName());
        rows[1].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_schemaname_desc"));
        rows[2].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_udoperatorname_name"));
        rows[2].setValue(1, udOperatorOverride.getParent().getName());
        rows[2].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_udoperatorname_desc"));
        rows[3].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_issystem_name"));
        // Type 1 shows the first entry of StringUtil.strYN; any other type shows the second.
        rows[3].setValue(1, (udOperatorOverride.getType() == 1) ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        rows[3].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_issystem_desc"));
        rows[4].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_function_schema_name"));
        rows[4].setValue(1, udOperatorOverride.getFunctionSchemaName());
        rows[4].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_function_schema_desc"));
        rows[5].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_function_name"));
        rows[5].setValue(1, udOperatorOverride.getFunctionName());
        rows[5].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_function_desc"));
        rows[6].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_leftarg_name"));
        rows[6].setValue(1, udOperatorOverride.getLeftArgType());
        rows[6].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_leftarg_desc"));
        rows[7].setValue(0, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_rightarg_name"));
        rows[7].setValue(1, udOperatorOverride.getRightArgType());
        rows[7].setValue(2, Messages.getMessage("manager.dialog.udoperator_overrde_property_dialog.property_rightarg_desc"));
        return rows;
    }

    public UDOperatorOverridePropertyDialog(String synId) {

    }
}
