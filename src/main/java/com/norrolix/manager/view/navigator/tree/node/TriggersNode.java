/*
 * Top trigger folder that splits its Triggers model into category folders for database, schema,
 * table and view triggers. All of these child folders share the same Triggers object, and each one
 * loads its own list from the DAO. doLoadChildren chooses the set of folders by user type. The
 * menus offer refresh, plus an ERD action for types 0 and 3.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import org.eclipse.jface.action.IAction;

public class TriggersNode extends FilterableTreeNode implements ERDFolderNode {
	public TriggersNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.triggers.trigger"); //$NON-NLS-1$
	}

	protected void doLoadChildren() {
		// A user type outside 0 to 3 adds no children, so the folder stays empty.
		switch (getUserType()) {
		case 0:
			loadChildForDba();
			break;
		case 1:
			loadChildForAudit();
			break;
		case 2:
			loadChildForPolicy();
			break;
		case 3:
			loadChildForDbo();
			break;
		}
	}

	/**
	 * User type 3 gets no database triggers folder. Types 0, 1 and 2 add all four folders in the
	 * same order.
	 */
	private void loadChildForDbo() {
		addChild(new TriggersSchemaNode(this, (Triggers) nodeObject));
		addChild(new TriggersTableNode(this, (Triggers) nodeObject));
		addChild(new TriggersViewNode(this, (Triggers) nodeObject));
	}

	private void loadChildForPolicy() {
		addChild(new TriggersDatabaseNode(this, (Triggers) nodeObject));
		addChild(new TriggersSchemaNode(this, (Triggers) nodeObject));
		addChild(new TriggersTableNode(this, (Triggers) nodeObject));
		addChild(new TriggersViewNode(this, (Triggers) nodeObject));
	}

	private void loadChildForAudit() {
		addChild(new TriggersDatabaseNode(this, (Triggers) nodeObject));
		addChild(new TriggersSchemaNode(this, (Triggers) nodeObject));
		addChild(new TriggersTableNode(this, (Triggers) nodeObject));
		addChild(new TriggersViewNode(this, (Triggers) nodeObject));
	}

	private void loadChildForDba() {
		addChild(new TriggersDatabaseNode(this, (Triggers) nodeObject));
		addChild(new TriggersSchemaNode(this, (Triggers) nodeObject));
		addChild(new TriggersTableNode(this, (Triggers) nodeObject));
		addChild(new TriggersViewNode(this, (Triggers) nodeObject));
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// A user type that matches no case returns null instead of an empty menu.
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
		// checkScriptActions is still called although the menu has no export entry, and a new ERD
		// action is created on each call.
		return new IAction[] { refreshAction, ERDAction.createErdAction(this) };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
