package com.norrolix.manager.model;

/**
 * Navigator folder of triggers; the display type preference is one of the DISPLAY_* values.
 */
public class Triggers extends DatabaseObject {
	/**
	 * The schema of this folder; null until set.
	 */
	private Schema schema;

	/** Triggers shown in one folder under the schema (preference value 0). */
	public static final int DISPLAY_STORAGE = 0;
	/** Triggers shown under the objects they belong to (preference value 1). */
	public static final int DISPLAY_OBJECT = 1;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
