/*
 * Shows one replication database entry as a leaf that never reports children, uses the
 * REPLICATION_DATABASE image, and opens ReplicationDatabasePropertyDialog. Its menu is the same
 * for every user.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationDatabasePropertyDialog;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 入组成员节点
 */
public class ReplicationDatabaseNode extends NavigatorTreeNode {

    public ReplicationDatabaseNode(ITreeNode parent, ReplicationDatabase replicationDatabase) {
        super(parent, replicationDatabase);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.REPLICATION_DATABASE;
    }

    @Override
    public void property() {
        new ReplicationDatabasePropertyDialog((ReplicationDatabase) nodeObject).open();
    }

    @Override
    public IAction[] getSingleActions() {
        // Unlike RangeNode and ProfileNode, this menu has no refresh action, only drop and
        // properties with a separator between them.
        return new IAction[] {
                dropAction,
                separatorAction,
                propertyAction
        };
    }
}
