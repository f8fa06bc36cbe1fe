/*
 * Holds a table constraint whose type is TYPE_CHECK or TYPE_UNIQUE, together with a link to its
 * owning table. The schema and table lookups return an empty string instead of failing when that
 * link is absent.
 */
package com.norrolix.manager.model;

/**
 * 约束
 */
public class Constraint extends DatabaseObject {

	public static final int TYPE_CHECK = 1;
	public static final int TYPE_UNIQUE = 2;

	private int type = 1;
	
	private Table table;

	public Constraint(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
	
	public String getSchemaId() {
		// Returns "" when there is no table, or when the table has no schema.
		return table != null ? (table.getSchema() != null ? table.getSchema().getId() : "") : "";
	}
	
	public String getSchemaName() {
		return table != null ? (table.getSchema() != null ? table.getSchema().getName() : "") : "";
	}
	
	public String getTableId() {
		return table != null ? table.getId() : "";
	}
}
