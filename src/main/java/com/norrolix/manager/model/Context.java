/*
 * Names the schema and the object that a text index record points to, and copies both in reset.
 */
package com.norrolix.manager.model;

/**
 * 文本数据索引
 */
public class Context extends DatabaseObject{
	
	private String objSchemaName; //对象所在模式名
	private String objName; //对象名
		
	public String getObjSchemaName() {
		return objSchemaName;
	}
	public void setObjSchemaName(String objSchemaName) {
		this.objSchemaName = objSchemaName;
	}
	
	public String getObjName() {
		return objName;
	}
	
	public void setObjName(String objName) {
		this.objName = objName;
	}

	public void reset(DatabaseObject dbobj) {
		super.reset(dbobj);
		// The cast throws ClassCastException unless dbobj is a Context; the base state has already
		// been copied when that happens.
		Context context = (Context) dbobj;
		objSchemaName = context.getObjSchemaName();
		objName = context.getObjName();
	}
}
