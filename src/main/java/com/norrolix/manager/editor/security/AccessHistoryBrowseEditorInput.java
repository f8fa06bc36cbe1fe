/*
 * Editor input for the access history view, named from a localized message key, that counts as
 * equal to any other such input whose tree node belongs to the same session object.
 */
package com.norrolix.manager.editor.security;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * 历史访问记录编辑器输入数据
 */
public class AccessHistoryBrowseEditorInput extends BaseEditorInput {

	public AccessHistoryBrowseEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}

	@Override
	public String getName() {
		return Messages.getMessage("manager.editor.security.access_history_browse_editor_input.access_history");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof AccessHistoryBrowseEditorInput) {
			AccessHistoryBrowseEditorInput objInput = ((AccessHistoryBrowseEditorInput) obj);
			// 同一会话即视为相同输入
			if (getTreeNode().getSession() != objInput.getTreeNode().getSession()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
