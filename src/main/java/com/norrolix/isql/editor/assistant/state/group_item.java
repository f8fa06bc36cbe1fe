package com.norrolix.isql.editor.assistant.state;

/**
 * A GROUP BY item: columns, tables and aliases in scope, and functions.
 */
public class group_item extends ColumnState {

	@Override
	protected boolean isExpression() {
		// True, so tables, aliases and functions are proposed beside the columns.
		return true;
	}
}
