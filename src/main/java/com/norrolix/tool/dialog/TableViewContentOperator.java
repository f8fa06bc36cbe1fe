package com.norrolix.tool.dialog;

import com.norrolix.common.persistence.model.SQLColumn;

/**
 * Content operator of a table cell: the value and its column. By itself it keeps the edited value
 * as its data; table viewers override saveData to write it into their row.
 */
public class TableViewContentOperator extends AbstractViewContentOperator {

	/** The column of the value. */
	protected SQLColumn sqlColumn;

	public SQLColumn getSqlColumn() {
		return sqlColumn;
	}

	public void setSqlColumn(SQLColumn sqlColumn) {
		this.sqlColumn = sqlColumn;
	}

	@Override
	public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
		// setNull wins over data. fileWay and binary are ignored here.
		this.data = setNull ? null : data;
	}

}
