/*
 * Reads materialized views, the tables that hold their rows, and their log tables into model
 * objects, and builds the DDL that creates, alters, refreshes, compiles and drops them. Each list
 * query starts from one of three base selects and adds schema, name, system and order conditions.
 * The parameters are added to the list in the same order as their placeholders. A row processor
 * then turns each row into a model object, reusing the caller's Schema when one is given. Most DDL
 * builders return text ending in ";" for display; the execute methods remove that semicolon before
 * calling update, while the builders that return lists go through executes.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Materialized views (ALL_MVIEWS joined with their SYSOBJECTS row), the tables that hold their
 * rows (CONTAINER_NAME) and materialized view logs.
 */
@Service
public class MViewDao extends ToolJdbcDao implements IMViewDao {

	/** Schemas whose objects belong to the server itself. */
	private static final String SYSTEM_SCHEMAS = "('SYS', 'SYSDBA', 'SYSAUDITOR', 'SYSSSO', 'CTISYS')";

	/**
	 * The column order is fixed, because mviewProcessor reads by position: 1 id, 2 name, 3 date, 4
	 * and 5 schema, 6 VALID, 7 query, 8 to 13 refresh, build and rewrite settings, 14 comment. The
	 * comment comes from a left join, so a view without a comment is still listed.
	 */
	private static final String MVIEW_SELECT = "select V.ID VIEW_ID, V.NAME VIEW_NAME, V.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, V.VALID, M.QUERY,"
			+ " M.LAST_REFRESH_TYPE, M.LAST_REFRESH_DATE, M.REFRESH_METHOD, M.REFRESH_MODE, M.BUILD_MODE, M.REWRITE_ENABLED,"
			+ " C.COMMENT$ from SYSOBJECTS V join SYSOBJECTS S on V.SCHID = S.ID"
			+ " join ALL_MVIEWS M on M.OWNER = S.NAME and M.MVIEW_NAME = V.NAME"
			+ " left join SYSTABLECOMMENTS C on C.SCHNAME = S.NAME and C.TVNAME = V.NAME"
			+ " where V.TYPE$ = 'SCHOBJ' and V.SUBTYPE$ = 'VIEW' and S.TYPE$ = 'SCH'";

	/**
	 * The table is found through CONTAINER_NAME, so each row is the table that stores a
	 * materialized view's rows.
	 */
	private static final String MVIEW_TABLE_SELECT = "select T.ID TAB_ID, T.NAME TAB_NAME, T.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME"
			+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
			+ " join ALL_MVIEWS M on M.OWNER = S.NAME and M.CONTAINER_NAME = T.NAME"
			+ " where T.TYPE$ = 'SCHOBJ' and T.SUBTYPE$ = 'UTAB' and S.TYPE$ = 'SCH'";

	/** The tables of materialized view logs, with the table each logs. */
	private static final String MVIEW_LOG_SELECT = "select T.ID TAB_ID, T.NAME TAB_NAME, T.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, L.MASTER"
			+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
			+ " join ALL_MVIEW_LOGS L on L.LOG_OWNER = S.NAME and L.LOG_TABLE = T.NAME"
			+ " where T.TYPE$ = 'SCHOBJ' and T.SUBTYPE$ = 'UTAB' and S.TYPE$ = 'SCH'";

	/**
	 * The columns that can be passed to CatalogFilter.order for view lists. TABLE_ORDER_COLUMNS is
	 * the matching set for table lists.
	 */
	private static final String[] ORDER_COLUMNS = { "V.NAME", "S.NAME", "V.CRTDATE" };

	private static final String[] TABLE_ORDER_COLUMNS = { "T.NAME", "S.NAME", "T.CRTDATE" };

	/**
	 * If fixedSchema is given, every row shares that one instance and columns 4 and 5 are not
	 * read. Each select used here must therefore place the schema id at 4 and the schema name at
	 * 5.
	 */
	private static Schema schemaOf(ResultSet rs, Schema fixedSchema) throws SQLException {
		if (fixedSchema != null) {
			return fixedSchema;
		}
		Schema schema = new Schema();
		schema.setId(rs.getString(4));
		schema.setName(rs.getString(5));
		return schema;
	}

	private static ResultSetProcessor<List<MView>> mviewProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<MView>>() {
			@Override
			public List<MView> process(ResultSet rs) throws SQLException {
				List<MView> list = new ArrayList<>();
				while (rs.next()) {
					MView mview = new MView();
					mview.setId(rs.getString(1));
					mview.setName(rs.getString(2));
					mview.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					mview.setSchema(schemaOf(rs, fixedSchema));
					// Only a trimmed "N", in any case, marks the view invalid, so a null VALID
					// counts as valid.
					mview.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
					mview.setSubquery(StringUtil.trimToEmpty(rs.getString(7)));
					mview.setLastRefreshType(StringUtil.trimToEmpty(rs.getString(8)));
					mview.setLastRefreshTime(StringUtil.trimToEmpty(rs.getString(9)));
					// At most one of fast, complete and force is set, by matching the upper-cased
					// method. "NEVER" sets none of them and picks never-refresh. Any other
					// non-empty value picks refresh. An empty method leaves the refresh option as
					// the model set it.
					String method = StringUtil.trimToEmpty(rs.getString(10)).toUpperCase();
					mview.setRefreshFast("FAST".equals(method));
					mview.setRefreshComplete("COMPLETE".equals(method));
					mview.setRefreshForce("FORCE".equals(method));
					if ("NEVER".equals(method)) {
						mview.setRefreshOpt(MView.REFRESH_OPT_NEVER_REFRESH);
					} else if (StringUtil.isNotEmpty(method)) {
						mview.setRefreshOpt(MView.REFRESH_OPT_REFRESH);
					}
					String mode = StringUtil.trimToEmpty(rs.getString(11)).toUpperCase();
					mview.setRefreshDemand("DEMAND".equals(mode));
					mview.setRefreshCommit("COMMIT".equals(mode));
					String build = StringUtil.trimToEmpty(rs.getString(12)).toUpperCase();
					// A build mode other than IMMEDIATE or DEFERRED, empty included, maps to the
					// default build option.
					mview.setBuildOpt("IMMEDIATE".equals(build) ? MView.BUILD_OPT_IMMEDIATE
							: "DEFERRED".equals(build) ? MView.BUILD_OPT_DEFERRED : MView.BUILD_OPT_DEFAULT);
					String rewrite = StringUtil.trimToEmpty(rs.getString(13));
					mview.setQueryOpt("Y".equalsIgnoreCase(rewrite) ? MView.QUERY_OPT_ENABLE_QRW
							: "N".equalsIgnoreCase(rewrite) ? MView.QUERY_OPT_DISABLE_QRW : MView.QUERY_OPT_DEFAULT);
					mview.setComment(StringUtil.trimToEmpty(rs.getString(14)));
					list.add(mview);
				}
				return list;
			}
		};
	}

	private static ResultSetProcessor<List<Table>> tableProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Table>>() {
			@Override
			public List<Table> process(ResultSet rs) throws SQLException {
				List<Table> list = new ArrayList<>();
				while (rs.next()) {
					// Every row becomes an MViewTable, which getMViewTable relies on when it
					// casts.
					MViewTable table = new MViewTable();
					table.setId(rs.getString(1));
					table.setName(rs.getString(2));
					table.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					table.setSchema(schemaOf(rs, fixedSchema));
					list.add(table);
				}
				return list;
			}
		};
	}

	private static ResultSetProcessor<List<Table>> logProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Table>>() {
			@Override
			public List<Table> process(ResultSet rs) throws SQLException {
				List<Table> list = new ArrayList<>();
				while (rs.next()) {
					MViewLog log = new MViewLog();
					log.setId(rs.getString(1));
					log.setName(rs.getString(2));
					log.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					log.setSchema(schemaOf(rs, fixedSchema));
					// Column 6 is MASTER, which only MVIEW_LOG_SELECT selects. This processor must
					// therefore be used only with that query.
					log.setTableName(rs.getString(6));
					list.add(log);
				}
				return list;
			}
		};
	}

	/**
	 * A non-empty schema id is used first and is bound as a Long. Only when the id is empty is the
	 * schema matched by name.
	 */
	private static void appendSchema(StringBuilder sql, List<Object> params, Schema schema) {
		if (StringUtil.isNotEmpty(schema.getId())) {
			sql.append(" and S.ID = ?");
			params.add(Long.valueOf(schema.getId()));
		} else {
			sql.append(" and S.NAME = ?");
			params.add(schema.getName());
		}
	}

	/**
	 * An empty name adds no condition. For example, "emp" with fuzzy set and case-insensitive
	 * matching adds " and upper(V.NAME) like upper(?)" and binds "%emp%".
	 */
	private static void appendName(StringBuilder sql, List<Object> params, String column, String name, boolean fuzzy,
			boolean caseSensitive) {
		if (StringUtil.isEmpty(name)) {
			return;
		}
		String value = fuzzy ? "%" + name + "%" : name;
		if (caseSensitive) {
			sql.append(" and ").append(column).append(fuzzy ? " like ?" : " = ?");
			params.add(value);
		} else {
			sql.append(" and upper(").append(column).append(fuzzy ? ") like upper(?)" : ") = upper(?)");
			params.add(value);
		}
	}

	@Override
	public List<MView> getMViews(Schema schema, String name, boolean caseSensitive) {
		StringBuilder sql = new StringBuilder(MVIEW_SELECT);
		List<Object> params = new ArrayList<>();
		appendSchema(sql, params, schema);
		appendName(sql, params, "V.NAME", name, false, caseSensitive);
		sql.append(" order by V.NAME");
		return select(sql.toString(), params, mviewProcessor(schema));
	}

	/**
	 * The schema symbol with its name and like flags, then the view symbol with its own; bSystem
	 * lists the server's own schemas only.
	 */
	private static String buildListSql(String base, String nameColumn, String idColumn, List<Object> params,
			String schema, boolean schName, boolean schLike, String symbol, boolean name, boolean like, boolean bSystem) {
		// The two symbol filters and their parameters are appended in the same order, so each
		// placeholder lines up with its parameter. The system filter is a literal list and binds
		// nothing.
		StringBuilder sql = new StringBuilder(base);
		CatalogFilter.symbol(sql, params, schema, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, symbol, name, like, nameColumn, idColumn);
		if (bSystem) {
			sql.append(" and S.NAME in ").append(SYSTEM_SCHEMAS);
		}
		return sql.toString();
	}

	@Override
	public List<MView> getMViews(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner,
			boolean caseSensitiveOwner, boolean bSystem, long startRow, long rowCount, OrderByObject orderby) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(buildListSql(MVIEW_SELECT, "V.NAME", "V.ID", params, name, fuzzy,
				caseSensitive, owner, fuzzyOwner, caseSensitiveOwner, bSystem));
		// The order is added before paging, so the page is cut from the ordered result.
		CatalogFilter.order(sql, orderby, ORDER_COLUMNS, "V.NAME");
		return select(CatalogFilter.page(sql.toString(), startRow, rowCount), params, mviewProcessor(null));
	}

	@Override
	public int getMViewsCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner,
			boolean caseSensitiveOwner) {
		List<Object> params = new ArrayList<>();
		String sql = buildListSql(MVIEW_SELECT, "V.NAME", "V.ID", params, name, fuzzy, caseSensitive, owner, fuzzyOwner,
				caseSensitiveOwner, false);
		return count(sql, params);
	}

	private int count(String sql, List<Object> params) {
		// The filtered query is wrapped unpaged, so the count covers all matches, not one page. If
		// there is no row, the count is 0.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	/**
	 * The callers (the log folder, the backup and index dialogs) pass the name and its flag, then whether they list
	 * the tables of the logs (true, as MViewLog) or those holding the views' rows (false).
	 */
	@Override
	public List<Table> getMViewTables(Schema schema, String name, boolean fuzzy, boolean logs) {
		// A log row is read by logProcessor, which also needs MASTER. A container row is read by
		// tableProcessor.
		StringBuilder sql = new StringBuilder(logs ? MVIEW_LOG_SELECT : MVIEW_TABLE_SELECT);
		List<Object> params = new ArrayList<>();
		appendSchema(sql, params, schema);
		// Name matching here is always case-sensitive.
		appendName(sql, params, "T.NAME", name, fuzzy, true);
		sql.append(" order by T.NAME");
		return select(sql.toString(), params, logs ? logProcessor(schema) : tableProcessor(schema));
	}

	@Override
	public List<Table> getMViewTables(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner,
			boolean caseSensitiveOwner, boolean bSystem, long startRow, long rowCount, OrderByObject orderby) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(buildListSql(MVIEW_TABLE_SELECT, "T.NAME", "T.ID", params, name, fuzzy,
				caseSensitive, owner, fuzzyOwner, caseSensitiveOwner, bSystem));
		CatalogFilter.order(sql, orderby, TABLE_ORDER_COLUMNS, "T.NAME");
		return select(CatalogFilter.page(sql.toString(), startRow, rowCount), params, tableProcessor(null));
	}

	@Override
	public int getMViewTablesCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner,
			boolean caseSensitiveOwner, boolean bSystem) {
		List<Object> params = new ArrayList<>();
		String sql = buildListSql(MVIEW_TABLE_SELECT, "T.NAME", "T.ID", params, name, fuzzy, caseSensitive, owner,
				fuzzyOwner, caseSensitiveOwner, bSystem);
		return count(sql, params);
	}

	@Override
	public MViewTable getMViewTable(MView mView) {
		// The container table is matched by the view's schema name and MVIEW_NAME. Only the first
		// row is used, and if no row matches the result is null.
		StringBuilder sql = new StringBuilder(MVIEW_TABLE_SELECT).append(" and S.NAME = ? and M.MVIEW_NAME = ?");
		List<Object> params = new ArrayList<>();
		params.add(mView.getSchemaName());
		params.add(mView.getName());
		List<Table> tables = select(sql.toString(), params, tableProcessor(mView.getSchema()));
		return tables.isEmpty() ? null : (MViewTable) tables.get(0);
	}

	// ---------------------------------------------------------------- logs

	@Override
	public void createMViewLog(MViewLog mViewLog) {
		executes(buildMViewLogCreateDDL(mViewLog));
	}

	/**
	 * CREATE MATERIALIZED VIEW LOG ON the table, with its storage, the WITH option and columns,
	 * and the PURGE option.
	 */
	@Override
	public List<String> buildMViewLogCreateDDL(MViewLog mViewLog) {
		// mViewLog is passed to storage() as a Table, so the log's STORAGE and COMPRESS settings
		// are written into this clause.
		StringBuilder sql = new StringBuilder("CREATE MATERIALIZED VIEW LOG ON ")
				.append(qualified(mViewLog.getSchemaName(), mViewLog.getTableName()));
		sql.append(storage(mViewLog));
		switch (mViewLog.getWithOpt()) {
		case MViewLog.WITH_OPT_WITH:
			sql.append(" WITH");
			break;
		case MViewLog.WITH_OPT_WITH_ROWID:
			sql.append(" WITH ROWID");
			break;
		case MViewLog.WITH_OPT_WITH_PRIMARY_KEY:
			sql.append(" WITH PRIMARY KEY");
			break;
		case MViewLog.WITH_OPT_WITH_ROWID_PRIMARY_KEY:
			sql.append(" WITH ROWID, PRIMARY KEY");
			break;
		default:
			break;
		}
		// The column list is added only when a WITH option other than the default is chosen. For
		// example, WITH ROWID and columns "A, B" give " WITH ROWID (A, B)".
		if (mViewLog.getWithOpt() != MViewLog.WITH_OPT_DEFAULT && StringUtil.isNotEmpty(mViewLog.getWithColumn())) {
			sql.append(" (").append(mViewLog.getWithColumn()).append(")");
		}
		// The purge options put the start expression before NEXT or REPEAT INTERVAL. The
		// expressions are appended as the dialog gave them, without quoting.
		switch (mViewLog.getPurgeOpt()) {
		case MViewLog.PURGE_OPT_N:
			sql.append(" PURGE NEXT ").append(mViewLog.getNexp());
			break;
		case MViewLog.PURGE_OPT_R:
			sql.append(" PURGE REPEAT INTERVAL ").append(mViewLog.getIexp());
			break;
		case MViewLog.PURGE_OPT_I:
			sql.append(" PURGE IMMEDIATE ").append(mViewLog.isSyn() ? "SYNCHRONOUS" : "ASYNCHRONOUS");
			break;
		case MViewLog.PURGE_OPT_S:
			sql.append(" PURGE START WITH ").append(mViewLog.getSexp());
			break;
		case MViewLog.PURGE_OPT_SN:
			sql.append(" PURGE START WITH ").append(mViewLog.getSexp()).append(" NEXT ").append(mViewLog.getNexp());
			break;
		case MViewLog.PURGE_OPT_SR:
			sql.append(" PURGE START WITH ").append(mViewLog.getSexp()).append(" REPEAT INTERVAL ").append(mViewLog.getIexp());
			break;
		default:
			break;
		}
		List<String> sqlList = new ArrayList<>();
		sqlList.add(sql.toString());
		return sqlList;
	}

	private static String qualified(String schemaName, String name) {
		return CatalogFilter.quote(schemaName) + "." + CatalogFilter.quote(name);
	}

	/** STORAGE(...) and compression of a table like object, as the dialogs fill them. */
	private static String storage(Table table) {
		List<String> items = new ArrayList<>();
		// A value equal to its default is left out, as is an empty one. For example, INITIAL "1",
		// NEXT "2" and FILLFACTOR "0" give " STORAGE(NEXT 2)".
		addItem(items, "INITIAL", table.getIniExtents(), "1");
		addItem(items, "NEXT", table.getNextExtents(), "1");
		addItem(items, "MINEXTENTS", table.getMinExtents(), "1");
		addItem(items, "FILLFACTOR", table.getFillFactor(), "0");
		List<TableSpace> tableSpaces = table.getTableSpaceList();
		// Only the first tablespace is used, and the "<--DEFAULT-->" entry adds nothing.
		if (tableSpaces != null && !tableSpaces.isEmpty() && StringUtil.isNotEmpty(tableSpaces.get(0).getName())
				&& !"<--DEFAULT-->".equals(tableSpaces.get(0).getName())) {
			items.add("ON " + CatalogFilter.quote(tableSpaces.get(0).getName()));
		}
		StringBuilder sql = new StringBuilder();
		// If no item remains, no empty STORAGE() is written.
		if (!items.isEmpty()) {
			sql.append(" STORAGE(").append(String.join(", ", items)).append(")");
		}
		if (table.isSpaceLimited() && StringUtil.isNotEmpty(table.getLimitSpace())) {
			sql.append(" DISKSPACE LIMIT ").append(table.getLimitSpace());
		}
		// Options 2, 3 and 4 add COMPRESS, COMPRESS over the column list, and COMPRESS EXCEPT over
		// the column list. Any other value adds no compression clause.
		switch (table.getCompressOption()) {
		case 2:
			sql.append(" COMPRESS");
			break;
		case 3:
			sql.append(" COMPRESS(").append(table.getCompressColumnList()).append(")");
			break;
		case 4:
			sql.append(" COMPRESS EXCEPT(").append(table.getCompressColumnList()).append(")");
			break;
		default:
			break;
		}
		return sql.toString();
	}

	private static void addItem(List<String> items, String keyword, String value, String defaultValue) {
		if (StringUtil.isNotEmpty(value) && !value.equals(defaultValue)) {
			items.add(keyword + " " + value);
		}
	}

	@Override
	public void dropMViewLog(MViewLog mViewLog) {
		// The builder returns display text ending in ";". strip removes it before the text is run
		// as a single statement.
		update(strip(buildMViewLogDropDDL(mViewLog)));
	}

	@Override
	public String buildMViewLogDropDDL(MViewLog mViewLog) {
		return "DROP MATERIALIZED VIEW LOG ON " + qualified(mViewLog.getSchemaName(), mViewLog.getTableName()) + ";";
	}

	private static String strip(String ddl) {
		String sql = ddl.trim();
		// Only one trailing semicolon is removed, after trimming. For example, "DROP X; " becomes
		// "DROP X".
		return sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
	}

	@Override
	public void purgeMViewLog(MViewLog mViewLog) {
		List<Object> params = new ArrayList<>();
		// Schema and table are joined with a dot, without quoting, and bound as the single
		// argument of the procedure call.
		params.add(mViewLog.getSchemaName() + "." + mViewLog.getTableName());
		update("call DBMS_MVIEW.PURGE_LOG(?)", params);
	}

	// ---------------------------------------------------------------- views

	@Override
	public void createMView(MView mView) {
		executes(buildMViewCreateDDL(mView));
	}

	/**
	 * CREATE MATERIALIZED VIEW with its columns, storage, build option, refresh clause, query
	 * rewrite option and subquery; the comment follows.
	 */
	@Override
	public List<String> buildMViewCreateDDL(MView mView) {
		List<String> sqlList = new ArrayList<>();
		// The column list is added only when it is non-empty.
		StringBuilder sql = new StringBuilder("CREATE MATERIALIZED VIEW ").append(mView.getFullName());
		if (StringUtil.isNotEmpty(mView.getColumn())) {
			sql.append("(").append(mView.getColumn()).append(")");
		}
		sql.append(storage(mView));
		if (mView.getBuildOpt() == MView.BUILD_OPT_IMMEDIATE) {
			sql.append(" BUILD IMMEDIATE");
		} else if (mView.getBuildOpt() == MView.BUILD_OPT_DEFERRED) {
			sql.append(" BUILD DEFERRED");
		}
		sql.append(refreshClause(mView));
		if (mView.getQueryOpt() == MView.QUERY_OPT_ENABLE_QRW) {
			sql.append(" ENABLE QUERY REWRITE");
		} else if (mView.getQueryOpt() == MView.QUERY_OPT_DISABLE_QRW) {
			sql.append(" DISABLE QUERY REWRITE");
		}
		// The subquery goes on its own line after AS. The comment is a separate second statement,
		// added only when the comment is non-empty.
		sql.append(StringUtil.LINE_SEPARATOR).append("AS ").append(mView.getSubquery());
		sqlList.add(sql.toString());
		if (StringUtil.isNotEmpty(mView.getComment())) {
			sqlList.add(commentDDL(mView, mView.getComment()));
		}
		return sqlList;
	}

	private static String commentDDL(MView mView, String comment) {
		return "COMMENT ON MATERIALIZED VIEW " + mView.getFullName() + " IS " + CatalogFilter.literal(comment);
	}

	private static String refreshClause(MView mView) {
		// The never-refresh option gives " NEVER REFRESH". Any option other than never-refresh or
		// refresh gives an empty clause, so the database default applies.
		if (mView.getRefreshOpt() == MView.REFRESH_OPT_NEVER_REFRESH) {
			return " NEVER REFRESH";
		}
		if (mView.getRefreshOpt() != MView.REFRESH_OPT_REFRESH) {
			return "";
		}
		StringBuilder sql = new StringBuilder(" REFRESH");
		// Only the first set flag in each group is written. For example, fast with on-demand and
		// next "SYSDATE+1" gives " REFRESH FAST ON DEMAND NEXT SYSDATE+1".
		if (mView.isRefreshFast()) {
			sql.append(" FAST");
		} else if (mView.isRefreshComplete()) {
			sql.append(" COMPLETE");
		} else if (mView.isRefreshForce()) {
			sql.append(" FORCE");
		}
		if (mView.isRefreshDemand()) {
			sql.append(" ON DEMAND");
		} else if (mView.isRefreshCommit()) {
			sql.append(" ON COMMIT");
		}
		if (StringUtil.isNotEmpty(mView.getSexp())) {
			sql.append(" START WITH ").append(mView.getSexp());
		}
		if (StringUtil.isNotEmpty(mView.getNexp())) {
			sql.append(" NEXT ").append(mView.getNexp());
		}
		if (mView.isRefreshWithPrimarykey()) {
			sql.append(" WITH PRIMARY KEY");
		} else if (mView.isRefreshWithRowid()) {
			sql.append(" WITH ROWID");
		}
		return sql.toString();
	}

	@Override
	public void modifyMView(MView mView, MView newMView) {
		executes(buildMViewModifyDDL(mView, newMView));
	}

	/**
	 * The dialog passes the edited view first and the loaded one second: a changed refresh clause
	 * or query rewrite option is an ALTER, a changed comment is set again.
	 */
	@Override
	public List<String> buildMViewModifyDDL(MView mView, MView newMView) {
		// The first argument is treated as the edited values and the second as the loaded ones.
		// Each ALTER names the view by the loaded object's full name.
		MView edited = mView;
		MView loaded = newMView;
		List<String> sqlList = new ArrayList<>();
		String refresh = refreshClause(edited);
		// An ALTER is added only when the edited clause is non-empty. Changing back to the default
		// refresh option therefore produces no statement.
		if (!refresh.equals(refreshClause(loaded)) && StringUtil.isNotEmpty(refresh)) {
			sqlList.add("ALTER MATERIALIZED VIEW " + loaded.getFullName() + refresh);
		}
		// A change to the default query rewrite option likewise produces no statement.
		if (edited.getQueryOpt() != loaded.getQueryOpt() && edited.getQueryOpt() != MView.QUERY_OPT_DEFAULT) {
			sqlList.add("ALTER MATERIALIZED VIEW " + loaded.getFullName()
					+ (edited.getQueryOpt() == MView.QUERY_OPT_ENABLE_QRW ? " ENABLE" : " DISABLE") + " QUERY REWRITE");
		}
		// The comments are compared after trimming. When the edited comment is cleared, the
		// comment is set to the literal of an empty string.
		if (!StringUtil.equals(StringUtil.trimToEmpty(edited.getComment()), StringUtil.trimToEmpty(loaded.getComment()))) {
			sqlList.add(commentDDL(loaded, StringUtil.trimToEmpty(edited.getComment())));
		}
		return sqlList;
	}

	@Override
	public void dropMView(MView mView, boolean force) {
		update(strip(buildMViewDropDDL(mView, force)));
	}

	@Override
	public String buildMViewDropDDL(MView mView, boolean force) {
		// Force adds CASCADE.
		return "DROP MATERIALIZED VIEW " + mView.getFullName() + (force ? " CASCADE;" : ";");
	}

	@Override
	public void refreshMView(MView mView, boolean force, boolean simulate, boolean atomic, boolean fullcomplete,
			boolean purge, boolean cont) {
		update(strip(buildMViewRefreshDDL(mView, force, simulate, atomic, fullcomplete, purge, cont)));
	}

	/**
	 * The refresh dialog passes its choices in order: fast, complete, force, default, with
	 * truncate, with delete.
	 */
	@Override
	public String buildMViewRefreshDDL(MView mView, boolean force, boolean simulate, boolean atomic, boolean fullcomplete,
			boolean purge, boolean cont) {
		// The flags take their meaning from position, not from the parameter names. For example,
		// the second and fifth set, with the fourth clear, give "REFRESH MATERIALIZED VIEW x
		// COMPLETE WITH TRUNCATE;".
		boolean fast = force;
		boolean complete = simulate;
		boolean forceRefresh = atomic;
		boolean truncate = purge;
		boolean delete = cont;
		StringBuilder sql = new StringBuilder("REFRESH MATERIALIZED VIEW ").append(mView.getFullName());
		if (fast) {
			sql.append(" FAST");
		} else if (complete) {
			sql.append(" COMPLETE");
		} else if (forceRefresh) {
			sql.append(" FORCE");
		}
		// WITH TRUNCATE and WITH DELETE are written only for a refresh that is neither fast nor
		// default. Truncate wins over delete.
		if (!fast && !fullcomplete) {
			if (truncate) {
				sql.append(" WITH TRUNCATE");
			} else if (delete) {
				sql.append(" WITH DELETE");
			}
		}
		return sql.append(";").toString();
	}

	@Override
	public void compileMView(MView mView) {
		// Both compile overloads build the same ALTER ... COMPILE text, and the semicolon is
		// removed before the text runs.
		update(strip(buildCompileMViewDDL(mView)));
	}

	@Override
	public void compileMView(String owner, String name) {
		update(strip(buildCompileMViewDDL(owner, name)));
	}

	@Override
	public String buildCompileMViewDDL(MView mView) {
		return buildCompileMViewDDL(mView.getSchemaName(), mView.getName());
	}

	@Override
	public String buildCompileMViewDDL(String owner, String name) {
		return "ALTER MATERIALIZED VIEW " + qualified(owner, name) + " COMPILE;";
	}
}
