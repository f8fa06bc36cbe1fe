/*
 * Folder node listing the schema-level triggers of its Triggers model's schema. It creates one
 * TriggerNode per trigger returned by getSchemaTriggers. doLoadChildren adds every trigger at
 * once, while doLoadChildrenPaged hands the same list to a MoreNode. Types 0 and 3 get create,
 * export, ERD, filter and refresh entries. Types 1 and 2 get only filter and refresh.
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

public class TriggersSchemaNode extends FilterableTreeNode implements ERDFolderNode {
	public TriggersSchemaNode(ITreeNode parent, Triggers nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.schema_triggers.trigger");
	}

	/**
	 * Reduces the inherited export submenu to trigger-relevant entries. This only works after
	 * super.initExportScriptActions has filled the submenu.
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
		// Children are added in the order the DAO returns them, and an empty list leaves the
		// folder with no children.
		List<Trigger> triggerList = triggerDao.getSchemaTriggers(((Triggers) nodeObject).getSchema());
		for (Trigger trigger : triggerList) {
			addChild(new TriggerNode(this, trigger));
		}
	}

	protected void doLoadChildrenPaged() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		List<Trigger> triggerList = triggerDao.getSchemaTriggers(((Triggers) nodeObject).getSchema());
		// The whole list goes to MoreNode together with TriggerNode.class, and property is called
		// on it. No child is added here directly.
		MoreNode moreNode = new MoreNode(this, TriggerNode.class, triggerList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// An unmatched user type returns null.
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
		// The create action targets this folder, and the ERD action is rebuilt on every call.
		return new IAction[] { new TriggerCreateAction(this), exportScriptMenuAction,
				ERDAction.createErdAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// User types 1 and 2 get identical menus built by separate methods, so changing one does
		// not change the other.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
