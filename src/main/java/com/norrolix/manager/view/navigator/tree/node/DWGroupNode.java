/*
 * Tree node for a data watch group, whose children are the group's instances fetched from the data
 * watch DAO, added one by one or handed to a MoreNode when paged. The group's
 * configuration-applied flag and its status drive both the icon and which of the five
 * group-control actions are enabled. An unapplied group shows the config icon and allows only
 * applying the config. An applied group allows switch-over, shutdown and stop when started, and
 * only startup otherwise. The five control actions are created once per node and re-enabled on
 * each menu request; the remaining actions are built fresh each time.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.dialog.DWGroupPropertyDialog;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.view.navigator.tree.action.DWGroupApplyConfigAction;
import com.norrolix.manager.view.navigator.tree.action.DWGroupModifyAction;
import com.norrolix.manager.view.navigator.tree.action.DWGroupShutDownAction;
import com.norrolix.manager.view.navigator.tree.action.DWGroupStartUpAction;
import com.norrolix.manager.view.navigator.tree.action.DWGroupStopAction;
import com.norrolix.manager.view.navigator.tree.action.DWGroupSwitchAction;
import com.norrolix.manager.view.navigator.tree.action.DWHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.DWInstanceCreateAction;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DWGroupNode extends NavigatorTreeNode {
	/**
	 * These action fields live as long as the node, so getSingleActions toggles the enabled state
	 * of the same instances on every request.
	 */
	private DWGroupApplyConfigAction applyConfigAction;
	private DWGroupSwitchAction switchOverAction;
	private DWGroupStartUpAction startAction;
	private DWGroupShutDownAction shutDownAction;
	private DWGroupStopAction stopAction;

	public DWGroupNode(final ITreeNode parent, final DWGroup dwGroup) {
		super(parent, dwGroup);
		applyConfigAction = new DWGroupApplyConfigAction(this);
		switchOverAction = new DWGroupSwitchAction(this);
		startAction = new DWGroupStartUpAction(this);
		shutDownAction = new DWGroupShutDownAction(this);
		stopAction = new DWGroupStopAction(this);
	}

	@Override
	public boolean hasChildren() {
		// Always true without querying, so the group is treated as expandable even before its
		// instances are loaded or when it has none.
		return true;
	}

	@Override
	protected void doLoadChildren() {
		final IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		// The second argument is passed as null, and the instances are added in the order the DAO
		// returns them.
		final List<DWInstance> instList = dwDao.getInstance((DWGroup) nodeObject, null);
		for (final DWInstance inst : instList)
			addChild(new DWInstanceNode(this, inst));
	}

	@Override
	protected void doLoadChildrenPaged() {
		final IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		final List<DWInstance> instList = dwDao.getInstance((DWGroup) nodeObject, null);
		final MoreNode moreNode = new MoreNode(this, DWInstanceNode.class, instList);
		moreNode.property();
	}

	@Override
	public String getCollapseImage() {
		final DWGroup group = (DWGroup) nodeObject;
		// The config state is checked first, so an unapplied group shows the config icon whatever
		// its status.
		if (!group.isCfgApplied())
			return Images.DATA_WATCH_GROUP_CONFIG;
		else if (group.getStatus() == DWGroup.STATUS_START)
			return Images.DATA_WATCH_GROUP_START;
		else
			return Images.DATA_WATCH_GROUP_STOP;
	}

	@Override
	public String getExpandImage() {
		// Open and closed states share one icon, so it still follows config and status.
		return getCollapseImage();
	}

	@Override
	public void property() {
		new DWGroupPropertyDialog((DWGroup) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// Everything is re-enabled first because the fields persist: without this, an action
		// disabled on an earlier request would stay disabled after the group's state changed.
		applyConfigAction.setEnabled(true);
		switchOverAction.setEnabled(true);
		startAction.setEnabled(true);
		shutDownAction.setEnabled(true);
		stopAction.setEnabled(true);
		final DWGroup group = (DWGroup) nodeObject;
		if (!group.isCfgApplied()) {
			switchOverAction.setEnabled(false);
			startAction.setEnabled(false);
			shutDownAction.setEnabled(false);
			stopAction.setEnabled(false);
		} else {
			applyConfigAction.setEnabled(false);
			// Example: an applied group with STATUS_START ends with apply and start disabled and
			// switch, shutdown and stop enabled.
			if (group.getStatus() == DWGroup.STATUS_START)
				startAction.setEnabled(false);
			else {
				switchOverAction.setEnabled(false);
				shutDownAction.setEnabled(false);
				stopAction.setEnabled(false);
			}
		}
		// DWHistoryAction is built twice, once with true and once with false, giving two history
		// entries from one class.
		return new IAction[] { new DWInstanceCreateAction(this), separatorAction, new DWGroupModifyAction(this), separatorAction,
				applyConfigAction, separatorAction, switchOverAction, separatorAction, startAction, shutDownAction, stopAction,
				separatorAction, new DWHistoryAction(this, true), new DWHistoryAction(this, false), separatorAction, dropAction,
				separatorAction, refreshAction, propertyAction };
	}
}
