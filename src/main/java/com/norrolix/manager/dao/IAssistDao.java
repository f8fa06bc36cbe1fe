/*
 * Declares assigning database objects to folders by name, removing those assignments, and an
 * enabled check. Both setters accept any number of objects.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DatabaseObject;

public interface IAssistDao {
	
	public boolean enabled();
	
	public void setObjectFolder(String[] foldersName, DatabaseObject... databaseObjects);
	
	public void setObjectFolder(String[][] foldersName, DatabaseObject... databaseObjects);
	
	public void removeObjectFolder(DatabaseObject... databaseObjects);
}
