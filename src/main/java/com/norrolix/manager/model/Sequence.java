/*
 * Keeps one sequence's settings as mutable fields linked to its Schema. getSchemaName and
 * getFullName derive text from that link and fall back when it is null. reset copies another
 * sequence's state into this one in place and keeps the same Schema object rather than a copy.
 */
package com.norrolix.manager.model;

/**
 * A sequence of one schema; the numeric options are kept as the text the server or the user gave.
 */
public class Sequence extends DatabaseObject {
	private Schema schema;
	private String startValue;
	private String increment;
	private String minValue;
	private String maxValue;
	private String currentValue;
	private boolean cache;
	private String cacheExp;
	private boolean cycle;
	private boolean order;

	/**
	 * Gives empty text, not null, when no schema is linked, so callers can concatenate or compare
	 * the result without a null check.
	 */
	public String getSchemaName() {
		return schema != null ? schema.getName() : "";
	}

	/**
	 * The schema's full name, a dot and the sequence name; the name alone without a schema.
	 */
	@Override
	public String getFullName() {
		// A sequence with no schema gives only its own name, with no leading dot.
		if (schema == null) {
			return super.getFullName();
		}
		// Example: if the schema's full name is HR and the base full name is EMP_SEQ, the result
		// is HR.EMP_SEQ.
		return new StringBuilder(schema.getFullName()).append('.').append(super.getFullName()).toString();
	}

	/**
	 * Copies the base fields, the schema (shared) and all options.
	 */
	public void reset(Sequence seq) {
		// This method overloads the base reset rather than overriding it, so it is chosen only
		// when the argument's static type is Sequence. With a DatabaseObject-typed argument, Java
		// picks the base method, which copies the base fields alone.
		super.reset(seq);
		// Both sequences now refer to the same Schema object, so a change made through one is seen
		// through the other.
		this.schema = seq.schema;
		this.startValue = seq.startValue;
		this.increment = seq.increment;
		this.minValue = seq.minValue;
		this.maxValue = seq.maxValue;
		this.currentValue = seq.currentValue;
		this.cache = seq.cache;
		this.cacheExp = seq.cacheExp;
		this.cycle = seq.cycle;
		this.order = seq.order;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public String getStartValue() {
		return startValue;
	}

	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}

	public String getIncrement() {
		return increment;
	}

	public void setIncrement(String increment) {
		this.increment = increment;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public String getCacheExp() {
		return cacheExp;
	}

	public void setCacheExp(String cacheExp) {
		this.cacheExp = cacheExp;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}
}
