/*
 * Declares data access for the tables included in a replication. It lists them, filters by
 * database, schema, table name and type, and counts them. It also creates tables singly or in a
 * batch, or drops them, with a DDL builder matching each change.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationTable;

import java.util.List;

public interface IReplicationTableDao {
	@TransactionType("NO_TRANSACTION")
	public List<ReplicationTable> getReplicationTables(Replication replication);

	public void createReplicationTable(ReplicationTable replicationTable);

	/**
	 * Takes the replication and a list of string arrays, the same input that buildCreateBatchDDL
	 * turns into DDL, and returns ReplicationTable objects.
	 */
	public List<ReplicationTable> createReplicationTableBatch(Replication replication,List<String[]> repTables);
	
	public void dropReplicationTable(ReplicationTable replicationTable);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(ReplicationTable replicationTable);

	public String buildCreateDDL(ReplicationTable replicationTable);
	
	public List<String> buildCreateBatchDDL(Replication replication,List<String[]> repTables);

	/**
	 * selectedDownDB, curSchemaName, curTableName and type are the filters shared with the paged
	 * getReplicationTables.
	 */
	public int getReplicationTablesCount(Replication replication, String selectedDownDB, String curSchemaName, String curTableName,String type);

	public List<ReplicationTable> getReplicationTables(Replication replication, String selectedDownDB, String curSchemaName,String curTableName,
			String type, long startRow, long endRow, OrderByObject orderByObject);

	public List<String> buildDropDDL(ReplicationTable replicationTable);
}
