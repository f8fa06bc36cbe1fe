/*
 * Proposes the objects of the kind named after DROP, read from the parser stack.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * The object of DROP kind: the objects of the kind written after DROP (TABLE, VIEW, PACKAGE BODY, ...).
 */
public class drop_stmt_body_1 extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		String kind = null;
		// Scans from index 0 up and stops at the first String value, which is taken as the kind; a
		// null stack or a height below 0 leaves kind null.
		for (int i = 0; yystack != null && i <= yystack.height && kind == null; i++) {
			if (yystack.valueAt(i) instanceof String) {
				kind = (String) yystack.valueAt(i);
			}
		}
		// With no kind found the list stays empty; with "S." typed, only the objects of that kind
		// in S are listed.
		if (kind != null) {
			String schema = AssistScope.typedSchema(yystack);
			appendList(list, schema == null ? getDBObjects(sqlEditor, kind) : getSchemaObjects(sqlEditor, schema, kind));
		}
		return list;
	}
}
