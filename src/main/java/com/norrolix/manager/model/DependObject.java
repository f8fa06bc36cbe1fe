package com.norrolix.manager.model;

/**
 * An object another object depends on: its schema and type code, and whether it is a temporary table.
 */
public class DependObject extends DatabaseObject {
	/**
	 * schId and schName are kept apart, and only schName enters the full name.
	 */
	private String schId;
	private String schName;
	private String type;
	private boolean tempTable;

	/**
	 * The schema and name, each quoted; the name alone when no schema name is known.
	 */
	@Override
	public String getFullName() {
		// name is the inherited field, and the array order puts the schema first.
		return getFullName(new String[] { schName, name });
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isTempTable() {
		return tempTable;
	}

	public void setTempTable(boolean tempTable) {
		this.tempTable = tempTable;
	}
}
