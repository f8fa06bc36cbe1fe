/*
 * Proposes the built-in type names, domains and classes wherever a column data type is expected,
 * narrowing to a schema when one is typed.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.common.sql.util.SQLUtil;
import java.util.Arrays;
import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * The data type of a column: the built-in types, domains and classes.
 */
public class datatype extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		String schema = AssistScope.typedSchema(yystack);
		// The built-in names are added only when no schema qualifier precedes the cursor, so after
		// "S." only the domains and classes of S are proposed.
		if (schema == null) {
			appendList(list, getProposalInfoList(Arrays.asList(SQLUtil.DM_DB_TYPES), null, DBObjectType.DATA_TYPE));
		}
		// With a schema, the lookup that takes the schema is used; without one, the lookup without
		// it. Domains are added before classes.
		appendList(list, schema == null ? getDBObjects(sqlEditor, DBObjectType.DOMAIN) : getDBObjects(sqlEditor, DBObjectType.DOMAIN, schema));
		appendList(list, schema == null ? getDBObjects(sqlEditor, DBObjectType.CLASS) : getDBObjects(sqlEditor, DBObjectType.CLASS, schema));
		return list;
	}
}
