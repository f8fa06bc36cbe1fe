/*
 * Shows a read-only property view of one foreign key: rows of label, value and description, plus
 * the statement that would create the key. The constructor asks the table DAO once for the key's
 * columns, the referenced table and that table's columns, and keeps the results in fields. getDDL
 * and getProperty then build their output only from those fields and from the key itself. No
 * further DAO calls happen after construction.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ForeignKeyPropertyDialog extends BasePropertyDialog {
	private ForeignKey foreignKey;
	private String foreignKeyDDL;
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	private Table refTable;
	private Table pkTable;
	private String[] refColumns;
	private String[] pkColumns;

	public DatabaseObject getDatabaseObject() {
		return foreignKey;
	}

	/**
	 * The order matters: refColumns, pkTable and pkColumns must be loaded before the DDL is built,
	 * because buildForeignKeyCreateDDL takes them as arguments. getProperty reuses the same
	 * arrays, so the DDL and the property rows always show the same columns.
	 */
	public ForeignKeyPropertyDialog(ForeignKey foreignKey) {
		this.foreignKey = foreignKey;
		this.refTable = foreignKey.getTable();
		this.refColumns = tableDao.getForeignKeyColumnNames(foreignKey).toArray(new String[0]);
		this.pkTable = tableDao.getForeignKeyRefTable(foreignKey);
		this.pkColumns = tableDao.getForeignKeyRefColumnNames(foreignKey).toArray(new String[0]);
		this.foreignKeyDDL = tableDao.buildForeignKeyCreateDDL(foreignKey, refTable, refColumns, pkTable, pkColumns);
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.foreign_key_property_dialog.foreign_key_property",
				new Object[] { foreignKey.getName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.FOREIGN_KEY);
	}

	protected String getDDL() {
		return this.foreignKeyDDL;
	}

	/**
	 * Builds eight rows of three cells each. Cell 0 is the localized label, cell 1 the value and
	 * cell 2 the localized description. The row order fixes the order in which the properties are
	 * displayed.
	 */
	protected SQLRow[] getProperty() {
		SQLRow[] props = new SQLRow[8];
		for (int i = 0; i < props.length; i++) {
			props[i] = new SQLRow(3);
		}
		props[0].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.table"));
		props[0].setValue(1, foreignKey.getTable().getName());
		props[0].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_table"));
		props[1].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.foreign_key"));
		props[1].setValue(1, foreignKey.getName());
		props[1].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_foreign_key"));
		props[2].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.foreign_key_column"));
		// Each column name is joined with a trailing comma, and the last comma is then removed.
		// For example, columns ID and CODE give "(ID,CODE)".
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		for (String col : this.refColumns) {
			buf.append(col + ",");
		}
		buf.deleteCharAt(buf.length() - 1);
		buf.append(")");
		props[2].setValue(1, buf.toString());
		props[2].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_foreign_key_column"));
		props[3].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.reference_column"));
		StringBuilder pkBuf = new StringBuilder();
		// The referenced columns are prefixed with the full name of the referenced table. For
		// example, table S.DEPT with column ID gives "S.DEPT(ID)".
		pkBuf.append(this.pkTable.getFullName());
		pkBuf.append("(");
		for (String col : this.pkColumns) {
			pkBuf.append(col + ",");
		}
		pkBuf.deleteCharAt(pkBuf.length() - 1);
		pkBuf.append(")");
		props[3].setValue(1, pkBuf.toString());
		props[3].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_reference_column"));
		props[4].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.on_update"));
		// The same helper formats both actions. The boolean argument is true for the update action
		// here and false for the delete action below.
		props[4].setValue(1, Property.getForeignKeyActionName(foreignKey.getUpdateAction(), true));
		props[4].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_on_update"));
		props[5].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.on_delete"));
		props[5].setValue(1, Property.getForeignKeyActionName(foreignKey.getDeleteAction(), false));
		props[5].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_on_delete"));
		props[6].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.enable_index"));
		// The first entry of strYN is shown when the flag is true and the second when it is false.
		// The enable row below uses the same pattern.
		props[6].setValue(1, foreignKey.isEnableIndex() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		props[6].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_enable_index"));
		props[7].setValue(0, Messages.getMessage("manager.dialog.foreign_key_property_dialog.enable"));
		props[7].setValue(1, foreignKey.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		props[7].setValue(2, Messages.getMessage("manager.dialog.foreign_key_property_dialog.the_enable"));
		return props;
	}
}
