/*
 * Declares data access for the schemas included in a replication. It lists them whole, or filtered
 * by keyword and current schema name in row windows, and counts them. It also creates or drops
 * one, with matching DDL builders.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationSchema;

import java.util.List;

public interface IReplicationSchemaDao {
	@TransactionType("NO_TRANSACTION")
	public List<ReplicationSchema> getReplicationSchemas(Replication replication);

	public void createReplicationSchema(ReplicationSchema replicationSchema);

	public void dropReplicationSchema(ReplicationSchema replicationSchema);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(ReplicationSchema replicationSchema);

	public String buildCreateDDL(ReplicationSchema replicationSchema);

	/**
	 * Filters on keyword and curSchemaName like the paged getReplicationSchemas, without the row
	 * window and ordering.
	 */
	public int getReplicationSchemasCount(Replication replication, String keyword, String curSchemaName);

	public List<ReplicationSchema> getReplicationSchemas(Replication replication, String keyword, String curSchemaName, long startRow, long endRow,
			OrderByObject orderByObject);

	/**
	 * Returns a list of statements, while the other builders here return one string.
	 */
	public List<String> buildDropDDL(ReplicationSchema replicationSchema);
}
