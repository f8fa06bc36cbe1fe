package com.norrolix.isql.editor.assistant.state;

/**
 * An expression operand: columns, tables and aliases in scope, and functions.
 */
public class exp extends ColumnState {

	@Override
	protected boolean isExpression() {
		// True, so tables, aliases and functions are proposed beside the columns.
		return true;
	}
}
