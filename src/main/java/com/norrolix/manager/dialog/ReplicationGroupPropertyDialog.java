/*
 * Read-only property view of a replication group, showing a name row, a description row and the
 * group's create DDL. The DDL is produced once in the constructor and returned unchanged
 * afterwards.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * @description 复制组属性对话框
 * 
 */
public class ReplicationGroupPropertyDialog extends BasePropertyDialog {
	/**
	 * 复制组
	 */
	private ReplicationGroup repGroup;
	/**
	 * DDL语句
	 */
	private String repGroupDDL;

	@Override
	public DatabaseObject getDatabaseObject() {
		// Returns the group passed to the constructor.
		return repGroup;
	}

	public ReplicationGroupPropertyDialog(ReplicationGroup repGroup) {
		this.repGroup = repGroup;
		IReplicationGroupDao repGroupDao = DaoFactory.getDao(IReplicationGroupDao.class);
		// Built once here, so later changes to the group are not reflected in getDDL.
		repGroupDDL = repGroupDao.buildReplicationGroupCreateDDL(repGroup);
	}

	@Override
	protected String getTitle() {
		// The group's full name is substituted into the title message.
		return Messages.getMessage("manager.dialog.replication_group_property_dialog.title",
				new Object[] { repGroup.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.REPLICATION);
	}

	@Override
	protected SQLRow[] getProperty() {
		// Two rows of three cells each: a label, the value taken from the group and a descriptive
		// text.
		SQLRow[] sqlRow = new SQLRow[2];

		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0, Messages.getMessage("manager.dialog.replication_group_property_dialog.property_repgroup_name"));
		sqlRow[0].setValue(1, repGroup.getName());
		sqlRow[0].setValue(2, Messages.getMessage("manager.dialog.replication_group_property_dialog.property_repgroup_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0, Messages.getMessage("manager.dialog.replication_group_property_dialog.property_desc_name"));
		sqlRow[1].setValue(1, repGroup.getDesc());
		sqlRow[1].setValue(2, Messages.getMessage("manager.dialog.replication_group_property_dialog.property_desc_desc"));
		return sqlRow;
	}

	@Override
	protected String getDDL() {
		return repGroupDDL;
	}

}
