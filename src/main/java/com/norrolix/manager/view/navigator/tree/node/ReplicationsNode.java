/*
 * Root node of the replication branch. Its label comes from the message bundle, and its children
 * are the replication groups returned by the group DAO, loaded directly or handed to a MoreNode
 * for paged loading. The Replications model's enabled flag drives both expandability and the menu.
 * The four custom actions are created once in the constructor, and only their enabled state is
 * reset on each menu request.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.model.Replications;
import com.norrolix.manager.view.navigator.tree.action.ReplicationEnvAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationFaultHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationGroupCreateAction;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 复制根节点
 */
public class ReplicationsNode extends FilterableTreeNode {

	/**
	 * Kept as fields rather than built per call, so getSingleActions can toggle the same
	 * instances.
	 */
	private ReplicationEnvAction initEnvAction;
	private ReplicationEnvAction clearEnvAction;
	private ReplicationGroupCreateAction repGroupCreateAction;
	private ReplicationFaultHistoryAction repHistoryAction;

	public ReplicationsNode(ITreeNode parent, Replications nodeObject) {
		super(parent, nodeObject);
		// The boolean selects the mode of the shared ReplicationEnvAction class: true for the init
		// field, false for the clear field.
		initEnvAction = new ReplicationEnvAction(this, true);
		clearEnvAction = new ReplicationEnvAction(this, false);
		repGroupCreateAction = new ReplicationGroupCreateAction(this);
		repHistoryAction = new ReplicationFaultHistoryAction(this);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.replications.replication");
	}

	@Override
	public boolean hasChildren() {
		// Expandability follows the enabled flag, so a disabled replication environment shows no
		// expand control.
		return ((Replications) nodeObject).isEnable();
	}

	@Override
	protected void doLoadChildren() {
		IReplicationGroupDao replicationsDao = DaoFactory
				.getDao(IReplicationGroupDao.class);
		// Groups are not narrowed by the Replications object; every group the DAO returns becomes
		// a child.
		List<ReplicationGroup> replicationGroupList = replicationsDao
				.getReplicationGroups();
		for (ReplicationGroup replicationGroup : replicationGroupList) {
			addChild(new ReplicationGroupNode(this, replicationGroup));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IReplicationGroupDao replicationsDao = DaoFactory
				.getDao(IReplicationGroupDao.class);
		List<ReplicationGroup> replicationGroupList = replicationsDao
				.getReplicationGroups();

		// The full list and the child node class go to a MoreNode parented to this node. Its
		// property() call carries the paged load, since this method adds no child itself.
		MoreNode moreNode = new MoreNode(this, ReplicationGroupNode.class,
				replicationGroupList);
		moreNode.property();
	}

	@Override
	public String getCollapseImage() {
		return Images.REPLICATION;
	}

	@Override
	public String getExpandImage() {
		// The same image is used whether the node is collapsed or expanded.
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		Replications reps = (Replications) nodeObject;
		// Recomputed from the model on each menu request. With isEnable() true, init is off and
		// clear, group create and fault history are on; with false, only init is on.
		initEnvAction.setEnabled(!reps.isEnable());
		clearEnvAction.setEnabled(reps.isEnable());
		repGroupCreateAction.setEnabled(reps.isEnable());
		repHistoryAction.setEnabled(reps.isEnable());

		return new IAction[] { initEnvAction, clearEnvAction, separatorAction,
				repGroupCreateAction, separatorAction, repHistoryAction,
				separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}
}
