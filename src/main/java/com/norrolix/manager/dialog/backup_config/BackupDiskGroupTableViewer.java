/*
 * Shows disk group models in a three-column table: name, path, and a check button for the clear
 * flag in column 2. Rows are added through addElement, which binds the check button and can mark
 * the row as new so that its name becomes editable. An external clear button overrides the rest:
 * while it is selected no cell can be edited. Text edits go through modify into the model, and
 * check clicks go through CheckCellEditorListener.
 */
package com.norrolix.manager.dialog.backup_config;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BackupDiskGroupTableViewer extends CommonTableViewer {

	private Button clearButton;
	private TableButtonCellEditor checkCellEditor;
	private CheckCellEditorListener checkCellEditorListener;
	/**
	 * Rows added with newAdd true; membership here alone decides whether column 0 can be edited.
	 */
	private List<BackupDiskGroupModel> newAddModels;
	private static final String[] COLUMNS = new String[] {
			Messages.getMessage("manager.dialog.backup_config_dialog.disk_group_table.diskGroup"),
			Messages.getMessage("manager.dialog.backup_config_dialog.disk_group_table.path"),
			Messages.getMessage("manager.dialog.backup_config_dialog.clear") };

	public BackupDiskGroupTableViewer(Composite parent, Button clearButton) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		this.clearButton = clearButton;
		setElements(COLUMNS, null);

		newAddModels = new ArrayList<BackupDiskGroupModel>();
		checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		checkCellEditorListener = new CheckCellEditorListener(this, checkCellEditor);
		setCellEditor(2, checkCellEditor);
		checkCellEditor.addSelectionListener(2, checkCellEditorListener);
	}

	public boolean isAutoResizeColumns() {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Check column 50, name 75, path 350, so 475 in total.
		return columnIndex == 2 ? 50 : (columnIndex == 0 ? 75 : 350);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		BackupDiskGroupModel bc = ((BackupDiskGroupModel) element);
		switch (columnIndex) {
		case 0:
			return bc.getDiskGroup();
		case 1:
			return bc.getPath();
		default:
			return "";
		}
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected boolean canModify(Object element, int columnIndex) {
		// The external clear button is tested first, so it locks even the check column; otherwise
		// the check column is open, the name only for new rows and the path only while the row's
		// clear flag is off.
		if (clearButton.getSelection()) {
			return false;
		} else if (columnIndex == 2) {
			return true;
		} else if (columnIndex == 0) {
			return newAddModels.contains(element);
		} else {
			BackupDiskGroupModel bc = (BackupDiskGroupModel) element;
			return !bc.isClear();
		}
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		BackupDiskGroupModel bc = (BackupDiskGroupModel) element;
		try {
			switch (columnIndex) {
			case 0:
				bc.setDiskGroup(newValue.toString());
				break;
			case 1:
				bc.setPath(newValue.toString());
				break;
			}
		} catch (Exception e) {
			return;
		} finally {
			refresh(element);
		}
	}

	class CheckCellEditorListener extends SelectionAdapter {
		private BackupDiskGroupTableViewer tv;
		private TableButtonCellEditor ce;

		public CheckCellEditorListener(BackupDiskGroupTableViewer tv, TableButtonCellEditor ce) {
			this.tv = tv;
			this.ce = ce;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			TableCell tableCell = ce.getTableCell(btn);
			Object element = tv.getElement(tableCell.getRow());
			BackupDiskGroupModel model = (BackupDiskGroupModel) element;
			if (tableCell.getColumn() == 2) {
				model.setClear(btn.getSelection());
				checkCellEditor.getButton(2, tableCell.getRow())
						.setSelection(btn.getSelection());
			}
		}
	}

	protected void initCellEidtor(Object element) {
		// Activates column 2's editor for this row and loads the button from the model's clear
		// flag; the element must already be in the table for indexOf to find it.
		int index = indexOf(element);
		BackupDiskGroupModel bc = ((BackupDiskGroupModel) element);

		activeCellEditor(2, index);
		Button btn = (Button) checkCellEditor.getControl(2, index);
		btn.setSelection(bc.isClear());
	}

	public void addElement(BackupDiskGroupModel bc) {
		addElement(bc, false);
	}

	public void addElement(BackupDiskGroupModel bc, boolean newAdd) {
		add(bc);
		initCellEidtor(bc);

		if (newAdd) {
			newAddModels.add(bc);
			selectElement(bc);
		}
	}

}
