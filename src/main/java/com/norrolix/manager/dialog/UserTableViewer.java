/*
 * Read-only single-selection table whose rows are String arrays: index 1 is shown as the user
 * name, index 2 as a yes/no grant flag and index 3 as the type, while index 0 is not displayed.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class UserTableViewer extends CommonTableViewer {

	public UserTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		// The columnNames initializer has already run here, because Java runs field initializers
		// after super returns and before the rest of the constructor body.
		setElements(columnNames, null);
		
	}

	private String columnNames[] = { Messages.getMessage("manager.dialog.role_property_dialog.tableview_object_col_username"),
			Messages.getMessage("manager.dialog.role_property_dialog.tableview_object_col_grantwith"),
			Messages.getMessage("manager.dialog.role_property_dialog.tableview_object_col_type") };

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		String[] urGrant = (String[]) element;
		switch (columnIndex) {
		case 0:
			text = urGrant[1];
			break;
		case 1:
			// Only an exact "Y" maps to strYN[0]; any other value maps to strYN[1].
			text = StringUtil.strYN[StringUtil.equals(urGrant[2], "Y") ? 0 : 1];
			break;
		case 2:
			text = urGrant[3];
			break;

		}
		return text;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		int width = super.getColumnWidth(columnIndex);
		switch (columnIndex) {
		case 0:
			width = 150;
			break;
		case 1:
			width = 80;
			break;
		case 2:
			width = 150;
			break;
		}
		return width;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 1)
			return SWT.CENTER;
		else
			return SWT.LEFT;
	}

}
