/*
 * Adapts the base content operator to one cell of the table browse viewer. setFocusCell must run
 * first: it records the cell, the SQLRow behind its table item, the column metadata and the
 * current value, which check and saveData then rely on. Both map the dialog's choice to a cell
 * value the same way: null when set-null is chosen or data is null, a FileBlob or FileClob built
 * from the text when the value comes from a file, and the plain string otherwise; check passes it
 * to the viewer's check, saveData to modifyInner.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.tool.dialog.TableViewContentOperator;

class ContentOperator extends TableViewContentOperator {

	private SQLRow sqlRow;

	private TableBrowseTableViewer tvBrowseTv;

	private TableCell focusCell;

	public ContentOperator(TableBrowseForm tableBrowseForm) {
		// Captures the browse viewer at construction, so the form must already have created it.
		tvBrowseTv = tableBrowseForm.getBrowseTv();
	}

	public void setFocusCell(TableCell focusCell, Object data) {
		this.focusCell = focusCell;
		this.sqlRow = (SQLRow) tvBrowseTv.getItem(focusCell.getRow()).getData();
		// sqlColumn and data are inherited fields; the column is picked from the browse data by
		// the cell's column index.
		this.sqlColumn = tvBrowseTv.getBrowseData().getColumns()[focusCell.getColumn()];
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public boolean check(Object data, boolean setNull, boolean fileWay, boolean binary) {
		int columnIndex = focusCell.getColumn();
		if (setNull) {
			return tvBrowseTv.check(sqlRow, columnIndex, null);
		}
		if (data == null) {
			return tvBrowseTv.check(sqlRow, columnIndex, null);
		}
		// Non-null data must be a String; any other type throws ClassCastException.
		String value = (String) data;
		if (fileWay) {
			// binary picks FileBlob, otherwise FileClob, both built from the same text.
			if (binary) {
				return tvBrowseTv.check(sqlRow, columnIndex, new FileBlob(value));
			} else {
				return tvBrowseTv.check(sqlRow, columnIndex, new FileClob(value));
			}
		} else {
			return tvBrowseTv.check(sqlRow, columnIndex, value);
		}
	}

	/**
	 * Stores through modifyInner using the same mapping as check, so an accepted value is saved in
	 * the same form it was checked in.
	 */
	public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
		int columnIndex = focusCell.getColumn();
		if (setNull) {
			tvBrowseTv.modifyInner(sqlRow, columnIndex, null);
		} else {
			String value = (String) data;
			if (value == null) {
				tvBrowseTv.modifyInner(sqlRow, columnIndex, null);
			} else if (fileWay) {
				if (binary) {
					tvBrowseTv.modifyInner(sqlRow, columnIndex, new FileBlob(value));
				} else {
					tvBrowseTv.modifyInner(sqlRow, columnIndex, new FileClob(value));
				}
			} else {
				tvBrowseTv.modifyInner(sqlRow, columnIndex, value);
			}
		}
	}
}
