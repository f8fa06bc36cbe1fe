/*
 * Creates or modifies a database user group through a paged dialog: a general page with the name
 * and a user chooser, a role page, then system-privilege, object-privilege and DDL pages from the
 * base class. Loading reads the group's current grants through the user group DAO into fresh or
 * cloned Privilege rows, and the originals are kept beside them. Both OK and the DDL preview first
 * run checkField, which copies widget state into the shared userPrivs, rolePrivileges,
 * sysPrivileges and cascade fields, and then pass current and original lists to the DAO.
 * actionType 1 takes the create path; any other value takes the modify path.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 创建和修改用户组的UI类
 */
public class UserGroupDialog extends RoleDialog {
	private Label userGroupNameLabel;
	private CaseTextViewer userGroupNameTv;
	private UserGroupUserChooseComposite userChooser;
	protected Object[] userPrivs;
	protected List<Privilege> orgUserPrivs;

	private UserGroup userGroup;
	private UserGroup tempUserGroup;

	private IUserGroupDao userGroupDao = DaoFactory.getDao(IUserGroupDao.class);
	private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

	/**
	 * Edits go to tempUserGroup; only when actionType is 2 is it seeded from the given group, so
	 * for create it starts empty and gets its name later in checkField.
	 */
	public UserGroupDialog(UserGroup userGroup, int actionType) {
		super(actionType);
		this.userGroup = userGroup;
		this.tempUserGroup = new UserGroup();
		if (actionType == 2) {
			tempUserGroup.reset(userGroup);
		}
	}

	/**
	 * Returns the working copy, not the group passed in, so callers see the name stored by
	 * checkField.
	 */
	public UserGroup getUserGroup() {
		return tempUserGroup;
	}

	@Override
	protected String getDatabaseObjectName() {
		// Falls back to an empty string when no group was given.
		return userGroup == null ? "" : userGroup.getFullName();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.user_group");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.USER_GROUP);
	}

	/**
	 * Page order fixes page indexes: checkField selects page 0 to show the name field, so the
	 * general page must stay first.
	 */
	@Override
	protected void addPages() {
		addGeneralPage();
		addRolePage();
		addSysPrivPage();
		addObjPrivPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.user_group_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;
		userGroupNameLabel = new Label(comp, SWT.NONE);
		userGroupNameLabel
				.setText(Messages
						.getMessage("manager.dialog.user_group_dialog.label_user_group_name"));
		userGroupNameTv = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0
						: 1);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		userGroupNameTv.getControl().setLayoutData(gd);
		userGroupNameTv.getControl().setFocus();
		Label usersLabel = new Label(comp, SWT.NONE);
		usersLabel
				.setText(Messages
						.getMessage("manager.dialog.user_group_dialog.label_users"));
		userChooser = new UserGroupUserChooseComposite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		userChooser.setLayoutData(gd);
	}

	private void addRolePage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.user_group_dialog.page_role"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;
		roleTableViewer = new PrivilegeTableViewer(comp, PrivilegeTableViewer.TYPE_ROLE,
				isPrivilegeTableViewerEnable());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		roleTableViewer.getTable().setLayoutData(gd);
	}

	@Override
	protected boolean isPrivilegeTableViewerEnable() {
		return true;
	}

	@Override
	protected void initDialogSelf() {
		initGeneralPage();
		initRolePage();
		initSysPrivPage();
		initObjPrivPage();
	}

	@Override
	protected void initGeneralPage() {
		// Candidate users load in both modes; in modify mode the current members are loaded as
		// well and the chooser gets clones, leaving orgUserPrivs unchanged for the comparison
		// passed to the DAO.
		List<Privilege> canSetUserPrivList = userGroupDao
				.getCanSetUserPrivs(userGroup);
		userChooser.setElements(canSetUserPrivList.toArray(), true);
		if (actionType == 2) {
			userGroupNameTv.getControl().setText(userGroup.getName());
			userGroupNameTv.getControl().setEditable(false);
			this.orgUserPrivs = userGroupDao.getUserPrivs(userGroup);
			Privilege[] tempUserPrivs = new Privilege[orgUserPrivs.size()];
			for (int i = 0; i < tempUserPrivs.length; i++) {
				tempUserPrivs[i] = orgUserPrivs.get(i).clone();
			}
			userChooser.setElements(tempUserPrivs, false);
		}
	}

	private void initRolePage() {
		// This dialog's session is made current before each DAO query, as the other loaders here
		// also do.
		SessionContext.setCurrentSession(session);
		List<Role> roles = roleDao.getRoles(session.getSessionMetaData()
				.getUserType());
		// With no roles the method returns and the role table gets no rows.
		if (roles == null || roles.size() == 0) {
			return;
		}
		Privilege[] models;
		// On create every role is listed ungranted with its name and id.
		if (actionType == 1) {
			models = new Privilege[roles.size()];
			for (int i = 0; i < models.length; i++) {
				models[i] = new Privilege();
				models[i].setRoleName(roles.get(i).getName());
				models[i].setId(roles.get(i).getId());
			}
		} else {
			// On modify a role is marked granted when its id matches an existing grant, copying
			// that grant's canGrant; e.g. roles A (id 1) and B (id 2) with one grant on id 2 with
			// grant option give A unchecked and B granted with canGrant true.
			orgRolePrivs = userGroupDao.getRolePrivs(userGroup);
			models = new Privilege[roles.size()];
			int i = 0;
			for (Role rol : roles) {
				String roleName = rol.getName();
				models[i] = new Privilege();
				models[i].setRoleName(roleName);
				models[i].setId(rol.getId());
				for (Privilege priv : orgRolePrivs) {
					if (StringUtil.equals(models[i].getId(), priv.getId())) {
						models[i].setBeGrant(true);
						models[i].setCanGrant(priv.isCanGrant());
					}
				}
				i++;
			}
		}
		roleTableViewer.addElements(models);
	}

	@Override
	protected List<Privilege> getOrgSysPrivilegesSelf() {
		SessionContext.setCurrentSession(session);
		return userGroupDao.getSysPrivs(userGroup);
	}

	@Override
	protected List<Privilege> getOrgObjPrivilegesSelf(String objId, String colId) {
		SessionContext.setCurrentSession(session);
		List<Privilege> orgObjPrivsList = userGroupDao.getObjPrivs(userGroup,
				objId, colId);
		return orgObjPrivsList;
	}

	@Override
	protected boolean okPressedSelf() {
		// A failed name check keeps the dialog open without running the work.
		if (!checkField(true)) {
			return false;
		}
		// A non-null result is shown under a create or modify failure message and returns false so
		// the dialog stays open.
		Throwable t = doService();
		if (t != null) {
			if (actionType == 1) {
				ExceptionDialog
						.showException(
								getShell(),
								Messages.getMessage("manager.dialog.user_group_dialog.error_create_fail"),
								t);
			} else {
				ExceptionDialog
						.showException(
								getShell(),
								Messages.getMessage("manager.dialog.user_group_dialog.error_modify_fail"),
								t);
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void service() {
		beforeService();

		// The double-quote preference is applied only on create, the only mode where the name is
		// entered; create sends just the current lists plus filtered object privileges.
		if (actionType == 1) {
			tempUserGroup.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
			userGroupDao
					.createUserGroup(tempUserGroup, convert(userPrivs),
							convert(rolePrivileges), convert(sysPrivileges),
							filtObjPrivileges(), objTypePrivsMap);
		} else {
			// Modify sends each current list beside its original, plus the cascade choice, so the
			// DAO receives both states.
			userGroupDao.modifyUserGroup(tempUserGroup,
					convert(userPrivs), convert(orgUserPrivs),
					convert(rolePrivileges), convert(orgRolePrivs),
					convert(sysPrivileges), convert(orgSysPrivs), objPrivsMap,
					orgObjPrivsMap, cascade, objTypePrivsMap);
		}
	}

	@Override
	protected String buildDDL() {
		// Runs with check false so the preview never pops an error and accepts an empty name.
		checkField(false);
		List<String> sqls = null;
		if (actionType == 1) {
			tempUserGroup.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
			sqls = userGroupDao.buildCreateUserGroupDDL(tempUserGroup,
					convert(userPrivs), convert(rolePrivileges),
					convert(sysPrivileges), filtObjPrivileges(), objTypePrivsMap);
		} else {
			sqls = userGroupDao.buildModifyUserGroupDDL(tempUserGroup,
					convert(userPrivs), convert(orgUserPrivs),
					convert(rolePrivileges), convert(orgRolePrivs),
					convert(sysPrivileges), convert(orgSysPrivs), objPrivsMap,
					orgObjPrivsMap, cascade, objTypePrivsMap);
		}
		StringBuilder sqlStr = new StringBuilder();
		for (String sql : sqls) {
			// Two separators after each statement leave a blank line between statements.
			sqlStr.append(sql + StringUtil.LINE_SEPARATOR
					+ StringUtil.LINE_SEPARATOR);
		}
		return sqlStr.toString();
	}

	/**
	 * With check true an empty trimmed name in create mode shows an error, focuses the field,
	 * switches to page 0 and returns false; with check false the empty name is stored. In modify
	 * mode the name is left untouched. A viewer that does not exist yields null for its list.
	 */
	private boolean checkField(boolean check) {
		if (actionType == 1) {
			String name = StringUtil
					.trimToEmpty(userGroupNameTv.getControl().getText());
			if (check && StringUtil.isEmpty(name)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.user_group_dialog.check_rolename_empty"));
				userGroupNameTv.getControl().setFocus();
				selectPage(0);
				return false;
			}
			tempUserGroup.setName(name);
		}
		userPrivs = userChooser.getElements(false);
		rolePrivileges = roleTableViewer != null ? roleTableViewer
				.getElements() : null;
		sysPrivileges = sysTableViewer != null ? sysTableViewer.getElements()
				: null;
		if (actionType == 2) {
			// Index 0 of the revoke combo means cascade.
			cascade = revokeActionCombo.getSelectionIndex() == 0 ? true : false;
		}
		return true;
	}

}
