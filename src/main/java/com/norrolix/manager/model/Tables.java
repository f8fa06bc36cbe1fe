package com.norrolix.manager.model;

/**
 * Navigator folder of the tables of one schema.
 */
public class Tables extends DatabaseObject {
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
