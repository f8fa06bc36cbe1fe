/*
 * Declares data access for the databases attached to a replication: listing them whole or by row
 * window, counting them, and creating or dropping one, with DDL builders for each change.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationDatabase;

import java.util.List;

public interface IReplicationDatabaseDao {
	/**
	 * The whole-list read and buildDDL carry the NO_TRANSACTION annotation; the paged read, the
	 * count and the create and drop methods carry none.
	 */
	@TransactionType("NO_TRANSACTION")
	public List<ReplicationDatabase> getReplicationDatabases(Replication replication);

	public void createReplicationDatabase(ReplicationDatabase replicationDatabase);

	public void dropReplicationDatabase(ReplicationDatabase replicationDatabase);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(ReplicationDatabase replicationDatabase);

	public String buildCreateDDL(ReplicationDatabase replicationDatabase);

	public int getReplicationDatabasesCount(Replication replication);

	public List<ReplicationDatabase> getReplicationDatabases(Replication replication, long startRow, long endRow, OrderByObject orderByObject);

	/**
	 * Returns a list, unlike buildCreateDDL, so a drop can take several statements.
	 */
	public List<String> buildDropDDL(ReplicationDatabase replicationDatabase);
}
