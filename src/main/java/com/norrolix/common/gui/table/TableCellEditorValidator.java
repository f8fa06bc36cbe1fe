package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Checks an edited value with the viewer's {@link CommonTableViewer#isValid(int, int, Object)} for the
 * cell being edited.
 */
public class TableCellEditorValidator implements ICellEditorValidator {

	private final CommonTableViewer viewer;

	public TableCellEditorValidator(CommonTableViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * @return the error message, or null when the value may go into the cell
	 */
	public String isValid(int row, int column, Object value) {
		// Lets a caller check a row other than the editing cell's, as TableCellModifier.apply does
		// for the changed element's row.
		return viewer.isValid(row, column, value);
	}

	/**
	 * Checks the value for the cell the viewer is editing now; valid when no cell is being edited.
	 */
	@Override
	public String isValid(Object value) {
		TableCell cell = viewer.getEditingCell();
		if (cell == null) {
			return null;
		}
		return isValid(cell.getRow(), cell.getColumn(), value);
	}
}
