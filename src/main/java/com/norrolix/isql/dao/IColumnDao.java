/*
 * Declares column metadata lookups, all marked NO_TRANSACTION: the column names of a table or
 * view, one column's comment by schema, table and column name, and comments for a whole
 * SQLResultSet.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

public interface IColumnDao {

	/**
	 * 根据表或视图的名称获取列名
	 * 
	 * @param tvName
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public List<String> getColumnNames(String tvName);

	@TransactionType("NO_TRANSACTION")
	public String getColumnComment(String schName, String tvName, String colName);
	
	@TransactionType("NO_TRANSACTION")
	public SQLResultSet fillColumnComment(SQLResultSet resultSet);
}
