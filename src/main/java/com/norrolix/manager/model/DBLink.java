package com.norrolix.manager.model;

/**
 * A database link: public or owned by a schema, with the remote login and connection string.
 */
public class DBLink extends DatabaseObject {
	private Schema schema;
	private boolean pub;
	private String userName;
	private String password;
	private String connStr;
	private String dbType;

	public String getSchemaName() {
		// Empty string, never null, when no schema is set.
		return schema != null ? schema.getName() : "";
	}

	/**
	 * A public link or one without schema is named alone; otherwise the schema's full name comes
	 * first.
	 */
	@Override
	public String getFullName() {
		if (pub || schema == null) {
			return super.getFullName();
		}
		// The link's own part follows isAddDoubleQuote; the schema's part follows the schema's own
		// rule.
		return new StringBuilder(schema.getFullName()).append('.').append(super.getFullName()).toString();
	}

	/**
	 * Copies the base fields, the schema (shared) and the link settings.
	 */
	public void reset(DBLink link) {
		super.reset(link);
		// The same Schema instance is shared, not copied.
		this.schema = link.schema;
		this.pub = link.pub;
		this.userName = link.userName;
		this.password = link.password;
		this.connStr = link.connStr;
		this.dbType = link.dbType;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public boolean isPub() {
		return pub;
	}

	public void setPub(boolean pub) {
		this.pub = pub;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnStr() {
		return connStr;
	}

	public void setConnStr(String connStr) {
		this.connStr = connStr;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
}
