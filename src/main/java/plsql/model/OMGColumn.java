package plsql.model;

/**
 * A column: of a created table (with its type), or of a query (with the table or alias it is
 * taken from and its own alias).
 */
public class OMGColumn extends OMGObject {
	/**
	 * For a view, the name from the view's column list is put here, over the query's own alias.
	 */
	private String alias;
	private String table;
	/**
	 * Set only for the columns of a created table that has a column list.
	 */
	private String dataType;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The table name or alias written before the column, or null. */
	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
