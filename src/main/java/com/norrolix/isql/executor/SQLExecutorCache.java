/*
 * Keeps the inputs and result of the last parse, which SQLExecutor.before writes into the public
 * fields. isChanged asks for a reparse when nothing is cached or type, split or text differ. It
 * also asks for one when the cached first item's start no longer matches sqlBegin.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.util.StringUtil;

import java.util.List;

/**
 * SQL语句的缓存<br>
 * 1、主要缓存上一次执行的SQL语句内容。<br>
 * 2、如果再执行的SQL语句与缓存比较没有变化，拿出缓存的解析结果，这样可以去掉重复的解析工作。<br>
 */
public class SQLExecutorCache {
	public int type;
	public String sql;
	public String split;
	
	public List<ExecuteItem> parsedExecuteItems;
	
	/**
	 * 判断条件是否改变，没有改变的时候不用重新解析，直接使用上次的解析结果
	 * @param type
	 * @param sql
	 * @param sqlBegin
	 * @param split
	 * @return
	 */
	public boolean isChanged(int type, String sql, int sqlBegin, String split) {
		if (parsedExecuteItems == null) {
			return true;
		}

		if (type != this.type) {
			return true;
		}
		
		if (!StringUtil.equals(this.split, split)) {
			return true;
		}
		
		// 如果SQL语句不一样，再重新解析一次
		if (!sql.equals(this.sql)) {
			return true;
		}
		
		// SQLExecutor.parse returns null rather than an empty list, so the cached list has at
		// least one item.
		ExecuteItem item = parsedExecuteItems.get(0);
		if(item == null) {
			return true;
		}
		
		//判断SQL语句的开始位置是否一致
		if(item.startOffset != sqlBegin){
			return true;
		}
		
		return false;
	}
}
