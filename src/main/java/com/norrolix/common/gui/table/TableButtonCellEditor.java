package com.norrolix.common.gui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Puts a button (usually SWT.CHECK) into each activated cell of a column. A click on a check button counts as a
 * change of the viewer's content.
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
		// A non-check button takes the parent's background so it blends into the cell.
		if ((style & SWT.CHECK) == 0) {
			button.setBackground(parent.getBackground());
		} else {
			// a check button keeps the theme's own colours: a background of its own hides the tick on GTK
			button.addListener(SWT.Selection, e -> button.getDisplay().asyncExec(() -> {
				// after the column's own listeners, which put the state into the row
				if (!viewer.getTable().isDisposed()) {
					viewer.notifyContentChanged();
				}
			}));
		}
		button.pack();
		return button;
	}

	/** the button in the cell, or null when the cell is not active */
	public Button getButton(int column, int row) {
		// The cast holds because createCellControl only ever makes buttons.
		return (Button) getControl(column, row);
	}

	public TableCell getTableCell(Button button) {
		// Null when the button is not one of this editor's cell controls.
		return super.getTableCell(button);
	}
}
