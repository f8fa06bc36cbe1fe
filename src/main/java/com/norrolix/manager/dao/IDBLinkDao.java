/*
 * Declares database link listing, create and drop with builders, and a connection test. The paged,
 * ordered listing and its count share the same seven filter arguments.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IDBLinkDao {
	
	public List<DBLink> getDbLinks();
	
	public void createDbLink(DBLink dbLink);
	
	public String buildDbLinkCreateDDL(DBLink dbLink);

	public void dropDbLink(DBLink dbLink);
	
	public String buildDbLinkDropDDL(DBLink dbLink);
	
	/**
	 * The count returns an int, while pages use a long start and count.
	 */
	public int getDbLinksCount(String schemaName,boolean enableUserView,boolean isAdministratorRole,String user,boolean isDbLinkType,boolean isUserType, int type);

	public List<DBLink> getDbLinks(String schemaName,boolean enableUserView,boolean isAdministratorRole,String user,boolean isDbLinkType,boolean isUserType, int type,long start, long count, OrderByObject orderBy);
	
	public void testDbLink(DBLink dbLink);
	
}
