/*
 * Builds SQL text that describes user and table privileges, and wraps PL/SQL parsing so that the
 * session's database setting decides case sensitivity. The static parse helpers all go through
 * isCaseSensitive, which reads the Database stored under "DATABASE" in the session. For a table,
 * getTablePrivSql lists the users and roles of the acting user's type and drops the built-in
 * system ones. It then calls getUrObjPrivliege for each one to fill two maps keyed by full name,
 * and roleDao turns those maps into DDL lines. getUserPrivSql instead asks roleDao for a user's
 * grants and the DDL for them.
 */
package com.norrolix.manager.service.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Grant;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserRole;
import com.norrolix.manager.service.IManagerService;
import com.norrolix.tool.Globals;

import java.util.HashMap;
import java.util.List;

import plsql.ParseUtil;
import plsql.SQLInfo;
import plsql.model.OMGObject;

public class ManagerService implements IManagerService {

	/**
	 * Both DAOs come from DaoFactory when the service is constructed and serve every instance
	 * method.
	 */
	private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);

	/**
	 * 根据连接配置的大小写转换标识进行SQL解析
	 * 
	 * @param session
	 * @param sql
	 * @param excludeReservedWords
	 * @return
	 */
	public static SQLInfo parseSql(Session session, String sql, String... excludeReservedWords) {
		return ParseUtil.parseSql(isCaseSensitive(session), sql, excludeReservedWords);
	}

	/**
	 * 根据连接配置的大小写转换标识做SQL抽象语法树解析
	 * 
	 * @param session
	 * @param sql
	 * @param excludeReservedWords
	 * @return
	 */
	public static OMGObject getPlsqlObject(Session session, String sql, String... excludeReservedWords) {
		return ParseUtil.getPlsqlObject(isCaseSensitive(session), sql, excludeReservedWords);
	}

	/**
	 * 根据连接配置的大小写转换标识做SQL抽象语法树解析，并捕获异常
	 * 
	 * @param session
	 * @param sql
	 * @param excludeReservedWords
	 * @return
	 */
	public static Pair<OMGObject, Throwable> getPlsqlObjectWithThrowable(Session session, String sql,
			String... excludeReservedWords) {
		return ParseUtil.getPlsqlObjectWithThrowable(isCaseSensitive(session), sql, excludeReservedWords);
	}

	public static boolean isCaseSensitive(Session session) {
		// Defaults to true when there is no session or the session holds no Database under
		// "DATABASE"; only a stored Database can switch it off.
		boolean isCaseSensitive = true; // 默认区分大小写
		if (session != null) {
			Database db = (Database) session.get("DATABASE");
			isCaseSensitive = (db == null) ? true : db.isCaseSensitive();
		}
		return isCaseSensitive;
	}

	/**
	 * 获取用户权限SQL
	 */
	@Override
	public String getUserPrivSql(User user) {
		// A null user yields an empty string; otherwise each DDL statement for the user's grants
		// is followed by the platform line separator.
		if (user == null)
			return "";
		StringBuilder sql = new StringBuilder();
		List<Grant> grantList = roleDao.getGrants(null, user, 0);
		List<String> privDDLList = roleDao.getPrivilegeDDL(user.getFullName(), grantList);
		for (String privDDL : privDDLList) {
			sql.append(privDDL);
			sql.append(SystemUtil.LINE_SEPARATOR);
		}
		return sql.toString();

	}

	/**
	 * 获取表权限SQL语句
	 */
	@Override
	public String getTablePrivSql(Table table, Session session) {
		// Returns an empty string when the table is null, no session is given or current, the
		// acting user cannot be found, or no users or roles remain after the exclusions below.
		if (table == null) {
			return "";
		}
		if (session == null) {
			session = SessionContext.currentSession();
		}
		if (session == null) {
			return "";
		}

		StringBuilder sql = new StringBuilder();
		// When Globals.ZBMM is set, the acting user is looked up as SYSVIR; otherwise the
		// session's user name is used. The acting user's type selects which users and roles are
		// listed.
		User curUser = Globals.ZBMM ? userDao.getUser("SYSVIR") : userDao.getUser(session.getUserName());
		if (curUser == null) {
			return "";
		}
		List<User> userList = userDao.getUsers(curUser.getUserType());
		// 排除系统用户 SYSDBA、SYSSSO、SYSAUDITOR
		boolean remove = false;
		do {
			remove = false;
			// Only one element is removed per pass, and the for loop is left at once, because
			// removing through the list while its iterator continues would throw
			// ConcurrentModificationException; the do-while rescans until a pass removes nothing.
			for (User user : userList) {

				if (StringUtil.equals(user.getName(), "SYSDBA") || StringUtil.equals(user.getName(), "SYSSSO")
						|| StringUtil.equals(user.getName(), "SYSAUDITOR")) {
					userList.remove(user);
					remove = true;
					break;
				}
				remove = false;
			}
		} while (remove);
		List<Role> roleList = roleDao.getRoles(curUser.getUserType());
		// 排除系统角色 DBA、DB_POLICY_ADMIN、DB_AUDIT_ADMIN
		do {
			remove = false;
			for (Role role : roleList) {

				if (StringUtil.equals(role.getName(), "DBA") || StringUtil.equals(role.getName(), "DB_POLICY_ADMIN")
						|| StringUtil.equals(role.getName(), "DB_AUDIT_ADMIN")) {
					roleList.remove(role);
					remove = true;
					break;
				}
				remove = false;
			}
		} while (remove);
		// Users fill the front of the array and roles follow; for 3 users and 2 roles, slots 0-2
		// hold users and slots 3-4 hold roles.
		UserRole[] urs = new UserRole[userList.size() + roleList.size()];
		int i = 0;
		for (User user : userList) {
			urs[i++] = new UserRole(UserRole.TYPE_USER, user, null);
		}
		for (Role role : roleList) {
			urs[i++] = new UserRole(UserRole.TYPE_ROLE, null, role);
		}
		HashMap<String, Privilege[]> urObjPrivsMap = new HashMap<String, Privilege[]>();
		// 原始授权数据
		HashMap<String, Privilege[]> orgUrObjPrivsMap = new HashMap<String, Privilege[]>();
		for (UserRole ur : urs) {
			getUrObjPrivliege(ur, table, session, urObjPrivsMap, orgUrObjPrivsMap);
		}
		// Each call above adds an entry to both maps, so they are empty only when no users or
		// roles remained.
		if (urObjPrivsMap.size() == 0 && orgUrObjPrivsMap.size() == 0) {
			// 空的不用处理
			return "";
		}

		List<String> sqls = roleDao.builePrivilegeManageDDL(table.getFullName(), urObjPrivsMap, orgUrObjPrivsMap, false);
		for (String s : sqls) {
			sql.append(s).append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 获取表权限SQL语句
	 */
	@Override
	public String getTablePrivSql(Table table, String sessionUserName) {
		if (table == null)
			return "";

		StringBuilder sql = new StringBuilder();

		// Same steps as the session overload, but the acting user comes from the given name, and
		// the null session passed on below leaves SessionContext untouched.
		User curUser = Globals.ZBMM ? userDao.getUser("SYSVIR") : userDao.getUser(sessionUserName);
		if (curUser == null) {
			return "";
		}
		List<User> userList = userDao.getUsers(curUser.getUserType());
		// 排除系统用户 SYSDBA、SYSSSO、SYSAUDITOR
		boolean remove = false;
		do {
			remove = false;
			for (User user : userList) {

				if (StringUtil.equals(user.getName(), "SYSDBA") || StringUtil.equals(user.getName(), "SYSSSO")
						|| StringUtil.equals(user.getName(), "SYSAUDITOR")) {
					userList.remove(user);
					remove = true;
					break;
				}
				remove = false;
			}
		} while (remove);
		List<Role> roleList = roleDao.getRoles(curUser.getUserType());
		// 排除系统角色 DBA、DB_POLICY_ADMIN、DB_AUDIT_ADMIN
		do {
			remove = false;
			for (Role role : roleList) {

				if (StringUtil.equals(role.getName(), "DBA") || StringUtil.equals(role.getName(), "DB_POLICY_ADMIN")
						|| StringUtil.equals(role.getName(), "DB_AUDIT_ADMIN")) {
					roleList.remove(role);
					remove = true;
					break;
				}
				remove = false;
			}
		} while (remove);
		UserRole[] urs = new UserRole[userList.size() + roleList.size()];
		int i = 0;
		for (User user : userList) {
			urs[i++] = new UserRole(UserRole.TYPE_USER, user, null);
		}
		for (Role role : roleList) {
			urs[i++] = new UserRole(UserRole.TYPE_ROLE, null, role);
		}
		HashMap<String, Privilege[]> urObjPrivsMap = new HashMap<String, Privilege[]>();
		// 原始授权数据
		HashMap<String, Privilege[]> orgUrObjPrivsMap = new HashMap<String, Privilege[]>();
		for (UserRole ur : urs) {
			getUrObjPrivliege(ur, table, urObjPrivsMap, orgUrObjPrivsMap);
		}
		if (urObjPrivsMap.size() == 0 && orgUrObjPrivsMap.size() == 0) {
			// 空的不用处理
			return "";
		}

		List<String> sqls = roleDao.builePrivilegeManageDDL(table.getFullName(), urObjPrivsMap, orgUrObjPrivsMap, false);
		for (String s : sqls) {
			sql.append(s).append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 获取用户或角色的对象权限数据
	 * 
	 * @param ur
	 * @param obj
	 * @param urObjPrivsMap
	 */
	private Privilege[] getUrObjPrivliege(UserRole ur, Table obj, Session session,
			HashMap<String, Privilege[]> urObjPrivsMap, HashMap<String, Privilege[]> orgUrObjPrivsMap) {
		// urName stays empty if the type matches neither constant, so such entries share the key
		// "".
		String urName = "";
		switch (ur.getType()) {
		case UserRole.TYPE_USER:
			urName = ur.getUser().getFullName();
			break;
		case UserRole.TYPE_ROLE:
			urName = ur.getRole().getFullName();
			break;
		}
		// Results are cached by full name: a second UserRole with the same name gets the stored
		// array back without another DAO query.
		Privilege[] privs = urObjPrivsMap.get(urName);
		if (privs == null) {
			int j = 0;
			// One Privilege per name in SQLUtil.PRIV_TABLE_VIEW, in that order, each starting as
			// not granted.
			privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
			for (j = 0; j < privs.length; j++) {
				privs[j] = new Privilege();
				privs[j].setPrivName(SQLUtil.PRIV_TABLE_VIEW[j]);
			}
			if (session != null) {
				// Makes the given session current before the DAO queries below; with null,
				// whatever session is already current is used.
				SessionContext.setCurrentSession(session);
			}
			String objId = obj.getId();
			List<Privilege> orgObjPrivsList = null;
			if (ur.getType() == UserRole.TYPE_USER) {
				orgObjPrivsList = roleDao.getObjPrivileges(null, ur.getUser(), objId, "-1");
			} else {
				orgObjPrivsList = roleDao.getObjPrivileges(ur.getRole(), null, objId, "-1");
			}
			// A slot is marked granted, and takes its grant option, when the object's existing
			// privileges contain the same name; if only one existing privilege matches slot 2,
			// only slot 2 becomes granted, and names outside the array are ignored.
			for (j = 0; j < privs.length; j++) {
				for (Privilege priv : orgObjPrivsList) {
					if (StringUtil.equals(privs[j].getPrivName(), priv.getPrivName())) {
						privs[j].setBeGrant(true);
						privs[j].setCanGrant(priv.isCanGrant());
						break;
					}
				}

			}
			orgObjPrivsList.removeAll(orgObjPrivsList);
			orgUrObjPrivsMap.put(urName, convert(orgObjPrivsList.toArray()));
			urObjPrivsMap.put(urName, privs);
			return privs;
		}
		return privs;
	}

	private Privilege[] getUrObjPrivliege(UserRole ur, Table obj, HashMap<String, Privilege[]> urObjPrivsMap,
			HashMap<String, Privilege[]> orgUrObjPrivsMap) {
		return getUrObjPrivliege(ur, obj, null, urObjPrivsMap, orgUrObjPrivsMap);
	}

	private Privilege[] convert(Object[] objs) {
		// A null or empty input gives a zero-length array; otherwise each element is cast, so a
		// non-Privilege element throws ClassCastException.
		if (objs == null || objs.length == 0) {
			return new Privilege[0];
		}
		Privilege[] privs = new Privilege[objs.length];
		for (int i = 0; i < privs.length; i++) {
			privs[i] = (Privilege) objs[i];
		}
		return privs;
	}

}
