package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * A place where no name is expected (only keywords may follow): no object proposals.
 */
public class OtherState extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		// A new empty list is returned on each call, so the caller may add to it.
		return new ArrayList<ProposalInfo>();
	}
}
