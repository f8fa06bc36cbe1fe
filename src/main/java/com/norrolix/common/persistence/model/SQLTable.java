package com.norrolix.common.persistence.model;

/**
 * Columns and rows read completely (a page of a table or a small catalog result).
 */
public class SQLTable {

	private final SQLColumn[] columns;
	private final SQLRow[] rows;

	/**
	 * Both arrays are kept as given, and the getters hand out the same arrays, so changes made
	 * through them show in the table.
	 */
	public SQLTable(SQLColumn[] columns, SQLRow[] rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public SQLColumn[] getColumns() {
		return columns;
	}

	public String[] getColumnNames() {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].getName();
		}
		return names;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public SQLRow[] getRows() {
		return rows;
	}

	public SQLRow getRow(int index) {
		return rows[index];
	}

	public int getRowCount() {
		return rows.length;
	}
}
