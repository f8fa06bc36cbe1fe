package com.norrolix.isql.editor.assistant.state;

/**
 * A WHERE or HAVING condition: columns, tables and aliases in scope, and functions.
 */
public class search_condition extends ColumnState {

	@Override
	protected boolean isExpression() {
		// True, so tables, aliases and functions are proposed beside the columns.
		return true;
	}
}
