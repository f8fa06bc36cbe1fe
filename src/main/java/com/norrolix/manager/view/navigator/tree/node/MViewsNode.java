/*
 * Shows the materialized-view folder of one schema. Each load first adds a materialized-view-logs
 * node for the same schema, and then the views themselves. In plain mode every view becomes an
 * MViewNode at once. In paged mode the list goes to a MoreNode, which adds the first batch and
 * then the "more" entry. The menu is picked from the session's user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLogs;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.MViewCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class MViewsNode extends FilterableTreeNode implements ERDFolderNode {

	public MViewsNode(ITreeNode parent, MViews nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.m_views.mview");
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		MViews mviews = (MViews) nodeObject;

		MViewLogs mvlogs = new MViewLogs();
		// The logs node is always the first child, ahead of every view node, in both load modes.
		mvlogs.setSchema(mviews.getSchema());
		this.addChild(new MViewLogsNode(this, mvlogs));

		IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
		// Fetches the full list of views for the schema in one call; only the node creation is
		// paged.
		List<MView> mvList = mvDao.getMViews(mviews.getSchema(), null, false);
		for (MView mv : mvList) {
			addChild(new MViewNode(this, mv));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		MViews mviews = (MViews) nodeObject;

		MViewLogs mvlogs = new MViewLogs();
		mvlogs.setSchema(mviews.getSchema());
		this.addChild(new MViewLogsNode(this, mvlogs));

		IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
		List<MView> mvList = mvDao.getMViews(mviews.getSchema(), null, false);
		// The MoreNode is not added here: its property call adds the first page of MViewNodes, and
		// adds the MoreNode itself only if views remain.
		MoreNode moreNode = new MoreNode(this, MViewNode.class, mvList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// User types 0 to 3 map to DBA, audit, policy and DBO. Any other value returns null, which
		// getMultiActions treats as no actions.
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;
		default:
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();
		return new IAction[] { new MViewCreateAction(this), exportScriptMenuAction,
				ERDAction.createErdAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// Audit and policy users get the same filter-and-refresh menu, with no create, export or
		// ERD entries.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
