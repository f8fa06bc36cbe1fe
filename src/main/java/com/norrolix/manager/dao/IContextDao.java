/*
 * Declares context listing, create and modify (both return a Context), and drop. One builder
 * serves both create and modify, selected by its isNew flag, and drop has its own builder.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Context;

import java.util.List;

public interface IContextDao {
	public List<Context> getContexts(); 
	public List<Context> getContexts(String name,boolean enableUserView,boolean isAdministratorRole);
	public Context createContext(Context context);
	public Context modifyContext(Context context);
	public String buildContextDDL(Context context,boolean isNew);
	public void dropContext(Context context);
	public String buildContextDropDDL(Context context);
}
