/*
 * Contract for user groups: listing them, optionally by name with an exact-match flag, and
 * creating, modifying and dropping them, each paired with a build method that returns the
 * statements. Groups carry user privileges as well as system and role privileges, plus table
 * privileges keyed by String and view privileges keyed by DatabaseObject. Each privilege kind has
 * its own getter that returns a List of Privilege for one group.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.UserGroup;

import java.util.HashMap;
import java.util.List;

public interface IUserGroupDao {

	public List<Privilege> getCanSetUserPrivs(UserGroup userGroup);
	
	public List<UserGroup> getUserGroups();
	
	public List<UserGroup> getUserGroups(String group_name, boolean exact);
	
	public void createUserGroup(UserGroup userGroup, Privilege[] sysPrivs,Privilege[] rolePrivs, Privilege[]userPrivs,HashMap<String, Privilege[]> tablePrivList,
			HashMap<DatabaseObject, Privilege[]>  viewPriList);
	
	public List<String> buildCreateUserGroupDDL(UserGroup userGroup, Privilege[] sysPrivs,Privilege[] rolePrivs, Privilege[]userPrivs,HashMap<String, Privilege[]> tablePrivList,
			HashMap<DatabaseObject, Privilege[]> viewPriList);
	
	/**
	 * System, role, user and table privileges come as old and new pairs, while viewPriList is
	 * passed once, as in modifyUser. buildModifyUserGroupDDL takes the same argument list.
	 */
	public void modifyUserGroup(UserGroup userGroup, Privilege[] oldSysPrivs, Privilege[] newSysPrivs,Privilege[] oldRolePrivs, Privilege[] newRolePrivs, Privilege[] oldUserPrivs,Privilege[] newUserPrivs,
			HashMap<String, Privilege[]> oldTablePrivList,HashMap<String, Privilege[]> newTablePrivList,boolean isCasecade,HashMap<DatabaseObject, Privilege[]> viewPriList);
	
	public List<String> buildModifyUserGroupDDL(UserGroup userGroup, Privilege[] oldSysPrivs, Privilege[] newSysPrivs,Privilege[] oldRolePrivs, Privilege[] newRolePrivs, Privilege[] oldUserPrivs,Privilege[] newUserPrivs,
			HashMap<String, Privilege[]> oldTablePrivList,HashMap<String, Privilege[]> newTablePrivList,boolean isCasecade,HashMap<DatabaseObject, Privilege[]> viewPriList);

	public void dropUserGroup(UserGroup userGroup, boolean casecade);

	public String buildDropUserGroupDDL(UserGroup userGroup, boolean casecade);

	public List<Privilege> getUserPrivs(UserGroup userGroup);

	public List<Privilege> getRolePrivs(UserGroup userGroup);

	public List<Privilege> getSysPrivs(UserGroup userGroup);

	public List<Privilege> getObjPrivs(UserGroup userGroup, String table_type, String table_schema);

}
