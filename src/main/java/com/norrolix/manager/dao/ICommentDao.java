/*
 * Declares reading and setting comments on any database object, a builder for the set statement,
 * and a String-to-String column comment map for a table.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Table;

import java.util.HashMap;

public interface ICommentDao {
	public String getComment(DatabaseObject databaseObject);
	
	public void setComment(DatabaseObject databaseObject,String newComment);
	
	public String buildSetCommentDDL(DatabaseObject databaseObject,String newComment);
	
	public HashMap<String,String> getColumnCommentMap(Table table);
}
