package com.norrolix.tool.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.Map;

/**
 * Execution plans of statements.
 */
public interface IExplainPlanDao {

	/** The server's plan of the statement as text, one operator a line. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	String getExplainPlan(String sql);

	/** Descriptions of the plan operators, by operator name. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	Map<String, String> getNodeMap();
}
