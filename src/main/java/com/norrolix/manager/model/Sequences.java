package com.norrolix.manager.model;

/**
 * Navigator folder of the sequences of one schema.
 */
public class Sequences extends DatabaseObject {
	/**
	 * The schema whose sequences this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
