package com.norrolix.manager.model;

/**
 * A key of a table; type 1 is a primary key, 2 a foreign key.
 */
public class Key extends DatabaseObject {
	private int type;
	private Table table;

	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_FOREIGN = 2;

	/**
	 * The type can only be given here. Values other than TYPE_PRIMARY and TYPE_FOREIGN are not
	 * rejected.
	 */
	public Key(int type) {
		this.type = type;
	}

	public String getSchemaName() {
		// Empty rather than null when the table or its schema is missing.
		return table != null && table.getSchema() != null ? table.getSchema().getName() : "";
	}

	public String getTableName() {
		return table != null ? table.getName() : "";
	}

	public int getType() {
		return type;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
