/*
 * Proposes database link names, the public links first and then the schema links.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * A database link name: the public and schema links.
 */
public class dblink_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		// Both kinds are fetched every time, whatever name was typed before the cursor; duplicates
		// between them are not removed.
		appendList(list, getDBObjects(sqlEditor, DBObjectType.PUBLIC_DBLINK));
		appendList(list, getDBObjects(sqlEditor, DBObjectType.SCH_DBLINK));
		return list;
	}
}
