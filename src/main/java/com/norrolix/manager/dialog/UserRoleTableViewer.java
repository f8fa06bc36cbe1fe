/*
 * Read-only two-column table of UserRole items for the user/role chooser. It shows each item's
 * name and whether it is a user or a role, with a user or role icon in the name column.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.UserRole;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

class UserRoleTableViewer extends ItemChooseTableViewer {
	private String[] columnNames = { Messages.getMessage("manager.dialog.privilege_manager_dialog.tv_userrole_col_name"), Messages.getMessage("manager.dialog.privilege_manager_dialog.tv_userrole_col_type") };
	/**
	 * When true, a user's type column shows its user-type name from Property instead of the
	 * generic user label; the chooser sets it after construction.
	 */
	private boolean showSubType = false;

	public UserRoleTableViewer(Composite parent) {
		super(parent);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	public void setShowSubType(boolean showSubType) {
		this.showSubType = showSubType;
	}

	/**
	 * The element must be a UserRole. The name comes from its user or its role according to its
	 * type, and any other type or column yields an empty string.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		UserRole ur = (UserRole) element;
		switch (columnIndex) {
		case 0:
			switch (ur.getType()) {
			case UserRole.TYPE_USER:
				text = ur.getUser().getName();
				break;
			case UserRole.TYPE_ROLE:
				text = ur.getRole().getName();
				break;
			}
			break;
		case 1:
			switch (ur.getType()) {
			case UserRole.TYPE_USER:
				if (showSubType)
					text = Property.getUserTypeName(ur.getUser().getUserType());
				else
					text = Messages.getMessage("manager.dialog.privilege_manager_dialog.userrole_user");
				break;
			case UserRole.TYPE_ROLE:
				text = Messages.getMessage("manager.dialog.privilege_manager_dialog.userrole_role");
				break;
			}
			break;
		}
		return text;
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			UserRole ur = (UserRole) element;
			// Any type other than TYPE_USER gets the role icon.
			if (ur.getType() == UserRole.TYPE_USER) {
				return ImageFactory.getImage(Images.USER);
			} else {
				return ImageFactory.getImage(Images.ROLE);
			}
		} else {
			return null;
		}
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 0) {
			return SWT.LEFT;
		} else {
			return super.getColumnStyle(columnIndex);
		}
	}

	/**
	 * The name column is 200 wide and every other column 60.
	 */
	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0) {
			return 200;
		} else {
			return 60;
		}
	}
}
