package com.norrolix.isql.editor.assistant.state;

/**
 * An ORDER BY item: columns, tables and aliases in scope, and functions.
 */
public class order_by_list extends ColumnState {

	@Override
	protected boolean isExpression() {
		// True, so tables, aliases and functions are proposed beside the columns.
		return true;
	}
}
