/*
 * Proposes trigger names for completion: NameState calls getNames with the schema, and this
 * narrows its object lookup to triggers.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A trigger name: the triggers.
 */
public class full_trigger_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		return objects(sqlEditor, schema, DBObjectType.TRIGGER);
	}
}
