package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * A state where the name of a schema object is expected: after "s." the objects of schema s,
 * otherwise the objects of all schemas and the schemas themselves.
 */
abstract class NameState extends BaseState {

	/** The objects proposed; schema is null when none was written. */
	protected abstract List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema);

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		// A null schema means nothing was written before the cursor.
		String schema = AssistScope.typedSchema(yystack);
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		appendList(list, getNames(sqlEditor, schema));
		// Schemas are proposed only without a qualifier, after the objects.
		if (schema == null) {
			appendList(list, getDBObjects(sqlEditor, DBObjectType.SCHEMA));
		}
		return list;
	}

	/** Objects of the types, in the schema if one is given. */
	protected List<ProposalInfo> objects(SqlEditorSub sqlEditor, String schema, DBObjectType... types) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		for (DBObjectType type : types) {
			// There is one lookup per type, and results follow the order of the types given.
			appendList(list, schema == null ? getDBObjects(sqlEditor, type) : getDBObjects(sqlEditor, type, schema));
		}
		return list;
	}
}
