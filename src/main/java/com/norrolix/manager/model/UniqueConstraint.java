package com.norrolix.manager.model;

/**
 * A unique constraint of a table: its column names and the tablespace of its index.
 */
public class UniqueConstraint extends Constraint {
	private String[] columns;
	private String indexTableSpace;

	public UniqueConstraint() {
		// Fixes the constraint type to TYPE_UNIQUE when the object is built.
		super(TYPE_UNIQUE);
	}

	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		// Stores the caller's array itself, so later changes the caller makes to it show here.
		this.columns = columns;
	}

	public String getIndexTableSpace() {
		return indexTableSpace;
	}

	public void setIndexTableSpace(String indexTableSpace) {
		this.indexTableSpace = indexTableSpace;
	}
}
