/*
 * Declares stored procedure name lookups for the current schema or for a schema chosen by two ids,
 * run without a transaction.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

public interface IProcDao {

	/**
	 * 获取当前模式的所有存储过程名
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getProcNames();

	/**
	 * 获取指定模式的所有存储过程名
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getSchemaProcNames(int id, int pid);
}
