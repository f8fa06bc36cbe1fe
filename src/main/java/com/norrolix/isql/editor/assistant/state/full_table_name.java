/*
 * Proposes table names for completion: NameState calls getNames with the schema, and this narrows
 * its object lookup to tables.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A table name: the tables.
 */
public class full_table_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		return objects(sqlEditor, schema, DBObjectType.TABLE);
	}
}
