package com.norrolix.manager.model;

/**
 * Navigator folder of the partition groups of one schema.
 */
public class PartitionGroups extends DatabaseObject {
	/**
	 * The schema whose partition groups this folder lists.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
