/*
 * Contract for database users: fetching one or many, counting by filter, creating, modifying,
 * locking, unlocking and dropping them, and reading their info, privileges, profile and tablespace
 * quotas. Creation and modification take system and role privileges as arrays, table privileges as
 * a map keyed by String and view privileges as a map keyed by DatabaseObject. Create and modify
 * each have a build counterpart that returns the statements as a List of strings. Methods written
 * without a modifier are still public, because interface members are implicitly public.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.TableSpaceQuota;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserInfo;

import java.util.HashMap;
import java.util.List;

public interface IUserDao {

	User getUser(String user_name);

	List<User> getUsers();
	
	List<User> getUsers(int param);

	/**
	 * The name filter is a value with a not-equal and a like flag. getUsersCount takes the same
	 * filter and param without the paging window or ordering.
	 */
	List<User> getUsers(String object_name, boolean isNotEqName, boolean isLikeName,
						long start, long limit, int param, OrderByObject orderByObj);
	
	int getUsersCount(String object_name, boolean isNotEqName, boolean isLikeName, int param);

	void dropUser(User user, boolean isCascade);

	UserInfo getUserInfo(User user);

	/**
	 * 创建用户
	 * 
	 * @param user
	 * @param info
	 */
	void createUser(User user, UserInfo info, Privilege[] sysPriList,
			Privilege[] rolePriList, HashMap<String, Privilege[]> tablePriMap,
			HashMap<DatabaseObject, Privilege[]> viewPriList);

	/**
	 * 更新用户信息
	 * 
	 * @param oldUser
	 * @param newUser
	 * @param oldUserInfo
	 * @param newUserInfo
	 */
	void modifyUser(User oldUser, User newUser, UserInfo oldUserInfo,
			UserInfo newUserInfo, Privilege[] oldSysPrivList,
			Privilege[] newSysPrivList, Privilege[] oldRolePrivList,
			Privilege[] newRolePrivList,
			HashMap<String, Privilege[]> oldTablePriMap,
			HashMap<String, Privilege[]> newTablePriMap, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> viewPriList);

	/**
	 * Takes exactly the argument list of createUser, so the two signatures must change together.
	 */
	List<String> buildUserCreateDDL(User user, UserInfo userInfo,
			Privilege[] sysPrivList, Privilege[] rolePrivList,
			HashMap<String, Privilege[]> tablePriMap,
			HashMap<DatabaseObject, Privilege[]> viewPriList);

	/**
	 * 获取用户创建语句
	 * 
	 * @param user
	 * @param userInfo
	 */
	String getUserCreateSql(User user, UserInfo userInfo);

	/**
	 * 生成更新用户信息的语句
	 * 
	 * @param oldUser
	 * @param newUser
	 * @param oldUserInfo
	 * @param newUserInfo
	 */
	List<String> buildUserModifyDDL(User oldUser, User newUser,
			UserInfo oldUserInfo, UserInfo newUserInfo,
			Privilege[] oldSysPrivList, Privilege[] newSysPrivList,
			Privilege[] oldRolePrivList, Privilege[] newRolePrivList,
			HashMap<String, Privilege[]> oldTablePriMap,
			HashMap<String, Privilege[]> newTablePriMap, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> viewPriList);

	/**
	 * 获取所有的系统权限
	 */
	List<Privilege> getAllSysPrivileges(User user);

	/**
	 * 解锁用户
	 * @param user
	 */
	void unlockUser(User user);

	/**
	 * 锁定用户
	 * @param user
	 */
	void lockUser(User user);

	/**
	 * Returns a single String, unlike the create and modify builders, which return a List.
	 */
	String buildDropDDL(User user, boolean isCascade);

	String getUserDDL(User user);

	String getProfileName(User user);
	
	boolean isSupportUserTSLimit();

	List<TableSpaceQuota> getTableSpaceQuotaList(User user);

	
}
