/*
 * Read-only, left-aligned table of column names for MVDColumnPage, with every column 150 pixels
 * wide.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class MVDColumnTableViewer extends CommonTableViewer
{
	private MVDWizard wizard;

	public MVDColumnTableViewer(MVDWizard wizard, Composite parent)
	{
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_SCROLL);
		this.wizard = wizard;
	}

	@Override
	protected int getColumnStyle(int columnIndex)
	{
		return SWT.LEFT;
	}

	protected boolean canModify(Object element, int columnIndex)
	{
		return false;
	}
	
	@Override
	public void modify(Object element, int columnIndex, Object newValue)
	{
		SQLRow row = (SQLRow) element;
		Object theValue = newValue;
		// Stores the raw new value first, then, for column 0, treats it as an index into the table
		// page's column list and passes that column name to the base modify before refreshing.
		row.setValue(columnIndex, theValue);

		switch(columnIndex)
		{
		// 列名选择框
			case 0 :

				theValue = wizard.getTablePage().getColumns()[Integer.parseInt(theValue.toString())];
				break;

		}
		super.modify(element, columnIndex, theValue);
		refresh();
	}

	@Override
	protected int getColumnWidth(int columnIndex)
	{
		return 150;
	}
}
