/*
 * Lets the user assign a role to database users through one table of per-user privilege flags,
 * plus a DDL preview page. initGeneralPage builds orgPrivs, the grant state read from the database
 * for every user of the role's user type except four built-in accounts, and loads clones of it
 * into the table. Before saving or previewing, checkFields copies the table's elements into
 * curPrivs. Both the original and the current arrays are then handed to the role DAO, which either
 * applies the distribution or produces its DDL.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.User;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 角色分配对话框
 */
public class RoleDistributeDialog extends DatabaseObjectDialog {
	/** 用户表浏览器 */
	private PrivilegeTableViewer userTv;

	/** 数据访问对象 */
	private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

	/** 用户数据访问对象 */
	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);

	/** 角色 */
	private Role role;

	/** 原有授权列表 */
	private Privilege[] orgPrivs;

	/** 当前授权列表 */
	private Privilege[] curPrivs;

	/**
	 * 构造函数
	 * 
	 * @param role
	 *            角色对象
	 */
	public RoleDistributeDialog(Role role) {
		this.role = role;
		session = SessionContext.currentSession();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.role_distribute_dialog.title"));
		newShell.setImage(ImageFactory.getImage(Images.ROLE));
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * 显示主页
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.role_distribute_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		userTv = new PrivilegeTableViewer(comp, PrivilegeTableViewer.TYPE_USER, true);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		userTv.getTable().setLayoutData(gd);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	/**
	 * 初始化主页
	 */
	private void initGeneralPage() {
		List<User> allUserList = userDao.getUsers(role.getUserType());

		// 系统内置用户不参与角色分配
		List<User> userList = new ArrayList<User>();
		for (User user : allUserList) {
			if (StringUtil.equals(user.getName(), "SYSDBA") || StringUtil.equals(user.getName(), "SYSSSO")
					|| StringUtil.equals(user.getName(), "SYSAUDITOR") || StringUtil.equals(user.getName(), "SYSDBO")) {
				continue;
			}
			userList.add(user);
		}

		// Rows are read by position below: element 1 is compared with the user name and element 2
		// with "Y".
		List<String[]> urGrantList = roleDao.getObjects(role);

		orgPrivs = new Privilege[userList.size()];
		for (int i = 0; i < orgPrivs.length; i++) {
			orgPrivs[i] = new Privilege();
			orgPrivs[i].setUserName(userList.get(i).getName());
			// A user is marked granted on the first matching row, but the scan goes on until a
			// matching row with "Y" sets canGrant; e.g. rows (…, "A", "N") then (…, "A", "Y") for
			// user A give beGrant and canGrant both true.
			for (String[] urGrant : urGrantList) {
				if (!StringUtil.equals(orgPrivs[i].getUserName(), urGrant[1])) {
					continue;
				}
				orgPrivs[i].setBeGrant(true);
				if (StringUtil.equals("Y", urGrant[2])) {
					orgPrivs[i].setCanGrant(true);
					break;
				}
			}
		}

		// The table receives clone() results rather than the orgPrivs objects themselves, so
		// orgPrivs can serve as the original state passed alongside curPrivs.
		for (Privilege priv : orgPrivs) {
			userTv.addElement(priv.clone());
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// curPrivs must be refreshed from the table before the service runs; on failure the error
		// is shown and the dialog stays open.
		checkFields();
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.dialog.role_distribute_dialog.error_distribute_fail"), t);
			return;
		}
		super.okPressed();
	}

	/**
	 * 执行服务
	 */
	protected void service() {
		beforeService();
		roleDao.distributeRole(role, orgPrivs, curPrivs);
	}

	/**
	 * 创建修改角色DDL
	 * 
	 * @return 修改角色DDL
	 */
	protected String buildDDL() {
		checkFields();
		StringBuilder sql = new StringBuilder();
		// checkFields above first makes curPrivs match the table; each returned statement is
		// followed by two line separators, leaving a blank line between statements.
		List<String> sqlList = roleDao.buildRoleDistributeDDL(role, orgPrivs, curPrivs);
		for (String tsql : sqlList) {
			sql.append(tsql);
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 检测控件
	 */
	private void checkFields() {
		Object[] objs = userTv.getElements();
		curPrivs = new Privilege[objs.length];
		for (int i = 0; i < curPrivs.length; i++) {
			curPrivs[i] = (Privilege) objs[i];
		}
	}
}
