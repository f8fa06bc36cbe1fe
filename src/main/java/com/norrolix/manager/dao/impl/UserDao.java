/*
 * Reads and changes database user accounts by building SQL text and passing it to the select,
 * update and executes helpers inherited from ToolJdbcDao. The listing queries join user rows in
 * SYSOBJECTS with the lock status in SYS.SYSUSERS and map each row to a User through an anonymous
 * ResultSetProcessor. getUserInfo does the same for one user's authentication, storage,
 * resource-limit and login-restriction settings. The create and modify paths turn a UserInfo into
 * a create user or alter user statement, add grant statements from IRoleDao and an optional
 * MAC-list call, and run the list in order. The modify path compares each setting with an original
 * UserInfo, usually the one getUserInfo returned, and writes clauses only for values that differ.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.ByteUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.TableSpaceQuota;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserInfo;
import com.norrolix.tool.Globals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields, so each call builds its SQL only from its arguments, the current SessionContext
 * session and the global Globals.BMJ flag.
 */
@Service
public class UserDao extends ToolJdbcDao implements IUserDao {

	/**
	 * Type -1 turns off the INFO1 filter, so every user is returned, sorted by INFO1 and then
	 * NAME.
	 */
	public List<User> getUsers() {
		return getUsers(-1);
	}

	public List<User> getUsers(int userType) {
		// Passes no name filter, no paging (0, 0) and a null order object, so the default ORDER BY
		// INFO1,NAME applies.
		return getUsers(null, false, false, 0, 0, userType, null);
	}

	public User getUser(String userName) {
		// Asks for an exact name match (name true, like false) with no paging. If several rows
		// come back, only the first in INFO1, NAME order is returned; null means no match.
		List<User> userList = getUsers(userName, true, false, 0, 0, -1, null);
		if (userList != null && userList.size() > 0) {
			return userList.get(0);
		}
		return null;
	}

	/**
	 * Builds one query that joins the SYSOBJECTS user rows (TYPE$ 'UR', SUBTYPE$ 'USER') with
	 * SYS.SYSUSERS on ID, so a user missing from either side is left out. symbol, name and like go
	 * to the inherited getSymbolStr to form the filter. userType -1 means any type. obj chooses
	 * the sort and is changed in place when it asks for no order.
	 */
	public List<User> getUsers(final String symbol, final boolean name, final boolean like, final long pageSize, final long pageNum, final int userType, final OrderByObject obj) {
		ResultSetProcessor<List<User>> rsp = new ResultSetProcessor<List<User>>() {
			public List<User> process(ResultSet rs) throws SQLException {
				List<User> userList = new ArrayList<User>();
				while (rs.next()) {
					User user = new User();
					user.setId(rs.getString(1));
					user.setName(rs.getString(2));
					user.setUserType(rs.getInt(3));
					user.setCreateDate(StringUtil.trimToEmpty(rs.getString(4)));
					// LOCKED_STATUS 0 and 2 both count as unlocked; any other value, such as 1,
					// marks the user locked.
					user.setLocked(rs.getInt(5) != 0 && rs.getInt(5) != 2);
					userList.add(user);
				}
				return userList;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		// Paging uses the top offset, count form. With pageSize 20 and pageNum 3 the query starts
		// select top 40, 20, which skips 40 rows and returns the next 20. If either value is zero
		// or less, all rows are returned.
		if (pageSize > 0 && pageNum > 0) {
			sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		} else {
			sql.append("select ");
		}
		sql.append(" USR_OBJ.ID, USR_OBJ.NAME, USR_OBJ.INFO1, USR_OBJ.CRTDATE, USR.LOCKED_STATUS from ");
		sql.append("(");
		sql.append("select ID, NAME, INFO1, CRTDATE from SYSOBJECTS where TYPE$='UR' and SUBTYPE$='USER' ");
		// INFO1 holds the user type, the same column the processor reads into setUserType, so the
		// filter and the mapped field agree.
		if (userType != -1) {
			sql.append(" and INFO1=" + userType);
		}
		if (StringUtil.isNotEmpty(symbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(symbol, name, like));
		}
		sql.append(") USR_OBJ, ");
		sql.append("(");
		sql.append("select ID, LOCKED_STATUS from SYS.SYSUSERS");
		sql.append(") USR ");
		sql.append(" where USR_OBJ.ID = USR.ID");
		if (obj != null) {
			// An order object set to no order is rewritten to ascending on column 1. After this
			// call the caller's object therefore reports NAME ascending.
			if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
				obj.setColIndex(1);
				obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
			}
			sql.append(" ORDER BY ");
			// Indexes 1 to 4 follow the selected columns after ID: name, type, creation date and
			// lock status.
			switch (obj.getColIndex()) {
				case 1:
					sql.append("NAME");
					break;
				case 2:
					sql.append("INFO1");
					break;
				case 3:
					sql.append("CRTDATE");
					break;
				case 4:
					sql.append("USR.LOCKED_STATUS");
					break;
				default:
					break;
			}
			switch (obj.getOrderByType()) {
				case OrderByObject.ORDER_TYPE_ASC:
					sql.append(" ASC");
					break;
				case OrderByObject.ORDER_TYPE_DESC:
					sql.append(" DESC");
					break;
				default:
					break;
			}
		} else {
			// Without an order object, users are grouped by type and then sorted by name within
			// each type.
			sql.append(" ORDER BY INFO1,NAME");
		}

		return super.select(sql.toString(), rsp);
	}

	public int getUsersCount(String symbol, boolean name, boolean like, int userType) {
		// Counts by running the same unpaged query and taking the list size, so the count uses
		// exactly the same filters as getUsers.
		return getUsers(symbol, name, like, 0, 0, userType, null).size();
	}

	public void dropUser(User user, boolean cascade) {
		// Runs the text from buildDropDDL, so the statement executed is the same one that method
		// returns for preview.
		super.update(buildDropDDL(user, cascade));
	}

	/**
	 * Reads one user's settings with a single-row query over SYS.SYSUSERS joined with SYSRESOURCES
	 * on ID. Columns 1 to 31, plus 32 when the session DPC mode is 3, are mapped by position. If
	 * no row matches, a new UserInfo with its default values is returned.
	 */
	public UserInfo getUserInfo(final User user) {
		final Session session = SessionContext.currentSession();
		// The mode is captured once, before the processor is built, so the query and the mapping
		// agree on whether column 32 exists. A null session counts as not mode 3.
		final boolean isSp = session != null && session.getDpcMode() == 3;
		ResultSetProcessor<UserInfo> rsp = new ResultSetProcessor<UserInfo>() {
			public UserInfo process(ResultSet rs) throws SQLException {
				byte[] info5 = null;
				UserInfo userInfo = new UserInfo();
				if (rs.next()) {
					// Column 30 is sf_get_page_size(). It is read first because the space limit
					// below is scaled by it.
					int pageSize = rs.getInt(30);
					userInfo.setReadOnly(rs.getInt(1) == 1);

					// AUTHENT_TYPE 1 maps to password and 2 to external. 0 or any other value
					// keeps the UserInfo default auth type.
					switch (rs.getInt(2)) {
						case 0:
							break;
						case 1:
							userInfo.setAuthType(UserInfo.AUTH_TYPE_PASSWORD);
							break;
						case 2:
							userInfo.setAuthType(UserInfo.AUTH_TYPE_EXTERNAL);
							break;
						default:
							break;
					}

					userInfo.setPassword(StringUtil.trimToEmpty(rs.getString(3)));
					userInfo.setPasswordPolicy(rs.getInt(4));
					userInfo.setUserEncryptPassword(StringUtil.trimToEmpty(rs.getString(5)));
					info5 = rs.getBytes(6);
					long info2 = rs.getLong(7);
					// The limit is info2 times (pageSize / 1024), divided by 1024, all in integer
					// arithmetic. For example, info2 2560 with pageSize 8192 gives 2560 * 8 / 1024
					// = 20, and any remainder is dropped.
					userInfo.setSpaceLimit(String.valueOf(info2 * (pageSize / 1024) / 1024));
					// 0 maps to the unlimited quota type and -1 to the limited type, which the
					// create path writes as quota 0. Other values keep the default quota type.
					if (info2 == 0L) {
						userInfo.setTsQuotaType(UserInfo.QUOTA_TYPE_UNLIMITED);
					} else if (info2 == -1L) {
						userInfo.setTsQuotaType(UserInfo.QUOTA_TYPE_LIMITED);
					}
					userInfo.setTableSpace(StringUtil.trimToEmpty(rs.getString(8)));
					// An empty name becomes the <--DEFAULT--> marker. Both builders recognise this
					// marker and write no default tablespace clause for it.
					if (StringUtil.isEmpty(userInfo.getTableSpace())) {
						userInfo.setTableSpace("<--DEFAULT-->");
					}

					userInfo.setIndexTableSpace(StringUtil.trimToEmpty(rs.getString(9)));
					if (StringUtil.isEmpty(userInfo.getIndexTableSpace())) {
						userInfo.setIndexTableSpace("<--DEFAULT-->");
					}

					// 低16位为单节点会话数，高位为全局会话数
					String rsc = StringUtil.trimToEmpty(rs.getString(10));
					// A non-numeric or empty value leaves both session limits empty, and the
					// builders skip empty limits. For example, 196708 (0x00030064) gives 100 for
					// the low part and 3 for the high part.
					if (StringUtil.isDigit(rsc)) {
						Integer session = Integer.valueOf(rsc);
						userInfo.setSessionPerUser(String.valueOf(session.intValue() & 0x0000FFFF));
						userInfo.setGlobalSessionPerUser(String.valueOf(session.intValue() >> 16));
					} else {
						userInfo.setSessionPerUser("");
						userInfo.setGlobalSessionPerUser("");
					}

					rsc = StringUtil.trimToEmpty(rs.getString(11));
					// Each limit from here through column 22 is kept as trimmed text, and empty
					// means not set. The builders then write the text as given or turn 0 into
					// UNLIMITED.
					userInfo.setConnectIdleTime(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(12));
					userInfo.setFailedLoginAttemps(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(13));
					userInfo.setPasswordLifeTime(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(14));
					userInfo.setPasswordReuseTime(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(15));
					userInfo.setPasswordReuseMax(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(16));
					userInfo.setPasswordLockTime(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(17));
					userInfo.setPasswordGraceTime(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(18));
					userInfo.setCpuPerCall(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(19));
					userInfo.setCpuPerSession(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(20));
					userInfo.setMemSpace(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(21));
					userInfo.setReadPerCall(StringUtil.isNotEmpty(rsc) ? rsc : "");

					rsc = StringUtil.trimToEmpty(rs.getString(22));
					userInfo.setReadPerSession(StringUtil.isNotEmpty(rsc) ? rsc : "");

					// 格式为 "连接时间" 或 "连接时间.非活动账户时间"
					rsc = StringUtil.trimToEmpty(rs.getString(23));
					// A pure digit string is only the connect time. Otherwise the text is split on
					// the dot, so 60.30 gives a connect time of 60 and an inactive account time of
					// 30.
					if (StringUtil.isNotEmpty(rsc)) {
						if (StringUtil.isDigit(rsc)) {
							userInfo.setConnectTime(rsc);
							userInfo.setInactiveAccountTime("");
						} else {
							String[] split = rsc.split("\\.");
							userInfo.setConnectTime(split[0]);
							userInfo.setInactiveAccountTime(split[1]);
						}
					} else {
						userInfo.setConnectTime("");
						userInfo.setInactiveAccountTime("");
					}

					// Address lists arrive as |-separated text. Date-time lists arrive as
					// |-separated entries of four &-separated parts and are parsed by getDtList.
					userInfo.setAllowIpList(getIpList(StringUtil.trimToEmpty(rs.getString(24))));
					userInfo.setUnAllowIpList(getIpList(StringUtil.trimToEmpty(rs.getString(25))));
					userInfo.setAllowDtList(getDtList(StringUtil.trimToEmpty(rs.getString(26))));
					userInfo.setUnAllowDtList(getDtList(StringUtil.trimToEmpty(rs.getString(27))));

					userInfo.setMacAllow(rs.getInt(28) == 1);
					userInfo.setMacStr(StringUtil.trimToEmpty(rs.getString(29)));

					// The first four bytes of INFO5 give the cipher id looked up by getCipherName,
					// and a fifth byte equal to 'S' marks salted hashing. When INFO5 is null the
					// algorithm name keeps its UserInfo default and salting is off.
					if (info5 != null) {
						userInfo.setHashAlgorithm(getCipherName(ByteUtil.getUB4(info5, 0)));
						if (info5.length > 4) {
							userInfo.setHashAlgorithmWithSalt(ByteUtil.getByte(info5, 4) == 'S');
						}
					} else {
						userInfo.setHashAlgorithmWithSalt(false);
					}

					// Bit 48 of INFO4 set means the password is marked as expired; all other bits
					// are ignored.
					userInfo.setPasswordExpire((rs.getLong(31) >> 48 & 0x01) != 0);

					if (isSp) {
						userInfo.setTableSpaceGroup(rs.getString(32));
					}
				}

				return userInfo;
			}
		};

		// Each subquery is keyed on user.getId() placed directly in the text. The column order
		// here must match the positions the processor reads, so adding or moving a column shifts
		// every index after it.
		StringBuilder sql = new StringBuilder();
		sql.append("select");
		sql.append(" RN_FLAG, AUTHENT_TYPE, PASSWORD, PWD_POLICY, (select top 1 BIN_VALUE from SYSOBJINFOS where ID = " + user.getId() + ") ENCRYPT_KEY,");
		sql.append(" (select info5 from sysobjects where id = ");
		sql.append(user.getId());
		sql.append(") INFO5, ");
		sql.append(" (select INFO2 from SYSOBJECTS where ID = ");
		sql.append(user.getId());
		sql.append(") SPACE_LIMIT, ");
		// The low 16 bits of INFO3 give the tablespace id read as TABLE_SPACE, and bits 16 to 31
		// give the one read as INDEX_TABLE_SPACE. Id 0 matches no name and is read back as
		// <--DEFAULT-->.
		sql.append("(select NAME from SYS.V$TABLESPACE where ID in (select INFO3 & 0x000000000000FFFF from SYSOBJECTS where ID = " + user.getId() + ") and ID != 0 ");
		sql.append(" and " + getSeqnoStr());
		sql.append(") TABLE_SPACE, ");
		sql.append("(select NAME from SYS.V$TABLESPACE where ID in (select (INFO3 & 0x00000000FFFF0000) >> 16 from SYSOBJECTS where ID = " + user.getId() + ") and ID != 0");
		sql.append(" and " + getSeqnoStr());
		sql.append(") INDEX_TABLE_SPACE, ");
		sql.append(" SESS_PER_USER, CONN_IDLE_TIME, FAILED_NUM, LIFE_TIME, REUSE_TIME, REUSE_MAX, LOCK_TIME, GRACE_TIME, RSCS.CPU_PER_CALL, RSCS.CPU_PER_SESSION, RSCS.MEM_SPACE, RSCS.READ_PER_CALL, RSCS.READ_PER_SESSION, RSCS.INFO1, ");
		sql.append(" ALLOW_ADDR, NOT_ALLOW_ADDR, ALLOW_DT, NOT_ALLOW_DT, ");
		sql.append(" (select seqno from systexts where id = ").append(user.getId()).append("), ");
		sql.append(" (select txt from systexts where id = ").append(user.getId()).append("), ");
		sql.append(" sf_get_page_size(), ");
		sql.append(" (select info4 from sysobjects where id = ");
		sql.append(user.getId());
		sql.append(") info4 ");
		if (isSp) {
			// Bits 32 to 47 of INFO4 select the tablespace group. This column is added only in the
			// same mode the processor checks, so column 32 exists exactly when it is read.
			sql.append(",(select NAME from SYS.SYSTSGROUPS where ID in (select (INFO4 >> 32) & 0x000000000000FFFF from SYSOBJECTS where ID = " + user.getId() + ")");
			sql.append(" and " + getSeqnoStr());
			sql.append(") TABLE_SPACE_GROUP");
		}
		sql.append(" from SYS.SYSUSERS, SYSRESOURCES AS RSCS where SYS.SYSUSERS.ID = RSCS.ID and SYS.SYSUSERS.ID = ");
		sql.append(user.getId());

		return select(sql.toString(), rsp);
	}

	/**
	 * Looks the id up among built-in ciphers, only for ids below 5000, and among external ciphers
	 * named as library.name. The first row returned is used; no row gives an empty string.
	 */
	private String getCipherName(long id) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String cytName = "";
				if (rs.next()) {
					cytName = rs.getString(1);
				}
				return StringUtil.trimToEmpty(cytName);
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("select cyt_name from sys.v$ciphers where cyt_id = " + id + " and cyt_id < 5000");
		sql.append(" union ");
		sql.append("select lib || '.' || name cyt_name from sys.v$external_ciphers where id = " + id);

		return select(sql.toString(), rsp);
	}

	/**
	 * Splits on |. As with String.split, empty pieces between separators are kept and trailing
	 * empty ones are dropped. Empty text gives an empty list, never null.
	 */
	private List<String> getIpList(String text) {
		List<String> ipList = new ArrayList<String>();
		if (StringUtil.isNotEmpty(text)) {
			String[] values = text.split("\\|");
			for (String val : values) {
				ipList.add(val);
			}

			return ipList;
		}
		return ipList;
	}

	/**
	 * Each |-separated entry needs four &-separated parts, which become two quoted pairs. For
	 * example, a&b&c&d yields "a" "b" and "c" "d", which getFullDateAndTime later joins as "a" "b"
	 * to "c" "d".
	 */
	private List<String[]> getDtList(String text) {
		List<String[]> dtList = new ArrayList<String[]>();
		if (StringUtil.isNotEmpty(text)) {
			String[] values = text.split("\\|");
			for (String val : values) {
				String[] tempValues = val.split("\\&");

				dtList.add(new String[]{
					"\"" + tempValues[0] + "\" \"" + tempValues[1] + "\"",
					"\"" + tempValues[2] + "\" \"" + tempValues[3] + "\""
				});
			}

			return dtList;
		}
		return dtList;
	}

	/**
	 * Runs the create and grant statements in order, then reloads the user by name. When the
	 * lookup finds the user, its values are copied into the caller's User, so the object matches
	 * what was stored.
	 */
	public void createUser(User user, UserInfo userInfo, Privilege[] rolePrivs, Privilege[] sysPrivs, HashMap<String, Privilege[]> objPrivsMap, HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		List<String> sqls = buildUserCreateDDL(user, userInfo, rolePrivs, sysPrivs, objPrivsMap, objTypePrivsMap);
		executes(sqls);

		User tuser = getUser(user.getName());
		if (tuser != null) {
			user.reset(tuser);
		}
	}

	/**
	 * The create user statement comes first because the grants that follow refer to the new user
	 * by its full name. The MAC-list call is added last, only when a MAC string is set.
	 */
	public List<String> buildUserCreateDDL(User user, UserInfo userInfo, Privilege[] rolePrivs, Privilege[] sysPrivs, HashMap<String, Privilege[]> objPrivsMap, HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		List<String> sqls = new ArrayList<String>();
		sqls.add(getUserCreateSql(user, userInfo));

		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		List<String> gsqls = roleDao.getCreateAuthSqls(user.getFullName(), rolePrivs, 0, sysPrivs, 1, objPrivsMap, objTypePrivsMap);
		for (String sql : gsqls) {
			sqls.add(sql);
		}

		if (StringUtil.isNotEmpty(userInfo.getMacStr())) {
			sqls.add(getMacLimitSql(user.getName(), userInfo.getMacStr(), userInfo.isMacAllow()));
		}

		return sqls;
	}

	/**
	 * Builds a procedure call with 1 for an allow list or 0 for a deny list. Both the name and the
	 * MAC text are placed in single quotes after passing through processSingleQuoteOfName.
	 */
	private String getMacLimitSql(String username, String macStr, boolean allow) {
		StringBuffer sql = new StringBuffer(256);
		sql.append("call SP_SET_LOGIN_MAC_LIST(");
		sql.append(allow ? 1 : 0).append(",");
		sql.append("'").append(StringUtil.processSingleQuoteOfName(username)).append("',");
		sql.append("'");
		sql.append(StringUtil.processSingleQuoteOfName(macStr));
		sql.append("')");
		return sql.toString();
	}

	/**
	 * Builds one create user statement, ending in a semicolon, with optional clauses separated by
	 * line breaks. When Globals.BMJ is true, the identified clause and the whole profile or limit
	 * section are left out.
	 */
	public String getUserCreateSql(User user, UserInfo userInfo) {
		StringBuilder sql = new StringBuilder();
		sql.append("create user ");
		sql.append(user.getFullName());

		if (!Globals.BMJ) {
			sql.append(" identified");

			switch (userInfo.getAuthType()) {
				case 0:
					break;
				case UserInfo.AUTH_TYPE_PASSWORD:
					sql.append(" by ");
					sql.append("\"" + SQLUtil.processDoubleQuoteOfName(userInfo.getPassword()) + "\"");
					// A hash clause is written only for a real algorithm name. Empty text or the
					// <--DEFAULT--> marker writes no hash clause at all.
					if (StringUtil.isNotEmpty(userInfo.getHashAlgorithm()) && !StringUtil.equals(userInfo.getHashAlgorithm(), "<--DEFAULT-->")) {
						sql.append(" hash with " + userInfo.getHashAlgorithm());
						if (userInfo.isHashAlgorithmWithSalt()) {
							sql.append(" salt");
						} else {
							sql.append(" no salt");
						}
					}

					if (userInfo.getPasswordPolicy() != UserInfo.PP_UNSET) {
						sql.append(" password_policy " + userInfo.getPasswordPolicy());
					}
					break;
				case UserInfo.AUTH_TYPE_EXTERNAL:
					sql.append(" externally");
					break;
				default:
					break;
			}
		}

		// Lock, encrypt, disk space and read-only options are collected first. A line break is
		// added only if at least one is present, and the leading space is trimmed.
		StringBuilder subSql = new StringBuilder();
		if (user.isLocked()) {
			subSql.append(" account lock");
		}

		String value = userInfo.getUserEncryptPassword();
		if (!StringUtil.equals("", value)) {
			subSql.append(" encrypt by \"" + SQLUtil.processDoubleQuoteOfName(value) + "\"");
		}

		// getUserInfo always fills the space limit when it finds a row, so a UserInfo read from an
		// existing user carries that user's diskspace limit into this statement.
		value = userInfo.getSpaceLimit();
		if (!StringUtil.equals("", value)) {
			subSql.append(" diskspace limit " + value);
		}

		if (userInfo.isReadOnly()) {
			subSql.append(" read only");
		}

		if (subSql.length() != 0) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(subSql.toString().trim());
		}

		if (!Globals.BMJ) {
			// A profile name replaces the individual limits. When a profile is set, only the
			// PROFILE clause is written.
			if (StringUtil.isNotEmpty(userInfo.getProfileName())) {
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(" PROFILE \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getProfileName()) + "\"");
			} else {
				StringBuilder rsc = new StringBuilder();
				value = userInfo.getSessionPerUser();
				// Every limit below follows the same rule: empty means not set, 0 is written as
				// UNLIMITED, and other text is written unchanged. For example, 100 gives
				// SESSION_PER_USER 100.
				if (StringUtil.isNotEmpty(value) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" SESSION_PER_USER UNLIMITED");
					} else {
						rsc.append(" SESSION_PER_USER " + value);
					}
				}

				value = userInfo.getGlobalSessionPerUser();
				if (StringUtil.isNotEmpty(value) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" GLOBAL_SESSION_PER_USER UNLIMITED");
					} else {
						rsc.append(" GLOBAL_SESSION_PER_USER " + value);
					}
				}

				value = userInfo.getConnectIdleTime();
				if (StringUtil.isNotEmpty(value) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" CONNECT_IDLE_TIME UNLIMITED");
					} else {
						rsc.append(" CONNECT_IDLE_TIME " + value);
					}
				}

				value = userInfo.getConnectTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" CONNECT_TIME UNLIMITED");
					} else {
						rsc.append(" CONNECT_TIME " + value);
					}
				}

				value = userInfo.getInactiveAccountTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" INACTIVE_ACCOUNT_TIME UNLIMITED");
					} else {
						rsc.append(" INACTIVE_ACCOUNT_TIME " + value);
					}
				}

				value = userInfo.getCpuPerCall();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" CPU_PER_CALL UNLIMITED");
					} else {
						rsc.append(" CPU_PER_CALL " + value);
					}
				}

				value = userInfo.getCpuPerSession();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" CPU_PER_SESSION UNLIMITED");
					} else {
						rsc.append(" CPU_PER_SESSION " + value);
					}
				}

				value = userInfo.getMemSpace();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" MEM_SPACE UNLIMITED");
					} else {
						rsc.append(" MEM_SPACE " + value);
					}
				}

				value = userInfo.getReadPerCall();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" READ_PER_CALL UNLIMITED");
					} else {
						rsc.append(" READ_PER_CALL " + value);
					}
				}

				value = userInfo.getReadPerSession();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" READ_PER_SESSION UNLIMITED");
					} else {
						rsc.append(" READ_PER_SESSION " + value);
					}
				}

				value = userInfo.getFailedLoginAttemps();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" FAILED_LOGIN_ATTEMPS UNLIMITED");
					} else {
						rsc.append(" FAILED_LOGIN_ATTEMPS " + value);
					}
				}

				value = userInfo.getPasswordLifeTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" PASSWORD_LIFE_TIME UNLIMITED");
					} else {
						rsc.append(" PASSWORD_LIFE_TIME " + value);
					}
				}

				value = userInfo.getPasswordReuseTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" PASSWORD_REUSE_TIME UNLIMITED");
					} else {
						rsc.append(" PASSWORD_REUSE_TIME " + value);
					}
				}

				value = userInfo.getPasswordReuseMax();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" PASSWORD_REUSE_MAX UNLIMITED");
					} else {
						rsc.append(" PASSWORD_REUSE_MAX " + value);
					}
				}

				value = userInfo.getPasswordLockTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" PASSWORD_LOCK_TIME UNLIMITED");
					} else {
						rsc.append(" PASSWORD_LOCK_TIME " + value);
					}
				}

				value = userInfo.getPasswordGraceTime();
				if (StringUtil.isNotEmpty(value)) {
					if (StringUtil.equals("0", value)) {
						rsc.append(" PASSWORD_GRACE_TIME UNLIMITED");
					} else {
						rsc.append(" PASSWORD_GRACE_TIME " + value);
					}
				}

				// The keyword limit is written once, on a new line, followed by every collected
				// limit on that same line.
				if (rsc.length() != 0) {
					sql.append(StringUtil.LINE_SEPARATOR);
					sql.append("limit" + rsc.toString());
				}
			}
		}

		// password expire is added on the current line, after any profile or limit clause.
		if (userInfo.isPasswordExpire()) {
			sql.append(" password expire");
		}

		// Each address list is written as comma-separated, double-quoted entries, and the comma
		// left after the last entry is deleted.
		List<String> ipList = userInfo.getAllowIpList();
		if (ipList != null && ipList.size() != 0) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("allow_ip ");
			for (String ip : ipList) {
				sql.append("\"" + ip + "\",");
			}
			if (ipList.size() != 0) {
				sql.deleteCharAt(sql.length() - 1);
			}
		}
		ipList = userInfo.getUnAllowIpList();
		if (ipList != null && ipList.size() != 0) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("not_allow_ip ");
			for (String ip : ipList) {
				sql.append("\"" + ip + "\",");
			}
			if (ipList.size() != 0) {
				sql.deleteCharAt(sql.length() - 1);
			}
		}
		// Date-time ranges are written as start to end pairs, for example "a" "b" to "c" "d",
		// separated by commas.
		List<String[]> dtList = userInfo.getAllowDtList();
		if (dtList != null && dtList.size() != 0) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("allow_datetime ");
			for (String[] dt : dtList) {
				sql.append(getFullDateAndTime(dt) + ",");
			}
			if (dtList.size() != 0) {
				sql.deleteCharAt(sql.length() - 1);
			}
		}
		dtList = userInfo.getUnAllowDtList();
		if (dtList != null && dtList.size() != 0) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("not_allow_datetime ");
			for (String[] dt : dtList) {
				sql.append(getFullDateAndTime(dt) + ",");
			}
			if (dtList.size() != 0) {
				sql.deleteCharAt(sql.length() - 1);
			}
		}

		if (StringUtil.isNotEmpty(userInfo.getTableSpaceGroup())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("default tablespace group \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getTableSpaceGroup()) + "\"");
		}

		// Both tablespace clauses are skipped for the <--DEFAULT--> marker and for empty names.
		if (!StringUtil.equals("<--DEFAULT-->", userInfo.getTableSpace()) && StringUtil.isNotEmpty(userInfo.getTableSpace())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("default tablespace \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getTableSpace()) + "\"");
		}

		if (!StringUtil.equals("<--DEFAULT-->", userInfo.getIndexTableSpace()) && StringUtil.isNotEmpty(userInfo.getIndexTableSpace())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("default index tablespace \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getIndexTableSpace()) + "\"");
		}

		// 添加表空间配额
		if (!Globals.BMJ && isSupportUserTSLimit() && userInfo.getTsQuotaType() != UserInfo.QUOTA_TYPE_UNLIMITED) {
			// Quota clauses are added only when isSupportUserTSLimit finds the quota views.
			// Limited writes quota 0. Per-tablespace quotas write one quota ... on clause each,
			// where size -1 means unlimited.
			if (userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_LIMITED) {
				sql.append(" quota 0");
			} else if (userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_SEPARATELIMITED) {
				for (TableSpaceQuota tsQuota : userInfo.getTsQuotaList()) {
					if (StringUtil.equals(tsQuota.getSize(), "-1")) {
						sql.append(" quota unlimited");
					} else {
						sql.append(" quota " + tsQuota.getSize());
					}
					sql.append(" on " + SQLUtil.addDoubleQuoteToName(tsQuota.getTsName()));
				}
			}
		}

		sql.append(";");

		return sql.toString();
	}

	/**
	 * Joins the start and end text of one range as start to end. dt must have at least two
	 * elements.
	 */
	private String getFullDateAndTime(String[] dt) {
		StringBuilder fdt = new StringBuilder();
		fdt.append(dt[0] + " to " + dt[1]);
		return fdt.toString();
	}

	public void modifyUser(User user, User orgUser, UserInfo userInfo, UserInfo orgUserInfo, Privilege[] rolePrivs, Privilege[] orgRolePrivs, Privilege[] sysPrivs, Privilege[] orgSysPrivs, HashMap<String, Privilege[]> objPrivsMap, HashMap<String, Privilege[]> orgObjPrivsMap, boolean cascade, HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		// Builds the alter and grant statements from the differences between the new and original
		// values, then runs them in list order.
		List<String> sqls = buildUserModifyDDL(user, orgUser, userInfo, orgUserInfo, rolePrivs, orgRolePrivs, sysPrivs, orgSysPrivs, objPrivsMap, orgObjPrivsMap, cascade, objTypePrivsMap);
		executes(sqls);
	}

	public List<String> buildUserModifyDDL(User user, User orgUser, UserInfo userInfo, UserInfo orgUserInfo, Privilege[] rolePrivs, Privilege[] orgRolePrivs, Privilege[] sysPrivs, Privilege[] orgSysPrivs, HashMap<String, Privilege[]> objPrivsMap, HashMap<String, Privilege[]> orgObjPrivsMap, boolean cascade, HashMap<DatabaseObject, Privilege[]> objTypePrivsMap) {
		List<String> sqls = new ArrayList<String>();

		// User alterations come first, then role, system and object grant changes from IRoleDao,
		// then a MAC-list call.
		List<String> userSqls = getUserModifySqls(user, orgUser, userInfo, orgUserInfo);
		if (userSqls != null && userSqls.size() > 0) {
			sqls.addAll(userSqls);
		}

		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		List<String> gsqls = roleDao.getModifyAuthSqls(user.getId(), user.getFullName(), rolePrivs, orgRolePrivs, sysPrivs, orgSysPrivs, objPrivsMap, orgObjPrivsMap, cascade, objTypePrivsMap);
		for (String sql : gsqls) {
			sqls.add(sql);
		}

		// The MAC call is sent only when the allow flag or the MAC text changed. The new getMacStr
		// must be non-null because equals is called on it.
		if (userInfo.isMacAllow() != orgUserInfo.isMacAllow() || !userInfo.getMacStr().equals(orgUserInfo.getMacStr())) {
			sqls.add(getMacLimitSql(user.getName(), userInfo.getMacStr(), userInfo.isMacAllow()));
		}

		return sqls;
	}

	/**
	 * Collects each changed clause into one alter user body, so passing identical objects gives an
	 * empty list. A lock change is returned as a separate statement after it.
	 */
	private List<String> getUserModifySqls(User user, User orgUser, UserInfo userInfo, UserInfo orgUserInfo) {

		StringBuilder sql = new StringBuilder();

		// When the auth type changes, the identified clause for the new type is written. When the
		// type is unchanged, a password clause is written only if the password text changed.
		if (userInfo.getAuthType() != orgUserInfo.getAuthType()) {
			switch (userInfo.getAuthType()) {
				case 0:
					break;
				case UserInfo.AUTH_TYPE_PASSWORD:
					sql.append(" identified by " + "\"" + SQLUtil.processDoubleQuoteOfName(userInfo.getPassword()) + "\"");
					break;
				case UserInfo.AUTH_TYPE_EXTERNAL:
					sql.append(" identified externally");
					break;
				default:
					break;
			}
		} else {
			switch (userInfo.getAuthType()) {
				case UserInfo.AUTH_TYPE_PASSWORD:
					if (!StringUtil.equals(userInfo.getPassword(), orgUserInfo.getPassword())) {
						sql.append(" identified by " + "\"" + SQLUtil.processDoubleQuoteOfName(userInfo.getPassword()) + "\"");
					}
					break;
				default:
					break;
			}
		}

		// A new hash algorithm or salt flag needs an identified by clause. If the password did not
		// change, none was written above, so one is added here with the same password.
		if ((!StringUtil.equals(orgUserInfo.getHashAlgorithm(), userInfo.getHashAlgorithm()) || (orgUserInfo.isHashAlgorithmWithSalt() != userInfo.isHashAlgorithmWithSalt())) && !StringUtil.equals("<--DEFAULT-->", userInfo.getHashAlgorithm())) {

			if (StringUtil.equals(userInfo.getPassword(), orgUserInfo.getPassword())) {
				sql.append(" identified by " + "\"" + SQLUtil.processDoubleQuoteOfName(userInfo.getPassword()) + "\"");
			}

			sql.append(" hash with " + userInfo.getHashAlgorithm());

			if (userInfo.isHashAlgorithmWithSalt()) {
				sql.append(" salt");
			} else {
				sql.append(" no salt");
			}
		}

		if (userInfo.getPasswordPolicy() != orgUserInfo.getPasswordPolicy() && userInfo.getPasswordPolicy() != UserInfo.PP_UNSET) {
			sql.append(" password_policy ");
			sql.append(userInfo.getPasswordPolicy());
		}

		// Clearing the encrypt password to empty writes nothing. This clause can set or change an
		// encrypt by value but cannot remove it.
		if (!StringUtil.equals(userInfo.getUserEncryptPassword(), orgUserInfo.getUserEncryptPassword()) && !StringUtil.equals(userInfo.getUserEncryptPassword(), "")) {
			sql.append(" encrypt by " + "\"" + SQLUtil.processDoubleQuoteOfName(userInfo.getUserEncryptPassword()) + "\"");
		}
		// Clearing the space limit to empty writes diskspace UNLIMITED. Any other new value writes
		// diskspace limit with that number.
		if (!StringUtil.equals(userInfo.getSpaceLimit(), orgUserInfo.getSpaceLimit())) {
			if (StringUtil.equals(userInfo.getSpaceLimit(), "")) {
				sql.append(" diskspace UNLIMITED ");
			} else {
				sql.append(" diskspace limit ");
				sql.append(userInfo.getSpaceLimit());
			}
		}

		if (userInfo.isReadOnly() != orgUserInfo.isReadOnly()) {
			sql.append(userInfo.isReadOnly() ? " read only" : " not read only");
		}

		// 如果修改后的PROFILE为空，则删除原有的PROFILE
		if (StringUtil.isNotEmpty(orgUserInfo.getProfileName())) {
			if (StringUtil.isEmpty(userInfo.getProfileName())) {
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(" DROP PROFILE");
			} else if (!StringUtil.equals(userInfo.getProfileName(), orgUserInfo.getProfileName())) {
				// PROFILE 名称不同时
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(" PROFILE \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getProfileName()) + "\"");
			}
		} else if (!StringUtil.equals(userInfo.getProfileName(), orgUserInfo.getProfileName())) {
			// 原来无 PROFILE 时
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(" PROFILE \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getProfileName()) + "\"");
		} else {
			// A limit is written only if it is set, differs from the old value, and is not 0 while
			// Globals.BMJ is true. Clearing a limit to empty writes nothing, so the old limit
			// stays in force.
			StringBuilder res = new StringBuilder();
			String value = userInfo.getSessionPerUser();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getSessionPerUser()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" SESSION_PER_USER UNLIMITED");
				} else {
					res.append(" SESSION_PER_USER " + value);
				}
			}

			value = userInfo.getGlobalSessionPerUser();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getGlobalSessionPerUser()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" GLOBAL_SESSION_PER_USER UNLIMITED");
				} else {
					res.append(" GLOBAL_SESSION_PER_USER " + value);
				}
			}

			value = userInfo.getConnectIdleTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getConnectIdleTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" CONNECT_IDLE_TIME UNLIMITED");
				} else {
					res.append(" CONNECT_IDLE_TIME " + value);
				}
			}

			value = userInfo.getConnectTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getConnectTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" CONNECT_TIME UNLIMITED");
				} else {
					res.append(" CONNECT_TIME " + value);
				}
			}

			value = userInfo.getInactiveAccountTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getInactiveAccountTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" INACTIVE_ACCOUNT_TIME UNLIMITED");
				} else {
					res.append(" INACTIVE_ACCOUNT_TIME " + value);
				}
			}

			value = userInfo.getCpuPerCall();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getCpuPerCall()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" CPU_PER_CALL UNLIMITED");
				} else {
					res.append(" CPU_PER_CALL " + value);
				}
			}

			value = userInfo.getCpuPerSession();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getCpuPerSession()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" CPU_PER_SESSION UNLIMITED");
				} else {
					res.append(" CPU_PER_SESSION " + value);
				}
			}

			value = userInfo.getMemSpace();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getMemSpace()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" MEM_SPACE UNLIMITED");
				} else {
					res.append(" MEM_SPACE " + value);
				}
			}

			value = userInfo.getReadPerCall();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getReadPerCall()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" READ_PER_CALL UNLIMITED");
				} else {
					res.append(" READ_PER_CALL " + value);
				}
			}

			value = userInfo.getReadPerSession();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getReadPerSession()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" READ_PER_SESSION UNLIMITED");
				} else {
					res.append(" READ_PER_SESSION " + value);
				}
			}

			value = userInfo.getFailedLoginAttemps();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getFailedLoginAttemps()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" FAILED_LOGIN_ATTEMPS UNLIMITED");
				} else {
					res.append(" FAILED_LOGIN_ATTEMPS " + value);
				}
			}

			value = userInfo.getPasswordLifeTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getPasswordLifeTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" PASSWORD_LIFE_TIME UNLIMITED");
				} else {
					res.append(" PASSWORD_LIFE_TIME " + value);
				}
			}

			value = userInfo.getPasswordReuseTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getPasswordReuseTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" PASSWORD_REUSE_TIME UNLIMITED");
				} else {
					res.append(" PASSWORD_REUSE_TIME " + value);
				}
			}

			value = userInfo.getPasswordReuseMax();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getPasswordReuseMax()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" PASSWORD_REUSE_MAX UNLIMITED");
				} else {
					res.append(" PASSWORD_REUSE_MAX " + value);
				}
			}

			value = userInfo.getPasswordLockTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getPasswordLockTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" PASSWORD_LOCK_TIME UNLIMITED");
				} else {
					res.append(" PASSWORD_LOCK_TIME " + value);
				}
			}

			value = userInfo.getPasswordGraceTime();
			if (StringUtil.isNotEmpty(value) && !StringUtil.equals(value, orgUserInfo.getPasswordGraceTime()) && (!Globals.BMJ || !StringUtil.equals(value, "0"))) {
				if (StringUtil.equals("0", value)) {
					res.append(" PASSWORD_GRACE_TIME UNLIMITED");
				} else {
					res.append(" PASSWORD_GRACE_TIME " + value);
				}
			}

			if (res.length() != 0) {
				// Unlike the create path, limit stays on the same line as the other clauses.
				sql.append(" limit");
				sql.append(res.toString());
			}
		}

		// Only a change to expired is written. Turning the flag off writes nothing.
		if (userInfo.isPasswordExpire() && !orgUserInfo.isPasswordExpire()) {
			sql.append(" password expire");
		}

		// Each list is rendered into a fresh builder by setIpLimit or setDtLimit, and its keyword
		// is added only when that builder is not empty.
		StringBuilder limit = new StringBuilder();
		setIpLimit(limit, userInfo.getAllowIpList(), orgUserInfo.getAllowIpList());
		if (limit.length() != 0) {
			sql.append(" allow_ip ");
			sql.append(limit.toString());
		}

		limit = new StringBuilder();
		setIpLimit(limit, userInfo.getUnAllowIpList(), orgUserInfo.getUnAllowIpList());
		if (limit.length() != 0) {
			sql.append(" not_allow_ip ");
			sql.append(limit.toString());
		}

		limit = new StringBuilder();
		setDtLimit(limit, userInfo.getAllowDtList(), orgUserInfo.getAllowDtList());
		if (limit.length() != 0) {
			sql.append(" allow_datetime ");
			sql.append(limit.toString());
		}

		limit = new StringBuilder();
		setDtLimit(limit, userInfo.getUnAllowDtList(), orgUserInfo.getUnAllowDtList());
		if (limit.length() != 0) {
			sql.append(" not_allow_datetime ");
			sql.append(limit.toString());
		}

		// The tablespace group and tablespaces change only to a real new value. Going back to
		// empty or to <--DEFAULT--> writes nothing.
		if (!StringUtil.equals(orgUserInfo.getTableSpaceGroup(), userInfo.getTableSpaceGroup()) && StringUtil.isNotEmpty(userInfo.getTableSpaceGroup())) {
			sql.append(" default tablespace group \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getTableSpaceGroup()) + "\"");
		}

		if (!StringUtil.equals(orgUserInfo.getTableSpace(), userInfo.getTableSpace()) && !StringUtil.equals("<--DEFAULT-->", userInfo.getTableSpace())) {
			sql.append(" default tablespace \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getTableSpace()) + "\"");
		}

		if (!StringUtil.equals(orgUserInfo.getIndexTableSpace(), userInfo.getIndexTableSpace()) && !StringUtil.equals("<--DEFAULT-->", userInfo.getIndexTableSpace())) {
			sql.append(" default index tablespace \"" + SQLUtil.processDoubleQuoteOfName(userInfo.getIndexTableSpace()) + "\"");
		}

		// 表空间配额
		if (!Globals.BMJ && isSupportUserTSLimit() && (orgUserInfo.getTsQuotaType() != userInfo.getTsQuotaType() || userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_SEPARATELIMITED)) {
			// Quota clauses are written when the quota type changed, or on every call for
			// per-tablespace quotas. In the per-tablespace case, only tablespaces in both lists
			// with a different size are altered, and a tablespace only in the new list gets no
			// clause.
			if (userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_UNLIMITED) {
				sql.append(" quota unlimited");
			} else if (userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_LIMITED) {
				sql.append(" quota 0");
			} else if (userInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_SEPARATELIMITED) {
				for (TableSpaceQuota tsQuota : userInfo.getTsQuotaList()) {
					for (TableSpaceQuota orgQuota : orgUserInfo.getTsQuotaList()) {
						if (StringUtil.equals(tsQuota.getTsName(), orgQuota.getTsName()) && !StringUtil.equals(tsQuota.getSize(), orgQuota.getSize())) {
							if (StringUtil.equals(tsQuota.getSize(), "-1")) {
								sql.append(" quota unlimited");
							} else {
								sql.append(" quota " + tsQuota.getSize());
							}
							sql.append(" on " + SQLUtil.addDoubleQuoteToName(tsQuota.getTsName()));
						}
					}
				}
			}
		}

		List<String> sqlList = new ArrayList<String>(8);
		StringBuilder preSql = new StringBuilder();
		// The body is prefixed with alter user and the full name only when at least one clause was
		// collected.
		if (sql.length() != 0) {
			preSql.append("alter user ");
			preSql.append(user.getFullName());
			sqlList.add(preSql.append(sql).toString());
		}

		if (user.isLocked() != orgUser.isLocked()) {
			// A lock change is its own statement. It quotes the plain name instead of using
			// getFullName and ends in a semicolon.
			sqlList.add(new StringBuilder("alter user \"").append(SQLUtil.processDoubleQuoteOfName(user.getName())).append("\" account ").append(user.isLocked() ? "lock;" : "unlock;").toString());
		}

		return sqlList;
	}

	/**
	 * An empty new list over a non-empty old one writes null, which clears the restriction.
	 * Otherwise the full new list is written whenever alterIpList finds a change. Neither list may
	 * be null.
	 */
	private void setIpLimit(StringBuilder limit, List<String> ipList, List<String> orgIpList) {
		if (ipList.size() == 0) {
			if (orgIpList.size() != 0) {
				limit.append(" null");
			}
		} else if (alterIpList(ipList, orgIpList)) {
			for (String ip : ipList) {
				limit.append("\"" + ip + "\",");
			}
			if (ipList.size() != 0) {
				limit.deleteCharAt(limit.length() - 1);
			}
		}
	}

	/**
	 * Compares entries by position, ignoring case, so the same addresses in a different order
	 * count as a change. An empty original list always counts as changed.
	 */
	private boolean alterIpList(List<String> ipList, List<String> orgIpList) {
		if (orgIpList.size() == 0) {
			return true;
		}

		if (ipList.size() != orgIpList.size()) {
			return true;
		}

		for (int i = 0; i < ipList.size(); i++) {
			if (!StringUtil.equalsIgnoreCase(ipList.get(i), orgIpList.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies the same rules as setIpLimit to date-time ranges, and renders each range with
	 * getFullDateAndTime.
	 */
	private void setDtLimit(StringBuilder limit, List<String[]> dtList, List<String[]> orgDtList) {
		if (dtList.size() == 0) {
			if (orgDtList.size() != 0) {
				limit.append(" null");
			}
		} else if (alterDtList(dtList, orgDtList)) {
			for (String[] dt : dtList) {
				limit.append(getFullDateAndTime(dt) + ",");
			}
			if (dtList.size() != 0) {
				limit.deleteCharAt(limit.length() - 1);
			}
		}
	}

	/**
	 * Compares the start and end of each range by position, ignoring case. An empty original list
	 * or a different length counts as changed.
	 */
	private boolean alterDtList(List<String[]> dtList, List<String[]> orgDtList) {
		if (orgDtList.size() == 0) {
			return true;
		}

		if (dtList.size() != orgDtList.size()) {
			return true;
		}

		for (int i = 0; i < dtList.size(); i++) {
			if (!StringUtil.equalsIgnoreCase(dtList.get(i)[0], orgDtList.get(i)[0])) {
				return true;
			}

			if (!StringUtil.equalsIgnoreCase(dtList.get(i)[1], orgDtList.get(i)[1])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Lists the system privileges granted to a fixed grantee id chosen by user type, after
	 * removing those the filter hides for that type. This method needs a current session, because
	 * it reads the privilege flag from the session metadata.
	 */
	public List<Privilege> getAllSysPrivileges(final User user) {
		final Session session = SessionContext.currentSession();
		final boolean privFlag = session.getSessionMetaData().isPrivFlag();
		ResultSetProcessor<List<Privilege>> rsp = new ResultSetProcessor<List<Privilege>>() {
			public List<Privilege> process(ResultSet rs) throws SQLException {
				List<Privilege> privList = new ArrayList<Privilege>();
				while (rs.next()) {
					Privilege priv = new Privilege();
					priv.setId(rs.getString(1));
					priv.setPrivName(rs.getString(2));

					// With the flag on, user, profile and dictionary privileges are always
					// dropped; type 3 also drops role and job privileges, and type 0 also drops
					// replicate, role, replay, buffer and job ones. With the flag off, only users
					// of a type other than 0 lose user, profile and dictionary privileges.
					if (!(privFlag ? (priv.isUserOrProfileOrDictionary() || (user.getUserType() == 3 && (priv.isRole() || priv.isJob())) || (user.getUserType() == 0 && (priv.isReplicate() || priv.isRole() || priv.isReplay() || priv.isBuffer() || priv.isJob()))) : (user.getUserType() != 0 && priv.isUserOrProfileOrDictionary()))) {
						privList.add(priv);
					}
				}
				return privList;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("/*+PLAN_NO_CACHE*/");
		sql.append("select privid, privname from ");
		sql.append("(SELECT privid, SF_GET_SYS_PRIV(privid) privname FROM SYSGRANTS WHERE URID = ");
		switch (user.getUserType()) {
			case 0:
				sql.append(67108864);
				break;
			case 1:
				sql.append(67108867);
				break;
			case 2:
				sql.append(67108870);
				break;
			case 3:
				sql.append(67108873);
				break;
			default:
				break;
		}
		sql.append(" AND OBJID = -1 AND COLID = -1)");
		// CREATE ANY, DROP ANY and ALTER ANY privileges are hidden unless the ENABLE_DDL_ANY_PRIV
		// parameter is nonzero.
		sql.append(" where ");
		sql.append("(SF_GET_PARA_VALUE(2, 'ENABLE_DDL_ANY_PRIV') <> 0)");
		sql.append(" or ");
		sql.append("(PRIVNAME not like 'CREATE ANY%' and PRIVNAME not like 'DROP ANY%' and PRIVNAME not like 'ALTER ANY%');");
		return super.select(sql.toString(), rsp);
	}

	public void unlockUser(User user) {
		StringBuilder sql = new StringBuilder(32);
		sql.append(new StringBuilder("alter user \"").append(SQLUtil.processDoubleQuoteOfName(user.getName())).append("\" account ").append("unlock;").toString());
		// The caller's User is updated only after update returns without an exception, so a
		// failing statement leaves the locked flag unchanged.
		update(sql.toString());
		user.setLocked(false);
	}

	public void lockUser(User user) {
		StringBuilder sql = new StringBuilder(32);
		sql.append(new StringBuilder("alter user \"").append(SQLUtil.processDoubleQuoteOfName(user.getName())).append("\" account ").append("lock;").toString());
		// Works like unlockUser: it uses the double-quoted plain name, not getFullName, and sets
		// the flag after the statement runs.
		update(sql.toString());
		user.setLocked(true);
	}

	/**
	 * Returns the text only; dropUser runs it. cascade adds the word cascade before the closing
	 * semicolon.
	 */
	public String buildDropDDL(User user, boolean cascade) {
		StringBuilder sql = new StringBuilder(128);
		sql.append(new StringBuilder("drop user ").append(user.getFullName()).toString());
		if (cascade) {
			sql.append(" cascade");
		}
		sql.append(";");
		return sql.toString();
	}

	public String getUserDDL(final User user) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String ddl = "";
				if (rs.next()) {
					ddl = StringUtil.trimToEmpty(rs.getString(1));
				}
				return ddl;
			}
		};
		// Asks the server's DBMS_METADATA.GET_DDL for the user's DDL, with the name single-quoted.
		// No row gives an empty string.
		String sql = new StringBuilder("SELECT DBMS_METADATA.GET_DDL('USER', '").append(SQLUtil.processSingleQuoteOfName(user.getName())).append("');").toString();
		return super.select(sql, rsp);
	}

	/**
	 * Looks up the user's profile by joining SYSUSERPROFILES with SYSOBJECTS. An empty result
	 * means either the user has no profile or both queries failed.
	 */
	public String getProfileName(final User user) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String profileName = "";
				if (rs.next()) {
					profileName = StringUtil.trimToEmpty(rs.getString(1));
				}

				return profileName;
			}
		};

		String sql = new StringBuilder("SELECT OBJ.NAME FROM SYSUSERPROFILES UP, SYSOBJECTS OBJ WHERE UP.PID = OBJ.ID AND UP.UID = ").append(user.getId()).toString();
		String res = "";
		try {
			res = super.select(sql, rsp);
		} catch (DataAccessException e) {
			// 不带模式名查询失败时改用 SYS 模式下的表
			String sql1 = new StringBuilder("SELECT OBJ.NAME FROM SYS.SYSUSERPROFILES UP, SYS.SYSOBJECTS OBJ WHERE UP.PID = OBJ.ID AND UP.UID = ").append(user.getId()).toString();
			// A failure of the SYS-qualified query is swallowed too, so callers cannot tell a
			// lookup error from a user with no profile.
			try {
				res = super.select(sql1, rsp);
			} catch (DataAccessException e1) {
				;
			}
		}

		return res;
	}

	/**
	 * Reports support when either quota view exists in SYS.SYSOBJECTS. The query runs on every
	 * call, including each time the create and modify builders reach their quota step while
	 * Globals.BMJ is false.
	 */
	@Override
	public boolean isSupportUserTSLimit() {
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {

			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 0;
			}
		};

		String sql = "SELECT count(*) FROM  SYS.SYSOBJECTS where NAME = 'DBA_TS_QUOTAS' OR NAME = 'USER_TS_QUOTAS';";
		if (select(sql, rsp) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns one entry per quota row for the user's name, with MAX_BYTES as the size text. Column
	 * 2 is selected but not read. The builders treat a size of -1 as unlimited.
	 */
	@Override
	public List<TableSpaceQuota> getTableSpaceQuotaList(User user) {
		ResultSetProcessor<List<TableSpaceQuota>> rsp = new ResultSetProcessor<List<TableSpaceQuota>>() {

			@Override
			public List<TableSpaceQuota> process(ResultSet rs) throws SQLException {
				List<TableSpaceQuota> tsQuotaList = new ArrayList<TableSpaceQuota>();
				while (rs.next()) {
					TableSpaceQuota tsQuota = new TableSpaceQuota();
					tsQuota.setTsName(rs.getString(1));
					tsQuota.setSize(rs.getString(3));
					tsQuotaList.add(tsQuota);
				}
				return tsQuotaList;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT QUOTAS.TABLESPACE_NAME, QUOTAS.USERNAME, MAX_BYTES");
		sql.append(" FROM DBA_TS_QUOTAS QUOTAS WHERE QUOTAS.USERNAME = '").append(SQLUtil.processSingleQuoteOfName(user.getName())).append("'");
		return super.select(sql.toString(), rsp);
	}
}
