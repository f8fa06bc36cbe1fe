package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.model.QueryCondition;
import com.norrolix.manager.model.Table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data of the table browse editor: pages of rows (with their ROWID, by which edits find them),
 * filtered and ordered by the editor's conditions.
 */
@Service
public class TvBrowseDao extends ToolJdbcDao implements ITvBrowseDao {

	/** Reads a result whose first column is the ROWID into a table of the remaining columns. */
	private static ResultSetProcessor<SQLTable> tableProcessor() {
		return new ResultSetProcessor<SQLTable>() {
			@Override
			public SQLTable process(ResultSet rs) throws SQLException {
				ResultSetMetaData meta = rs.getMetaData();
				// Column 1 is the ROWID, so the table gets one column fewer, and data column i
				// sits at index i + 2 (JDBC counts from 1). For ROWID, A, B the count is 2, and
				// column 0 is read from index 2.
				int count = meta.getColumnCount() - 1;
				SQLColumn[] columns = new SQLColumn[count];
				for (int i = 0; i < count; i++) {
					SQLColumn column = new SQLColumn(meta.getColumnName(i + 2), meta.getColumnType(i + 2));
					column.setTypeName(meta.getColumnTypeName(i + 2));
					column.setSize(meta.getPrecision(i + 2));
					column.setScale(meta.getScale(i + 2));
					// Only a definite columnNoNulls forbids null; columnNullableUnknown counts as
					// allowing it.
					column.setAllowNull(meta.isNullable(i + 2) != ResultSetMetaData.columnNoNulls);
					columns[i] = column;
				}
				List<SQLRow> rows = new ArrayList<>();
				while (rs.next()) {
					SQLRow row = new SQLRow(count);
					row.setRowId(rs.getString(1));
					for (int i = 0; i < count; i++) {
						row.setValue(i, rs.getObject(i + 2));
					}
					rows.add(row);
				}
				return new SQLTable(columns, rows.toArray(new SQLRow[0]));
			}
		};
	}

	private static String qualified(Table table) {
		return CatalogFilter.quote(table.getSchemaName()) + "." + CatalogFilter.quote(table.getName());
	}

	/** Whether a column of this type takes its values quoted. */
	static boolean isQuotedType(String typeName) {
		// Locale.ROOT keeps the upper-casing independent of the default locale. A null or blank
		// type name is not a quoted type, so its values go in unquoted.
		String type = StringUtil.trimToEmpty(typeName).toUpperCase(Locale.ROOT);
		return type.contains("CHAR") || type.contains("TEXT") || type.contains("CLOB") || type.startsWith("DATE")
				|| type.startsWith("TIME") || type.startsWith("INTERVAL");
	}

	/**
	 * The select list (displayed columns, or all), the WHERE part from the condition rows and the
	 * ORDER BY part. With params the values become parameters, otherwise literals for display.
	 */
	private static String buildQuery(Table table, QueryCondition[] conditions, List<Object> params, boolean rowId) {
		StringBuilder select = new StringBuilder();
		StringBuilder where = new StringBuilder();
		List<String> orders = new ArrayList<>();
		if (conditions != null) {
			for (QueryCondition condition : conditions) {
				String column = CatalogFilter.quote(condition.getColumnName());
				if (condition.isDisplay()) {
					select.append(select.length() == 0 ? "" : ", ").append(column);
				}
				// Only condition rows with an operator filter. Each row's lopt joins it to the
				// rows before it, AND when empty; the first filtering row's lopt is never used.
				if (condition.isConditionItem() && StringUtil.isNotEmpty(condition.getRopt())) {
					if (where.length() > 0) {
						where.append(" ").append(StringUtil.isEmpty(condition.getLopt()) ? "AND" : condition.getLopt()).append(" ");
					}
					where.append(column).append(" ").append(condition.getRopt());
					// Operators starting with "IS " (IS NULL, IS NOT NULL) take no value, so
					// neither a parameter nor a literal follows them.
					if (!condition.getRopt().startsWith("IS ")) {
						// The order of params has to follow the order of the ? marks, since each
						// condition appends its marker and its value together.
						if (params != null) {
							where.append(" ?");
							params.add(condition.getValue());
						} else {
							where.append(" ").append(isQuotedType(condition.getTypeName()) ? CatalogFilter.literal(condition.getValue())
									: condition.getValue());
						}
					}
				}
				if (StringUtil.isNotEmpty(condition.getOrder())) {
					orders.add(column + " " + condition.getOrder());
				}
			}
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		if (rowId) {
			sql.append("ROWID, ");
		}
		// With ROWID in front, "all columns" is written as table.*, the form that may follow
		// another select item; without it a bare * does.
		sql.append(select.length() == 0 ? (rowId ? qualified(table) + ".*" : "*") : select.toString());
		sql.append(" FROM ").append(qualified(table));
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (!orders.isEmpty()) {
			sql.append(" ORDER BY ").append(String.join(", ", orders));
		}
		return sql.toString();
	}

	/** totalNum is the page size (negative for all rows), offSet the page number from 1. */
	@Override
	public SQLTable selectBrowseData(Table table, QueryCondition[] queryCdtions, int totalNum, long offSet) {
		List<Object> params = new ArrayList<>();
		String sql = buildQuery(table, queryCdtions, params, true);
		if (totalNum > 0) {
			// Page 3 of 50 rows starts at offset 50 * (3 - 1) = 100. A page number of 0 or below
			// is read as page 1.
			sql = CatalogFilter.page(sql, totalNum * (Math.max(offSet, 1) - 1), totalNum);
		}
		return select(sql, params, tableProcessor());
	}

	/** Fails with the server's error when the current user may not read the table. */
	@Override
	public void checkPrivilege(Table table) {
		// The condition 1 = 0 never matches, so the server checks the query and the privilege but
		// returns no rows. The result is always false, and only a thrown error matters.
		select("select * from " + qualified(table) + " where 1 = 0", new ArrayList<Object>(), new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				return rs.next();
			}
		});
	}

	@Override
	public long getRowCount(Table table, QueryCondition[] queryCdtions) {
		List<Object> params = new ArrayList<>();
		String sql = buildQuery(table, queryCdtions, params, false);
		// The count runs the same query without ROWID and without paging, with the same
		// parameters, so it counts every matching row.
		return select("select count(*) from (" + sql + ")", params, AdminSql.firstLong());
	}

	@Override
	public void updateBrowseData(List<String> sqlList) {
		executes(sqlList);
	}

	/** Sets the column in every row of the table to the value (or NULL); the number of rows changed. */
	@Override
	public long updateBrowseData(String schema, String tableName, SQLColumn column, Object browseData,
			boolean isNullValue) {
		StringBuilder sql = new StringBuilder("UPDATE ").append(CatalogFilter.quote(schema)).append(".")
				.append(CatalogFilter.quote(tableName)).append(" SET ").append(CatalogFilter.quote(column.getName()));
		List<Object> params = new ArrayList<>();
		// isNullValue wins over browseData and writes NULL directly instead of binding a value.
		if (isNullValue) {
			sql.append(" = NULL");
		} else {
			sql.append(" = ?");
			params.add(browseData);
		}
		return update(sql.toString(), params);
	}

	@Override
	public long updateBrowseData(String schema, String tableName, SQLColumn column, String browseData,
			boolean isNullValue, boolean isStringColumn) {
		return updateBrowseData(schema, tableName, column, (Object) browseData, isNullValue);
	}

	/** The value as it stands in an INSERT statement: NULL, a quoted literal, or the text as it is. */
	@Override
	public String insertBrowseData(String schema, SQLColumn column, Object browseData, boolean isNull) {
		if (isNull || browseData == null) {
			return "NULL";
		}
		// Whether the value is quoted follows from the column's type name, as in isQuotedType.
		return insertBrowseData(schema, column, browseData.toString(), false, isQuotedType(column.getTypeName()));
	}

	@Override
	public String insertBrowseData(String schema, SQLColumn column, String browseData, boolean isNull,
			boolean isStringColumn) {
		if (isNull || browseData == null) {
			return "NULL";
		}
		return isStringColumn ? CatalogFilter.literal(browseData) : browseData;
	}

	/** The statement the browse editor runs, as text: values written as literals. */
	@Override
	public String buildSql(Table table, QueryCondition[] queryCdtions, long totalNum, long offSet) {
		// Passing null for params makes the conditions come out as literals, so the text can be
		// shown as it stands.
		String sql = buildQuery(table, queryCdtions, null, false);
		if (totalNum > 0) {
			sql = CatalogFilter.page(sql, totalNum * (Math.max(offSet, 1) - 1), totalNum);
		}
		return sql;
	}

	@Override
	public SQLRow getRow(Table table, String rowId) {
		SQLTable sqlTable = getTableCell(table, rowId, null);
		// Returns null when no row has this ROWID.
		return sqlTable.getRowCount() == 0 ? null : sqlTable.getRow(0);
	}

	/** The row with this ROWID, limited to the comma separated columns when given. */
	@Override
	public SQLTable getTableCell(Table table, String rowId, String columnNameList) {
		StringBuilder sql = new StringBuilder("SELECT ROWID, ");
		if (StringUtil.isEmpty(columnNameList)) {
			sql.append(qualified(table)).append(".*");
		} else {
			boolean first = true;
			// Each comma-separated name is trimmed and quoted on its own. For " A, B" the list
			// becomes "A", "B".
			for (String name : columnNameList.split(",")) {
				sql.append(first ? "" : ", ").append(CatalogFilter.quote(name.trim()));
				first = false;
			}
		}
		sql.append(" FROM ").append(qualified(table)).append(" WHERE ROWID = ?");
		List<Object> params = new ArrayList<>();
		params.add(rowId);
		return select(sql.toString(), params, tableProcessor());
	}

	@Override
	public Map<String, String> getColumnComments(Table table) {
		List<Object> params = new ArrayList<>();
		params.add(table.getSchemaName());
		params.add(table.getName());
		return select("select COLNAME, COMMENT$ from SYSCOLUMNCOMMENTS where SCHNAME = ? and TVNAME = ?", params,
				new ResultSetProcessor<Map<String, String>>() {
					@Override
					public Map<String, String> process(ResultSet rs) throws SQLException {
						Map<String, String> comments = new HashMap<>();
						while (rs.next()) {
							// Columns without a row in SYSCOLUMNCOMMENTS have no entry in the map.
							comments.put(rs.getString(1), StringUtil.trimToEmpty(rs.getString(2)));
						}
						return comments;
					}
				});
	}
}
