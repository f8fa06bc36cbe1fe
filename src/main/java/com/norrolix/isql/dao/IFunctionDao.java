/*
 * Declares function-name lookups for the current schema or for a schema chosen by two ids, both
 * run without a transaction.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

public interface IFunctionDao {
	
	/**
	 * 获取当前模式的所有函数名
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getFunctionNames();

	/**
	 * 获取指定模式的所有函数名
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getSchemaFunctionNames(int id, int pid);
}
