/*
 * Declares statement-parameter metadata lookups: the parameters of a given SQL text, and a map
 * from type name to type code. Both run without a transaction and may throw SQLException.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.isql.model.Parameter;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IParameterDao {

	/**
	 * 获取参数名称
	 * 
	 * @param sql
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<Parameter> getParameter(String sql) throws SQLException;
	
	/**
	 * 获取数据类型
	 * 
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public Map<String, Integer> getParameterTypes() throws SQLException;
	
}
