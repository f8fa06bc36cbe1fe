package com.norrolix.tool.model;

/**
 * A paged table filter by text: elements whose name does not hold the text are hidden, and,
 * when only selected ones are wanted, those not selected.
 */
public class BaseTextFilter extends PagedTableViewerFilter {

	private String nameFilter = "";
	private boolean onlySelected;

	public BaseTextFilter() {
	}

	public BaseTextFilter(String nameFilter, boolean onlySelected) {
		// The setter turns null into empty, so getNameFilter never returns null.
		setNameFilter(nameFilter);
		this.onlySelected = onlySelected;
	}

	/** The text names must hold; empty keeps every element. */
	public String getNameFilter() {
		return nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		// Null is kept as empty, which keeps every element.
		this.nameFilter = nameFilter == null ? "" : nameFilter;
	}

	public boolean isOnlySelected() {
		return onlySelected;
	}

	public void setOnlySelected(boolean onlySelected) {
		this.onlySelected = onlySelected;
	}
}
