/*
 * Proposes sequence names for completion: NameState calls getNames with the schema, and this
 * narrows its object lookup to sequences.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A sequence name: the sequences.
 */
public class sequence_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		return objects(sqlEditor, schema, DBObjectType.SEQUENCE);
	}
}
