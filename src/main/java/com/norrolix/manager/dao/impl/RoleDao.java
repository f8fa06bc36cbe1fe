/*
 * Reads and changes database roles and their grants by building SQL text against the catalog
 * tables SYSOBJECTS, SYSGRANTS and SYSCOLUMNS. Query methods pair a SELECT string with an
 * anonymous ResultSetProcessor and hand both to the inherited select. Write methods first build a
 * list of statements with a build*DDL or get*AuthSqls method, then run it with the inherited
 * executes or update, so callers can also ask for the statements without running them. Grant text
 * comes from the three setSqls overloads and from the two object-type builders, which emit
 * procedural blocks that loop over every object of one kind in a schema. The class keeps no
 * fields; each call works on its own builders.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.Grant;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.Views;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 角色操作类
 */
@Service
public class RoleDao extends ToolJdbcDao implements IRoleDao {

	/**
	 * 获取所有自定义角色
	 */
	@Override
	public List<Role> getRoles() {
		// Passes -1, which getRoles(int) and the full overload treat as no filter on info1.
		return getRoles(-1);
	}

	@Override
	public List<Role> getRoles(int userType) {
		// No symbol, no paging and no ordering object, so the result is sorted by NAME.
		return getRoles(null, false, false, 0, 0, userType, null);
	}

	/**
	 * 查询满足条件的自定义角色
	 * 
	 * @param symbol
	 *            角色名匹配字符串
	 * @param name
	 *            角色 true:根据名字查询 false:角色属性查询
	 * @param like
	 *            角色名匹配符的类型 true:模糊查询 false:精确查询
	 * @param pageSize
	 *            >0:有效的每页行数, 0:默认没有分页
	 * @param pageNum
	 * @param userType
	 *            -1:所有类型的角色 0:数据库用户 1:操作系统用户 2:LDAP用户
	 * @param obj
	 * @return
	 */
	@Override
	public List<Role> getRoles(String symbol, boolean name, boolean like,
			long pageSize, long pageNum, int userType, OrderByObject obj) {
		// Maps each row in SELECT order: id, name, info1 as an int, valid and crtdate.
		ResultSetProcessor<List<Role>> rsp = new ResultSetProcessor<List<Role>>() {
			@Override
			public List<Role> process(ResultSet rs) throws SQLException {
				List<Role> list = new ArrayList<Role>();
				while (rs.next()) {
					Role r = new Role();
					r.setId(rs.getString(1));
					r.setName(rs.getString(2));
					r.setUserType(rs.getInt(3));
					// The valid column must not be null here; only an exact upper-case "Y" counts
					// as enabled, unlike the case-insensitive grantable checks further down.
					r.setEnable(rs.getString(4).equals("Y"));
					// trimToEmpty keeps a null creation date from reaching the model.
					r.setCreateDate(StringUtil.trimToEmpty(rs.getString(5)));
					list.add(r);
				}
				return list;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		// Paging needs both values above zero. The first number after top is pageSize*(pageNum-1)
		// and the second is pageSize, so pageSize 20 and pageNum 3 give "select top 40, 20", the
		// 20 rows after the first 40.
		if (pageSize > 0 && pageNum > 0) {
			sql.append("select top ").append(pageSize * (pageNum - 1))
					.append(", ").append(pageSize);
		} else {
			sql.append("select ");
		}
		// Restricts the catalog to UR objects of subtype ROLE and leaves out rows whose info2
		// equals 1; a null info2 is kept.
		sql.append(" id, name, info1, valid, crtdate from sysobjects where type$='UR' and subtype$='ROLE' and (info2 is null or info2!=1)");
		// -1 means every user type; any other value is appended as a number and compared with
		// info1.
		if (userType != -1) {
			sql.append(new StringBuilder(" and info1=").append(userType)
					.toString());
		}
		// The match condition comes from getSymbolStr, which receives the name and like flags
		// unchanged.
		if (StringUtil.isNotEmpty(symbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(symbol, name, like));
		}
		if (obj != null) {
			// A caller that has not picked an order is switched to NAME ascending, and this change
			// is written back into the caller's OrderByObject.
			if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
				obj.setColIndex(1);
				obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
			}
			sql.append(" ORDER BY ");
			// colIndex must lie between 1 and 4; any other value appends no column name after
			// ORDER BY.
			switch (obj.getColIndex()) {
			case 1:
				sql.append("NAME");
				break;
			case 2:
				sql.append("INFO1");
				break;
			case 3:
				sql.append("VALID");
				break;
			case 4:
				sql.append("CRTDATE");
				break;
			default:
				break;
			}
			// Any order type other than ASC or DESC adds no keyword, so the database's default
			// direction applies.
			switch (obj.getOrderByType()) {
			case OrderByObject.ORDER_TYPE_ASC:
				sql.append(" ASC");
				break;
			case OrderByObject.ORDER_TYPE_DESC:
				sql.append(" DESC");
				break;
			}
		} else {
			sql.append(" ORDER BY NAME");
		}
		return super.select(sql.toString(), rsp);
	}

	/**
	 * 获取满足条件的自定义角色的数量
	 * 
	 * @param symbol
	 *            角色名匹配字符串
	 * @param name
	 *            角色 true:根据名字查询 false:角色属性查询
	 * @param like
	 *            角色名匹配符的类型 true:模糊查询 false:精确查询
	 * @param userType
	 *            -1:所有类型的角色 0:数据库用户 1:操作系统用户 2:LDAP用户
	 * @return
	 */
	@Override
	public int getRolesCount(String symbol, boolean name, boolean like,
			int userType) {
		// Counts by fetching every matching row without paging and taking the list size, so the
		// cost grows with the number of roles.
		return getRoles(symbol, name, like, 0, 0, userType, null).size();
	}

	/**
	 * 删除自定义角色
	 * 
	 * @param role
	 *            删除的角色对象
	 * @param cascade
	 *            true:递归删除所有相关对象 false:有对象时不能删除
	 */
	@Override
	public void dropRole(Role role, boolean cascade) {
		// Runs the single statement from buildDropDDL; with cascade false the statement carries no
		// keyword and the database default applies.
		super.update(buildDropDDL(role, cascade));
	}

	@Override
	public Role createRole(Role role, Privilege[] rolePrivs,
			Privilege[] sysPrivs, HashMap<String, Privilege[]> objPrivs,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		// All statements are built before any are run, so a failure while building runs none of
		// them.
		List<String> sqlList = buildRoleCreateDDL(role, rolePrivs, sysPrivs,
				objPrivs, objTypePrivsMap);
		executes(sqlList);

		// Reloads the new role by its exact name so that the id and creation date set by the
		// database reach the returned object. Each matching row is copied into role in turn; with
		// no row, role keeps the caller's values.
		List<Role> lr = getRoles(role.getName(), true, false, 0, 0, -1, null);
		for (Role r : lr) {
			role.reset(r);
		}
		return role;
	}

	@Override
	public List<String> buildRoleCreateDDL(Role role, Privilege[] rolePrivs,
			Privilege[] sysPrivs, HashMap<String, Privilege[]> objPrivs,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		// The full name serves as the object of "create role" and as the grantee of every grant
		// that follows.
		String fullName = role.getFullName();
		List<String> sqlList = new ArrayList<String>();
		sqlList.add(new StringBuilder("create role ").append(fullName)
				.append(";").toString());
		// Role privileges start at index 0 but system privileges at index 1, so the first element
		// of sysPrivs is never granted by this path.
		List<String> gsqlList = getCreateAuthSqls(fullName, rolePrivs, 0,
				sysPrivs, 1, objPrivs, objTypePrivsMap);
		for (String sql : gsqlList) {
			sqlList.add(sql);
		}
		return sqlList;
	}

	/**
	 * 角色创建时，所有相关授权信息的创建语句
	 * 
	 * @param fullGranteeName
	 *            被授权者名字
	 * @param rolePrivs
	 *            用户拥有的角色
	 * @param rolePrivsBeginIndex
	 *            角色授权开始位置
	 * @param sysPrivs
	 *            用户拥有的系统权限
	 * @param sysPrivsBeginIndex
	 *            系统权限授权开始位置
	 * @param objPrivsMap
	 *            用户拥有的对象权限
	 * @param objTypePrivsMap
	 * @return
	 */
	@Override
	public List<String> getCreateAuthSqls(String fullGranteeName,
			Privilege[] rolePrivs, int rolePrivsBeginIndex,
			Privilege[] sysPrivs, int sysPrivsBeginIndex,
			HashMap<String, Privilege[]> objPrivsMap,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		// 授权SQL
		List<String> sqlList = new ArrayList<String>();
		// Both builders start as "grant " (6 characters), so a length above 6 later shows that
		// setSqls added at least one privilege to that builder.
		StringBuilder sqlWith = new StringBuilder("grant ");// GRANT
															// OPTION权限的授权语句
		StringBuilder sqlNoWith = new StringBuilder("grant ");// 没有GRANT
																// OPTION权限的授权语句
		// 角色授权语句
		setSqls(rolePrivs, rolePrivsBeginIndex, true, sqlWith, sqlNoWith, null,
				fullGranteeName, true);
		// The statement without grant or admin option is listed before the one with it, for each
		// group of privileges.
		if (sqlNoWith.length() > 6) {
			sqlList.add(new StringBuilder(sqlNoWith.toString()).append(";")
					.toString());
		}
		if (sqlWith.length() > 6) {
			sqlList.add(new StringBuilder(sqlWith.toString()).append(";")
					.toString());
		}
		// 系统权限授权语句
		sqlWith = new StringBuilder("grant ");
		// Fresh builders are needed because setSqls appends the grantee clause to the ones used
		// for roles.
		sqlNoWith = new StringBuilder("grant ");
		setSqls(sysPrivs, sysPrivsBeginIndex, false, sqlWith, sqlNoWith, null,
				fullGranteeName, true);
		if (sqlNoWith.length() > 6) {
			sqlList.add(new StringBuilder(sqlNoWith.toString()).append(";")
					.toString());
		}
		if (sqlWith.length() > 6) {
			sqlList.add(new StringBuilder(sqlWith.toString()).append(";")
					.toString());
		}
		// 对象权限授权语句
		if (objPrivsMap != null && objPrivsMap.size() > 0) {
			// HashMap iteration order is unspecified, so statements for different objects may come
			// out in any order between runs.
			Set<String> keySet = objPrivsMap.keySet();
			for (String key : keySet) {
				sqlWith = new StringBuilder("grant ");
				sqlNoWith = new StringBuilder("grant ");
				Privilege[] privs = objPrivsMap.get(key);
				// An object's array whose first entry is named ALL is granted from index 1, so
				// that entry is not emitted itself; an empty array or any other first name starts
				// at 0.
				int beginIndex = (privs.length > 0 && StringUtil.equals(
						privs[0].getPrivName(), "ALL")) ? 1 : 0;
				setSqls(privs, beginIndex, false, sqlWith, sqlNoWith, key,
						fullGranteeName, false);
				if (sqlNoWith.length() > 6) {
					sqlList.add(new StringBuilder(sqlNoWith.toString())
							.append(";").toString());
				}
				if (sqlWith.length() > 6) {
					sqlList.add(new StringBuilder(sqlWith.toString())
							.append(";").toString());
				}
			}
		}

		// Adds one block for each object kind in the map; kinds with no selected privilege give an
		// empty string and are left out.
		if (objTypePrivsMap != null && objTypePrivsMap.size() > 0) {
			String sql;
			Set<DatabaseObject> dbTypKeySet = objTypePrivsMap.keySet();
			for (DatabaseObject objs : dbTypKeySet) {
				Privilege[] privs = objTypePrivsMap.get(objs);
				sql = buildCreateObjTypePrivSql(privs, fullGranteeName, objs);
				if (StringUtil.isNotEmpty(sql)) {
					sqlList.add(sql);
				}
			}
		} else {
			return sqlList;
		}
		return sqlList;
	}

	/**
	 * Builds a grant that covers every object of one kind in a schema. For Columns it is a
	 * BEGIN/END block granting directly on the column's table; for the other kinds it is a DECLARE
	 * block that loops a cursor over the catalog and runs one dynamic grant per object. objs must
	 * be one of the kinds tested below for the schema and subtype to be filled.
	 */
	private String buildCreateObjTypePrivSql(Privilege[] privs,
			String fullGranteeName, DatabaseObject objs) {
		StringBuilder sqlWith = new StringBuilder("grant ");// GRANT
															// OPTION权限的授权语句
		StringBuilder sqlNoWith = new StringBuilder("grant ");// 没有GRANT
																// OPTION权限的授权语句
		int i = 0;
		// With more than one element the first is skipped; a single-element array is used as it
		// stands, so [ALL] alone grants ALL.
		if (privs.length > 1) {
			i = 1;
		}
		for (; i < privs.length; i++) {
			String privName = privs[i].getPrivName();
			if (privs[i].isCanGrant()) {
				sqlWith.append(new StringBuilder(privName).append(",")
						.toString());
			} else if (privs[i].isBeGrant()) {
				sqlNoWith.append(new StringBuilder(privName).append(",")
						.toString());
			}
		}
		// Neither builder ends with a comma when no privilege had either flag set, and the empty
		// string tells the caller to add nothing.
		if (sqlNoWith.charAt(sqlNoWith.length() - 1) != ','
				&& sqlWith.charAt(sqlWith.length() - 1) != ',') {
			return "";
		}

		String schema = "";
		String subType = "";
		if (objs instanceof Tables) {// 表
			schema = ((Tables) objs).getSchema().getName();
			// Tables are limited to STAB and UTAB rows whose PID is -1 or 0; the extra condition
			// rides inside the subtype text placed after IN.
			subType = "('STAB','UTAB')  AND (PID=-1 OR PID=0)";
		} else if (objs instanceof Views) {// 视图
			schema = ((Views) objs).getSchema().getName();
			subType = "('VIEW')";
		} else if (objs instanceof Columns) {// 表列
			// Column grants name the column's table directly instead of looping over the catalog,
			// and the privilege names carry no column list.
			Table table = ((Columns) objs).getTable();
			StringBuilder sql = new StringBuilder();
			sql.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
			// The trailing comma is removed before the ON clause, so [SELECT canGrant, INSERT
			// beGrant] on table "S"."T" for R yields "INSERT ON "S"."T" TO R;" and then "SELECT ON
			// "S"."T" TO R with grant option;".
			if (sqlNoWith.charAt(sqlNoWith.length() - 1) == ',') {
				sqlNoWith.deleteCharAt(sqlNoWith.length() - 1);
				sql.append(sqlNoWith).append(" ON ")
						.append(table.getFullName()).append(" TO ")
						.append(fullGranteeName).append(";").append(StringUtil.LINE_SEPARATOR);
			}
			if (sqlWith.charAt(sqlWith.length() - 1) == ',') {
				sqlWith.deleteCharAt(sqlWith.length() - 1);
				sql.append(sqlWith).append(" ON ")
						.append(table.getFullName()).append(" TO ")
						.append(fullGranteeName).append(" with grant option;").append(StringUtil.LINE_SEPARATOR);
			}
			sql.append("  END;");
			return sql.toString();
		} else if (objs instanceof Procedures || objs instanceof Functions) {// 存储过程、函数
			// Procedures and Functions share the PROC subtype and are read through the Procedures
			// cast.
			schema = ((Procedures) objs).getSchema().getName();
			subType = "('PROC')";
		} else if (objs instanceof Sequences) {// 序列
			schema = ((Sequences) objs).getSchema().getName();
			subType = "('SEQ')";
		} else if (objs instanceof Packages) {// 包
			schema = ((Packages) objs).getSchema().getName();
			subType = "('PKG')";
		} else if (objs instanceof Classes) {// 类
			schema = ((Classes) objs).getSchema().getName();
			subType = "('CLASS')";
		} else if (objs instanceof Domains) {// 域
			schema = ((Domains) objs).getSchema().getName();
			subType = "('DOMAIN')";
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DECLARE").append(StringUtil.LINE_SEPARATOR);
		sql.append("    SQLSTMT STRING;").append(StringUtil.LINE_SEPARATOR);
		// The schema name is embedded once as a string literal, hence the single-quote handling
		// here, and later as a quoted identifier, hence the double-quote handling.
		sql.append(
				"    CURSOR CUR FOR SELECT ID,NAME  FROM SYSOBJECTS  WHERE  TYPE$ = 'SCHOBJ' AND SUBTYPE$ IN ")
				.append(subType)
				.append(" AND  SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME='")
				.append(SQLUtil.processSingleQuoteOfName(schema)).append("' );").append(StringUtil.LINE_SEPARATOR);
		sql.append("    TYPE MYREC IS CUR%ROWTYPE;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    REC_V MYREC;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    BEGIN").append(StringUtil.LINE_SEPARATOR);
		sql.append("    FOR REC_V IN CUR LOOP").append(StringUtil.LINE_SEPARATOR);
		// Each loop pass builds text such as 'SELECT,INSERT ON "S"."'|| REC_V.NAME || '" TO R;'
		// and runs it with EXECUTE IMMEDIATE, one grant per object the cursor returns.
		if (sqlNoWith.charAt(sqlNoWith.length() - 1) == ',') {
			sqlNoWith.deleteCharAt(sqlNoWith.length() - 1);
			sql.append("    SQLSTMT = '").append(sqlNoWith)
					.append(" ON \"")
					.append(SQLUtil.processDoubleQuoteOfName(schema))
					.append("\".\"'|| REC_V.NAME  || '\" TO ")
					.append(fullGranteeName).append(";").append("';")
					.append(StringUtil.LINE_SEPARATOR);
			sql.append("    EXECUTE IMMEDIATE SQLSTMT;").append(StringUtil.LINE_SEPARATOR);
		}
		if (sqlWith.charAt(sqlWith.length() - 1) == ',') {
			sqlWith.deleteCharAt(sqlWith.length() - 1);
			sql.append(" SQLSTMT = '").append(sqlWith)
					.append(" ON \"")
					.append(SQLUtil.processDoubleQuoteOfName(schema))
					.append("\".\"'|| REC_V.NAME  || '\" TO ")
					.append(fullGranteeName).append(" with grant option")
					.append(";").append("';").append(StringUtil.LINE_SEPARATOR);
			sql.append(" EXECUTE IMMEDIATE SQLSTMT;").append(StringUtil.LINE_SEPARATOR);
		}
		sql.append("    END LOOP;").append(StringUtil.LINE_SEPARATOR);
		// The block commits its own work after the loop ends.
		sql.append("    COMMIT;").append(StringUtil.LINE_SEPARATOR);
		sql.append("END;");
		return sql.toString();
	}

	/**
	 * 创建SQL语句
	 * 
	 * @param privs
	 *            角色或系统权限
	 * @param beginIndex
	 *            授权开始位置
	 * @param useRole
	 *            true:使用角色 false:使用系统权限
	 * @param sqlWith
	 *            GRANT OPTION权限的授权语句
	 * @param sqlNoWith
	 *            没有GRANT OPTION权限的授权语句
	 * @param fullObjName
	 *            对象名
	 * @param fullGranteeName
	 *            用户名
	 * @param useAdmin
	 *            true:使用admin option false:使用grant option
	 */
	public void setSqls(Privilege[] privs, int beginIndex, boolean useRole,
			StringBuilder sqlWith, StringBuilder sqlNoWith,
			String fullObjName, String fullGranteeName, boolean useAdmin) {
		// A full object name with two or more quote-dot-quote separators is read as schema, table
		// and column; the column becomes a suffix on each privilege and the rest becomes the ON
		// target.
		boolean col = false;
		String colName = "";
		if (fullObjName != null && isColumnObj(fullObjName)) {
			col = true;
			String[] names = getColumnAndObjName(fullObjName);
			colName = names[0];
			fullObjName = names[1];
		}
		// Privileges with canGrant go to sqlWith; those with only beGrant go to sqlNoWith; entries
		// with neither flag are left out.
		for (int i = beginIndex; i < privs.length; i++) {
			// For roles the role name is wrapped in double quotes as given, with no escaping of
			// quotes inside it, unlike the private overload used when modifying.
			String privName = useRole ? new StringBuilder("\"").append(
					privs[i].getRoleName()).append("\"").toString() : privs[i]
					.getPrivName();
			if (col) {
				// With column "C", SELECT becomes SELECT("C").
				privName = new StringBuilder(privName).append("(")
						.append(colName).append(")").toString();
			}
			if (privs[i].isCanGrant()) {
				sqlWith.append(new StringBuilder(privName).append(",")
						.toString());
			} else if (privs[i].isBeGrant()) {
				sqlNoWith.append(new StringBuilder(privName).append(",")
						.toString());
			}
		}
		// A trailing comma exists only if something was appended, because "grant " ends in a
		// space. For privileges SELECT (canGrant) and INSERT (beGrant) on "S"."T" for R this gives
		// "grant INSERT on "S"."T" to R" and "grant SELECT on "S"."T" to R with grant option";
		// callers add the semicolon.
		if (sqlNoWith.charAt(sqlNoWith.length() - 1) == ',') {
			sqlNoWith.deleteCharAt(sqlNoWith.length() - 1);
			if (fullObjName != null) {
				sqlNoWith.append(new StringBuilder(" on ").append(fullObjName)
						.toString());
			}
			sqlNoWith.append(new StringBuilder(" to ").append(fullGranteeName)
					.toString());
		}
		if (sqlWith.charAt(sqlWith.length() - 1) == ',') {
			sqlWith.deleteCharAt(sqlWith.length() - 1);
			if (fullObjName != null) {
				sqlWith.append(new StringBuilder(" on ").append(fullObjName)
						.toString());
			}
			// Role and system grants pass useAdmin true and get "with admin option"; object grants
			// pass false and get "with grant option".
			sqlWith.append(new StringBuilder(" to ").append(fullGranteeName)
					.append(useAdmin ? " with admin option"
							: " with grant option")
					.toString());
		}
	}

	/**
	 * 修改角色，添加或撤销权限
	 * 
	 * @param role
	 *            授权角色对象
	 * @param rolePrivs
	 *            角色拥有的角色
	 * @param orgRolePrivs
	 *            用户原始的角色权限
	 * @param sysPrivs
	 *            用户拥有的系统权限
	 * @param orgSysPrivs
	 *            用户原始的系统权限
	 * @param objPrivsMap
	 *            用户拥有的对象权限
	 * @param orgObjPrivsMap
	 *            用户原始的对象权限
	 * @param cascade
	 *            true:递归撤销所有相关对象
	 */
	@Override
	public Role modifyRole(Role role, Privilege[] rolePrivs,
			Privilege[] orgRolePrivs, Privilege[] sysPrivs,
			Privilege[] orgSysPrivs, HashMap<String, Privilege[]> objPrivs,
			HashMap<String, Privilege[]> orgObjPrivs, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		// The statements are built from the difference between the current and original arrays, so
		// entries that did not change produce no statement.
		List<String> sqlList = buildRoleModifyDDL(role, rolePrivs,
				orgRolePrivs, sysPrivs, orgSysPrivs, objPrivs, orgObjPrivs,
				cascade, objTypePrivsMap);
		executes(sqlList);
		// The role is read back by passing its id as the symbol with name false; the query must
		// return at least one row or get(0) throws.
		return getRoles(role.getId(), false, false, 0, 0, -1, null).get(0);
	}

	@Override
	public List<String> buildRoleModifyDDL(Role role, Privilege[] rolePrivs,
			Privilege[] orgRolePrivs, Privilege[] sysPrivs,
			Privilege[] orgSysPrivs, HashMap<String, Privilege[]> objPrivsMap,
			HashMap<String, Privilege[]> orgObjPrivsMap, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		String fullName = role.getFullName();
		// The role's id is passed along for the URID filter in the generated object-type blocks,
		// and its full name becomes the grantee.
		return getModifyAuthSqls(role.getId(), fullName, rolePrivs,
				orgRolePrivs, sysPrivs, orgSysPrivs, objPrivsMap,
				orgObjPrivsMap, cascade, objTypePrivsMap);
	}

	/**
	 * 修改用户、角色时，所有相关授权信息的创建语句
	 * 
	 * @param fullGranteeName
	 *            被授权者名字
	 * @param rolePrivs
	 *            用户拥有的角色
	 * @param orgRolePrivs
	 *            用户原始的角色
	 * @param sysPrivs
	 *            用户拥有的系统权限
	 * @param orgSysPrivs
	 *            用户原始的系统权限
	 * @param objPrivsMap
	 *            用户拥有的对象权限
	 * @param orgObjPrivsMap
	 *            用户原始的对象权限
	 * @param cascade
	 *            是否级联操作
	 * @param objTypePrivsMap
	 * @return
	 */
	@Override
	public List<String> getModifyAuthSqls(String uId, String fullGranteeName,
			Privilege[] rolePrivs, Privilege[] orgRolePrivs,
			Privilege[] sysPrivs, Privilege[] orgSysPrivs,
			HashMap<String, Privilege[]> objPrivsMap,
			HashMap<String, Privilege[]> orgObjPrivsMap, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		List<String> sqls = new ArrayList<String>();
		// Roles are compared from index 0 and system privileges from index 1, matching the start
		// indices used on creation.
		setSqls(fullGranteeName, rolePrivs, orgRolePrivs, sqls, true, 0);
		setSqls(fullGranteeName, sysPrivs, orgSysPrivs, sqls, false, 1);
		// objPrivsMap must not be null, and orgObjPrivsMap must hold an array for every key in it,
		// since the diff loops over that array's length.
		if (objPrivsMap.size() != 0) {
			Set<String> keysSet = objPrivsMap.keySet();
			for (String key : keysSet) {
				Privilege[] objPrivs = objPrivsMap.get(key);
				Privilege[] orgObjPrivs = orgObjPrivsMap.get(key);
				setSqls(fullGranteeName, objPrivs, orgObjPrivs, sqls, key,
						cascade);
			}
		}
		if (objTypePrivsMap != null && objTypePrivsMap.size() > 0) {
			String sql;
			Set<DatabaseObject> dbTypKeySet = objTypePrivsMap.keySet();
			for (DatabaseObject objs : dbTypKeySet) {
				Privilege[] privs = objTypePrivsMap.get(objs);
				sql = "";
				// Each object kind gives one procedural block, or an empty string when no
				// privilege in its array has a flag set.
				sql = buildModifyObjTypePrivSql(privs, uId, fullGranteeName,
						objs, cascade);
				if (StringUtil.isNotEmpty(sql)) {
					sqls.add(sql);
				}
			}
		} else {
			return sqls;
		}
		return sqls;
	}

	/**
	 * Builds a block that, for every object of one kind (or every column of one table), compares
	 * the requested privileges with the rows already in SYSGRANTS for uid and runs one GRANT or
	 * REVOKE per privilege that differs. The choice is made inside the database at run time, not
	 * in Java.
	 */
	private String buildModifyObjTypePrivSql(Privilege[] privs, String uid,
			String fullGranteeName, DatabaseObject objs, boolean cascade) {
		String schema = "";
		String subType = "";
		boolean isColumn = false;
		Table colTab = null;
		if (objs instanceof Tables) {// 表
			schema = ((Tables) objs).getSchema().getName();
			subType = "('STAB','UTAB') AND (PID=-1 OR PID=0)";
		} else if (objs instanceof Views) {// 视图
			schema = ((Views) objs).getSchema().getName();
			subType = "('VIEW')";
		} else if (objs instanceof Columns) {// 表列
			// For columns the cursor walks SYSCOLUMNS of the table's id, and REC_V.NAME then holds
			// the column name, not an object name.
			colTab = ((Columns) objs).getTable();
			isColumn = true;
		} else if (objs instanceof Procedures || objs instanceof Functions) {// 存储过程、函数
			schema = ((Procedures) objs).getSchema().getName();
			subType = "('PROC')";
		} else if (objs instanceof Sequences) {// 序列
			schema = ((Sequences) objs).getSchema().getName();
			subType = "('SEQ')";
		} else if (objs instanceof Packages) {// 包
			schema = ((Packages) objs).getSchema().getName();
			subType = "('PKG')";
		} else if (objs instanceof Classes) {// 类
			schema = ((Classes) objs).getSchema().getName();
			subType = "('CLASS')";
		} else if (objs instanceof Domains) {// 域
			schema = ((Domains) objs).getSchema().getName();
			subType = "('DOMAIN')";
		}

		StringBuilder sql = new StringBuilder();
		sql.append("DECLARE").append(StringUtil.LINE_SEPARATOR);
		sql.append("    SQLSTMT STRING;").append(StringUtil.LINE_SEPARATOR);
		if (isColumn) {
			sql.append(
					"    CURSOR CUR FOR SELECT NAME,ID,COLID FROM SYSCOLUMNS WHERE ID=")
					.append(colTab.getId()).append(";").append(StringUtil.LINE_SEPARATOR);
		} else {
			sql.append(
					"    CURSOR CUR FOR SELECT ID,NAME  FROM SYSOBJECTS  WHERE  TYPE$ = 'SCHOBJ' AND SUBTYPE$ IN ")
					.append(subType)
					.append(" AND  SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME='")
					.append(SQLUtil.processSingleQuoteOfName(schema)).append("' );").append(StringUtil.LINE_SEPARATOR);
		}
		sql.append("    TYPE MYREC IS CUR%ROWTYPE;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    REC_V MYREC;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    OBJ_PRIV CURSOR;").append(StringUtil.LINE_SEPARATOR);
		// Each record pairs the requested state (name, beGrant, canGrant, action flag) with the
		// existing grant's name and grantable value; the existing pair is null when no grant
		// exists.
		sql.append(
				"    TYPE R_PRIV IS RECORD (CUR_PRIV_NAME varchar(128),CUR_BE_GRANT CHAR(1),CUR_CAN_GRANT CHAR(1),CUR_IS_GRANT CHAR(1),ORG_PRIV_NAME varchar(128),ORG_CAN_GRANT CHAR(1)); ")
				.append(StringUtil.LINE_SEPARATOR);
		sql.append("    TYPE T_PRIV IS TABLE OF R_PRIV;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    t_p T_PRIV;").append(StringUtil.LINE_SEPARATOR);
		sql.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
		sql.append("    FOR REC_V IN CUR LOOP").append(StringUtil.LINE_SEPARATOR);
		sql.append("    OPEN OBJ_PRIV FOR  WITH").append(StringUtil.LINE_SEPARATOR);
		sql.append(
				"                       CUR_PRIVS(PRIV_NAME, BE_GRANT,CAN_GRANT,ISGRANT) AS")
				.append(StringUtil.LINE_SEPARATOR);
		sql.append("                       (").append(StringUtil.LINE_SEPARATOR);
		boolean first = true;
		int index = 1;
		// As on creation, a single-element array is read from index 0 and a longer one from index
		// 1.
		if (privs.length == 1) {
			index = 0;
		}

		for (int i = index; i < privs.length; i++) {
			// Only privileges with beGrant or canGrant become rows of the CUR_PRIVS derived table,
			// joined by union; the fourth column is Y only when getPrivActionType() returns 1.
			if (privs[i].isBeGrant() || privs[i].isCanGrant()) {
				if (!first) {
					sql.append(
							"                         union ").append(StringUtil.LINE_SEPARATOR);
				}
				sql.append(
						new StringBuilder(
								"                         SELECT '")
								.append(privs[i].getPrivName())
								.append("','")
								.append(privs[i].isBeGrant() ? "Y" : "N")
								.append("','")
								.append(privs[i].isCanGrant() ? "Y" : "N")
								.append("','")
								.append((privs[i].getPrivActionType() == 1 ? "Y"
										: "N")).append("' FROM DUAL ")
								.toString()).append(StringUtil.LINE_SEPARATOR);
				if (first) {
					first = false;
				}
			}
		}
		// No row was added, so there is nothing to compare and the caller adds no statement.
		if (first) {
			return "";
		}

		sql.append("                       )").append(StringUtil.LINE_SEPARATOR);
		// The left join keeps every requested privilege and attaches the existing SYSGRANTS row
		// for the same object, column (REC_V.COLID for columns, -1 otherwise) and URID whose
		// privilege name matches.
		sql.append(
				"                       SELECT CUR_PRIVS.*,SF_GET_SYS_PRIV(ORG_PRIV. PRIVID),ORG_PRIV.GRANTABLE from CUR_PRIVS  LEFT JOIN  (SELECT * FROM SYSGRANTS WHERE OBJID=REC_V.ID AND COLID =")
				.append((isColumn ? "REC_V.COLID" : "-1"))
				.append(new StringBuilder(" AND URID=").append(uid).append(")")
						.append(" ORG_PRIV   ON CUR_PRIVS.PRIV_NAME=SF_GET_SYS_PRIV(ORG_PRIV.PRIVID);").toString())
				.append(StringUtil.LINE_SEPARATOR);
		sql.append("  FETCH OBJ_PRIV BULK COLLECT INTO  t_p;").append(StringUtil.LINE_SEPARATOR);
		sql.append("  CLOSE OBJ_PRIV;").append(StringUtil.LINE_SEPARATOR);
		sql.append("  FOR I IN 1..t_p.COUNT LOOP").append(StringUtil.LINE_SEPARATOR);
		sql.append("    SQLSTMT:=NULL;").append(StringUtil.LINE_SEPARATOR);
		// When the action flag is Y, canGrant Y grants with grant option; otherwise a privilege
		// with no existing row is granted plainly; otherwise an existing grant with grant option
		// loses only that option.
		sql.append("  IF(t_p(I).CUR_IS_GRANT ='Y' ) THEN").append(StringUtil.LINE_SEPARATOR);
		sql.append("     IF (t_p(I).CUR_CAN_GRANT='Y' ) THEN").append(StringUtil.LINE_SEPARATOR);
		sql.append("       SQLSTMT=").append(
				buildPrivSql(true, true, isColumn, colTab, schema,
						fullGranteeName, cascade));
		sql.append("     ELSE ").append(StringUtil.LINE_SEPARATOR);
		sql.append("       IF(t_p(I).ORG_PRIV_NAME is null) THEN").append(StringUtil.LINE_SEPARATOR);
		sql.append("         SQLSTMT= ").append(
				buildPrivSql(true, false, isColumn, colTab, schema,
						fullGranteeName, cascade));
		sql.append("       ELSE").append(StringUtil.LINE_SEPARATOR);
		sql.append("         IF(t_p(I).ORG_CAN_GRANT='Y')  THEN").append(StringUtil.LINE_SEPARATOR);
		sql.append("           SQLSTMT=").append(
				buildPrivSql(false, true, isColumn, colTab, schema,
						fullGranteeName, cascade));
		sql.append("         END IF;").append(StringUtil.LINE_SEPARATOR);
		sql.append("       END IF;").append(StringUtil.LINE_SEPARATOR);
		sql.append("     END IF;").append(StringUtil.LINE_SEPARATOR);
		// When the action flag is not Y, beGrant Y on an existing grant revokes the privilege;
		// otherwise canGrant Y on an existing grantable row revokes only the grant option.
		sql.append("  ELSE").append(StringUtil.LINE_SEPARATOR);
		sql.append(
				"     IF(t_p(I).CUR_BE_GRANT ='Y' && t_p(I).ORG_PRIV_NAME is not null) THEN")
				.append(StringUtil.LINE_SEPARATOR);
		sql.append("       SQLSTMT= ").append(
				buildPrivSql(false, false, isColumn, colTab, schema,
						fullGranteeName, cascade));
		sql.append("     ELSE").append(StringUtil.LINE_SEPARATOR);
		sql.append(
				"       IF(t_p(I).CUR_CAN_GRANT ='Y' && t_p(I).ORG_CAN_GRANT ='Y') THEN")
				.append(StringUtil.LINE_SEPARATOR);
		sql.append("         SQLSTMT=").append(
				buildPrivSql(false, true, isColumn, colTab, schema,
						fullGranteeName, cascade));
		sql.append("        END IF;").append(StringUtil.LINE_SEPARATOR);
		sql.append("     END IF;").append(StringUtil.LINE_SEPARATOR);
		sql.append("  END IF;").append(StringUtil.LINE_SEPARATOR);
		// SQLSTMT is reset to null for each record, so records that fit no branch run nothing.
		sql.append("  IF(SQLSTMT IS NOT NULL) THEN").append(StringUtil.LINE_SEPARATOR);
		sql.append("     EXECUTE IMMEDIATE SQLSTMT;").append(StringUtil.LINE_SEPARATOR);
		sql.append("  END IF;").append(StringUtil.LINE_SEPARATOR);
		sql.append("  END LOOP; ").append(StringUtil.LINE_SEPARATOR);
		sql.append("    END LOOP;").append(StringUtil.LINE_SEPARATOR);
		sql.append("    COMMIT;").append(StringUtil.LINE_SEPARATOR);
		sql.append("END;");
		return sql.toString();
	}

	/**
	 * Returns an expression in the block's language that joins literals with the record's
	 * privilege name and the cursor's object or column name. With isGrant true, beWith false,
	 * schema S and grantee R it gives 'GRANT '|| t_p(I).CUR_PRIV_NAME ||' on "S"."'|| REC_V.NAME
	 * || '"' ||' TO  R'; as the assignment's right side.
	 */
	private String buildPrivSql(boolean isGrant, boolean beWith,
			boolean isColumn, Table colTab, String schema,
			String fullGranteeName, boolean cascade) {
		StringBuilder sql = new StringBuilder();
		if (isGrant) {
			sql.append("'GRANT '");
		} else {
			// A revoke with beWith true opens as 'REVOKE grant option for ', so only the option is
			// removed and the privilege stays.
			sql.append("'REVOKE ");
			if (beWith) {
				sql.append("grant option for '");
			} else {
				sql.append("'");
			}
		}
		sql.append("|| t_p(I).CUR_PRIV_NAME ");
		if (isColumn) {
			// For columns the privilege becomes NAME(column) and the ON target is the table's full
			// name inside the literal.
			sql.append("||'('|| REC_V.NAME ||')'");
		}
		sql.append("||' on ");
		if (isColumn) {
			sql.append(colTab.getFullName()).append("'");
		} else {
			sql.append("\"")
					.append(SQLUtil.processDoubleQuoteOfName(schema))
					.append("\".\"'|| REC_V.NAME || '\"'");
		}
		if (isGrant) {
			sql.append(" ||' TO  ").append(fullGranteeName);
			if (beWith) {
				sql.append(" WITH grant option ").append("';");
			} else {
				sql.append("';");
			}
		} else {
			// Revokes append cascade or restrict from the caller's flag, plus a semicolon inside
			// the dynamic text.
			sql.append(" ||' from  ").append(fullGranteeName)
					.append(cascade ? " cascade" : " restrict").append(";")
					.append("';");
		}
		sql.append(StringUtil.LINE_SEPARATOR);
		return sql.toString();
	}

	/**
	 * Compares current role or system privileges with the original ones, matched by id
	 * case-insensitively. Not originally present with beGrant: grant, with admin option if
	 * canGrant. Present but not beGrant: revoke. Present in both with a different canGrant: grant
	 * with admin option, or revoke admin option for. Anything else adds nothing.
	 */
	private void setSqls(String fullGranteeName, Privilege[] curPrivs,
			Privilege[] orgPrivs, List<String> sqlList, boolean useRole,
			int beginIndex) {
		String fullPrivName = null;
		for (int i = beginIndex; i < curPrivs.length; i++) {
			if (useRole) {
				// Role names are escaped for embedded double quotes and then quoted, so a role
				// named A"B becomes a valid quoted identifier.
				fullPrivName = new StringBuilder("\"").append(
						SQLUtil.processDoubleQuoteOfName(curPrivs[i]
								.getRoleName())).append("\"").toString();
			} else {
				fullPrivName = curPrivs[i].getPrivName();
			}
			Privilege orgPriv = null;
			Privilege curPriv = curPrivs[i];
			// orgPrivs must not be null; the first original entry with an equal id wins.
			for (int j = 0; j < orgPrivs.length; j++) {
				if (StringUtil.equalsIgnoreCase(orgPrivs[j].getId(), curPriv
						.getId())) {
					orgPriv = orgPrivs[j];
					break;
				}
			}

			if (orgPriv == null) {// 2.需要做授权
				if (!curPriv.isBeGrant()) {
					continue;
				}
				StringBuilder sql = new StringBuilder();
				sql.append(new StringBuilder("grant ").append(fullPrivName)
						.append(" to ").append(fullGranteeName).toString());
				if (curPriv.isCanGrant()) {
					sql.append(" with admin option");
				}
				sql.append(";");
				sqlList.add(sql.toString());
				continue;
			}

			// A revoke here removes the role or privilege outright, whether or not it carried
			// admin option.
			if (!curPriv.isBeGrant()) {// 1.撤销角色(是curPriv-BE_GRANT=未授权的角色,
										// 不管with admin还是without
										// admin都是撤销)
				StringBuilder sql = new StringBuilder();
				sql.append(new StringBuilder("revoke ").append(fullPrivName)
						.append(" from ").append(fullGranteeName).toString());
				sql.append(";");
				sqlList.add(sql.toString());
				continue;
			}

			// 3.做授权变更（既在原始角色列表也在当前角色列表中）：
			// (1).原始授权with admin
			// option，当前授权without admin option：revoke admin option
			// for...
			// (2).原始授权without admin
			// option，当前授权with admin option：直接grant....with admin option
			if (curPriv.isCanGrant() != orgPriv.isCanGrant()) {
				StringBuilder sql = new StringBuilder();
				if (curPriv.isCanGrant()) {
					sql.append(new StringBuilder("grant ").append(fullPrivName)
							.append(" to ").append(fullGranteeName).toString());
					sql.append(" with admin option");
				} else {
					sql.append(new StringBuilder(
							"revoke admin option for ").append(fullPrivName)
							.append(" from ").append(fullGranteeName)
							.toString());
				}
				sql.append(";");
				sqlList.add(sql.toString());
			}
		}
	}

	/**
	 * Same three-way diff for object privileges on one object, but entries are matched by
	 * privilege name, each statement names the object, and revokes carry cascade or restrict.
	 */
	private void setSqls(String fullGranteeName, Privilege[] curPrivs,
			Privilege[] orgPrivs, List<String> sqlList, String fullObjName,
			boolean cascade) {
		String fullPrivName = null;
		boolean col = false;
		String colName = "";
		if (fullObjName != null && isColumnObj(fullObjName)) {
			col = true;
			String[] names = getColumnAndObjName(fullObjName);
			colName = names[0];
			fullObjName = names[1];
		}
		int index = 1;
		// A single-element array is diffed from index 0; longer arrays skip their first element.
		if (curPrivs.length == 1) {
			index = 0;
		}
		for (int i = index; i < curPrivs.length; i++) {

			fullPrivName = curPrivs[i].getPrivName();
			if (col) {
				fullPrivName = new StringBuilder(fullPrivName).append("(")
						.append(colName).append(")").toString();
			}
			Privilege orgPriv = null;
			Privilege curPriv = curPrivs[i];
			// Matching is by privilege name without column suffix, so SELECT on a column matches
			// an original SELECT entry.
			for (int j = 0; j < orgPrivs.length; j++) {
				if (StringUtil.equalsIgnoreCase(orgPrivs[j].getPrivName(),
						curPriv.getPrivName())) {
					orgPriv = orgPrivs[j];
					break;
				}
			}

			if (orgPriv == null) {// 2.需要做授权
				if (!curPriv.isBeGrant()) {
					continue;
				}
				StringBuilder sql = new StringBuilder();
				sql.append(new StringBuilder("grant ").append(fullPrivName)
						.toString());
				sql
						.append(new StringBuilder(" on ").append(fullObjName)
								.toString());
				sql.append(new StringBuilder(" to ").append(fullGranteeName)
						.toString());
				if (curPriv.isCanGrant()) {
					sql.append(" with grant option");
				}
				sql.append(";");
				sqlList.add(sql.toString());
				continue;
			}

			if (!curPriv.isBeGrant()) {// 1.撤销权限(是curPriv-BE_GRANT=未授权的权限,
										// 不管with grant还是without
										// grant都是撤销)
				StringBuilder sql = new StringBuilder();
				sql.append(new StringBuilder("revoke ").append(fullPrivName)
						.toString());
				sql
						.append(new StringBuilder(" on ").append(fullObjName)
								.toString());
				sql.append(new StringBuilder(" from ").append(fullGranteeName)
						.toString());
				// cascade also applies when only the grant option is removed, below.
				sql.append(cascade ? " cascade" : " restrict");
				sql.append(";");
				sqlList.add(sql.toString());
				continue;
			}

			// 3.做授权变更（既在原始权限列表也在当前权限列表中）：
			// (1).原始授权with grant
			// option，当前授权without grant option：revoke grant option
			// for...
			// (2).原始授权without grant
			// option，当前授权with grant option：直接grant....with grant
			// option
			if (curPriv.isCanGrant() != orgPriv.isCanGrant()) {
				StringBuilder sql = new StringBuilder();
				if (curPriv.isCanGrant()) {
					sql.append(new StringBuilder("grant ").append(fullPrivName)
							.toString());
					sql.append(new StringBuilder(" on ").append(fullObjName)
							.toString());
					sql.append(new StringBuilder(" to ")
							.append(fullGranteeName).toString());
					sql.append(" with grant option");
				} else {
					sql.append(new StringBuilder(
							"revoke grant option for ").append(fullPrivName)
							.toString());
					sql.append(new StringBuilder(" on ").append(fullObjName)
							.toString());
					sql.append(new StringBuilder(" from ")
							.append(fullGranteeName).toString());
					sql.append(cascade ? " cascade" : " restrict");
				}
				sql.append(";");
				sqlList.add(sql.toString());
			}
		}
	}
	/**
	 * 对象名中含有多个 "." 分隔符时为列对象
	 */
	private boolean isColumnObj(String fullObjName) {
		// Counts separators by comparing first and last positions: "S"."T" has one, so not a
		// column; "S"."T"."C" has two, so it is a column.
		if (fullObjName.indexOf("\".\"") != fullObjName.lastIndexOf("\".\"")) {
			return true;
		}
		return false;
	}

	/**
	 * Splits at the last separator: for "S"."T"."C" names[0] is "C" with its quotes and names[1]
	 * is "S"."T".
	 */
	private String[] getColumnAndObjName(String fullObjName) {
		String[] names = new String[2];
		names[0] = fullObjName.substring(
				fullObjName.lastIndexOf("\".\"") + 2, fullObjName.length());
		names[1] = fullObjName.substring(0, fullObjName
				.lastIndexOf("\".\"") + 1);
		return names;
	}

	/**
	 * 对象权限管理
	 * 
	 * @param fullObjName
	 *            相应的对象名称
	 * @param urObjMap
	 *            相应对象权限
	 */

	@Override
	public void privilegeManage(String fullObjName,
			HashMap<String, Privilege[]> urObjMap,
			HashMap<String, Privilege[]> orgUrObjMap, boolean cascade) {
		// Statements are built first and then run together through executes.
		List<String> sqls = builePrivilegeManageDDL(fullObjName, urObjMap,
				orgUrObjMap, cascade);
		executes(sqls);
	}

	@Override
	public List<String> builePrivilegeManageDDL(String fullObjName,
			HashMap<String, Privilege[]> urObjMap,
			HashMap<String, Privilege[]> orgUrObjMap, boolean cascade) {
		List<String> sqls = new ArrayList<String>();
		// urObjMap is keyed by grantee name; orgUrObjMap must hold an array under each of those
		// keys.
		if (!urObjMap.isEmpty()) {
			Set<String> urNames = urObjMap.keySet();
			for (String urName : urNames) {
				setSqls(urName, urObjMap.get(urName), orgUrObjMap.get(urName),
						sqls, fullObjName, cascade);
			}
		}
		return sqls;
	}

	/**
	 * 获取特定对象的权限（相应的系统或对象角色id、是否允许传递）
	 * 
	 * @param role
	 *            操作的角色，和user二选一
	 * @param user
	 * @return
	 */
	@Override
	public List<Privilege> getRolePrivileges(Role role, User user) {
		// Rows give the granted role's id in the id field and the grantable flag; the privilege
		// name stays unset.
		ResultSetProcessor<List<Privilege>> rsp = new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> pList = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege priv = new Privilege();
					priv.setId(rs.getString(1));
					priv.setCanGrant(rs.getString(2).equalsIgnoreCase("Y"));
					pList.add(priv);
				}
				return pList;
			}
		};
		// role takes precedence when both are given; at least one must be non-null.
		String urid = (role != null) ? role.getId() : user.getId();
		// Rows with privid -1 are the ones read elsewhere in this class as role grants, and objid
		// holds the granted role's id.
		return super
				.select(
						new StringBuilder(
								"select objid, grantable from sysgrants where privid = -1 and urid=")
								.append(urid).toString(), rsp);
	}

	/**
	 * 获取特定对象的权限（相应的系统或对象角色id、是否允许传递）
	 * 
	 * @param role
	 * @param user
	 * @return
	 */
	@Override
	public List<Privilege> getSysPrivileges(Role role, User user) {
		ResultSetProcessor<List<Privilege>> rsp = new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> list = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege privilege = new Privilege();
					privilege.setId(rs.getString(1));
					privilege.setCanGrant(rs.getString(2).equalsIgnoreCase("Y"));
					list.add(privilege);
				}
				return list;
			}
		};
		// OBJID and COLID both -1 select grants not tied to any object, that is system privileges,
		// read by id.
		String urid = role != null ? role.getId() : user.getId();
		StringBuilder sql = new StringBuilder(128);
		sql
				.append(new StringBuilder(
						"select PRIVID, GRANTABLE from SYSGRANTS where OBJID = -1 AND COLID = -1 AND URID = ")
						.append(urid).toString());
		return super.select(sql.toString(), rsp);
	}

	@Override
	public List<Privilege> getObjPrivileges(Role role, User user,
			String objId, String colId) {
		// Here the privilege name, resolved by SF_GET_SYS_PRIV, is kept instead of the id, since
		// object privileges are matched by name when diffing.
		ResultSetProcessor<List<Privilege>> rsp = new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> list = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege privilege = new Privilege();
					privilege.setPrivName(rs.getString(1));
					privilege.setCanGrant(rs.getString(2).equalsIgnoreCase("Y"));
					list.add(privilege);
				}
				return list;
			}
		};
		String urid = role != null ? role.getId() : user.getId();
		StringBuilder sql = new StringBuilder(128);
		sql
				.append(new StringBuilder(
						"select SF_GET_SYS_PRIV(PRIVID), GRANTABLE from SYSGRANTS where OBJID = ")
						.append(objId).toString());
		// objId and colId are inserted as given; the generated object-type blocks use -1 as the
		// column id for a whole object.
		sql.append(new StringBuilder(" AND COLID = ").append(colId).toString());
		sql.append(new StringBuilder(" AND URID = ").append(urid).toString());
		return super.select(sql.toString(), rsp);
	}

	/**
	 * 设置角色禁用或可用的状态
	 * 
	 * @param role
	 *            角色对象
	 * @param enable
	 *            操作禁用或可用状态
	 */
	@Override
	public void setRoleStatus(Role role, boolean enable) {
		StringBuilder sql = new StringBuilder();
		// Calls SP_SET_ROLE with the role name as a quoted literal and 1 to enable or 0 to
		// disable.
		sql.append("call SP_SET_ROLE(");
		sql.append(
				new StringBuilder("'").append(
						SQLUtil.processSingleQuoteOfName(role.getName()))
						.append("'").toString()).append(",");
		sql.append(enable ? "1" : "0");
		sql.append(")");
		update(sql.toString());
		// The model is updated only after update returns, so a failed call leaves role unchanged.
		role.setEnable(enable);
	}

	/**
	 * 获取角色的授权信息
	 * 
	 * @param role
	 *            待查询的角色
	 * @param type
	 *            0全部记录，1角色与用户的关联，2对象与用户的关联，3系统权限与用户的关联
	 * @return
	 */
	@Override
	public List<Grant> getGrants(Role role, User user, int type) {
		String urid = role != null ? role.getId() : user.getId();
		List<Grant> grantList = new ArrayList<Grant>();
		// Type 0 concatenates role, object and system grants in that order; a type outside 0 to 3
		// yields an empty list.
		switch (type) {
		case 0:
			grantList.addAll(getGrantsRole(urid));
			grantList.addAll(getGrantsObj(urid));
			grantList.addAll(getGrantsSys(urid));
			break;
		case 1:
			grantList.addAll(getGrantsRole(urid));
			break;
		case 2:
			grantList.addAll(getGrantsObj(urid));
			break;
		case 3:
			grantList.addAll(getGrantsSys(urid));
			break;
		}
		return grantList;
	}

	/**
	 * 查询授予的角色
	 * 
	 * @param urid
	 *            用户或角色的id
	 * @return
	 */
	private List<Grant> getGrantsRole(String urid) {
		// Each row becomes a role grant whose object is the granted role, with privilege shown as
		// <OWN>; a null grantor name becomes empty.
		ResultSetProcessor<List<Grant>> rsp = new ResultSetProcessor<List<Grant>>() {
			@Override
			public List<Grant> process(ResultSet rs) throws SQLException {
				List<Grant> list = new ArrayList<Grant>();
				while (rs.next()) {
					Grant grant = new Grant();
					grant.setPrivType(Grant.PRIV_TYPE_ROLE);
					grant.setObjName(rs.getString(1));
					grant.setGrantor(StringUtil.trimToEmpty(rs.getString(2)));
					grant.setGrantable(rs.getString(3).equalsIgnoreCase("Y"));
					grant.setObjType(getDbobjTypeName("UR", "ROLE"));
					grant.setPrivName("<OWN>");
					list.add(grant);
				}
				return list;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		// Object and grantor ids are turned into names with correlated subqueries on SYSOBJECTS.
		sql
				.append(new StringBuilder(
						"select (select name from SYSOBJECTS where ID = GRANTS.OBJID) OBJNAME, ")
						.append("(select name from SYSOBJECTS where ID = GRANTS.GRANTOR) GRANTOR_NAME, GRANTABLE from SYSGRANTS GRANTS where PRIVID = -1 and URID = ")
						.append(urid).toString());
		return select(sql.toString(), rsp);
	}

	private List<Grant> getGrantsObj(String urid) {
		// Fills object grants; the object's type label comes from its TYPE$ and the derived
		// subtype, and an unrecognised pair gets an empty label.
		ResultSetProcessor<List<Grant>> rsp = new ResultSetProcessor<List<Grant>>() {
			@Override
			public List<Grant> process(ResultSet rs) throws SQLException {
				List<Grant> list = new ArrayList<Grant>();
				while (rs.next()) {
					Grant grant = new Grant();
					grant.setPrivType(Grant.PRIV_TYPE_OBJ);
					grant.setObjName(rs.getString(1));
					grant.setPrivName(StringUtil.trimToEmpty(rs.getString(2)));
					grant.setGrantor(StringUtil.trimToEmpty(rs.getString(3)));
					grant.setGrantable(rs.getString(4).equalsIgnoreCase("Y"));
					grant.setObjType(getDbobjTypeName(StringUtil
							.trimToEmpty(rs.getString(5)), StringUtil
							.trimToEmpty(rs.getString(6))));
					list.add(grant);
				}
				return list;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		// PROC rows are split by bit 0x01 of INFO1: 0 becomes FUNCTION and 1 PROCEDURE; other
		// subtypes pass through unchanged.
		sql
				.append(
						new StringBuilder(
								"select SF_GET_OBJ_FULL_NAME(OBJID, COLID), SF_GET_SYS_PRIV(PRIVID), ")
								.append("(select name from SYSOBJECTS ")
								.append("where ID = GRANTS.GRANTOR) ")
								.append(
										"GRANTOR_NAME, GRANTABLE, (select TYPE$ from SYSOBJECTS where ID = GRANTS.OBJID) TYPE, ")
								.append(
										"(select DECODE(SUBTYPE$,'PROC',DECODE(INFO1 & 0X01,0,'FUNCTION',1,'PROCEDURE'),SUBTYPE$) from SYSOBJECTS where ID = GRANTS.OBJID) SUB_TYPE from SYSGRANTS GRANTS where ")
								.append("(OBJID != -1 OR COLID != -1) and PRIVID != -1 and URID = ")
								.append(urid).toString());
		return select(sql.toString(), rsp);
	}

	private List<Grant> getGrantsSys(String urid) {
		// System grants have no object, so object name and type are both filled with <DATABASE>.
		ResultSetProcessor<List<Grant>> rsp = new ResultSetProcessor<List<Grant>>() {
			@Override
			public List<Grant> process(ResultSet rs) throws SQLException {
				List<Grant> list = new ArrayList<Grant>();
				while (rs.next()) {
					Grant grant = new Grant();
					grant.setPrivType(Grant.PRIV_TYPE_SYS);
					grant.setPrivName(StringUtil.trimToEmpty(rs.getString(1)));
					grant.setGrantor(StringUtil.trimToEmpty(rs.getString(2)));
					grant.setGrantable(rs.getString(3).equalsIgnoreCase("Y"));
					grant.setObjName("<DATABASE>");
					grant.setObjType("<DATABASE>");
					list.add(grant);
				}
				return list;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		sql
				.append(
						new StringBuilder(
								"select SF_GET_SYS_PRIV(PRIVID), (select name from SYSOBJECTS where ID = GRANTS.GRANTOR) ")
								.append(
										"GRANTOR_NAME, GRANTABLE from SYSGRANTS GRANTS where not (OBJID != -1 OR COLID != -1) and PRIVID != -1 and URID = ")
								.append(urid).toString());
		return select(sql.toString(), rsp);
	}

	/**
	 * 获取角色下的所有对象
	 * 
	 * @param role
	 *            角色
	 * @return 所属的对象
	 */
	@Override
	public List<String[]> getObjects(Role role) {
		// Each array has five slots but only the first four are filled (id, name, grantable,
		// subtype); the fifth stays null.
		ResultSetProcessor<List<String[]>> rsp = new ResultSetProcessor<List<String[]>>() {
			@Override
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> urGrantlist = new ArrayList<String[]>();
				while (rs.next()) {
					String[] objGrant = new String[5];
					objGrant[0] = rs.getString(1);
					objGrant[1] = rs.getString(2);
					objGrant[2] = rs.getString(3);
					objGrant[3] = rs.getString(4);
					urGrantlist.add(objGrant);
				}
				return urGrantlist;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql
				.append("select distinct OBJ.ID, OBJ.NAME, GRANTS.GRANTABLE, OBJ.SUBTYPE$ FROM ");
		// Lists users and roles that hold this role: role grants (PRIVID -1) whose OBJID is the
		// role's id, joined to UR objects by URID.
		sql
				.append("(select ID, NAME, SUBTYPE$ from sysobjects where TYPE$='UR') OBJ, ");
		sql
				.append("(select * from sysgrants where PRIVID=-1) GRANTS ");
		sql.append(
				new StringBuilder("where GRANTS.OBJID=").append(role.getId())
						.append(" ").toString()).append(
				"and OBJ.ID=GRANTS.URID;");
		return select(sql.toString(), rsp);
	}

	/**
	 * 角色授权给用户与取消授权
	 * 
	 * @param role
	 *            分配的角色
	 * @param orgPrivs
	 *            拥有的用户
	 * @param curPrivs
	 *            需要授权的用户
	 */
	@Override
	public void distributeRole(Role role, Privilege[] orgPrivs,
			Privilege[] curPrivs) {
		// Statements are sent one at a time through update, in array order.
		List<String> sqlList = buildRoleDistributeDDL(role, orgPrivs, curPrivs);
		for (String sql : sqlList) {
			update(sql);
		}
	}

	@Override
	public List<String> buildRoleDistributeDDL(Role role, Privilege[] orgPrivs,
			Privilege[] curPrivs) {
		// orgPrivs and curPrivs are parallel: index i in both describes the same grantee, whose
		// name is read from orgPrivs, and curPrivs must be at least as long as orgPrivs.
		List<String> sqlList = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < orgPrivs.length; i++) {
			// Only entries where beGrant or canGrant changed produce a statement.
			if (orgPrivs[i].isBeGrant() != curPrivs[i].isBeGrant()
					|| orgPrivs[i].isCanGrant() != curPrivs[i].isCanGrant()) {
				sql = new StringBuilder();
				// canGrant now true yields a grant with admin option in both branches of the
				// original grant state.
				if (curPrivs[i].isCanGrant()) {
					if (orgPrivs[i].isBeGrant()) {
						sql.append(new StringBuilder("grant \"").append(
								SQLUtil.processDoubleQuoteOfName(role.getName()))
								.append("\" to \"").append(
										SQLUtil
												.processDoubleQuoteOfName(orgPrivs[i]
														.getUserName()))
								.append("\" with admin option;").toString());
					} else {
						sql.append(new StringBuilder("grant \"").append(
								SQLUtil.processDoubleQuoteOfName(role.getName()))
								.append("\" to \"").append(
										SQLUtil
												.processDoubleQuoteOfName(orgPrivs[i]
														.getUserName()))
								.append("\" with admin option;").toString());
					}
				} else {
					// Still granted but without admin: an original admin option is revoked,
					// otherwise the role is granted plainly. Example: original beGrant and
					// canGrant, current beGrant only, gives revoke admin option for "ROLE" from
					// "U";.
					if (curPrivs[i].isBeGrant()) {
						if (orgPrivs[i].isCanGrant()) {
							sql.append(new StringBuilder(
									"revoke admin option for \"").append(
									SQLUtil.processDoubleQuoteOfName(role
											.getName())).append("\" from \"")
									.append(
											SQLUtil
													.processDoubleQuoteOfName(orgPrivs[i]
															.getUserName()))
									.append("\";").toString());
						} else {
							sql.append(new StringBuilder("grant \"").append(
									SQLUtil.processDoubleQuoteOfName(role
											.getName())).append("\" to \"")
									.append(
											SQLUtil
													.processDoubleQuoteOfName(orgPrivs[i]
															.getUserName()))
									.append("\";").toString());
						}
					} else {
						// No longer granted: the role is revoked in full whether or not admin
						// option was held.
						if (orgPrivs[i].isCanGrant()) {
							sql
									.append(
											new StringBuilder("revoke \"")
													.append(
															SQLUtil
																	.processDoubleQuoteOfName(role
																			.getName()))
													.append("\" from \"")
													.append(
															SQLUtil
																	.processDoubleQuoteOfName(orgPrivs[i]
																			.getUserName()))
													.append("\";").toString());
						} else {
							sql
									.append(
											new StringBuilder("revoke \"")
													.append(
															SQLUtil
																	.processDoubleQuoteOfName(role
																			.getName()))
													.append("\" from \"")
													.append(
															SQLUtil
																	.processDoubleQuoteOfName(orgPrivs[i]
																			.getUserName()))
													.append("\";").toString());
						}
					}
				}
				sqlList.add(sql.toString());
			}
		}
		return sqlList;
	}

	/**
	 * 创建删除角色的语句
	 * 
	 * @param role
	 *            角色名
	 * @param cascade
	 *            级联删除角色
	 * @return 返回相对应的语句
	 */
	@Override
	public String buildDropDDL(Role role, boolean cascade) {
		StringBuilder sql = new StringBuilder(128);
		sql.append(new StringBuilder("drop role ")
				.append(role.getFullName()).toString());
		// Without cascade no keyword is added, so the database's default drop behaviour applies.
		if (cascade) {
			sql.append(" cascade");
		}
		sql.append(";");
		return sql.toString();
	}

	@Override
	public List<String> getPrivilegeDDL(String userFullName, List<Grant> grantList) {
		// Sorts the grants into role, system and per-object arrays so that getCreateAuthSqls can
		// render them as statements. Every entry is marked granted, with canGrant taken from
		// grantable.
		List<Privilege> rolePrivList = new ArrayList<Privilege>();
		List<Privilege> sysPrivList = new ArrayList<Privilege>();
		HashMap<String, Privilege[]> objPrivsMap = new HashMap<String, Privilege[]>();
		HashMap<String, List<Privilege>> objPrivListMap = new HashMap<String, List<Privilege>>();
		for (Grant grant : grantList) {
			Privilege priv = new Privilege();
			priv.setBeGrant(true);
			priv.setCanGrant(grant.isGrantable());
			priv.setPrivName(grant.getPrivName());
			// The grant's object name is stored as the role name, which is what setSqls quotes for
			// role grants.
			priv.setRoleName(grant.getObjName());
			priv.setUserName(userFullName);
			switch (grant.getPrivType()) {
			case Grant.PRIV_TYPE_ROLE:
				rolePrivList.add(priv);
				break;
			case Grant.PRIV_TYPE_OBJ:
				// Object grants are grouped by full object name, keeping their list order within
				// each group; a column name such as "S"."T"."C" later renders as PRIV("C") on
				// "S"."T".
				List<Privilege> privList = objPrivListMap.get(grant.getObjName());
				if (privList == null) {
					privList = new ArrayList<Privilege>();
					objPrivListMap.put(grant.getObjName(), privList);
				}
				privList.add(priv);
				break;
			case Grant.PRIV_TYPE_SYS:
				sysPrivList.add(priv);
				break;
			}
		}
		for (String obj : objPrivListMap.keySet()) {
			objPrivsMap.put(obj, objPrivListMap.get(obj).toArray(new Privilege[0]));
		}
		// Both start indices are 0 here, unlike role creation, so the first system privilege is
		// kept; null for the type map means no schema-wide blocks.
		return getCreateAuthSqls(userFullName, rolePrivList.toArray(new Privilege[0]), 0, 
				sysPrivList.toArray(new Privilege[0]), 0, objPrivsMap, null);
	}
	
	/**
	 * Maps a catalog TYPE$ and SUBTYPE$ pair to a localized label through Messages. Both
	 * comparisons ignore case; UR, SCHOBJ and TABOBJ also look at the subtype, and any unmatched
	 * pair returns an empty string.
	 */
	public static String getDbobjTypeName(String type, String subType) {
		String typeName = "";
		if (StringUtil.equalsIgnoreCase("DB", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.db");
		} else if (StringUtil.equalsIgnoreCase("LOGIN", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.login");
		} else if (StringUtil.equalsIgnoreCase("SCH", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.schema");
		} else if (StringUtil.equalsIgnoreCase("POLICY", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.policy");
		} else if (StringUtil.equalsIgnoreCase("CRYPT", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.enc");
		} else if (StringUtil.equalsIgnoreCase("GDBLINK", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.dblink");
		} else if (StringUtil.equalsIgnoreCase("GSYNOM", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.psyn");
		} else if (StringUtil.equalsIgnoreCase("DSYNOM", type)) {
			typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.syn");
		} else if (StringUtil.equalsIgnoreCase("UR", type)) {
			if (StringUtil.equalsIgnoreCase("USER", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.user");
			} else if (StringUtil.equalsIgnoreCase("ROLE", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.role");
			}
		} else if (StringUtil.equalsIgnoreCase("SCHOBJ", type)) {
			if (StringUtil.equalsIgnoreCase("UTAB", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.usertable");
			} else if (StringUtil.equalsIgnoreCase("STAB", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.systable");
			} else if (StringUtil.equalsIgnoreCase("VIEW", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.view");
			} else if (StringUtil.equalsIgnoreCase("PROCDURE", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.procedure");
			} else if (StringUtil.equalsIgnoreCase("FUNCTION", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.function");
			} else if (StringUtil.equalsIgnoreCase("SEQ", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.seequence");
			} else if (StringUtil.equalsIgnoreCase("PKG", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.package");
			} else if (StringUtil.equalsIgnoreCase("TRIG", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.trigger");
			} else if (StringUtil.equalsIgnoreCase("DBLINK", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.dblink");
			} else if (StringUtil.equalsIgnoreCase("SYNOM", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.synonym");
			} else if (StringUtil.equalsIgnoreCase("CLASS", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.class");
			} else if (StringUtil.equalsIgnoreCase("DOMAIN", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.domain");
			} else if (StringUtil.equalsIgnoreCase("CHARSET", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.charset");
			}
		} else if (StringUtil.equalsIgnoreCase("TABOBJ", type)) {
			if (StringUtil.equalsIgnoreCase("INDEX", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.index");
			} else if (StringUtil.equalsIgnoreCase("CNTIND", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.contextindex");
			} else if (StringUtil.equalsIgnoreCase("CONS", subType)) {
				typeName = Messages.getMessage("common.sql.util.s_q_l_util.typename.cons");
			}
		}
		return typeName;
	}
	
	@Override
	public String getRoleDDL(Role role) {
		// Rebuilds a script: the create statement followed by every current grant, with a blank
		// line before each grant.
		StringBuilder sql = new StringBuilder();
		sql.append(new StringBuilder("create role ").append(role.getFullName())
				.append(";").toString());
		// Type 0 fetches role, object and system grants so the script covers all three.
		List<Grant> grantList = getGrants(role, null, 0);
		List<String> privDDLList = getPrivilegeDDL(role.getFullName(), grantList);
		for (String privDDL : privDDLList) {
			sql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
			sql.append(privDDL);
		}
		return sql.toString();
	}
	
}
