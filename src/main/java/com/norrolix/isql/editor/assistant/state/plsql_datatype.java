/*
 * Builds the type proposals for a PL/SQL declaration: built-in types first, then object types,
 * classes and tables. The last three are narrowed to a schema when one was typed before the
 * cursor.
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
 * The type of a variable or parameter: the types of procedures, object types, classes and tables (for %ROWTYPE).
 */
public class plsql_datatype extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		String schema = AssistScope.typedSchema(yystack);
		// Built-in types carry no schema, so they are offered only when no schema qualifier was
		// typed. After "s." only the objects of schema s are listed.
		if (schema == null) {
			appendList(list, getProposalInfoList(Arrays.asList(SQLUtil.DM_DB_TYPES_FOR_PROC), null, DBObjectType.DATA_TYPE));
		}
		appendList(list, schema == null ? getDBObjects(sqlEditor, DBObjectType.TYPE) : getDBObjects(sqlEditor, DBObjectType.TYPE, schema));
		appendList(list, schema == null ? getDBObjects(sqlEditor, DBObjectType.CLASS) : getDBObjects(sqlEditor, DBObjectType.CLASS, schema));
		appendList(list, schema == null ? getDBObjects(sqlEditor, DBObjectType.TABLE) : getDBObjects(sqlEditor, DBObjectType.TABLE, schema));
		return list;
	}
}
