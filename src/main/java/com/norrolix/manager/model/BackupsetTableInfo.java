/*
 * Plain holder of one table's entry from a table backup set; each setter stores its value
 * unchanged and each getter returns it, with no validation.
 */
package com.norrolix.manager.model;

/**
 * A table contained in a table backup set: owner, schema, tablespace, type and the SQL to rebuild it.
 */
public class BackupsetTableInfo {
	private String userName;
	private String schemaName;
	private String tableName;
	private String tsName;
	/**
	 * The table kind as a number; this class gives the codes no meaning, and a new object holds 0.
	 */
	private int tableType;
	private String metaVersion;
	/**
	 * initSql, didxSql and dconsSql each keep SQL text exactly as supplied; they are independent
	 * of one another, and any that is never set stays null.
	 */
	private String initSql;
	private String didxSql;
	private String dconsSql;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public int getTableType() {
		return tableType;
	}

	public void setTableType(int tableType) {
		this.tableType = tableType;
	}

	public String getMetaVersion() {
		return metaVersion;
	}

	public void setMetaVersion(String metaVersion) {
		this.metaVersion = metaVersion;
	}

	public String getInitSql() {
		return initSql;
	}

	public void setInitSql(String initSql) {
		this.initSql = initSql;
	}

	public String getDidxSql() {
		return didxSql;
	}

	public void setDidxSql(String didxSql) {
		this.didxSql = didxSql;
	}

	public String getDconsSql() {
		return dconsSql;
	}

	public void setDconsSql(String dconsSql) {
		this.dconsSql = dconsSql;
	}
}
