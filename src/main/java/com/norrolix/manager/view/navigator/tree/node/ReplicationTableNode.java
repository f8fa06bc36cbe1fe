/*
 * Leaf node for one replication table configuration. It never reports children, shows the
 * replication-table image, opens the table property dialog for its model object, and offers only
 * drop and property in its context menu.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationTablePropertyDialog;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 复制表配置节点
 */
public class ReplicationTableNode extends NavigatorTreeNode {

	public ReplicationTableNode(ITreeNode parent, ReplicationTable nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		// Always false, so table entries never expand.
		return false;
	}
	
	@Override
	public String getCollapseImage() {
		return Images.REPLICATION_TABLE;
	}

	@Override
	public void property() {
		new ReplicationTablePropertyDialog((ReplicationTable) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { dropAction, separatorAction, propertyAction };
	}
}
