package com.norrolix.manager.model;

/**
 * Navigator folder of the sub-tables of one table.
 */
public class SubTables extends DatabaseObject {
	/**
	 * The table whose sub-tables this folder lists; null until set.
	 */
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
