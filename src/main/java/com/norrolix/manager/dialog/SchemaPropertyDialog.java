/*
 * Shows a schema's properties in a property dialog. The constructor fetches the ISchemaDao from
 * DaoFactory, builds the schema's DDL once and caches it for getDDL. getProperty returns three
 * label/value/description rows for the schema's name, owner and description.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class SchemaPropertyDialog extends BasePropertyDialog {
	private Schema schema;
	private String schemaDDL;

	public DatabaseObject getDatabaseObject() {
		return schema;
	}

	public SchemaPropertyDialog(Schema schema) {
		this.schema = schema;
		ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);
		// The DDL is built when the dialog is constructed, so any exception from buildDDL
		// propagates out of the constructor, and getDDL never queries again.
		schemaDDL = schDao.buildDDL(schema, false);
	}

	protected String getTitle() {
		// The title ends with the schema's full name, in the form "<localized title> - <full
		// name>".
		return Messages.getMessage("manager.dialog.schema_property_dialog.title") + " - "
				+ schema.getFullName();
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.SCHEMA);
	}

	protected SQLRow[] getProperty() {
		// Each row has three columns: a localized label, the value taken from the schema, and
		// localized explanatory text; only column 1 comes from the schema.
		SQLRow[] sqlRow = new SQLRow[3];

		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_schname_name"));
		sqlRow[0].setValue(1, schema.getName());
		sqlRow[0].setValue(2,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_schname_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_owner_name"));
		sqlRow[1].setValue(1, schema.getOwner());
		sqlRow[1].setValue(2,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_owner_desc"));

		sqlRow[2] = new SQLRow(3);
		sqlRow[2].setValue(0,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_desc_name"));
		sqlRow[2].setValue(1, schema.getDesc());
		sqlRow[2].setValue(2,
				Messages.getMessage("manager.dialog.schema_property_dialog.property_desc_desc"));

		return sqlRow;
	}

	protected String getDDL() {
		return schemaDDL;
	}

}
