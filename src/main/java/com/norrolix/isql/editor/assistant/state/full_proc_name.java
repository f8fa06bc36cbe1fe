package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * A procedure to call: the procedures and packages, those of a schema or package written before it.
 */
public class full_proc_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		String[] parts = AssistScope.typedParts(yystack);
		// No parts gives null, meaning all procedures. More than two are cut to the first two, so
		// "A.B.C." gives [A, B].
		appendList(list, getProcedures(sqlEditor, parts.length == 0 ? null : parts.length > 2 ? new String[] { parts[0], parts[1] } : parts));
		return list;
	}
}
