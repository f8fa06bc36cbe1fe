package com.norrolix.isql.editor.assistant;

/**
 * Limits of a catalog query for the content assist.
 */
public class QueryParams {
	/** the most names to fetch; 0 or less for no limit */
	private int count;

	/**
	 * A new QueryParams has count 0, so without setCount there is no limit.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
