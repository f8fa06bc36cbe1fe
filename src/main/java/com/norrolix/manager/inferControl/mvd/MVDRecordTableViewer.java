package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only, left-aligned table of records for MVDRecordPage; it shows each cell's stored value
 * directly, sets fixed widths for the first two columns and copies rows out as string arrays.
 */
public final class MVDRecordTableViewer extends CommonTableViewer
{
	public MVDRecordTableViewer(Composite parent)
	{
		this(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public MVDRecordTableViewer(Composite parent, int style)
	{
		super(parent, style);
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
	protected Object getColumnText(Object element, int columnIndex)
	{
		SQLRow sqlRow = (SQLRow) element;
		Object value = sqlRow.getValue(columnIndex);
		return value;
	}

	@Override
	protected int getColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
		// 序号
			case 0 :

				// Column 0 holds the sequence number and column 1 the level, so both get fixed
				// widths; the rest use the base width.
				return 50;
			case 1 :
				return 100;
			default :
				return super.getColumnWidth(columnIndex);
		}
	}
	
	public String[][] getRecords(int columns)
	{
		// Treats the inherited elements field as SQLRow[] and copies the first columns cells of
		// each row, keeping nulls as null and turning other values into strings.
		SQLRow[] rows = (SQLRow[]) elements;
		String[][] records = new String[rows.length][];
		for(int i = 0; i < rows.length; i++)
		{
			String[] record = new String[columns];
			for(int j = 0; j < columns; j++)
			{
				if(rows[i].getValue(j) == null)
					record[j] = null;
				else
					record[j] = rows[i].getValue(j).toString();
			}
			records[i] = record;
		}
		return records;
	}
}
