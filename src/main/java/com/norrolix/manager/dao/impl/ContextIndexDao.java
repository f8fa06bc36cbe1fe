/*
 * Lists, counts, creates, rebuilds and drops full-text context indexes. Every list and count query
 * starts from the shared SELECT text and adds parameterised filters through CatalogFilter. Lists
 * also append ordering and OFFSET/FETCH paging, and processor maps each row to a ContextIndex. The
 * DDL builders return script text ending in a semicolon. Drop and rebuild reuse that text after
 * cutting its last character, so the executed statement carries no terminator.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.OrderByObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-text (context) indexes from SYSCONTEXTINDEXES, with their table, column and storage
 * tablespace.
 */
@Service
public class ContextIndexDao extends ToolJdbcDao implements IContextIndexDao {

	/**
	 * The trailing where 1 = 1 lets CatalogFilter.symbol always append " and ..." conditions. The
	 * tablespace comes from a scalar max() subquery, so a missing or repeated V$TABLESPACE match
	 * gives at most one value instead of dropping or duplicating the index row. The left join on
	 * SYSCOLUMNS keeps indexes whose column row is missing.
	 */
	private static final String SELECT = "select I.ID, I.NAME INDEX_NAME, S.NAME SCH_NAME, T.NAME TAB_NAME, C.NAME COL_NAME, I.UPD_TIMESTAMP,"
			+ " (select max(TS.NAME) from V$TABLESPACE TS where TS.ID = I.GRPID) TS_NAME, I.WORD_SEG"
			+ " from SYSCONTEXTINDEXES I join SYSOBJECTS T on T.ID = I.TABLEID join SYSOBJECTS S on S.ID = T.SCHID"
			+ " left join SYSCOLUMNS C on C.ID = I.TABLEID and C.COLID = I.COLID where 1 = 1";

	/**
	 * One-based sort columns: a column index of 3 from the order object sorts by T.NAME, while an
	 * index of 0 or above 4 falls back to I.NAME.
	 */
	private static final String[] ORDER_COLUMNS = { "I.NAME", "S.NAME", "T.NAME", "C.NAME" };

	private static ResultSetProcessor<List<ContextIndex>> processor() {
		return new ResultSetProcessor<List<ContextIndex>>() {
			@Override
			public List<ContextIndex> process(ResultSet rs) throws SQLException {
				List<ContextIndex> list = new ArrayList<>();
				while (rs.next()) {
					ContextIndex index = new ContextIndex();
					index.setId(rs.getString(1));
					index.setName(rs.getString(2));
					index.setSchemaName(rs.getString(3));
					index.setTableName(rs.getString(4));
					index.setColumnName(rs.getString(5));
					index.setUpdateTime(StringUtil.trimToEmpty(rs.getString(6)));
					index.setStorageTSName(StringUtil.trimToEmpty(rs.getString(7)));
					index.setLexerName(StringUtil.trimToEmpty(rs.getString(8)));
					list.add(index);
				}
				return list;
			}
		};
	}

	@Override
	public List<ContextIndex> getContextIndexes() {
		// A count of 0 leaves the query unpaged, so every index is returned, ordered by index
		// name.
		return getContextIndexes(null, false, false, null, 0, 0, null);
	}

	/** The schema symbol with its name (enableUserView) and like (isAdministratorRole) flags. */
	@Override
	public List<ContextIndex> getContextIndexes(String schemaName, boolean enableUserView, boolean isAdministratorRole,
			long start, long count, OrderByObject orderByObject) {
		return getContextIndexes(schemaName, enableUserView, isAdministratorRole, null, start, count, orderByObject);
	}

	@Override
	public int getContextIndexesCount(String schemaName, boolean enableUserView, boolean isAdministratorRole) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, schemaName, enableUserView, isAdministratorRole, "S.NAME", "S.ID");
		// The filtered SELECT is wrapped as a derived table, so the count uses exactly the list's
		// schema filter. No name filter is added here, so the count matches the six-argument list
		// form, which passes a null nameFilter.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	/** nameFilter keeps the indexes whose name contains it. */
	@Override
	public List<ContextIndex> getContextIndexes(String schemaName, boolean enableUserView, boolean isAdministratorRole,
			String nameFilter, long start, long count, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, schemaName, enableUserView, isAdministratorRole, "S.NAME", "S.ID");
		// The name filter is always a contains match on I.NAME, and an empty filter adds nothing.
		// Parameters are added in placeholder order: schema first, then name.
		CatalogFilter.symbol(sql, params, nameFilter, true, true, "I.NAME", "I.ID");
		CatalogFilter.order(sql, orderByObject, ORDER_COLUMNS, "I.NAME");
		return select(CatalogFilter.page(sql.toString(), start, count), params, processor());
	}

	@Override
	public void createContextIndex(ContextIndex contextIndex) {
		update(buildDDL(contextIndex));
	}

	@Override
	public void dropContextIndex(ContextIndex contextIndex) {
		String sql = buildDropDDL(contextIndex);
		// buildDropDDL ends with ';' and substring removes that single final character before
		// execution.
		update(sql.substring(0, sql.length() - 1));
	}

	/** online rebuilds the whole index (ALTER ... REBUILD ONLINE), otherwise the changes since its last update. */
	@Override
	public void rebuildContextIndex(ContextIndex contextIndex, boolean online) {
		String sql = buildRebuildContextIndex(contextIndex, online);
		// The same trim applies: the rebuild text always ends with a semicolon.
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public String buildRebuildContextIndex(ContextIndex contextIndex, boolean online) {
		return new StringBuilder("ALTER CONTEXT INDEX ").append(contextIndex.getFullName()).append(" ON ")
				.append(table(contextIndex)).append(online ? " REBUILD ONLINE;" : " INCREMENT;").toString();
	}

	private static String table(ContextIndex contextIndex) {
		return CatalogFilter.quote(contextIndex.getSchemaName()) + "." + CatalogFilter.quote(contextIndex.getTableName());
	}

	/** CREATE CONTEXT INDEX on the column, with its lexer, storage tablespace and sync mode. */
	@Override
	public String buildDDL(ContextIndex contextIndex) {
		StringBuilder sql = new StringBuilder("CREATE CONTEXT INDEX ").append(contextIndex.getFullName()).append(" ON ")
				.append(table(contextIndex)).append("(").append(CatalogFilter.quote(contextIndex.getColumnName())).append(")");
		// An empty tablespace, or the '<--DEFAULT-->' choice, leaves out the STORAGE clause.
		if (StringUtil.isNotEmpty(contextIndex.getStorageTSName()) && !"<--DEFAULT-->".equals(contextIndex.getStorageTSName())) {
			sql.append(" STORAGE ON ").append(CatalogFilter.quote(contextIndex.getStorageTSName()));
		}
		if (StringUtil.isNotEmpty(contextIndex.getLexerName())) {
			// Unlike the other names, the lexer name is appended unquoted, exactly as given.
			sql.append(" LEXER ").append(contextIndex.getLexerName());
		}
		// A sync mode other than these two constants adds no sync clause.
		if (contextIndex.getSyncMode() == ContextIndex.SYNC_MODE_SYNC) {
			sql.append(" SYNC");
		} else if (contextIndex.getSyncMode() == ContextIndex.SYNC_MODE_SYNC_TRANSACTION) {
			sql.append(" SYNC TRANSACTION");
		}
		return sql.toString();
	}

	/** The definition of a listed index, rebuilt from its catalog entry. */
	@Override
	public String getDDL(ContextIndex contextIndex) {
		// Adds the terminator that buildDDL leaves off, so this text matches the other script
		// builders.
		return buildDDL(contextIndex) + ";";
	}

	@Override
	public String buildDropDDL(ContextIndex contextIndex) {
		return "DROP CONTEXT INDEX " + contextIndex.getFullName() + " ON " + table(contextIndex) + ";";
	}
}
