/*
 * Models a synonym tied to a schema. It records the target object's schema and name, a public
 * flag, a database link, and a type code that selects which synonyms an operation covers.
 * getFullName adds the schema's full name and a dot only for non-public synonyms. reset copies the
 * type code from another Synonym after the base reset.
 */
package com.norrolix.manager.model;

public class Synonym extends DatabaseObject {

	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	private String objectSchemaName;
	private String objectName;
	private boolean pub;

	/** 0-对所有同义词(public、private)的操作；1-对public同义词的操作；2-对private同义词的操作； */
	private int type = SYNONYM_TYPE_UNPUB;
	/**
	 * Allowed values for type; the field starts at SYNONYM_TYPE_UNPUB.
	 */
	public static final int SYNONYM_TYPE_ALL = 0;
	public static final int SYNONYM_TYPE_PUB = 1;
	public static final int SYNONYM_TYPE_UNPUB = 2;
	private String dbLink;

	public boolean isPublic() {
		return pub;
	}

	public void setPublic(boolean pub) {
		this.pub = pub;
	}

	public String getObjectSchemaName() {
		return objectSchemaName;
	}

	public void setObjectSchemaName(String objectSchemaName) {
		this.objectSchemaName = objectSchemaName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDbLink() {
		return dbLink;
	}

	public void setDbLink(String dbLink) {
		this.dbLink = dbLink;
	}

	/**
	 * A private synonym needs schema set, or this throws NullPointerException; public synonyms
	 * skip the schema. For example, a private synonym in schema "S" yields "S." followed by the
	 * inherited full name.
	 */
	@Override
	public String getFullName() {
		StringBuilder fullName = new StringBuilder();
		if (!isPublic()) {
			fullName.append(this.schema.getFullName());
			fullName.append(".");
		}
		fullName.append(super.getFullName());
		return fullName.toString();
	}

	/**
	 * dbobj must be a Synonym, or the cast throws ClassCastException. Beyond what super.reset
	 * does, only type is copied.
	 */
	@Override
	public void reset(DatabaseObject dbobj) {
		super.reset(dbobj);

		Synonym synonym = (Synonym) dbobj;
		this.setType(synonym.getType());
	}
}
