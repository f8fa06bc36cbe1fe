/*
 * Holds one filter rule: which item to test, and whether the value must be contained, not
 * contained or equal. It also holds the value itself, case sensitivity and an or flag. Nothing
 * here applies the rule; it only stores the choices.
 */
package com.norrolix.manager.model;

public class FilterConstraint {
	
	public static final int ITEM_NAME = 0;
	
	/**
	 * ITEM_NAME is the only item code defined, so a new constraint starts on names, matching by
	 * contains against an empty value without case sensitivity.
	 */
	private int filterItem = ITEM_NAME;
	
	public static final int TYPE_CONTAINS = 0;
	public static final int TYPE_UNCONTAIN = 1;
	public static final int TYPE_EQUALS = 2;
	
	private int filterType = TYPE_CONTAINS;
	private String filterValue = "";
	private boolean caseSensitive = false;
	private boolean or = false;
	
	public int getFilterItem() {
		return filterItem;
	}
	public void setFilterItem(int filterItem) {
		this.filterItem = filterItem;
	}
	
	public int getFilterType() {
		return filterType;
	}
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
	public String getFilterValue() {
		return filterValue;
	}
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	public boolean isOr() {
		return or;
	}
	public void setOr(boolean or) {
		this.or = or;
	}
}
