/*
 * Describes one database object picked for export. It holds the object's kind as one of the
 * OBJTYPE codes below, plus owner, schema and image strings, on top of what DatabaseObject already
 * holds. It is a plain holder with getters and setters and no checks, so any int can be set as the
 * kind and any string field may stay null.
 */
package com.norrolix.manager.model;

public class ExportUserObjectModel extends DatabaseObject {
	/**
	 * Kind codes run from 1 to 34 without gaps. 0 is not among them, and 0 is the value type holds
	 * until setType is called.
	 */
	public static final int OBJTYPE_USER_TABLE = 1;
	public static final int OBJTYPE_SYSTEM_TABLE = 2;
	public static final int OBJTYPE_EXTERNAL_TABLE = 3;
	public static final int OBJTYPE_VIEW = 4;
	public static final int OBJTYPE_MATERIALIZED_VIEW = 5;
	public static final int OBJTYPE_PROCEDURE = 6;
	public static final int OBJTYPE_FUNCTION = 7;
	public static final int OBJTYPE_EXTERNAL_FUNCTION = 8;
	public static final int OBJTYPE_SEQUENCE = 9;
	public static final int OBJTYPE_DATABASE_TRIGGER = 10;
	public static final int OBJTYPE_SCHEMA_TRIGGER = 11;
	public static final int OBJTYPE_TABLE_TRIGGER = 12;
	public static final int OBJTYPE_VIEW_TRIGGER = 13;
	public static final int OBJTYPE_PACKAGE = 14;
	public static final int OBJTYPE_CLASS = 15;
	public static final int OBJTYPE_SYNONYM = 16;
	public static final int OBJTYPE_DOMAIN = 17;
	public static final int OBJTYPE_CONTEXT = 18;
	public static final int OBJTYPE_ROLE = 19;
	public static final int OBJTYPE_USER = 20;
	public static final int OBJTYPE_SCHEMA = 21;
	public static final int OBJTYPE_DIRECTORY = 22;
	public static final int OBJTYPE_PUBLIC_SYNONYM = 23;
	public static final int OBJTYPE_DBLINK = 24;
	public static final int OBJTYPE_INDEX = 25;
	public static final int OBJTYPE_CONTEXT_INDEX = 26;
	public static final int OBJTYPE_PRIMARY_KEY = 27;
	public static final int OBJTYPE_FOREIGN_KEY = 28;
	public static final int OBJTYPE_CHECK_CONSTRAINT = 29;
	public static final int OBJTYPE_UNIQUE_CONSTRAINT = 30;
	public static final int OBJTYPE_PARTITION_GROUP = 31;
	public static final int OBJTYPE_PROFILE = 32;
	public static final int OBJTYPE_OPERATOR = 33;
	public static final int OBJTYPE_TYPE = 34;
	private int type;
	private String owner;
	/**
	 * schema and image start null, as owner does by default, so readers must allow for null until
	 * the setters have run.
	 */
	private String schema = null;
	private String image = null;
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

}
