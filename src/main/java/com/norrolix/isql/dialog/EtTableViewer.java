/*
 * Shows SQLRow elements in a TableViewer, taking each cell straight from the row's value at the
 * column index and aligning the first column left and all others right.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class EtTableViewer extends TableViewer {

	public EtTableViewer(Composite parent) {
		super(parent);
	}

	@Override
	public Object getColumnText(Object element, int columnIndex) {
		SQLRow row = (SQLRow)element;
		return row.getValue(columnIndex);
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return SWT.LEFT;
		default:
			return SWT.RIGHT;
		}
	}
	
}
