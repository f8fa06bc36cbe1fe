package com.norrolix.manager.model;

/**
 * Navigator folder of the domains of one schema.
 */
public class Domains extends DatabaseObject {
	/**
	 * The schema whose domains this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
