/*
 * Builds catalog SQL as text and runs it through the inherited select, which takes positional bind
 * values and a ResultSetProcessor that maps the rows. kindCondition supplies the filter for one
 * kind of object to both name lookups; its fragments use the aliases O (object row) and S (schema
 * row), so any query that uses them must join SYSOBJECTS under those aliases. top puts an optional
 * row limit into the select list. proposals and rows turn result rows into ProposalInfo objects or
 * string arrays. Schema, object and synonym names are passed as bind values.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.editor.assistant.QueryParams;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * Catalog lookups for SQL content assist: names of the objects of one kind (globally or in a
 * schema), columns of a table or of a subquery, synonyms, package members, and a cheap status
 * of SYSOBJECTS that tells whether cached proposals are stale.
 */
@Service
public class SqlAssistantDao extends ToolJdbcDao implements ISqlAssistantDao {

	/** Schemas whose routines are the server's own functions. */
	private static final String SYSTEM_SCHEMAS = "('SYS', 'SYSDBA', 'SYSAUDITOR', 'SYSSSO', 'CTISYS')";

	/**
	 * The condition on a SYSOBJECTS row O (schema row S) that selects objects of a kind; null for
	 * kinds that do not live in SYSOBJECTS.
	 */
	static String kindCondition(DBObjectType type) {
		// Each case yields a boolean fragment with no leading conjunction, because callers put it
		// directly after "where" or "and". Tables whose id is listed in SYSHPARTTABLEINFO are left
		// out. Views and materialized views share SUBTYPE$ 'VIEW' and are told apart only by an
		// ALL_MVIEWS entry with the same owner and name.
		switch (type) {
		case SCHEMA:
			return "O.TYPE$ = 'SCH'";
		case USER:
			return "O.TYPE$ = 'UR' and O.SUBTYPE$ = 'USER'";
		case ROLE:
			return "O.TYPE$ = 'UR' and O.SUBTYPE$ = 'ROLE'";
		case TABLE:
			return "O.SUBTYPE$ in ('UTAB', 'STAB') and not exists (select 1 from SYSHPARTTABLEINFO P where P.PART_TABLE_ID = O.ID)";
		case VIEW:
			return "O.SUBTYPE$ = 'VIEW' and not exists (select 1 from ALL_MVIEWS M where M.OWNER = S.NAME and M.MVIEW_NAME = O.NAME)";
		case MATERIALIZED_VIEW:
			return "O.SUBTYPE$ = 'VIEW' and exists (select 1 from ALL_MVIEWS M where M.OWNER = S.NAME and M.MVIEW_NAME = O.NAME)";
		// INDEX and CONTEXT_INDEX split one subtype by the CTI$ name prefix, so each index row
		// matches exactly one of the two kinds.
		case INDEX:
			return "O.SUBTYPE$ = 'INDEX' and O.NAME not like 'CTI$%'";
		case CONTEXT_INDEX:
			return "O.SUBTYPE$ = 'INDEX' and O.NAME like 'CTI$%'";
		case SEQUENCE:
			return "O.SUBTYPE$ = 'SEQ'";
		case PROCEDURE:
			return "O.SUBTYPE$ = 'PROC' and exists (select 1 from ALL_OBJECTS A where A.OWNER = S.NAME and A.OBJECT_NAME = O.NAME"
					+ " and A.OBJECT_TYPE = 'PROCEDURE')";
		// FUNCTION and SYSTEM_FUNCTION differ only in the schema test. Under the global query's
		// left join, S.NAME can be null; then neither "in" nor "not in" is true, so such a row
		// falls into neither kind.
		case FUNCTION:
			return "O.SUBTYPE$ = 'PROC' and exists (select 1 from ALL_OBJECTS A where A.OWNER = S.NAME and A.OBJECT_NAME = O.NAME"
					+ " and A.OBJECT_TYPE = 'FUNCTION') and S.NAME not in " + SYSTEM_SCHEMAS;
		case SYSTEM_FUNCTION:
			return "O.SUBTYPE$ = 'PROC' and exists (select 1 from ALL_OBJECTS A where A.OWNER = S.NAME and A.OBJECT_NAME = O.NAME"
					+ " and A.OBJECT_TYPE = 'FUNCTION') and S.NAME in " + SYSTEM_SCHEMAS;
		case PACKAGE:
			return "O.SUBTYPE$ = 'PKG'";
		case CLASS:
			return "O.SUBTYPE$ in ('CLASS', 'JCLASS')";
		case TYPE:
			return "O.SUBTYPE$ = 'TYPE'";
		case TRIGGER:
			return "O.SUBTYPE$ = 'TRIG'";
		case DOMAIN:
			return "O.SUBTYPE$ = 'DOMAIN'";
		case CONTEXT:
			return "O.TYPE$ = 'CONTEXT'";
		case DIRECTORY:
			return "O.TYPE$ = 'DIR'";
		case PUBLIC_SYNONYM:
			return "O.TYPE$ = 'DSYNOM'";
		case SCH_SYNONYM:
			return "O.SUBTYPE$ = 'SYNOM'";
		case PUBLIC_DBLINK:
			return "O.TYPE$ = 'GDBLINK'";
		case SCH_DBLINK:
			return "O.SUBTYPE$ = 'DBLINK'";
		// Kinds not listed here get null, and both name lookups then return an empty list instead
		// of running a query.
		default:
			return null;
		}
	}

	/**
	 * Returns "top N " with a trailing space so that the column list can follow directly. For
	 * example, a count of 50 gives "select top 50 O.NAME, ...". Null params or a count of 0 or
	 * less give "" and no limit.
	 */
	private static String top(QueryParams queryParams) {
		return queryParams != null && queryParams.getCount() > 0 ? "top " + queryParams.getCount() + " " : "";
	}

	/**
	 * Reads each row by position: column 1 is the name, column 2 the parent (schema) name, column
	 * 3 the id. Every query that uses this processor must select those three columns in that
	 * order. getLong gives 0 for a SQL null id, and the kind comes from the argument, not from the
	 * row.
	 */
	private static ResultSetProcessor<List<ProposalInfo>> proposals(final DBObjectType type) {
		return new ResultSetProcessor<List<ProposalInfo>>() {
			@Override
			public List<ProposalInfo> process(ResultSet rs) throws SQLException {
				List<ProposalInfo> list = new ArrayList<>();
				while (rs.next()) {
					ProposalInfo info = new ProposalInfo(rs.getString(1), type);
					info.setParentName(rs.getString(2));
					info.setId(rs.getLong(3));
					list.add(info);
				}
				return list;
			}
		};
	}

	/**
	 * Copies the first width columns of every row as strings. width must not exceed the number of
	 * columns selected, or getString fails on the missing index.
	 */
	private static ResultSetProcessor<List<String[]>> rows(final int width) {
		return new ResultSetProcessor<List<String[]>>() {
			@Override
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> list = new ArrayList<>();
				while (rs.next()) {
					String[] row = new String[width];
					for (int i = 0; i < width; i++) {
						row[i] = rs.getString(i + 1);
					}
					list.add(row);
				}
				return list;
			}
		};
	}

	/**
	 * Objects of the kind in every schema, as [name, schema]; tablespaces and ciphers come from
	 * their V$ views.
	 */
	@Override
	public List<ProposalInfo> getDBObjectNames(DBObjectType type, QueryParams queryParams) {
		String top = top(queryParams);
		switch (type) {
		case TABLESPACE:
			// The V$ views have no owning schema, so NULL fills the parent column to keep the
			// three-column shape that proposals reads.
			return select("select " + top + "NAME, NULL, ID from V$TABLESPACE order by NAME", new ArrayList<Object>(),
					proposals(type));
		case HUGE_TABLESPACE:
			return select("select " + top + "NAME, NULL, ID from V$HUGE_TABLESPACE order by NAME", new ArrayList<Object>(),
					proposals(type));
		case CIPHER:
			return select("select " + top + "CYT_NAME, NULL, CYT_ID from V$CIPHERS order by CYT_NAME", new ArrayList<Object>(),
					proposals(type));
		default:
			break;
		}
		String condition = kindCondition(type);
		if (condition == null) {
			return new ArrayList<>();
		}
		// The left join keeps objects that have no schema row, such as schemas, users, roles and
		// public synonyms; their parent name comes back null. The S.TYPE$ test sits in the "on"
		// clause because as a "where" filter it would drop those rows.
		return select("select " + top + "O.NAME, S.NAME, O.ID from SYSOBJECTS O left join SYSOBJECTS S on S.ID = O.SCHID"
				+ " and S.TYPE$ = 'SCH' where " + condition + " order by O.NAME", new ArrayList<Object>(),
				proposals(type));
	}

	@Override
	public List<ProposalInfo> getSchemaObjectNames(String schemaName, DBObjectType type,
			QueryParams queryParams) {
		String condition = kindCondition(type);
		if (condition == null) {
			return new ArrayList<>();
		}
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		// This uses an inner join plus a schema-name bind, so only objects whose SCHID points to
		// the named schema row can match. Objects without a schema row never appear here.
		return select("select " + top(queryParams) + "O.NAME, S.NAME, O.ID from SYSOBJECTS O join SYSOBJECTS S"
				+ " on S.ID = O.SCHID where S.TYPE$ = 'SCH' and S.NAME = ? and " + condition + " order by O.NAME", params,
				proposals(type));
	}

	/** The result columns of the subquery as [name, table, type], read without fetching rows. */
	@Override
	public List<String[]> getColumnNamesFromSuquery(String subQuery) {
		// Wrapping the text as a derived table and adding "where 1 = 0" lets the server describe
		// the columns while returning no rows, so the processor reads only the metadata.
		// getColumnLabel returns the alias where the subquery gives one.
		return select("select * from (" + subQuery + ") where 1 = 0", new ArrayList<Object>(),
				new ResultSetProcessor<List<String[]>>() {
					@Override
					public List<String[]> process(ResultSet rs) throws SQLException {
						ResultSetMetaData meta = rs.getMetaData();
						List<String[]> list = new ArrayList<>();
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							list.add(new String[] { meta.getColumnLabel(i), meta.getTableName(i), meta.getColumnTypeName(i) });
						}
						return list;
					}
				});
	}

	/** Columns of a table or view as [name, table, type]; a null schema means the current one. */
	@Override
	public List<String[]> getColumnNames(String schemaName, String tableName) {
		List<Object> params = new ArrayList<>();
		// C.ID is the owning object's id. With a null or empty schema, CURRENT_SCHID() restricts
		// the match to the session's current schema. Rows come back in column order through
		// C.COLID.
		StringBuilder sql = new StringBuilder("select C.NAME, T.NAME, C.TYPE$ from SYSCOLUMNS C join SYSOBJECTS T on T.ID = C.ID"
				+ " join SYSOBJECTS S on S.ID = T.SCHID where S.TYPE$ = 'SCH' and T.NAME = ?");
		params.add(tableName);
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and S.NAME = ?");
			params.add(schemaName);
		} else {
			sql.append(" and S.ID = CURRENT_SCHID()");
		}
		sql.append(" order by C.COLID");
		return select(sql.toString(), params, rows(3));
	}

	/**
	 * The objects a synonym of this name (in the current schema, or public) stands for, as
	 * proposals of their kind under their schema.
	 */
	@Override
	public List<ProposalInfo> getSynonymSchemaObjects(String synonymName, QueryParams queryParams) {
		List<Object> params = new ArrayList<>();
		params.add(synonymName);
		params.add(synonymName);
		// A synonym owned by PUBLIC or by the current schema qualifies. Its target is joined to
		// ALL_OBJECTS by owner and name, so one synonym yields one row for each object type that
		// shares the target's name.
		return select("select " + top(queryParams) + "Y.TABLE_NAME, Y.TABLE_OWNER, A.OBJECT_TYPE, A.OBJECT_ID"
				+ " from ALL_SYNONYMS Y join ALL_OBJECTS A on A.OWNER = Y.TABLE_OWNER and A.OBJECT_NAME = Y.TABLE_NAME"
				+ " where Y.SYNONYM_NAME = ? and (Y.OWNER = 'PUBLIC' or Y.OWNER = (select NAME from SYSOBJECTS where ID = CURRENT_SCHID())"
				+ " or Y.OWNER = ?)", params, new ResultSetProcessor<List<ProposalInfo>>() {
					@Override
					public List<ProposalInfo> process(ResultSet rs) throws SQLException {
						List<ProposalInfo> list = new ArrayList<>();
						while (rs.next()) {
							// The kind comes from the target's ALL_OBJECTS type (column 3), not
							// from a fixed argument, so one call can return proposals of different
							// kinds.
							ProposalInfo info = new ProposalInfo(rs.getString(1), typeOf(rs.getString(3)));
							info.setParentName(rs.getString(2));
							info.setId(rs.getLong(4));
							list.add(info);
						}
						return list;
					}
				});
	}

	/** The assist kind of an ALL_OBJECTS object type. */
	static DBObjectType typeOf(String objectType) {
		// trimToEmpty turns a null into "", and a null would otherwise throw in a string switch.
		// Any type not listed, such as "SYNONYM", or a null falls through to TABLE.
		switch (StringUtil.trimToEmpty(objectType)) {
		case "VIEW":
			return DBObjectType.VIEW;
		case "MATERIALIZED VIEW":
			return DBObjectType.MATERIALIZED_VIEW;
		case "PROCEDURE":
			return DBObjectType.PROCEDURE;
		case "FUNCTION":
			return DBObjectType.FUNCTION;
		case "SEQUENCE":
			return DBObjectType.SEQUENCE;
		case "PACKAGE":
			return DBObjectType.PACKAGE;
		case "CLASS":
		case "JAVA CLASS":
			return DBObjectType.CLASS;
		case "TYPE":
			return DBObjectType.TYPE;
		default:
			return DBObjectType.TABLE;
		}
	}

	/** Procedures or functions (by type) of a package or class, under the package's name. */
	@Override
	public List<ProposalInfo> getPackageObjects(DBObjectType type, String schemaName, String packageName) {
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(packageName);
		// The third column is the constant 0, so every member proposal has id 0. distinct merges
		// overloads that share a name, and rows with a null PROCEDURE_NAME are skipped.
		StringBuilder sql = new StringBuilder("select distinct P.PROCEDURE_NAME, P.OBJECT_NAME, 0 from ALL_PROCEDURES P"
				+ " where P.OWNER = ? and P.OBJECT_NAME = ? and P.PROCEDURE_NAME is not null");
		// Any other type adds no filter, so both procedures and functions of the package are
		// returned.
		if (type == DBObjectType.FUNCTION || type == DBObjectType.PROCEDURE) {
			// A function has a result entry: position 0 without a name.
			sql.append(type == DBObjectType.FUNCTION ? " and exists" : " and not exists");
			sql.append(" (select 1 from ALL_ARGUMENTS G where G.OWNER = P.OWNER and G.PACKAGE_NAME = P.OBJECT_NAME"
					+ " and G.OBJECT_NAME = P.PROCEDURE_NAME and G.POSITION = 0 and G.ARGUMENT_NAME is null)");
		}
		sql.append(" order by 1");
		return select(sql.toString(), params, proposals(type));
	}

	/** Public synonyms for objects of the kind, as [schema, name] with the schema PUBLIC. */
	@Override
	public List<String[]> getSynonymNames(DBObjectType type, QueryParams queryParams) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("select " + top(queryParams) + "Y.OWNER, Y.SYNONYM_NAME from ALL_SYNONYMS Y"
				+ " where Y.OWNER = 'PUBLIC'");
		// Any added type filter binds after the owner, matching the order of the "?" marks in the
		// text built so far.
		appendTargetKind(sql, params, type);
		sql.append(" order by Y.SYNONYM_NAME");
		return select(sql.toString(), params, rows(2));
	}

	/** Synonyms of the schema for objects of the kind, as [schema, name]. */
	@Override
	public List<String[]> getSynonymNames(String schemaName, DBObjectType type, QueryParams queryParams) {
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		StringBuilder sql = new StringBuilder("select " + top(queryParams) + "Y.OWNER, Y.SYNONYM_NAME from ALL_SYNONYMS Y"
				+ " where Y.OWNER = ?");
		appendTargetKind(sql, params, type);
		sql.append(" order by Y.SYNONYM_NAME");
		return select(sql.toString(), params, rows(2));
	}

	/**
	 * Appends an exists test on the target's ALL_OBJECTS type and adds that type as the last bind
	 * value. It must therefore run after earlier binds are added and before any later "?" is
	 * appended. Kinds not listed return without a filter, so every synonym of the owner is listed.
	 */
	private static void appendTargetKind(StringBuilder sql, List<Object> params, DBObjectType type) {
		String objectType;
		switch (type) {
		case TABLE:
			objectType = "TABLE";
			break;
		case VIEW:
			objectType = "VIEW";
			break;
		case PROCEDURE:
			objectType = "PROCEDURE";
			break;
		case FUNCTION:
			objectType = "FUNCTION";
			break;
		case SEQUENCE:
			objectType = "SEQUENCE";
			break;
		case PACKAGE:
			objectType = "PACKAGE";
			break;
		case TYPE:
			objectType = "TYPE";
			break;
		default:
			return;
		}
		sql.append(" and exists (select 1 from ALL_OBJECTS A where A.OWNER = Y.TABLE_OWNER and A.OBJECT_NAME = Y.TABLE_NAME"
				+ " and A.OBJECT_TYPE = ?)");
		params.add(objectType);
	}

	/** [latest creation time of any object (milliseconds), number of objects]: a change in either means new or dropped objects. */
	@Override
	public long[] getSysObjectsStatus() {
		// An aggregate without group by returns one row. On an empty table max is null, which
		// gives 0, so the status is [0, 0]. Callers compare successive results: a creation adds to
		// the count or raises the maximum time, and a drop lowers the count.
		return select("select max(CRTDATE), count(*) from SYSOBJECTS", new ArrayList<Object>(),
				new ResultSetProcessor<long[]>() {
					@Override
					public long[] process(ResultSet rs) throws SQLException {
						long[] status = new long[2];
						if (rs.next()) {
							java.sql.Timestamp latest = rs.getTimestamp(1);
							status[0] = latest == null ? 0L : latest.getTime();
							status[1] = rs.getLong(2);
						}
						return status;
					}
				});
	}
}
