package com.norrolix.manager.model;

/**
 * Navigator folder of the views of one schema.
 */
public class Views extends DatabaseObject {
	/**
	 * The schema whose views this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
