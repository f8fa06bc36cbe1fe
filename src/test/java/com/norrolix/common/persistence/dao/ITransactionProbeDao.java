package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.transaction.TransactionType;

/**
 * A DAO of the tests: inserts a row, then fails when asked to.
 */
public interface ITransactionProbeDao {

	/**
	 * Has no TransactionType, so it runs in a transaction.
	 */
	void insertInTransaction(int id, boolean fail);

	@TransactionType(TransactionType.NO_TRANSACTION)
	void insertWithoutTransaction(int id, boolean fail);

	/**
	 * Reads without a transaction.
	 */
	@TransactionType(TransactionType.NO_TRANSACTION)
	int count();
}
