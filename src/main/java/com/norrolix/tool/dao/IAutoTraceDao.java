package com.norrolix.tool.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

/**
 * Runs a statement with the session's automatic trace on and returns the trace.
 */
public interface IAutoTraceDao {

	/** Runs the statement (its rows are read and dropped) and returns the trace the server sent with it. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	String getAutoTrace(String sql);
}
