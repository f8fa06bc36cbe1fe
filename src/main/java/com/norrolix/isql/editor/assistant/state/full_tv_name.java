package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * A table or view of a FROM list, a join or a DML target: the tables, views, materialized views
 * and synonyms (public ones only when no schema was written).
 */
public class full_tv_name extends NameState {

	@Override
	protected List<ProposalInfo> getNames(SqlEditorSub sqlEditor, String schema) {
		// Results come in this order. Each type is narrowed to the schema when one was written.
		List<ProposalInfo> list = objects(sqlEditor, schema, DBObjectType.TABLE, DBObjectType.VIEW,
				DBObjectType.MATERIALIZED_VIEW, DBObjectType.SCH_SYNONYM);
		// Public synonyms come last and only when no schema was written.
		if (schema == null) {
			appendList(list, getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM));
		}
		return list;
	}
}
