package com.norrolix.manager.model;

/**
 * Navigator folder of the keys of one table.
 */
public class Keys extends DatabaseObject {
	/**
	 * The table whose keys this folder lists.
	 */
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
