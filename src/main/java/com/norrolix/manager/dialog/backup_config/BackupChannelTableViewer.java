/*
 * Shows backup channel models in an eight-column SWT table: columns 0 to 6 hold text values and
 * column 7 holds a check button for each row's clear flag. Rows enter through addElement, which
 * adds the model, binds its check button and can record it as newly added. Text edits pass through
 * canModify and modify into the model's setters, while check clicks reach the model through
 * CheckCellEditorListener. The newAddModels list decides whether a row's ID column can be edited.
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

public class BackupChannelTableViewer extends CommonTableViewer {

	private TableButtonCellEditor checkCellEditor;
	private CheckCellEditorListener checkCellEditorListener;
	/**
	 * Rows passed to addElement with newAdd true; only these allow the ID in column 0 to be
	 * edited.
	 */
	private List<BackupChannelModel> newAddModels;
	/**
	 * Header labels in column order; the column indices 0 to 7 used by every method below follow
	 * this order.
	 */
	private static final String[] COLUMNS = new String[] {
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.channelId"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.deviceType"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.format"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.destination"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.maxPieceSize"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.readSpeed"),
			Messages.getMessage("manager.dialog.backup_config_dialog.channel_table.writeSpeed"),
			Messages.getMessage("manager.dialog.backup_config_dialog.clear") };

	public BackupChannelTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL |
				SWT.FULL_SELECTION);
		setElements(COLUMNS, null);
		newAddModels = new ArrayList<BackupChannelModel>();
		checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		checkCellEditorListener = new CheckCellEditorListener(
				this, checkCellEditor);
		// The check editor is bound to column 7 only, and its listener is registered for that same
		// column.
		setCellEditor(7, checkCellEditor);
		checkCellEditor.addSelectionListener(7, checkCellEditorListener);
	}

	public boolean isAutoResizeColumns() {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Columns 0 and 7 get 50 and the other six get 75, so the table is 2 × 50 + 6 × 75 = 550
		// wide.
		return (columnIndex == 0 || columnIndex == 7) ? 50 : 75;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		BackupChannelModel bc = ((BackupChannelModel) element);
		switch (columnIndex) {
		case 0:
			return String.valueOf(bc.getId());
		case 1:
			return bc.getDeviceType();
		case 2:
			return bc.getFormat();
		case 3:
			return bc.getDestination();
		case 4:
			return bc.getMaxPieceSize();
		case 5:
			return bc.getReadSpeed();
		case 6:
			return bc.getWriteSpeed();
		// Column 7 shows a check button rather than text, so it falls through to an empty string.
		default:
			return "";
		}
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return (columnIndex == 1 || columnIndex == 2 || columnIndex == 3) ? 
				SWT.LEFT : SWT.CENTER;
	}

	/**
	 * Column 7 is always editable, column 0 only for newly added rows, and columns 1 to 6 only
	 * while the row's clear flag is off.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		if (columnIndex == 7) {
			return true;
		} else if (columnIndex == 0 || columnIndex == 7) {
			return newAddModels.contains(element);
		} else {
			BackupChannelModel bc = (BackupChannelModel) element;
			return !bc.isClear();
		}

	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		BackupChannelModel bc = (BackupChannelModel) element;
		try {
			switch (columnIndex) {
			case 0:
				bc.setId(Integer.parseInt(String.valueOf(newValue)));
				break;
			case 1:
				bc.setDeviceType(String.valueOf(newValue));
				break;
			case 2:
				bc.setFormat(String.valueOf(newValue));
				break;
			case 3:
				bc.setDestination(String.valueOf(newValue));
				break;
			case 4:
				bc.setMaxPieceSize(Integer.parseInt(String.valueOf(newValue)));
				break;
			case 5:
				bc.setReadSpeed(Integer.parseInt(String.valueOf(newValue)));
				break;
			case 6:
				bc.setWriteSpeed(Integer.parseInt(String.valueOf(newValue)));
				break;
			}
		} catch (Exception e) {
			return;
		} finally {
			refresh(element);
		}
	}

	class CheckCellEditorListener extends SelectionAdapter {
		private BackupChannelTableViewer tv;
		private TableButtonCellEditor ce;

		public CheckCellEditorListener(BackupChannelTableViewer tv,
				TableButtonCellEditor ce) {
			this.tv = tv;
			this.ce = ce;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Maps the clicked button back to its cell and row model, then copies the button state
			// into the clear flag and onto the editor's button for that cell.
			Button btn = (Button) e.widget;
			TableCell tableCell = ce.getTableCell(btn);
			Object element = tv.getElement(tableCell.getRow());
			BackupChannelModel backupChannelModel = (BackupChannelModel) element;

			if (tableCell.getColumn() == 7) {
				backupChannelModel.setClear(btn.getSelection());
				checkCellEditor.getButton(7,
						tableCell.getRow()).setSelection(btn.getSelection());
			}
		}
	}

	/**
	 * Activates column 7's editor for this row and loads its button from the model's clear flag;
	 * indexOf must find the element, so the row has to be added first.
	 */
	protected void initCellEidtor(Object element) {
		int index = indexOf(element);
		BackupChannelModel bc = ((BackupChannelModel) element);

		activeCellEditor(7, index);
		Button btn = (Button) checkCellEditor.getControl(7, index);
		btn.setSelection(bc.isClear());
	}

	public void addElement(BackupChannelModel bc) {
		addElement(bc, false);
	}
	
	public void addElement(BackupChannelModel bc, boolean newAdd) {
		add(bc);
		initCellEidtor(bc);

		if (newAdd) {
			newAddModels.add(bc);
			selectElement(bc);
		}
	}

}
