package com.norrolix.common.gui.table;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Puts a button (usually SWT.CHECK) into each activated cell of a column.
 */
public class TableButtonCellEditor extends TableControlCellEditor {

	/**
	 * @param style the buttons' SWT style, e.g. SWT.CHECK
	 */
	public TableButtonCellEditor(CommonTableViewer viewer, int style) {
		super(viewer, style);
	}

	@Override
	protected Control createCellControl(Composite parent, int style) {
		Button button = new Button(parent, style);
		button.setBackground(parent.getBackground());
		button.pack();
		return button;
	}

	/** the button in the cell, or null when the cell is not active */
	public Button getButton(int column, int row) {
		return (Button) getControl(column, row);
	}

	public TableCell getTableCell(Button button) {
		return super.getTableCell(button);
	}
}
