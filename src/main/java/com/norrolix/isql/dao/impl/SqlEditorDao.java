package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the catalog objects a name written in the SQL editor stands for (for hyperlinks and the
 * object menu) and reads their definitions.
 */
@Service
public class SqlEditorDao extends ToolJdbcDao implements ISqlEditorDao {

	/**
	 * The "where 1 = 1" lets every filter be appended with " and". The subquery gives the largest
	 * constraint type of the object, or null when it has none. The left join keeps objects without
	 * a schema row, whose S.NAME is then null.
	 */
	private static final String SELECT = "select O.ID, O.SCHID, S.NAME SCH_NAME, O.NAME, O.TYPE$, O.SUBTYPE$, O.INFO1, O.INFO2,"
			+ " (select max(K.TYPE$) from SYSCONS K where K.ID = O.ID)"
			+ " from SYSOBJECTS O left join SYSOBJECTS S on S.ID = O.SCHID and S.TYPE$ = 'SCH' where 1 = 1";

	/**
	 * Splits "A.B" into its parts at dots outside double quotes; quoted parts lose their quotes
	 * (doubled quotes become one), unquoted parts are upper-cased when upper is set.
	 */
	static List<String> nameParts(String text, boolean upper) {
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		String value = text == null ? "" : text.trim();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				// Inside quotes a doubled quote stands for one quote character and both are
				// consumed. Outside quotes each quote just toggles the quoted state.
				if (quoted && i + 1 < value.length() && value.charAt(i + 1) == '"') {
					current.append('"');
					i++;
				} else {
					quoted = !quoted;
					wasQuoted = true;
				}
			} else if (c == '.' && !quoted) {
				// A part keeps its case when any of it was quoted, e.g. "ab"c stays abc.
				parts.add(wasQuoted || !upper ? current.toString() : current.toString().toUpperCase(Locale.ROOT));
				current.setLength(0);
				wasQuoted = false;
			} else {
				current.append(c);
			}
		}
		// The last part is always added, so empty text gives one empty part and "A." gives A and
		// an empty part, which getDBObjects turns away.
		parts.add(wasQuoted || !upper ? current.toString() : current.toString().toUpperCase(Locale.ROOT));
		return parts;
	}

	@Override
	public List<DBObject> getDBObjects(String typeName) {
		return getDBObjects(typeName, true);
	}

	/**
	 * The objects named by the editor text: "NAME" matches objects of that name in any schema and
	 * schemas, users and roles; "SCHEMA.NAME" matches the object in that schema. Unquoted names
	 * are taken in upper case, as the server stores them, unless isOracleMode is off, when they
	 * match whatever their case.
	 */
	@Override
	public List<DBObject> getDBObjects(String typeName, boolean isOracleMode) {
		List<String> parts = nameParts(typeName, isOracleMode);
		// Three or more parts (e.g. X.Y.Z) or an empty name find nothing.
		if (parts.isEmpty() || parts.size() > 2 || StringUtil.isEmpty(parts.get(parts.size() - 1))) {
			return new ArrayList<>();
		}
		StringBuilder sql = new StringBuilder(SELECT);
		List<Object> params = new ArrayList<>();
		String nameColumn = isOracleMode ? "O.NAME" : "upper(O.NAME)";
		String name = parts.get(parts.size() - 1);
		sql.append(" and ").append(nameColumn).append(" = ?");
		// When isOracleMode is off, both the column and the value are upper-cased, so quoted names
		// also match whatever their case.
		params.add(isOracleMode ? name : name.toUpperCase(Locale.ROOT));
		if (parts.size() == 2) {
			sql.append(" and ").append(isOracleMode ? "S.NAME" : "upper(S.NAME)").append(" = ?");
			params.add(isOracleMode ? parts.get(0) : parts.get(0).toUpperCase(Locale.ROOT));
		}
		// Objects of the current schema come first, then the rest by schema and name.
		sql.append(" order by case when O.SCHID = CURRENT_SCHID() then 0 else 1 end, S.NAME, O.NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<DBObject>>() {
			@Override
			public List<DBObject> process(ResultSet rs) throws SQLException {
				List<DBObject> list = new ArrayList<>();
				while (rs.next()) {
					DBObject object = new DBObject();
					object.setId(rs.getString(1));
					object.setSchId(rs.getLong(2));
					object.setSchName(rs.getString(3));
					object.setObjName(rs.getString(4));
					object.setType$(StringUtil.trimToEmpty(rs.getString(5)));
					object.setSubType$(StringUtil.trimToEmpty(rs.getString(6)));
					object.setInfo1(rs.getInt(7));
					object.setInfo2(rs.getInt(8));
					object.setConsType(rs.getString(9));
					list.add(object);
				}
				return list;
			}
		});
	}

	/**
	 * The server's DDL for tables, indexes, sequences and synonyms; the stored text (specification
	 * and body) for views and program objects; the server's DDL by kind for users, roles and
	 * schemas.
	 */
	@Override
	public String getDBObjectDefinition(DBObject dbObject) {
		// The type is upper-cased and trimmed, so the case and padding of the stored type don't
		// matter.
		String type = StringUtil.trimToEmpty(dbObject.getDBObjType()).toUpperCase(Locale.ROOT);
		String metadataType;
		switch (type) {
		case "UTAB":
		case "STAB":
			metadataType = "TABLE";
			break;
		case "INDEX":
			metadataType = "INDEX";
			break;
		case "SEQ":
			metadataType = "SEQUENCE";
			break;
		case "SYNOM":
		case "DSYNOM":
			metadataType = "SYNONYM";
			break;
		case "USER":
			metadataType = "USER";
			break;
		case "ROLE":
			metadataType = "ROLE";
			break;
		case "SCH":
			metadataType = "SCHEMA";
			break;
		default:
			metadataType = null;
			break;
		}
		if (metadataType != null) {
			List<Object> params = new ArrayList<>();
			params.add(metadataType);
			params.add(dbObject.getObjName());
			StringBuilder sql = new StringBuilder("select DBMS_METADATA.GET_DDL(?, ?");
			// The schema argument is passed only when a schema name is known; otherwise the call
			// has two arguments.
			if (StringUtil.isNotEmpty(dbObject.getSchName())) {
				sql.append(", ?");
				params.add(dbObject.getSchName());
			}
			sql.append(")");
			return select(sql.toString(), params, new ResultSetProcessor<String>() {
				@Override
				public String process(ResultSet rs) throws SQLException {
					// No row gives an empty string, never null.
					return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
				}
			});
		}
		List<Object> params = new ArrayList<>();
		// The id must be a decimal number; Long.valueOf throws NumberFormatException otherwise.
		params.add(Long.valueOf(dbObject.getId()));
		return select("select TXT from SYSTEXTS where ID = ? order by SEQNO", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				StringBuilder text = new StringBuilder();
				while (rs.next()) {
					if (text.length() > 0) {
						// Pieces are joined in SEQNO order with a blank line between them, e.g.
						// specification and body.
						text.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
					}
					text.append(StringUtil.trimToEmpty(rs.getString(1)));
				}
				return text.toString();
			}
		});
	}
}
