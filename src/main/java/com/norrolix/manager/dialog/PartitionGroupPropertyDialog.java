/*
 * Builds a read-only property view of one partition group. The group comes either from a DAO
 * lookup by id, taking the first result, or is passed in directly. Either way, its text is cached
 * as the DDL shown by getDDL. getProperty returns two three-cell rows, label, value and
 * description, for the schema and for the group name.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class PartitionGroupPropertyDialog extends BasePropertyDialog {
	private PartitionGroup partitionGroup;

	private String partitionGroupDDL;

	private IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return partitionGroup;
	}

	/**
	 * If the lookup returns null or an empty list, partitionGroup and partitionGroupDDL stay null.
	 */
	public PartitionGroupPropertyDialog(String seqId) {
		List<PartitionGroup> seqList = partitionGroupDao.getPartitionGroups(null, false, false, seqId, false,
				false, 0L, 0L, null);
		if (seqList != null && seqList.size() > 0) {
			partitionGroup = seqList.get(0);
			partitionGroupDDL = partitionGroup.getText();
		}
	}

	public PartitionGroupPropertyDialog(PartitionGroup partitionGroup) {
		this.partitionGroup = partitionGroup;
		this.partitionGroupDDL = partitionGroup.getText();
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.partition_group_property_dialog.title", new Object[] {
				partitionGroup.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.SEQUENCE);
	}

	@Override
	protected String getDDL() {
		return partitionGroupDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Two rows of three cells each: index 0 holds the label, 1 the value and 2 the
		// description.
		SQLRow[] rows = new SQLRow[2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		int rowIndex = 0;

		rows[rowIndex].setValue(
				0,
				Messages.getMessage("manager.dialog.partition_group_property_dialog.property_schema_name"));
		rows[rowIndex].setValue(1, partitionGroup.getSchema().getName());
		rows[rowIndex].setValue(
				2,
				Messages.getMessage("manager.dialog.partition_group_property_dialog.property_schema_desc"));

		// The pre-increment moves rowIndex to 1 before the second row is filled, and the following
		// setValue calls reuse that index.
		rows[++rowIndex].setValue(
				0,
				Messages.getMessage("manager.dialog.partition_group_property_dialog.property_partition_group_name"));
		rows[rowIndex].setValue(1, partitionGroup.getName());
		rows[rowIndex].setValue(
				2,
				Messages.getMessage("manager.dialog.partition_group_property_dialog.property_partition_group_desc"));

		return rows;
	}
}
