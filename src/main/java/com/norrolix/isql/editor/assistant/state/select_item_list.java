package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;

import dm.Parser;
import dm.dm_lst_t;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;
import dm.parse.assistant.triable_select_item_t;

import java.util.ArrayList;
import java.util.List;

/**
 * A select list item. Its FROM clause usually comes after the cursor, so the statement is parsed
 * once more with a placeholder item at the cursor, and the tables are taken from the FROM
 * clauses of the queries holding the placeholder.
 */
public class select_item_list extends ColumnState {

	@Override
	protected boolean isExpression() {
		return true;
	}

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack, String fullSql, String startPartSql, String endPartSql) {
		List<NparTvObj> tables = tablesAround(startPartSql, endPartSql);
		// When the second parse finds no table, the tables on the stack are used.
		if (tables.isEmpty()) {
			tables = AssistScope.tablesInScope(yystack);
		}
		return getColumnProposals(sqlEditor, AssistScope.typedParts(yystack), tables);
	}

	private List<NparTvObj> tablesAround(String startPartSql, String endPartSql) {
		List<NparTvObj> tables = new ArrayList<NparTvObj>();
		// Without both parts there is no second parse, so the caller falls back to the stack.
		if (startPartSql == null || endPartSql == null) {
			return tables;
		}
		// The placeholder goes between the two parts. It takes a comma when
		// addCommaForTriableValue says the rest needs one to stay a list item.
		String sql = startPartSql + TRIABLE_VALUE + (addCommaForTriableValue(endPartSql) ? ", " : " ") + endPartSql;
		Parser parser = new Parser(sql);
		// The handler must exist before parse so that it records items while the text is read.
		SqlAssistantNparHandler handler = new SqlAssistantNparHandler(parser);
		try {
			parser.parse();
		} catch (Exception e) {
			// the items and FROM lists read before the error are used
		}
		for (triable_select_item_t item : handler.getSelectItems()) {
			// The match is on upper case, so TRIABLE_VALUE must be upper case to be found.
			if (item.select_item.toString().toUpperCase().contains(TRIABLE_VALUE)) {
				List<Object> fromLists = new ArrayList<Object>();
				getFromTvListForTriableSelectItem(item, fromLists);
				for (Object fromList : fromLists) {
					AssistScope.addFromList(tables, (dm_lst_t) fromList);
				}
				// Only the first item holding the placeholder is used.
				break;
			}
		}
		return tables;
	}
}
