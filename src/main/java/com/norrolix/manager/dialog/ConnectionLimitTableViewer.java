/*
 * Shows connection limits as an SWT table in one of three layouts, chosen by the type code given
 * to the constructor: IP address, start and end time, or MAC. The constructor stores the layout
 * and whether an allow/deny column exists, and creates the combo editor for that column when it
 * does. It then builds the columns in initTableViewer, which needs both fields set first.
 * getColumnText, canModify and modify map each column index of the chosen layout onto
 * ConnectionLimit fields.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.ConnectionLimit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ConnectionLimitTableViewer extends CommonTableViewer {

	/**
	 * Column headers for the IP layout with the allow/deny column; the NoLastCol variants drop
	 * that column and are used when isAllowExist is false.
	 */
	private String[] ipLimitColumnNames = { "IP",
			Messages.getMessage("manager.dialog.user_dialog.tableview_iplimit_col_limittype") };
	private String[] ipLimitColumnNamesNoLastCol = { "IP" };
	private String[] dtLimitColumnNames = {
			Messages.getMessage("manager.dialog.user_dialog.tableview_dtlimit_col_starttime"),
			Messages.getMessage("manager.dialog.user_dialog.tableview_dtlimit_col_endtime"),
			Messages.getMessage("manager.dialog.user_dialog.tableview_dtlimit_col_limittype") };
	private String[] dtLimitColumnNamesNoLastCol = {
			Messages.getMessage("manager.dialog.user_dialog.tableview_dtlimit_col_starttime"),
			Messages.getMessage("manager.dialog.user_dialog.tableview_dtlimit_col_endtime") };
	/**
	 * 限制类型：允许/禁止
	 */
	private String[] allowYN = { Messages.getMessage("manager.dialog.user_dialog.allow_yes"),
			Messages.getMessage("manager.dialog.user_dialog.allow_no") };

	private String[] macLimitColumnNames = { "MAC" };

	/**
	 * Layout codes passed as the type argument; a value outside 1 to 3 matches no switch case, so
	 * no columns are set and every cell text is empty.
	 */
	public static final int IP = 1;
	public static final int DT = 2;
	public static final int MAC = 3;
	private int type = IP;
	private TableComboBoxCellEditor comboCellEditor;
	private boolean isAllowExist;
	

	public ConnectionLimitTableViewer(final Composite parent, int type,boolean isAllowExist) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		this.type = type;
		this.isAllowExist = isAllowExist;
		// The combo is built before initTableViewer so setCellEditor receives it; without the
		// allow column it stays null.
		if(isAllowExist)
			this.comboCellEditor = new TableComboBoxCellEditor(getTable(), allowYN, SWT.BORDER | SWT.READ_ONLY);
		this.initTableViewer();
	}

	private void initTableViewer() {
		switch (type) {
		case IP:
			if(!this.isAllowExist){
				this.setElements(ipLimitColumnNamesNoLastCol, null);
				break;
			}
			this.setElements(ipLimitColumnNames, null);
			this.setCellEditor(1, this.comboCellEditor);
			break;
		case DT:
			if(!this.isAllowExist){
				this.setElements(dtLimitColumnNamesNoLastCol, null);
				break;
			}
			this.setElements(dtLimitColumnNames, null);
			this.setCellEditor(2, this.comboCellEditor);
			break;
		case MAC:
			this.setElements(macLimitColumnNames, null);
			break;
		}
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		ConnectionLimit model = (ConnectionLimit) element;
		switch (type) {
		case IP:
			switch (columnIndex) {
			case 0:
				text = model.getIp();
				break;
			case 1:
				// The allow column shows the first allowYN entry for true and the second for
				// false.
				if(isAllowExist)
					text = model.isAllow() ? allowYN[0] : allowYN[1];
				break;
			}
			break;
		case DT:
			switch (columnIndex) {
			case 0:
				text = model.getDt_start();
				break;
			case 1:
				text = model.getDt_end();
				break;
			case 2:
				if(isAllowExist)
					text = model.isAllow() ? allowYN[0] : allowYN[1];
				break;
			}
			break;
		case MAC:
			switch (columnIndex) {
			case 0:
				text = model.getMac();
				break;
			}
			break;
		}

		return text;
	}

	protected void modify(Object element, int columnIndex, Object newValue) {
		String newText = newValue.toString();
		ConnectionLimit limit=(ConnectionLimit)element;
		switch (type) {
		case IP:
			if(columnIndex==1){
				// For the allow column the text is read from the combo rather than newValue, and
				// allow becomes true only when it equals allowYN[0]; choosing the second entry
				// sets it to false.
				newText = this.comboCellEditor.getText();
				limit.setAllow(StringUtil.equals(allowYN[0], newText.toString()));
			}
			break;
		case DT:
			if(columnIndex==2){
				newText = this.comboCellEditor.getText();
				limit.setAllow(StringUtil.equals(allowYN[0], newText.toString()));
			}
			break;
		}
		// super.modify receives the combo text for the allow column and the string of newValue for
		// any other column.
		super.modify(limit, columnIndex, newText);
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Only the last column of the IP and DT layouts (index 1 and 2) is editable; MAC rows are
	 * read-only.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		boolean modify = false;

		switch (type) {
		case IP:
			modify = (columnIndex == 1);
			break;
		case DT:
			modify = (columnIndex == 2);
			break;
		case MAC:
			modify = false;
			break;
		}

		return modify;
	}

	/**
	 * Every column gets the same fixed width and left alignment.
	 */
	protected int getColumnWidth(int columnIndex) {
		return 150;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
	
	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
