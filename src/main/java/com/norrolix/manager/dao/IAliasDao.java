/*
 * Declares alias access: an enable check, setup and teardown, an unfiltered list, a paged and
 * ordered list with a matching count, and create and drop, each paired with a builder returning
 * the statement as a String.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IAliasDao {
	public boolean isAliasEnable();
	
	public void initAlias();
	
	public void clearAlias();
	
	public List<Alias> getAlias();

	public List<Alias> getAlias(String aliasName,boolean enableUserView,boolean isAliasAdministratorRole,long start,long count,OrderByObject orderBy);
	
	public long getAliasCount(String aliasName,boolean enableUserView,boolean isAliasAdministratorRole);
	
	public void createAlias(Alias alias);
	public String buildAliasCreateDDL(Alias alias);
	public void dropAlias(Alias alias);
	public String buildAliasDropDDL(Alias alias);
}
