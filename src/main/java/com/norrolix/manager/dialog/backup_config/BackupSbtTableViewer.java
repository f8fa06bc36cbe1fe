/*
 * Shows models in a four-column table: device type, path, and check buttons for the parallel and
 * clear flags in columns 2 and 3. One TableButtonCellEditor serves both check columns and one
 * listener handles both, telling them apart by the clicked cell's column. addElement adds a row,
 * activates and loads both buttons, and can record the row as new so that its device type becomes
 * editable.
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

public class BackupSbtTableViewer extends CommonTableViewer {

	private TableButtonCellEditor checkCellEditor;
	private CheckCellEditorListener checkCellEditorListener;
	/**
	 * Rows added with newAdd true; only these may have column 0 edited.
	 */
	private List<BackupSbtModel> newAddModels;
	private static final String[] COLUMNS = new String[] {
			Messages.getMessage("manager.dialog.backup_config_dialog.sbt_table.deviceType"),
			Messages.getMessage("manager.dialog.backup_config_dialog.sbt_table.path"),
			Messages.getMessage("manager.dialog.backup_config_dialog.sbt_table.parallel"),
			Messages.getMessage("manager.dialog.backup_config_dialog.clear") };

	public BackupSbtTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION);
		setElements(COLUMNS, null);

		newAddModels = new ArrayList<BackupSbtModel>();
		checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		checkCellEditorListener = new CheckCellEditorListener(this, checkCellEditor);
		// The same editor instance is bound to both check columns, and the listener is registered
		// for each of them.
		setCellEditor(2, checkCellEditor);
		setCellEditor(3, checkCellEditor);
		checkCellEditor.addSelectionListener(3, checkCellEditorListener);
		checkCellEditor.addSelectionListener(2, checkCellEditorListener);
	}

	public boolean isAutoResizeColumns() {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Check columns take 50, device type 100 and path 350, for 550 in total.
		return  (columnIndex == 2 || columnIndex == 3) ? 50 : (columnIndex == 0 ? 100 : 350);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		BackupSbtModel bc = ((BackupSbtModel) element);
		switch (columnIndex) {
		case 0:
			return bc.getDeviceType();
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
		// Both check columns are always editable, device type only for new rows, and path only
		// while the clear flag is off.
		if (columnIndex == 3 || columnIndex == 2) {
			return true;
		} else if (columnIndex == 0) {
			return newAddModels.contains(element);
		} else {
			BackupSbtModel bc = (BackupSbtModel) element;
			return !bc.isClear();
		}
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		BackupSbtModel bc = (BackupSbtModel) element;
		try {
			switch (columnIndex) {
			case 0:
				bc.setDeviceType(newValue.toString());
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
		private BackupSbtTableViewer tv;
		private TableButtonCellEditor ce;

		public CheckCellEditorListener(BackupSbtTableViewer tv, TableButtonCellEditor ce) {
			this.tv = tv;
			this.ce = ce;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			TableCell tableCell = ce.getTableCell(btn);
			Object element = tv.getElement(tableCell.getRow());
			BackupSbtModel model = (BackupSbtModel) element;
			// Column 3 drives the clear flag and column 2 the parallel flag; any other column is
			// ignored.
			if (tableCell.getColumn() == 3) {
				model.setClear(btn.getSelection());
				checkCellEditor.getButton(3, tableCell.getRow())
						.setSelection(btn.getSelection());
			} else if (tableCell.getColumn() == 2) {
				model.setParallel(btn.getSelection());
				checkCellEditor.getButton(2, tableCell.getRow())
						.setSelection(btn.getSelection());
			}
		}
	}

	protected void initCellEidtor(Object element) {
		// Loads both buttons for this row from the model, clear into column 3 and parallel into
		// column 2; indexOf needs the row to be added already.
		int index = indexOf(element);
		BackupSbtModel bc = ((BackupSbtModel) element);

		activeCellEditor(3, index);
		Button btn = (Button) checkCellEditor.getControl(3, index);
		btn.setSelection(bc.isClear());
		
		activeCellEditor(2, index);
		btn = (Button) checkCellEditor.getControl(2, index);
		btn.setSelection(bc.isParallel());
	}

	public void addElement(BackupSbtModel bc) {
		addElement(bc, false);
	}

	public void addElement(BackupSbtModel bc, boolean newAdd) {
		// Adding before initCellEidtor matters, since that method finds the row by its index.
		add(bc);
		initCellEidtor(bc);

		if (newAdd) {
			newAddModels.add(bc);
			selectElement(bc);
		}
	}
}
