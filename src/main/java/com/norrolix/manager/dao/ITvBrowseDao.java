/*
 * Contract for browsing and editing table rows. It covers selecting a page of data under query
 * conditions, counting matching rows, and reading single rows or cells by a row id string. Changes
 * are written either as a list of prepared SQL strings or one column at a time. Per-column update
 * overloads return a long and insert overloads return a String.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.manager.model.QueryCondition;
import com.norrolix.manager.model.Table;

import java.util.List;
import java.util.Map;

/**
 *
 * Description: 数据浏览 dao
 *
 */
public interface ITvBrowseDao {
	
	/**
	 * totalNum is an int here but a long in buildSql, which takes the same table, conditions and
	 * offset.
	 */
	public SQLTable selectBrowseData(Table table,QueryCondition[] queryCdtions,int totalNum,long offSet);
	
	public void checkPrivilege(Table table);
	
	public long getRowCount(Table table,QueryCondition[] queryCdtions);
	
	public void updateBrowseData(List<String> sqlList);
	
	public long updateBrowseData(String schema, String tableName, SQLColumn column, Object browseData, boolean isNullValue);
	
	public long updateBrowseData(String schema, String tableName, SQLColumn column, String browseData, boolean isNullValue,boolean isStringColumn);
	
	public String insertBrowseData(String schema, SQLColumn column, Object browseData, boolean isNull);
	
	public String insertBrowseData(String schema, SQLColumn column, String browseData, boolean isNull, boolean isStringColumn);

	public String buildSql(Table table ,QueryCondition[] queryCdtions,long totalNum,long offSet);

    public SQLRow getRow(Table table ,String rowId);

    public SQLTable getTableCell(Table table ,String rowId,String columnNameList);

    public Map<String,String> getColumnComments(Table table);

}
