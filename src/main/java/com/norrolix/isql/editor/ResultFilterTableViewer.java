/*
 * Shows the rows of an earlier result set narrowed by a list of ResultFilter conditions. filter
 * compares the new filters with the last applied ones and reruns the query only when they differ
 * or a refresh is requested. doFilter clears the grid, wraps the original SQL with buildSql and
 * runs it with the original parameters. It records the filters only when that run succeeds. Row
 * editing actions are always kept disabled.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * 结果过滤表格
 */
public class ResultFilterTableViewer extends ResultTableViewer {
	/**
	 * Source of the SQL text, bind parameters and column definitions for every filtered run.
	 */
	private SQLResultSet orgResultSet;
	/**
	 * Filters of the last successful run; null until the first one succeeds.
	 */
	private List<ResultFilter> orgFilters;

	public ResultFilterTableViewer(Composite parent, SQLResultSet orgResultSet, ResultTabItem resultTabItem, SqlEditor sqlEditor) {
		super(parent, null, 0, 0L, resultTabItem, sqlEditor);
		this.orgResultSet = orgResultSet;
	}

	@Override
	protected boolean showUpdateAction() {
		return true;
	}

	@Override
	public boolean isSpool() {
		return false;
	}

	@Override
	public SQLColumn[] getColumns() {
		return orgResultSet.getColumns();
	}

	@Override
	public void createStatusComposite(Composite parent) {
		super.createStatusComposite(parent);
		resetActionStatus();
	}

	/**
	 * The edit actions are always off, and navigation follows the selection. With 5 rows and row 4
	 * selected, next and last are disabled and previous is enabled. With no selection (-1), first
	 * and last are enabled. Page and stop actions are only updated when rows exist.
	 */
	@Override
	public void resetActionStatus() {
		updateAction.setEnabled(false);
		addRowAction.setEnabled(false);
		deleteRowAction.setEnabled(false);
		okAction.setEnabled(false);
		cancelAction.setEnabled(false);

		int count = getElementCount();
		if (count == 0) {
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(false);
			lastRowAction.setEnabled(false);
		} else { // 状态
			int selectionIndex = getSelectionIndex();
			firstRowAction.setEnabled(selectionIndex != 0);
			previousRowAction.setEnabled(selectionIndex > 0);
			nextRowAction.setEnabled(selectionIndex != -1 && selectionIndex < count - 1);
			lastRowAction.setEnabled(selectionIndex != count - 1);
			nextPageAction.setEnabled(hasNext());
			lastPageAction.setEnabled(!isFinish());
			stopAction.setEnabled(isLoading());
		}
		toolBarManager.update(true);
	}

	/**
	 * 重新过滤
	 */
	@Override
	public void doRefresh() {
		// Passes refresh=true so that even unchanged filters run the query again.
		filter(resultTabItem.filters, true);
	}

	/**
	 * Returns the failure instead of throwing it. orgFilters stays unchanged on failure, so
	 * calling again with the same filters retries the run.
	 */
	private Throwable doFilter(List<ResultFilter> filters) {
		clear();
		String sql = buildSql(orgResultSet.getSql(), filters);
		Throwable t = executeSql(sql, orgResultSet.getParamList());
		if (t != null) {
			return t;
		}

		orgFilters = filters;

		return null;
	}

	public void filter(List<ResultFilter> newFilters, boolean refresh) {
		if (newFilters == null) {
			return;
		}

		// For example, old [A = 1] and new [A = 2] differ, so the new list runs; identical lists
		// run only when refresh is set.
		boolean equal = true;
		// Filters are compared by column name, so a filter on a column missing from the old list
		// makes the lists differ; equal list sizes are required first.
		if (orgFilters != null && orgFilters.size() == newFilters.size()) {
			for (ResultFilter newFilter : newFilters) {
				boolean found = false;
				for (ResultFilter orgFilter : orgFilters) {
					if (StringUtil.equals(orgFilter.getSqlColumn().getName(), newFilter.getSqlColumn().getName())) {
						found = true;
						if (!ResultFilter.equals(newFilter, orgFilter)) {
							equal = false;
							break;
						}
					}
				}
				equal = equal && found;
				if (!equal) {
					break;
				}
			}
		} else {
			equal = false;
		}

		Throwable t = null;
		if (!equal) {
			t = doFilter(newFilters);
		} else if (refresh) {
			t = doFilter(orgFilters);
		}

		if (t != null) {
			ExceptionDialog.showException(this.getTable().getShell(), Messages.getMessage("isql.editor.result_tab_item.filter_error"), t);
		}
	}

	@Override
	public void clear() {
		// Loading is stopped before the result set is closed and the rows are removed.
		stop();

		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}

		((AbstractTableViewer) this.getProxy()).remove(getRawElements());
		resetActionStatus();
		toggleRowAction.setChecked(false);
	}

	/**
	 * Wraps the original SQL as a subquery after dropping one trailing semicolon. For example,
	 * "select * from t;" with one enabled string filter on NAME with value x gives select * from
	 * (select * from t) where "NAME" <condition> 'x'. An empty value becomes the unquoted <VALUE>
	 * placeholder, and conditions that need no value get none.
	 */
	public static String buildSql(String resultSql, List<ResultFilter> list) {
		StringBuilder sb = new StringBuilder();
		String orgSql = StringUtil.trimToEmpty(resultSql);
		if (orgSql.endsWith(";")) {
			orgSql = orgSql.substring(0, orgSql.length() - 1);
		}

		sb.append("select * from (").append(orgSql).append(") where ");
		ResultFilter filter;

		for (int i = 0; i < list.size(); i++) {
			filter = list.get(i);
			if (filter.isEnable()) {
				// Double quotes inside the name are handled by SQLUtil before the name is wrapped
				// in double quotes.
				String colName = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(filter.getSqlColumn().getName())).append("\"").toString();
				String value = StringUtil.isEmpty(filter.getValue()) ? "<VALUE>" : filter.getValue();
				String conditionValue = filter.needNoValue() ? "" : value;
				if (filter.isStringType() && StringUtil.isNotEmpty(filter.getValue())) {
					conditionValue = new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(value)).append("'").toString();
				}

				// A filter that is case-insensitive compares upper(column) with the upper-cased
				// value.
				if (filter.isCaseSensitiveEnabled() && !filter.isCaseSensitive()) {
					sb.append("upper(").append(colName).append(") ").append(filter.getConditionName() + " ").append(conditionValue.toUpperCase());
				} else {
					sb.append(colName + " ").append(filter.getConditionName() + " ").append(conditionValue);
				}
				// The relation follows every enabled filter except the one at the last index, so a
				// disabled last filter leaves a relation hanging at the end.
				if (i != list.size() - 1) {
					sb.append(" " + filter.getRelation() + " ");
				}
			}
		}

		String sql = sb.toString().trim();
		// A trailing relation matching either of the first two entries of RELATIONS is cut off at
		// the last space.
		if (sql.endsWith(ResultFilter.RELATIONS[0]) || sql.endsWith(ResultFilter.RELATIONS[1])) {
			sql = sql.substring(0, sql.lastIndexOf(" "));
		}

		return sql;
	}
}
