/*
 * Reads tables and their columns, indexes, keys, constraints, external tables, partition keys,
 * locks and grants from the server's catalog, and builds and runs the DDL that creates, changes
 * and drops them. Each query starts from one of the fixed select prefixes below and grows by " and
 * ..." conditions, whose values go into a params list in the same order as their ? placeholders.
 * Anonymous ResultSetProcessor instances then read each result by column position into model
 * objects. Builder methods only return statement text, and the matching action methods hand it to
 * the select, update, executes or execute paths of ToolJdbcDao. Several dialog-facing methods take
 * their interface arguments by position under other roles, so the local variables at the top of
 * such a method, not its parameter names, show what each argument carries.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Identity;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.LockedObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.PartitionStorage;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceMoveInfo;
import com.norrolix.manager.model.UniqueConstraint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables, their columns, keys, constraints, indexes and partitions, read from the system catalog
 * (SYSOBJECTS, SYSCOLUMNS, SYSINDEXES, SYSCONS and the comment tables) and changed through DDL.
 * Every buildXxx method returns the statement text that the matching action method runs.
 */
@Service
public class TableDao extends ToolJdbcDao implements ITableDao {

	/** The default tablespace entry of the dialogs' tablespace combos. */
	private static final String DEFAULT_ITEM = "<--DEFAULT-->";

	/**
	 * Table rows: id, name, created, schema id, schema name, subtype, valid, comment, temporary flag, partitioning type,
	 * long row setting, space limit, logs (INFO1 to INFO3).
	 */
	private static final String TABLE_SELECT = "select T.ID TAB_ID, T.NAME TAB_NAME, T.CRTDATE TAB_CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, T.SUBTYPE$ TAB_SUBTYPE,"
			+ " T.VALID TAB_VALID, C.COMMENT$ TAB_COMMENT, (select max(A.TEMPORARY) from ALL_TABLES A where A.OWNER = S.NAME and A.TABLE_NAME = T.NAME) TEMPORARY,"
			+ " (select max(P.PARTITIONING_TYPE) from ALL_PART_TABLES P where P.OWNER = S.NAME and P.TABLE_NAME = T.NAME) PART_TYPE,"
			+ " T.INFO1, T.INFO2, T.INFO3"
			+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
			+ " left join SYSTABLECOMMENTS C on C.SCHNAME = S.NAME and C.TVNAME = T.NAME"
			+ " where T.TYPE$ = 'SCHOBJ' and S.TYPE$ = 'SCH'";

	/**
	 * Sort columns handed to CatalogFilter.order for table listings, with T.NAME also given as the
	 * fallback. The aliases T, S and C are the ones TABLE_SELECT and EXTERNAL_SELECT both join, so
	 * the entries must keep naming columns those queries expose.
	 */
	private static final String[] TABLE_ORDER_COLUMNS = { "T.NAME", "S.NAME", "T.CRTDATE", "C.COMMENT$" };

	/**
	 * Index rows: id, name, created, unique flag, index type, tablespace id and name, table id and name, schema id and name, valid,
	 * owned by a constraint, visibility, status, usage monitoring.
	 */
	private static final String INDEX_SELECT = "select I.ID IDX_ID, I.NAME IDX_NAME, I.CRTDATE IDX_CRTDATE, X.ISUNIQUE, X.TYPE$ IDX_TYPE, X.GROUPID,"
			+ " (select max(TS.NAME) from V$TABLESPACE TS where TS.ID = X.GROUPID) TS_NAME, T.ID TAB_ID, T.NAME TAB_NAME,"
			+ " S.ID SCH_ID, S.NAME SCH_NAME, I.VALID IDX_VALID, (select count(*) from SYSCONS K where K.INDEXID = I.ID) CONS_COUNT,"
			+ " (select max(A.VISIBILITY) from ALL_INDEXES A where A.OWNER = S.NAME and A.INDEX_NAME = I.NAME) VISIBILITY,"
			+ " (select max(A.STATUS) from ALL_INDEXES A where A.OWNER = S.NAME and A.INDEX_NAME = I.NAME) STATUS,"
			+ " (select max(U.MONITORING) from V$OBJECT_USAGE U where U.INDEX_NAME = I.NAME and U.TABLE_NAME = T.NAME) MONITORING"
			+ " from SYSOBJECTS I join SYSINDEXES X on X.ID = I.ID join SYSOBJECTS T on I.PID = T.ID"
			+ " join SYSOBJECTS S on T.SCHID = S.ID where I.SUBTYPE$ = 'INDEX'";

	/**
	 * Sort columns for index listings. I, T and S are the aliases of INDEX_SELECT, so an entry
	 * added here must name a column reachable through those joins.
	 */
	private static final String[] INDEX_ORDER_COLUMNS = { "I.NAME", "T.NAME", "S.NAME", "I.CRTDATE" };

	/** Constraint rows: id, name, created, table id and name, schema id and name, type, valid, index id, check text, referenced index id, actions. */
	private static final String CONS_SELECT = "select O.ID CONS_ID, O.NAME CONS_NAME, O.CRTDATE CONS_CRTDATE, T.ID TAB_ID, T.NAME TAB_NAME, S.ID SCH_ID,"
			+ " S.NAME SCH_NAME, K.TYPE$ CONS_TYPE, K.VALID, K.INDEXID, K.CHECKINFO, K.FINDEXID, K.FACTION"
			+ " from SYSCONS K join SYSOBJECTS O on O.ID = K.ID join SYSOBJECTS T on K.TABLEID = T.ID"
			+ " join SYSOBJECTS S on T.SCHID = S.ID where 1 = 1";

	/**
	 * Sort columns for constraint listings over CONS_SELECT. That query ends in "where 1 = 1", so
	 * every filter this class appends to it can start with " and " whether or not an earlier
	 * condition exists.
	 */
	private static final String[] CONS_ORDER_COLUMNS = { "O.NAME", "T.NAME", "S.NAME", "O.CRTDATE" };

	// ---------------------------------------------------------------- helpers

	private static String q(String name) {
		// Delegates to CatalogFilter.quote. Every identifier this class splices into statement
		// text goes through here, directly or through joinQuoted, qualified or quoteColumnList.
		return CatalogFilter.quote(name);
	}

	private static String lit(String value) {
		// Delegates to CatalogFilter.literal. Comment text and external file paths reach the DDL
		// through this call, as text inside the statement rather than as bind parameters.
		return CatalogFilter.literal(value);
	}

	private static boolean isDefault(String value) {
		// An empty value and the combo's DEFAULT_ITEM both count as no choice, so a tablespace of
		// "<--DEFAULT-->" adds no "ON ..." entry to any STORAGE clause built here.
		return StringUtil.isEmpty(value) || DEFAULT_ITEM.equals(value);
	}

	private static String schemaNameOf(Table table) {
		// Prefers the linked Schema object and falls back to the schema name kept on the table
		// itself. Tables made by tableProcessor always carry a Schema, while tables built by a
		// dialog may only carry the name.
		return table.getSchema() == null ? table.getSchemaName() : table.getSchema().getName();
	}

	/** The quoted "SCHEMA"."TABLE" of a table, whatever its own quoting setting. */
	private static String qualified(Table table) {
		return q(schemaNameOf(table)) + "." + q(table.getName());
	}

	private static String qualified(String schemaName, String objectName) {
		// An empty or null schema name gives the quoted object name alone, with no schema prefix.
		if (StringUtil.isEmpty(schemaName)) {
			return q(objectName);
		}
		return q(schemaName) + "." + q(objectName);
	}

	/**
	 * Trims each name and quotes it, then joins the results with ", ". An empty array gives an
	 * empty string. A null element would throw on trim, so callers pass only real names.
	 */
	private static String joinQuoted(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(q(name.trim()));
		}
		return sb.toString();
	}

	/** Quotes each name of a comma separated column list that the dialogs keep as text. */
	private static String quoteColumnList(String columnList) {
		if (StringUtil.isEmpty(columnList)) {
			return "";
		}
		List<String> names = new ArrayList<>();
		// Splits on commas and strips surrounding double quotes, turning doubled quotes back into
		// one, so that a name the dialog already quoted is not quoted twice by joinQuoted. For
		// example, the text  A, "b""c" ,,C2  gives the names A, b"c and C2, and the blank item is
		// dropped.
		for (String name : columnList.split(",")) {
			String n = name.trim();
			// The length check keeps a lone double-quote character as it is; without it,
			// substring(1, 0) would throw StringIndexOutOfBoundsException.
			if (n.startsWith("\"") && n.endsWith("\"") && n.length() > 1) {
				n = n.substring(1, n.length() - 1).replace("\"\"", "\"");
			}
			if (!n.isEmpty()) {
				names.add(n);
			}
		}
		return joinQuoted(names.toArray(new String[0]));
	}


	/**
	 * Reads column 1 of the first row as an int and gives 0 when there is no row. Every count(*)
	 * check in this class compares the value with > 0, so "no row" and "count 0" both read as
	 * false.
	 */
	private static ResultSetProcessor<Integer> intProcessor() {
		return new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		};
	}

	/**
	 * Reads column 1 of the first row, trimmed, and gives "" when there is no row. The callers
	 * test the result with isEmpty or isNotEmpty rather than for null.
	 */
	private static ResultSetProcessor<String> stringProcessor() {
		return new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		};
	}

	/**
	 * Asks the server's DBMS_METADATA.GET_DDL for an object's DDL. The binds go in the function's
	 * order: object type, then name, then schema.
	 */
	private String ddlOf(String objectType, String name, String schemaName) {
		List<Object> params = new ArrayList<>();
		params.add(objectType);
		params.add(name);
		params.add(schemaName);
		// stringProcessor trims the returned text, and an object the server does not return comes
		// back as "".
		return select("select DBMS_METADATA.GET_DDL(?, ?, ?)", params, stringProcessor());
	}

	/**
	 * Builds a Schema holding only its id and name. Listings use it when no schema object was
	 * passed in.
	 */
	private static Schema newSchema(String id, String name) {
		Schema schema = new Schema();
		schema.setId(id);
		schema.setName(name);
		return schema;
	}

	/**
	 * Builds a Table holding only id, name and schema. The other fields keep their defaults until
	 * a processor fills them.
	 */
	private static Table newTable(String id, String name, Schema schema) {
		Table table = new Table();
		table.setId(id);
		table.setName(name);
		table.setSchema(schema);
		return table;
	}

	/**
	 * Maps rows laid out as in TABLE_SELECT by position: 1 id, 2 name, 3 created, 4 and 5 schema
	 * id and name, 7 valid, 8 comment, 9 temporary, 10 partitioning type, 11 to 13 INFO1 to INFO3.
	 * Any query read with this processor must keep these thirteen positions, which is why
	 * getDynamicTable pads its select with NULLs. When fixedSchema is given, every row shares that
	 * caller object.
	 */
	private static ResultSetProcessor<List<Table>> tableProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Table>>() {
			@Override
			public List<Table> process(ResultSet rs) throws SQLException {
				List<Table> tables = new ArrayList<>();
				while (rs.next()) {
					// Columns 4 and 5 are read only when no fixed schema was passed, so per-table
					// listings keep the caller's Schema instance.
					Schema schema = fixedSchema != null ? fixedSchema : newSchema(rs.getString(4), rs.getString(5));
					Table table = newTable(rs.getString(1), rs.getString(2), schema);
					table.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// Only the letter N marks a table as invalid. A null or any other value counts
					// as valid.
					table.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(7))));
					table.setComment(StringUtil.trimToEmpty(rs.getString(8)));
					// TEMPORARY 'Y' gives table type 2, the same code buildTableCreateDDL turns
					// into GLOBAL TEMPORARY. Every other table gets type 1.
					table.setTableType("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(9))) ? 2 : 1);
					// a partitioned table has sub tables; its kind of partitions is the table type the sub table manager reads,
					// another table is a huge (19) or a normal one, as the property dialog names it
					String partitioning = StringUtil.trimToEmpty(rs.getString(10));
					// Any non-empty PART_TYPE marks the table as having sub tables.
					table.setHasSubTable(!partitioning.isEmpty());
					// Partitioning is tested before the INFO3 bit. PART_TYPE "HASH" gives 8
					// whatever INFO3 holds. With no partitioning and INFO3 = 9, 9 & 8 = 8 gives
					// 19, and with INFO3 = 5 the result is 0.
					table.setDbType("RANGE".equals(partitioning) ? 6 : "HASH".equals(partitioning) ? 8 : "LIST".equals(partitioning) ? 11
							: (rs.getLong(13) & 8) != 0 ? 19 : 0);
					// the options the table's menu and properties show: long row, space limit (MB), the logs and HUGE
					table.setLongRow(rs.getInt(11));
					// A positive INFO2 marks a space limit and keeps its text as the limit, so
					// INFO2 = 0 gives false and "". getLong reads a NULL as 0.
					table.setSpaceLimited(rs.getLong(12) > 0);
					table.setLimitSpace(rs.getLong(12) > 0 ? rs.getString(12) : "");
					// INFO3 is read as a bit set: 1 advanced log, 2 logic log, 4 delta and 8 huge.
					// For example, INFO3 = 6 sets only the logic log and delta flags.
					long logs = rs.getLong(13);
					table.setAdvancedLog((logs & 1) != 0);
					table.setAddLogicLog((logs & 2) != 0);
					table.setWithDelta((logs & 4) != 0);
					table.setHugeTable((logs & 8) != 0);
					tables.add(table);
				}
				return tables;
			}
		};
	}

	/** kind 1 asks for system tables, 2 for user tables, anything else for both. */
	private static void appendKind(StringBuilder sql, int kind) {
		if (kind == 1) {
			sql.append(" and T.SUBTYPE$ = 'STAB'");
		} else if (kind == 2) {
			sql.append(" and T.SUBTYPE$ = 'UTAB'");
		} else {
			// Kind 0 or any value other than 1 and 2 lists both system and user tables. The
			// overload whose int is named tableSpaceId passes that int here too, so it is read as
			// a kind.
			sql.append(" and T.SUBTYPE$ in ('UTAB', 'STAB')");
		}
	}

	/** Leaves out the auxiliary tables the server keeps for full-text indexes and others. */
	private static void appendVisible(StringBuilder sql, String alias) {
		// The alias is a parameter so that the same name patterns can filter any SYSOBJECTS alias.
		// Names starting with CTI$ or MTAB$, or ending in $AUX, are left out.
		sql.append(" and ").append(alias).append(".NAME not like 'CTI$%' and ").append(alias)
				.append(".NAME not like '%$AUX' and ").append(alias).append(".NAME not like 'MTAB$%'");
	}

	private static void appendNoPartitionChild(StringBuilder sql, String alias) {
		// Keeps only tables that SYSHPARTTABLEINFO does not list as a PART_TABLE_ID, so partition
		// child tables drop out and only base tables remain.
		sql.append(" and not exists (select 1 from SYSHPARTTABLEINFO P where P.PART_TABLE_ID = ").append(alias).append(".ID)");
	}

	private static void appendSchema(StringBuilder sql, List<Object> params, Schema schema) {
		// A null schema adds no filter. A non-empty id wins over the name and is parsed with
		// Long.valueOf, so an id that is not numeric throws NumberFormatException before any query
		// runs.
		if (schema != null) {
			if (StringUtil.isNotEmpty(schema.getId())) {
				sql.append(" and S.ID = ?");
				params.add(Long.valueOf(schema.getId()));
			} else {
				sql.append(" and S.NAME = ?");
				params.add(schema.getName());
			}
		}
	}

	private static void appendParent(StringBuilder sql, List<Object> params, Table parentTable, boolean iterate) {
		// Without a parent, only top-level tables are listed: the same not-exists test as
		// appendNoPartitionChild on alias T.
		if (parentTable == null) {
			sql.append(" and not exists (select 1 from SYSHPARTTABLEINFO P where P.PART_TABLE_ID = T.ID)");
			return;
		}
		if (iterate) {
			// The connect-by walk follows BASE_TABLE_ID to PART_TABLE_ID links at every depth, so
			// sub partitions of sub partitions are returned too. The non-iterating branch stops at
			// the direct children.
			sql.append(" and T.ID in (select PART_TABLE_ID from SYSHPARTTABLEINFO start with BASE_TABLE_ID = ?"
					+ " connect by prior PART_TABLE_ID = BASE_TABLE_ID)");
		} else {
			sql.append(" and T.ID in (select PART_TABLE_ID from SYSHPARTTABLEINFO where BASE_TABLE_ID = ?)");
		}
		// The parent id is bound after any schema parameter, which matches the order in which the
		// callers append the schema and parent conditions.
		params.add(Long.valueOf(parentTable.getId()));
	}

	// ---------------------------------------------------------------- tables

	@Override
	public long[] getTableUsedAndOccupySpace(String schema, String table, int tableSpaceId) {
		// Schema and table are bound twice, once for each function in the select, so the four
		// params must stay in this order.
		List<Object> params = new ArrayList<>();
		params.add(schema);
		params.add(table);
		params.add(schema);
		params.add(table);
		return select("select TABLE_USED_PAGES(?, ?) * PAGE(), TABLE_USED_SPACE(?, ?) * PAGE()", params,
				new ResultSetProcessor<long[]>() {
					@Override
					public long[] process(ResultSet rs) throws SQLException {
						// Both values stay 0 when the query returns no row.
						long[] space = new long[2];
						if (rs.next()) {
							// The first value is the space the table holds, the second the part in use.
							space[0] = rs.getLong(2);
							space[1] = rs.getLong(1);
						}
						return space;
					}
				});
	}

	@Override
	public List<Table> getTables(Schema schema, int tableSpaceId, boolean onlyVisible) {
		// No parent, no sub-table walk and no name filter. The int goes on to the slot that
		// appendKind reads as the table kind.
		return getTables(schema, null, false, tableSpaceId, onlyVisible, null, false);
	}

	@Override
	public List<Table> getTables(Schema schema, Table parentTable, int tableSpaceId, boolean onlyVisible) {
		return getTables(schema, parentTable, false, tableSpaceId, onlyVisible, null, false);
	}

	@Override
	public List<Table> getTables(Schema schema, Table parentTable, int tableType, boolean contains, OrderByObject orderBy) {
		// This overload takes its kind from tableType and sorts through CatalogFilter.order. The
		// flag named contains switches on the auxiliary-name filter.
		StringBuilder sql = new StringBuilder(TABLE_SELECT);
		List<Object> params = new ArrayList<>();
		appendKind(sql, tableType);
		appendSchema(sql, params, schema);
		appendParent(sql, params, parentTable, false);
		if (contains) {
			appendVisible(sql, "T");
		}
		CatalogFilter.order(sql, orderBy, TABLE_ORDER_COLUMNS, "T.NAME");
		// tableProcessor(schema) reuses the caller's Schema for every row; with a null schema each
		// row gets its own Schema.
		return select(sql.toString(), params, tableProcessor(schema));
	}

	@Override
	public List<Table> getTables(Schema schema, Table parentTable, boolean iteratorSubTables, int tableSpaceId,
			boolean onlyVisible, String tableName, boolean highOrder) {
		StringBuilder sql = new StringBuilder(TABLE_SELECT);
		List<Object> params = new ArrayList<>();
		// The int named tableSpaceId picks the kind: 1 system tables, 2 user tables, anything else
		// both.
		appendKind(sql, tableSpaceId);
		appendSchema(sql, params, schema);
		appendParent(sql, params, parentTable, iteratorSubTables);
		if (onlyVisible) {
			appendVisible(sql, "T");
		}
		if (StringUtil.isNotEmpty(tableName)) {
			// highOrder keeps the name as typed; otherwise the match ignores case.
			if (highOrder) {
				sql.append(" and T.NAME = ?");
				params.add(tableName);
			} else {
				sql.append(" and upper(T.NAME) = upper(?)");
				params.add(tableName);
			}
		}
		// This overload always sorts by name, unlike the overloads that take an OrderByObject.
		sql.append(" order by T.NAME");
		return select(sql.toString(), params, tableProcessor(schema));
	}

	@Override
	public List<Table> getTables(Schema schema, Table parentTable, boolean iteratorSubTables, boolean onlyVisible,
			String tableName, boolean highOrder) {
		// Kind 2 limits the result to user tables.
		return getTables(schema, parentTable, iteratorSubTables, 2, onlyVisible, tableName, highOrder);
	}

	@Override
	public List<Table> getTables(Schema schema, boolean onlyVisible) {
		// User tables, top level only, with no name filter.
		return getTables(schema, null, false, 2, onlyVisible, null, false);
	}

	/**
	 * The paged listings take three symbols: the schema (name or id), a second symbol on the table
	 * and the object itself, each with its name and like flags.
	 */
	private String buildTableListSql(List<Object> params, String schemaName, boolean schName, boolean schLike,
			String objectName, boolean objName, boolean objLike, String symbol, boolean name, boolean like,
			int kind, boolean containSubType, boolean containChildTable, List<Integer> ids, boolean containDroped) {
		StringBuilder sql = new StringBuilder(TABLE_SELECT);
		// Without containSubType only user tables are listed and kind is not read.
		if (containSubType) {
			appendKind(sql, kind);
		} else {
			sql.append(" and T.SUBTYPE$ = 'UTAB'");
		}
		// Each CatalogFilter.symbol call may add one condition with its params, so the call order
		// fixes the bind order: schema, then object, then the second symbol. All three filters can
		// be active at once.
		CatalogFilter.symbol(sql, params, schemaName, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, objectName, objName, objLike, "T.NAME", "T.ID");
		CatalogFilter.symbol(sql, params, symbol, name, like, "T.NAME", "T.ID");
		// Partition child tables are hidden unless containChildTable is set.
		if (!containChildTable) {
			appendNoPartitionChild(sql, "T");
		}
		// Names starting with BIN$ are left out unless the caller asks for dropped tables.
		if (!containDroped) {
			sql.append(" and T.NAME not like 'BIN$%'");
		}
		// One placeholder per id. For example, ids [5, 9] append " and T.ID in (?, ?)" and add 5
		// and 9 to params. A null or empty list adds nothing.
		if (ids != null && !ids.isEmpty()) {
			sql.append(" and T.ID in (");
			for (int i = 0; i < ids.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				params.add(ids.get(i));
			}
			sql.append(")");
		}
		return sql.toString();
	}

	@Override
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			int forTableSpaceId, boolean containSubType, boolean containChildTable, long offset, long limit,
			OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		// The public arguments land positionally: tableNameOnly and highOrder are the schema
		// flags, objectName with containPrefix and startWith is the table symbol, initialName with
		// onlyVisible and showPartition is the object symbol, and forTableSpaceId is the kind.
		// Partition children are kept and dropped tables are not.
		StringBuilder sql = new StringBuilder(buildTableListSql(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition, forTableSpaceId, containSubType,
				containChildTable, null, false));
		CatalogFilter.order(sql, orderBy, TABLE_ORDER_COLUMNS, "T.NAME");
		// Paging is applied to the already ordered text. params is unchanged by it, since the ids
		// and filters were bound while the text was built.
		return select(CatalogFilter.page(sql.toString(), offset, limit), params, tableProcessor(null));
	}

	@Override
	public Table getTableById(String id) {
		// The id is parsed as a Long, and the first row or null comes back. The query does not
		// filter on SUBTYPE$, so any schema object with that id matches.
		StringBuilder sql = new StringBuilder(TABLE_SELECT).append(" and T.ID = ?");
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(id));
		List<Table> tables = select(sql.toString(), params, tableProcessor(null));
		return tables.isEmpty() ? null : tables.get(0);
	}

	@Override
	public Table getTableByName(String schemaName, String tableName) {
		// Exact match on both names with no subtype filter, so any schema object of that name in
		// that schema is read as a Table. Null when nothing matches.
		StringBuilder sql = new StringBuilder(TABLE_SELECT).append(" and S.NAME = ? and T.NAME = ?");
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(tableName);
		List<Table> tables = select(sql.toString(), params, tableProcessor(null));
		return tables.isEmpty() ? null : tables.get(0);
	}

	/** Dynamic (V$) views are listed with the SYS schema's system tables of type VIEW named V$. */
	@Override
	public List<Table> getDynamicTable(Schema schema) {
		// Columns 8 to 13 are selected as NULL so tableProcessor keeps its positions. Those rows
		// get an empty comment, no partitioning, dbType 0 and every log flag off.
		StringBuilder sql = new StringBuilder("select T.ID, T.NAME, T.CRTDATE, S.ID, S.NAME, T.SUBTYPE$, T.VALID, NULL, NULL, NULL, NULL, NULL, NULL"
				+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID where T.TYPE$ = 'SCHOBJ' and T.NAME like 'V$%'"
				+ " and T.SUBTYPE$ in ('VIEW', 'STAB')");
		List<Object> params = new ArrayList<>();
		appendSchema(sql, params, schema);
		sql.append(" order by T.NAME");
		List<Table> tables = select(sql.toString(), params, tableProcessor(schema));
		// Type 4 overwrites the temporary flag that tableProcessor set, so callers can tell these
		// rows from tables.
		for (Table table : tables) {
			table.setTableType(4);
		}
		return tables;
	}

	@Override
	public int getTablesCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			int forTableSpaceId, boolean containSubType) {
		List<Object> params = new ArrayList<>();
		// The same filter text as the listing, with partition children excluded, no id list and
		// dropped tables hidden. It is wrapped in count(*) without ordering or paging.
		String sql = buildTableListSql(params, schemaName, tableNameOnly, highOrder, objectName, containPrefix, startWith,
				initialName, onlyVisible, showPartition, forTableSpaceId, containSubType, false, null, false);
		// The params filled while building the inner query bind the wrapped one unchanged, since
		// wrapping adds no placeholder.
		return select("select count(*) from (" + sql + ")", params, intProcessor());
	}

	@Override
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean containPartition,
			int forTableSpaceId, List<Integer> ids, boolean containChildTable, boolean containDropedTables,
			boolean containRows, long offset, long limit, OrderByObject orderBy) {
		// Delegates with forRowsNum set to false.
		return getTables(schemaName, tableNameOnly, highOrder, objectName, containPrefix, startWith, initialName,
				onlyVisible, containPartition, forTableSpaceId, ids, containChildTable, containDropedTables, containRows,
				offset, limit, orderBy, false);
	}

	@Override
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean containPartition,
			int forTableSpaceId, List<Integer> ids, boolean containChildTable, boolean containDropedTables,
			boolean containRows, long offset, long limit, OrderByObject orderBy, boolean forRowsNum) {
		List<Object> params = new ArrayList<>();
		// containSubType is always true here, so forTableSpaceId always acts as the kind, and the
		// caller's ids and dropped-table flag enter the filter.
		StringBuilder sql = new StringBuilder(buildTableListSql(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, containPartition, forTableSpaceId, true,
				containChildTable, ids, containDropedTables));
		CatalogFilter.order(sql, orderBy, TABLE_ORDER_COLUMNS, "T.NAME");
		List<Table> tables = select(CatalogFilter.page(sql.toString(), offset, limit), params, tableProcessor(null));
		return tables;
	}

	@Override
	public List<String> getTableNames(String schemaName, int visible) {
		// The schema name is bound first, before appendKind and appendNoPartitionChild, which add
		// no params.
		StringBuilder sql = new StringBuilder("select T.NAME from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
				+ " where T.TYPE$ = 'SCHOBJ' and S.TYPE$ = 'SCH' and S.NAME = ?");
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		// visible is read as the kind: 1 system, 2 user, anything else both.
		appendKind(sql, visible);
		appendNoPartitionChild(sql, "T");
		sql.append(" order by T.NAME");
		// AdminSql.firstColumn collects column 1 of each row, so the result is the names in name
		// order.
		return select(sql.toString(), params, AdminSql.firstColumn());
	}

	/**
	 * Names of the schema's tables of the kind type (as in {@link #getTableNames(String, int)});
	 * types holds storage kinds the caller leaves out (the foreign key dialog passes 7, 9 and 12),
	 * which the catalog the program reads does not record, so no table is left out for them.
	 */
	@Override
	public List<String> getTableNames(String schemaName, int type, List<Integer> types) {
		return getTableNames(schemaName, type);
	}

	@Override
	public void dropTable(Table table, boolean cascade) {
		update(buildDropDDL(table, cascade));
	}

	@Override
	public String buildDropDDL(Table table, boolean cascade) {
		// getFullName comes from the model as it stands. The statement ends in ";" like the other
		// builders whose text a caller may show or run.
		StringBuilder sql = new StringBuilder("DROP TABLE ");
		sql.append(table.getFullName());
		if (cascade) {
			sql.append(" CASCADE");
		}
		sql.append(";");
		return sql.toString();
	}

	@Override
	public boolean checkTableExist(Table table) {
		// Resolves the schema through schemaNameOf, so a table carrying only a schema name works
		// too.
		return checkTableExist(schemaNameOf(table), table.getName());
	}

	@Override
	public boolean checkTableExist(String schemaName, String tableName) {
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(tableName);
		// Only user and system tables count, so a view or index with the same name gives false.
		return select("select count(*) from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID where S.TYPE$ = 'SCH'"
				+ " and S.NAME = ? and T.NAME = ? and T.SUBTYPE$ in ('UTAB', 'STAB')", params, intProcessor()) > 0;
	}

	/** Parallel table options need an MPP or DSC server: a server with more than one node. */
	@Override
	public boolean checkParallelSupport() {
		// The VALUE > 1 test runs on the server. A value of 1 or a missing parameter row gives
		// false.
		return select("select count(*) from V$PARAMETER where NAME = 'MAX_PARALLEL_DEGREE' and VALUE > 1",
				new ArrayList<Object>(), intProcessor()) > 0;
	}

	@Override
	public boolean checkSegmentSupport() {
		// Any row for the parameter counts, whatever its value.
		return select("select count(*) from V$PARAMETER where NAME = 'DEFERRED_SEGMENT_CREATION'", new ArrayList<Object>(),
				intProcessor()) > 0;
	}

	// ---------------------------------------------------------------- create

	@Override
	public void createTable(Table table, SQLColumn[] columns, String tableSpaceName, List<String> engineParameter) {
		// Goes through the six-argument builder with tableSpaceName in the partition-clause slot,
		// engineParameter as the list of statements that follow the CREATE, and comments included.
		executes(buildTableCreateDDL(table, columns, tableSpaceName, engineParameter, true));
	}

	@Override
	public List<String> buildTableCreateDDL(Table table, SQLColumn[] columns, String tableSpaceName,
			List<String> engineParameter, boolean createComment) {
		// tableSpaceName becomes partitionSql and engineParameter becomes constraintSqlList, with
		// no index statements.
		return buildTableCreateDDL(table, columns, tableSpaceName, engineParameter, null, createComment);
	}

	/**
	 * The table dialog passes the partition clause in the third argument and the statements for
	 * its constraint and index pages in the two lists; they run after the CREATE TABLE.
	 */
	@Override
	public void createTable(Table table, SQLColumn[] columns, String partitionSql, List<String> constraintSqlList,
			List<String> indexSqlList) {
		executes(buildTableCreateDDL(table, columns, partitionSql, constraintSqlList, indexSqlList, true));
		// read back, as the other DAOs' create methods do, so that the new node's table has its id and kept options
		Table created = getTableByName(table.getSchema().getName(), table.getName());
		// table.getSchema() must be set here, since the read-back goes by its name. When the table
		// cannot be found again the caller's object is left as it was.
		if (created != null) {
			table.reset(created);
		}
	}

	@Override
	public List<String> buildTableCreateDDL(Table table, SQLColumn[] columns, String partitionSql,
			List<String> constraintSqlList, List<String> indexSqlList, boolean createComment) {
		List<String> sqlList = new ArrayList<>();
		StringBuilder sql = new StringBuilder("CREATE ");
		// Type 2 gives GLOBAL TEMPORARY and type 5 gives HUGE. Any other type gives a plain CREATE
		// TABLE.
		if (table.getTableType() == 2) {
			sql.append("GLOBAL TEMPORARY ");
		} else if (table.getTableType() == 5) {
			sql.append("HUGE ");
		}
		sql.append("TABLE ").append(table.getFullName()).append(StringUtil.LINE_SEPARATOR).append("(");
		List<String> primaryKeys = new ArrayList<>();
		boolean first = true;
		// Each column carries its inline constraints. Primary key columns are collected in
		// declaration order, so that order is the key order.
		for (SQLColumn column : columns) {
			sql.append(first ? "" : ",").append(StringUtil.LINE_SEPARATOR).append(buildColumnDefinition(column, true));
			first = false;
			if (column.isPrimaryKey()) {
				primaryKeys.add(column.getName());
			}
		}
		if (!primaryKeys.isEmpty()) {
			sql.append(",").append(StringUtil.LINE_SEPARATOR);
			// The server's default primary key is not clustered; CLUSTER is written only when asked for.
			sql.append(table.getTableType() != 5 && table.isClusterPrimary() ? "CLUSTER " : "");
			// For example, key columns ID and CODE give "PRIMARY KEY(" followed by q("ID") + ", "
			// + q("CODE") and ")".
			sql.append("PRIMARY KEY(").append(joinQuoted(primaryKeys.toArray(new String[0]))).append(")");
		}
		sql.append(")");
		// The partition clause comes right after the closing column parenthesis and before STORAGE
		// and the other options.
		if (StringUtil.isNotEmpty(partitionSql)) {
			sql.append(StringUtil.LINE_SEPARATOR).append(partitionSql);
		}
		sql.append(buildTableOptions(table));
		sqlList.add(sql.toString());
		// Constraint statements and then index statements follow the CREATE, since both need the
		// table to exist.
		if (constraintSqlList != null) {
			sqlList.addAll(constraintSqlList);
		}
		if (indexSqlList != null) {
			sqlList.addAll(indexSqlList);
		}
		// Comment statements come last and, unlike the drop builders, have no trailing semicolon.
		if (createComment) {
			if (StringUtil.isNotEmpty(table.getComment())) {
				sqlList.add(new StringBuilder("COMMENT ON TABLE ").append(table.getFullName()).append(" IS ")
						.append(lit(table.getComment())).toString());
			}
			for (SQLColumn column : columns) {
				if (StringUtil.isNotEmpty(column.getComment())) {
					sqlList.add(new StringBuilder("COMMENT ON COLUMN ").append(table.getFullName()).append(".")
							.append(q(column.getName())).append(" IS ").append(lit(column.getComment())).toString());
				}
			}
		}
		return sqlList;
	}

	/** NAME TYPE [IDENTITY] [DEFAULT] [NOT NULL] [UNIQUE] [CHECK] [REFERENCES] [ENCRYPT]. */
	private String buildColumnDefinition(SQLColumn column, boolean withConstraints) {
		StringBuilder sql = new StringBuilder(q(column.getName())).append(" ").append(buildTypeText(column));
		// A virtual column is just NAME TYPE AS (expression). It returns early, so identity,
		// default, nullability, constraints and INVISIBLE are never added to it.
		if (column.isVisualColumn()) {
			sql.append(" AS (").append(column.getDefaultValue()).append(")");
			return sql.toString();
		}
		if (column.isIdentity()) {
			// Seed and increment go in as the model holds them.
			sql.append(" IDENTITY(").append(column.getI_seed()).append(", ").append(column.getI_increment()).append(")");
		}
		if (StringUtil.isNotEmpty(column.getDefaultValue())) {
			sql.append(" DEFAULT ").append(column.getDefaultValue());
		}
		// ENCRYPT needs a positive encryption type and a cipher name, and HASH WITH is only added
		// inside an ENCRYPT clause.
		if (column.getEnc_type() > 0 && StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
			sql.append(" ENCRYPT WITH ").append(column.getEnc_cipher_name());
			if (column.getHash_type() > 0 && StringUtil.isNotEmpty(column.getHash_cipher_name())) {
				sql.append(" HASH WITH ").append(column.getHash_cipher_name());
			}
		}
		// A primary key column is always NOT NULL, whatever its allowNull flag says.
		if (!column.isAllowNull() || column.isPrimaryKey()) {
			sql.append(" NOT NULL");
		}
		if (withConstraints) {
			// UNIQUE is skipped on key columns, since the table-level PRIMARY KEY already covers
			// them.
			if (column.isUnique() && !column.isPrimaryKey()) {
				sql.append(" UNIQUE");
			}
			if (StringUtil.isNotEmpty(column.getCheckConstraint())) {
				sql.append(" CHECK(").append(column.getCheckConstraint()).append(")");
			}
			if (StringUtil.isNotEmpty(column.getRefConstraint())) {
				sql.append(" REFERENCES ").append(column.getRefConstraint());
			}
		}
		// INVISIBLE is written last, after any inline constraints.
		if (!column.isVisible()) {
			sql.append(" INVISIBLE");
		}
		return sql.toString();
	}

	/** The type name with its length and scale where the type takes them. */
	static String buildTypeText(SQLColumn column) {
		// A type name that already carries parentheses is returned upper-cased as it is, so
		// "varchar(20)" gives "VARCHAR(20)" and size and scale are ignored.
		String typeName = StringUtil.trimToEmpty(column.getTypeName()).toUpperCase();
		if (typeName.contains("(")) {
			return typeName;
		}
		int size = column.getSize();
		int scale = column.getScale();
		switch (typeName) {
		case "CHAR":
		case "CHARACTER":
		case "VARCHAR":
		case "VARCHAR2":
		case "NCHAR":
		case "NVARCHAR":
		case "NVARCHAR2":
		case "BINARY":
		case "VARBINARY":
		case "RAW":
		case "BIT":
			// For example, CHAR with size 10 gives CHAR(10), and size 0 gives plain CHAR.
			return size > 0 ? typeName + "(" + size + ")" : typeName;
		case "NUMBER":
		case "NUMERIC":
		case "DECIMAL":
		case "DEC":
			if (size <= 0) {
				return typeName;
			}
			// NUMBER with size 10 and scale 2 gives "NUMBER(10, 2)". Scale 0 gives NUMBER(10), and
			// size 0 gives NUMBER whatever the scale.
			return scale > 0 ? typeName + "(" + size + ", " + scale + ")" : typeName + "(" + size + ")";
		case "TIME":
		case "TIMESTAMP":
		case "DATETIME":
			// The scale is the fractional precision here. TIMESTAMP with scale 3 gives
			// TIMESTAMP(3), while scale 6 or 0 gives TIMESTAMP with no precision written.
			return scale > 0 && scale != 6 ? typeName + "(" + scale + ")" : typeName;
		default:
			// Any other type, for example INT or BLOB, is written without length or scale.
			return typeName;
		}
	}

	/** JDBC type of a catalog type name, for the SQLColumn models the listings build. */
	static int typeCode(String typeName) {
		// Case and surrounding spaces are ignored. columnProcessor uses the code to build its
		// SQLColumn, and any name not listed gives Types.OTHER.
		switch (StringUtil.trimToEmpty(typeName).toUpperCase()) {
		case "CHAR":
		case "CHARACTER":
			return Types.CHAR;
		case "VARCHAR":
		case "VARCHAR2":
			return Types.VARCHAR;
		case "NUMBER":
		case "NUMERIC":
			return Types.NUMERIC;
		case "DECIMAL":
		case "DEC":
			return Types.DECIMAL;
		case "INT":
		case "INTEGER":
			return Types.INTEGER;
		case "BIGINT":
			return Types.BIGINT;
		case "SMALLINT":
			return Types.SMALLINT;
		case "TINYINT":
		case "BYTE":
			return Types.TINYINT;
		case "BIT":
			return Types.BIT;
		case "REAL":
			return Types.REAL;
		case "FLOAT":
			return Types.FLOAT;
		case "DOUBLE":
		case "DOUBLE PRECISION":
			return Types.DOUBLE;
		case "DATE":
			return Types.DATE;
		case "TIME":
			return Types.TIME;
		case "TIMESTAMP":
		case "DATETIME":
			return Types.TIMESTAMP;
		case "BINARY":
			return Types.BINARY;
		case "VARBINARY":
		case "RAW":
			return Types.VARBINARY;
		case "BLOB":
		case "IMAGE":
		case "LONGVARBINARY":
			return Types.BLOB;
		case "CLOB":
		case "TEXT":
		case "LONGVARCHAR":
			return Types.CLOB;
		default:
			return Types.OTHER;
		}
	}

	/** Storage, compression, distribution and the other options the table dialog sets. */
	private String buildTableOptions(Table table) {
		StringBuilder sql = new StringBuilder();
		List<String> storage = new ArrayList<>();
		// Only the first entry of the tablespace list is ever used, for both HUGE and other
		// tables.
		List<TableSpace> tableSpaces = table.getTableSpaceList();
		// HUGE tables (type 5) take SECTION, FILESIZE and STAT NONE. Every other type takes
		// extents, fill factor and the row, branch and segment options.
		if (table.getTableType() == 5) {
			if (StringUtil.isNotEmpty(table.getSection())) {
				storage.add("SECTION(" + table.getSection() + ")");
			}
			if (StringUtil.isNotEmpty(table.getFileSize())) {
				storage.add("FILESIZE(" + table.getFileSize() + ")");
			}
			List<String> unStateColumns = table.getUnStateColumnList();
			if (unStateColumns != null && !unStateColumns.isEmpty()) {
				// Lists the columns to leave out of statistics, each one quoted.
				storage.add("STAT NONE ON(" + joinQuoted(unStateColumns.toArray(new String[0])) + ")");
			}
		} else {
			// Values equal to the server's default ("1" for extents, "0" for fill factor) are left
			// out, so a table with all defaults gets no STORAGE clause for them.
			addStorageValue(storage, "INITIAL", table.getIniExtents(), "1");
			addStorageValue(storage, "NEXT", table.getNextExtents(), "1");
			addStorageValue(storage, "MINEXTENTS", table.getMinExtents(), "1");
			addStorageValue(storage, "FILLFACTOR", table.getFillFactor(), "0");
			// Codes 2 and 3 write HASHPARTMAP(0) and HASHPARTMAP(1). Any other code writes
			// nothing.
			if (table.getHashPartMap() == 2) {
				storage.add("HASHPARTMAP(0)");
			} else if (table.getHashPartMap() == 3) {
				storage.add("HASHPARTMAP(1)");
			}
			if (table.getCounterOption() == 2) {
				storage.add("WITH COUNTER");
			} else if (table.getCounterOption() == 3) {
				storage.add("WITHOUT COUNTER");
			}
			if (table.getLongRow() == 1) {
				storage.add("USING LONG ROW");
			}
			if (table.getBranchOption() == 2) {
				storage.add("NOBRANCH");
			} else if (table.getBranchOption() == 3 || table.getBranchOption() == 4) {
				storage.add("BRANCH(" + table.getBranchList() + ")");
			}
			if (table.getSegmentOption() == 1) {
				storage.add("SEGMENT CREATION IMMEDIATE");
			} else if (table.getSegmentOption() == 2) {
				storage.add("SEGMENT CREATION DEFERRED");
			}
		}
		// The ON entry is added last, so the tablespace always closes the STORAGE list.
		if (tableSpaces != null && !tableSpaces.isEmpty() && !isDefault(tableSpaces.get(0).getName())) {
			storage.add("ON " + q(tableSpaces.get(0).getName()));
		}
		// For example, INITIAL "4" and tablespace MAIN give STORAGE(INITIAL 4, ON <quoted MAIN>).
		// When nothing was collected, no STORAGE clause is written at all.
		if (!storage.isEmpty()) {
			sql.append(StringUtil.LINE_SEPARATOR).append("STORAGE(").append(String.join(", ", storage)).append(")");
		}
		// Code 2 compresses every column, 3 only the listed columns and 4 every column except
		// those listed. Any other code writes nothing.
		switch (table.getCompressOption()) {
		case 2:
			sql.append(" COMPRESS");
			break;
		case 3:
			sql.append(" COMPRESS(").append(quoteColumnList(table.getCompressColumnList())).append(")");
			break;
		case 4:
			sql.append(" COMPRESS EXCEPT(").append(quoteColumnList(table.getCompressColumnList())).append(")");
			break;
		default:
			break;
		}
		// The ON COMMIT clause is only written for temporary tables.
		if (table.getTableType() == 2) {
			if (table.getCommitOption() == 2) {
				sql.append(" ON COMMIT DELETE ROWS");
			} else if (table.getCommitOption() == 3) {
				sql.append(" ON COMMIT PRESERVE ROWS");
			}
		}
		// The LOG options are only written for HUGE tables.
		if (table.getTableType() == 5) {
			if (table.getLogOption() == 2) {
				sql.append(" LOG NONE");
			} else if (table.getLogOption() == 3) {
				sql.append(" LOG LAST");
			} else if (table.getLogOption() == 4) {
				sql.append(" LOG ALL");
			}
		}
		if (table.getRowMoveOption() == 1) {
			sql.append(" ENABLE ROW MOVEMENT");
		} else if (table.getRowMoveOption() == 2) {
			sql.append(" DISABLE ROW MOVEMENT");
		}
		// Both the flag and a limit text are needed, and the limit goes in as the model holds it.
		if (table.isSpaceLimited() && StringUtil.isNotEmpty(table.getLimitSpace())) {
			sql.append(" DISKSPACE LIMIT ").append(table.getLimitSpace());
		}
		// Code 1 writes NOPARALLEL, 2 PARALLEL and 3 PARALLEL with the degree. Any other code
		// writes nothing.
		switch (table.getParallelOption()) {
		case 1:
			sql.append(" NOPARALLEL");
			break;
		case 2:
			sql.append(" PARALLEL");
			break;
		case 3:
			sql.append(" PARALLEL ").append(table.getParallelDegree());
			break;
		default:
			break;
		}
		// The distribution clause always comes last in the options.
		sql.append(buildDistribute(table));
		return sql.toString();
	}

	private static void addStorageValue(List<String> storage, String keyword, String value, String defaultValue) {
		// For example, FILLFACTOR "0" is skipped and "80" gives "FILLFACTOR 80". An empty value is
		// skipped too.
		if (StringUtil.isNotEmpty(value) && !value.equals(defaultValue)) {
			storage.add(keyword + " " + value);
		}
	}

	private String buildDistribute(Table table) {
		StringBuilder sql = new StringBuilder();
		// Code 3 writes FULLY, 4 RANDOMLY, 6 BY HASH over the column list, and 7 and 8 BY RANGE or
		// LIST with one entry per site. Any other code writes nothing.
		switch (table.getDistributeOption()) {
		case 3:
			sql.append(" DISTRIBUTED FULLY");
			break;
		case 4:
			sql.append(" DISTRIBUTED RANDOMLY");
			break;
		case 6:
			sql.append(" DISTRIBUTED BY HASH(").append(quoteColumnList(table.getDistributeColumnList())).append(")");
			break;
		case 7:
		case 8:
			boolean range = table.getDistributeOption() == 7;
			sql.append(" DISTRIBUTED BY ").append(range ? "RANGE(" : "LIST(")
					.append(quoteColumnList(table.getDistributeColumnList())).append(")(");
			// The range and list item lists hold Distribute objects. Each element is cast, so any
			// other element type throws ClassCastException.
			List<?> items = range ? table.getDistributeRangeList() : table.getDistributeListList();
			boolean first = true;
			for (Object item : items) {
				com.norrolix.manager.model.Distribute distribute = (com.norrolix.manager.model.Distribute) item;
				sql.append(first ? "" : ", ");
				first = false;
				if (range) {
					// For example, a range item of the equal-or-less type with expression 100 on
					// site S1 gives "VALUES EQU OR LESS THAN (100) ON " plus the quoted S1.
					sql.append(distribute.getRoptType() == com.norrolix.manager.model.Distribute.ROPT_EQL_OR_LESS_THAN
							? "VALUES EQU OR LESS THAN (" : "VALUES LESS THAN (");
				} else {
					sql.append("VALUES (");
				}
				// The expression list goes in as text while the site name is quoted. Items are
				// joined with ", " inside one pair of parentheses.
				sql.append(distribute.getExpListStr()).append(") ON ").append(q(distribute.getSite()));
			}
			sql.append(")");
			break;
		default:
			break;
		}
		return sql.toString();
	}

	// ---------------------------------------------------------------- partition clauses

	/**
	 * Partition clause of the table dialog. Vertical partitions (type 4) come as the PartitionModel
	 * array in models; range, list and hash levels come as partitionModels with their sub levels.
	 */
	@Override
	public String buildPartitionSql(int partitionRunTimeType, int partitionLevel, String intervalValue,
			PartitionModel[] partitionModels, SubPartition[] subPartitionModels, String subPartitionLimit,
			boolean isChild, String tableName, PartitionModel[] columns, SubPartition[] subColumns,
			PartitionModel[] models, String interval, PartitionModel[] group1, SubPartition[] subGroup2, String subStore) {
		StringBuilder sql = new StringBuilder();
		// Vertical partitioning writes one parenthesised column group per model and returns at
		// once, so the level, interval and sub-partition arguments are not read.
		if (partitionLevel == PartitionModel.TYPE_VERT) {
			sql.append("PARTITION BY COLUMN(");
			boolean first = true;
			for (PartitionModel model : models) {
				sql.append(first ? "" : ", ").append("(").append(quoteColumnList(model.getColumnList())).append(")");
				first = false;
			}
			sql.append(")");
			return sql.toString();
		}
		// With no range, list or hash models the clause is "", and buildTableCreateDDL then adds
		// no partition text.
		if (partitionModels == null || partitionModels.length == 0) {
			return "";
		}
		// The partition key comes from the first model's column list only.
		String columnList = partitionModels[0].getColumnList();
		sql.append("PARTITION BY ").append(levelKeyword(partitionLevel)).append("(").append(quoteColumnList(columnList))
				.append(")");
		if (StringUtil.isNotEmpty(intervalValue)) {
			sql.append(" INTERVAL(").append(intervalValue).append(")");
		}
		// Only the first sub-partition model decides the sub level and its columns. The template
		// text is inserted as the dialog wrote it.
		if (subPartitionModels != null && subPartitionModels.length > 0) {
			SubPartition sub = subPartitionModels[0];
			sql.append(" SUBPARTITION BY ").append(subLevelKeyword(sub.getType())).append("(")
					.append(quoteColumnList(sub.getColumnStr())).append(")");
			if (StringUtil.isNotEmpty(subPartitionLimit)) {
				sql.append(" SUBPARTITION TEMPLATE(").append(subPartitionLimit).append(")");
			}
		}
		sql.append(StringUtil.LINE_SEPARATOR).append("(");
		boolean first = true;
		// Each partition line is its quoted name, then its values, then its storage, then any
		// sub-partition text the model holds, appended raw.
		for (PartitionModel model : partitionModels) {
			sql.append(first ? "" : ",").append(StringUtil.LINE_SEPARATOR);
			first = false;
			sql.append("PARTITION ").append(q(model.getName())).append(" ");
			sql.append(partitionValues(partitionLevel, model.getBorderType(), model.getExp()));
			sql.append(partitionStorage(model.getTableSpace(), model.getInitExtents(), model.getNextExtents(),
					model.getMinExtents(), model.getFillFactor()));
			if (StringUtil.isNotEmpty(model.getSubStr())) {
				sql.append(" ").append(model.getSubStr());
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Any level other than hash or list is written as RANGE.
	 */
	private static String levelKeyword(int level) {
		switch (level) {
		case PartitionModel.TYPE_HASH:
			return "HASH";
		case PartitionModel.TYPE_LIST:
			return "LIST";
		default:
			return "RANGE";
		}
	}

	private static String subLevelKeyword(int type) {
		switch (type) {
		case SubPartition.TYPE_HASH:
			return "HASH";
		case SubPartition.TYPE_LIST:
			return "LIST";
		default:
			return "RANGE";
		}
	}

	/**
	 * Hash partitions take no VALUES clause. List partitions and EQU borders take VALUES(exp),
	 * LESS_OR_EQU takes EQU OR LESS THAN, and every other border takes LESS THAN. For example, a
	 * range partition with exp 100 and no special border gives "VALUES LESS THAN(100)".
	 */
	private static String partitionValues(int level, int borderType, String exp) {
		if (level == PartitionModel.TYPE_HASH) {
			return "";
		}
		if (level == PartitionModel.TYPE_LIST || borderType == PartitionModel.EQU) {
			return "VALUES(" + exp + ")";
		}
		if (borderType == PartitionModel.LESS_OR_EQU) {
			return "VALUES EQU OR LESS THAN(" + exp + ")";
		}
		return "VALUES LESS THAN(" + exp + ")";
	}

	private static String partitionStorage(String tableSpace, String initExtents, String nextExtents, String minExtents,
			String fillFactor) {
		List<String> storage = new ArrayList<>();
		addStorageValue(storage, "INITIAL", initExtents, "1");
		addStorageValue(storage, "NEXT", nextExtents, "1");
		addStorageValue(storage, "MINEXTENTS", minExtents, "1");
		addStorageValue(storage, "FILLFACTOR", fillFactor, "0");
		if (!isDefault(tableSpace)) {
			storage.add("ON " + q(tableSpace));
		}
		// The leading space lets callers append the result straight after the values clause, or an
		// empty string when nothing is set.
		return storage.isEmpty() ? "" : " STORAGE(" + String.join(", ", storage) + ")";
	}

	/**
	 * Partition clause from the horizontal partition form: the levels are the partition and its
	 * chain of sub partitions; sub partitions either follow a template or are listed per item.
	 */
	@Override
	public String buildPartitionSql(int type, Partition partition) {
		if (partition == null) {
			return "";
		}
		StringBuilder sql = new StringBuilder("PARTITION BY ");
		// Partition.getTypeSqlText supplies the keyword for the level's type.
		sql.append(Partition.getTypeSqlText(partition.getType())).append("(")
				.append(quoteColumnList(partition.getColumnList())).append(")");
		if (StringUtil.isNotEmpty(partition.getIntervalExp())) {
			sql.append(" INTERVAL(").append(partition.getIntervalExp()).append(")");
		}
		Partition sub = partition.getSubPartition();
		// Each further level in the chain adds its own SUBPARTITION BY line. Templated levels list
		// their template items there, with SUBPARTITION wording.
		while (sub != null) {
			sql.append(StringUtil.LINE_SEPARATOR).append("SUBPARTITION BY ").append(Partition.getTypeSqlText(sub.getType()))
					.append("(").append(quoteColumnList(sub.getColumnList())).append(")");
			if (sub.isUseTemplate() && sub.getTemplatePartitionItems() != null) {
				sql.append(" SUBPARTITION TEMPLATE(");
				appendPartitionItems(sql, sub.getTemplatePartitionItems(), sub, true, "");
				sql.append(")");
			}
			sub = sub.getSubPartition();
		}
		sql.append(StringUtil.LINE_SEPARATOR).append("(");
		// The top level's items are listed once here. appendPartitionItems nests each item's own
		// sub items for the levels that do not use a template.
		appendPartitionItems(sql, partition.getPartitionItems(), partition, false, "");
		sql.append(")");
		return sql.toString();
	}

	/** Lists the items of one partition level; the items of the next level follow each item unless that level uses a template. */
	private void appendPartitionItems(StringBuilder sql, List<PartitionItem> items, Partition level, boolean subLevel,
			String indent) {
		if (items == null) {
			return;
		}
		int partitionType = level.getType();
		boolean first = true;
		for (PartitionItem item : items) {
			// Virtual items are skipped before the first flag changes, so they never leave a stray
			// comma.
			if (item.isVirtual()) {
				continue;
			}
			sql.append(first ? "" : ",").append(StringUtil.LINE_SEPARATOR).append(indent);
			first = false;
			// A hash level that counts partitions writes "PARTITIONS n" (or SUBPARTITIONS) with an
			// optional STORE IN list. It then skips the name, storage and nested items of that
			// entry.
			if (partitionType == Partition.TYPE_HASH && item.isUseHashCount()) {
				sql.append(subLevel ? "SUBPARTITIONS " : "PARTITIONS ").append(item.getHashCount());
				if (StringUtil.isNotEmpty(item.getStorageList())) {
					sql.append(" STORE IN(").append(item.getStorageList()).append(")");
				}
				continue;
			}
			sql.append(subLevel ? "SUBPARTITION " : "PARTITION ").append(q(item.getName()));
			// Range items take their border form, list items take VALUES, and named hash items
			// take no values clause.
			if (partitionType == Partition.TYPE_RANGE) {
				sql.append(item.getType() == PartitionItem.LESS_OR_EQU ? " VALUES EQU OR LESS THAN(" : " VALUES LESS THAN(")
						.append(item.getValue()).append(")");
			} else if (partitionType == Partition.TYPE_LIST) {
				sql.append(" VALUES(").append(item.getValue()).append(")");
			}
			PartitionStorage storage = item.getStorage();
			if (storage != null) {
				sql.append(partitionStorage(storage.getTableSpace(), storage.getInitExtents(), storage.getNextExtents(),
						storage.getMinExtents(), storage.getFillFactor()));
			}
			List<PartitionItem> subItems = item.getSubPartitionItems();
			Partition next = level.getSubPartition();
			// Items are nested only when the next level exists, does not use a template and holds
			// at least one non-virtual item, so the text never ends in empty parentheses.
			if (next != null && !next.isUseTemplate() && subItems != null && !subItems.isEmpty()) {
				boolean hasReal = false;
				for (PartitionItem subItem : subItems) {
					hasReal |= !subItem.isVirtual();
				}
				if (hasReal) {
					sql.append(" (");
					// Each level of nesting adds one tab to the indent of the lines it writes.
					appendPartitionItems(sql, subItems, next, true, indent + "\t");
					sql.append(")");
				}
			}
		}
	}

	/**
	 * Partitioning over a partition group: the first argument is the group name, the second the
	 * partition columns as the dialog shows them.
	 */
	@Override
	public String buildPartitionSql(String partitionGroupName, String columns) {
		// The group name is quoted like any identifier, and the columns pass through
		// quoteColumnList.
		return new StringBuilder("PARTITION BY (").append(quoteColumnList(columns)).append(") PARTITION GROUP ")
				.append(q(partitionGroupName)).toString();
	}

	// ---------------------------------------------------------------- maintenance

	@Override
	public void usingLongRow(Table table, boolean enable) {
		// These maintenance statements run at once through update and, unlike the text builders,
		// carry no trailing semicolon.
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(enable ? " ENABLE" : " DISABLE")
				.append(" USING LONG ROW").toString());
	}

	@Override
	public void withDelta(Table table, boolean enable) {
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(enable ? " WITH" : " WITHOUT")
				.append(" DELTA").toString());
	}

	/**
	 * Advanced log on or off; the third flag (the action's truncate) empties it instead.
	 */
	@Override
	public void advancedLog(Table table, boolean enable, boolean truncate) {
		// truncate wins over enable. For example, truncate true and enable false still writes
		// TRUNCATE ADVANCED LOG.
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName())
				.append(truncate ? " TRUNCATE" : enable ? " WITH" : " WITHOUT").append(" ADVANCED LOG").toString());
	}

	@Override
	public void logicLog(Table table, boolean enable) {
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(enable ? " ADD" : " DROP")
				.append(" LOGIC LOG").toString());
	}

	@Override
	public void truncateTable(Table table) {
		update("TRUNCATE TABLE " + table.getFullName());
	}

	@Override
	public void rebuildTable(Table table) {
		update("ALTER TABLE " + table.getFullName() + " REBUILD");
	}

	@Override
	public void rebuildTableColumn(Table table) {
		update("ALTER TABLE " + table.getFullName() + " REBUILD COLUMNS");
	}

	@Override
	public void resetTableLob(Table table) {
		update("ALTER TABLE " + table.getFullName() + " REBUILD LOB");
	}

	@Override
	public void resetTableStatistic(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		// Schema and table are bound, in that order, to the procedure's two arguments.
		update("call SP_TAB_STAT_DEINIT(?, ?)", params);
	}

	/**
	 * Gathers table statistics through DBMS_STATS: estimate samples (a percentage with hasPercent),
	 * includeIndex gathers the table's indexes too.
	 */
	@Override
	public void updateTableStatistic(Table table, boolean estimate, boolean hasPercent, boolean includeIndex) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		StringBuilder sql = new StringBuilder("call DBMS_STATS.GATHER_TABLE_STATS(?, ?, NULL, ");
		// The fourth argument is the sample size: 10 when estimating by percentage,
		// AUTO_SAMPLE_SIZE when estimating otherwise, and 100 when not estimating.
		sql.append(estimate ? (hasPercent ? "10" : "DBMS_STATS.AUTO_SAMPLE_SIZE") : "100");
		// The remaining procedure arguments are fixed text, and only the index cascade flag
		// changes with the caller.
		sql.append(", FALSE, 'FOR ALL COLUMNS SIZE AUTO', 1, 'AUTO', ").append(includeIndex ? "TRUE" : "FALSE").append(")");
		update(sql.toString(), params);
	}

	@Override
	public String getTableDDL(Table table) {
		return getTableDDL(table, 0);
	}

	/** Version 0 is the server's DDL text, version 1 adds the comments after it. */
	@Override
	public String getTableDDL(Table table, int tabDDLVersion) {
		String ddl = ddlOf("TABLE", table.getName(), schemaNameOf(table));
		// Any version other than 1 returns the server text alone.
		if (tabDDLVersion == 1) {
			String comments = getTableCommentDDL(table);
			if (StringUtil.isNotEmpty(comments)) {
				// Two line separators leave one blank line between the table DDL and the comment
				// statements.
				ddl = ddl + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR + comments;
			}
		}
		return ddl;
	}

	@Override
	public String getTableCommentDDL(Table table) {
		StringBuilder ddl = new StringBuilder();
		String qualified = qualified(table);
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		// params is reused for the column-comment query, since both queries bind schema then
		// table.
		String tableComment = select("select COMMENT$ from SYSTABLECOMMENTS where SCHNAME = ? and TVNAME = ?", params,
				stringProcessor());
		if (StringUtil.isNotEmpty(tableComment)) {
			// Each comment statement ends in ";" and a line separator, so the text can be run as a
			// script as it is.
			ddl.append("COMMENT ON TABLE ").append(qualified).append(" IS ").append(lit(tableComment)).append(";")
					.append(StringUtil.LINE_SEPARATOR);
		}
		List<List<String>> columnComments = select(
				"select COLNAME, COMMENT$ from SYSCOLUMNCOMMENTS where SCHNAME = ? and TVNAME = ? and COMMENT$ is not null",
				params, new ResultSetProcessor<List<List<String>>>() {
					@Override
					public List<List<String>> process(ResultSet rs) throws SQLException {
						List<List<String>> list = new ArrayList<>();
						while (rs.next()) {
							list.add(Arrays.asList(rs.getString(1), rs.getString(2)));
						}
						return list;
					}
				});
		// Column comments come out in the order the catalog returns them.
		for (List<String> comment : columnComments) {
			ddl.append("COMMENT ON COLUMN ").append(qualified).append(".").append(q(comment.get(0))).append(" IS ")
					.append(lit(comment.get(1))).append(";").append(StringUtil.LINE_SEPARATOR);
		}
		return ddl.toString();
	}

	@Override
	public void renameTable(Table table, String newName) {
		// The new name goes in as given, so any quoting is up to the caller.
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(" RENAME TO ").append(newName).toString());
	}

	// ---------------------------------------------------------------- modify

	@Override
	public void modifyTable(Table table, Table newTable, List<TableCreateColumnModel> newAddColumnList,
			List<TableCreateColumnModel> newModifyColumns, List<TableCreateColumnModel> newDeleteColumns,
			List<TableCreateColumnModel> newReplaceColumns) {
		// The four column lists land positionally in the ten-argument builder as allColumns,
		// originalColumns, addedColumns and deletedColumns. No constraint or index statements are
		// passed, and COMMIT is appended.
		executes(buildTableModifyDDL(table, newTable, newAddColumnList, newModifyColumns, newDeleteColumns,
				newReplaceColumns, null, null, true, false));
	}

	@Override
	public List<String> buildTableModifyDDL(Table originalTable, Table modifiedTable,
			List<TableCreateColumnModel> newAddColumnList, List<TableCreateColumnModel> newModifyColumnList,
			List<TableCreateColumnModel> newDeleteColumnList, List<TableCreateColumnModel> newReplaceColumnList,
			boolean commit, boolean quotoToPartition) {
		// The same positional mapping as modifyTable, with no constraint or index statements.
		return buildTableModifyDDL(originalTable, modifiedTable, newAddColumnList, newModifyColumnList,
				newDeleteColumnList, newReplaceColumnList, null, null, commit, quotoToPartition);
	}

	@Override
	public void modifyTable(Table table, Table newTable, List<TableCreateColumnModel> newAddColumnList,
			List<TableCreateColumnModel> newModifyColumns, List<TableCreateColumnModel> newDeleteColumns,
			List<TableCreateColumnModel> newReplaceColumns, List<String> modifyPartitionSql,
			List<String> revertPartitionSql) {
		// The two partition lists land in the constraint and index statement slots, so they run
		// after the column changes.
		executes(buildTableModifyDDL(table, newTable, newAddColumnList, newModifyColumns, newDeleteColumns,
				newReplaceColumns, modifyPartitionSql, revertPartitionSql, true, false));
	}

	/**
	 * The table dialog calls this with the edited table first and the table as loaded second, then
	 * all columns of the grid, the untouched copies of the existing columns, the added columns and
	 * the removed columns, then the statements of its constraint and index pages. Columns are
	 * matched with their copies by id; a changed name gives a RENAME COLUMN, a changed type,
	 * default or nullability a MODIFY, a changed comment a COMMENT ON COLUMN.
	 */
	@Override
	public List<String> buildTableModifyDDL(Table table, Table newTable, List<TableCreateColumnModel> allColumns,
			List<TableCreateColumnModel> originalColumns, List<TableCreateColumnModel> addedColumns,
			List<TableCreateColumnModel> deletedColumns, List<String> constraintSqlList, List<String> indexSqlList,
			boolean commit, boolean quotoToPartition) {
		// The first parameter is the edited table and the second the one loaded from the server,
		// which is why the locals swap the names.
		Table modified = table;
		Table original = newTable;
		List<String> sqlList = new ArrayList<>();
		// Every statement uses the loaded full name until a rename happens.
		String fullName = original.getFullName();
		if (!StringUtil.equals(original.getName(), modified.getName())) {
			sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" RENAME TO ")
					.append(q(modified.getName())).toString());
			// After a rename the later statements use the new name in the loaded table's schema,
			// so the RENAME must run before them.
			fullName = q(schemaNameOf(original)) + "." + q(modified.getName());
		}
		if (deletedColumns != null) {
			for (TableCreateColumnModel model : deletedColumns) {
				// Columns that only ever existed in the grid are skipped. The drop uses the stored
				// name from the untouched copy, so a column renamed and then deleted is dropped
				// under its loaded name.
				if (!model.isNewColumn()) {
					sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" DROP COLUMN ")
							.append(q(originalName(model, originalColumns))).append(" CASCADE").toString());
				}
			}
		}
		if (allColumns != null && originalColumns != null) {
			for (TableCreateColumnModel model : allColumns) {
				// New columns and columns with no untouched copy by id are left to the added list.
				if (model.isNewColumn()) {
					continue;
				}
				TableCreateColumnModel org = findById(originalColumns, model.getId());
				if (org == null) {
					continue;
				}
				SQLColumn now = model.getColumn();
				SQLColumn was = org.getColumn();
				// The rename comes before any MODIFY of the same column, since the MODIFY names
				// the column by its new name.
				if (!StringUtil.equals(now.getName(), was.getName())) {
					sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" ALTER COLUMN ")
							.append(q(was.getName())).append(" RENAME TO ").append(q(now.getName())).toString());
				}
				// Types are compared through buildTypeText, so VARCHAR with size 20 and
				// "varchar(20)" both read as VARCHAR(20) and compare equal. Defaults are compared
				// trimmed.
				if (!StringUtil.equals(buildTypeText(now), buildTypeText(was))
						|| !StringUtil.equals(StringUtil.trimToEmpty(now.getDefaultValue()), StringUtil.trimToEmpty(was.getDefaultValue()))
						|| now.isAllowNull() != was.isAllowNull()) {
					StringBuilder modify = new StringBuilder("ALTER TABLE ").append(fullName).append(" MODIFY ")
							.append(q(now.getName())).append(" ").append(buildTypeText(now));
					if (StringUtil.isNotEmpty(now.getDefaultValue())) {
						modify.append(" DEFAULT ").append(now.getDefaultValue());
					}
					// The MODIFY always states NULL or NOT NULL, whatever changed.
					modify.append(now.isAllowNull() ? " NULL" : " NOT NULL");
					sqlList.add(modify.toString());
				}
				// A comment cleared to empty writes COMMENT ... IS with the literal of "".
				if (!StringUtil.equals(StringUtil.trimToEmpty(now.getComment()), StringUtil.trimToEmpty(was.getComment()))) {
					sqlList.add(new StringBuilder("COMMENT ON COLUMN ").append(fullName).append(".").append(q(now.getName()))
							.append(" IS ").append(lit(StringUtil.trimToEmpty(now.getComment()))).toString());
				}
			}
		}
		if (addedColumns != null) {
			for (TableCreateColumnModel model : addedColumns) {
				SQLColumn column = model.getColumn();
				// Added columns carry their inline constraints, as in CREATE TABLE.
				sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" ADD COLUMN ")
						.append(buildColumnDefinition(column, true)).toString());
				if (StringUtil.isNotEmpty(column.getComment())) {
					sqlList.add(new StringBuilder("COMMENT ON COLUMN ").append(fullName).append(".").append(q(column.getName()))
							.append(" IS ").append(lit(column.getComment())).toString());
				}
			}
		}
		// Compared trimmed, so a change in surrounding spaces alone writes no statement.
		if (!StringUtil.equals(StringUtil.trimToEmpty(original.getComment()), StringUtil.trimToEmpty(modified.getComment()))) {
			sqlList.add(new StringBuilder("COMMENT ON TABLE ").append(fullName).append(" IS ")
					.append(lit(StringUtil.trimToEmpty(modified.getComment()))).toString());
		}
		// A change of option or degree writes NOPARALLEL for 1, PARALLEL for 2 and PARALLEL n for
		// 3. Any other code writes nothing.
		if (modified.getParallelOption() != original.getParallelOption()
				|| !StringUtil.equals(modified.getParallelDegree(), original.getParallelDegree())) {
			if (modified.getParallelOption() == 1) {
				sqlList.add("ALTER TABLE " + fullName + " NOPARALLEL");
			} else if (modified.getParallelOption() == 2) {
				sqlList.add("ALTER TABLE " + fullName + " PARALLEL");
			} else if (modified.getParallelOption() == 3) {
				sqlList.add("ALTER TABLE " + fullName + " PARALLEL " + modified.getParallelDegree());
			}
		}
		if (constraintSqlList != null) {
			sqlList.addAll(constraintSqlList);
		}
		if (indexSqlList != null) {
			sqlList.addAll(indexSqlList);
		}
		// COMMIT is only added when there is at least one statement.
		if (commit && !sqlList.isEmpty()) {
			sqlList.add("COMMIT");
		}
		return sqlList;
	}

	/**
	 * Linear search by id. The first match wins, and null comes back when no model has that id.
	 */
	private static TableCreateColumnModel findById(List<TableCreateColumnModel> models, String id) {
		for (TableCreateColumnModel model : models) {
			if (StringUtil.equals(model.getId(), id)) {
				return model;
			}
		}
		return null;
	}

	private static String originalName(TableCreateColumnModel model, List<TableCreateColumnModel> originalColumns) {
		// Falls back to the model's current name when there is no copy list or no copy with that
		// id.
		TableCreateColumnModel org = originalColumns == null ? null : findById(originalColumns, model.getId());
		return org != null ? org.getColumn().getName() : model.getColumn().getName();
	}

	/** Changes the storage options given as "KEYWORD value" pairs. */
	@Override
	public void modifyTable(Table table, List<String> engineParameter) {
		List<String> sqlList = new ArrayList<>();
		// One ALTER ... MODIFY per "KEYWORD value" entry, run in list order.
		for (String parameter : engineParameter) {
			sqlList.add(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(" MODIFY ").append(parameter)
					.toString());
		}
		executes(sqlList);
	}

	@Override
	public void modifyTableCompress(Table table) {
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(table.getFullName());
		// Codes 2 to 4 mirror the CREATE options, and every other code writes NOCOMPRESS.
		switch (table.getCompressOption()) {
		case 2:
			sql.append(" MODIFY COMPRESS");
			break;
		case 3:
			sql.append(" MODIFY COMPRESS(").append(quoteColumnList(table.getCompressColumnList())).append(")");
			break;
		case 4:
			sql.append(" MODIFY COMPRESS EXCEPT(").append(quoteColumnList(table.getCompressColumnList())).append(")");
			break;
		default:
			sql.append(" MODIFY NOCOMPRESS");
			break;
		}
		update(sql.toString());
	}

	/** limitType is the limit in megabytes; disabling sets the table's space back to unlimited. */
	@Override
	public void modifyTableSpaceLimit(Table table, String limitType, boolean enable) {
		// The limit text goes in as given. With enable false it is not read and UNLIMITED is
		// written instead.
		update(new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(" MODIFY DISKSPACE ")
				.append(enable ? "LIMIT " + limitType : "UNLIMITED").toString());
	}

	// ---------------------------------------------------------------- columns

	private static final String COLUMN_SELECT = "select COL.COLID, COL.NAME, COL.TYPE$, COL.LENGTH$, COL.SCALE,"
			+ " COL.NULLABLE$, COL.DEFVAL, CC.COMMENT$, COL.INFO2 from SYSCOLUMNS COL"
			+ " join SYSOBJECTS T on COL.ID = T.ID join SYSOBJECTS S on T.SCHID = S.ID"
			+ " left join SYSCOLUMNCOMMENTS CC on CC.SCHNAME = S.NAME and CC.TVNAME = T.NAME and CC.COLNAME = COL.NAME";

	/**
	 * Rows follow COLUMN_SELECT by position: 1 COLID, 2 name, 3 type, 4 length, 5 scale, 6
	 * nullable, 7 default, 8 comment, 9 INFO2. Every Column gets the table passed in.
	 */
	private ResultSetProcessor<List<Column>> columnProcessor(final Table table) {
		return new ResultSetProcessor<List<Column>>() {
			@Override
			public List<Column> process(ResultSet rs) throws SQLException {
				List<Column> columns = new ArrayList<>();
				while (rs.next()) {
					String typeName = StringUtil.trimToEmpty(rs.getString(3));
					SQLColumn sqlColumn = new SQLColumn(rs.getString(2), typeCode(typeName));
					sqlColumn.setTypeName(typeName);
					sqlColumn.setSize(rs.getInt(4));
					sqlColumn.setScale(rs.getInt(5));
					// Only Y allows nulls; a null or any other flag makes the column NOT NULL.
					sqlColumn.setAllowNull("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
					// The default expression is kept untrimmed, as the catalog stores it.
					sqlColumn.setDefaultValue(rs.getString(7));
					sqlColumn.setComment(StringUtil.trimToEmpty(rs.getString(8)));
					// Bit 0 of INFO2 marks the identity column.
					sqlColumn.setIdentity((rs.getInt(9) & 0x01) == 0x01);
					Column column = new Column();
					column.setId(rs.getString(1));
					column.setName(rs.getString(2));
					column.setTable(table);
					column.setSqlColumn(sqlColumn);
					columns.add(column);
				}
				return columns;
			}
		};
	}

	/**
	 * The table id is bound as a Long, and any extra condition is appended raw right after the id
	 * filter.
	 */
	private List<Column> selectColumns(Table table, String extraCondition) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		StringBuilder sql = new StringBuilder(COLUMN_SELECT).append(" where COL.ID = ?");
		if (extraCondition != null) {
			sql.append(extraCondition);
		}
		sql.append(" order by COL.COLID");
		List<Column> columns = select(sql.toString(), params, columnProcessor(table));
		// The key flags cost two more queries, one for the primary key and one for its columns,
		// and are matched by exact column name.
		List<String> keyColumns = getPrimaryKeyColumns(table, false);
		for (Column column : columns) {
			column.getSqlColumn().setPrimaryKey(keyColumns.contains(column.getName()));
		}
		return columns;
	}

	@Override
	public List<Column> getColumns(Table table, boolean queryComment) {
		List<Column> columns = selectColumns(table, null);
		// Comments are read in any case and cleared to null afterwards when not wanted.
		if (!queryComment) {
			for (Column column : columns) {
				column.getSqlColumn().setComment(null);
			}
		}
		return columns;
	}

	/** Columns of a dynamic view, from the catalog of the view object. */
	@Override
	public List<Column> getDynamicTableColumns(Table table) {
		return selectColumns(table, null);
	}

	/** Columns that take part in one of the table's indexes. */
	@Override
	public List<Column> getTableIndexColumn(Table table) {
		List<Column> result = new ArrayList<>();
		List<String> indexed = new ArrayList<>();
		// Runs one column query per index. The result keeps table column order and lists each
		// column once, even when several indexes use it.
		for (Index index : getTableIndexes(table)) {
			for (IndexColumn indexColumn : getIndexColumns(index)) {
				indexed.add(indexColumn.getName());
			}
		}
		for (Column column : selectColumns(table, null)) {
			if (indexed.contains(column.getName())) {
				result.add(column);
			}
		}
		return result;
	}

	@Override
	public List<Column> getTableColumn(Table table) {
		return selectColumns(table, null);
	}

	@Override
	public boolean checkPrimaryKeyColumn(Column column) {
		return getPrimaryKeyColumns(column.getTable(), false).contains(column.getName());
	}

	@Override
	public Identity checkColumnIdentity(Column column) {
		// Matches by exact column name and gives null when the column is not an identity column.
		for (Identity identity : getTableIdentityColumns(column.getTable())) {
			if (StringUtil.equals(identity.getColName(), column.getName())) {
				return identity;
			}
		}
		return null;
	}

	@Override
	public List<Identity> getTableIdentityColumns(Table table) {
		List<Identity> identities = new ArrayList<>();
		// Only columns with INFO2 bit 0 set are read. Each identity then costs one more query for
		// its current value, seed and increment.
		for (Column column : selectColumns(table, " and COL.INFO2 & 0x01 = 0x01")) {
			List<Object> params = new ArrayList<>();
			String fullName = qualified(table);
			params.add(fullName);
			params.add(fullName);
			params.add(fullName);
			final Identity identity = new Identity();
			identity.setColName(column.getName());
			// The processor fills the identity captured from the loop, so its return value is not
			// used. With no row, the values keep their defaults.
			select("select IDENT_CURRENT(?), IDENT_SEED(?), IDENT_INCR(?)", params, new ResultSetProcessor<Identity>() {
				@Override
				public Identity process(ResultSet rs) throws SQLException {
					if (rs.next()) {
						identity.setCurrentValue(rs.getLong(1));
						identity.setSeed(rs.getLong(2));
						identity.setIncrement(rs.getLong(3));
					}
					return identity;
				}
			});
			identities.add(identity);
		}
		return identities;
	}

	@Override
	public List<String> getColumnNames(Table table) {
		return getColumnNames(schemaNameOf(table), table.getName(), false);
	}

	@Override
	public List<String> getColumnNames(Table table, boolean showSystemColumns) {
		return getColumnNames(schemaNameOf(table), table.getName(), showSystemColumns);
	}

	@Override
	public List<String> getColumnNames(String schemaName, String tableName) {
		return getColumnNames(schemaName, tableName, false);
	}

	/** Column names in column order; hidden system columns (names ending in $) only when asked for. */
	@Override
	public List<String> getColumnNames(String schemaName, String tableName, boolean showSystemColumns) {
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(tableName);
		StringBuilder sql = new StringBuilder("select COL.NAME from SYSCOLUMNS COL join SYSOBJECTS T on COL.ID = T.ID"
				+ " join SYSOBJECTS S on T.SCHID = S.ID where S.TYPE$ = 'SCH' and S.NAME = ? and T.NAME = ?"
				+ " and T.TYPE$ = 'SCHOBJ'");
		if (!showSystemColumns) {
			// Names ending in $ are left out unless system columns are asked for.
			sql.append(" and COL.NAME not like '%$'");
		}
		sql.append(" order by COL.COLID");
		return select(sql.toString(), params, AdminSql.firstColumn());
	}

	/** One [name, type text] pair per column. */
	@Override
	public List<List<String>> getColumnNamesWithType(Table table) {
		List<List<String>> list = new ArrayList<>();
		for (Column column : selectColumns(table, null)) {
			// Each pair is the column name and the same type text the DDL builders write.
			list.add(Arrays.asList(column.getName(), buildTypeText(column.getSqlColumn())));
		}
		return list;
	}

	/** Columns stored compressed: bit 1 of INFO2. */
	@Override
	public List<String> getCompressColumns(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		// Reads the compression bit straight from SYSCOLUMNS by table id, in column order.
		return select("select NAME from SYSCOLUMNS where ID = ? and BITAND(INFO2, 2) = 2 order by COLID", params,
				AdminSql.firstColumn());
	}

	@Override
	public void renameColumn(Column column, String newName) {
		// The new name goes in as given, while the old name is quoted.
		update(new StringBuilder("ALTER TABLE ").append(column.getTable().getFullName()).append(" ALTER COLUMN ")
				.append(q(column.getName())).append(" RENAME TO ").append(newName).toString());
	}

	@Override
	public void dropColumn(Column column, boolean cascade) {
		update(buildColumnDropDDL(column, cascade));
	}

	@Override
	public String buildColumnDropDDL(Column column, boolean cascade) {
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(column.getTable().getFullName())
				.append(" DROP COLUMN ").append(q(column.getName()));
		// The drop is written with either CASCADE or RESTRICT, never with neither.
		sql.append(cascade ? " CASCADE" : " RESTRICT").append(";");
		return sql.toString();
	}

	@Override
	public void updateColumnStatistic(Column column) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(column.getTable()));
		params.add(column.getTableName());
		params.add(column.getName());
		// The last argument is fixed at 100, for every column.
		update("call SP_COL_STAT_INIT_EX(?, ?, ?, 100)", params);
	}

	@Override
	public void resetColumnStatistic(Column column) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(column.getTable()));
		params.add(column.getTableName());
		params.add(column.getName());
		update("call SP_COL_STAT_DEINIT(?, ?, ?)", params);
	}

	/** Whether the server encrypts new columns automatically (the ENABLE_ENCRYPT parameter). */
	@Override
	public boolean getColumnAutoEncrypt() {
		return select("select count(*) from V$PARAMETER where NAME = 'ENABLE_ENCRYPT' and VALUE = 1",
				new ArrayList<Object>(), intProcessor()) > 0;
	}

	@Override
	public void visibleColumn(Column column, boolean visible) {
		update(new StringBuilder("ALTER TABLE ").append(column.getTable().getFullName()).append(" ALTER COLUMN ")
				.append(q(column.getName())).append(" SET ").append(visible ? "VISIBLE" : "INVISIBLE").toString());
	}

	// ---------------------------------------------------------------- indexes

	private ResultSetProcessor<List<Index>> indexProcessor(final Table fixedTable) {
		// Rows follow INDEX_SELECT by position: 1 id, 2 name, 3 created, 4 unique, 5 type, 6 and 7
		// tablespace id and name, 8 to 11 table and schema, 12 valid, 13 constraint count, 14
		// visibility, 15 status, 16 monitoring.
		return new ResultSetProcessor<List<Index>>() {
			@Override
			public List<Index> process(ResultSet rs) throws SQLException {
				List<Index> indexes = new ArrayList<>();
				while (rs.next()) {
					Index index = new Index();
					index.setId(rs.getString(1));
					index.setName(rs.getString(2));
					index.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					index.setUnique("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(4))));
					String type = StringUtil.trimToEmpty(rs.getString(5));
					// The type codes BM, ST, AR and FB set one flag each. Any other code leaves
					// all four false.
					index.setBitmap("BM".equalsIgnoreCase(type));
					index.setSpatial("ST".equalsIgnoreCase(type));
					index.setArray("AR".equalsIgnoreCase(type));
					index.setFbi("FB".equalsIgnoreCase(type));
					index.setTsId(rs.getString(6));
					index.setTsName(StringUtil.trimToEmpty(rs.getString(7)));
					// With no fixed table, each index gets a Table and Schema holding only ids and
					// names.
					index.setTable(fixedTable != null ? fixedTable
							: newTable(rs.getString(8), rs.getString(9), newSchema(rs.getString(10), rs.getString(11))));
					index.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(12))));
					// An index is unusable when it is invalid or its status is UNUSABLE, and
					// enabled exactly when usable. For example, VALID Y and status VALID give
					// usable and enabled.
					index.setUnusable(!index.isValid() || "UNUSABLE".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(15))));
					index.setEnable(!index.isUnusable());
					// Visible unless the view says INVISIBLE, so a missing row counts as visible.
					index.setVisible(!"INVISIBLE".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(14))));
					index.setMonitor("YES".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(16))));
					// An index that a key or unique constraint owns is the system's.
					index.setSystem(rs.getInt(13) > 0);
					indexes.add(index);
				}
				return indexes;
			}
		};
	}

	@Override
	public boolean checkIndexExist(Index index) {
		List<Object> params = new ArrayList<>();
		params.add(index.getSchemaName());
		params.add(index.getName());
		// Matches by schema and name among indexes only.
		return select("select count(*) from SYSOBJECTS I join SYSOBJECTS S on I.SCHID = S.ID where S.TYPE$ = 'SCH'"
				+ " and S.NAME = ? and I.NAME = ? and I.SUBTYPE$ = 'INDEX'", params, intProcessor()) > 0;
	}

	@Override
	public void createIndex(Index index, TableSpace tableSpace, IndexColumn[] indexColumns, boolean isAdvanced) {
		update(buildIndexCreateDDL(index, tableSpace, indexColumns, isAdvanced));
	}

	/**
	 * CREATE [UNIQUE | CLUSTER | BITMAP | SPATIAL | ARRAY] INDEX ... ON table(columns), then the
	 * storage clause and the index options; isAdvanced adds the extents, compression and
	 * asynchronous build options.
	 */
	@Override
	public String buildIndexCreateDDL(Index index, TableSpace tableSpace, IndexColumn[] indexColumns, boolean isAdvanced) {
		StringBuilder sql = new StringBuilder("CREATE ");
		// Keyword order is CLUSTER, then UNIQUE, then at most one of BITMAP, SPATIAL or ARRAY. A
		// bitmap join index is written as BITMAP too.
		if (index.isCluster()) {
			sql.append("CLUSTER ");
		}
		if (index.isUnique()) {
			sql.append("UNIQUE ");
		}
		if (index.isBitmap() || index.isBitmapJoin()) {
			sql.append("BITMAP ");
		} else if (index.isSpatial()) {
			sql.append("SPATIAL ");
		} else if (index.isArray()) {
			sql.append("ARRAY ");
		}
		sql.append("INDEX ").append(index.getFullName()).append(" ON ").append(index.getTable().getFullName()).append("(");
		sql.append(buildIndexColumnList(index, indexColumns)).append(")");
		// The join expression follows the column list as the dialog wrote it.
		if (index.isBitmapJoin() && StringUtil.isNotEmpty(index.getBitmapJoinExp())) {
			sql.append(" ").append(index.getBitmapJoinExp());
		}
		if (index.isGlobal()) {
			sql.append(" GLOBAL");
		}
		List<String> storage = new ArrayList<>();
		// Extents only appear with isAdvanced, while a chosen tablespace is written either way.
		if (isAdvanced) {
			addStorageValue(storage, "INITIAL", index.getInitial(), "1");
			addStorageValue(storage, "NEXT", index.getNext(), "1");
			addStorageValue(storage, "MINEXTENTS", index.getMinextents(), "1");
		}
		if (tableSpace != null && !isDefault(tableSpace.getName())) {
			storage.add("ON " + q(tableSpace.getName()));
		}
		if (!storage.isEmpty()) {
			sql.append(" STORAGE(").append(String.join(", ", storage)).append(")");
		}
		// The options follow in a fixed order: REVERSE, NOSORT, ONLINE, COMPRESS, INVISIBLE,
		// PARALLEL and UNUSABLE.
		if (index.isReverse()) {
			sql.append(" REVERSE");
		}
		if (index.isNosort()) {
			sql.append(" NOSORT");
		}
		if (index.isOnline()) {
			sql.append(" ONLINE");
		}
		if (isAdvanced && index.getCompressLevel() > 0) {
			sql.append(" COMPRESS ").append(index.getCompressLevel());
		}
		if (!index.isVisible()) {
			sql.append(" INVISIBLE");
		}
		if (isAdvanced && index.isAsynchronous()) {
			sql.append(" PARALLEL ").append(index.getAsynchronousNums());
		}
		if (index.isUnusable()) {
			sql.append(" UNUSABLE");
		}
		// The text ends in ";" and createIndex passes it to update as it is.
		sql.append(";");
		return sql.toString();
	}

	private static String buildIndexColumnList(Index index, IndexColumn[] indexColumns) {
		StringBuilder sql = new StringBuilder();
		// A function-based index with an expression and no columns uses the expression alone as
		// its key.
		if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression()) && (indexColumns == null || indexColumns.length == 0)) {
			return index.getExpression();
		}
		for (IndexColumn column : indexColumns) {
			if (sql.length() > 0) {
				sql.append(", ");
			}
			// Expressions of function based indexes stay as written.
			sql.append(index.isFbi() && column.getName().contains("(") ? column.getName() : q(column.getName()));
			// Spatial and array indexes take no ASC or DESC.
			if (!index.isSpatial() && !index.isArray()) {
				sql.append(column.isAsc() ? " ASC" : " DESC");
			}
		}
		return sql.toString();
	}

	@Override
	public List<Index> getTableIndexes(Table table) {
		return getTableIndexes(table, null, false);
	}

	@Override
	public List<Index> getTableIndexes(Table table, String initialName, boolean highOrder) {
		// The table id is bound first. An optional name filter is exact with highOrder and
		// case-insensitive without it.
		StringBuilder sql = new StringBuilder(INDEX_SELECT).append(" and T.ID = ?");
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		if (StringUtil.isNotEmpty(initialName)) {
			sql.append(highOrder ? " and I.NAME = ?" : " and upper(I.NAME) = upper(?)");
			params.add(initialName);
		}
		sql.append(" order by I.NAME");
		return select(sql.toString(), params, indexProcessor(table));
	}

	private String buildIndexListSql(List<Object> params, String schemaName, boolean schName, boolean schLike,
			String tableSymbol, boolean tabName, boolean tabLike, String symbol, boolean name, boolean like) {
		// The schema, table and index symbols are added in that order, which is also their bind
		// order.
		StringBuilder sql = new StringBuilder(INDEX_SELECT);
		CatalogFilter.symbol(sql, params, schemaName, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, tableSymbol, tabName, tabLike, "T.NAME", "T.ID");
		CatalogFilter.symbol(sql, params, symbol, name, like, "I.NAME", "I.ID");
		return sql.toString();
	}

	@Override
	public List<Index> getTableIndexs(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan,
			long offset, long limit, OrderByObject orderBy) {
		// Delegates with count false, so indexes owned by constraints are listed too.
		return getTableIndexs(schemaName, tableNameOnly, highOrder, objectName, containPrefix, startWith, initialName,
				onlyVisible, includeOrphan, offset, limit, false, orderBy);
	}

	@Override
	public int getTableIndexsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan) {
		List<Object> params = new ArrayList<>();
		// The count uses the same filters, but never the filter that leaves out constraint-owned
		// indexes.
		String sql = buildIndexListSql(params, schemaName, tableNameOnly, highOrder, objectName, containPrefix, startWith,
				initialName, onlyVisible, includeOrphan);
		return select("select count(*) from (" + sql + ")", params, intProcessor());
	}

	/** With count set only indexes that no constraint owns are listed. */
	@Override
	public List<Index> getTableIndexs(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan,
			long offset, long limit, boolean count, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(buildIndexListSql(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, includeOrphan));
		if (count) {
			sql.append(" and not exists (select 1 from SYSCONS K2 where K2.INDEXID = I.ID)");
		}
		CatalogFilter.order(sql, orderBy, INDEX_ORDER_COLUMNS, "I.NAME");
		return select(CatalogFilter.page(sql.toString(), offset, limit), params, indexProcessor(null));
	}

	@Override
	public List<Integer> getTableUniqueIndex(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		// Ids of the table's unique indexes, in id order.
		return select("select I.ID from SYSOBJECTS I join SYSINDEXES X on X.ID = I.ID where I.PID = ? and X.ISUNIQUE = 'Y'"
				+ " and I.SUBTYPE$ = 'INDEX' order by I.ID", params, new ResultSetProcessor<List<Integer>>() {
					@Override
					public List<Integer> process(ResultSet rs) throws SQLException {
						List<Integer> ids = new ArrayList<>();
						while (rs.next()) {
							ids.add(rs.getInt(1));
						}
						return ids;
					}
				});
	}

	/**
	 * Columns of the table's unique indexes: flag 1 takes the indexes over several columns, any
	 * other flag the single column ones.
	 */
	@Override
	public List<String> getTableUnqieIndexColumnName(Table table, int compositeUniqueIndexFlag) {
		List<String> names = new ArrayList<>();
		for (Index index : getTableIndexes(table)) {
			if (!index.isUnique()) {
				continue;
			}
			List<IndexColumn> columns = getIndexColumns(index);
			// Composite means more than one key column. For example, with flag 1 and unique
			// indexes on (A, B) and on (C), the result is A, B; with flag 0 it is C.
			boolean composite = columns.size() > 1;
			if ((compositeUniqueIndexFlag == 1) == composite) {
				for (IndexColumn column : columns) {
					// Names are kept once, in the order first seen.
					if (!names.contains(column.getName())) {
						names.add(column.getName());
					}
				}
			}
		}
		return names;
	}

	@Override
	public void dropTableIndex(Index index) {
		update(buildTableIndexDeleteDDL(index));
	}

	@Override
	public String buildTableIndexDeleteDDL(Index index) {
		// getFullName comes from the index model, and the text ends in ";".
		return "DROP INDEX " + index.getFullName() + ";";
	}

	@Override
	public void modifyIndex(Index index, Index newIndex, TableSpace newTableSpace, TableSpace tableSpace,
			IndexColumn[] indexKeys, IndexColumn[] newIndexKeys) {
		executes(buildIndexModifyDDL(index, newIndex, newTableSpace, tableSpace, indexKeys, newIndexKeys));
	}

	/**
	 * A changed name is a rename; changed columns, uniqueness, kind or tablespace need the index
	 * rebuilt, so it is dropped and created again; a changed visibility alone is an ALTER INDEX.
	 */
	@Override
	public List<String> buildIndexModifyDDL(Index index, Index newIndex, TableSpace newTableSpace, TableSpace tableSpace,
			IndexColumn[] indexKeys, IndexColumn[] newIndexKeys) {
		List<String> sqlList = new ArrayList<>();
		// Tablespaces are compared through tsName and keys through indexKeyText, so two default
		// tablespaces compare equal and so do the same columns in the same order and direction.
		boolean renamed = !StringUtil.equals(index.getName(), newIndex.getName());
		boolean rebuild = index.isUnique() != newIndex.isUnique() || index.isBitmap() != newIndex.isBitmap()
				|| index.isCluster() != newIndex.isCluster() || index.isReverse() != newIndex.isReverse()
				|| !StringUtil.equals(tsName(newTableSpace), tsName(tableSpace))
				|| !StringUtil.equals(indexKeyText(indexKeys), indexKeyText(newIndexKeys));
		// A rebuild returns at once. The new index is created under its new name and visibility,
		// so no separate rename or visibility statement is needed.
		if (rebuild) {
			sqlList.add(buildTableIndexDeleteDDL(index));
			// The drop must run first, since the new index may reuse the old name.
			sqlList.add(buildIndexCreateDDL(newIndex, newTableSpace, newIndexKeys, false));
			return sqlList;
		}
		if (renamed) {
			// The rename target is the new index's full name, as given by its model.
			sqlList.add(buildIndexRenameDDL(index, newIndex.getFullName()));
		}
		if (index.isVisible() != newIndex.isVisible()) {
			sqlList.add(buildIndexVisibleDDL(newIndex, newIndex.isVisible()));
		}
		return sqlList;
	}

	/** The table dialog passes the edited index, then the loaded one, with their tablespaces and key columns in the same order. */
	@Override
	public String buildIndexModifyDDL2(Index index, Index newIndex, TableSpace newTableSpace, TableSpace tableSpace,
			IndexColumn[] indexKeys, IndexColumn[] newIndexKeys) {
		Index edited = index;
		Index loaded = newIndex;
		// The dialog has already renamed the loaded index, so compare under the edited name.
		Index current = new Index();
		// The copy starts from every field of the loaded index.
		current.reset(loaded);
		current.setName(edited.getName());
		current.setTable(edited.getTable());
		// The key arrays are passed crosswise: the loaded keys are compared as old and the edited
		// keys become the keys of any rebuilt index. Because current carries the edited name, no
		// rename statement comes out.
		List<String> sqlList = buildIndexModifyDDL(current, edited, newTableSpace, tableSpace, newIndexKeys, indexKeys);
		// The statements are joined by line separators, and each already ends in ";".
		return String.join(StringUtil.LINE_SEPARATOR, sqlList);
	}

	private static String tsName(TableSpace tableSpace) {
		// A null tablespace and a default choice both give "", so they compare equal.
		return tableSpace == null || isDefault(tableSpace.getName()) ? "" : tableSpace.getName();
	}

	private static String indexKeyText(IndexColumn[] columns) {
		StringBuilder sb = new StringBuilder();
		if (columns != null) {
			for (IndexColumn column : columns) {
				// For example, A ascending and B descending give "A+,B-,". Any change of order or
				// direction changes the text.
				sb.append(column.getName()).append(column.isAsc() ? "+" : "-").append(",");
			}
		}
		return sb.toString();
	}

	@Override
	public void rebuildIndex(Index index) {
		update(buildRebuildIndexDDL(index));
	}

	@Override
	public String buildRebuildIndexDDL(Index index) {
		StringBuilder sql = new StringBuilder("ALTER INDEX ").append(index.getFullName()).append(" REBUILD");
		// Each rebuild type adds its keyword. Any other type adds nothing.
		switch (index.getRebuildType()) {
		case Index.REBUILD_TYPE_NOSORT:
			sql.append(" NOSORT");
			break;
		case Index.REBUILD_TYPE_ONLINE:
			sql.append(" ONLINE");
			break;
		case Index.REBUILD_TYPE_SHARE:
			sql.append(" SHARE");
			break;
		case Index.REBUILD_TYPE_EXCLUSIVE:
			sql.append(" EXCLUSIVE");
			break;
		default:
			break;
		}
		return sql.append(";").toString();
	}

	@Override
	public void resetIndexStatistic(Index index) {
		List<Object> params = new ArrayList<>();
		params.add(index.getSchemaName());
		params.add(index.getName());
		update("call SP_INDEX_STAT_DEINIT(?, ?)", params);
	}

	@Override
	public void updateIndexStatistic(Index index, boolean estimate, boolean hasPercent) {
		List<Object> params = new ArrayList<>();
		params.add(index.getSchemaName());
		params.add(index.getName());
		// The sample argument follows the same rule as updateTableStatistic: 10, AUTO_SAMPLE_SIZE
		// or 100.
		update("call DBMS_STATS.GATHER_INDEX_STATS(?, ?, NULL, " + (estimate ? (hasPercent ? "10" : "DBMS_STATS.AUTO_SAMPLE_SIZE") : "100") + ")",
				params);
	}

	/** Key columns of the index in key order, from the catalog view of index columns. */
	@Override
	public List<IndexColumn> getIndexColumns(Index index) {
		List<Object> params = new ArrayList<>();
		params.add(index.getSchemaName());
		params.add(index.getName());
		// Key order comes from COLUMN_POSITION. DESCEND DESC marks a descending column, and the
		// data type is looked up per column through the subquery.
		return select("select C.COLUMN_NAME, C.DESCEND, (select max(TC.DATA_TYPE) from ALL_TAB_COLUMNS TC where"
				+ " TC.OWNER = C.TABLE_OWNER and TC.TABLE_NAME = C.TABLE_NAME and TC.COLUMN_NAME = C.COLUMN_NAME)"
				+ " from ALL_IND_COLUMNS C where C.INDEX_OWNER = ? and C.INDEX_NAME = ? order by C.COLUMN_POSITION", params,
				new ResultSetProcessor<List<IndexColumn>>() {
					@Override
					public List<IndexColumn> process(ResultSet rs) throws SQLException {
						List<IndexColumn> columns = new ArrayList<>();
						while (rs.next()) {
							IndexColumn column = new IndexColumn();
							column.setName(rs.getString(1));
							column.setAsc(!"DESC".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(2))));
							column.setTypeName(StringUtil.trimToEmpty(rs.getString(3)));
							columns.add(column);
						}
						return columns;
					}
				});
	}

	@Override
	public String getIndexDDL(Index index) {
		// Index DDL comes from the server, by schema and index name.
		return ddlOf("INDEX", index.getName(), index.getSchemaName());
	}

	/** DDL of the table's indexes that no constraint owns. */
	@Override
	public List<String> getTableIndexDDL(Table table) {
		List<String> ddlList = new ArrayList<>();
		for (Index index : getTableIndexes(table)) {
			// System indexes, those with a constraint count above 0, are left out.
			if (!index.isSystem()) {
				ddlList.add(getIndexDDL(index));
			}
		}
		return ddlList;
	}

	@Override
	public void visibleIndex(Index index, boolean visible) {
		update(buildIndexVisibleDDL(index, visible));
	}

	@Override
	public String buildIndexVisibleDDL(Index index, boolean visible) {
		// The text ends in ";", for scripts built from these builders.
		return "ALTER INDEX " + index.getFullName() + (visible ? " VISIBLE" : " INVISIBLE") + ";";
	}

	@Override
	public void monitorIndex(Index index, boolean monitor) {
		// Runs at once and carries no trailing semicolon.
		update("ALTER INDEX " + index.getFullName() + (monitor ? " MONITORING USAGE" : " NOMONITORING USAGE"));
	}

	@Override
	public void renameIndex(Index index, String newName) {
		update(buildIndexRenameDDL(index, newName));
	}

	@Override
	public String buildIndexRenameDDL(Index index, String newName) {
		// The new name goes in as given.
		return "ALTER INDEX " + index.getFullName() + " RENAME TO " + newName + ";";
	}

	@Override
	public void disableIndex(Index index) {
		update(buildIndexDisableDDL(index));
	}

	@Override
	public String buildIndexDisableDDL(Index index) {
		// The index is marked UNUSABLE.
		return "ALTER INDEX " + index.getFullName() + " UNUSABLE;";
	}

	@Override
	public String getOwnerTableSpace(Index index) {
		List<Object> params = new ArrayList<>();
		// By names: an index just created through the dialog has no id yet.
		params.add(index.getSchemaName());
		params.add(index.getTableName());
		params.add(index.getName());
		// max() always returns one row, and a NULL becomes "" through stringProcessor.
		return select("select max(TS.NAME) from SYSOBJECTS I join SYSINDEXES X on X.ID = I.ID join SYSOBJECTS T on I.PID = T.ID"
				+ " join SYSOBJECTS S on T.SCHID = S.ID join V$TABLESPACE TS on TS.ID = X.GROUPID"
				+ " where S.NAME = ? and T.NAME = ? and I.NAME = ?", params, stringProcessor());
	}

	// ---------------------------------------------------------------- keys

	private static String actionText(int action) {
		// Any action other than cascade, set null or set default is written as NO ACTION.
		switch (action) {
		case ForeignKey.CASCADE:
			return "CASCADE";
		case ForeignKey.SET_NULL:
			return "SET NULL";
		case ForeignKey.SET_DEFAULT:
			return "SET DEFAULT";
		default:
			return "NO ACTION";
		}
	}

	/** FACTION holds the update action then the delete action, one letter each. */
	private static int actionCode(char c) {
		// C, N and D map to cascade, set null and set default. Any other letter is no action.
		switch (c) {
		case 'C':
			return ForeignKey.CASCADE;
		case 'N':
			return ForeignKey.SET_NULL;
		case 'D':
			return ForeignKey.SET_DEFAULT;
		default:
			return ForeignKey.NO_ACTION;
		}
	}

	/** Constraint rows of one kind ('P', 'F', 'C' or 'U'), read into the model the factory makes. */
	private <T extends DatabaseObject> List<T> selectConstraints(final String type, String condition, List<Object> params,
			final Table fixedTable, OrderByObject orderBy, long offset, long limit) {
		// The kind letter goes into the text itself, and only the fixed letters P, F, C and U are
		// passed in from this class.
		StringBuilder sql = new StringBuilder(CONS_SELECT).append(" and K.TYPE$ = '").append(type).append("'");
		// Conditions start with " and ", which CONS_SELECT's "where 1 = 1" allows.
		if (condition != null) {
			sql.append(condition);
		}
		// Per-table lookups pass offset 0 and limit 0 to CatalogFilter.page, while the listings
		// pass the caller's values.
		CatalogFilter.order(sql, orderBy, CONS_ORDER_COLUMNS, "O.NAME");
		return select(CatalogFilter.page(sql.toString(), offset, limit), params, new ResultSetProcessor<List<T>>() {
			@SuppressWarnings("unchecked")
			@Override
			public List<T> process(ResultSet rs) throws SQLException {
				List<T> list = new ArrayList<>();
				while (rs.next()) {
					// Without a fixed table, each constraint gets a Table and Schema holding only
					// ids and names.
					Table table = fixedTable != null ? fixedTable
							: newTable(rs.getString(4), rs.getString(5), newSchema(rs.getString(6), rs.getString(7)));
					// Only N marks a constraint disabled. A null or any other value reads as
					// enabled.
					boolean enable = !"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(9)));
					DatabaseObject object;
					switch (type) {
					case "P": {
						PrimaryKey key = new PrimaryKey();
						key.setTable(table);
						// INDEXID, column 10, is the key's index id.
						key.setPrimaryIndexID(rs.getInt(10));
						object = key;
						break;
					}
					case "F": {
						ForeignKey key = new ForeignKey();
						key.setTable(table);
						// For example, FACTION CN gives update cascade and delete set null. Text
						// shorter than two letters leaves the model's defaults.
						String actions = StringUtil.trimToEmpty(rs.getString(13));
						if (actions.length() >= 2) {
							key.setUpdateAction(actionCode(actions.charAt(0)));
							key.setDeleteAction(actionCode(actions.charAt(1)));
						}
						object = key;
						break;
					}
					case "C": {
						CheckConstraint constraint = new CheckConstraint();
						constraint.setTable(table);
						// Column 11 holds the check text.
						constraint.setConstraintExpr(StringUtil.trimToEmpty(rs.getString(11)));
						object = constraint;
						break;
					}
					// Every letter other than P, F and C builds a UniqueConstraint, and only U
					// reaches this branch from this class.
					default: {
						UniqueConstraint constraint = new UniqueConstraint();
						constraint.setTable(table);
						object = constraint;
						break;
					}
					}
					object.setId(rs.getString(1));
					object.setName(rs.getString(2));
					object.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					object.setEnable(enable);
					// The unchecked cast holds as long as each caller's T matches the letter it
					// passes.
					list.add((T) object);
				}
				return list;
			}
		});
	}

	private static String tableCondition(List<Object> params, Table table) {
		// The id is added to params before the condition text is returned, so this call must come
		// before any later parameter.
		params.add(Long.valueOf(table.getId()));
		return " and T.ID = ?";
	}

	private static String filterCondition(List<Object> params, String schemaName, boolean schName, boolean schLike,
			String tableSymbol, boolean tabName, boolean tabLike, String symbol, boolean name, boolean like) {
		StringBuilder sql = new StringBuilder();
		CatalogFilter.symbol(sql, params, schemaName, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, tableSymbol, tabName, tabLike, "T.NAME", "T.ID");
		// The O alias filters on the constraint object's own name or id.
		CatalogFilter.symbol(sql, params, symbol, name, like, "O.NAME", "O.ID");
		return sql.toString();
	}

	private int countConstraints(String type, String condition, List<Object> params) {
		// Counts with the same kind and filter, without ordering or paging.
		return select("select count(*) from (" + CONS_SELECT + " and K.TYPE$ = '" + type + "'" + condition + ")", params,
				intProcessor());
	}

	/** Column names of a constraint, in key order. */
	private List<String> constraintColumnNames(String schemaName, String constraintName) {
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(constraintName);
		// Column names come from ALL_CONS_COLUMNS by owner and constraint name, in POSITION order.
		return select("select COLUMN_NAME from ALL_CONS_COLUMNS where OWNER = ? and CONSTRAINT_NAME = ? order by POSITION",
				params, AdminSql.firstColumn());
	}

	private List<Column> namedColumns(Table table, List<String> names) {
		List<Column> result = new ArrayList<>();
		List<Column> columns = selectColumns(table, null);
		// The result follows the order of the names. A name with no matching column is dropped,
		// and the table's columns are queried once per call.
		for (String name : names) {
			for (Column column : columns) {
				if (column.getName().equals(name)) {
					result.add(column);
				}
			}
		}
		return result;
	}

	@Override
	public PrimaryKey getPrimaryKey(Table table) {
		List<Object> params = new ArrayList<>();
		// The first primary key row wins, and null comes back when the table has none.
		List<PrimaryKey> keys = selectConstraints("P", tableCondition(params, table), params, table, null, 0, 0);
		return keys.isEmpty() ? null : keys.get(0);
	}

	@Override
	public int getPrimaryKeyCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition) {
		List<Object> params = new ArrayList<>();
		return countConstraints("P", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params);
	}

	@Override
	public List<PrimaryKey> getPrimayKey(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		// Lists primary keys with the shared schema, table and name filters, ordered and paged.
		return selectConstraints("P", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params, null, orderBy, offset, limit);
	}

	@Override
	public List<ForeignKey> getForeignKey(Table table) {
		List<Object> params = new ArrayList<>();
		return selectConstraints("F", tableCondition(params, table), params, table, null, 0, 0);
	}

	@Override
	public int getForeignKeyCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition) {
		List<Object> params = new ArrayList<>();
		return countConstraints("F", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params);
	}

	@Override
	public List<ForeignKey> getForeignKey(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		return selectConstraints("F", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params, null, orderBy, offset, limit);
	}

	/** Re-reads the id of a foreign key by its table and name, after it was created. */
	@Override
	public void updateForeignKeyId(ForeignKey foreignKey) {
		List<Object> params = new ArrayList<>();
		// Matches by the table's id and the key's exact name. The id is left as it was when
		// nothing is found.
		params.add(Long.valueOf(foreignKey.getTable().getId()));
		params.add(foreignKey.getName());
		List<ForeignKey> keys = selectConstraints("F", " and T.ID = ? and O.NAME = ?", params, foreignKey.getTable(), null,
				0, 0);
		if (!keys.isEmpty()) {
			foreignKey.setId(keys.get(0).getId());
		}
	}

	@Override
	public void createPrimayKey(PrimaryKey primaryKey, String[] columns) {
		update(buildPrimaryKeyCreateDDL(primaryKey, columns));
	}

	@Override
	public String buildPrimaryKeyCreateDDL(PrimaryKey primaryKey, String[] columns) {
		// The CONSTRAINT clause is only added when the key has a name; otherwise the server names
		// it.
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(primaryKey.getTable().getFullName()).append(" ADD");
		if (StringUtil.isNotEmpty(primaryKey.getName())) {
			sql.append(" CONSTRAINT ").append(primaryKey.getFullName());
		}
		sql.append(primaryKey.isClusterIndex() ? " CLUSTER" : "");
		sql.append(" PRIMARY KEY(").append(joinQuoted(columns)).append(");");
		return sql.toString();
	}

	@Override
	public void createForeignKey(ForeignKey foreignKey, Table refPTable, String[] refPCols, Table refCTable,
			String[] refCCols) {
		update(buildForeignKeyCreateDDL(foreignKey, refPTable, refPCols, refCTable, refCCols));
	}

	/** The key's own table and columns come first, the referenced table and columns second. */
	@Override
	public String buildForeignKeyCreateDDL(ForeignKey foreignKey, Table refPTable, String[] refPCols, Table refCTable,
			String[] refCCols) {
		// Both tables resolve their schema through schemaNameOf.
		return buildForeignKeyCreateDDL(foreignKey, schemaNameOf(refPTable), refPTable.getName(), refPCols,
				schemaNameOf(refCTable), refCTable.getName(), refCCols);
	}

	@Override
	public String buildForeignKeyCreateDDL(ForeignKey foreignKey, String refPTableschemaName, String refPTableName,
			String[] tablePKeys, String refCTableschemaName, String refCTableName, String[] tableFKeys) {
		// The first table gets the ALTER and owns the key columns, and the second is the
		// referenced table.
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(qualified(refPTableschemaName, refPTableName))
				.append(" ADD");
		if (StringUtil.isNotEmpty(foreignKey.getName())) {
			sql.append(" CONSTRAINT ").append(foreignKey.getFullName());
		}
		sql.append(" FOREIGN KEY(").append(joinQuoted(tablePKeys)).append(") REFERENCES ")
				.append(qualified(refCTableschemaName, refCTableName)).append("(").append(joinQuoted(tableFKeys)).append(")");
		// ON UPDATE and ON DELETE are only written for actions other than no action.
		if (foreignKey.getUpdateAction() != ForeignKey.NO_ACTION) {
			sql.append(" ON UPDATE ").append(actionText(foreignKey.getUpdateAction()));
		}
		if (foreignKey.getDeleteAction() != ForeignKey.NO_ACTION) {
			sql.append(" ON DELETE ").append(actionText(foreignKey.getDeleteAction()));
		}
		if (foreignKey.isEnableIndex()) {
			sql.append(" WITH INDEX");
		}
		sql.append(";");
		return sql.toString();
	}

	@Override
	public List<String> getPrimaryKeyColumns(Table table, boolean visible) {
		// Runs two queries: the key, then its columns. A table without a primary key gives an
		// empty list.
		PrimaryKey key = getPrimaryKey(table);
		if (key == null) {
			return new ArrayList<>();
		}
		List<String> names = constraintColumnNames(schemaNameOf(table), key.getName());
		if (visible) {
			// With visible set, system columns whose names end in $ are dropped.
			names.removeIf(name -> name.endsWith("$"));
		}
		return names;
	}

	@Override
	public List<List<String>> getPrimaryKeyColumnsWithType(Table table) {
		// The pairs follow table column order, not key order.
		List<String> keyColumns = getPrimaryKeyColumns(table, false);
		List<List<String>> list = new ArrayList<>();
		for (List<String> column : getColumnNamesWithType(table)) {
			if (keyColumns.contains(column.get(0))) {
				list.add(column);
			}
		}
		return list;
	}

	@Override
	public List<List<String>> getPrimaryKeyColumnsWithType(String schemaName, String tableName) {
		// A table that cannot be found gives an empty list rather than null.
		Table table = getTableByName(schemaName, tableName);
		return table == null ? new ArrayList<List<String>>() : getPrimaryKeyColumnsWithType(table);
	}

	/** The table the key references: the owner of the referenced index. */
	@Override
	public Table getForeignKeyRefTable(ForeignKey foreignKey) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(foreignKey.getId()));
		// The owner of the referenced index is read as text, and no result gives null.
		String tableId = select("select RI.PID from SYSCONS K join SYSOBJECTS RI on RI.ID = K.FINDEXID where K.ID = ?",
				params, stringProcessor());
		return StringUtil.isEmpty(tableId) ? null : getTableById(tableId);
	}

	/** Tables whose foreign keys reference this table (its referenced side, as the callers read it). */
	@Override
	public List<Table> getForeignKeyRefedTables(Table table) {
		return getTablesReferringToMe(table.getId());
	}

	/** Tables whose foreign keys reference the table with this id. */
	@Override
	public List<Table> getTablesReferringToMe(String tableId) {
		// Any table with a foreign key whose referenced index belongs to the given table is
		// listed, including the table itself for a self reference.
		StringBuilder sql = new StringBuilder(TABLE_SELECT).append(" and T.ID in (select K.TABLEID from SYSCONS K"
				+ " join SYSOBJECTS RI on RI.ID = K.FINDEXID where K.TYPE$ = 'F' and RI.PID = ?)");
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(tableId));
		return select(sql.toString(), params, tableProcessor(null));
	}

	@Override
	public List<String> getForeignKeyColumnNames(ForeignKey foreignKey) {
		return constraintColumnNames(foreignKey.getSchemaName(), foreignKey.getName());
	}

	@Override
	public List<Column> getForeignKeyColumns(ForeignKey foreignKey) {
		return namedColumns(foreignKey.getTable(), getForeignKeyColumnNames(foreignKey));
	}

	/** Columns of the referenced index, in key order. */
	@Override
	public List<String> getForeignKeyRefColumnNames(ForeignKey foreignKey) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(foreignKey.getId()));
		// Reads the referenced index's columns in key order, joining through its schema to
		// ALL_IND_COLUMNS.
		return select("select C.COLUMN_NAME from SYSCONS K join SYSOBJECTS RI on RI.ID = K.FINDEXID"
				+ " join SYSOBJECTS RS on RI.SCHID = RS.ID join ALL_IND_COLUMNS C on C.INDEX_OWNER = RS.NAME"
				+ " and C.INDEX_NAME = RI.NAME where K.ID = ? order by C.COLUMN_POSITION", params, AdminSql.firstColumn());
	}

	@Override
	public List<Column> getForeignKeyRefColumns(ForeignKey foreignKey) {
		Table refTable = getForeignKeyRefTable(foreignKey);
		// Gives an empty list when the referenced table cannot be found.
		return refTable == null ? new ArrayList<Column>()
				: namedColumns(refTable, getForeignKeyRefColumnNames(foreignKey));
	}

	/**
	 * The primary key dialog passes the edited key with the new column list first and the loaded
	 * column list second: the old key is dropped and the new one added when the columns differ,
	 * and only renamed otherwise.
	 */
	@Override
	public String buildPrimaryKeyModifyDDL(PrimaryKey curPrimaryKey, String[] newPrimaryKey, String[] addPrimaryKey) {
		// The loaded key is read again from the catalog, so its name is the one the server holds
		// now.
		PrimaryKey loaded = getPrimaryKey(curPrimaryKey.getTable());
		String loadedName = loaded == null ? null : loaded.getName();
		StringBuilder sql = new StringBuilder();
		// Arrays.equals compares element by element, in order. For example, new [ID, CODE] against
		// loaded [ID] drops the old key and adds the new one, while the same columns in another
		// order also count as changed.
		if (!Arrays.equals(newPrimaryKey, addPrimaryKey)) {
			if (loadedName != null) {
				sql.append("ALTER TABLE ").append(curPrimaryKey.getTable().getFullName()).append(" DROP CONSTRAINT ")
						.append(q(loadedName)).append(";").append(StringUtil.LINE_SEPARATOR);
			}
			sql.append(buildPrimaryKeyCreateDDL(curPrimaryKey, newPrimaryKey));
		} else if (loadedName != null && !loadedName.equals(curPrimaryKey.getName())) {
			sql.append("ALTER TABLE ").append(curPrimaryKey.getTable().getFullName()).append(" RENAME CONSTRAINT ")
					.append(q(loadedName)).append(" TO ").append(curPrimaryKey.getFullName()).append(";");
		}
		return sql.toString();
	}

	@Override
	public void modifyPrimayKey(PrimaryKey curPrimaryKey, String[] newPrimaryKey, String[] addPrimaryKey) {
		// executeStatements splits the drop and add statements and runs them in order.
		executeStatements(buildPrimaryKeyModifyDDL(curPrimaryKey, newPrimaryKey, addPrimaryKey));
	}

	/** Runs DDL text holding several statements, one per line ending in a semicolon. */
	private void executeStatements(String ddl) {
		List<String> sqlList = new ArrayList<>();
		// Splits on ";" followed by a line separator, then strips a last ";". For example, "A;" +
		// separator + "B;" gives A and B, and empty pieces are dropped.
		for (String sql : ddl.split(";" + StringUtil.LINE_SEPARATOR)) {
			String s = sql.trim();
			if (s.endsWith(";")) {
				s = s.substring(0, s.length() - 1);
			}
			if (!s.isEmpty()) {
				sqlList.add(s);
			}
		}
		executes(sqlList);
	}

	/**
	 * The foreign key dialog passes the edited key, its columns, the referenced table and columns,
	 * and the loaded key; the loaded key is dropped and the edited one added.
	 */
	@Override
	public void modifyForeignKey(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable) {
		// Reads the loaded key's own columns from the catalog through the five-argument builder.
		executeStatements(buildForeignKeyModifyDDL(foreignKey, refPTableColumnNames, refPTable, refCTableColumnNames,
				refCTable));
	}

	@Override
	public String buildForeignKeyModifyDDL(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable, String[] refPTableColumnNames2) {
		ForeignKey loaded = refCTable;
		Table loadedRefTable = getForeignKeyRefTable(loaded);
		// Unchanged means the same key columns, the same referenced columns and table, and the
		// same update and delete actions. A referenced table that can no longer be found always
		// counts as changed.
		boolean same = Arrays.equals(refPTableColumnNames, refPTableColumnNames2)
				&& Arrays.equals(refCTableColumnNames, getForeignKeyRefColumnNames(loaded).toArray(new String[0]))
				&& loadedRefTable != null && StringUtil.equals(loadedRefTable.getName(), refPTable.getName())
				&& StringUtil.equals(schemaNameOf(loadedRefTable), schemaNameOf(refPTable))
				&& loaded.getUpdateAction() == foreignKey.getUpdateAction()
				&& loaded.getDeleteAction() == foreignKey.getDeleteAction();
		if (same) {
			return "";
		}
		Table ownTable = loaded.getTable();
		// The loaded key is dropped from its own table, and the edited key is then added to that
		// same table.
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(ownTable.getFullName()).append(" DROP CONSTRAINT ")
				.append(loaded.getFullName()).append(";").append(StringUtil.LINE_SEPARATOR);
		sql.append(buildForeignKeyCreateDDL(foreignKey, schemaNameOf(ownTable), ownTable.getName(), refPTableColumnNames,
				schemaNameOf(refPTable), refPTable.getName(), refCTableColumnNames));
		return sql.toString();
	}

	@Override
	public String buildForeignKeyModifyDDL(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable) {
		// The loaded key's own columns, read from the catalog, are the comparison base.
		return buildForeignKeyModifyDDL(foreignKey, refPTableColumnNames, refPTable, refCTableColumnNames, refCTable,
				getForeignKeyColumnNames(refCTable).toArray(new String[0]));
	}

	@Override
	public void dropKey(Key key, boolean cascade) {
		update(buildKeyDropDDL(key, cascade));
	}

	@Override
	public String buildKeyDropDDL(Key key, boolean cascade) {
		// CASCADE is added only when asked for.
		return new StringBuilder("ALTER TABLE ").append(key.getTable().getFullName()).append(" DROP CONSTRAINT ")
				.append(key.getFullName()).append(cascade ? " CASCADE;" : ";").toString();
	}

	@Override
	public void renameKey(Key key, String newName) {
		update(buildKeyRenameDDL(key, newName));
	}

	@Override
	public String buildKeyRenameDDL(Key key, String newName) {
		// The old name is quoted, and the new name goes in as given.
		return new StringBuilder("ALTER TABLE ").append(key.getTable().getFullName()).append(" RENAME CONSTRAINT ")
				.append(q(key.getName())).append(" TO ").append(newName).append(";").toString();
	}

	// ---------------------------------------------------------------- constraints

	@Override
	public void renameConstraint(Constraint object, String newName) {
		update(buildConstraintRenameDDL(object, newName));
	}

	@Override
	public String buildConstraintRenameDDL(Constraint object, String newName) {
		// The same form as buildKeyRenameDDL, for constraints.
		return new StringBuilder("ALTER TABLE ").append(object.getTable().getFullName()).append(" RENAME CONSTRAINT ")
				.append(q(object.getName())).append(" TO ").append(newName).append(";").toString();
	}

	private static Table ownerOf(DatabaseObject object) {
		// Keys answer through Key.getTable. Everything else is cast to Constraint, so any other
		// DatabaseObject throws ClassCastException.
		if (object instanceof Key) {
			return ((Key) object).getTable();
		}
		return ((Constraint) object).getTable();
	}

	@Override
	public void enableConstraint(DatabaseObject object) {
		update(buildResetConstraintValidDDL(ownerOf(object), object.getName(), true));
	}

	@Override
	public void disableConstraint(DatabaseObject object) {
		update(buildResetConstraintValidDDL(ownerOf(object), object.getName(), false));
	}

	@Override
	public String buildResetConstraintValidDDL(Table table, String constraintName, boolean enable) {
		// The constraint name is quoted here, unlike the full names the drop builders use.
		return new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(enable ? " ENABLE" : " DISABLE")
				.append(" CONSTRAINT ").append(q(constraintName)).append(";").toString();
	}

	@Override
	public List<CheckConstraint> getCheckConstraints(Table table) {
		List<Object> params = new ArrayList<>();
		// Check constraints of one table.
		return selectConstraints("C", tableCondition(params, table), params, table, null, 0, 0);
	}

	@Override
	public List<CheckConstraint> getCheckConstraints(String schemaName, boolean tableNameOnly, boolean highOrder,
			String objectName, boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean showPartition, long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		return selectConstraints("C", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params, null, orderBy, offset, limit);
	}

	@Override
	public int getCheckConstraintsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition) {
		List<Object> params = new ArrayList<>();
		return countConstraints("C", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params);
	}

	@Override
	public List<Column> getCheckConstraintColumns(CheckConstraint constraint) {
		return namedColumns(constraint.getTable(), constraintColumnNames(constraint.getSchemaName(), constraint.getName()));
	}

	@Override
	public List<UniqueConstraint> getUniqueConstraints(Table table) {
		List<Object> params = new ArrayList<>();
		// Each constraint costs one more query for its columns, resolved through the table's
		// schema.
		List<UniqueConstraint> list = selectConstraints("U", tableCondition(params, table), params, table, null, 0, 0);
		for (UniqueConstraint constraint : list) {
			constraint.setColumns(constraintColumnNames(schemaNameOf(table), constraint.getName()).toArray(new String[0]));
		}
		return list;
	}

	@Override
	public List<UniqueConstraint> getUniqueConstraints(String schemaName, boolean tableNameOnly, boolean highOrder,
			String objectName, boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean showPartition, long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		List<UniqueConstraint> list = selectConstraints("U", filterCondition(params, schemaName, tableNameOnly, highOrder,
				objectName, containPrefix, startWith, initialName, onlyVisible, showPartition), params, null, orderBy,
				offset, limit);
		for (UniqueConstraint constraint : list) {
			// In listings the schema comes from each constraint's own model.
			constraint.setColumns(constraintColumnNames(constraint.getSchemaName(), constraint.getName()).toArray(new String[0]));
		}
		return list;
	}

	@Override
	public int getUniqueConstraintsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition) {
		List<Object> params = new ArrayList<>();
		return countConstraints("U", filterCondition(params, schemaName, tableNameOnly, highOrder, objectName,
				containPrefix, startWith, initialName, onlyVisible, showPartition), params);
	}

	@Override
	public List<Column> getUniqueConstraintColumns(UniqueConstraint constraint) {
		return namedColumns(constraint.getTable(), getUniqueConstraintColumnNames(constraint, constraint.getSchemaName()));
	}

	@Override
	public List<String> getUniqueConstraintColumnNames(UniqueConstraint constraint, String ownerName) {
		return constraintColumnNames(ownerName, constraint.getName());
	}

	@Override
	public void createCheckConstraint(CheckConstraint constraint) {
		update(buildCheckConstraintCreateDDL(constraint));
	}

	@Override
	public String buildCheckConstraintCreateDDL(CheckConstraint constraint) {
		// The CONSTRAINT clause is only written for a named constraint.
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(constraint.getTable().getFullName()).append(" ADD");
		if (StringUtil.isNotEmpty(constraint.getName())) {
			sql.append(" CONSTRAINT ").append(constraint.getFullName());
		}
		// The check expression goes in as the dialog wrote it.
		sql.append(" CHECK(").append(constraint.getConstraintExpr()).append(");");
		return sql.toString();
	}

	@Override
	public void createUniqueConstraint(UniqueConstraint constraint) {
		update(buildUniqueConstraintCreateDDL(constraint));
	}

	@Override
	public String buildUniqueConstraintCreateDDL(UniqueConstraint constraint) {
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(constraint.getTable().getFullName()).append(" ADD");
		if (StringUtil.isNotEmpty(constraint.getName())) {
			sql.append(" CONSTRAINT ").append(constraint.getFullName());
		}
		sql.append(" UNIQUE(").append(joinQuoted(constraint.getColumns())).append(")");
		// The USING INDEX TABLESPACE clause is only written for a chosen tablespace.
		if (!isDefault(constraint.getIndexTableSpace())) {
			sql.append(" USING INDEX TABLESPACE ").append(q(constraint.getIndexTableSpace()));
		}
		sql.append(";");
		return sql.toString();
	}

	@Override
	public void modifyCheckConstraint(CheckConstraint originalConstraint, CheckConstraint modifiedConstraint) {
		executeStatements(buildCheckConstraintModifyDDL(originalConstraint, modifiedConstraint));
	}

	/**
	 * A check changes by dropping it and adding it again; the table dialog passes the edited
	 * constraint first, the loaded one second.
	 */
	@Override
	public String buildCheckConstraintModifyDDL(CheckConstraint originalConstraint, CheckConstraint modifiedConstraint) {
		CheckConstraint edited = originalConstraint;
		CheckConstraint loaded = modifiedConstraint;
		// Only the expression text is compared, and identical text gives "".
		if (StringUtil.equals(edited.getConstraintExpr(), loaded.getConstraintExpr())) {
			return "";
		}
		// Drop and add are joined by a line separator after the drop's ";", which is the form
		// executeStatements splits.
		return buildConstraintDropDDL(edited, false) + StringUtil.LINE_SEPARATOR + buildCheckConstraintCreateDDL(edited);
	}

	@Override
	public void modifyUniqueConstraint(UniqueConstraint originalConstraint, UniqueConstraint modifiedConstraint) {
		executeStatements(buildUniqueConstraintModifyDDL(originalConstraint, modifiedConstraint));
	}

	/** Same order as the check form: edited first, loaded second; changed columns drop and re-add it. */
	@Override
	public String buildUniqueConstraintModifyDDL(UniqueConstraint originalConstraint, UniqueConstraint modifiedConstraint) {
		UniqueConstraint edited = originalConstraint;
		UniqueConstraint loaded = modifiedConstraint;
		// Columns are compared in order, and the index tablespaces are compared as well.
		if (Arrays.equals(edited.getColumns(), loaded.getColumns())
				&& StringUtil.equals(edited.getIndexTableSpace(), loaded.getIndexTableSpace())) {
			return "";
		}
		return buildConstraintDropDDL(edited, false) + StringUtil.LINE_SEPARATOR + buildUniqueConstraintCreateDDL(edited);
	}

	@Override
	public void dropConstraint(Constraint constraint, boolean cascade) {
		update(buildConstraintDropDDL(constraint, cascade));
	}

	@Override
	public String buildConstraintDropDDL(Constraint constraint, boolean cascade) {
		return new StringBuilder("ALTER TABLE ").append(constraint.getTable().getFullName()).append(" DROP CONSTRAINT ")
				.append(constraint.getFullName()).append(cascade ? " CASCADE;" : ";").toString();
	}

	@Override
	public void dropTableConstraint(Table table, String objectType, boolean cascade) {
		update(buildTableConstriantDropDDL(table, objectType, cascade));
	}

	/** objectType is PRIMARY KEY or the constraint kind the statement drops from the table. */
	@Override
	public String buildTableConstriantDropDDL(Table table, String objectType, boolean cascade) {
		// The objectType text goes in as given.
		return new StringBuilder("ALTER TABLE ").append(table.getFullName()).append(" DROP ").append(objectType)
				.append(cascade ? " CASCADE;" : ";").toString();
	}

	// ---------------------------------------------------------------- external tables

	private static final String EXTERNAL_SELECT = "select T.ID, T.NAME, T.CRTDATE, S.ID, S.NAME, C.COMMENT$,"
			+ " E.DEFAULT_DIRECTORY_NAME, (select max(L.LOCATION) from ALL_EXTERNAL_LOCATIONS L where L.OWNER = S.NAME"
			+ " and L.TABLE_NAME = T.NAME), E.ACCESS_PARAMETERS"
			+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
			+ " join ALL_EXTERNAL_TABLES E on E.OWNER = S.NAME and E.TABLE_NAME = T.NAME"
			+ " left join SYSTABLECOMMENTS C on C.SCHNAME = S.NAME and C.TVNAME = T.NAME"
			+ " where T.TYPE$ = 'SCHOBJ' and T.SUBTYPE$ = 'UTAB'";

	/**
	 * Rows follow EXTERNAL_SELECT by position: 1 to 5 id, name, created, schema id and name, then
	 * 6 comment, 7 default directory, 8 location, 9 access parameters.
	 */
	private ResultSetProcessor<List<ExternalTable>> externalTableProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<ExternalTable>>() {
			@Override
			public List<ExternalTable> process(ResultSet rs) throws SQLException {
				List<ExternalTable> tables = new ArrayList<>();
				while (rs.next()) {
					ExternalTable table = new ExternalTable();
					table.setId(rs.getString(1));
					table.setName(rs.getString(2));
					table.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					table.setSchema(fixedSchema != null ? fixedSchema : newSchema(rs.getString(4), rs.getString(5)));
					table.setComment(StringUtil.trimToEmpty(rs.getString(6)));
					String dir = StringUtil.trimToEmpty(rs.getString(7));
					String location = StringUtil.trimToEmpty(rs.getString(8));
					String params = StringUtil.trimToEmpty(rs.getString(9));
					// A directory names the file inside it; otherwise the location is a path.
					if (StringUtil.isNotEmpty(dir)) {
						table.setDir(dir);
						table.setDirFile(location);
						// The creation style comes from what the row holds: a directory with no
						// parameters gives 2, with parameters 4, and a path gives 1 or 3. These
						// are the codes buildExternalSource reads back.
						table.setCreateStyle(StringUtil.isEmpty(params) ? 2 : 4);
					} else {
						table.setPath(location);
						table.setCreateStyle(StringUtil.isEmpty(params) ? 1 : 3);
					}
					table.setParams(params);
					tables.add(table);
				}
				return tables;
			}
		};
	}

	@Override
	public List<ExternalTable> getExternalTables(Schema schema, boolean containViewOwner) {
		StringBuilder sql = new StringBuilder(EXTERNAL_SELECT);
		List<Object> params = new ArrayList<>();
		// A null schema lists the external tables of every schema.
		appendSchema(sql, params, schema);
		sql.append(" order by T.NAME");
		return select(sql.toString(), params, externalTableProcessor(schema));
	}

	/** The schema symbol with its name and like flags, then the table symbol with its own. */
	@Override
	public List<ExternalTable> getExternalTables(String schemaName, boolean containViewOwner, boolean tableNameOnly,
			String objectName, boolean containPrefix, boolean onlyVisible, boolean showPartition, OrderByObject orderBy) {
		StringBuilder sql = new StringBuilder(EXTERNAL_SELECT);
		List<Object> params = new ArrayList<>();
		// The public flags land positionally: containViewOwner and tableNameOnly are the schema
		// flags, containPrefix and onlyVisible the table flags.
		CatalogFilter.symbol(sql, params, schemaName, containViewOwner, tableNameOnly, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, objectName, containPrefix, onlyVisible, "T.NAME", "T.ID");
		// TABLE_ORDER_COLUMNS fits here because EXTERNAL_SELECT uses the same T, S and C aliases.
		CatalogFilter.order(sql, orderBy, TABLE_ORDER_COLUMNS, "T.NAME");
		return select(sql.toString(), params, externalTableProcessor(null));
	}

	@Override
	public void createExternalTable(ExternalTable externalTable, SQLColumn[] columns) {
		executes(buildExternalTableCreateDDL(externalTable, columns, true));
	}

	/**
	 * Creation styles: 1 a control file path, 2 a control file in a directory, 3 a data file path
	 * with parameters, 4 a data file in a directory with parameters.
	 */
	@Override
	public List<String> buildExternalTableCreateDDL(ExternalTable externalTable, SQLColumn[] columns,
			boolean addExternEnable) {
		List<String> sqlList = new ArrayList<>();
		StringBuilder sql = new StringBuilder("CREATE EXTERNAL TABLE ").append(externalTable.getFullName())
				.append(StringUtil.LINE_SEPARATOR).append("(");
		boolean first = true;
		// External columns carry only name and type, with no defaults or constraints.
		for (SQLColumn column : columns) {
			sql.append(first ? "" : ",").append(StringUtil.LINE_SEPARATOR).append(q(column.getName())).append(" ")
					.append(buildTypeText(column));
			first = false;
		}
		sql.append(")").append(StringUtil.LINE_SEPARATOR).append(buildExternalSource(externalTable));
		sqlList.add(sql.toString());
		// addExternEnable decides whether the comment statement is added at all.
		if (addExternEnable && StringUtil.isNotEmpty(externalTable.getComment())) {
			sqlList.add(new StringBuilder("COMMENT ON TABLE ").append(externalTable.getFullName()).append(" IS ")
					.append(lit(externalTable.getComment())).toString());
		}
		return sqlList;
	}

	private static String buildExternalSource(ExternalTable table) {
		StringBuilder sql = new StringBuilder("FROM ");
		// Style 2 names a directory and file, 3 a data file path, and 4 a data file in a
		// directory. Any other style writes the path literal alone.
		switch (table.getCreateStyle()) {
		case 2:
			sql.append("DEFAULT DIRECTORY ").append(q(table.getDir())).append(" LOCATION (").append(lit(table.getDirFile()))
					.append(")");
			break;
		case 3:
			sql.append("DATAFILE ").append(lit(table.getPath()));
			break;
		case 4:
			sql.append("DATAFILE DEFAULT DIRECTORY ").append(q(table.getDir())).append(" LOCATION (")
					.append(lit(table.getDirFile())).append(")");
			break;
		default:
			sql.append(lit(table.getPath()));
			break;
		}
		// PARAMETERS is only written for data file styles that have parameter text.
		if ((table.getCreateStyle() == 3 || table.getCreateStyle() == 4) && StringUtil.isNotEmpty(table.getParams())) {
			sql.append(" PARAMETERS(").append(table.getParams()).append(")");
		}
		return sql.toString();
	}

	@Override
	public void modifyExternalTable(ExternalTable externalTable, ExternalTable modifiedTable, SQLColumn[] addColumns,
			SQLColumn[] dropColumns) {
		executes(buildExternalTableModifyDDL(externalTable, modifiedTable, addColumns, dropColumns, true));
	}

	/**
	 * The external table dialog passes the edited table, the loaded one, the edited columns and
	 * the loaded columns: a changed source replaces the whole definition, otherwise columns that
	 * went away are dropped and new ones added.
	 */
	@Override
	public List<String> buildExternalTableModifyDDL(ExternalTable externalTable, ExternalTable modifiedTable,
			SQLColumn[] addColumns, SQLColumn[] dropColumns, boolean addExternEnable) {
		ExternalTable edited = externalTable;
		ExternalTable loaded = modifiedTable;
		List<String> sqlList = new ArrayList<>();
		// The sources are compared as generated text. For example, a changed directory gives one
		// ALTER carrying the whole edited source.
		if (!buildExternalSource(edited).equals(buildExternalSource(loaded))) {
			sqlList.add(new StringBuilder("ALTER EXTERNAL TABLE ").append(loaded.getFullName()).append(" ")
					.append(buildExternalSource(edited)).toString());
		}
		List<String> editedNames = new ArrayList<>();
		for (SQLColumn column : addColumns) {
			editedNames.add(column.getName());
		}
		List<String> loadedNames = new ArrayList<>();
		for (SQLColumn column : dropColumns) {
			loadedNames.add(column.getName());
			// For example, loaded [A, B] and edited [B, C] drop A and add C. B is kept even if its
			// type changed, since only names are compared.
			if (!editedNames.contains(column.getName())) {
				sqlList.add(new StringBuilder("ALTER EXTERNAL TABLE ").append(loaded.getFullName()).append(" DROP COLUMN ")
						.append(q(column.getName())).toString());
			}
		}
		for (SQLColumn column : addColumns) {
			if (!loadedNames.contains(column.getName())) {
				sqlList.add(new StringBuilder("ALTER EXTERNAL TABLE ").append(loaded.getFullName()).append(" ADD COLUMN ")
						.append(q(column.getName())).append(" ").append(buildTypeText(column)).toString());
			}
		}
		// The comment is compared trimmed and only written when addExternEnable is set.
		if (addExternEnable && !StringUtil.equals(StringUtil.trimToEmpty(edited.getComment()),
				StringUtil.trimToEmpty(loaded.getComment()))) {
			sqlList.add(new StringBuilder("COMMENT ON TABLE ").append(loaded.getFullName()).append(" IS ")
					.append(lit(StringUtil.trimToEmpty(edited.getComment()))).toString());
		}
		return sqlList;
	}

	// ---------------------------------------------------------------- partition management

	@Override
	public void managerPartition(Table table, List<PartitionModel> selectPartitionModels,
			List<String> selectSubPartitionModels, String partitionName, List<String> partitionValues,
			List<PartitionModel> updatePartitions, String eleType, String limitType, String sum,
			boolean autoAddSubpartition, String tableSpaceId, String compresStr, String unlogStr) {
		// The arguments land positionally: the add list, the drop names, the split name, its
		// values and the new partitions, then eleType, limitType and sum as the merge name and its
		// two parts, the boolean as mergeByPart, and the last three strings as the exchange
		// partition, schema and table.
		executes(buildPartitionManager(table, selectPartitionModels, selectSubPartitionModels, partitionName,
				partitionValues, updatePartitions, eleType, limitType, sum, autoAddSubpartition, tableSpaceId, compresStr,
				unlogStr));
	}

	/**
	 * The sub table manager passes, in order: partitions to add, names to drop, the partition to
	 * split with its split values and the new partitions, the merge result name with the two
	 * partitions (by name, or by position when mergeByPart is false), and the partition to
	 * exchange with the schema and table it is exchanged with. Empty parts add nothing.
	 */
	@Override
	public List<String> buildPartitionManager(Table table, List<PartitionModel> addPartitions,
			List<String> dropPartitions, String splitPartName, List<String> splitExpList,
			List<PartitionModel> splitPartitions, String mergePartName, String mergePart1, String mergePart2,
			boolean mergeByPart, String exchangePartName, String exchangeSchemaName, String exchangeTableName) {
		List<String> sqlList = new ArrayList<>();
		String fullName = table.getFullName();
		if (addPartitions != null) {
			// a list partitioned table (type 11) takes the added partition's values as its list
			int level = table.getDbType() == 11 ? PartitionModel.TYPE_LIST : PartitionModel.TYPE_RANGE;
			// Each added partition is written with its values and storage clause.
			for (PartitionModel model : addPartitions) {
				sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" ADD PARTITION ").append(q(model.getName()))
						.append(" ").append(partitionValues(level, model.getBorderType(), model.getExp()))
						.append(partitionStorage(model.getTableSpace(), model.getInitExtents(), model.getNextExtents(),
								model.getMinExtents(), model.getFillFactor()))
						.append(";").toString());
			}
		}
		if (dropPartitions != null) {
			for (String name : dropPartitions) {
				sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" DROP PARTITION ").append(q(name))
						.append(";").toString());
			}
		}
		if (StringUtil.isNotEmpty(splitPartName) && splitExpList != null && splitPartitions != null) {
			StringBuilder sql = new StringBuilder("ALTER TABLE ").append(fullName).append(" SPLIT PARTITION ")
					.append(q(splitPartName));
			// The first split partition's border type decides the form: EQU gives VALUES(...),
			// anything else AT(...). For example, splitting P1 at 100 into P1a and P1b gives SPLIT
			// PARTITION "P1" AT(100) INTO (PARTITION "P1a", PARTITION "P1b").
			boolean list = !splitPartitions.isEmpty() && splitPartitions.get(0).getBorderType() == PartitionModel.EQU;
			sql.append(list ? " VALUES(" : " AT(").append(String.join(", ", splitExpList)).append(") INTO (");
			boolean first = true;
			for (PartitionModel model : splitPartitions) {
				sql.append(first ? "" : ", ").append("PARTITION ").append(q(model.getName()));
				sql.append(partitionStorage(model.getTableSpace(), model.getInitExtents(), model.getNextExtents(),
						model.getMinExtents(), model.getFillFactor()));
				first = false;
			}
			sqlList.add(sql.append(");").toString());
		}
		if (StringUtil.isNotEmpty(mergePartName)) {
			StringBuilder sql = new StringBuilder("ALTER TABLE ").append(fullName).append(" MERGE PARTITIONS ");
			// By name, the two parts are quoted. Otherwise they go in as given.
			if (mergeByPart) {
				sql.append(q(mergePart1)).append(", ").append(q(mergePart2));
			} else {
				sql.append(mergePart1).append(", ").append(mergePart2);
			}
			sqlList.add(sql.append(" INTO PARTITION ").append(q(mergePartName)).append(";").toString());
		}
		// Exchange needs both a partition and a table name, and the schema may be empty.
		if (StringUtil.isNotEmpty(exchangePartName) && StringUtil.isNotEmpty(exchangeTableName)) {
			sqlList.add(new StringBuilder("ALTER TABLE ").append(fullName).append(" EXCHANGE PARTITION ")
					.append(q(exchangePartName)).append(" WITH TABLE ").append(qualified(exchangeSchemaName, exchangeTableName))
					.append(";").toString());
		}
		return sqlList;
	}

	@Override
	public List<String> getPartitionColumns(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		// Partition key columns in key order, by owner and table name.
		return select("select COLUMN_NAME from ALL_PART_KEY_COLUMNS where OWNER = ? and NAME = ? order by COLUMN_POSITION",
				params, AdminSql.firstColumn());
	}

	// ---------------------------------------------------------------- query, snapshot, records

	/**
	 * SELECT over the chosen tables: the checked output columns with their aliases, the conditions
	 * joined by their logical operators, the order of the output columns, then READ ONLY or the
	 * CHECK OPTION (cascaded or local).
	 */
	@Override
	public String buildQueryDDL(Object[] columns, Object[] queryId, Object[] queryName, boolean hasLable,
			boolean hasPolicy, boolean hasOlap, boolean hasShortcuts) {
		// The locals show the real roles: the first array holds the FROM objects, the second the
		// output columns, the third the conditions.
		Object[] objects = columns;
		Object[] outputs = queryId;
		Object[] conditions = queryName;
		StringBuilder sql = new StringBuilder("SELECT ");
		List<String> orders = new ArrayList<>();
		boolean first = true;
		for (Object element : outputs) {
			com.norrolix.manager.model.QueryObject column = (com.norrolix.manager.model.QueryObject) element;
			String columnText = qualified(column.getColumnSchemaName(), column.getColumnObjectName()) + "."
					+ q(column.getColumnName());
			sql.append(first ? "" : ", ").append(columnText);
			first = false;
			if (StringUtil.isNotEmpty(column.getColumnAliasName())) {
				sql.append(" AS ").append(q(column.getColumnAliasName()));
			}
			String order = column.getColumnOrder();
			// ORDERS[1] sorts ascending and ORDERS[2] descending. Any other value adds no sort
			// key, and sort keys follow the order of the output columns.
			if (com.norrolix.manager.model.QueryObject.ORDERS[1].equals(order)) {
				orders.add(columnText + " ASC");
			} else if (com.norrolix.manager.model.QueryObject.ORDERS[2].equals(order)) {
				orders.add(columnText + " DESC");
			}
		}
		// With no output columns the query selects *.
		if (first) {
			sql.append("*");
		}
		sql.append(" FROM ");
		first = true;
		for (Object element : objects) {
			com.norrolix.manager.model.QueryObject object = (com.norrolix.manager.model.QueryObject) element;
			sql.append(first ? "" : ", ").append(qualified(object.getObjectSchemaName(), object.getObjectName()));
			first = false;
		}
		first = true;
		for (Object element : conditions) {
			com.norrolix.manager.model.QueryObject condition = (com.norrolix.manager.model.QueryObject) element;
			// The first condition opens WHERE and its logical operator is not read. Each later one
			// is joined by its own operator, and operator and value go in as text.
			sql.append(first ? " WHERE " : " " + condition.getColumnLopts() + " ");
			sql.append(qualified(condition.getColumnSchemaName(), condition.getColumnObjectName())).append(".")
					.append(q(condition.getColumnName())).append(" ").append(condition.getColumnRopts()).append(" ")
					.append(condition.getColumnRoptValue());
			first = false;
		}
		if (!orders.isEmpty()) {
			sql.append(" ORDER BY ").append(String.join(", ", orders));
		}
		// hasLable gives READ ONLY. Otherwise hasPolicy gives a check option: CASCADED with
		// hasOlap, LOCAL with hasShortcuts, plain without either. With neither flag nothing is
		// added.
		if (hasLable) {
			sql.append(" WITH READ ONLY");
		} else if (hasPolicy) {
			sql.append(hasOlap ? " WITH CASCADED CHECK OPTION" : hasShortcuts ? " WITH LOCAL CHECK OPTION" : " WITH CHECK OPTION");
		}
		return sql.toString();
	}

	/** The snapshot dialog passes the schema and name of the copy that is created from the table's rows. */
	@Override
	public void createSnapshot(Table table, String name, String comment) {
		update(buildSnapshotCreateDDL(table, name, comment));
	}

	@Override
	public String buildSnapshotCreateDDL(Table table, String name, String comment) {
		// The name argument is read as the schema and the comment argument as the copy's name.
		return new StringBuilder("CREATE TABLE ").append(qualified(name, comment)).append(" AS SELECT * FROM ")
				.append(table.getFullName()).append(";").toString();
	}

	@Override
	public List<Integer[]> getRecordLevel(String schema, String tableName, List<String> columns) {
		// Selects the given columns with no bind parameters.
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(q(columns.get(i)));
		}
		sql.append(" from ").append(qualified(schema, tableName));
		final int count = columns.size();
		return select(sql.toString(), new ArrayList<Object>(), new ResultSetProcessor<List<Integer[]>>() {
			@Override
			public List<Integer[]> process(ResultSet rs) throws SQLException {
				List<Integer[]> list = new ArrayList<>();
				while (rs.next()) {
					Integer[] levels = new Integer[count];
					for (int i = 0; i < count; i++) {
						// Each value is read with getInt, so a NULL becomes 0.
						levels[i] = rs.getInt(i + 1);
					}
					list.add(levels);
				}
				return list;
			}
		});
	}

	/** Rows for the multi-valued dependency wizard: the columns, then the policy column (MVDRecordPage reads it last). */
	@Override
	public List<String[]> getRecords(Table table, String[] columns, String selectSql) {
		// The last argument is the policy column's name, selected after the other columns.
		String policyColumn = selectSql;
		StringBuilder sql = new StringBuilder("select ");
		for (String column : columns) {
			sql.append(q(column)).append(", ");
		}
		sql.append(q(policyColumn)).append(" from ").append(qualified(table));
		return select(sql.toString(), new ArrayList<Object>(), new ResultSetProcessor<List<String[]>>() {
			@Override
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> list = new ArrayList<>();
				// The width comes from the result metadata, so it equals columns.length + 1.
				int count = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[count];
					for (int i = 0; i < count; i++) {
						row[i] = StringUtil.trimToEmpty(rs.getString(i + 1));
					}
					list.add(row);
				}
				return list;
			}
		});
	}

	/** 1 when level is above allLabelLevel, -1 when below, 0 when equal. */
	@Override
	public Integer cmpLevel(int level, int allLabelLevel) {
		// For example, level 5 against 3 gives 1, 3 against 5 gives -1, and equal levels give 0.
		return Integer.signum(Integer.compare(level, allLabelLevel));
	}

	/**
	 * type 0: whether grantee owner holds the privilege on an object of the schema; any other
	 * type: whether it holds the system privilege privsName.
	 */
	@Override
	public boolean checkUserToTable(String schemaName, String privsName, String owner, int type) {
		List<Object> params = new ArrayList<>();
		// Type 0 checks object grants by grantee, owner and privilege, with no table name. Any
		// other type checks system grants.
		if (type == 0) {
			params.add(owner);
			params.add(schemaName);
			params.add(privsName);
			return select("select count(*) from DBA_TAB_PRIVS where GRANTEE = ? and OWNER = ? and PRIVILEGE = ?", params,
					intProcessor()) > 0;
		}
		params.add(owner);
		params.add(privsName);
		return select("select count(*) from DBA_SYS_PRIVS where GRANTEE = ? and PRIVILEGE = ?", params, intProcessor()) > 0;
	}

	/**
	 * The inference wizard passes schema, table, column and user: whether the user may read the
	 * column, through a grant on the whole table or on the column (type 0 is SELECT).
	 */
	@Override
	public boolean checkUserToColumn(String userName, String privsName, String owner, String tableName, int type) {
		String schemaName = userName;
		String table = privsName;
		String column = owner;
		String grantee = tableName;
		// Type 0 asks for SELECT, 1 for INSERT and anything else for UPDATE.
		String privilege = type == 0 ? "SELECT" : type == 1 ? "INSERT" : "UPDATE";
		List<Object> params = new ArrayList<>();
		params.add(grantee);
		params.add(schemaName);
		params.add(table);
		params.add(privilege);
		params.add(grantee);
		params.add(schemaName);
		params.add(table);
		params.add(column);
		params.add(privilege);
		// The table-level and column-level grant counts are added, so either kind of grant gives
		// true.
		return select("select (select count(*) from DBA_TAB_PRIVS where GRANTEE = ? and OWNER = ? and TABLE_NAME = ?"
				+ " and PRIVILEGE = ?) + (select count(*) from DBA_COL_PRIVS where GRANTEE = ? and OWNER = ?"
				+ " and TABLE_NAME = ? and COLUMN_NAME = ? and PRIVILEGE = ?)", params, intProcessor()) > 0;
	}

	@Override
	public String getOwnerTableSpace(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		// NAME(ID): the table dialog keeps the part before "(" as the index tablespace.
		return select("select max(T.TABLESPACE_NAME || '(' || TS.ID || ')') from ALL_TABLES T join V$TABLESPACE TS on TS.NAME = T.TABLESPACE_NAME"
				+ " where T.OWNER = ? and T.TABLE_NAME = ?", params, stringProcessor());
	}

	@Override
	public String getLobTableSpace(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(schemaNameOf(table));
		params.add(table.getName());
		// max() returns one row. A table with no LOB tablespace gives "".
		return select("select max(TABLESPACE_NAME) from ALL_LOBS where OWNER = ? and TABLE_NAME = ?", params,
				stringProcessor());
	}

	/** The inference wizard passes schema, table, column (null for the whole table) and user. */
	@Override
	public void revokeSelectFromUser(String schemaName, String userName, String tableName, String colName) {
		// The locals map the wizard's order: the second argument is the table, the third the
		// column, the fourth the grantee.
		String table = userName;
		String column = tableName;
		String grantee = colName;
		StringBuilder sql = new StringBuilder("REVOKE SELECT");
		// With a column the revoke is column-level. With an empty one it covers the whole table.
		if (StringUtil.isNotEmpty(column)) {
			sql.append("(").append(q(column)).append(")");
		}
		sql.append(" ON ").append(qualified(schemaName, table)).append(" FROM ").append(q(grantee));
		update(sql.toString());
	}

	/**
	 * Writes the adjusted level of each row to the policy column; rows hold the row number, the
	 * level and then the values of the columns, which identify the row.
	 */
	@Override
	public void adjustRecordLevel(String schemaName, String tableName, String[] columns, String level, List<SQLRow> list) {
		// For example, columns [A, B] give SET <level column> = ? WHERE A = ? AND B = ?, bound
		// from row values 1, 2 and 3.
		StringBuilder sql = new StringBuilder("UPDATE ").append(qualified(schemaName, tableName)).append(" SET ")
				.append(q(level)).append(" = ? WHERE ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? "" : " AND ").append(q(columns[i])).append(" = ?");
		}
		// One UPDATE per row, each with its own params list, in list order.
		for (SQLRow row : list) {
			List<Object> params = new ArrayList<>();
			params.add(row.getValue(1));
			for (int i = 0; i < columns.length; i++) {
				params.add(row.getValue(i + 2));
			}
			update(sql.toString(), params);
		}
	}

	/** Runs a statement of the duplicate wizard on the DAO's session; the result depends on the statement. */
	@Override
	public Object executeSql(String sql) {
		// Runs the text as given through the inherited execute.
		return execute(sql);
	}

	/** Rows of user tables can be changed in the browse editor; system tables and views cannot. */
	@Override
	public boolean tableCanModify(Table table) {
		// A table with no id is never editable, and the check runs no query in that case.
		if (StringUtil.isEmpty(table.getId())) {
			return false;
		}
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		// Only user tables (UTAB) count as editable.
		return select("select count(*) from SYSOBJECTS where ID = ? and SUBTYPE$ = 'UTAB'", params, intProcessor()) > 0;
	}

	@Override
	public void moveTableSpace(TableSpaceMoveInfo tableSpaceMoveInfo, int parallelNumber) {
		update(buildMoveTableSpaceDDL(tableSpaceMoveInfo, parallelNumber));
	}

	/**
	 * The move dialog passes its level as the number: level 0 moves the table itself (the dialog's partition name is
	 * then the table's own name), a sub table level moves the named partition of its parent.
	 */
	@Override
	public String buildMoveTableSpaceDDL(TableSpaceMoveInfo tableSpaceMoveInfo, int parallelNumber) {
		// The int is the dialog's level. Level 0, or an empty partition name, moves the table
		// itself, and a higher level moves the named partition.
		int level = parallelNumber;
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(tableSpaceMoveInfo.getTableFullName()).append(" MOVE");
		if (level > 0 && StringUtil.isNotEmpty(tableSpaceMoveInfo.getPartitionName())) {
			sql.append(" PARTITION ").append(q(tableSpaceMoveInfo.getPartitionName()));
		}
		// With isLob only the table's LOB data is moved.
		if (tableSpaceMoveInfo.isLob()) {
			sql.append(" LOB");
		}
		sql.append(" TABLESPACE ").append(q(tableSpaceMoveInfo.getTableSpaceName()));
		return sql.append(";").toString();
	}

	@Override
	public List<LockedObject> getLockedObjectList(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(table.getId()));
		// Joins locks to their transactions and sessions, for the table id given.
		return select("select S.SESS_ID, S.USER_NAME, S.OSNAME, S.APPNAME, L.LTYPE, L.LMODE from V$LOCK L"
				+ " join V$TRX X on L.TRX_ID = X.ID join V$SESSIONS S on X.SESS_ID = S.SESS_ID where L.TABLE_ID = ?",
				params, new ResultSetProcessor<List<LockedObject>>() {
					@Override
					public List<LockedObject> process(ResultSet rs) throws SQLException {
						List<LockedObject> list = new ArrayList<>();
						while (rs.next()) {
							LockedObject object = new LockedObject();
							object.setSessionId(rs.getLong(1));
							object.setUserName(rs.getString(2));
							object.setOsUserName(rs.getString(3));
							object.setProcess(rs.getString(4));
							object.setLockedType(rs.getString(5));
							object.setLockedMode(rs.getString(6));
							list.add(object);
						}
						return list;
					}
				});
	}
}
