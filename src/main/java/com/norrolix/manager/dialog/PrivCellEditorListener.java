/*
 * A selection listener for the check buttons of a privilege table. It writes each click into the
 * row's RangeGroupPriv and keeps dependent buttons consistent. The range flag selects the column
 * layout: read sits in column 0 in both layouts, while def, write and row are in columns 3, 4, 5
 * when range is true and 4, 5, 6 otherwise. Clicks in any other column change nothing.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.manager.model.RangeGroupPriv;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Button Listener
 */
class PrivCellEditorListener extends SelectionAdapter {
	
	/**
	 * Chooses between the two column layouts.
	 */
	private boolean range;
	private CommonTableViewer tv;
	private TableButtonCellEditor ce;
	
	public PrivCellEditorListener(CommonTableViewer tv, TableButtonCellEditor ce,boolean range) {
		this.tv = tv;
		this.ce = ce;
		this.range = range;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		Button btn = (Button)e.widget;
		boolean val = btn.getSelection();
		// The clicked button's row and column come from the cell editor, and the row indexes the
		// viewer's element.
		TableCell tableCell = ce.getTableCell(btn);
		int row = tableCell.getRow();
		int col = tableCell.getColumn();
				
		RangeGroupPriv model = (RangeGroupPriv)tv.getElement(row);
		
		if (range) {
			switch (col) {
				// Read enables or disables the def, write and row buttons; their selections and
				// model values are left unchanged.
				case 0:
					model.setRead(val);
					if(val){
						ce.getButton(3, row).setEnabled(true);
						ce.getButton(4, row).setEnabled(true);
						ce.getButton(5, row).setEnabled(true);
					}else{
						ce.getButton(3, row).setEnabled(false);
						ce.getButton(4, row).setEnabled(false);
						ce.getButton(5, row).setEnabled(false);
					}
					break;
				// Clearing def or write also clears row in both button and model, and ticking row
				// ticks def and write, so row stays set only while def and write are. For example,
				// unticking write on a row with all three set leaves only def.
				case 3:
					model.setDef(val);
					if(!val){
						ce.getButton(5, row).setSelection(false);
						model.setRow(false);
					}
					break;
				case 4:
					model.setWrite(val);
					if(!val){
						ce.getButton(5, row).setSelection(false);
						model.setRow(false);
					}
					break;
				case 5:
					model.setRow(val);
					if(val){
						ce.getButton(3, row).setSelection(true);
						ce.getButton(4, row).setSelection(true);
						model.setDef(true);
						model.setWrite(true);
					}
					break;
			}
		} else {
			// The same rules as the range layout, with def, write and row moved one column to the
			// right.
			switch (col) {
				case 0:
					model.setRead(val);
					if(val){
						ce.getButton(4, row).setEnabled(true);
						ce.getButton(5, row).setEnabled(true);
						ce.getButton(6, row).setEnabled(true);
					}else{ 
						ce.getButton(4, row).setEnabled(false);
						ce.getButton(5, row).setEnabled(false);
						ce.getButton(6, row).setEnabled(false);
					}
					break;
				case 4:
					model.setDef(val);
					if(!val){
						ce.getButton(6, row).setSelection(false);
						model.setRow(false);
					}
					break;
				case 5:
					model.setWrite(val);
					if(!val){
						ce.getButton(6, row).setSelection(false);
						model.setRow(false);
					}
					break;
				case 6:
					model.setRow(val);
					if(val){
						ce.getButton(4, row).setSelection(true);
						ce.getButton(5, row).setSelection(true);
						model.setDef(true);
						model.setWrite(true);
					}
					break;
			}
		}
		
	}
}
