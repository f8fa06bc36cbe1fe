/*
 * Declares data access for replications within a replication group. It enables or clears RPS and
 * returns the SQL for each as an array, lists and pages replications with filters, and reads fault
 * history. It also creates, modifies or drops replications, with builders that return the matching
 * DDL as lists of statements.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Mal;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationFaultHistory;
import com.norrolix.manager.model.ReplicationGroup;

import java.util.List;

public interface IReplicationDao {

	public boolean isRPSEnable();

	/**
	 * initRPS and clearRPS have string-array counterparts, getInitSqls and getClearSqls.
	 */
	public void initRPS();

	public void clearRPS();

	public String[] getInitSqls();

	public String[] getClearSqls();

	public List<Replication> getReplications(ReplicationGroup replicationGroup);

	public void createReplication(Replication replication);

	public void dropReplication(Replication replication);

	public List<String> buildRepCreateDDL(Replication replication);

	/**
	 * Takes the old replication first and the new one second, while buildRepModifyDDL takes new
	 * first and old second, so keep the order straight when moving between them.
	 */
	public void modifyReplication(Replication oldReplication, Replication newReplication);

	public List<String> buildRepModifyDDL(Replication replication, Replication oldReplication);

	public List<Mal> getMal();

	/**
	 * isLocal and isTS narrow the list further. The same filters, without the row window and
	 * ordering, go to getReplicationsCount.
	 */
	public List<Replication> getReplications(String keyword, boolean isFullMatch, boolean isPartMatch, String type, boolean isLocal,
			boolean isTS, long startRow, long endRow, OrderByObject orderByObject);

	public int getReplicationsCount(String keyword, boolean isFullMatch, boolean isPartMatch, String type, boolean isLocal, boolean isTS);

	public List<String> buildDropDDL(Replication replication);
	
	/**
	 * Returns a long, while getReplicationsCount returns an int; it pairs with getFaultHistory for
	 * paging by row window.
	 */
	public long getFaultHistoryCount(ReplicationGroup replicationGroup);
	
	public List<ReplicationFaultHistory> getFaultHistory(ReplicationGroup replicationGroup, long startRow, long endRow);
}
