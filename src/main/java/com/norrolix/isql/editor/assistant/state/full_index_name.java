/*
 * Proposes index names for completion: NameState calls getNames with the schema, and this narrows
 * its object lookup to indexes.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * An index name: the indexes.
 */
public class full_index_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		return objects(sqlEditor, schema, DBObjectType.INDEX);
	}
}
