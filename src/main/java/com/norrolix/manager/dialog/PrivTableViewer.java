/*
 * Shows a list of Privilege objects in a read-only, single-selection SWT table whose columns
 * depend on a type code fixed at construction. The constructor records the type and then builds
 * the column headers from localized messages. Each cell's text, width and alignment are later
 * looked up by column index against that same type, so the four lookups must agree on the column
 * order.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Privilege;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 权限表显示控件类。
 */
class PrivTableViewer extends CommonTableViewer {
	public static final int TYPE_USER = 1; // 对用户进行操作
	public static final int TYPE_ROLE = 2; // 对角色进行操作
	public static final int TYPE_SYS = 3; // 系统权限
	public static final int TYPE_OBJ = 4; // 对象权限

	/**
	 * Fixed after construction; TYPE_OBJ gives three columns (object, privilege, grant option),
	 * and the other known types give two (name, grant option).
	 */
	private int type;

	/**
	 * 构造函数。
	 * 
	 * @param parent
	 *            父控件
	 * @param type
	 *            权限表类型
	 */
	public PrivTableViewer(Composite parent, int type) {
		super(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		// Must be assigned before initTableViewer, which switches on it to choose the headers.
		this.type = type;
		initTableViewer();
	}

	private void initTableViewer() {
		String[] columnNames = null;
		switch (type) {
		case PrivTableViewer.TYPE_USER:
			columnNames = new String[2];
			columnNames[0] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_username");
			columnNames[1] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_grantwith");
			break;
		case PrivTableViewer.TYPE_ROLE:
			columnNames = new String[2];
			columnNames[0] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_rolename");
			columnNames[1] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_grantwith");
			break;
		case PrivTableViewer.TYPE_SYS:
			columnNames = new String[2];
			columnNames[0] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_privname");
			columnNames[1] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_grantwith");
			break;
		case PrivTableViewer.TYPE_OBJ:
			columnNames = new String[3];
			columnNames[0] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_objname");
			columnNames[1] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_privname");
			columnNames[2] = Messages
					.getMessage("manager.dialog.user_group_property_dialog.tableview_col_grantwith");
			break;
		// For a code outside 1 to 4, columnNames stays null when it is passed to setElements.
		default:
			break;
		}
		setElements(columnNames, null);
	}

	/**
	 * 获取某个单元格显示的文本内容。
	 * 
	 * @param element
	 *            权限对象
	 * @param columnIndex
	 *            列索引
	 * @return 单元格中的文本内容
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		Privilege priv = (Privilege) element;
		switch (columnIndex) {
		case 0:
			if (type == PrivTableViewer.TYPE_USER)
				text = priv.getUserName();
			if (type == PrivTableViewer.TYPE_ROLE)
				text = priv.getRoleName();
			if (type == PrivTableViewer.TYPE_SYS)
				text = priv.getPrivName();
			if (type == PrivTableViewer.TYPE_OBJ)
				text = priv.getObjectName();
			break;
		case 1:
			// For these types column 1 is the grant-option flag, shown as a check mark or a cross.
			if (type == PrivTableViewer.TYPE_USER
					|| type == PrivTableViewer.TYPE_ROLE
					|| type == PrivTableViewer.TYPE_SYS)
				text = priv.isCanGrant() ? "\u2713" : "\u2717";
			if (type == PrivTableViewer.TYPE_OBJ)
				text = priv.getPrivName();
			break;
		case 2:
			// Only TYPE_OBJ has a third column; for other types the text stays empty.
			if (type == PrivTableViewer.TYPE_OBJ)
				text = priv.isCanGrant() ? "\u2713" : "\u2717";
		default:
			break;
		}
		return text;
	}

	protected boolean canModify(Object element, int columnIndex) {

		// Always false, so no cell can be edited in place.
		return false;
	}

	public boolean isRowHeaderVisible() {

		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The superclass width is overridden for columns 0 to 2; for example, TYPE_OBJ gives 300,
		// 200 and 80, and TYPE_USER gives 200 and 80.
		int width = super.getColumnWidth(columnIndex);
		switch (columnIndex) {
		case 0:
			if (type == PrivTableViewer.TYPE_OBJ)
				width = 300;
			else
				width = 200;
			break;
		case 1:
			if (type == PrivTableViewer.TYPE_OBJ)
				width = 200;
			else
				width = 80;
			break;
		case 2:
			if (type == PrivTableViewer.TYPE_OBJ)
				width = 80;
			else
				width = 80;
		default:
			break;
		}
		return width;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return SWT.LEFT;
		case 1:
			// For any type other than TYPE_OBJ, column 1 holds the grant flag, so it falls through
			// to case 2 and is centered.
			if (type == PrivTableViewer.TYPE_OBJ)
				return SWT.LEFT;
		case 2:
			return SWT.CENTER;
		default:
			return super.getColumnStyle(columnIndex);
		}
	}
}
