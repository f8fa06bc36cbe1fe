package com.norrolix.isql.editor.assistant.state;

/**
 * The ON condition of a join: columns, tables and aliases in scope, and functions.
 */
public class join_condition extends ColumnState {

	@Override
	protected boolean isExpression() {
		// True, so tables, aliases and functions are proposed beside the columns.
		return true;
	}
}
