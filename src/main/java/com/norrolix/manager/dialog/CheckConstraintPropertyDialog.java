/*
 * Read-only property view of one check constraint. The constructor fetches the table DAO and
 * builds the constraint's creation DDL once; getDDL returns that cached string. getProperty fills
 * a table of four rows (owning table, constraint name, expression and enabled flag), each with a
 * caption, the value and a description. getDatabaseObject hands the same constraint to
 * BasePropertyDialog.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class CheckConstraintPropertyDialog extends BasePropertyDialog
{

    private CheckConstraint checkConstraint;

    @Override
    public DatabaseObject getDatabaseObject()
    {
        return checkConstraint;
    }

    /**
     * Built once in the constructor, so later changes to the constraint are not reflected.
     */
    private String checkConstraintDDL;

    private ITableDao tableDao;

    public CheckConstraintPropertyDialog(CheckConstraint checkConstraint)
    {
        this.checkConstraint = checkConstraint;
        this.tableDao = DaoFactory.getDao(ITableDao.class);
        this.checkConstraintDDL = tableDao
                .buildCheckConstraintCreateDDL(checkConstraint);
    }

    @Override
    protected String getTitle()
    {
        return Messages
                .getMessage(
                        "manager.dialog.check_constraint_property_dialog.title.check_constraint_property",
                        new Object[] { checkConstraint.getName() });
    }

    @Override
    protected Image getImage()
    {
        return ImageFactory.getImage(Images.CHECK_CONSTRAINT);
    }

    @Override
    protected String getDDL()
    {
        return checkConstraintDDL;
    }

    @Override
    protected SQLRow[] getProperty()
    {
        // Each row has three cells: column 0 the caption, column 1 the value, column 2 the
        // description.
        SQLRow[] rows = new SQLRow[4];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new SQLRow(3);
        rows[0].setValue(
                0,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.table"));
        rows[0].setValue(1, checkConstraint.getTable().getName());
        rows[0].setValue(
                2,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.the_table"));

        rows[1].setValue(
                0,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.constraint_name"));
        rows[1].setValue(1, checkConstraint.getName());
        rows[1].setValue(
                2,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.the_constraint_name"));

        rows[2].setValue(
                0,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.express"));
        rows[2].setValue(1, checkConstraint.getConstraintExpr());
        rows[2].setValue(
                2,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.the_express"));

        rows[3].setValue(
                0,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.enable"));
        // The enabled flag shows the first entry of strYN when true and the second when false.
        rows[3].setValue(1,
                checkConstraint.isEnable() ? StringUtil.strYN[0]
                        : StringUtil.strYN[1]);
        rows[3].setValue(
                2,
                Messages.getMessage("manager.dialog.check_constraint_property_dialog.the_enable"));

        return rows;
    }

}
