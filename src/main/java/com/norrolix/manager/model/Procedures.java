package com.norrolix.manager.model;

/**
 * Navigator folder of the procedures of one schema.
 */
public class Procedures extends DatabaseObject {
	/**
	 * The schema whose procedures this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
