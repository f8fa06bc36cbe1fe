/*
 * Shows a read-only property view of an existing alias: its create DDL and two rows of label,
 * value and description. The DDL is built once in the constructor through the alias DAO, and
 * getDDL returns that same string each time.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class AliasPropertyDialog extends BasePropertyDialog {
	private Alias alias;
	private String ddl;
	private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);

	public AliasPropertyDialog(Alias alias) {
		this.alias = alias;
		// The DDL is built when the dialog object is created, not each time it is shown.
		this.ddl = this.aliasDao.buildAliasCreateDDL(alias);
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.alias_property_dialog.title.alias_property", new Object[] { this.alias.getFullName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.ALIAS);
	}

	protected String getDDL() {
		return this.ddl;
	}

	/**
	 * Both rows have three cells: label, value and description.
	 */
	protected SQLRow[] getProperty() {
		SQLRow[] rows = new SQLRow[2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.alias_property_dialog.alias"));
		rows[0].setValue(1, this.alias.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.alias_property_dialog.alias_name"));
		rows[1].setValue(0, Messages.getMessage("manager.dialog.alias_property_dialog.base_type"));
		// The base type row shows one combined type name that SQLUtil builds from the stored base
		// type, size and scale.
		rows[1].setValue(1, SQLUtil.getRealTypeName(this.alias.getBaseDataType(), this.alias.getSize(), this.alias.getScale()));
		rows[1].setValue(2, Messages.getMessage("manager.dialog.alias_property_dialog.base_type_name"));
		return rows;
	}

	public DatabaseObject getDatabaseObject() {
		return this.alias;
	}
}
