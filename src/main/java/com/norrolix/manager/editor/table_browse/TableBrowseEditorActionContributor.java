/*
 * Registers the refresh and delete command ids as global action keys when the base contributor
 * asks for them.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.part.ActionBarContributor;

/**
 * 浏览数据位添加Action
 */
public class TableBrowseEditorActionContributor extends ActionBarContributor {

	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.REFRESH.getActionDefinitionId());
		addGlobalActionKey(ActionFactory.DELETE.getActionDefinitionId());
	}
}
