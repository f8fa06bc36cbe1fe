package com.norrolix.manager.model;

/**
 * Navigator folder of the indexes of one table.
 */
public class Indexs extends DatabaseObject {
	/**
	 * The table whose indexes this folder lists.
	 */
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
