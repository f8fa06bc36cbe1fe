package com.norrolix.common.gui.table;

import com.norrolix.common.gui.util.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Puts a button (usually SWT.CHECK) into each activated cell of a column. A check button shows its state
 * with the check-state icons as well, whatever the platform's theme draws, and a click on it counts as a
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
		Button button = (style & SWT.CHECK) == 0 ? new Button(parent, style) : new Button(parent, style) {

			@Override
			public void setSelection(boolean selected) {
				super.setSelection(selected);
				setImage(ImageFactory.getCheckImage(selected));
			}

			@Override
			protected void checkSubclass() {
			}
		};
		if ((style & SWT.CHECK) != 0) {
			button.setImage(ImageFactory.getCheckImage(false));
			button.addListener(SWT.Selection, e -> {
				button.setImage(ImageFactory.getCheckImage(button.getSelection()));
				// after the column's own listeners, which put the state into the row
				button.getDisplay().asyncExec(() -> {
					if (!viewer.getTable().isDisposed()) {
						viewer.notifyContentChanged();
					}
				});
			});
		}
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
