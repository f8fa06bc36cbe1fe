package plsql.model;

import java.util.ArrayList;
import java.util.List;

/** A table: one a statement creates (with columns) or one a query reads (with its alias). */
public class OMGTable extends OMGObject {
	/**
	 * Null until set; a table a query reads carries its alias here.
	 */
	private String alias;
	/**
	 * A live list that is never null; it is filled only for a created table.
	 */
	private final List<OMGColumn> columnList = new ArrayList<OMGColumn>();

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<OMGColumn> getColumnList() {
		return columnList;
	}
}
