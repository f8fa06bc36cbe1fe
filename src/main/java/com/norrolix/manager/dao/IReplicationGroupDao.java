/*
 * Declares data access for replication groups: listing all of them or a filtered page, counting
 * matches, and creating or dropping a group, each with a DDL builder that returns one string.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.ReplicationGroup;

import java.util.List;

public interface IReplicationGroupDao {	
	/**
	 * The full read and both DDL builders are marked NO_TRANSACTION, while create, drop and the
	 * filtered page and count are not.
	 */
	@TransactionType("NO_TRANSACTION")
	public List<ReplicationGroup> getReplicationGroups();
	public void createReplicationGroup(ReplicationGroup replicationGroup);

	@TransactionType("NO_TRANSACTION")
	public String buildReplicationGroupCreateDDL(ReplicationGroup replicationGroup);

	public void dropReplicationGroup(ReplicationGroup replicationGroup);

	@TransactionType("NO_TRANSACTION")
	public String buildReplicationGroupDropDDL(ReplicationGroup replicationGroup);
	
	public List<ReplicationGroup> getReplicationGroups(String keyword, boolean isFullMatch, boolean isPartMatch, long startRow, long endRow, OrderByObject orderByObject);
	/**
	 * Uses the paged list's filter without its row window and ordering.
	 */
	public int getReplicationGroupsCount(String keyword, boolean isFullMatch, boolean isPartMatch);

}
