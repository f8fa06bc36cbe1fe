/*
 * A plain holder for an identity column's name, seed, increment and current value. Nothing here
 * derives one value from another; the longs start at 0 and colName at null.
 */
package com.norrolix.manager.model;

public class Identity {
	private long seed;
	private long increment;
	private long currentValue;
	private String colName;
	public long getCurrentValue() {
		return currentValue;
	}
	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public long getSeed() {
		return seed;
	}
	public void setSeed(long seed) {
		this.seed = seed;
	}
	public long getIncrement() {
		return increment;
	}
	public void setIncrement(long increment) {
		this.increment = increment;
	}
}
