/*
 * Property dialog for a single replication table mapping. The constructor asks the replication
 * table DAO for the mapping's DDL once and caches it. The base dialog then pulls the title, icon,
 * property rows and DDL through the overridden methods. Each property row has three cells: a
 * localized property name, the value, and a localized description.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ReplicationTablePropertyDialog extends BasePropertyDialog {
	private ReplicationTable tabMap;
	/**
	 * Cached at construction, so getDDL returns the same text without another DAO call.
	 */
	private String tabMapDDL;

	@Override
	public DatabaseObject getDatabaseObject() {
		return tabMap;
	}

	public ReplicationTablePropertyDialog(ReplicationTable tabMap) {
		this.tabMap = tabMap;
		IReplicationTableDao tabMapDao = DaoFactory.getDao(IReplicationTableDao.class);
		tabMapDDL = tabMapDao.buildDDL(tabMap);
	}

	@Override
	protected String getTitle() {
		// The mapping's full name is passed as the argument to the localized title pattern.
		return Messages.getMessage(
				"manager.dialog.replication_table_property_dialog.title",
				new Object[] { tabMap.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.REPLICATION_TABLE);
	}

	@Override
	protected SQLRow[] getProperty() {
		// Seven rows in a fixed order: group, replication, getmSchema, getmTable, getsSchema,
		// getsTable and read-only state; each row has the three cells name, value and description.
		SQLRow[] sqlRow = new SQLRow[7];
		sqlRow[0] = new SQLRow(3);
		sqlRow[0]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_repgroup_name"));
		// Reading the group name through getRep() and getGroup() needs both to be non-null, or
		// this line throws.
		sqlRow[0].setValue(1, tabMap.getRep().getGroup().getName());
		sqlRow[0]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_repgroup_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_rep_name"));
		sqlRow[1].setValue(1, tabMap.getRep().getName());
		sqlRow[1]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_rep_desc"));

		sqlRow[2] = new SQLRow(3);
		sqlRow[2]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_mschema_name"));
		sqlRow[2].setValue(1, tabMap.getmSchema());
		sqlRow[2]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_mschema_desc"));

		sqlRow[3] = new SQLRow(3);
		sqlRow[3]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_mtable_name"));
		sqlRow[3].setValue(1, tabMap.getmTable());
		sqlRow[3]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_mtable_desc"));

		sqlRow[4] = new SQLRow(3);
		sqlRow[4]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_schema_name"));
		sqlRow[4].setValue(1, tabMap.getsSchema());
		sqlRow[4]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_schema_desc"));

		sqlRow[5] = new SQLRow(3);
		sqlRow[5]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_stable_name"));
		sqlRow[5].setValue(1, tabMap.getsTable());
		sqlRow[5]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_stable_desc"));

		sqlRow[6] = new SQLRow(3);
		sqlRow[6]
				.setValue(
						0,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_readonly_name"));
		// A read-only mapping shows strYN[0] and any other mapping shows strYN[1], the same pair
		// the mapping page uses for its flag column.
		sqlRow[6].setValue(1, tabMap.isReadonly() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		sqlRow[6]
				.setValue(
						2,
						Messages.getMessage("manager.dialog.replication_table_property_dialog.property_readonly_desc"));
		return sqlRow;
	}

	@Override
	protected String getDDL() {
		return tabMapDDL;
	}
}
