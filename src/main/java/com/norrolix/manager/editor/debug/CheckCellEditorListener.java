/*
 * Reacts to a click on a checkbox cell in the debug init-variable table by copying the button's
 * checked state onto the DebugInitVar in that row.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.manager.model.DebugInitVar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckCellEditorListener extends SelectionAdapter {

	private DebugInitVarTableViewer tv;

	private TableButtonCellEditor ce;

	public CheckCellEditorListener(DebugInitVarTableViewer tv, TableButtonCellEditor ce) {
		this.tv = tv;
		this.ce = ce;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Button btn = (Button) e.widget;
		// The cell editor maps the clicked button back to its table cell, and the cell's row index
		// picks the element; the view itself is not refreshed.
		TableCell tableCell = ce.getTableCell(btn);
		DebugInitVar debugInitVar = (DebugInitVar) tv.getElement(tableCell.getRow());
		debugInitVar.setValid(btn.getSelection());

	}

}
