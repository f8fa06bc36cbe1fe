/*
 * Shows rule rows from RuleDialog in a read-only three-column table and turns them back into
 * "left->right" strings.
 */
package com.norrolix.manager.inferControl;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 规则表格填充器
 *
 */
public final class RuleTableViewer extends CommonTableViewer {

    public RuleTableViewer(final Composite parent) {
        super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    }

	protected boolean canModify(final Object element, final int columnIndex) {
        return false;
    }

    @Override
	protected int getColumnStyle(final int columnIndex) {
        return SWT.LEFT;
    }

    @Override
	protected Object getColumnText(final Object element, final int columnIndex) {
        // Each element is cast to SQLRow, so the input must hold SQLRow objects; the column index
        // selects the cell directly.
        SQLRow sqlRow = (SQLRow)element;
        Object value = sqlRow.getValue(columnIndex);
        return value;
    }

    @Override
	protected int getColumnWidth(final int columnIndex) {
        // Columns 0 and 2 hold the attribute lists and column 1 only the arrow, hence the narrow
        // middle width.
        switch (columnIndex) {
            case 0:
                return 150;
            case 1:
                return 40;
            case 2:
        		return 150;
    	}        
        return super.getColumnWidth(columnIndex);
    }
    
    public String[] getRules() {
    	// Requires the inherited elements to be an SQLRow array; the arrow cell is skipped and
    	// "->" placed between cells 0 and 2, so "A,B" and "C" give "A,B->C".
    	SQLRow[] rows = (SQLRow[])elements;
    	String[] columns = new String[rows.length];
    	for (int i = 0; i < rows.length; i++) {
    		columns[i] = rows[i].getValue(0).toString() + "->" + rows[i].getValue(2);
    	}
        return columns;
    }

}
