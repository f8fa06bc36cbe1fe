package com.norrolix.common.persistence.model;

import com.norrolix.common.persistence.dao.DataAccessException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The result of a query, read row by row from the open result set ({@link #hasNext()},
 * {@link #next()}), or from rows read before (a result of a call). It knows the table the columns
 * come from, so a result of one table with a row id or primary key can be edited.
 */
public class SQLResultSet {

	/**
	 * A column named ROWID in any case. Its value becomes the row id, and its presence makes the
	 * result editable.
	 */
	private static final String ROWID = "ROWID";

	private final ResultSet resultSet;
	private final Statement statement;
	private final Iterator<SQLRow> readRows;
	private final SQLColumn[] columns;
	private final String[] columnTables;
	private final String[] columnSchemas;

	private String sql;
	private List<Object> paramList;
	private boolean retrieveClobValue = true;
	private boolean retrieveBlobValue = true;
	private boolean returnStatement = true;
	private boolean mpp;
	private Boolean updatable;
	private List<String> uniqueColumnNames;
	private List<Integer> uniqueColumnIndices;

	private SQLRow nextRow;
	private boolean nextRead;
	private boolean closed;

	/** A result read from the open result set as rows are asked for. */
	public SQLResultSet(ResultSet resultSet) throws SQLException {
		this.resultSet = resultSet;
		// Kept for closing, and for the connection used to commit and to look up keys.
		this.statement = resultSet.getStatement();
		this.readRows = null;
		ResultSetMetaData metaData = resultSet.getMetaData();
		this.columns = readColumns(metaData);
		this.columnTables = new String[columns.length];
		this.columnSchemas = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Metadata indexes are 1-based. An empty table or schema name, as for computed
			// columns, is stored as null so that "no table" has one form.
			columnTables[i] = emptyToNull(metaData.getTableName(i + 1));
			columnSchemas[i] = emptyToNull(metaData.getSchemaName(i + 1));
		}
	}

	/** A result whose rows were read before; it can not be edited. */
	public SQLResultSet(SQLColumn[] columns, List<SQLRow> rows) {
		this.resultSet = null;
		this.statement = null;
		this.readRows = rows.iterator();
		this.columns = columns;
		// All table names stay null, so getTableName() is null and the result is never updatable.
		this.columnTables = new String[columns.length];
		this.columnSchemas = new String[columns.length];
		this.updatable = Boolean.FALSE;
	}

	/** The columns described by the metadata. */
	public static SQLColumn[] readColumns(ResultSetMetaData metaData) throws SQLException {
		SQLColumn[] columns = new SQLColumn[metaData.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			SQLColumn column = new SQLColumn(metaData.getColumnLabel(i + 1), metaData.getColumnType(i + 1));
			column.setTypeName(metaData.getColumnTypeName(i + 1));
			column.setSize(metaData.getPrecision(i + 1));
			column.setScale(metaData.getScale(i + 1));
			// columnNullableUnknown counts as nullable.
			column.setAllowNull(metaData.isNullable(i + 1) != ResultSetMetaData.columnNoNulls);
			column.setIdentity(metaData.isAutoIncrement(i + 1));
			columns[i] = column;
		}
		return columns;
	}

	/** The current row of the result set; large objects are read in full when asked to. */
	public static SQLRow readRow(ResultSet rs, SQLColumn[] columns, boolean retrieveClob, boolean retrieveBlob)
			throws SQLException {
		SQLRow row = new SQLRow(columns.length);
		for (int i = 0; i < columns.length; i++) {
			int type = columns[i].getType();
			Object value;
			if (type == Types.CLOB || type == Types.NCLOB) {
				// Without full reading, the driver's Clob or Blob object is kept and read later.
				value = retrieveClob ? rs.getString(i + 1) : rs.getClob(i + 1);
			} else if (type == Types.BLOB) {
				value = retrieveBlob ? rs.getBytes(i + 1) : rs.getBlob(i + 1);
			} else {
				value = rs.getObject(i + 1);
			}
			row.setValue(i, value);
			// Matched by name only, so any column called ROWID in any case sets the row id.
			if (ROWID.equalsIgnoreCase(columns[i].getName()) && value != null) {
				row.setRowId(value.toString());
			}
		}
		return row;
	}

	private static String emptyToNull(String text) {
		return text == null || text.isEmpty() ? null : text;
	}

	public boolean hasNext() {
		// Reads one row ahead and caches it, so repeated calls do not move the cursor.
		if (!nextRead) {
			nextRead = true;
			try {
				nextRow = readNext();
			} catch (SQLException e) {
				// Reset so that a later call tries again instead of reporting the end.
				nextRead = false;
				throw new DataAccessException(e.getMessage(), e);
			}
		}
		return nextRow != null;
	}

	/** The next row; null when there is none. */
	public SQLRow next() {
		// Unlike Iterator.next(), this returns null at the end rather than throwing.
		hasNext();
		SQLRow row = nextRow;
		nextRow = null;
		nextRead = false;
		return row;
	}

	private SQLRow readNext() throws SQLException {
		if (readRows != null) {
			return readRows.hasNext() ? readRows.next() : null;
		}
		// After close() a live result returns no more rows instead of touching the closed result
		// set.
		if (closed || !resultSet.next()) {
			return null;
		}
		return readRow(resultSet, columns, retrieveClobValue, retrieveBlobValue);
	}

	/** Closes the result set, and the statement unless it goes back to a statement pool. */
	public void close() {
		// A result of read rows is only marked closed. A second close does nothing.
		if (closed || resultSet == null) {
			closed = true;
			return;
		}
		closed = true;
		try {
			try {
				resultSet.close();
			} finally {
				// Runs even when closing the result set fails. A failure of either close is
				// rethrown unchecked.
				if (returnStatement && statement != null) {
					statement.close();
				}
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	public void commit() {
		Connection connection = getConnection();
		// A result of read rows has no connection, so nothing is committed.
		if (connection != null) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage(), e);
			}
		}
	}

	public SQLColumn[] getColumns() {
		return columns;
	}

	public String[] getColumnNames() {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].getName();
		}
		return names;
	}

	public Connection getConnection() {
		try {
			return statement == null ? null : statement.getConnection();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public Statement getStatement() {
		return statement;
	}

	/** The table name when the columns come from one table, else the first column's name. */
	public String getDisplayTitle() {
		String tableName = getTableName();
		if (tableName != null && !isMultiTables()) {
			return tableName;
		}
		// An empty string when there are no columns.
		return columns.length > 0 ? columns[0].getName() : "";
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object> getParamList() {
		return paramList;
	}

	public void setParamList(List<Object> paramList) {
		this.paramList = paramList;
	}

	public void setRetrieveClobValue(boolean retrieveClobValue) {
		this.retrieveClobValue = retrieveClobValue;
	}

	public void setRetrieveBlobValue(boolean retrieveBlobValue) {
		this.retrieveBlobValue = retrieveBlobValue;
	}

	/** False when the statement goes back to a statement pool, so closing the result leaves it open. */
	public void setReturnStatement(boolean returnStatement) {
		this.returnStatement = returnStatement;
	}

	public boolean isMpp() {
		return mpp;
	}

	public void setMpp(boolean mpp) {
		this.mpp = mpp;
	}

	/** Index of the ROWID column; -1 when the result has none. */
	public int getRowidIndex() {
		for (int i = 0; i < columns.length; i++) {
			if (ROWID.equalsIgnoreCase(columns[i].getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The table of the first column that comes from a table. */
	public String getTableName() {
		for (String table : columnTables) {
			if (table != null) {
				return table;
			}
		}
		return null;
	}

	public String getSchemaName() {
		for (int i = 0; i < columnTables.length; i++) {
			if (columnTables[i] != null) {
				return columnSchemas[i];
			}
		}
		return null;
	}

	/** Whether the columns come from more than one table. */
	public boolean isMultiTables() {
		Set<String> tables = new LinkedHashSet<String>();
		for (int i = 0; i < columnTables.length; i++) {
			if (columnTables[i] != null) {
				// The schema is part of the key, so same-named tables in two schemas count as two.
				// A null schema gives "null.T" for every column of T, so those columns still
				// match. For example, S.A and S.B give two keys, so the result is true.
				tables.add(columnSchemas[i] + "." + columnTables[i]);
			}
		}
		return tables.size() > 1;
	}

	/** Whether the column comes straight from the result's table (not computed, not another table). */
	public boolean isColumnEditable(int index) {
		String tableName = getTableName();
		// index must be a valid column index. Objects.equals lets two null schemas match.
		return tableName != null && tableName.equals(columnTables[index])
				&& java.util.Objects.equals(getSchemaName(), columnSchemas[index]);
	}

	public boolean isUpdatable() {
		// Worked out only on first use. setUpdatable overrides the value, and resetUpdatable works
		// it out again.
		if (updatable == null) {
			resetUpdatable();
		}
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/**
	 * Works out again whether rows can be edited: the columns come from one table, and the result
	 * holds its row id or its whole primary key.
	 */
	public void resetUpdatable() {
		if (resultSet == null || getTableName() == null || isMultiTables()) {
			updatable = Boolean.FALSE;
			return;
		}
		// A row id is enough on its own, so the primary key is not looked up.
		if (getRowidIndex() >= 0) {
			updatable = Boolean.TRUE;
			return;
		}
		// Key columns are cached, so working this out again does not query the metadata again.
		updatable = !getUnqiueColumNames().isEmpty();
	}

	/** The primary key columns of the result's table, when the result holds all of them. */
	public List<String> getUnqiueColumNames() {
		loadUniqueColumns();
		return uniqueColumnNames;
	}

	/** Indices in the result of {@link #getUnqiueColumNames()}. */
	public List<Integer> getUnqiueColumIndices() {
		loadUniqueColumns();
		return uniqueColumnIndices;
	}

	private void loadUniqueColumns() {
		// Loaded once. Later calls reuse the lists, even when they are empty.
		if (uniqueColumnNames != null) {
			return;
		}
		List<String> names = new ArrayList<String>();
		List<Integer> indices = new ArrayList<Integer>();
		String tableName = getTableName();
		if (tableName != null && statement != null) {
			try {
				DatabaseMetaData metaData = statement.getConnection().getMetaData();
				List<String> keyColumns = new ArrayList<String>();
				// A null catalog and a null schema do not narrow the search.
				try (ResultSet keys = metaData.getPrimaryKeys(null, getSchemaName(), tableName)) {
					while (keys.next()) {
						keyColumns.add(keys.getString("COLUMN_NAME"));
					}
				}
				for (String keyColumn : keyColumns) {
					int index = indexOfTableColumn(keyColumn);
					if (index < 0) {
						// All or nothing: with key (A, B) and only A in the result, both lists end
						// empty. A table without a primary key also gives empty lists.
						names.clear();
						indices.clear();
						break;
					}
					names.add(keyColumn);
					indices.add(index);
				}
			} catch (SQLException e) {
				// A metadata failure counts as having no usable key, so the result is not
				// updatable unless it has a row id.
				names.clear();
				indices.clear();
			}
		}
		// Unmodifiable, since the same lists are returned to every caller.
		uniqueColumnNames = Collections.unmodifiableList(names);
		uniqueColumnIndices = Collections.unmodifiableList(indices);
	}

	private int indexOfTableColumn(String name) {
		for (int i = 0; i < columns.length; i++) {
			// Names match case-insensitively, but only for columns straight from the result's
			// table, so a computed column of the same name is not taken.
			if (isColumnEditable(i) && columns[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
