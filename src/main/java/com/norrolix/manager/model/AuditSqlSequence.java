package com.norrolix.manager.model;

import java.util.List;

/**
 * A named sequence of SQL statements audited together.
 */
public class AuditSqlSequence extends DatabaseObject {
	/**
	 * The list is kept as given, not copied, and is null until set.
	 */
	private List<String> sqls;

	public List<String> getSqls() {
		return sqls;
	}

	public void setSqls(List<String> sqls) {
		this.sqls = sqls;
	}
}
