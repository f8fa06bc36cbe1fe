/*
 * Declares context index listing, counting, create, drop, rebuild and DDL retrieval, with builders
 * for rebuild, DDL and drop. The unpaged list and buildDDL are marked NO_TRANSACTION.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IContextIndexDao {
	@TransactionType(value="NO_TRANSACTION") 
	public List<ContextIndex> getContextIndexes();
	public List<ContextIndex> getContextIndexes(String schemaName,boolean enableUserView,boolean isAdministratorRole,long start,long count,OrderByObject orderByObject);
	
	/**
	 * The count takes no name filter, so it matches the paged overload above rather than the one
	 * below, which adds nameFilter.
	 */
	public int getContextIndexesCount(String schemaName,boolean enableUserView,boolean isAdministratorRole);
	public List<ContextIndex> getContextIndexes(String schemaName,boolean enableUserView,
			boolean isAdministratorRole, String nameFilter, long start,
			long count, OrderByObject orderByObject);
	
	public void createContextIndex(ContextIndex contextIndex);
	public void dropContextIndex(ContextIndex contextIndex);
	/**
	 * Rebuild and its builder both take an online flag.
	 */
	public void rebuildContextIndex(ContextIndex contextIndex,boolean online);
	public String buildRebuildContextIndex(ContextIndex contextIndex,boolean online);
	@TransactionType(value="NO_TRANSACTION") 
	public String buildDDL(ContextIndex contextIndex);
	public String getDDL(ContextIndex contextIndex);
	public String buildDropDDL(ContextIndex contextIndex);
}
