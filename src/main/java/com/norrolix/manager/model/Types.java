package com.norrolix.manager.model;

/**
 * Navigator folder of the types of one schema.
 */
public class Types extends DatabaseObject {
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
