/*
 * Listens to the check buttons that the alert table places in its cells, and copies a clicked
 * button's selection state into the AlertNotify of that row.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.manager.model.AlertNotify;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * cellEditor listener<br>
 */
class AlertCellEditorListener extends SelectionAdapter {

	/**
	 * the table viewer
	 */
	private AlertTableViewer tv;

	/**
	 * the cellEdior for button cell
	 */
	private TableButtonCellEditor ce;

	public AlertCellEditorListener(AlertTableViewer tv, TableButtonCellEditor ce) {
		this.tv = tv;
		this.ce = ce;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Button btn = (Button) e.widget;

		// ce maps the clicked button back to its cell, and the cell's row selects the model from
		// the viewer.
		TableCell tableCell = ce.getTableCell(btn);

		AlertNotify model = (AlertNotify) tv.getElement(tableCell.getRow());

		// Column 1 holds the email flag and column 2 the net-send flag; clicks in any other column
		// change nothing.
		switch (tableCell.getColumn()) {
		case 1:
			model.setEnableEmail(btn.getSelection());
			break;
		case 2:
			model.setEnableNetSend(btn.getSelection());
			break;
		}
	}
}
