package com.norrolix.manager.model;

/**
 * Navigator folder of the user-defined operators of one schema.
 */
public class UDOperators extends DatabaseObject {
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
