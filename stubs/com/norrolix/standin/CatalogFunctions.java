/*
 * Stands in for the database server's built-in functions that the program's SQL calls (UID, CURRENT_SCHID,
 * CURRENT_USERTYPE, SESSID, SF_CHECK_PRIV_OPT, SF_GET_SYS_PRIV, ...) and for its
 * object ids. The stand-in catalog (standin/catalog.sql) declares them as H2 aliases of these static methods.
 */
package com.norrolix.standin;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.h2.api.ErrorCode;

public final class CatalogFunctions {

	/** Object ids below this are left free, so no catalog id is 0, -1 or another small marker value. */
	private static final int FIRST_OBJECT_ID = 1024;

	/** CURRENT_USERTYPE() of an administrator (DBA) and of any other user (operator, DBO). */
	public static final int USER_TYPE_DBA = 0;

	public static final int USER_TYPE_DBO = 3;

	/**
	 * What follows ADD CONSTRAINT in H2's SCRIPT: the constraint's qualified name, then its definition (group 1),
	 * then NOCHECK for a constraint added without checking the rows.
	 */
	private static final Pattern CONSTRAINT_CLAUSE = Pattern.compile("(?s)\"(?:[^\"]|\"\")*\"\\.\"(?:[^\"]|\"\")*\" (.*?)( NOCHECK)?;?");

	private CatalogFunctions() {
	}

	/**
	 * The id of a catalog object: H2 keeps no object ids, so the id is derived from the object's kind, schema
	 * and name, and is the same in every view of the catalog and in every session; a renamed object's is kept
	 * (SYS.STANDIN_KEPT_IDS, see {@link #keepId}).
	 */
	public static int objectId(Connection connection, String kind, String schemaName, String objectName) throws SQLException {
		String kept = queryString(connection, "select ID from SYS.STANDIN_KEPT_IDS where KIND = ? and SCHNAME = ? and NAME = ?", kind,
				schemaName, objectName);
		if (kept != null) {
			return Integer.parseInt(kept);
		}
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(kind).getBytes(StandardCharsets.UTF_8));
		crc.update(0);
		crc.update(String.valueOf(schemaName).getBytes(StandardCharsets.UTF_8));
		crc.update(0);
		crc.update(String.valueOf(objectName).getBytes(StandardCharsets.UTF_8));
		int id = (int) (crc.getValue() & 0x3FFFFFFFL);
		return id < FIRST_OBJECT_ID ? id + FIRST_OBJECT_ID : id;
	}

	/**
	 * After a rename, as on the server, the object keeps its id under the new name; the old name takes the id the new
	 * name had, so that an object made later under the old name has an id of its own.
	 */
	static void keepId(Connection connection, String kind, String schemaName, String name, String newName) throws SQLException {
		int id = objectId(connection, kind, schemaName, name);
		int freeId = objectId(connection, kind, schemaName, newName);
		String merge = "merge into SYS.STANDIN_KEPT_IDS(KIND, SCHNAME, NAME, ID) key(KIND, SCHNAME, NAME) values (?, ?, ?, ?)";
		update(connection, merge, kind, schemaName, newName, id);
		update(connection, merge, kind, schemaName, name, freeId);
	}

	/**
	 * Records an object the stand-in keeps itself (SYS.STANDIN_OBJECTS, listed in SYSOBJECTS), with its definition
	 * text when there is one (SYS.STANDIN_TEXTS, listed in SYSTEXTS), and gives its id. The id is
	 * {@link #objectId(Connection, String, String, String)} of kind, schema and name; an object of that id is replaced.
	 * An object outside schemas has no schema name (SCHID 0); its parent (PID) is -1 unless given.
	 */
	public static int recordObject(Connection connection, String kind, String schemaName, String name, String type,
			String subtype, Integer parentId, String text) throws SQLException {
		int id = objectId(connection, kind, schemaName, name);
		dropObject(connection, id);
		try (PreparedStatement statement = connection.prepareStatement(
				"insert into SYS.STANDIN_OBJECTS(NAME, ID, SCHID, TYPE$, SUBTYPE$, PID) values (?, ?, ?, ?, ?, ?)")) {
			statement.setString(1, name);
			statement.setInt(2, id);
			statement.setInt(3, schemaName == null ? 0 : objectId(connection, "SCH", null, schemaName));
			statement.setString(4, type);
			statement.setString(5, subtype);
			statement.setInt(6, parentId == null ? -1 : parentId);
			statement.executeUpdate();
		}
		if (text != null) {
			try (PreparedStatement statement = connection.prepareStatement("insert into SYS.STANDIN_TEXTS(ID, SEQNO, TXT) values (?, 0, ?)")) {
				statement.setInt(1, id);
				statement.setString(2, text);
				statement.executeUpdate();
			}
		}
		return id;
	}

	/** Removes an object the stand-in keeps itself, and its text; gives whether there was one. */
	public static boolean dropObject(Connection connection, int id) throws SQLException {
		try (PreparedStatement texts = connection.prepareStatement("delete from SYS.STANDIN_TEXTS where ID = ?");
				PreparedStatement objects = connection.prepareStatement("delete from SYS.STANDIN_OBJECTS where ID = ?")) {
			texts.setInt(1, id);
			texts.executeUpdate();
			objects.setInt(1, id);
			return objects.executeUpdate() > 0;
		}
	}

	/** UID(): the id of the session's user. */
	public static int userId(Connection connection) throws SQLException {
		return objectId(connection, "UR", null, queryString(connection, "select CURRENT_USER"));
	}

	/** CURRENT_SCHID(): the id of the session's current schema. */
	public static int currentSchemaId(Connection connection) throws SQLException {
		return objectId(connection, "SCH", null, queryString(connection, "select CURRENT_SCHEMA"));
	}

	/**
	 * CURRENT_USERTYPE(): the type the stand-in keeps for the user (auditor 1, security officer 2: see
	 * SecuritySystem), else DBA for an H2 administrator, DBO for any other user.
	 */
	public static int currentUserType(Connection connection) throws SQLException {
		Integer type = SecuritySystem.userType(connection);
		return type != null ? type : isAdmin(connection) ? USER_TYPE_DBA : USER_TYPE_DBO;
	}

	/** SESSID(): the id of the session. */
	public static long sessionId(Connection connection) throws SQLException {
		return Long.parseLong(queryString(connection, "select SESSION_ID()"));
	}

	/**
	 * SF_CHECK_PRIV_OPT(uid, usertype, objid, owner id, owner info1, objid): 1 when the user may see the object,
	 * that is when the user is a DBA or owns the object's schema, or, for a table or view, when H2 lets the user
	 * read it (H2 shows a user no one else's grants, so the right is tried on the object itself); otherwise 0.
	 */
	public static int checkPrivilegeOption(Connection connection, Integer userId, Integer userType, Integer parentId,
			Integer ownerId, Long ownerInfo1, Integer objectId) throws SQLException {
		if (userId == null) {
			return 0;
		}
		if ((userType != null && userType == USER_TYPE_DBA) || userId.equals(ownerId)) {
			return 1;
		}
		String schemaName = null;
		String tableName = null;
		try (PreparedStatement statement = connection.prepareStatement("select OBJ.NAME, SCH.NAME from SYS.SYSOBJECTS OBJ "
				+ "join SYS.SYSOBJECTS SCH on SCH.TYPE$ = 'SCH' and SCH.ID = OBJ.SCHID "
				+ "where OBJ.TYPE$ = 'SCHOBJ' and OBJ.SUBTYPE$ in ('UTAB', 'STAB', 'VIEW') and OBJ.ID = ?")) {
			statement.setObject(1, objectId);
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					tableName = rs.getString(1);
					schemaName = rs.getString(2);
				}
			}
		}
		if (tableName == null) {
			return 0;
		}
		try (PreparedStatement statement = connection.prepareStatement(
				"select 1 from " + quoteName(schemaName) + "." + quoteName(tableName) + " where 1 = 0")) {
			statement.executeQuery().close();
			return 1;
		} catch (SQLException e) {
			if (e.getErrorCode() == ErrorCode.NOT_ENOUGH_RIGHTS_FOR_1) {
				return 0;
			}
			throw e;
		}
	}

	/**
	 * STANDIN_VIEW_STATUS(schema, view): VALID when the view compiles (H2 compiles a view anew when a statement names it),
	 * else INVALID.
	 */
	public static String viewStatus(Connection connection, String schemaName, String viewName) {
		try (PreparedStatement statement = connection.prepareStatement("select 1 from " + quoteName(schemaName) + "." + quoteName(viewName))) {
			return "VALID";
		} catch (SQLException e) {
			return "INVALID";
		}
	}

	private static String quoteName(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** SF_GET_SYS_PRIV(privid): the name of a privilege of SYSGRANTS.PRIVID. */
	public static String privilegeName(Connection connection, Integer privilegeId) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"select NAME from SYS.STANDIN_PRIVILEGES where ID = ?")) {
			statement.setObject(1, privilegeId);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * SF_DECODE_SYNONYM_OBJECT_NAME(info6, part): the schema (part 1) or the name (part 2) of the object a synonym
	 * stands for, from the synonym's SYSOBJECTS.INFO6, the id of that table (as named, whether it is there or not); null
	 * for its database link (part 3), as H2 has no links, and when no synonym names such a table.
	 */
	public static String synonymObjectName(Connection connection, Integer info6, Integer part) throws SQLException {
		if (part == null || (part != 1 && part != 2)) {
			return null;
		}
		try (PreparedStatement statement = connection.prepareStatement("select TABLE_OWNER, TABLE_NAME from SYS.ALL_SYNONYMS "
				+ "where SYS.STANDIN_OBJECT_ID('TAB', TABLE_OWNER, TABLE_NAME) = ?")) {
			statement.setObject(1, info6);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(part) : null;
			}
		}
	}

	/**
	 * SYNONYMDEF(schema, name, private, showSchema): the statement that creates the synonym (a public one, private 0,
	 * lies in the PUBLIC schema); the synonym's own schema is written when showSchema is 1. Null for no such synonym.
	 */
	public static String synonymDefinition(Connection connection, String schemaName, String name, Integer privateFlag,
			Integer showSchema) throws SQLException {
		boolean isPublic = privateFlag != null && privateFlag == 0;
		try (PreparedStatement statement = connection.prepareStatement("select TABLE_OWNER, TABLE_NAME from SYS.ALL_SYNONYMS"
				+ " where OWNER = ? and SYNONYM_NAME = ?")) {
			statement.setString(1, isPublic ? "PUBLIC" : schemaName);
			statement.setString(2, name);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String synonym = showSchema != null && showSchema == 1 && !isPublic ? quote(schemaName) + "." + quote(name) : quote(name);
				return "CREATE OR REPLACE " + (isPublic ? "PUBLIC " : "") + "SYNONYM " + synonym + " FOR " + quote(rs.getString(1))
						+ "." + quote(rs.getString(2)) + ";";
			}
		}
	}

	/**
	 * SF_GET_OBJ_FULL_NAME(objectId, columnId): the object's name with its schema, and the column's when columnId is
	 * not -1, each quoted; null for an unknown object.
	 */
	public static String objectFullName(Connection connection, Integer objectId, Integer columnId) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select S.NAME, O.NAME, (select C.NAME from SYS.SYSCOLUMNS C"
				+ " where C.ID = O.ID and C.COLID = ?) from SYS.SYSOBJECTS O left join SYS.SYSOBJECTS S on S.ID = O.SCHID and S.TYPE$ = 'SCH'"
				+ " where O.ID = ?")) {
			statement.setObject(1, columnId);
			statement.setObject(2, objectId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String name = (rs.getString(1) == null ? "" : quote(rs.getString(1)) + ".") + quote(rs.getString(2));
				return rs.getString(3) == null ? name : name + "." + quote(rs.getString(3));
			}
		}
	}

	/** BINTOCHAR(value): a binary value as the hexadecimal digits of its bytes. */
	public static String binaryToChar(byte[] value) {
		if (value == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder(value.length * 2);
		for (byte b : value) {
			hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return hex.toString();
	}

	/**
	 * SF_GET_COLUMN_SIZE(type, length, scale): the size shown for a column; SYSCOLUMNS.LENGTH$ of the stand-in
	 * already holds the declared length or precision.
	 */
	public static Integer columnSize(String typeName, Integer length, Integer scale) {
		// The type name and scale are ignored in this stub, which gives the stored length
		// unchanged for every type; the server works the shown size out from the type as well.
		return length;
	}

	/**
	 * SF_GET_UNICODE_FLAG(): the database's character set as the server numbers it (0 GB18030, 1 UTF-8, 2 EUC-KR): 1, as H2
	 * keeps character data in Unicode; V$DATABASE.CHARSET reads it.
	 */
	public static int unicodeFlag() {
		return 1;
	}

	/**
	 * DBMS_METADATA.GET_DDL(type, name, schema): the text of a stored program (ProgramSystem.definition), or the definition of a table, view or sequence, as the statement H2's
	 * SCRIPT writes for it, ending in ';'; null when there is no such object. As the server gives it, a table's
	 * constraints are inside its CREATE TABLE, unnamed (H2 names them anew, as constraint names are unique in a
	 * schema), its indexes are not part of it, and HUGE and its partitions are (TableSystem.definition).
	 */
	public static String metadataDdl(Connection connection, String objectType, String name, String schemaName)
			throws SQLException {
		String program = ProgramSystem.definition(connection, objectType, name, schemaName);
		if (program != null) {
			return program;
		}
		String qualified = quote(schemaName) + "." + quote(name);
		String addConstraint = "ALTER TABLE " + qualified + " ADD CONSTRAINT ";
		boolean table = "TABLE".equalsIgnoreCase(objectType);
		String definition = null;
		StringBuilder constraints = new StringBuilder();
		try (PreparedStatement statement = connection.prepareStatement("SCRIPT NODATA NOPASSWORDS NOSETTINGS");
				ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				String sql = rs.getString(1).trim();
				if (sql.matches("(?s)CREATE (\\w+ )*" + objectType.toUpperCase() + " " + Pattern.quote(qualified) + "[\\s(].*")) {
					definition = sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
				} else if (table && sql.startsWith(addConstraint)) {
					Matcher constraint = CONSTRAINT_CLAUSE.matcher(sql.substring(addConstraint.length()));
					if (constraint.matches()) {
						constraints.append(",\n    ").append(constraint.group(1));
					}
				}
			}
		}
		if (definition == null) {
			return null;
		}
		int end = definition.lastIndexOf("\n)");
		if (constraints.length() > 0 && end >= 0) {
			definition = definition.substring(0, end) + constraints + definition.substring(end);
		}
		return (table ? TableSystem.definition(connection, schemaName, name, definition) : definition) + ";";
	}

	/** DBMS_METADATA.GET_DDL(type, name) of a user or profile (SecuritySystem.definition). */
	public static String metadataDdl(Connection connection, String objectType, String name) throws SQLException {
		return SecuritySystem.definition(connection, objectType, name);
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	static boolean isAdmin(Connection connection) throws SQLException {
		return Boolean.parseBoolean(queryString(connection,
				"select IS_ADMIN from INFORMATION_SCHEMA.USERS where USER_NAME = CURRENT_USER"));
	}

	/**
	 * SF_GET_PARA_VALUE(scope, name): the value of a server parameter (V$PARAMETER) by name; null for a
	 * parameter the stand-in does not set.
	 */
	public static String parameterValue(Connection connection, int scope, String name) throws SQLException {
		// The scope argument is ignored in this stub, so every scope gives the same value from
		// V$PARAMETER; on the server the scope picks which copy of the parameter's value is read.
		try (PreparedStatement statement = connection.prepareStatement("select VALUE from SYS.V$PARAMETER where NAME = ?")) {
			statement.setString(1, name);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The first column of the first row of a query with its parameters, as a string; null when there is no row. */
	static String queryString(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The number a count query with its parameters gives; 0 when it gives no row. */
	static int count(Connection connection, String sql, Object... params) throws SQLException {
		String value = queryString(connection, sql, params);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** Runs an update with its parameters; gives the update count. */
	static int update(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		}
	}
}
