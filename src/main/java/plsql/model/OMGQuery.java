package plsql.model;

import java.util.ArrayList;
import java.util.List;

/** The columns a query selects and the tables it reads. */
public class OMGQuery {
	/**
	 * Both lists are live, filled by callers, and never null.
	 */
	private final List<OMGColumn> columnList = new ArrayList<OMGColumn>();
	private final List<OMGTable> tableList = new ArrayList<OMGTable>();

	public List<OMGColumn> getColumnList() {
		return columnList;
	}

	public List<OMGTable> getTableList() {
		return tableList;
	}
}
