package com.norrolix.manager.model;

/**
 * Navigator folder of the constraints of one table.
 */
public class Constraints extends DatabaseObject {
	/**
	 * The table whose constraints the folder lists; null until set.
	 */
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
