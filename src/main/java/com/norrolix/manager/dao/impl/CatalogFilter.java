package com.norrolix.manager.dao.impl;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

/**
 * Builds catalog query conditions whose values travel as statement parameters. A symbol is either
 * an object name or an object id: with name set it is compared with the name column (as a LIKE
 * pattern when like is set), otherwise with the id column.
 */
final class CatalogFilter {

	private CatalogFilter() {
	}

	/**
	 * Appends " and <condition>" for the symbol, adding its value to params. An empty symbol adds
	 * nothing.
	 */
	static void symbol(StringBuilder sql, List<Object> params, String symbol, boolean name, boolean like,
			String nameColumn, String idColumn) {
		if (StringUtil.isEmpty(symbol)) {
			return;
		}
		if (name) {
			sql.append(" and ").append(nameColumn).append(like ? " like ?" : " = ?");
			// A LIKE match finds the symbol anywhere in the name, so EMP becomes %EMP%; any % or _
			// inside it still act as wildcards.
			params.add(like ? "%" + symbol + "%" : symbol);
		} else {
			sql.append(" and ").append(idColumn).append(" = ?");
			// Only ids are trimmed; a name keeps its surrounding spaces.
			params.add(symbol.trim());
		}
	}

	/**
	 * Limits the query to limit rows after the first offset rows (standard OFFSET ... FETCH); a
	 * limit of zero or less, or a negative offset, leaves the query unpaged.
	 */
	static String page(String sql, long offset, long limit) {
		if (limit <= 0 || offset < 0) {
			return sql;
		}
		// An offset of 20 with a limit of 10 returns rows 21 to 30.
		return new StringBuilder(sql).append(" offset ").append(offset).append(" rows fetch first ").append(limit)
				.append(" rows only").toString();
	}

	/**
	 * Appends an ORDER BY for the column picked by the order object, one-based into columns; the
	 * default column is used when no order is chosen.
	 */
	static void order(StringBuilder sql, OrderByObject orderBy, String[] columns, String defaultColumn) {
		sql.append(" order by ");
		// An index outside 1..columns.length falls back to the default, so columns is never
		// overrun; the default gets no direction.
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > columns.length) {
			sql.append(defaultColumn);
			return;
		}
		sql.append(columns[orderBy.getColIndex() - 1]);
		// Every order type other than DESC sorts ascending.
		sql.append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
	}

	/**
	 * Double-quotes an identifier, doubling the quotes inside it.
	 */
	static String quote(String name) {
		// For example, my"tab becomes "my""tab".
		return new StringBuilder("\"").append(name == null ? "" : name.replace("\"", "\"\"")).append("\"").toString();
	}

	/**
	 * Single-quotes a literal for DDL text, doubling the quotes inside it (DDL takes no parameters).
	 */
	static String literal(String value) {
		return new StringBuilder("'").append(value == null ? "" : value.replace("'", "''")).append("'").toString();
	}
}
