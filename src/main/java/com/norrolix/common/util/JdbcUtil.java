package com.norrolix.common.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * JDBC helpers: the column labels of a result set, and typed values from entered text.
 */
public class JdbcUtil {

	private JdbcUtil() {
	}

	public static String[] getResultSetColumns(ResultSet rs) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		String[] columns = new String[metaData.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			// Columns are 1-based. The label is the AS alias where the query gives one.
			columns[i] = metaData.getColumnLabel(i + 1);
		}
		return columns;
	}

	/**
	 * The text as a value of the SQL type (java.sql.Types) for binding; text the type can not
	 * read is bound as text and left for the server to convert or refuse.
	 */
	public static Object fromString(String text, int sqlType) {
		if (text == null) {
			return null;
		}
		// Trimmed for parsing, but the fallbacks return the text as entered.
		String value = text.trim();
		try {
			switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(value);
			case Types.BIGINT:
				return Long.valueOf(value);
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(value);
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new BigDecimal(value);
			case Types.BIT:
			case Types.BOOLEAN:
				// Only "1" and "true", in any case, are true. Every other text is false, never the
				// raw text.
				return "1".equals(value) || "true".equalsIgnoreCase(value);
			case Types.DATE:
				// Date needs yyyy-mm-dd, Time hh:mm:ss, and Timestamp both with optional
				// fractional seconds.
				return Date.valueOf(value);
			case Types.TIME:
				return Time.valueOf(value);
			case Types.TIMESTAMP:
				return Timestamp.valueOf(value);
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return StringUtil.hexStringToBytes(value);
			default:
				return text;
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so unreadable numbers and
			// dates both land here.
			return text;
		}
	}
}
