/*
 * Checkbox table of TableSpaceFile rows showing each file's id and path. Cells cannot be edited,
 * and the headers are installed by the constructor.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.TableSpaceFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>Description: 数据文件列表</p>
 *
 */
class DatafileTableViewer extends CommonTableViewer {

	/**
	 * The header order fixes the column indices used below, with a blank header over the checkbox
	 * column.
	 */
	private String[] columnNames = new String[]{"", Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_id"), Messages.getMessage("manager.dialog.restore_dialog.tableview_restorefile_col_path")};
	
	public DatafileTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}
	
	@Override
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Every element must be a TableSpaceFile, or the cast throws. Column 0 returns the empty
		// string, leaving room for the checkbox.
		TableSpaceFile file = (TableSpaceFile)element;
		switch(columnIndex) {
			case 1:
				text = String.valueOf(file.getId());
				break;
			case 2:
				text = file.getFilePath();
				break;
		}
		return text;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return 30;
			case 1:
				return 60;
			case 2:
				return 400;
			case 3:
				return 80;
			default:
				return 100;
		}
	}

	@Override
	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return SWT.CENTER;
			default:
				return SWT.LEFT;
		}
	}

}
