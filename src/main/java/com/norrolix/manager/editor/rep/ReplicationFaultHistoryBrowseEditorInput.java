/*
 * Editor input that carries the replication group of a navigator node and is named by the node's
 * trimmed text. equals treats two inputs as the same when their tree nodes share the same session
 * object and their groups are either both null or have equal full names.
 */
package com.norrolix.manager.editor.rep;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationGroupNode;

public class ReplicationFaultHistoryBrowseEditorInput extends BaseEditorInput {
	private ReplicationGroup group;

	public ReplicationFaultHistoryBrowseEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		// Any other node type leaves group null.
		if (treeNode instanceof ReplicationGroupNode) {
			this.group = (ReplicationGroup)treeNode.getNodeObject();
		}
	} 

	public ReplicationGroup getGroup() {
		return group;
	}

	@Override
	public String getName() {
		return StringUtil.trimToEmpty(treeNode.getText());
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof ReplicationFaultHistoryBrowseEditorInput) {
			ReplicationFaultHistoryBrowseEditorInput objInput = (ReplicationFaultHistoryBrowseEditorInput)obj;
			// Sessions are compared by reference, not by equals.
			if (this.getTreeNode().getSession() != objInput.getTreeNode()
					.getSession())
				return false;
			ReplicationGroup g1 = this.group;
			ReplicationGroup g2 = objInput.group;
			if (g1 == null) {
				if (g2 == null)
					return true;
				else
					return false;
			} else {
				if (g2 == null)
					return false;

				// Both groups are non-null here, so their full names decide equality.
				String objFullName = null;
				String thisFullName = null;
				objFullName = g1.getFullName();
				thisFullName = g2.getFullName();
				if (thisFullName.equals(objFullName))
					return true;
			}
		}
		return false;
	}

}
