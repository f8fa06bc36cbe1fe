package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the DAOs: quoting of names and literals for the statements the dialogs preview,
 * "top" paging, and the row readers for a single number or a single column.
 */
final class AdminSql {

	private AdminSql() {
	}

	/**
	 * Double-quotes an identifier, doubling the quotes inside it.
	 */
	static String name(String name) {
		// Example: a"b becomes "a""b". null gives the empty identifier "".
		return new StringBuilder("\"").append(name == null ? "" : name.replace("\"", "\"\"")).append("\"").toString();
	}

	/**
	 * Single-quotes a literal, doubling the quotes inside it; null gives an empty literal.
	 */
	static String literal(String value) {
		return new StringBuilder("'").append(value == null ? "" : value.replace("'", "''")).append("'").toString();
	}

	/**
	 * Single-quotes a literal, or gives NULL for a null or empty value.
	 */
	static String literalOrNull(String value) {
		return value == null || value.isEmpty() ? "NULL" : literal(value);
	}

	/**
	 * A whole number typed by the user, checked and written back as digits.
	 */
	static String number(String value) {
		// Only an optional sign and digits pass, otherwise NumberFormatException is thrown, so
		// nothing else reaches the SQL text. " 007 " becomes 7, and null throws.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * 1 for true, 0 for false.
	 */
	static int flag(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * "select top offset, count" for page pageNum (from 1) of pageSize rows, or plain "select" when
	 * either is not positive.
	 */
	static String selectPage(long pageSize, long pageNum) {
		if (pageSize > 0 && pageNum > 0) {
			// Example: page 3 of 20 rows gives "select top 40, 20", which skips 40 rows and
			// returns 20.
			return new StringBuilder("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize).toString();
		}
		return "select";
	}

	/** The first column of the first row as a number; 0 when there is no row. */
	static ResultSetProcessor<Long> firstLong() {
		return new ResultSetProcessor<Long>() {
			@Override
			public Long process(ResultSet rs) throws SQLException {
				// An empty result gives 0, never null.
				return rs.next() ? rs.getLong(1) : 0L;
			}
		};
	}

	/** The first column of every row, as text. */
	static ResultSetProcessor<List<String>> firstColumn() {
		return new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> values = new ArrayList<>();
				while (rs.next()) {
					values.add(rs.getString(1));
				}
				return values;
			}
		};
	}
}
