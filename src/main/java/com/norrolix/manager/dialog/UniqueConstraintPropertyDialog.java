/*
 * Shows a read-only property dialog for a unique constraint. The constructor builds the creation
 * DDL once through the table DAO, and getDDL returns that stored text. getProperty lays out five
 * rows of label, value and description for the table name, constraint name, column list, enabled
 * flag and index tablespace.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

/**
 * Unique Constraint property dialog
 */
public class UniqueConstraintPropertyDialog extends BasePropertyDialog {

	private UniqueConstraint uniqueConstraint;
	private String uniqueConstraintDDL;

	/**
	 * Assigned in the constructor before its first use there.
	 */
	private ITableDao tableDao;

	@Override
	public DatabaseObject getDatabaseObject() {
		return uniqueConstraint;
	}

    public UniqueConstraintPropertyDialog(UniqueConstraint uniqueConstraint){
        this.uniqueConstraint = uniqueConstraint;
        this.tableDao = DaoFactory.getDao(ITableDao.class);
        // The DDL is computed once here, so later changes to the constraint object do not show on
        // the DDL page.
        this.uniqueConstraintDDL = tableDao.buildUniqueConstraintCreateDDL(uniqueConstraint);
    }

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.unique_constraint_property_dialog.title", new Object[]{uniqueConstraint.getName()});
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.UNIQUE_CONSTRAINT);
	}

	@Override
	protected String getDDL() {
		return uniqueConstraintDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Five rows of three cells each: cell 0 holds the label, cell 1 the value and cell 2 the
		// description.
		SQLRow[] rows = new SQLRow[5];
		for(int i=0;i<rows.length;i++){
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_tablename_name"));
		rows[0].setValue(1, uniqueConstraint.getTable().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_tablename_desc"));

		rows[1].setValue(0, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_ucname_name"));
		rows[1].setValue(1, uniqueConstraint.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_ucname_desc"));

		rows[2].setValue(0, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_uccolumn_name"));
		// Joins the columns as "(A,B)". Example: ID and CODE build "(ID,CODE," and deleting the
		// last character gives "(ID,CODE)". An empty array shows an empty string instead.
		if(uniqueConstraint.getColumns().length != 0){
			StringBuilder buf = new StringBuilder();
			buf.append("(");
			for(String col : uniqueConstraint.getColumns()){
				buf.append(col + ",");
			}
			buf.deleteCharAt(buf.length() - 1);
			buf.append(")");
			rows[2].setValue(1, buf.toString());
		}else{
			rows[2].setValue(1, "");
		}
		rows[2].setValue(2, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_uccolumn_desc"));

		rows[3].setValue(0, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_isvalid_name"));
		// strYN[0] is shown when the constraint is enabled and strYN[1] otherwise.
		rows[3].setValue(1, uniqueConstraint.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[3].setValue(2, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_isvalid_desc"));
		
		rows[4].setValue(0, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_index_tablespace_name"));
		// The stored tablespace is shown as is, including when it is empty.
		rows[4].setValue(1, uniqueConstraint.getIndexTableSpace());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.unique_constraint_property_dialog.property_index_tablespace_desc"));
		
		return rows;
	}

}
