/*
 * Declares data access for roles and their privileges: listing and paging roles by database
 * version, and creating, modifying, distributing, enabling and dropping roles. It also reads
 * system, object and column privileges and grants. Most change methods pair with a builder that
 * takes the same arguments and returns DDL. Create and modify also expose lower-level methods that
 * assemble the grant statements from a role name.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Grant;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.User;

import java.util.HashMap;
import java.util.List;

public interface IRoleDao {
	public List<Role> getRoles();
	/**
	 * dbversion also appears in the paged list, its count and getCreateAuthSqls, while the
	 * no-argument getRoles takes none.
	 */
	public List<Role> getRoles(int dbversion);
	public List<Role> getRoles(String keyword,boolean isFullMatch,boolean isPartMatch,long startRow,long endRow,int dbVersion,OrderByObject orderByObject);
	public int getRolesCount(String keyword,boolean isFullMatch,boolean isPartMatch,int dbVersion);
	public void dropRole(Role role,boolean ifCascade);
	/**
	 * System privileges, admin privileges, object privileges keyed by name and column privileges
	 * keyed by DatabaseObject arrive as separate arguments, and a Role is returned.
	 */
	public Role createRole(Role role,Privilege[] privileges,Privilege[] adminPrivileges,HashMap<String, Privilege[]> objPrivileges,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	public List<String> buildRoleCreateDDL(Role role,Privilege[] privileges,Privilege[] adminPrivileges,HashMap<String, Privilege[]> objPrivileges,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	/**
	 * Takes the role name instead of a Role, plus dbVersion and an int limit that
	 * buildRoleCreateDDL does not have.
	 */
	public List<String> getCreateAuthSqls(String roleName,Privilege[] privileges,int dbVersion,Privilege[] adminPrivileges,int limit,HashMap<String, Privilege[]> objPrivileges,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	public Role modifyRole(Role newRole,Privilege[] addPrivileges,Privilege[] addAdminPrivileges,Privilege[] delPrivileges,Privilege[] delAdminPrivileges,HashMap<String, Privilege[]> addObjPrivileges,HashMap<String, Privilege[]> delObjPrivileges,boolean ifAdmin,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	public List<String> buildRoleModifyDDL(Role newRole,Privilege[] addPrivileges,Privilege[] addAdminPrivileges,Privilege[] delPrivileges,Privilege[] delAdminPrivileges,HashMap<String, Privilege[]> addObjPrivileges,HashMap<String, Privilege[]> delObjPrivileges,boolean ifAdmin,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	/**
	 * Takes both the new and the old role name, where modifyRole and buildRoleModifyDDL take only
	 * the new Role. Add and delete arrays are kept apart for system, admin and object privileges.
	 */
	public List<String> getModifyAuthSqls(String newRoleName,String oldRoleName,Privilege[] addPrivileges,Privilege[] addAdminPrivileges,Privilege[] delPrivileges,Privilege[] delAdminPrivileges,HashMap<String, Privilege[]> addObjPrivileges,HashMap<String, Privilege[]> delObjPrivileges,boolean ifAdmin,HashMap<DatabaseObject, Privilege[]> columnPrivileges);
	/**
	 * Here column privileges are keyed by String, unlike the DatabaseObject keys used by the
	 * create and modify methods.
	 */
	public void privilegeManage(String name,HashMap<String, Privilege[]> objPrivileges,HashMap<String, Privilege[]> columnPrivileges,boolean ifAdmin);
	/**
	 * Builder for privilegeManage, with identical parameters.
	 */
	public List<String> builePrivilegeManageDDL(String name,HashMap<String, Privilege[]> objPrivileges,HashMap<String, Privilege[]> columnPrivileges,boolean ifAdmin);
	/**
	 * Get the role privileges of the specified user for the specified role.
	 * 
	 * @param role
	 * @param user
	 */
	public List<Privilege> getRolePrivileges(Role role,User user);
	public List<Privilege> getSysPrivileges(Role role,User user);
	public List<Privilege> getObjPrivileges(Role role,User user,String type,String columnName);
	public void setRoleStatus(Role role,boolean ifEnable);
	public List<Grant> getGrants(Role role,User user,int type);
	/**
	 * Get all schema objects of the role, including tables, views, stored procedures and triggers, and whether they have been authorized
	 * @param role
	 */
	public List<String[]> getObjects(Role role);
	/**
	 * Grant and revoke arrays are passed together, so one call carries both additions and removals
	 * for the role.
	 */
	public void distributeRole(Role role,Privilege[] grantPrivileges,Privilege[] revokePrivileges);
	public List<String> buildRoleDistributeDDL(Role role,Privilege[] grantPrivileges,Privilege[] revokePrivileges);
	/**
	 * Returns one string, while the other role builders here return lists.
	 */
	public String buildDropDDL(Role role,boolean ifCascade);
	/**
	 * Assemble the user  permission provides a SQL statement (mainly call the interface client list display permissions)
	 * @param grantee
	 * @param grants
	 */
	public List<String> getPrivilegeDDL(String grantee,List<Grant> grants);
	public String getRoleDDL(Role role);
}
