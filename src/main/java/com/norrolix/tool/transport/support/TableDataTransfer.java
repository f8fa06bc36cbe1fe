package com.norrolix.tool.transport.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Moves table data between the database (JDBC) and CSV files: a query's rows out to a file, and a
 * file's rows into a table, the file's first record naming the columns.
 */
public class TableDataTransfer {

	private static final int BATCH_SIZE = 500;

	private TableDataTransfer() {
	}

	/** A quoted, schema-qualified table name. */
	public static String qualifiedName(String schema, String table) {
		String name = quote(table);
		// A null or empty schema leaves the table name unqualified.
		return schema == null || schema.isEmpty() ? name : quote(schema) + "." + name; //$NON-NLS-1$
	}

	private static String quote(String identifier) {
		// Embedded quotes are doubled, so a"b becomes "a""b".
		return '"' + identifier.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs the query with its parameters and writes the column names and every row to the writer.
	 * Stops early when canceled says so. Returns the number of rows written.
	 */
	public static long exportQuery(Connection connection, String sql, List<Object> params, Writer writer, CsvFormat csv,
			BooleanSupplier canceled) throws SQLException, IOException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					statement.setObject(i + 1, params.get(i));
				}
			}
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				List<String> header = new ArrayList<String>(columnCount);
				for (int i = 1; i <= columnCount; i++) {
					// The label, not the column name, becomes the header, so a column alias shows
					// up as the header.
					header.add(metaData.getColumnLabel(i));
				}
				csv.writeRecord(writer, header);
				long rows = 0;
				List<String> values = new ArrayList<String>(columnCount);
				// rs.next() runs before the cancel check, so a canceled export drops the fetched
				// row and leaves a partial file.
				while (rs.next() && !canceled.getAsBoolean()) {
					values.clear();
					for (int i = 1; i <= columnCount; i++) {
						// Every value is written as text; SQL NULL becomes an empty unquoted
						// field.
						values.add(rs.getString(i));
					}
					csv.writeRecord(writer, values);
					rows++;
				}
				return rows;
			}
		}
	}

	/**
	 * Inserts the file's rows into the table, the first record naming the columns, in batches, and
	 * commits. On an error or a cancel, rolls back what this call inserted. Returns the number of
	 * rows inserted.
	 */
	public static long importRows(Connection connection, String schema, String table, BufferedReader reader,
			CsvFormat csv, BooleanSupplier canceled) throws SQLException, IOException {
		List<String> header = csv.readRecord(reader);
		if (header == null || header.isEmpty()) {
			throw new IOException("The file has no header record naming the columns"); //$NON-NLS-1$
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(qualifiedName(schema, table)).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < header.size(); i++) {
			if (header.get(i) == null) {
				throw new IOException("Column " + (i + 1) + " of the header has no name"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Names are trimmed and then quoted, so their case in the file is kept exactly.
			sql.append(i > 0 ? ", " : "").append(quote(header.get(i).trim())); //$NON-NLS-1$ //$NON-NLS-2$
			marks.append(i > 0 ? ", ?" : "?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sql.append(") VALUES (").append(marks).append(')'); //$NON-NLS-1$
		// The caller's auto-commit setting is saved here and restored in the finally block, even
		// on failure.
		boolean autoCommit = connection.getAutoCommit();
		long rows = 0;
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			connection.setAutoCommit(false);
			List<String> record;
			int pending = 0;
			while (!canceled.getAsBoolean() && (record = csv.readRecord(reader)) != null) {
				// A blank line reads as one null field and is skipped; with a one-column header it
				// is inserted as a NULL row.
				if (header.size() > 1 && record.size() == 1 && record.get(0) == null) {
					continue;
				}
				if (record.size() != header.size()) {
					// The header is record 1, but skipped blank lines are not counted, so the
					// number can be lower than the record's place in the file.
					throw new IOException("Record " + (rows + 2) + " has " + record.size() + " fields, the header " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ header.size());
				}
				for (int i = 0; i < record.size(); i++) {
					// Values are bound as strings; the database converts them to the column types.
					statement.setString(i + 1, record.get(i));
				}
				statement.addBatch();
				rows++;
				// Every 500 rows are sent to the database, but they stay in one transaction until
				// the commit.
				if (++pending == BATCH_SIZE) {
					statement.executeBatch();
					pending = 0;
				}
			}
			// A cancel also rolls back batches already executed, so nothing is kept and 0 is
			// returned.
			if (canceled.getAsBoolean()) {
				connection.rollback();
				return 0;
			}
			if (pending > 0) {
				statement.executeBatch();
			}
			connection.commit();
			return rows;
		} catch (SQLException | IOException | RuntimeException e) {
			connection.rollback();
			throw e;
		} finally {
			// Runs after the commit or rollback, so the caller gets its own auto-commit mode back.
			connection.setAutoCommit(autoCommit);
		}
	}

}
