package com.norrolix.manager.model;

/**
 * Navigator folder of the system procedures of one schema.
 */
public class SystemProcedures extends DatabaseObject {
	/**
	 * The schema whose system procedures this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
