package com.norrolix.manager.dao;

import java.util.List;

import plsql.DBObjectType;

/**
 * Data access for stored program objects, taking source code as plain DDL text.
 */
public interface IProgramDao
{
	/**
	 * Create data base type objects, such as Trigger, Procedure,Function, Package etc.
	 * @param databaseObjectDDL
	 */
	public void createOrReplaceProgram(String databaseObjectDDL);
	
	/**
	 * Get data base object's source code
	 * @param databaseObjectName
	 */
	public List<String> getDDL(String databaseObjectName);
	
	
	/**
	 * 编译数据库对象
	 * @param type PROCEDURE/FUNCTION/PACK/TRIGGER
	 * @param dbobjsch 数据库对象所属的模式
	 * @param dbobjname 数据库对象的名字
	 */
	public void compileProgram(DBObjectType type, String dbobjsch, String dbobjname);
}
