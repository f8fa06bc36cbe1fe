/*
 * Shows read-only properties of an existing user group. The constructor loads the group's user,
 * role, system and object privileges through the DAO once and builds the whole DDL text from them;
 * the page builders only display these cached lists and getDDL returns the cached text. Role-level
 * DDL comes from the DAO's create builder, while object grants are rendered one statement at a
 * time through RoleDao.setSqls. The property table holds two rows of label, value and description:
 * group name and enabled flag.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.dao.impl.RoleDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UserGroupPropertyDialog extends BasePropertyDialog {

	private UserGroup userGroup;
	private String userGroupDDL;
	private List<Privilege> userPrivList;
	private List<Privilege> rolePrivList;
	private List<Privilege> sysPrivList;
	private List<Privilege> objPrivList;

	private IUserGroupDao userGroupDao = DaoFactory
			.getDao(IUserGroupDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return userGroup;
	}

	/**
	 * Every DAO query for this dialog runs here; the lists filled here are what the page builders
	 * display.
	 */
	public UserGroupPropertyDialog(UserGroup userGroup) {
		this.userGroup = userGroup;
		// 写入DDL
		userPrivList = userGroupDao.getUserPrivs(userGroup);
		rolePrivList = userGroupDao.getRolePrivs(userGroup);
		sysPrivList = userGroupDao.getSysPrivs(userGroup);
		// Passes no object or column id, unlike the per-object lookup in UserGroupDialog.
		objPrivList = userGroupDao.getObjPrivs(userGroup, null, null);

		StringBuilder ddl = new StringBuilder();
		// Nulls are passed for the object-privilege arguments; object grants are appended by the
		// loop below instead.
		List<String> privDDLList = userGroupDao.buildCreateUserGroupDDL(
				userGroup, userPrivList.toArray(new Privilege[0]),
				rolePrivList.toArray(new Privilege[0]),
				sysPrivList.toArray(new Privilege[0]), null, null);
		// Each statement is preceded by two separators, so the text begins with a blank line.
		for (String privDDL : privDDLList) {
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append(privDDL);
		}

		RoleDao roleDao = new RoleDao();
		for (Privilege priv : objPrivList) {
			// A "grant " builder is passed to setSqls in both builder positions, together with the
			// object name, the group's full name and the grant option flag; the completed text is
			// then closed with a semicolon.
			StringBuilder sql = new StringBuilder("grant ");
			roleDao.setSqls(new Privilege[] { priv }, 0,
					false, sql, sql, priv.getObjectName(),
					userGroup.getFullName(), priv.isCanGrant());
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append(StringUtil.LINE_SEPARATOR);
			ddl.append(sql);
			ddl.append(";");
		}

		userGroupDDL = ddl.toString();
	}

	@Override
	protected String getTitle() {

		return Messages.getMessage("manager.dialog.user_group_property_dialog.title", new Object[] { userGroup.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.USER_GROUP);
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addUserPrivPage();
		addRolePrivPage();
		addSysPrivPage();
		addObjPrivPage();
		// The DDL page is added only when showDDLPage allows it.
		if (showDDLPage()) {
			addDDLPage();
		}
	}

	private void addUserPrivPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_group_property_dialog.page_user"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		// Each privilege page is a single-column layout whose table fills the page and shows one
		// cached list.
		PrivTableViewer userTv = new PrivTableViewer(comp, PrivTableViewer.TYPE_USER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		userTv.getTable().setLayoutData(gd);
		userTv.setElements(userPrivList.toArray());
	}

	private void addRolePrivPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_group_property_dialog.page_role"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		PrivTableViewer userTv = new PrivTableViewer(comp, PrivTableViewer.TYPE_ROLE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		userTv.getTable().setLayoutData(gd);
		userTv.setElements(rolePrivList.toArray());
	}

	private void addSysPrivPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_group_property_dialog.page_syspriv"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		PrivTableViewer userTv = new PrivTableViewer(comp, PrivTableViewer.TYPE_SYS);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		userTv.getTable().setLayoutData(gd);
		userTv.setElements(sysPrivList.toArray());
	}

	private void addObjPrivPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_group_property_dialog.page_objpriv"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		PrivTableViewer userTv = new PrivTableViewer(comp, PrivTableViewer.TYPE_OBJ);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		userTv.getTable().setLayoutData(gd);
		userTv.setElements(objPrivList.toArray());
	}

	@Override
	protected String getDDL() {

		return userGroupDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Two rows of three cells: label, value and description.
		SQLRow[] rows = new SQLRow[2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.user_group_property_dialog.property_user_group_name"));
		rows[0].setValue(1, userGroup.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.user_group_property_dialog.property_user_group_desc"));
		rows[1].setValue(0, Messages.getMessage("manager.dialog.user_group_property_dialog.property_user_group_isenable_name"));
		// strYN is indexed 0 when the group is enabled and 1 when it is not.
		rows[1].setValue(1, StringUtil.strYN[userGroup.isEnable() ? 0 : 1]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.user_group_property_dialog.property_user_group_isenable_desc"));
		return rows;
	}

}
