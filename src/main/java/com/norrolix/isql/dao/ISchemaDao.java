/*
 * Declares two transaction-free lookups: a map from schema name to an Integer array of ids, and
 * the current schema id as an int.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.Map;

public interface ISchemaDao {

	/**
	 * 获取所有的模式名及模式id
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public Map<String, Integer[]> getSchNameIdPid();
	
	/**
	 * 获取当前用户的模式ID
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public int getCurrentSchID();
	
}
