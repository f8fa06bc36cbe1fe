/*
 * Plain holder of one index column's name, type name and direction.
 */
package com.norrolix.manager.model;

/**
 * A column of an index and its sort order.
 */
public class IndexColumn {
	private String name;
	private String typeName;
	/**
	 * Starts true, so a column whose order is never set counts as ascending.
	 */
	private boolean asc = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}
}
