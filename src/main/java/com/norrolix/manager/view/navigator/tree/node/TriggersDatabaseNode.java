/*
 * Folder node listing the database-level triggers of the schema held in its Triggers model, with
 * one TriggerNode per trigger. Both loaders fetch the list through the ITriggerDao obtained from
 * DaoFactory. doLoadChildren adds every trigger at once, while doLoadChildrenPaged passes the
 * whole list to a MoreNode. Context menus depend on the user type: types 0 and 3 share a full
 * menu, and type 2 gets filter and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TriggersDatabaseNode extends FilterableTreeNode implements ERDFolderNode {
	public TriggersDatabaseNode(ITreeNode parent, Triggers dbTriggers) {
		super(parent, dbTriggers);
	}

	public String getText() {
		return Messages.getMessage("manager.model.database_triggers.trigger"); //$NON-NLS-1$
	}

	/**
	 * Keeps only the export entries that apply to triggers. The super call must come first so the
	 * entries exist before they are removed.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		// If the DAO returns an empty list, the folder is left with no children.
		List<Trigger> triggerList = triggerDao.getDatabaseTriggers(((Triggers) nodeObject).getSchema());
		for (Trigger trigger : triggerList) {
			addChild(new TriggerNode(this, trigger));
		}
	}

	protected void doLoadChildrenPaged() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		List<Trigger> triggerList = triggerDao.getDatabaseTriggers(((Triggers) nodeObject).getSchema());
		// The full list and TriggerNode.class are handed to MoreNode, and property is called on
		// it. This method itself adds no children.
		MoreNode moreNode = new MoreNode(this, TriggerNode.class, triggerList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// A user type that matches no case returns null, and type 1 also yields null through
		// getSingleActionsForAudit.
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
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();
		// The create action receives this folder as its target, and a new ERD action is built on
		// every call.
		return new IAction[] { new TriggerCreateAction(this),
				exportScriptMenuAction, ERDAction.createErdAction(this), separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		// User type 2 can filter and refresh but gets no create, export or ERD entries.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

}
