package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.UserGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * User groups: catalog objects of type UR/UGROUP whose members are in SYSUGROUPMEMBERS. A group is
 * granted roles, system and object privileges like a role, so the grant and revoke statements come
 * from the role DAO.
 * @see com.norrolix.manager.dao.IUserGroupDao
 */
@Service
public class UserGroupDao extends ToolJdbcDao implements IUserGroupDao {

	/**
	 * Every user, as a member entry (id and user name); the ones already in the group marked
	 * granted.
	 */
	@Override
	public List<Privilege> getCanSetUserPrivs(UserGroup userGroup) {
		// The member filter sits in the join condition, not in WHERE, so users outside the group
		// still come back, with 0 in the third column.
		String sql = "select U.ID, U.NAME, case when M.UID is null then 0 else 1 end from SYSOBJECTS U left join SYSUGROUPMEMBERS M on M.UID = U.ID and M.GID = ?"
				+ " where U.TYPE$ = 'UR' and U.SUBTYPE$ = 'USER' order by U.NAME";
		// With no group or no id, -1 is bound as the group id. A non-numeric id throws
		// NumberFormatException.
		Long groupId = userGroup == null || StringUtil.isEmpty(userGroup.getId()) ? -1L : Long.valueOf(userGroup.getId().trim());
		return select(sql, new Object[] { groupId }, new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> list = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege priv = new Privilege();
					priv.setId(rs.getString(1));
					priv.setUserName(rs.getString(2));
					priv.setBeGrant(rs.getInt(3) == 1);
					list.add(priv);
				}
				return list;
			}
		});
	}

	@Override
	public List<UserGroup> getUserGroups() {
		return getUserGroups(null, true);
	}

	/**
	 * With a name, the group of that name (exact true) or whose name contains it (false).
	 */
	@Override
	public List<UserGroup> getUserGroups(String groupName, boolean exact) {
		StringBuilder sql = new StringBuilder("select ID, NAME, CRTDATE, VALID from SYSOBJECTS where TYPE$ = 'UR' and SUBTYPE$ = 'UGROUP'");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(groupName)) {
			// For a partial match the name is wrapped in %, and any % or _ inside it also act as
			// wildcards.
			sql.append(exact ? " and NAME = ?" : " and NAME like ?");
			params.add(exact ? groupName : "%" + groupName + "%");
		}
		sql.append(" order by NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<UserGroup>>() {
			@Override
			public List<UserGroup> process(ResultSet rs) throws SQLException {
				List<UserGroup> list = new ArrayList<UserGroup>();
				while (rs.next()) {
					UserGroup group = new UserGroup();
					group.setId(rs.getString(1));
					group.setName(rs.getString(2));
					group.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// Only the exact value N marks a group invalid. Null or any other value counts
					// as valid.
					group.setValid(!"N".equals(rs.getString(4)));
					list.add(group);
				}
				return list;
			}
		});
	}

	/**
	 * The dialog passes the members, the roles, the system privileges, the object privileges and
	 * the privileges on object types.
	 */
	@Override
	public void createUserGroup(UserGroup userGroup, Privilege[] userPrivs, Privilege[] rolePrivs, Privilege[] sysPrivs,
			HashMap<String, Privilege[]> objPrivs, HashMap<DatabaseObject, Privilege[]> objTypePrivs) {
		executes(buildCreateUserGroupDDL(userGroup, userPrivs, rolePrivs, sysPrivs, objPrivs, objTypePrivs));
	}

	/**
	 * The group is created before members are added and privileges are granted to it. An empty
	 * member list adds no ALTER statement. Null maps are replaced by empty ones before the role
	 * DAO sees them.
	 */
	@Override
	public List<String> buildCreateUserGroupDDL(UserGroup userGroup, Privilege[] userPrivs, Privilege[] rolePrivs,
			Privilege[] sysPrivs, HashMap<String, Privilege[]> objPrivs, HashMap<DatabaseObject, Privilege[]> objTypePrivs) {
		String fullName = userGroup.getFullName();
		List<String> sqls = new ArrayList<String>();
		sqls.add("create user group " + fullName + ";");
		String members = memberList(userPrivs, null);
		if (!members.isEmpty()) {
			sqls.add("alter user group " + fullName + " add user " + members + ";");
		}
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		sqls.addAll(roleDao.getCreateAuthSqls(fullName, rolePrivs, 0, sysPrivs, 1,
				objPrivs == null ? new HashMap<String, Privilege[]>() : objPrivs,
				objTypePrivs == null ? new HashMap<DatabaseObject, Privilege[]>() : objTypePrivs));
		return sqls;
	}

	/**
	 * The dialog passes each set as edited, then as loaded: members, roles, system privileges,
	 * object privileges; then cascade (revoke what the group passed on) and the object-type
	 * privileges.
	 */
	@Override
	public void modifyUserGroup(UserGroup userGroup, Privilege[] userPrivs, Privilege[] orgUserPrivs, Privilege[] rolePrivs,
			Privilege[] orgRolePrivs, Privilege[] sysPrivs, Privilege[] orgSysPrivs, HashMap<String, Privilege[]> objPrivs,
			HashMap<String, Privilege[]> orgObjPrivs, boolean cascade, HashMap<DatabaseObject, Privilege[]> objTypePrivs) {
		List<String> sqls = buildModifyUserGroupDDL(userGroup, userPrivs, orgUserPrivs, rolePrivs, orgRolePrivs, sysPrivs,
				orgSysPrivs, objPrivs, orgObjPrivs, cascade, objTypePrivs);
		// An unchanged group yields no statements, so nothing is executed.
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * New members are added before removed ones are dropped, and each ALTER is emitted only when
	 * its name list is nonempty. Role and privilege changes follow, worked out by the role DAO
	 * from the edited and loaded sets.
	 */
	@Override
	public List<String> buildModifyUserGroupDDL(UserGroup userGroup, Privilege[] userPrivs, Privilege[] orgUserPrivs,
			Privilege[] rolePrivs, Privilege[] orgRolePrivs, Privilege[] sysPrivs, Privilege[] orgSysPrivs,
			HashMap<String, Privilege[]> objPrivs, HashMap<String, Privilege[]> orgObjPrivs, boolean cascade,
			HashMap<DatabaseObject, Privilege[]> objTypePrivs) {
		String fullName = userGroup.getFullName();
		List<String> sqls = new ArrayList<String>();
		String added = memberList(userPrivs, orgUserPrivs);
		if (!added.isEmpty()) {
			sqls.add("alter user group " + fullName + " add user " + added + ";");
		}
		String removed = memberList(orgUserPrivs, userPrivs);
		if (!removed.isEmpty()) {
			sqls.add("alter user group " + fullName + " drop user " + removed + ";");
		}
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		sqls.addAll(roleDao.getModifyAuthSqls(userGroup.getId(), fullName, rolePrivs, orgRolePrivs, sysPrivs, orgSysPrivs,
				objPrivs == null ? new HashMap<String, Privilege[]>() : objPrivs,
				orgObjPrivs == null ? new HashMap<String, Privilege[]>() : orgObjPrivs, cascade,
				objTypePrivs == null ? new HashMap<DatabaseObject, Privilege[]>() : objTypePrivs));
		return sqls;
	}

	/**
	 * The quoted names of the members of privs (every user in the dialog's member list, whether its box is ticked or
	 * not) that are not in except.
	 */
	static String memberList(Privilege[] privs, Privilege[] except) {
		// A null except excludes nothing. A null privs gives the empty string, which callers take
		// as no statement. For example, privs A, B, C with except holding B granted and C not
		// granted gives AdminSql.name of A and of C, joined by a comma and a space.
		StringBuilder names = new StringBuilder();
		if (privs == null) {
			return "";
		}
		for (Privilege priv : privs) {
			if (containsMember(except, priv.getUserName())) {
				continue;
			}
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(AdminSql.name(priv.getUserName()));
		}
		return names.toString();
	}

	private static boolean containsMember(Privilege[] privs, String userName) {
		if (privs != null) {
			for (Privilege priv : privs) {
				// Only entries marked granted count, so an unticked entry in except excludes
				// nothing.
				if (priv.isBeGrant() && StringUtil.equals(priv.getUserName(), userName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void dropUserGroup(UserGroup userGroup, boolean cascade) {
		update(buildDropUserGroupDDL(userGroup, cascade));
	}

	@Override
	public String buildDropUserGroupDDL(UserGroup userGroup, boolean cascade) {
		return "drop user group " + userGroup.getFullName() + (cascade ? " cascade;" : ";");
	}

	/**
	 * The members of the group.
	 */
	@Override
	public List<Privilege> getUserPrivs(UserGroup userGroup) {
		String sql = "select U.ID, U.NAME from SYSUGROUPMEMBERS M, SYSOBJECTS U where M.UID = U.ID and M.GID = ? order by U.NAME";
		// The id is trimmed and parsed as a long. Every row is a current member, so each entry is
		// marked granted.
		return select(sql, new Object[] { Long.valueOf(userGroup.getId().trim()) }, new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> list = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege priv = new Privilege();
					priv.setId(rs.getString(1));
					priv.setUserName(rs.getString(2));
					priv.setBeGrant(true);
					list.add(priv);
				}
				return list;
			}
		});
	}

	/**
	 * The roles granted to the group (role id, grant option).
	 */
	@Override
	public List<Privilege> getRolePrivs(UserGroup userGroup) {
		// Role grants are the rows with PRIVID -1, and the role id is read from OBJID.
		return selectGrants("select OBJID, GRANTABLE from SYSGRANTS where PRIVID = -1 and URID = ?", new Object[] { groupId(userGroup) },
				true);
	}

	/**
	 * The system privileges granted to the group (privilege id, grant option).
	 */
	@Override
	public List<Privilege> getSysPrivs(UserGroup userGroup) {
		// System privileges are the rows tied to no object and no column, -1 in both.
		return selectGrants("select PRIVID, GRANTABLE from SYSGRANTS where OBJID = -1 and COLID = -1 and URID = ?",
				new Object[] { groupId(userGroup) }, true);
	}

	/**
	 * The privileges of the group on the object (and column; -1 for none) with those ids
	 * (privilege name, grant option); with no object id, on every object.
	 */
	@Override
	public List<Privilege> getObjPrivs(UserGroup userGroup, String objId, String colId) {
		// Without an object id, every row on some object comes back, column grants included.
		if (StringUtil.isEmpty(objId)) {
			return selectGrants("select SF_GET_SYS_PRIV(PRIVID), GRANTABLE from SYSGRANTS where OBJID <> -1 and URID = ?",
					new Object[] { groupId(userGroup) }, false);
		}
		// An empty colId binds -1, the object-level grant rather than a column's. The object id is
		// trimmed and parsed and throws when not numeric.
		return selectGrants("select SF_GET_SYS_PRIV(PRIVID), GRANTABLE from SYSGRANTS where OBJID = ? and COLID = ? and URID = ?",
				new Object[] { Long.valueOf(objId.trim()), StringUtil.isEmpty(colId) ? -1L : Long.valueOf(colId.trim()), groupId(userGroup) },
				false);
	}

	private static Long groupId(UserGroup userGroup) {
		return Long.valueOf(userGroup.getId().trim());
	}

	/**
	 * With byId, column 1 is read as the id, otherwise as the privilege name. Every row read is a
	 * grant, so beGrant is always true.
	 */
	private List<Privilege> selectGrants(String sql, Object[] params, final boolean byId) {
		return select(sql, params, new ResultSetProcessor<List<Privilege>>() {
			@Override
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> list = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege priv = new Privilege();
					if (byId) {
						priv.setId(rs.getString(1));
					} else {
						priv.setPrivName(rs.getString(1));
					}
					priv.setBeGrant(true);
					// Only Y, in any case, gives the grant option. Null gives none.
					priv.setCanGrant("Y".equalsIgnoreCase(rs.getString(2)));
					list.add(priv);
				}
				return list;
			}
		});
	}
}
