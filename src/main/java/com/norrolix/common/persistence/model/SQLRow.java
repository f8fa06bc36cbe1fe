package com.norrolix.common.persistence.model;

import java.util.Arrays;

/**
 * One row of a result or of a grid: its values, the row id it came with, an edit status (the
 * grids use 0 unchanged, 1 new, 2 modified, 3 deleted, 4 failed) and which columns were edited.
 */
public class SQLRow implements Cloneable {

	private Object[] values;
	private String rowId;
	private int status;
	private boolean[] columnModified;
	/** Lengths set for columns (the display width the grid gives them); -1 where none is set. */
	private int[] valueLengths;

	public SQLRow(int columnCount) {
		this.values = new Object[columnCount];
		this.columnModified = new boolean[columnCount];
	}

	/**
	 * The array is kept, not copied, so setValue writes into the caller's array. A null array
	 * fails here on its length.
	 */
	public SQLRow(Object[] values) {
		this.values = values;
		this.columnModified = new boolean[values.length];
	}

	public int getColumnCount() {
		return values.length;
	}

	public Object getValue(int index) {
		return values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
		// Keeps one edit flag per column. Growing from 3 to 5 columns adds two false flags;
		// shrinking drops the last ones.
		if (columnModified.length != values.length) {
			columnModified = Arrays.copyOf(columnModified, values.length);
		}
		if (valueLengths != null && valueLengths.length != values.length) {
			int oldLength = valueLengths.length;
			valueLengths = Arrays.copyOf(valueLengths, values.length);
			// Added columns get -1 (no length set). Arrays.copyOf would leave them at 0, which
			// getValueLength would return as a set length. Growing 3 lengths to 5 makes indexes 3
			// and 4 equal -1.
			Arrays.fill(valueLengths, Math.min(oldLength, values.length), values.length, -1);
		}
	}

	/**
	 * The length set for the column, else the length of the value as text (bytes for binary
	 * values); 0 for null.
	 */
	public int getValueLength(int index) {
		// A negative set length falls through to measuring the value itself.
		if (valueLengths != null && index < valueLengths.length && valueLengths[index] >= 0) {
			return valueLengths[index];
		}
		Object value = values[index];
		if (value == null) {
			return 0;
		}
		if (value instanceof byte[]) {
			return ((byte[]) value).length;
		}
		return value.toString().length();
	}

	public void setValueLength(int index, int length) {
		if (valueLengths == null) {
			valueLengths = new int[values.length];
			Arrays.fill(valueLengths, -1);
		}
		valueLengths[index] = length;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** For each column, whether it was edited. */
	public boolean[] getColumnModified() {
		return columnModified;
	}

	public void setColumnModified(int index) {
		columnModified[index] = true;
	}

	public void clearColumnModified() {
		Arrays.fill(columnModified, false);
	}

	@Override
	public SQLRow clone() {
		try {
			// super.clone copies rowId and status. The arrays are copied so edits to the copy
			// leave this row alone, but the value objects are shared.
			SQLRow row = (SQLRow) super.clone();
			row.values = Arrays.copyOf(values, values.length);
			row.columnModified = Arrays.copyOf(columnModified, columnModified.length);
			if (valueLengths != null) {
				row.valueLengths = Arrays.copyOf(valueLengths, valueLengths.length);
			}
			return row;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
