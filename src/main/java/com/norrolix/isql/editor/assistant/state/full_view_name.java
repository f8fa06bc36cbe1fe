/*
 * Proposes view names for completion, with plain and materialized views merged into one lookup
 * through objects for the schema that NameState passes to getNames.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A view name: the views and materialized views.
 */
public class full_view_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		return objects(sqlEditor, schema, DBObjectType.VIEW, DBObjectType.MATERIALIZED_VIEW);
	}
}
