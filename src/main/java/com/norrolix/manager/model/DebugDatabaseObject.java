/*
 * Bundles a DatabaseObject with the text needed to debug it: a type code meant to be one of the
 * six constants, an array of names, and two SQL strings. Instances are filled through setters and
 * read back unchanged. Nothing checks the type code against the constants, and a fresh instance
 * holds 0, which none of them use.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class DebugDatabaseObject implements Serializable{
	public static final int DEBUG_OBJ_TYPE_FUNCTION = 1;
	public static final int DEBUG_OBJ_TYPE_PROCEDURE = 2;
	public static final int DEBUG_OBJ_TYPE_PACKAGE = 3;
	public static final int DEBUG_OBJ_TYPE_CLASS = 4;
	public static final int DEBUG_OBJ_TYPE_TRIGGER = 5;
	public static final int DEBUG_OBJ_TYPE_TYPE = 6;
	
	private DatabaseObject databaseObject;
	
	private int debugObjType;
	/**
	 * The array is stored and returned by reference, so a caller that edits it after setDebugNames
	 * also changes what getDebugNames returns.
	 */
	private String[] debugNames;
	private String debugSql;
	private String callSql;
	public DatabaseObject getDatabaseObject() {
		return databaseObject;
	}
	public void setDatabaseObject(DatabaseObject databaseObject) {
		this.databaseObject = databaseObject;
	}
	public int getDebugObjType() {
		return debugObjType;
	}
	public void setDebugObjType(int debugObjType) {
		this.debugObjType = debugObjType;
	}
	public String[] getDebugNames() {
		return debugNames;
	}
	public void setDebugNames(String[] debugNames) {
		this.debugNames = debugNames;
	}
	public String getDebugSql() {
		return debugSql;
	}
	public void setDebugSql(String debugSql) {
		this.debugSql = debugSql;
	}
	public String getCallSql() {
		return callSql;
	}
	public void setCallSql(String callSql) {
		this.callSql = callSql;
	}
}
