/*
 * Carries the tree node that opened a history editor and, from it, the data-watch group to show.
 * Two inputs count as equal when they share the same session object and either both have no group
 * or their groups have the same full name.
 */
package com.norrolix.manager.editor.datawatch;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DataWatchNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class DWHistoryBrowseEditorInput extends BaseEditorInput {
	
	private DWGroup group;

	public DWHistoryBrowseEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		// The data-watch root node stands for no single group, so group is null. Any other node's
		// object must be a DWGroup, or the cast throws.
		if (treeNode instanceof DataWatchNode) {
			group = null;
		} else {
			group = (DWGroup) treeNode.getNodeObject();
		}
	}

	public DWGroup getGroup() {
		return group;
	}

	public String getName() {
		return StringUtil.trimToEmpty(treeNode.getText());
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof DWHistoryBrowseEditorInput) {
			DWHistoryBrowseEditorInput objInput = (DWHistoryBrowseEditorInput) obj;

			// Sessions are compared by reference, so inputs from different session objects never
			// match.
			if (getTreeNode().getSession() != objInput.getTreeNode().getSession()) {
				return false;
			}

			DWGroup group1 = group;
			DWGroup group2 = objInput.group;
			// Two null groups, meaning two root-level inputs in the same session, are equal; a
			// null group never equals a real one.
			if (group1 == null) {
				if (group2 == null) {
					return true;
				} else {
					return false;
				}
			} else if (group2 == null) {
				return false;
			} else {
				// Groups match by full name, not by object identity.
				String objFullName = null;
				String thisFullName = null;

				objFullName = group1.getFullName();
				thisFullName = group2.getFullName();

				if (thisFullName.equals(objFullName)) {
					return true;
				}
			}
		}
		return false;
	}
}
