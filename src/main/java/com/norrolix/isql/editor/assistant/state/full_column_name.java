package com.norrolix.isql.editor.assistant.state;

/**
 * A column of the statement's table (INSERT column list, UPDATE SET, index columns): its columns.
 */
public class full_column_name extends ColumnState {

	@Override
	protected boolean isExpression() {
		// False, so only columns are proposed: no tables, aliases or functions.
		return false;
	}
}
