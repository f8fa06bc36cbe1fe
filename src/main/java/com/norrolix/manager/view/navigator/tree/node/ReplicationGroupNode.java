/*
 * Shows a replication group whose children are the replications IReplicationDao returns for it.
 * They are added as ReplicationNode objects, or handed to a MoreNode in paged mode. The node opens
 * ReplicationGroupPropertyDialog for its properties and offers the same menu to every user, with
 * create, fault history, drop, refresh and properties. getText is not overridden here.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.dialog.ReplicationGroupPropertyDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.view.navigator.tree.action.ReplicationCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationFaultHistoryAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ReplicationGroupNode extends FilterableTreeNode {


    public ReplicationGroupNode(ITreeNode parent, ReplicationGroup replicationGroup) {
        super(parent, replicationGroup);
    }

    @Override
    protected void doLoadChildren() {
        // The group object itself is the query key. Both loaders pass it to getReplications, so
        // paged and unpaged views list the same replications.
        ReplicationGroup group = (ReplicationGroup) nodeObject;

        IReplicationDao replicationDao = DaoFactory.getDao(IReplicationDao.class);
        List<Replication> replications = replicationDao.getReplications(group);

        for(Replication replication : replications) {
            addChild(new ReplicationNode(this, replication));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        ReplicationGroup group = (ReplicationGroup) nodeObject;

        IReplicationDao replicationDao = DaoFactory.getDao(IReplicationDao.class);
        List<Replication> replications = replicationDao.getReplications(group);

        // In paged mode no ReplicationNode is added here. The list goes to a MoreNode, and then
        // property() is called on it.
        MoreNode moreNode = new MoreNode(this, ReplicationNode.class, replications);
        moreNode.property();
    }

    @Override
    public void property() {
        new ReplicationGroupPropertyDialog((ReplicationGroup) nodeObject).open();
    }

    @Override
    public IAction[] getSingleActions() {
        // The menu is built fresh on each call. The create and fault-history actions receive this
        // node, while drop, refresh and property reuse the inherited action fields.
        return new IAction[] {
                new ReplicationCreateAction(this),
                separatorAction,
                new ReplicationFaultHistoryAction(this),
                separatorAction,
                dropAction,
                separatorAction,
                refreshAction,
                propertyAction
        };
    }
}
