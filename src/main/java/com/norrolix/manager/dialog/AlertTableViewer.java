/*
 * Lists an alert's notify entries in a three-column table: the operator name as text, then email
 * and net-message check buttons. initTableViewer runs from the constructor and sets the columns,
 * one shared check-button editor and one listener on columns 1 and 2. addElement adds each entry
 * and sets its two buttons from the entry's flags.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.AlertNotify;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class AlertTableViewer extends CommonTableViewer {
	private TableButtonCellEditor checkCellEditor;
	/**
	 * Field initializers run before the constructor body, so these names already exist when
	 * initTableViewer uses them.
	 */
	private String[] columnNames = { Messages.getMessage("manager.dialog.alert_dialog.operator"), Messages.getMessage("manager.dialog.alert_dialog.email_nodify"), Messages.getMessage("manager.dialog.alert_dialog.net_message_nodify") };

	public AlertTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(this.columnNames, null);
		// The same check-button editor serves both flag columns, and the same listener is
		// registered once for each column.
		this.checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);

		setCellEditor(1, this.checkCellEditor);
		setCellEditor(2, this.checkCellEditor);

		AlertCellEditorListener listener = new AlertCellEditorListener(this, this.checkCellEditor);

		this.checkCellEditor.addSelectionListener(1, listener);
		this.checkCellEditor.addSelectionListener(2, listener);
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Returning false for every column leaves the flag cells to the check buttons instead of
	 * ordinary cell editing.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return SWT.LEFT;
		}
		return super.getColumnStyle(columnIndex);
	}

	/**
	 * Only the operator column gets a fixed width of 300; the other columns take the parent's
	 * width.
	 */
	protected int getColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 300;
		}
		return super.getColumnWidth(columnIndex);
	}

	/**
	 * Only column 0 returns text; the flag columns return "" because their check buttons show the
	 * state.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		AlertNotify notify = (AlertNotify) element;
		switch (columnIndex) {
		case 0:
			text = notify.getOptName();
		}
		return text;
	}

	/**
	 * The row index is looked up after add so that the buttons are activated and set on the row
	 * where the entry landed. Column 1 shows isEnableEmail() and column 2 shows isEnableNetSend().
	 */
	public void addElement(AlertNotify notify) {
		add(notify);
		int row = indexOf(notify);
		activeCellEditor(1, row);
		activeCellEditor(2, row);

		this.checkCellEditor.getButton(1, row).setSelection(notify.isEnableEmail());
		this.checkCellEditor.getButton(2, row).setSelection(notify.isEnableNetSend());
	}
}
