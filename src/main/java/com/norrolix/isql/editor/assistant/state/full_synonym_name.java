package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A synonym name: the schema synonyms, and the public ones when no schema was written.
 */
public class full_synonym_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		List<ProposalInfo> list = objects(sqlEditor, schema, DBObjectType.SCH_SYNONYM);
		// Public synonyms are added only without a schema, after the schema synonyms.
		if (schema == null) {
			appendList(list, getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM));
		}
		return list;
	}
}
