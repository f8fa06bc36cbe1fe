package com.norrolix.manager.model;

/**
 * One column of a browsed table in the condition editor: whether it is shown, sorted, and whether it takes part in the WHERE clause.
 */
public class QueryCondition {
	private String columnName;
	private String typeName;
	/**
	 * Columns are shown by default and take no part in the condition until chosen.
	 */
	private boolean display = true;
	private boolean conditionItem;
	/**
	 * ropt, value and lopt start empty rather than null.
	 */
	private String ropt = "";
	private String value = "";
	private String lopt = "";
	/**
	 * Starts as the empty entry, meaning no sorting. ORDERS is static, so it is already set here
	 * even though it is declared below.
	 */
	private String order = ORDERS[0];

	/** Comparison operators; the ones without a value come last. */
	public static final String[] ROPTS = { "=", "<>", ">", ">=", "<", "<=", "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL" };
	/** How the condition joins the next one. */
	public static final String[] LOPTS = { "AND", "OR" };
	/** Sort order; the first entry means no sorting. */
	public static final String[] ORDERS = { "", "ASC", "DESC" };

	/**
	 * Whether the operator takes a comparison value (IS NULL and IS NOT NULL take none).
	 */
	public boolean hasOptValue() {
		// Case is ignored. An empty or null operator counts as taking a value, because
		// equalsIgnoreCase(null) is false.
		return !"IS NULL".equalsIgnoreCase(ropt) && !"IS NOT NULL".equalsIgnoreCase(ropt);
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isConditionItem() {
		return conditionItem;
	}

	public void setConditionItem(boolean conditionItem) {
		this.conditionItem = conditionItem;
	}

	public String getRopt() {
		return ropt;
	}

	public void setRopt(String ropt) {
		this.ropt = ropt;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLopt() {
		return lopt;
	}

	public void setLopt(String lopt) {
		this.lopt = lopt;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
