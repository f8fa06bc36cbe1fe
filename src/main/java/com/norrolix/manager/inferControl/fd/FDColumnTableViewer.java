/*
 * Read-only, left-aligned table whose cell text is the SQLRow value at the column index, so rows
 * built by FDColumnPage show the name in column 0 and the privilege in column 1.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class FDColumnTableViewer extends CommonTableViewer {
	public FDColumnTableViewer(FDWizard wizard, Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);//表示必须选择所有列,框线,包括垂直滚动条,和水平滚动条
	}
	
	/**
	 * Every cell refuses edits, whatever the row or column.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
	
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		SQLRow sqlRow = (SQLRow)element;
		Object value = sqlRow.getValue(columnIndex);
		return value;
	}
	
}
