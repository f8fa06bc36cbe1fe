package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * A state where a column is expected. After "x." the columns of the table or alias x in scope
 * (and, in an expression, the functions of schema or package x); otherwise the columns of all
 * tables in scope and, in an expression, the tables and aliases themselves and the functions.
 */
abstract class ColumnState extends BaseState {

	/** Whether the place takes an expression (so tables, aliases and functions fit) rather than a bare column. */
	protected abstract boolean isExpression();

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		return getColumnProposals(sqlEditor, AssistScope.typedParts(yystack), AssistScope.tablesInScope(yystack));
	}

	protected List<ProposalInfo> getColumnProposals(SqlEditorSub sqlEditor, String[] parts, List<NparTvObj> tables) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		if (parts.length > 0) {
			// The last part is the table or alias. With more parts, the one before it is the
			// schema: "S.T." gives table T in schema S.
			String tvName = parts[parts.length - 1];
			for (NparTvObj table : tables) {
				appendList(list, getProposalInfoList(sqlEditor, table, false, tvName));
			}
			// The catalog lookup runs only when no table in scope matched the name.
			if (list.isEmpty()) {
				// a table not in scope, written with or without its schema
				appendList(list, getColumns(sqlEditor, parts.length > 1 ? parts[parts.length - 2] : null, tvName));
			}
			if (isExpression()) {
				// More than two parts are cut to the first two, so "A.B.C." gives [A, B]. Fewer
				// are passed whole.
				appendList(list, getFunctions(sqlEditor, parts.length > 2 ? new String[] { parts[0], parts[1] } : parts));
			}
		} else {
			for (NparTvObj table : tables) {
				// Tables and aliases themselves are asked for only where an expression fits.
				appendList(list, getProposalInfoList(sqlEditor, table, isExpression()));
			}
			if (isExpression()) {
				appendList(list, getFunctions(sqlEditor, null));
			}
		}
		return list;
	}
}
