package com.norrolix.manager.model;

/**
 * Navigator folder of the database links of one schema.
 */
public class DBLinks extends DatabaseObject {
	/**
	 * The schema whose links the folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
