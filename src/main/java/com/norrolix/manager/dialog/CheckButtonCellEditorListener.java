/*
 * Keeps a column's primary-key and not-null flags in step with the check buttons of one column of
 * the column table. Each listener is bound to a column index. On a click it finds the button's
 * cell through the cell editor, takes that row's column model from the viewer, and writes the new
 * state into it. Setting the key at index 0 also drives the button at index 3.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.manager.model.TableCreateColumnModel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Selection listener for the check-button cells of the column table.
 * 
 */
class CheckButtonCellEditorListener extends SelectionAdapter {
	private TableCreateColumnTableViewer tv;
	private TableButtonCellEditor ce;
	/**
	 * Picks the branch in widgetSelected; only 0 and 3 change anything, and other indices are
	 * ignored.
	 */
	private int columnIndex = 0;
	
	public CheckButtonCellEditorListener(TableCreateColumnTableViewer tv, 
			TableButtonCellEditor ce, int columnIndex){
		this.tv = tv;
		this.ce = ce;
		this.columnIndex = columnIndex;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		Button btn = (Button)e.widget;
		TableCell tableCell = ce.getTableCell(btn);
		TableCreateColumnModel model = (TableCreateColumnModel)tv.getElement(tableCell.getRow());
		
		SQLColumn column = model.getColumn();
		
		switch (columnIndex) {
		case 0:
			// A key column must not accept nulls, so the column-3 button is checked (checked means
			// not null, see case 3) and disabled so it cannot be cleared while the key is set.
			column.setPrimaryKey(btn.getSelection());
			if (btn.getSelection()){
				column.setAllowNull(false);
				
				Button nullableRadioButton = ce.getButton(3, tableCell.getRow());
				nullableRadioButton.setSelection(true);
				nullableRadioButton.setEnabled(false);
			} else {
				// Clearing the key makes the column nullable again and unlocks the column-3
				// button, even if the user had checked it before setting the key.
				column.setAllowNull(true);
				
				Button nullableRadioButton = ce.getButton(3, tableCell.getRow());
				nullableRadioButton.setSelection(false);
				nullableRadioButton.setEnabled(true);
			}
			break;
		case 3:
			// The column-3 button means not null, so the stored flag is the inverse of its state.
			column.setAllowNull(!btn.getSelection());
			break;
		default:
			break;
		}
	}

}
