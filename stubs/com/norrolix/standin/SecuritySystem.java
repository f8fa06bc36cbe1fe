/*
 * Stands in for the database server's security: users with their limits, lock, password policy, tablespaces and
 * allowed addresses and times (CREATE/ALTER/DROP USER), user groups (CREATE/ALTER/DROP USER GROUP), profiles
 * (CREATE/ALTER/DROP PROFILE), the privileges H2 does not have (system privileges, REFERENCES, ALTER, INDEX, EXECUTE,
 * column privileges, grant options; GRANT/REVOKE ... CASCADE|RESTRICT), role status (SP_SET_ROLE), logins (a locked
 * account is refused, the others recorded in the login history), the auditor SYSAUDITOR and the security officer
 * SYSSSO, audit settings, rules, SQL sequences and records (SP_AUDIT_..., SP_CREATE_AUDIT_RULE, ...) and label policies
 * (MAC_...). H2 keeps users, roles and the table
 * privileges it has; the rest is kept in the SYS.STANDIN_... tables of the catalog (standin/catalog.sql, which declares
 * the routines as H2 aliases of these static methods), read by SYSUSERS, SYSGRANTS, SYSPROFILES, the SYSAUDITOR views
 * and the SYSMAC views. Audit records are written for logins and for the statements this class runs.
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.update;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcConnection;

/**
 * Runs the server's user, user-group, profile, GRANT and REVOKE statements on top of H2, and
 * implements the catalog's security, audit and label-policy routines as static methods over H2 and
 * the SYS.STANDIN_ tables. takes() accepts a statement when one of the five patterns matches its
 * whole text. run() unwraps the H2 connection, picks the audit option from the statement's first
 * words, and has runStatement() hand the text to the first pattern that matches, tried in the
 * order user, user group, profile, grant, revoke. After that an audit record is attempted for the
 * outcome, and a failure is then rethrown. The class itself holds no state beyond its constant
 * patterns and lists.
 */
public final class SecuritySystem implements StandInConnection.Area {

	/** A name as the server's statements write it: quoted (exact) or plain (upper case). */
	private static final String NAME = "(?:\"(?:[^\"]|\"\")*+\"|[\\w$#]++)";

	/** The server's user statements; H2's own forms (PASSWORD, SET PASSWORD, ADMIN, RENAME) are left to H2. */
	private static final Pattern USER = Pattern.compile("(?is)\\s*(create|alter|drop)\\s+user\\s+(?!group\\s)(" + NAME
			+ ")(?!\\s+(?:password|set|admin|rename)\\b)(.*?)[\\s;]*");

	private static final Pattern USER_GROUP = Pattern.compile("(?is)\\s*(create|alter|drop)\\s+user\\s+group\\s+(" + NAME
			+ ")(?:\\s+(add|drop)\\s+user\\s+(.*?))?(\\s+cascade)?[\\s;]*");

	private static final Pattern PROFILE = Pattern.compile("(?is)\\s*(create|alter|drop)\\s+profile\\s+(" + NAME + ")(?:\\s+limit(.*?))?(\\s+cascade)?[\\s;]*");

	private static final Pattern GRANT = Pattern.compile("(?is)\\s*grant\\s+(.+?)(?:\\s+on\\s+(" + NAME + "(?:\\s*\\.\\s*" + NAME
			+ ")?))?\\s+to\\s+(.+?)(\\s+with\\s+(?:grant|admin)\\s+option)?[\\s;]*");

	private static final Pattern REVOKE = Pattern.compile("(?is)\\s*revoke\\s+((?:grant|admin)\\s+option\\s+for\\s+)?(.+?)(?:\\s+on\\s+(" + NAME
			+ "(?:\\s*\\.\\s*" + NAME + ")?))?\\s+from\\s+(.+?)(?:\\s+(?:cascade|restrict))?[\\s;]*");

	private static final String DATE_TIME = "\"[^\"]*\"\\s+\"[^\"]*\"\\s+to\\s+\"[^\"]*\"\\s+\"[^\"]*\"";

	private static final String QUOTED_LIST = "\"[^\"]*\"(?:\\s*,\\s*\"[^\"]*\")*";

	/** The clauses of CREATE/ALTER USER, one at a time. */
	private static final Pattern USER_CLAUSE = Pattern.compile("(?is)\\s*(?:identified\\s+by\\s+(?<password>\"(?:[^\"]|\"\")*\")"
			+ "|identified\\s+externally|hash\\s+with\\s+[\\w.]+(?:\\s+no)?(?:\\s+salt)?|encrypt\\s+by\\s+\"(?:[^\"]|\"\")*\""
			+ "|password_policy\\s+(?<policy>\\d+)|account\\s+(?<lock>lock|unlock)|(?<expire>password\\s+expire)"
			+ "|diskspace\\s+(?:limit\\s+(?<space>\\d+)|unlimited)|(?<readonly>(?:not\\s+)?read\\s+only)|drop\\s+profile"
			+ "|profile\\s+(?<profile>" + NAME + ")|limit(?<limits>(?:\\s+[A-Z_]+\\s+(?:\\d+|UNLIMITED))+)"
			+ "|(?<ipkind>(?:not_)?allow_ip)\\s+(?<ips>null|" + QUOTED_LIST + ")"
			+ "|(?<dtkind>(?:not_)?allow_datetime)\\s+(?<dts>null|" + DATE_TIME + "(?:\\s*,\\s*" + DATE_TIME + ")*)"
			+ "|default\\s+(?<index>index\\s+)?tablespace\\s+(?<tsgroup>group\\s+)?(?<ts>" + NAME + ")"
			+ "|quota\\s+(?<quota>\\d+|unlimited)(?:\\s+on\\s+(?<quotats>" + NAME + "))?)");

	private static final Pattern LIMIT = Pattern.compile("(?i)([A-Z_]+)\\s+(\\d+|UNLIMITED)");

	/** The limits of the LIMIT clause, in the order the user and profile dialogs write them. */
	private static final List<String> LIMITS = List.of("SESSION_PER_USER", "GLOBAL_SESSION_PER_USER", "CONNECT_IDLE_TIME", "CONNECT_TIME",
			"INACTIVE_ACCOUNT_TIME", "CPU_PER_CALL", "CPU_PER_SESSION", "MEM_SPACE", "READ_PER_CALL", "READ_PER_SESSION", "FAILED_LOGIN_ATTEMPS",
			"PASSWORD_LIFE_TIME", "PASSWORD_REUSE_TIME", "PASSWORD_REUSE_MAX", "PASSWORD_LOCK_TIME", "PASSWORD_GRACE_TIME");

	/** The object privileges H2 keeps itself (on tables and views). */
	private static final List<String> H2_PRIVILEGES = List.of("SELECT", "INSERT", "UPDATE", "DELETE");

	/** The object privileges granted by ALL. */
	private static final List<String> ALL_PRIVILEGES = List.of("SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES", "ALTER", "INDEX");

	/** The audit options (V$AUDIT_OPTIONS, statement level) of the statements this class runs, and of a login. */
	private static final String AUDIT_USER = "USER", AUDIT_ROLE = "ROLE", AUDIT_GRANT = "GRANT", AUDIT_REVOKE = "REVOKE",
			AUDIT_CONNECT = "CONNECT";

	@Override
	public boolean takes(String sql) {
		return sql != null && (USER.matcher(sql).matches() || USER_GROUP.matcher(sql).matches() || PROFILE.matcher(sql).matches()
				|| GRANT.matcher(sql).matches() || REVOKE.matcher(sql).matches());
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Connection h2 = connection.unwrap(JdbcConnection.class);
		String option = auditOption(sql);
		try {
			runStatement(h2, sql);
		} catch (SQLException e) {
			audit(h2, 1, option, null, null, sql, false);
			throw e;
		}
		audit(h2, 1, option, null, null, sql, true);
		return 0;
	}

	private static String auditOption(String sql) {
		String first = sql.trim().toUpperCase(Locale.ROOT);
		if (first.startsWith("GRANT")) {
			return AUDIT_GRANT;
		}
		if (first.startsWith("REVOKE")) {
			return AUDIT_REVOKE;
		}
		return first.matches("(?s)\\w+\\s+USER\\s+GROUP\\s.*") ? AUDIT_ROLE : first.matches("(?s)\\w+\\s+USER\\s.*") ? AUDIT_USER : null;
	}

	private static void runStatement(Connection h2, String sql) throws SQLException {
		Matcher m = USER.matcher(sql);
		if (m.matches()) {
			user(h2, m.group(1).toLowerCase(Locale.ROOT), name(m.group(2)), m.group(3));
			return;
		}
		m = USER_GROUP.matcher(sql);
		if (m.matches()) {
			userGroup(h2, m.group(1).toLowerCase(Locale.ROOT), name(m.group(2)), m.group(3), m.group(4));
			return;
		}
		m = PROFILE.matcher(sql);
		if (m.matches()) {
			profile(h2, m.group(1).toLowerCase(Locale.ROOT), name(m.group(2)), m.group(3));
			return;
		}
		m = GRANT.matcher(sql);
		if (m.matches()) {
			grant(h2, true, false, m.group(1), m.group(2), m.group(3), m.group(4) != null);
			return;
		}
		m = REVOKE.matcher(sql);
		if (m.matches()) {
			// CASCADE and RESTRICT are matched but not passed on, so this revoke behaves the same
			// with either. It never takes away privileges the grantee passed on to others, and it
			// never refuses because there are some, as the server's CASCADE and RESTRICT do.
			grant(h2, false, m.group(1) != null, m.group(2), m.group(3), m.group(4), false);
		}
	}

	// ---------------------------------------------------------------- users

	private static void user(Connection h2, String verb, String userName, String clauses) throws SQLException {
		int id = CatalogFunctions.objectId(h2, "UR", null, userName);
		if (verb.equals("drop")) {
			if (clauses.trim().equalsIgnoreCase("cascade")) {
				for (String schema : strings(h2, "select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_OWNER = ?", userName)) {
					execute(h2, "drop schema " + quote(schema) + " cascade");
				}
			}
			execute(h2, "drop user " + quote(userName));
			update(h2, "delete from SYS.STANDIN_LIMITS where ID = ?", id);
			update(h2, "delete from SYS.STANDIN_GRANTS where URID = ?", id);
			update(h2, "delete from SYS.STANDIN_UGROUP_MEMBERS where UID = ?", id);
			return;
		}
		List<String[]> settings = new ArrayList<String[]>();
		String password = null;
		clauses = clauses.stripTrailing();
		Matcher m = USER_CLAUSE.matcher(clauses);
		for (int at = 0; at < clauses.length();) {
			m.region(at, clauses.length());
			if (!m.lookingAt()) {
				throw new SQLException("Syntax error in user clause: " + clauses.substring(at).trim(), "42000", ErrorCode.SYNTAX_ERROR_1);
			}
			at = m.end();
			// IDENTIFIED EXTERNALLY, HASH WITH, ENCRYPT BY and QUOTA clauses are matched only so
			// that parsing can move past them. None of these branches keeps anything of them, so
			// they have no effect here and neither GET_DDL nor SYSUSERS shows them. On the server
			// those settings take effect.
			if (m.group("password") != null) {
				password = name(m.group("password"));
			} else if (m.group("policy") != null) {
				settings.add(new String[] { "PWD_POLICY", m.group("policy") });
			} else if (m.group("lock") != null) {
				settings.add(new String[] { "LOCKED_STATUS", m.group("lock").equalsIgnoreCase("lock") ? "1" : "0" });
			} else if (m.group("expire") != null) {
				settings.add(new String[] { "PASSWORD_EXPIRE", "1" });
			} else if (m.group("readonly") != null) {
				settings.add(new String[] { "RN_FLAG", m.group("readonly").toLowerCase(Locale.ROOT).startsWith("not") ? "0" : "1" });
			} else if (m.group("limits") != null) {
				for (Matcher limit = LIMIT.matcher(m.group("limits")); limit.find();) {
					settings.add(limitSetting(limit));
				}
			} else if (m.group("ipkind") != null) {
				settings.add(new String[] { m.group("ipkind").toUpperCase(Locale.ROOT).startsWith("NOT") ? "NOT_ALLOW_ADDR" : "ALLOW_ADDR",
						list(m.group("ips"), "\"([^\"]*)\"", 1, "", "|") });
			} else if (m.group("dtkind") != null) {
				settings.add(new String[] { m.group("dtkind").toUpperCase(Locale.ROOT).startsWith("NOT") ? "NOT_ALLOW_DT" : "ALLOW_DT",
						list(m.group("dts"), "\"([^\"]*)\"\\s+\"([^\"]*)\"\\s+to\\s+\"([^\"]*)\"\\s+\"([^\"]*)\"", 4, "&", "|") });
			} else if (m.group("tsgroup") != null) {
				throw new SQLException("Tablespace group " + name(m.group("ts")) + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
			} else if (m.group("ts") != null) {
				settings.add(new String[] { m.group("index") != null ? "INDEX_TABLESPACE" : "TABLESPACE",
						string(h2, "select ID from SYS.V$TABLESPACE where NAME = ?", name(m.group("ts"))) });
			} else if (m.group("space") != null) {
				settings.add(new String[] { "SPACE_LIMIT", m.group("space") });
			} else if (m.group("profile") != null) {
				settings.add(new String[] { "PROFILE", String.valueOf(CatalogFunctions.objectId(h2, "PROFILE", null, name(m.group("profile")))) });
			}
		}
		if (password != null) {
			settings.add(new String[] { "PASSWORD", passwordHash(userName, password) });
		}
		if (verb.equals("create")) {
			execute(h2, "create user " + quote(userName) + " password " + literal(password == null ? "" : password));
			update(h2, "delete from SYS.STANDIN_LIMITS where ID = ?", id);
		} else {
			requireObject(h2, "UR", userName);
			if (password != null) {
				execute(h2, "alter user " + quote(userName) + " set password " + literal(password));
			}
		}
		if (clauses.matches("(?is).*\\bdrop\\s+profile\\b.*")) {
			update(h2, "delete from SYS.STANDIN_LIMITS where ID = ? and NAME = 'PROFILE'", id);
		}
		setLimits(h2, id, settings);
	}

	/**
	 * What SYSUSERS shows of a password (as the server shows its encrypted form): a SHA-256 hash of the user name and
	 * the password, in hexadecimal.
	 */
	static String passwordHash(String userName, String password) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((userName + "@" + password).getBytes(StandardCharsets.UTF_8));
			return CatalogFunctions.binaryToChar(hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A limit of the LIMIT clause; UNLIMITED is kept as 0, as the dialogs write 0 for it. */
	private static String[] limitSetting(Matcher limit) {
		String value = limit.group(2).equalsIgnoreCase("UNLIMITED") ? "0" : limit.group(2);
		return new String[] { limit.group(1).toUpperCase(Locale.ROOT), value };
	}

	/** The items of a quoted list, the groups of each joined by within, the items by between; null for NULL. */
	private static String list(String text, String item, int groups, String within, String between) {
		if (text.equalsIgnoreCase("null")) {
			return null;
		}
		StringBuilder values = new StringBuilder();
		for (Matcher m = Pattern.compile(item, Pattern.CASE_INSENSITIVE).matcher(text); m.find();) {
			values.append(values.length() > 0 ? between : "");
			for (int i = 1; i <= groups; i++) {
				values.append(i > 1 ? within : "").append(m.group(i));
			}
		}
		return values.toString();
	}

	private static void setLimits(Connection h2, int id, List<String[]> settings) throws SQLException {
		for (String[] setting : settings) {
			if (setting[1] == null) {
				update(h2, "delete from SYS.STANDIN_LIMITS where ID = ? and NAME = ?", id, setting[0]);
			} else {
				update(h2, "merge into SYS.STANDIN_LIMITS(ID, NAME, VALUE) key(ID, NAME) values (?, ?, ?)", id, setting[0], setting[1]);
			}
		}
	}

	// ---------------------------------------------------------------- user groups and profiles

	/** A user group is an H2 role (so grants to it work and reach its members) listed as a group, not a role. */
	private static void userGroup(Connection h2, String verb, String groupName, String addOrDrop, String users) throws SQLException {
		int id = CatalogFunctions.objectId(h2, "UR", null, groupName);
		if (verb.equals("create")) {
			execute(h2, "create role " + quote(groupName));
			CatalogFunctions.recordObject(h2, "UR", null, groupName, "UR", "UGROUP", null, null);
			return;
		}
		requireObject(h2, "UR", groupName);
		if (verb.equals("drop")) {
			execute(h2, "drop role " + quote(groupName));
			CatalogFunctions.dropObject(h2, id);
			update(h2, "delete from SYS.STANDIN_UGROUP_MEMBERS where GID = ?", id);
			update(h2, "delete from SYS.STANDIN_GRANTS where URID = ?", id);
			return;
		}
		boolean add = addOrDrop.equalsIgnoreCase("add");
		for (String user : split(users)) {
			String userName = name(user.trim());
			requireObject(h2, "UR", userName);
			execute(h2, (add ? "grant " : "revoke ") + quote(groupName) + (add ? " to " : " from ") + quote(userName));
			update(h2, add ? "merge into SYS.STANDIN_UGROUP_MEMBERS(GID, UID) key(GID, UID) values (?, ?)"
					: "delete from SYS.STANDIN_UGROUP_MEMBERS where GID = ? and UID = ?", id, CatalogFunctions.objectId(h2, "UR", null, userName));
		}
	}

	private static void profile(Connection h2, String verb, String profileName, String limits) throws SQLException {
		int id = CatalogFunctions.objectId(h2, "PROFILE", null, profileName);
		if (verb.equals("create")) {
			if (exists(h2, "select 1 from SYS.STANDIN_OBJECTS where ID = ?", id)) {
				throw new SQLException("Profile " + profileName + " already exists", "42S01", ErrorCode.DUPLICATE_KEY_1);
			}
			CatalogFunctions.recordObject(h2, "PROFILE", null, profileName, "PROFILE", "PROFILE", null, null);
			update(h2, "delete from SYS.STANDIN_LIMITS where ID = ?", id);
		} else if (!exists(h2, "select 1 from SYS.STANDIN_OBJECTS where ID = ?", id)) {
			throw new SQLException("Profile " + profileName + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
		if (verb.equals("drop")) {
			CatalogFunctions.dropObject(h2, id);
			update(h2, "delete from SYS.STANDIN_LIMITS where ID = ? or (NAME = 'PROFILE' and VALUE = ?)", id, String.valueOf(id));
			return;
		}
		List<String[]> settings = new ArrayList<String[]>();
		for (Matcher limit = LIMIT.matcher(limits == null ? "" : limits); limit.find();) {
			settings.add(limitSetting(limit));
		}
		setLimits(h2, id, settings);
	}

	/**
	 * DBMS_METADATA.GET_DDL('USER'|'PROFILE', name): the statement creating a user or profile with the settings kept of
	 * it (profile or limits, 0 being UNLIMITED, lock, expired password, read only, disk space, default tablespaces), as
	 * the dialogs write them; no password, as the server shows none. Null when there is no such user or profile.
	 */
	static String definition(Connection h2, String type, String name) throws SQLException {
		String kind = type.toUpperCase(Locale.ROOT);
		int id = CatalogFunctions.objectId(h2, kind.equals("USER") ? "UR" : kind, null, name);
		if (!exists(h2, "select 1 from SYS.SYSOBJECTS where ID = ? and SUBTYPE$ = ?", id, kind)) {
			return null;
		}
		Map<String, String> kept = new HashMap<String, String>();
		try (PreparedStatement statement = prepare(h2, "select NAME, VALUE from SYS.STANDIN_LIMITS where ID = ?", id); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				kept.put(rs.getString(1), rs.getString(2));
			}
		}
		StringBuilder ddl = new StringBuilder("CREATE " + kind + " " + quote(name));
		if (kept.containsKey("PROFILE")) {
			ddl.append(" PROFILE ").append(quote(string(h2, "select NAME from SYS.SYSOBJECTS where ID = ?", Integer.valueOf(kept.get("PROFILE")))));
		}
		String limits = "";
		for (String limit : LIMITS) {
			limits += kept.containsKey(limit) ? " " + limit + " " + (kept.get(limit).equals("0") ? "UNLIMITED" : kept.get(limit)) : "";
		}
		ddl.append(limits.isEmpty() ? "" : " LIMIT" + limits).append("1".equals(kept.get("LOCKED_STATUS")) ? " ACCOUNT LOCK" : "")
				.append(kept.containsKey("PASSWORD_EXPIRE") ? " PASSWORD EXPIRE" : "").append("1".equals(kept.get("RN_FLAG")) ? " READ ONLY" : "")
				.append(kept.containsKey("SPACE_LIMIT") ? " DISKSPACE LIMIT " + kept.get("SPACE_LIMIT") : "");
		for (String tablespace : List.of("TABLESPACE", "INDEX_TABLESPACE")) {
			if (kept.containsKey(tablespace)) {
				ddl.append(" DEFAULT ").append(tablespace.replace('_', ' ')).append(' ')
						.append(quote(string(h2, "select NAME from SYS.V$TABLESPACE where ID = ?", Integer.valueOf(kept.get(tablespace)))));
			}
		}
		return ddl + ";";
	}

	// ---------------------------------------------------------------- privileges

	/**
	 * GRANT/REVOKE of roles, system privileges and object privileges. Roles and H2's table privileges go to H2; the
	 * others, and grant options, are kept in SYS.STANDIN_GRANTS, with the names they were granted by (for DBA_COL_PRIVS).
	 */
	private static void grant(Connection h2, boolean grant, boolean optionOnly, String privileges, String object, String grantees,
			boolean withOption) throws SQLException {
		int objectId = -1;
		String h2Object = null;
		String schema = null;
		String objectName = null;
		boolean table = false;
		if (object != null) {
			String[] parts = object.split("\\s*\\.\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			schema = parts.length > 1 ? name(parts[0]) : string(h2, "select CURRENT_SCHEMA");
			objectName = name(parts[parts.length - 1]);
			String[] found = row(h2, "select O.ID, O.SUBTYPE$ from SYS.SYSOBJECTS O join SYS.SYSOBJECTS S on S.ID = O.SCHID and S.TYPE$ = 'SCH' "
					+ "where S.NAME = ? and O.NAME = ? and O.TYPE$ = 'SCHOBJ'", schema, objectName);
			if (found == null) {
				throw new SQLException("Object " + object + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
			}
			objectId = Integer.parseInt(found[0]);
			table = "UTAB".equals(found[1]) || "VIEW".equals(found[1]);
			h2Object = quote(schema) + "." + quote(objectName);
		}
		for (String grantee : split(grantees)) {
			String granteeName = name(grantee.trim());
			int granteeId = CatalogFunctions.objectId(h2, "UR", null, granteeName);
			if (!granteeName.equals("PUBLIC")) {
				requireObject(h2, "UR", granteeName);
			}
			for (String item : split(privileges)) {
				Matcher columns = Pattern.compile("(?s)(.*?)\\s*\\((.*)\\)\\s*").matcher(item);
				String privilege = (columns.matches() ? columns.group(1) : item).trim().replaceAll("\\s+", " ");
				if (object == null && exists(h2, "select 1 from INFORMATION_SCHEMA.ROLES where ROLE_NAME = ?", name(privilege))) {
					if (!optionOnly) {
						execute(h2, (grant ? "grant " : "revoke ") + quote(name(privilege)) + (grant ? " to " : " from ") + quote(granteeName));
					}
					continue;
				}
				List<String> names = object != null && privilege.equalsIgnoreCase("ALL") ? ALL_PRIVILEGES : List.of(privilege.toUpperCase(Locale.ROOT));
				for (String privilegeName : names) {
					String privilegeId = string(h2, "select ID from SYS.STANDIN_PRIVILEGES where NAME = ? and (ID < 100) = ?", privilegeName, object != null);
					if (privilegeId == null) {
						throw new SQLException("Unknown privilege " + privilegeName, "42000", ErrorCode.SYNTAX_ERROR_1);
					}
					List<Integer> columnIds = new ArrayList<Integer>();
					List<String> columnNames = new ArrayList<String>();
					if (columns.matches()) {
						for (String column : split(columns.group(2))) {
							String colId = string(h2, "select COLID from SYS.SYSCOLUMNS where ID = ? and NAME = ?", objectId, name(column.trim()));
							if (colId == null) {
								throw new SQLException("Column " + column.trim() + " not found", "42S22", ErrorCode.COLUMN_NOT_FOUND_1);
							}
							columnIds.add(Integer.valueOf(colId));
							columnNames.add(name(column.trim()));
						}
					} else {
						columnIds.add(-1);
						columnNames.add(null);
					}
					boolean inH2 = table && !columns.matches() && H2_PRIVILEGES.contains(privilegeName);
					for (int c = 0; c < columnIds.size(); c++) {
						int columnId = columnIds.get(c);
						if (grant) {
							if (inH2) {
								execute(h2, "grant " + privilegeName + " on " + h2Object + " to " + quote(granteeName));
							}
							// The rows kept in SYS.STANDIN_GRANTS are written without any check
							// that the session user holds the privilege or its grant option. On
							// the server, a grant by a user lacking either is refused.
							if (!inH2 || withOption) {
								update(h2, "merge into SYS.STANDIN_GRANTS(URID, OBJID, COLID, PRIVID, GRANTOR, GRANTABLE, GRANTEE, OWNER, OBJNAME, COLNAME) "
										+ "key(URID, OBJID, COLID, PRIVID) values (?, ?, ?, ?, UID(), ?, ?, ?, ?, ?)", granteeId, objectId, columnId,
										Integer.valueOf(privilegeId), withOption ? "Y" : "N", granteeName, schema, objectName, columnNames.get(c));
							}
						} else if (optionOnly) {
							update(h2, "update SYS.STANDIN_GRANTS set GRANTABLE = 'N' where URID = ? and OBJID = ? and COLID = ? and PRIVID = ?",
									granteeId, objectId, columnId, Integer.valueOf(privilegeId));
						} else {
							if (inH2) {
								execute(h2, "revoke " + privilegeName + " on " + h2Object + " from " + quote(granteeName));
							}
							// revoking a privilege on the whole object takes it from its columns too
							update(h2, "delete from SYS.STANDIN_GRANTS where URID = ? and OBJID = ? and (COLID = ? or ? = -1) and PRIVID = ?",
									granteeId, objectId, columnId, columnId, Integer.valueOf(privilegeId));
						}
					}
				}
			}
		}
	}

	/** SP_SET_ROLE(name, flag): enables (1) or disables (0) a role, read back as the role's VALID in SYSOBJECTS. */
	public static void setRole(Connection connection, String roleName, int enable) throws SQLException {
		if (!exists(connection, "select 1 from INFORMATION_SCHEMA.ROLES where ROLE_NAME = ?", roleName)) {
			throw new SQLException("Role " + roleName + " not found", "42S02", ErrorCode.ROLE_NOT_FOUND_1);
		}
		// Only the stored VALID flag changes. The role's H2 grants stay in force whether it is
		// enabled or disabled, whereas disabling a role on the server takes its privileges from
		// the sessions that hold it.
		update(connection, "merge into SYS.STANDIN_LIMITS(ID, NAME, VALUE) key(ID, NAME) values (?, 'ROLE_VALID', ?)",
				CatalogFunctions.objectId(connection, "UR", null, roleName), enable == 0 ? "N" : "Y");
	}

	/** SF_GET_PAGE_SIZE(): the database's page size in bytes (V$DATABASE). */
	public static int pageSize(Connection connection) throws SQLException {
		return Integer.parseInt(string(connection, "select PAGE_SIZE from SYS.V$DATABASE"));
	}

	// ---------------------------------------------------------------- auditor, security officer, logins

	/**
	 * Creates the auditor SYSAUDITOR (user type 1) and the security officer SYSSSO (user type 2) when they are not
	 * there, with the administrator's password setting; they may read and change every object, as on the server. The
	 * password hash SYSUSERS shows for them and for SYSDBA is set when there is none yet.
	 */
	public static void createSecurityUsers(Connection connection) throws SQLException {
		String[] users = { "SYSAUDITOR", "SYSSSO" };
		for (int i = 0; i < users.length; i++) {
			if (!exists(connection, "select 1 from INFORMATION_SCHEMA.USERS where USER_NAME = ?", users[i])) {
				execute(connection, "create user " + users[i] + " password " + literal(StandInDriver.getAdminPassword()) + " admin");
			}
			update(connection, "merge into SYS.STANDIN_LIMITS(ID, NAME, VALUE) key(ID, NAME) values (?, 'USER_TYPE', ?)",
					CatalogFunctions.objectId(connection, "UR", null, users[i]), String.valueOf(i + 1));
		}
		for (String user : new String[] { StandInDriver.ADMIN_USER, users[0], users[1] }) {
			update(connection, "insert into SYS.STANDIN_LIMITS(ID, NAME, VALUE) select ?, 'PASSWORD', ? from DUAL where not exists "
					+ "(select 1 from SYS.STANDIN_LIMITS where ID = ? and NAME = 'PASSWORD')", CatalogFunctions.objectId(connection, "UR", null, user),
					passwordHash(user, StandInDriver.getAdminPassword()), CatalogFunctions.objectId(connection, "UR", null, user));
		}
	}

	/**
	 * The user type the stand-in keeps for the session's user (auditor 1, security officer 2), or null (also in a
	 * database the catalog of this stand-in has not yet run on).
	 */
	static Integer userType(Connection connection) throws SQLException {
		String type;
		try {
			type = string(connection, "select VALUE from SYS.STANDIN_LIMITS where ID = ? and NAME = 'USER_TYPE'",
					CatalogFunctions.objectId(connection, "UR", null, string(connection, "select CURRENT_USER")));
		} catch (SQLException e) {
			if (!tableMissing(e)) {
				throw e;
			}
			return null;
		}
		return type == null ? null : Integer.valueOf(type);
	}

	private static boolean tableMissing(SQLException e) {
		return e.getErrorCode() == ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1 || e.getErrorCode() == ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2;
	}

	/**
	 * A login of the session's user: refused when the account is locked (ALTER USER ... ACCOUNT LOCK), else recorded
	 * in the login history (SYSLOGINHISTORY); audited either way.
	 */
	static void login(Connection connection) throws SQLException {
		// The login history gets the loopback address whatever address the client connected from.
		// The server records the address the session actually came from.
		String address = InetAddress.getLoopbackAddress().getHostAddress();
		try {
			// Only the lock is checked here. The allowed addresses and times, the password policy
			// and the limits kept in SYS.STANDIN_LIMITS for the user play no part in whether this
			// login is accepted.
			if (exists(connection, "select 1 from SYS.STANDIN_LIMITS where ID = ? and NAME = 'LOCKED_STATUS' and VALUE = '1'",
					CatalogFunctions.userId(connection))) {
				audit(connection, 1, AUDIT_CONNECT, null, null, "CONNECT", false);
				throw new SQLException("The account of " + string(connection, "select CURRENT_USER") + " is locked", "28000",
						ErrorCode.WRONG_USER_OR_PASSWORD);
			}
			update(connection, "insert into SYS.STANDIN_LOGINS(USERNAME, IP_ADDR, LOGIN_TIME) values (CURRENT_USER, ?, LOCALTIMESTAMP)", address);
		} catch (SQLException e) {
			if (!tableMissing(e)) {
				throw e;
			}
			return; // a database the catalog of this stand-in has not yet run on
		}
		audit(connection, 1, AUDIT_CONNECT, null, null, "CONNECT", true);
	}

	/**
	 * Writes an audit record of the session's user when a setting (SYSAUDITOR.SYSAUDIT) or a rule audits the option
	 * of that level for the user or for all users, on the object (ids; null for a statement option), for that outcome.
	 */
	static void audit(Connection connection, int level, String option, Integer schemaId, Integer objectId, String sql, boolean success)
			throws SQLException {
		if (option == null) {
			return;
		}
		String code = string(connection, "select min(CODE) from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and NAME = ?", level, option);
		int userId = CatalogFunctions.userId(connection);
		int whenever = success ? 1 : 2;
		boolean audited = exists(connection, "select 1 from SYS.STANDIN_AUDIT where LEVEL$ = ? and TYPE$ = ? and UID in (-1, ?) and WHENEVER in (3, ?)",
				level, Integer.valueOf(code), userId, whenever)
				|| exists(connection, "select 1 from SYS.STANDIN_AUDIT_RULES where OPTYPE = ? and USERID in (-1, ?) and WHENEVER in ('ALL', ?)",
						Integer.valueOf(code), userId, success ? "SUCCESSFUL" : "FAIL");
		if (audited) {
			// IP_ADDR is the loopback address for every record, not the client's address as on the
			// server.
			update(connection, "insert into SYS.STANDIN_AUDIT_RECORDS(USERID, USERNAME, SCHID, SCHNAME, OBJID, OBJNAME, OPERATION, SUCC_FLAG, SQL_TEXT, "
					+ "DESCRIPTION, IP_ADDR, OPTIME) values (?, CURRENT_USER, ?, (select NAME from SYS.SYSOBJECTS where ID = ?), ?, "
					+ "(select NAME from SYS.SYSOBJECTS where ID = ?), ?, ?, ?, ?, ?, LOCALTIMESTAMP)", userId, schemaId, schemaId, objectId, objectId,
					option, success ? "Y" : "N", sql, option, InetAddress.getLoopbackAddress().getHostAddress());
		}
	}

	// ---------------------------------------------------------------- audit settings, rules, SQL sequences

	/** SP_AUDIT_STMT(option, user or NULL, whenever): audits a statement option. */
	public static void auditStatement(Connection connection, String option, String userName, String whenever) throws SQLException {
		setAudit(connection, true, 1, -1, option, userName, -1, -1, whenever);
	}

	/** SP_NOAUDIT_STMT(option, user or NULL, whenever). */
	public static void noAuditStatement(Connection connection, String option, String userName, String whenever) throws SQLException {
		setAudit(connection, false, 1, -1, option, userName, -1, -1, whenever);
	}

	/** SP_AUDIT_OBJECT(option, user or NULL, schema, object, whenever): audits an option on an object. */
	public static void auditObject(Connection connection, String option, String userName, String schema, String object, String whenever)
			throws SQLException {
		auditObject(connection, option, userName, schema, object, null, whenever);
	}

	/** SP_AUDIT_OBJECT(option, user or NULL, schema, object, column, whenever): on a column. */
	public static void auditObject(Connection connection, String option, String userName, String schema, String object, String column,
			String whenever) throws SQLException {
		objectAudit(connection, true, option, userName, schema, object, column, whenever);
	}

	/** SP_NOAUDIT_OBJECT(option, user or NULL, schema, object, whenever). */
	public static void noAuditObject(Connection connection, String option, String userName, String schema, String object, String whenever)
			throws SQLException {
		noAuditObject(connection, option, userName, schema, object, null, whenever);
	}

	/** SP_NOAUDIT_OBJECT(option, user or NULL, schema, object, column, whenever). */
	public static void noAuditObject(Connection connection, String option, String userName, String schema, String object, String column,
			String whenever) throws SQLException {
		objectAudit(connection, false, option, userName, schema, object, column, whenever);
	}

	private static void objectAudit(Connection connection, boolean on, String option, String userName, String schema, String object,
			String column, String whenever) throws SQLException {
		String[] target = objectOf(connection, schema, object);
		int columnId = -1;
		if (column != null) {
			columnId = Integer.parseInt(required(string(connection, "select COLID from SYS.SYSCOLUMNS where ID = ? and NAME = ?",
					Integer.valueOf(target[0]), column), "Column " + column));
		}
		int subtype = column != null ? 1 : "PROC".equals(target[1]) ? 2 : "TRIG".equals(target[1]) ? 3 : 0;
		setAudit(connection, on, 2, subtype, option, userName, Integer.parseInt(target[0]), columnId, whenever);
	}

	private static void setAudit(Connection connection, boolean on, int level, int subtype, String option, String userName, int objectId,
			int columnId, String whenever) throws SQLException {
		String code = required(string(connection, "select min(CODE) from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and NAME = ? and (? < 0 or SUBTYPE$ = ?)",
				level, option, subtype, subtype), "Audit option " + option);
		int userId = userName == null ? -1 : userIdOf(connection, userName);
		int when = whenever(whenever);
		if (on) {
			update(connection, "merge into SYS.STANDIN_AUDIT(LEVEL$, UID, TVPID, COLID, TYPE$, WHENEVER) key(LEVEL$, UID, TVPID, COLID, TYPE$, WHENEVER) "
					+ "values (?, ?, ?, ?, ?, ?)", level, userId, objectId, columnId, Integer.valueOf(code), when);
		} else {
			update(connection, "delete from SYS.STANDIN_AUDIT where LEVEL$ = ? and UID = ? and TVPID = ? and COLID = ? and TYPE$ = ? and WHENEVER = ?",
					level, userId, objectId, columnId, Integer.valueOf(code), when);
		}
	}

	private static int whenever(String whenever) {
		return "SUCCESSFUL".equalsIgnoreCase(whenever) ? 1 : "FAIL".equalsIgnoreCase(whenever) ? 2 : 3;
	}

	/**
	 * SP_CREATE_AUDIT_RULE(name, operation, user, schema, object, column, whenever, allowed addresses, allowed times,
	 * interval, times); a user, schema, object or column not given is kept as -1, as the rule dialog reads it.
	 */
	public static void createAuditRule(Connection connection, String name, String operation, String userName, String schema, String object,
			String column, String whenever, String allowIp, String allowDt, Integer interval, Integer times) throws SQLException {
		if (exists(connection, "select 1 from SYS.STANDIN_AUDIT_RULES where NAME = ?", name)) {
			throw new SQLException("Audit rule " + name + " already exists", "42S01", ErrorCode.DUPLICATE_KEY_1);
		}
		update(connection, "insert into SYS.STANDIN_AUDIT_RULES(NAME) values (?)", name);
		alterAuditRule(connection, name, operation, userName, schema, object, column, whenever, allowIp, allowDt, interval, times);
	}

	/** SP_ALTER_AUDIT_RULE(...): as SP_CREATE_AUDIT_RULE, for an existing rule. */
	public static void alterAuditRule(Connection connection, String name, String operation, String userName, String schema, String object,
			String column, String whenever, String allowIp, String allowDt, Integer interval, Integer times) throws SQLException {
		required(string(connection, "select ID from SYS.STANDIN_AUDIT_RULES where NAME = ?", name), "Audit rule " + name);
		String[] target = object == null ? null : objectOf(connection, schema, object);
		int objectId = target == null ? -1 : Integer.parseInt(target[0]);
		int columnId = column == null || target == null ? -1
				: Integer.parseInt(required(string(connection, "select COLID from SYS.SYSCOLUMNS where ID = ? and NAME = ?", objectId, column), "Column " + column));
		String code = required(string(connection, "select min(CODE) from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and OPERATION = ?",
				target == null ? 1 : 2, operation), "Audit operation " + operation);
		update(connection, "update SYS.STANDIN_AUDIT_RULES set OPTYPE = ?, USERID = ?, SCHID = ?, OBJID = ?, COLID = ?, WHENEVER = ?, ALLOW_IP = ?, "
				+ "ALLOW_DT = ?, INTERVAL_TIME = ?, TIMES = ? where NAME = ?", Integer.valueOf(code), userName == null ? -1 : userIdOf(connection, userName),
				target == null ? -1 : CatalogFunctions.objectId(connection, "SCH", null, schema), objectId, columnId, whenever, allowIp, allowDt, interval, times, name);
	}

	/** SP_DROP_AUDIT_RULE(name). */
	public static void dropAuditRule(Connection connection, String name) throws SQLException {
		if (update(connection, "delete from SYS.STANDIN_AUDIT_RULES where NAME = ?", name) == 0) {
			throw new SQLException("Audit rule " + name + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
	}

	/** SP_AUDIT_SQLSEQ_START(name): starts (again) the SQL sequence of that name. */
	public static void startSqlSequence(Connection connection, String name) throws SQLException {
		update(connection, "delete from SYS.STANDIN_AUDIT_SQLSEQ where NAME = ?", name);
	}

	/** SP_AUDIT_SQLSEQ_ADD(name, sql): adds a statement to the sequence. */
	public static void addToSqlSequence(Connection connection, String name, String sql) throws SQLException {
		update(connection, "insert into SYS.STANDIN_AUDIT_SQLSEQ(NAME, NO, SQL_TEXT) select ?, coalesce(max(NO), 0) + 1, ? "
				+ "from SYS.STANDIN_AUDIT_SQLSEQ where NAME = ?", name, sql, name);
	}

	/** SP_AUDIT_SQLSEQ_END(name): ends the sequence, which must have statements. */
	public static void endSqlSequence(Connection connection, String name) throws SQLException {
		required(string(connection, "select max(NO) from SYS.STANDIN_AUDIT_SQLSEQ where NAME = ?", name), "SQL sequence " + name);
	}

	/** SP_AUDIT_SQLSEQ_DEL(name). */
	public static void dropSqlSequence(Connection connection, String name) throws SQLException {
		if (update(connection, "delete from SYS.STANDIN_AUDIT_SQLSEQ where NAME = ?", name) == 0) {
			throw new SQLException("SQL sequence " + name + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
	}

	// ---------------------------------------------------------------- label policies

	/** MAC_CREATE_POLICY(name). */
	public static void createPolicy(Connection connection, String name) throws SQLException {
		update(connection, "insert into SYS.STANDIN_MACPLYS(ID, NAME) values (?, ?)", CatalogFunctions.objectId(connection, "POLICY", null, name), name);
	}

	/** MAC_ALTER_POLICY(name, new name): the policy keeps its id. */
	public static void alterPolicy(Connection connection, String name, String newName) throws SQLException {
		update(connection, "update SYS.STANDIN_MACPLYS set NAME = ? where ID = ?", newName, policyId(connection, name));
	}

	/** MAC_DROP_POLICY(name): with its levels, compartments, groups, labels and what it was applied to. */
	public static void dropPolicy(Connection connection, String name) throws SQLException {
		long id = policyId(connection, name);
		for (String table : new String[] { "MACLVLS", "MACCOMPS", "MACGRPS", "MACLABELS", "MACTABPLYS", "MACOBJPLYS", "MACUSRPLYS", "MACUSRCOMPS",
				"MACUSRGRPS" }) {
			update(connection, "delete from SYS.STANDIN_" + table + " where PID = ?", id);
		}
		update(connection, "delete from SYS.STANDIN_MACPLYS where ID = ?", id);
	}

	/** MAC_CREATE_LEVEL(policy, number, name). */
	public static void createLevel(Connection connection, String policy, int id, String name) throws SQLException {
		update(connection, "insert into SYS.STANDIN_MACLVLS(PID, ID, NAME) values (?, ?, ?)", policyId(connection, policy), id, name);
	}

	/** MAC_ALTER_LEVEL(policy, name, new name). */
	public static void alterLevel(Connection connection, String policy, String name, String newName) throws SQLException {
		rename(connection, "MACLVLS", policy, name, newName);
	}

	/** MAC_DROP_LEVEL(policy, name). */
	public static void dropLevel(Connection connection, String policy, String name) throws SQLException {
		drop(connection, "MACLVLS", policy, name);
	}

	/** MAC_CREATE_COMPARTMENT(policy, number, name). */
	public static void createCompartment(Connection connection, String policy, int id, String name) throws SQLException {
		update(connection, "insert into SYS.STANDIN_MACCOMPS(PID, ID, NAME) values (?, ?, ?)", policyId(connection, policy), id, name);
	}

	/** MAC_ALTER_COMPARTMENT(policy, name, new name). */
	public static void alterCompartment(Connection connection, String policy, String name, String newName) throws SQLException {
		rename(connection, "MACCOMPS", policy, name, newName);
	}

	/** MAC_DROP_COMPARTMENT(policy, name). */
	public static void dropCompartment(Connection connection, String policy, String name) throws SQLException {
		drop(connection, "MACCOMPS", policy, name);
	}

	/** MAC_CREATE_GROUP(policy, number, name, parent name or NULL). */
	public static void createGroup(Connection connection, String policy, int id, String name, String parent) throws SQLException {
		long policyId = policyId(connection, policy);
		update(connection, "insert into SYS.STANDIN_MACGRPS(PID, ID, NAME, PARENTID) values (?, ?, ?, ?)", policyId, id, name,
				groupId(connection, policyId, parent));
	}

	/** MAC_ALTER_GROUP_PARENT(policy, name, parent name or NULL). */
	public static void alterGroupParent(Connection connection, String policy, String name, String parent) throws SQLException {
		long policyId = policyId(connection, policy);
		update(connection, "update SYS.STANDIN_MACGRPS set PARENTID = ? where PID = ? and NAME = ?", groupId(connection, policyId, parent), policyId, name);
	}

	/** MAC_ALTER_GROUP(policy, name, new name). */
	public static void alterGroup(Connection connection, String policy, String name, String newName) throws SQLException {
		rename(connection, "MACGRPS", policy, name, newName);
	}

	/** MAC_DROP_GROUP(policy, name). */
	public static void dropGroup(Connection connection, String policy, String name) throws SQLException {
		drop(connection, "MACGRPS", policy, name);
	}

	/** MAC_CREATE_LABEL(policy, tag, label). */
	public static void createLabel(Connection connection, String policy, long tag, String label) throws SQLException {
		update(connection, "insert into SYS.STANDIN_MACLABELS(PID, TAG, LABEL) values (?, ?, ?)", policyId(connection, policy), tag, label);
	}

	/** MAC_ALTER_LABEL(policy, tag, label). */
	public static void alterLabel(Connection connection, String policy, long tag, String label) throws SQLException {
		update(connection, "update SYS.STANDIN_MACLABELS set LABEL = ? where PID = ? and TAG = ?", label, policyId(connection, policy), tag);
	}

	/** MAC_DROP_LABEL(policy, tag). */
	public static void dropLabel(Connection connection, String policy, long tag) throws SQLException {
		update(connection, "delete from SYS.STANDIN_MACLABELS where PID = ? and TAG = ?", policyId(connection, policy), tag);
	}

	/**
	 * MAC_APPLY_TABLE_POLICY(policy, schema, table, column, label, hide): with a hide option, a row policy: the table
	 * gets the label column (named after the policy when no name is given) holding each row's level, at first the
	 * level of the initial label ("LEVEL:compartments:groups"), else the policy's lowest; otherwise the table (no
	 * column) or the column is labelled.
	 */
	public static void applyTablePolicy(Connection connection, String policy, String schema, String table, String column, String label,
			String hide) throws SQLException {
		long policyId = policyId(connection, policy);
		String[] target = objectOf(connection, schema, table);
		boolean row = hide != null;
		String labelColumn = row && column == null ? policy : column;
		if (row) {
			String level = label == null ? null
					: string(connection, "select ID from SYS.STANDIN_MACLVLS where PID = ? and NAME = ?", policyId, label.split(":", 2)[0]);
			if (level == null) {
				level = string(connection, "select min(ID) from SYS.STANDIN_MACLVLS where PID = ?", policyId);
			}
			// For a row policy this method only adds the label column with its default level and
			// records the policy. It installs nothing that compares a row's label with a user's
			// levels, so rows are neither hidden nor refused by it, unlike under the server's
			// label security.
			execute(connection, "alter table " + quote(schema) + "." + quote(table) + " add column if not exists " + quote(labelColumn)
					+ " int default " + (level == null ? 0 : Integer.parseInt(level)));
		}
		update(connection, "insert into SYS.STANDIN_MACTABPLYS(ID, PID, TABID, SCHNAME, TABNAME, COLNAME, LABEL, TYPE, HIDDEN) values "
				+ "((select coalesce(max(ID), 0) + 1 from SYS.STANDIN_MACTABPLYS), ?, ?, ?, ?, ?, ?, ?, ?)", policyId, Integer.valueOf(target[0]),
				schema, table, labelColumn, label, row ? 0 : column == null ? 1 : 2, "HIDE".equalsIgnoreCase(hide) ? 1 : 0);
	}

	/** MAC_DROP_TABLE_POLICY(policy, schema, table, column or NULL, all): a row policy's label column goes too. */
	public static void dropTablePolicy(Connection connection, String policy, String schema, String table, String column, int all)
			throws SQLException {
		long policyId = policyId(connection, policy);
		String[] target = objectOf(connection, schema, table);
		for (String labelColumn : strings(connection, "select COLNAME from SYS.STANDIN_MACTABPLYS where PID = ? and TABID = ? and TYPE = 0 "
				+ "and (? = 1 or COLNAME = ?)", policyId, Integer.valueOf(target[0]), all, column)) {
			execute(connection, "alter table " + quote(schema) + "." + quote(table) + " drop column if exists " + quote(labelColumn));
		}
		update(connection, "delete from SYS.STANDIN_MACTABPLYS where PID = ? and TABID = ? and (? = 1 or COLNAME = ? or (? is null and COLNAME is null))",
				policyId, Integer.valueOf(target[0]), all, column, column);
	}

	/** MAC_APPLY_OBJ_POLICY(policy, type, schema, object, column or NULL, label); a schema (type SCHEMA) is named as the object. */
	public static void applyObjectPolicy(Connection connection, String policy, String type, String schema, String object, String column,
			String label) throws SQLException {
		long policyId = policyId(connection, policy);
		String[] target = "SCHEMA".equalsIgnoreCase(type) ? new String[] { String.valueOf(CatalogFunctions.objectId(connection, "SCH", null, object)) }
				: objectOf(connection, schema, object);
		Integer columnId = column == null ? -1
				: Integer.valueOf(required(string(connection, "select COLID from SYS.SYSCOLUMNS where ID = ? and NAME = ?", Integer.valueOf(target[0]), column),
						"Column " + column));
		update(connection, "insert into SYS.STANDIN_MACOBJPLYS(ID, PID, OBJID, COLID, OBJTYPE, SCHNAME, OBJNAME, COLNAME, LABEL) values "
				+ "((select coalesce(max(ID), 0) + 1 from SYS.STANDIN_MACOBJPLYS), ?, ?, ?, ?, ?, ?, ?, ?)", policyId, Integer.valueOf(target[0]), columnId,
				type, schema, object, column, label);
	}

	/** MAC_ALTER_OBJ_POLICY(policy, type, schema, object, column or NULL, label). */
	public static void alterObjectPolicy(Connection connection, String policy, String type, String schema, String object, String column,
			String label) throws SQLException {
		update(connection, "update SYS.STANDIN_MACOBJPLYS set LABEL = ? where PID = ? and SCHNAME = ? and OBJNAME = ? and coalesce(COLNAME, '') = ?",
				label, policyId(connection, policy), schema, object, column == null ? "" : column);
	}

	/** MAC_DROP_OBJ_POLICY(policy, type, schema, object, column or NULL). */
	public static void dropObjectPolicy(Connection connection, String policy, String type, String schema, String object, String column)
			throws SQLException {
		update(connection, "delete from SYS.STANDIN_MACOBJPLYS where PID = ? and SCHNAME = ? and OBJNAME = ? and coalesce(COLNAME, '') = ?",
				policyId(connection, policy), schema, object, column == null ? "" : column);
	}

	/** MAC_USER_SET_LEVELS(policy, user, max, min, default, row). */
	public static void setUserLevels(Connection connection, String policy, String user, String max, String min, String def, String row)
			throws SQLException {
		userIdOf(connection, user);
		update(connection, "merge into SYS.STANDIN_MACUSRPLYS(PID, USERNAME, MAX_LEVEL, MIN_LEVEL, DEF_LEVEL, ROW_LEVEL, PRIV) key(PID, USERNAME) "
				+ "values (?, ?, ?, ?, ?, ?, coalesce((select PRIV from SYS.STANDIN_MACUSRPLYS where PID = ? and USERNAME = ?), 0))",
				policyId(connection, policy), user, max, min, def, row, policyId(connection, policy), user);
	}

	/** MAC_USER_SET_COMPARTMENTS(policy, user, read, write, default, row): the names comma separated. */
	public static void setUserCompartments(Connection connection, String policy, String user, String read, String write, String def, String row)
			throws SQLException {
		setUserMembership(connection, "MACUSRCOMPS", "COMPID", "MACCOMPS", policy, user, read, write, def, row);
	}

	/** MAC_USER_SET_GROUPS(policy, user, read, write, default, row): the names comma separated. */
	public static void setUserGroups(Connection connection, String policy, String user, String read, String write, String def, String row)
			throws SQLException {
		setUserMembership(connection, "MACUSRGRPS", "GRPID", "MACGRPS", policy, user, read, write, def, row);
	}

	private static void setUserMembership(Connection connection, String table, String idColumn, String names, String policy, String user,
			String read, String write, String def, String row) throws SQLException {
		long policyId = policyId(connection, policy);
		update(connection, "delete from SYS.STANDIN_" + table + " where PID = ? and USERNAME = ?", policyId, user);
		for (String[] access : new String[][] { { read, "0" }, { write, "1" } }) {
			for (String name : access[0] == null ? new String[0] : access[0].split(",")) {
				String id = required(string(connection, "select ID from SYS.STANDIN_" + names + " where PID = ? and NAME = ?", policyId, name.trim()), name);
				update(connection, "insert into SYS.STANDIN_" + table + "(PID, USERNAME, " + idColumn + ", RW, DEF, ROW_FLAG) values (?, ?, ?, ?, ?, ?)",
						policyId, user, Integer.valueOf(id), Integer.valueOf(access[1]), named(def, name) ? 1 : 0, named(row, name) ? 1 : 0);
			}
		}
	}

	private static boolean named(String names, String name) {
		return names != null && List.of(names.split("\\s*,\\s*")).contains(name.trim());
	}

	/** MAC_USER_SET_PRIVS(policy, user, privileges): the names of UserPolicy comma separated. */
	public static void setUserPrivileges(Connection connection, String policy, String user, String privileges) throws SQLException {
		String[] names = { "READ", "FULL", "WRITEUP", "WRITEDOWN", "WRITEACROSS" };
		int bits = 0;
		for (int i = 0; i < names.length; i++) {
			bits |= named(privileges.toUpperCase(Locale.ROOT), names[i]) ? 1 << i : 0;
		}
		if (update(connection, "update SYS.STANDIN_MACUSRPLYS set PRIV = ? where PID = ? and USERNAME = ?", bits, policyId(connection, policy), user) == 0) {
			throw new SQLException("User " + user + " has no levels in policy " + policy, "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
	}

	/** MAC_DROP_USER_POLICY(policy, user). */
	public static void dropUserPolicy(Connection connection, String policy, String user) throws SQLException {
		long policyId = policyId(connection, policy);
		for (String table : new String[] { "MACUSRPLYS", "MACUSRCOMPS", "MACUSRGRPS" }) {
			update(connection, "delete from SYS.STANDIN_" + table + " where PID = ? and USERNAME = ?", policyId, user);
		}
	}

	private static long policyId(Connection connection, String name) throws SQLException {
		return Long.parseLong(required(string(connection, "select ID from SYS.STANDIN_MACPLYS where NAME = ?", name), "Policy " + name));
	}

	private static Integer groupId(Connection connection, long policyId, String name) throws SQLException {
		return name == null ? null
				: Integer.valueOf(required(string(connection, "select ID from SYS.STANDIN_MACGRPS where PID = ? and NAME = ?", policyId, name), "Group " + name));
	}

	private static void rename(Connection connection, String table, String policy, String name, String newName) throws SQLException {
		if (update(connection, "update SYS.STANDIN_" + table + " set NAME = ? where PID = ? and NAME = ?", newName, policyId(connection, policy), name) == 0) {
			throw new SQLException(name + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
	}

	private static void drop(Connection connection, String table, String policy, String name) throws SQLException {
		if (update(connection, "delete from SYS.STANDIN_" + table + " where PID = ? and NAME = ?", policyId(connection, policy), name) == 0) {
			throw new SQLException(name + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The id and SUBTYPE$ of a schema object. */
	private static String[] objectOf(Connection connection, String schema, String object) throws SQLException {
		String[] found = row(connection, "select O.ID, O.SUBTYPE$ from SYS.SYSOBJECTS O join SYS.SYSOBJECTS S on S.ID = O.SCHID and S.TYPE$ = 'SCH' "
				+ "where S.NAME = ? and O.NAME = ? and O.TYPE$ = 'SCHOBJ'", schema, object);
		if (found == null) {
			throw new SQLException("Object " + schema + "." + object + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
		return found;
	}

	private static int userIdOf(Connection connection, String userName) throws SQLException {
		requireObject(connection, "UR", userName);
		return CatalogFunctions.objectId(connection, "UR", null, userName);
	}

	private static void requireObject(Connection connection, String type, String name) throws SQLException {
		if (!exists(connection, "select 1 from SYS.SYSOBJECTS where TYPE$ = ? and NAME = ?", type, name)) {
			throw new SQLException("User or role " + name + " not found", "42S02", ErrorCode.USER_NOT_FOUND_1);
		}
	}

	private static String required(String value, String what) throws SQLException {
		if (value == null) {
			throw new SQLException(what + " not found", "42S02", ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1);
		}
		return value;
	}

	/** The parts of a comma-separated list, commas inside quotes or parentheses left alone. */
	private static List<String> split(String text) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	/** A name as written: a quoted one as it is, a plain one in upper case. */
	private static String name(String written) {
		written = written.trim();
		if (written.startsWith("\"") && written.endsWith("\"") && written.length() > 1) {
			return written.substring(1, written.length() - 1).replace("\"\"", "\"");
		}
		return written.toUpperCase(Locale.ROOT);
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	private static boolean exists(Connection connection, String sql, Object... params) throws SQLException {
		return row(connection, sql, params) != null;
	}

	private static String string(Connection connection, String sql, Object... params) throws SQLException {
		String[] row = row(connection, sql, params);
		return row == null ? null : row[0];
	}

	private static List<String> strings(Connection connection, String sql, Object... params) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	private static String[] row(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery()) {
			if (!rs.next()) {
				return null;
			}
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getString(i + 1);
			}
			return row;
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
