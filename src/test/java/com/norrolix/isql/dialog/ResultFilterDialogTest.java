/*
 * Builds a ResultFilterDialog over an empty result set with one text and one number column and
 * checks the default condition each column's filter gets. It then enables and fills both filters
 * and checks the query that ResultFilterTableViewer.buildSql makes from the filters kept after OK.
 */
package com.norrolix.isql.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.editor.ResultFilterTableViewer;
import com.norrolix.isql.model.ResultFilter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The result filter dialog starts one filter per column and its confirmed filters become the filtered query. */
class ResultFilterDialogTest {

	@Test
	void confirmedFiltersBuildTheFilteredQuery() {
		Shell shell = new Shell(Display.getDefault());
		try {
			SQLColumn name = new SQLColumn("NAME", Types.VARCHAR);
			name.setTypeName("VARCHAR");
			SQLColumn id = new SQLColumn("ID", Types.INTEGER);
			id.setTypeName("INTEGER");
			// The result set has no rows; the filters are read from its two columns.
			SQLResultSet resultSet = new SQLResultSet(new SQLColumn[] { name, id }, new ArrayList<SQLRow>());
			// The trailing semicolon is dropped when the query is wrapped, as the expected text
			// shows.
			resultSet.setSql("select NAME, ID from T;");
			ResultFilterDialog dialog = new ResultFilterDialog(shell, resultSet, null);
			dialog.create();
			// checkField(false) returns the filters in column order: like for the VARCHAR column,
			// = for the INTEGER one.
			List<ResultFilter> filters = dialog.checkField(false);
			assertEquals("like", filters.get(0).getConditionName());
			assertEquals("=", filters.get(1).getConditionName());

			filters.get(0).setEnable(true);
			filters.get(0).setValue("o'k");
			filters.get(1).setEnable(true);
			// CONDITION_LARGE is written as >.
			filters.get(1).setCondition(ResultFilter.CONDITION_LARGE);
			filters.get(1).setValue("5");
			// The filters are read back through getFilters after okPressed.
			dialog.okPressed();
			// The like value is upper-cased and its quote doubled, o'k becoming 'O''K', the column
			// is wrapped in upper() with a quoted name, and the number stays unquoted.
			assertEquals("select * from (select NAME, ID from T) where upper(\"NAME\") like 'O''K' and \"ID\" > 5",
					ResultFilterTableViewer.buildSql(resultSet.getSql(), dialog.getFilters()));
		} finally {
			shell.dispose();
		}
	}
}
