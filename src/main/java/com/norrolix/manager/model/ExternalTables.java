package com.norrolix.manager.model;

/**
 * Navigator folder of the external tables of one schema.
 */
public class ExternalTables extends DatabaseObject {
	/**
	 * The schema whose external tables this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
