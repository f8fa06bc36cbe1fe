/*
 * Declares one transaction-free lookup that returns database link names.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

public interface IDBLinkDao {

	@TransactionType("NO_TRANSACTION")
	public List<String> getLinkNames();
	
}
