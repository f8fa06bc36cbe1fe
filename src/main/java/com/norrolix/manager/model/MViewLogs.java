package com.norrolix.manager.model;

/**
 * Navigator folder of the materialized view logs of one schema.
 */
public class MViewLogs extends DatabaseObject {
	/**
	 * The schema whose materialized view logs this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
