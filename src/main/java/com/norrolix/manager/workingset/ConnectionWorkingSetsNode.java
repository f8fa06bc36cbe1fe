/*
 * Builds a navigator folder node that loads one ConnectionWorkingSetNode child for each working
 * set the server connection service returns, in that order. Each child gets this node as its
 * parent.
 */
package com.norrolix.manager.workingset;

import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.IFolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.model.ConnectionWorkingSet;

import java.util.List;

public class ConnectionWorkingSetsNode extends NavigatorTreeNode implements IFolderNode
{
    public ConnectionWorkingSetsNode(Object nodeObject)
    {
        super(null, nodeObject);
    }

    @Override
    public void addChild(ITreeNode child)
    {
        // Appends directly to the children list without checking for duplicates.
        children.add(child);
    }

    @Override
    protected void doLoadChildren()
    {
        // The service is looked up on every load, not stored in a field.
        IServerConnectionService serverConnectionService = ServiceLocator
                .getService(IServerConnectionService.class);

        List<ConnectionWorkingSet> workingSets = serverConnectionService.getConnectionWorkingSets();

        for (ConnectionWorkingSet workingSet : workingSets)
        {
           this.addChild(new ConnectionWorkingSetNode(this,workingSet));
        }
    }
}
