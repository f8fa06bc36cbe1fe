/*
 * A read-only, single-selection table listing Grant records in five columns: object name, object
 * type, privilege name, grantor and whether the grant is grantable.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Grant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class PrivInfoTableViewer extends CommonTableViewer {
	private String[] columnNames = new String[] {
		Messages.getMessage("manager.dialog.user_property_dialog.tableview_priv_col_objectname")
		, Messages.getMessage("manager.dialog.user_property_dialog.tableview_priv_col_objecttype")
		, Messages.getMessage("manager.dialog.user_property_dialog.tableview_priv_col_privname")
		, Messages.getMessage("manager.dialog.user_property_dialog.tableview_priv_col_grantor")
		, Messages.getMessage("manager.dialog.user_property_dialog.tableview_priv_col_isgrantable")
	};
	
	public PrivInfoTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		
		setElements(columnNames, null);
	}

	
	/**
	 * Grantable shows strYN[0] for true and strYN[1] for false; any other column index yields an
	 * empty string.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		Grant grant = (Grant) element;
		switch (columnIndex) {
		case 0:
			text = grant.getObjName();
			break;
		case 1:
			text = grant.getObjType();
			break;
		case 2:
			text = grant.getPrivName();
			break;
		case 3:
			text = grant.getGrantor();
			break;
		case 4:
			text = grant.isGrantable() ? StringUtil.strYN[0] : StringUtil.strYN[1];
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Cells are never editable through the viewer.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	
	/**
	 * Starts from the superclass width and overrides the five known columns; any other index keeps
	 * the inherited value.
	 */
	protected int getColumnWidth(int columnIndex) {
		int width = super.getColumnWidth(columnIndex);
		
		switch (columnIndex) {
		case 0:
			width = 150;
			break;
		case 1:
			width = 100;
			break;
		case 2:
			width = 150;
			break;
		case 3:
			width = 100;
			break;
		case 4:
			width = 80;
			break;
		}
		return width;
	}
	
	
	/**
	 * Only the grantable column is centered; all others are left-aligned.
	 */
	protected int getColumnStyle(int columnIndex) {
		if(columnIndex == 4) {
			return SWT.CENTER;
		}
		
		return SWT.LEFT;
	}
}
