/*
 * Describes a text index: the schema, table and column it covers, the lexer it uses, when it was
 * last updated, the tablespace that stores it and how it is kept in sync. syncMode takes one of
 * the three SYNC_MODE_ values and starts at SYNC_MODE_NOSYNC. reset copies state from another
 * ContextIndex.
 */
package com.norrolix.manager.model;

/**
 * 文本数据索引
 */
public class ContextIndex extends DatabaseObject{
	
	private String schemaName; //模式名
	private String tableName; //表名
	private String columnName; //字段名
	private String lexerName; //文法名
	private String updateTime; //更新时间
	private String storageTSName; //文本索引存储表空间
	
	/**
	 * Values for syncMode: 0 for no sync, 1 for sync, 2 for sync per transaction.
	 */
	public static final int SYNC_MODE_NOSYNC = 0;
	public static final int SYNC_MODE_SYNC = 1;
	public static final int SYNC_MODE_SYNC_TRANSACTION = 2;
	
	private int syncMode = SYNC_MODE_NOSYNC;//同步模式
	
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
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getLexerName() {
		return lexerName;
	}
	public void setLexerName(String lexerName) {
		this.lexerName = lexerName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public int getSyncMode() {
		return syncMode;
	}
	
	public void setSyncMode(int syncMode) {
		this.syncMode = syncMode;
	}
	
	public String getStorageTSName() {
		return storageTSName;
	}
	
	public void setStorageTSName(String storageTSName) {
		this.storageTSName = storageTSName;
	}

	public void reset(DatabaseObject dbobj) {
		super.reset(dbobj);
		// dbobj must be a ContextIndex, or the cast throws after the base state has been copied.
		ContextIndex contextIndex = (ContextIndex) dbobj;
		// Copies only the lexer, the update time and the storage tablespace; this method does not
		// copy schema, table, column or syncMode.
		setLexerName(contextIndex.getLexerName());
		setUpdateTime(contextIndex.getUpdateTime());
		setStorageTSName(contextIndex.getStorageTSName());
	}
}
