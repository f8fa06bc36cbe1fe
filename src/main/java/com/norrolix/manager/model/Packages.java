package com.norrolix.manager.model;

/**
 * Navigator folder of the packages of one schema.
 */
public class Packages extends DatabaseObject {
	/**
	 * The schema whose packages this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
