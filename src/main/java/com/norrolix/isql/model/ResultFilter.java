/*
 * Describes one condition on a result column: the column, the comparison, the value, case
 * sensitivity, the and/or relation, an enable flag and a sort position. A condition is an index
 * into CONDITION_NAMES, with CONDITION_EMPTY meaning none is chosen, and static helpers convert
 * between indices and names. The column's JDBC type decides which comparisons are offered, through
 * isNumberType, isDateType and isStringType. sortFilterList orders a set of filters by sortId.
 */
package com.norrolix.isql.model;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultFilter {
	public final static int CONDITION_EMPTY = -1;
	public final static int CONDITION_EQUAL = 0;
	public final static int CONDITION_NOT_EQUAL = 1;
	public final static int CONDITION_LARGE = 2;
	public final static int CONDITION_LESS = 3;
	public final static int CONDITION_LARGE_AND_EQUAL = 4;
	public final static int CONDITION_LESS_AND_EQUAL = 5;
	public final static int CONDITION_CONTAINS = 6;
	public final static int CONDITION_NOT_CONTAINS = 7;
	public final static int CONDITION_NULL = 8;
	public final static int CONDITION_NOT_NULL = 9;
	/**
	 * Index i holds the name for the constant whose value is i, e.g. CONDITION_LESS (3) maps to
	 * "<"; new constants must keep this alignment.
	 */
	public static final String[] CONDITION_NAMES = new String[] { "=", "!=", ">", "<", ">=", "<=", "like", "not like",
			"is null", "not null" };

	/**
	 * String columns get only like, not like, =, !=, is null and not null, while number and date
	 * columns share the full list.
	 */
	public static final String[] CONDITION_NAMES_STRING = { CONDITION_NAMES[6], CONDITION_NAMES[7], CONDITION_NAMES[0],
			CONDITION_NAMES[1], CONDITION_NAMES[8], CONDITION_NAMES[9] };
	public static final String[] CONDITION_NAMES_NUMBER = CONDITION_NAMES;
	public static final String[] CONDITION_NAMES_DATE = CONDITION_NAMES;

	public final static String[] RELATIONS = { "and", "or" };

	private SQLColumn sqlColumn;
	private int condition = CONDITION_EMPTY;
	private String value;
	private boolean caseSensitive = false;// 大小写敏感
	private String relation = RELATIONS[0];
	private boolean enable;
	private int sortId;

	public SQLColumn getSqlColumn() {
		return sqlColumn;
	}

	public void setSqlColumn(SQLColumn sqlColumn) {
		this.sqlColumn = sqlColumn;
	}

	public int getCondition() {
		return condition;
	}

	public String getConditionName() {
		// CONDITION_EMPTY (-1) cannot index the array, so it maps to an empty string.
		return condition == CONDITION_EMPTY ? "" : CONDITION_NAMES[condition];
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean needNoValue() {
		return condition == CONDITION_NULL || condition == CONDITION_NOT_NULL;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public boolean isCaseSensitiveEnabled() {
		return condition == CONDITION_CONTAINS || condition == CONDITION_NOT_CONTAINS;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public static boolean equals(ResultFilter f1, ResultFilter f2) {
		if (f1 == f2) {
			return true;
		}
		if (f1 == null || f2 == null) {
			return false;
		}
		// Columns are compared by reference rather than by content, while value and relation go
		// through StringUtil.equals.
		if (f1.getSqlColumn() == f2.getSqlColumn() && f1.getCondition() == f2.getCondition()
				&& StringUtil.equals(f1.getValue(), f2.getValue()) && f1.isCaseSensitive() == f2.isCaseSensitive()
				&& StringUtil.equals(f1.getRelation(), f2.getRelation()) && f1.isEnable() == f2.isEnable()
				&& f1.getSortId() == f2.getSortId()) {
			return true;
		}
		return false;
	}

	public String[] getSupportedConditionNames() {
		if (isNumberType()) {
			return CONDITION_NAMES_NUMBER;
		}
		if (isDateType()) {
			return CONDITION_NAMES_DATE;
		}
		if (isStringType()) {
			return CONDITION_NAMES_STRING;
		}
		return new String[] {};
	}

	public static String getConditionName(int condition) {
		// The condition must be 0 to 9; -1 throws ArrayIndexOutOfBoundsException.
		return CONDITION_NAMES[condition];
	}

	public static int getCondition(String conditionName) {
		// Linear search for the name's index; an unmatched name yields CONDITION_EMPTY.
		for (int i = 0; i < CONDITION_NAMES.length; i++) {
			if (StringUtil.equals(CONDITION_NAMES[i], conditionName)) {
				return i;
			}
		}
		return CONDITION_EMPTY;
	}

	public boolean isStringType() {
		// Any type that is neither numeric nor date, such as VARCHAR or BLOB, counts as a string
		// type.
		return !isNumberType() && !isDateType();
	}

	public boolean isNumberType() {
		// Requires sqlColumn to be set; the type is a java.sql.Types code.
		int type = sqlColumn.getType();
		switch (type) {
		case Types.BIT:
		case Types.INTEGER:
		case Types.TINYINT:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.SMALLINT:
		case Types.NUMERIC:
		case Types.BIGINT:

			return true;

		default:
			return false;
		}
	}

	public boolean isDateType() {
		int type = sqlColumn.getType();
		switch (type) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return true;
		}

		// Types without a DATE, TIME or TIMESTAMP code are caught by type name, ignoring case;
		// e.g. "TIMESTAMP WITH TIME ZONE" or "INTERVAL DAY" match.
		String typeName = sqlColumn.getTypeName().toUpperCase();
		if (typeName.contains("INTERVAL") || typeName.contains("TIME ZONE")) {
			return true;
		}
		return false;
	}

	public boolean supportFilter() {
		return isEnable();
	}

	public void reset(ResultFilter orgFilter) {
		this.sqlColumn = orgFilter.getSqlColumn();
		this.caseSensitive = orgFilter.isCaseSensitive();
		this.condition = orgFilter.getCondition();
		this.value = orgFilter.getValue();
		this.relation = orgFilter.getRelation();
		this.enable = orgFilter.isEnable();
		this.sortId = orgFilter.getSortId();
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public static List<ResultFilter> sortFilterList(ResultFilter[] filters) {
		// Arrays.asList is backed by filters, so sorting also reorders the caller's array;
		// Collections.sort is stable, so equal sortIds keep their original order.
		List<ResultFilter> list = Arrays.asList(filters);
        Collections.sort(list, new Comparator<ResultFilter>() {
            @Override
            public int compare(ResultFilter o1, ResultFilter o2) {
                if (o1.getSortId() < o2.getSortId()) {
                    return -1;
                } else if (o1.getSortId() > o2.getSortId()) {
                    return 1;
                }
                return 0;
            }
        });
        return list;
	}
}
