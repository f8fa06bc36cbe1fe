package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

/**
 * Table names for the current schema or for a schema given by id and pid.
 */
public interface ITableDao {

	/**
	 * 获取当前模式的所有的表名
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getTableNames();
	
	/**
	 * 获取指定模式的所有表名
	 * 
	 * @param id
	 * @param pid
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getSchemaTableNames(int id, int pid);
}
