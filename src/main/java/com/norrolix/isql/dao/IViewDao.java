package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

/**
 * View names for the current schema or for a schema given by id and pid.
 */
public interface IViewDao {

	/**
	 * 获取当前模式的视图名称
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getViewNames();

	/**
	 * 获取指定模式的视图名称
	 * 
	 * @param id
	 * @param pid
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getSchemaViewNames(int id, int pid);
}
