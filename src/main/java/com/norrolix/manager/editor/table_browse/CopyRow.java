/*
 * Holds a row together with a set of integer indexes, exposed through plain getters and setters.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.persistence.model.SQLRow;

import java.util.Set;

/**
 * 复制记录。
 */
class CopyRow {

	private SQLRow sqlRow;

	private Set<Integer> cols;

	public CopyRow(SQLRow sqlRow, Set<Integer> cols) {
		this.sqlRow = sqlRow;
		// The set is kept by reference, not copied, so later changes by the caller show through.
		this.cols = cols;
	}

	public void setSqlRow(SQLRow sqlRow) {
		this.sqlRow = sqlRow;
	}

	public SQLRow getSqlRow() {
		return sqlRow;
	}

	public void setCols(Set<Integer> cols) {
		this.cols = cols;
	}

	public Set<Integer> getCols() {
		return cols;
	}

}
