/*
 * Shows a read-only property view of one group: four rows of policy, group name, group tag and
 * parent group, plus the statement that would create the group. The constructor resolves the
 * parent group's name once through the policy DAO. It uses that name both to build the DDL and to
 * fill the parent row, so the two always agree.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Group;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class GroupPropertyDialog extends BasePropertyDialog {

	private Group group;
	private String groupDDL;
	private IPolicyDao policyDao;
	/**
	 * Stays null when the DAO finds no parent group. The parent row then shows a null value, and
	 * the DDL is built with a null parent name.
	 */
	private String parentGroupName = null;

	public DatabaseObject getDatabaseObject() {
		return group;
	}

	/**
	 * The parent must be resolved before buildGroupCreateDDL is called, because the DDL takes the
	 * parent's name as an argument.
	 */
	public GroupPropertyDialog(Group group) {
		this.group = group;
		this.policyDao = DaoFactory.getDao(IPolicyDao.class);
		Group parent = this.policyDao.getParentGroup(group.getPolicy(), group.getParentId());
		if (parent != null) {
			parentGroupName = parent.getName();
		}
		this.groupDDL = policyDao.buildGroupCreateDDL(group, parentGroupName);
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.group_property_dialog.title.group_property", new Object[] { group.getName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.GROUP);
	}

	protected String getDDL() {
		return groupDDL;
	}

	/**
	 * Builds four rows of three cells: localized label, value and localized description. The tag
	 * row shows the group's id string as stored.
	 */
	protected SQLRow[] getProperty() {
		SQLRow[] props = new SQLRow[4];
		for (int i = 0; i < props.length; i++) {
			props[i] = new SQLRow(3);
		}
		props[0].setValue(0, Messages.getMessage("manager.dialog.group_property_dialog.policy"));
		props[0].setValue(1, group.getPolicy().getName());
		props[0].setValue(2, Messages.getMessage("manager.dialog.group_property_dialog.the_policy"));
		props[1].setValue(0, Messages.getMessage("manager.dialog.group_property_dialog.group"));
		props[1].setValue(1, group.getName());
		props[1].setValue(2, Messages.getMessage("manager.dialog.group_property_dialog.the_group"));
		props[2].setValue(0, Messages.getMessage("manager.dialog.group_property_dialog.group_tag"));
		props[2].setValue(1, group.getId());
		props[2].setValue(2, Messages.getMessage("manager.dialog.group_property_dialog.the_group_tag"));
		props[3].setValue(0, Messages.getMessage("manager.dialog.group_property_dialog.parent_group"));
		props[3].setValue(1, parentGroupName);
		props[3].setValue(2, Messages.getMessage("manager.dialog.group_property_dialog.the_parent_group"));
		return props;
	}
}
