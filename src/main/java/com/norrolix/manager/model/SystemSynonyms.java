package com.norrolix.manager.model;

/**
 * Navigator folder of the system synonyms of one schema.
 */
public class SystemSynonyms extends DatabaseObject {
	/**
	 * The schema whose system synonyms this folder lists; null until set.
	 */
	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
