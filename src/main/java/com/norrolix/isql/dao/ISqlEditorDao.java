package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.isql.model.DBObject;

import java.util.List;

/**
 * Reads database objects by type name and fetches their definitions, without a transaction.
 */
public interface ISqlEditorDao {
	
	/**
	 * 获取数据库中指定类型的对象
	 * @param typeName
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<DBObject> getDBObjects(String typeName);
	
	/**
	 * 获取schema下的对象的名称
	 * @param typeName
	 * @param isOracleMode oracle兼容模式
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<DBObject> getDBObjects(String typeName,boolean isOracleMode);
	
	/**
	 * 获取指定数据库对象的定义
	 * @param dbObject
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public String getDBObjectDefinition(DBObject dbObject);
}
