package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * Any object name: the schemas, or after "s." every object of schema s.
 */
public class full_object_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		// The schema is null when nothing was written before the cursor.
		appendList(list, getAllObjects(sqlEditor, AssistScope.typedSchema(yystack)));
		return list;
	}
}
