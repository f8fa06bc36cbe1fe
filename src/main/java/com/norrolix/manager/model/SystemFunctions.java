package com.norrolix.manager.model;

/**
 * Navigator folder of the system functions of one schema.
 */
public class SystemFunctions extends DatabaseObject {
	/**
	 * The schema whose system functions this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
