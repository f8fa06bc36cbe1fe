package com.norrolix.isql.dao;

import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.transaction.TransactionType;

/**
 * Execution plan and SQL monitor statistics for the current session.
 */
public interface IEtDao {
	
	/**
	 * 打开当前会话的sql监控开关
	 */
	@TransactionType("NO_TRANSACTION")
	public void enableSqlExecMonitor();
	
	/**
	 * 关闭当前会话的sql监控开关
	 */
	@TransactionType("NO_TRANSACTION")
	public void resetSqlExecMonitor();
	
	/**
	 * 查看执行计划
	 * @param sql	要执行的sql语句
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public SQLTable getEt(String sql);
	
	/**
	 * 查看统计信息
	 * @param execId	sql监控的执行id
	 * @return
	 */
	@TransactionType("NO_TRANSACTION")
	public SQLTable getStat(long execId);
	
}
