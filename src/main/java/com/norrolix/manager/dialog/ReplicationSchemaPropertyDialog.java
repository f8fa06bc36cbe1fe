/*
 * Shows an existing schema mapping as read-only properties. The constructor asks the
 * replication-schema DAO for the mapping's DDL once and caches it. getProperty returns five label,
 * value and description rows covering the parent group and replication, both schema names and the
 * read-only flag. The base dialog reads the title, image, rows and DDL through the overridden
 * methods.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationSchemaDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ReplicationSchema;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ReplicationSchemaPropertyDialog extends BasePropertyDialog {

	private ReplicationSchema schemaMap;
	private String schemaMapDDL;

	@Override
	public DatabaseObject getDatabaseObject() {
		return schemaMap;
	}
	
	public ReplicationSchemaPropertyDialog(ReplicationSchema schemaMap) {
		this.schemaMap = schemaMap;

		IReplicationSchemaDao schemaMapDao = DaoFactory.getDao(IReplicationSchemaDao.class);
		// Built once here; getDDL returns this cached text, so later edits to the mapping are not
		// reflected.
		this.schemaMapDDL = schemaMapDao.buildDDL(schemaMap);
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.replication_schema_property_dialog.title",
				new Object[] { schemaMap.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.REPLICATION_SCHEMA);
	}

	@Override
	protected SQLRow[] getProperty() {
		// Five rows of three cells each: label, value, description.
		SQLRow[] sqlRow = new SQLRow[5];

		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_repgroup_name"));
		// Walks from the mapping to its replication and then to the group, so both must be
		// non-null.
		sqlRow[0].setValue(1, schemaMap.getRep().getGroup().getName());
		sqlRow[0].setValue(2, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_repgroup_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_rep_name"));
		sqlRow[1].setValue(1, schemaMap.getRep().getName());
		sqlRow[1].setValue(2, Messages.getMessage("manager.dialog.replication_schema_property_dialog.property_rep_desc"));

		sqlRow[2] = new SQLRow(3);
		sqlRow[2].setValue(0,
				Messages.getMessage("manager.dialog.replication_schema_property_dialog.property_mschema_name"));
		sqlRow[2].setValue(1, schemaMap.getmSchema());
		sqlRow[2].setValue(2, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_mschema_desc"));

		sqlRow[3] = new SQLRow(3);
		sqlRow[3].setValue(0,
				Messages.getMessage("manager.dialog.replication_schema_property_dialog.property_schema_name"));
		sqlRow[3].setValue(1, schemaMap.getsSchema());
		sqlRow[3].setValue(2, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_schema_desc"));

		sqlRow[4] = new SQLRow(3);
		sqlRow[4].setValue(0,
				Messages.getMessage("manager.dialog.replication_schema_property_dialog.property_readonly_name"));
		// true maps to strYN[0] and false to strYN[1], matching the creation dialog, where
		// selection index 0 sets read-only.
		sqlRow[4].setValue(1, schemaMap.isReadonly() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		sqlRow[4].setValue(2, Messages
				.getMessage("manager.dialog.replication_schema_property_dialog.property_readonly_desc"));

		return sqlRow;
	}

	@Override
	protected String getDDL() {
		return schemaMapDDL;
	}
}
