/*
 * Root tree node of the data watch feature. When the DataWatch model reports itself enabled, it
 * lists every group returned by the data watch DAO as DWGroupNode children, directly or through a
 * MoreNode when paged. The same enabled flag switches the menu between two states: only
 * initialisation when disabled, and clearing, group creation and both history actions when
 * enabled. Monitor settings and refresh are offered in both states.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DataWatch;
import com.norrolix.manager.view.navigator.tree.action.DWGroupCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DWHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.DWMonitorSettingAction;
import com.norrolix.manager.view.navigator.tree.action.DataWatchEnvAction;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DataWatchNode extends NavigatorTreeNode {
	private DataWatchEnvAction initAction;
	private DataWatchEnvAction clearAction;
	private DWGroupCreateAction groupCreateAction;
	private DWHistoryAction browseHistoryAction;
	private DWHistoryAction clearHistoryAction;
	/**
	 * Typed copy of the model object, so the enabled flag can be read without casting nodeObject.
	 */
	private DataWatch dataWatch;

	public DataWatchNode(final ITreeNode parent, final DataWatch dataWatch) {
		super(parent, dataWatch);
		initAction = new DataWatchEnvAction(this, true);
		clearAction = new DataWatchEnvAction(this, false);
		groupCreateAction = new DWGroupCreateAction(this);
		browseHistoryAction = new DWHistoryAction(this, true);
		clearHistoryAction = new DWHistoryAction(this, false);
		this.dataWatch = dataWatch;
	}

	@Override
	public boolean hasChildren() {
		// A disabled data watch reports no children.
		return dataWatch.isEnable();
	}

	@Override
	protected void doLoadChildren() {
		final IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		// The group query uses only fixed arguments and nothing from the node object.
		final List<DWGroup> groupList = dwDao.getGroup(null, false);
		for (final DWGroup group : groupList)
			addChild(new DWGroupNode(this, group));
	}

	@Override
	protected void doLoadChildrenPaged() {
		final IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		final List<DWGroup> groupList = dwDao.getGroup(null, false);
		final MoreNode moreNode = new MoreNode(this, DWGroupNode.class, groupList);
		moreNode.property();
	}

	@Override
	public String getCollapseImage() {
		return Images.DATA_WATCH_OBSERVER;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		// Enabled states are recomputed from the current flag on every request, so they follow
		// initialisation and clearing without rebuilding the actions.
		initAction.setEnabled(!dataWatch.isEnable());
		clearAction.setEnabled(dataWatch.isEnable());
		groupCreateAction.setEnabled(dataWatch.isEnable());
		browseHistoryAction.setEnabled(dataWatch.isEnable());
		clearHistoryAction.setEnabled(dataWatch.isEnable());
		return new IAction[] { initAction, clearAction, separatorAction, groupCreateAction, separatorAction, browseHistoryAction,
				clearHistoryAction, separatorAction, new DWMonitorSettingAction(this), separatorAction, refreshAction };
	}
}
