package com.norrolix.manager.model;

/**
 * Navigator folder of the columns of one table or view.
 */
public class Columns extends DatabaseObject {
	/**
	 * The table whose columns the folder lists; null until set.
	 */
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
