/*
 * Builds a read-only property dialog for one database user. The constructors load the user, its
 * details, a DDL script and its grants through the DAOs, and addPages then lays out pages from
 * that loaded state. The DDL text is the user's create script followed by its privilege SQL. The
 * privilege SQL is also kept on its own for export from the privilege table's context menu.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Grant;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserInfo;
import com.norrolix.manager.service.IManagerService;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UserPropertyDialog extends BasePropertyDialog {
	private User user;
	private UserInfo userInfo;
	private String userDDL;
	private List<Grant> grantList;

	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);
	private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

	private IManagerService dbObjServce = new ManagerService();

	/**
	 * Stays true unless the first constructor reads otherwise from the DAO; when false,
	 * getProperty adds a space-limit row.
	 */
	private boolean supportUserTSLimit = true;
	/**
	 * Privilege SQL set by appendPrivDDL; used both as the tail of userDDL and as the source of
	 * one export action.
	 */
	private String privDDL;

	public DatabaseObject getDatabaseObject() {
		return user;
	}

	public UserPropertyDialog(User user) {
		this.user = user;
		this.userInfo = userDao.getUserInfo(user);
		// When the user's DDL cannot be read, the password fields are masked before a create
		// statement is generated from the user details instead.
		try {
			userDDL = userDao.getUserDDL(user);
		} catch (Exception e) {
			userInfo.setPassword("******");
			userInfo.setUserEncryptPassword("******");
			this.userDDL = userDao.getUserCreateSql(user, userInfo);
		}
		grantList = roleDao.getGrants(null, user, 0);
		appendPrivDDL();// 在DDL页签上追加用户权限的DDL
		supportUserTSLimit = userDao.isSupportUserTSLimit();
	}

	/**
	 * Looks the user up by id and uses the first match. Here the create statement is always
	 * generated from masked password fields, and supportUserTSLimit keeps its default of true.
	 * With no match nothing is loaded.
	 */
	public UserPropertyDialog(String userId) {
		List<User> userList = userDao.getUsers(userId, false, false, 0, 0, -1, null);
		if (userList != null && userList.size() != 0) {
			this.user = userList.get(0);
			this.userInfo = userDao.getUserInfo(user);
			userInfo.setPassword("******");
			userInfo.setUserEncryptPassword("******");
			this.userDDL = userDao.getUserCreateSql(user, userInfo);
			this.grantList = roleDao.getGrants(null, user, 0);
			appendPrivDDL();
		}
	}

	/**
	 * Must run after user and userDDL are set: two line separators and then the privilege SQL are
	 * appended to the DDL text.
	 */
	private void appendPrivDDL() {
		privDDL = dbObjServce.getUserPrivSql(user);
		this.userDDL += StringUtil.LINE_SEPARATOR;
		this.userDDL += StringUtil.LINE_SEPARATOR;
		this.userDDL += privDDL;
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.user_property_dialog.title", new Object[] { user.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.USER);
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addPrivilegePage();
		// The DDL page is added last and only when showDDLPage() allows it.
		if (showDDLPage())
			addDDLPage();
	}

	private void addPrivilegePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_property_dialog.page_privilege"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		final PrivInfoTableViewer privTv = new PrivInfoTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		privTv.getTable().setLayoutData(gd);

		final MenuManager menuManager = new MenuManager("privInfoTableMenu");
		privTv.getTable().setMenu(menuManager.createContextMenu(privTv.getTable()));
		// The menu is rebuilt on every show, and removeAll drops the actions from the last
		// opening. The two export actions, one over the table contents and one over privDDL, are
		// offered only while the table has rows.
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				menuManager.removeAll();
				int n = privTv.getElementCount();
				if (n > 0) {
					ExportToFileAction exportToSqlAction = new ExportToFileAction(getShell(), privDDL);
					ExportToFileAction exportToExcelAction = new ExportToFileAction(getShell(), privTv);
					menuManager.add(exportToExcelAction);
					menuManager.add(exportToSqlAction);
				}
			}
		});

		privTv.setElements(grantList.toArray());
	}

	protected String getDDL() {
		return userDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Seven three-column rows (label, value, description) are allocated. The space-limit row
		// is filled only when supportUserTSLimit is false, which moves the tablespace row from
		// index 5 to index 6.
		SQLRow[] rows = new SQLRow[7];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_username_name"));
		rows[0].setValue(1, user.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_username_desc"));
		rows[1].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_usertype_name"));
		rows[1].setValue(1, Property.getUserTypeName(user.getUserType()));
		rows[1].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_usertype_desc"));
		rows[2].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_islock_name"));
		// strYN index 0 is used for a true condition and index 1 for false.
		rows[2].setValue(1, StringUtil.strYN[user.isLocked() ? 0 : 1]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_islock_desc"));
		rows[3].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_pwd_policy_name"));
		rows[3].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_pwd_policy_desc"));
		StringBuilder policyStr = new StringBuilder(32);

		// Each set bit of the policy mask adds one policy text followed by '&'. Bits 0x01 to 0x10
		// map to policy numbers 1 to 5, and number 2 also gets the session's minimum password
		// length. For policy 0x05, texts 1 and 3 are added, giving 'text1&text3&'.
		if (userInfo != null) {
			int policy = userInfo.getPasswordPolicy();
			if ((policy & 0x01) != 0) {
				policyStr.append(UserDialog.getPasswordPolicy(1));
				policyStr.append("&");
			}
			if ((policy & 0x02) != 0) {
				policyStr.append(UserDialog.getPasswordPolicy(2, session.getSessionMetaData().getPwdMinLen()));
				policyStr.append("&");
			}
			if ((policy & 0x04) != 0) {
				policyStr.append(UserDialog.getPasswordPolicy(3));
				policyStr.append("&");
			}
			if ((policy & 0x08) != 0) {
				policyStr.append(UserDialog.getPasswordPolicy(4));
				policyStr.append("&");
			}
			if ((policy & 0x10) != 0) {
				policyStr.append(UserDialog.getPasswordPolicy(5));
				policyStr.append("&");
			}
		}

		// With no bits set, or no user details, the default text is shown; otherwise the trailing
		// '&' is removed.
		if (policyStr.length() == 0) {
			rows[3].setValue(1, Messages.getMessage("manager.dialog.user_property_dialog.property_val_def"));
		} else {
			rows[3].setValue(1, policyStr.deleteCharAt(policyStr.length() - 1).toString());
		}
		rows[4].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_encrypt_name"));
		rows[4].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_encrypt_desc"));
		if (userInfo != null) {
			rows[4].setValue(1, StringUtil.strYN[StringUtil.isNotEmpty(userInfo.getUserEncryptPassword()) ? 0 : 1]);
		} else {
			rows[4].setValue(1, StringUtil.strYN[0]);
		}
		int index = 5;
		if (!supportUserTSLimit) {
			rows[index].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_space_limit_name"));
			rows[index].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_space_limit_desc"));
			if (userInfo != null) {
				// An empty limit shows the default text; any other value gets an 'M' suffix, so
				// '100' becomes '100M'.
				rows[index].setValue(1, (StringUtil.equals(userInfo.getSpaceLimit(), "") ? Messages.getMessage("manager.dialog.user_property_dialog.property_val_def") : userInfo.getSpaceLimit() + "M"));
			} else {
				rows[index].setValue(1, Messages.getMessage("manager.dialog.user_property_dialog.property_val_def"));
			}
			index++;
		}
		rows[index].setValue(0, Messages.getMessage("manager.dialog.user_property_dialog.property_ownertablespace_name"));
		rows[index].setValue(1, userInfo.getTableSpace());
		rows[index].setValue(2, Messages.getMessage("manager.dialog.user_property_dialog.property_ownertablespace_desc"));
		return rows;
	}
}
