/*
 * Declares builders of privilege SQL text for a table, given either a session or a user name, and
 * for a user.
 */
package com.norrolix.manager.service;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.User;

public interface IManagerService 
{
	public String getTablePrivSql(Table table, Session session);
	public String getTablePrivSql(Table table,String userName);
	
	public String getUserPrivSql(User user);
}
