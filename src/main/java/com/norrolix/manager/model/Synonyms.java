package com.norrolix.manager.model;

/**
 * Navigator folder of the synonyms of one schema.
 */
public class Synonyms extends DatabaseObject {
	/**
	 * The schema whose synonyms this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
