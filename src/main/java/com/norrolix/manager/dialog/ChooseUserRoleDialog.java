/*
 * Shows a checkable table of users, roles or both, loaded through the user and role DAOs, and
 * tracks which of them are ticked. What gets loaded depends on the constructor flags: type picks
 * the lists, showAll decides between every entry and entries of the current user's user type, and
 * includeSys decides whether fixed system names are kept. Names passed to setOldChooseUserNames
 * start out ticked. They are read once, when the dialog area is built, so the names must be set
 * before the dialog opens. A selection listener keeps selectedUserRoles in step with the check
 * boxes and enforces single-choice mode when single is true.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.User;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog listing users and/or roles in a checkable table. The caller reads the result with
 * getSelected() after the dialog closes; items pre-checked from setOldChooseUserNames and items the
 * user ticks during this session are returned, minus any the user unticks.
 */
public class ChooseUserRoleDialog extends AbstractDialog {
	/**
	 * Kinds of list for the type argument: TYPE_USER_ROLE loads users first, then roles, into the
	 * same table.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_ROLE = 2;
	public static final int TYPE_USER_ROLE = 3;

	private int type;
	private boolean single;
	private boolean showAll;
	private boolean includeSys;
	/**
	 * Holds the User and Role objects themselves, not their names; as a HashSet it gives no order
	 * and ignores duplicates.
	 */
	private Set<Object> selectedUserRoles = new HashSet<Object>();
	/**
	 * Stays null unless setOldChooseUserNames is called; null means nothing starts ticked.
	 */
	private List<String> oldChooseUserNames = null;

	public ChooseUserRoleDialog(Shell parent, int type, boolean single, boolean showAll, boolean includeSys) {
		super(parent);
		this.type = type;
		this.single = single;
		this.showAll = showAll;
		this.includeSys = includeSys;
	}


	/**
	 * 设置已选择的用户名
	 * 
	 * @param oldChooseUserNames
	 *        已选择的用户名
	 */
	public void setOldChooseUserNames(List<String> oldChooseUserNames)
	{
		this.oldChooseUserNames = oldChooseUserNames;

	}
    /**
     * 设置窗口属性
     */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(480, 420);
		// The title argument is the role text for TYPE_ROLE, the user text for TYPE_USER, and the
		// combined user/role text for any other type value.
		newShell.setText(Messages.getMessage("manager.dialog.choose_user_role_dialog.title.choose",
						 new Object[]{type!=TYPE_USER?(type==TYPE_ROLE)?Messages.getMessage("manager.dialog.choose_user_role_dialog.role")  :
							 Messages.getMessage("manager.dialog.choose_user_role_dialog.user_role") : 
								 Messages.getMessage("manager.dialog.choose_user_role_dialog.user")}));
		newShell.setImage(null);
		super.configureShell(newShell);
	}
    /**
     * 创建对话框
     */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
		rootLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		rootLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		rootLayout.horizontalSpacing = 0;

		this.createTableViewer(rootContainer);
		WorkbenchManager.setHelp(rootContainer, "com.norrolix.manager.ChooseUserRoleDialog");
		return rootContainer;
	}
    /**
     * 创建用户角色表格
     * 
     * @param parent
     *        父控件
     */
	private void createTableViewer(Composite parent) {
		final CommonTableViewer userRoleTableViewer = new CommonTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER
						| SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE) {
			public boolean isRowHeaderVisible() {
				return false;
			}

			// Only columns 2 and beyond can be resized; columns 0 and 1 hold the check box and the
			// icon at a fixed 24 pixels each.
			public boolean canResize(int columnIndex) {
				if (columnIndex > 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public int getColumnWidth(int columnIndex) {
				if (columnIndex == 0 || columnIndex == 1) {
					return 24;
				} else if (columnIndex == 2) {
					return 200;
				} else {
					return 80;
				}
			}
			/**
             * 获得图标
             */
			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 1) {
					// Any element that is not a User gets the role image.
					return element instanceof User ? ImageFactory.getImage(Images.USER) : ImageFactory
									.getImage(Images.ROLE);
				}
				return null;
			}
            /**
             * 获得列文字
             */
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
				case 1:
					return "";
				case 2:
					return ((DatabaseObject) element).getName();
				case 3:
					return element instanceof User ? Messages.getMessage("manager.dialog.choose_user_role_dialog.user")
									: Messages.getMessage("manager.dialog.choose_user_role_dialog.role");
				default:
					return "";
				}

			}
			/**
             * 获得列风格
             */
			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 2) {
					return SWT.LEFT;
				} else {
					return super.getColumnStyle(columnIndex);
				}
			}

		};
		// 加载用户和角色
		List<Object> elements = new ArrayList<Object>();
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		// The current user is looked up from the session's user name; its user type filters both
		// lists when showAll is false.
		User currentUser = userDao.getUser(SessionContext.currentSession().getUserName());
		List<Object> selectElements = new ArrayList<Object>();
		if (type == TYPE_USER || type == TYPE_USER_ROLE) {
			List<User> users = null;
			if (showAll) {
				users = userDao.getUsers();
			} else {
				users = userDao.getUsers(currentUser.getUserType());
			}
			for (User user : users) {
				// When includeSys is false, these four user names are dropped before they reach
				// the table.
				if (!includeSys
								&& ("SYS".equals(user.getName()) || "SYSDBA".equals(user.getName())
												|| "SYSAUDITOR".equals(user.getName()) || "SYSSSO".equals(user.getName()))) {
					continue;
				}
				elements.add(user);
				if(oldChooseUserNames != null && oldChooseUserNames.contains(user.getName()))
				{
					selectElements.add(user);
				}
			}
		}
		if (type == TYPE_ROLE || type == TYPE_USER_ROLE) {
			IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
			List<Role> roles = null;
			if (showAll) {
				roles = roleDao.getRoles();
			} else {
				roles = roleDao.getRoles(currentUser.getUserType());
			}
			for (Role role : roles) {
				// When includeSys is false, these three role names are dropped.
				if (!includeSys
								&& ("DBA".equals(role.getName()) || "DB_AUDIT_ADMIN".equals(role.getName()) || "DB_POLICY_ADMIN"
												.equals(role.getName()))) {
					continue;
				}
				elements.add(role);
				if(oldChooseUserNames != null && oldChooseUserNames.contains(role.getName()))
				{
					selectElements.add(role);
				}
			}
		}
		userRoleTableViewer.setElements(new String[] { "", "", Messages.getMessage("manager.dialog.choose_user_role_dialog.name"),
						Messages.getMessage("manager.dialog.choose_user_role_dialog.type") }, elements.toArray());
       // 设置已选择的用户名
		if(selectElements.size()>0)
		{
			for(Object selectElement:selectElements)
			{
				// Pre-checked items are added to selectedUserRoles so getSelected() returns them
				// unless the user unticks them.
				userRoleTableViewer.setChecked(selectElement, true);
				selectedUserRoles.add(selectElement);
			}
		}
		userRoleTableViewer.addSelectionListener(new SelectionAdapter() {
			 /**
             * 勾选状态改变时触发，单选模式下取消其他项的勾选
             */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only check-box clicks are handled; a plain row click has another detail value
				// and changes nothing.
				if (e.detail == SWT.CHECK) {
					Item selectedTableItem = (Item) e.item;
					Object element = selectedTableItem.getData();
					// The clicked row is also made the table selection, so the highlight follows
					// the last ticked or unticked item.
					userRoleTableViewer.selectElements(new Object[] { element });
					if (userRoleTableViewer.isChecked(selectedTableItem)) {
						selectedUserRoles.add(element);
						// Single mode unticks every other row and removes its data from the set.
						// For example, with A ticked, ticking B leaves only B in the set. Several
						// pre-ticked names stay ticked until the first tick arrives.
						if (single) {
							for (Item tableItem : userRoleTableViewer.getItems()) {
								if (tableItem == selectedTableItem) {
									continue;
								}
								userRoleTableViewer.setChecked(tableItem, false);
								selectedUserRoles.remove(tableItem.getData());
							}
						}
					} else {
						selectedUserRoles.remove(element);
					}
				}
			}
		});
		userRoleTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
    /**
     * 获得选择值
     */
	public final Object[] getSelected() {
		// Returns the set as an array: it is empty if nothing is ticked, and its order is not
		// defined.
		return selectedUserRoles.toArray();
	}

}
