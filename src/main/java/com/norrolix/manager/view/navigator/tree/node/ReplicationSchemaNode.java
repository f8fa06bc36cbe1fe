/*
 * Leaf node for one replication schema configuration. It never reports children, shows the
 * replication-schema image, opens the schema property dialog for its model object, and offers only
 * drop and property in its context menu.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationSchemaPropertyDialog;
import com.norrolix.manager.model.ReplicationSchema;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 复制模式配置节点
 */
public class ReplicationSchemaNode extends NavigatorTreeNode {

	public ReplicationSchemaNode(ITreeNode parent,
			ReplicationSchema nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		// Always false, so no child loading is offered for schema entries.
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.REPLICATION_SCHEMA;
	}

	@Override
	public void property() {
		new ReplicationSchemaPropertyDialog((ReplicationSchema) nodeObject)
				.open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { dropAction, separatorAction, propertyAction };
	}
}
