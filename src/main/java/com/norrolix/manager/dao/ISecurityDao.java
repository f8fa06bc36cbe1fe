package com.norrolix.manager.dao;

import com.norrolix.manager.model.AccessHistory;

import java.util.List;

/**
 * Read access to audit records, paged by row range.
 */
public interface ISecurityDao {
	/**
	 * get the list of the audit records.
	 * @return the list of the audit records.
	 */
	public List<AccessHistory> getAccessHistory(long startRow,long endRow);
	
	/**
	 * Total number of records, for paging through getAccessHistory.
	 */
	public long getAccessHistoryCount();
	
}
