/*
 * Proposes the cipher objects wherever an encryption algorithm name is expected, using neither the
 * parser stack nor any name typed before the cursor.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * An encryption algorithm name: the ciphers.
 */
public class cipher_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		// This list is the only source of proposals here.
		appendList(list, getDBObjects(sqlEditor, DBObjectType.CIPHER));
		return list;
	}
}
