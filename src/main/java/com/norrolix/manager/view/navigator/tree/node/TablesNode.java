/*
 * Node for the tables of one schema. Loading first adds a SystemTablesNode for the same schema,
 * then the schema's tables from the table DAO, either as one TableNode each or handed to a
 * MoreNode for paging. The context menu depends on getUserType(). Types 0 and 3 get the full set
 * with create, script export, ERD and import, while types 1 and 2 get only filter and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SystemTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.TableCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TablesNode extends FilterableTreeNode implements ERDFolderNode {
	public TablesNode(ITreeNode parent, Tables tables) {
		super(parent, tables);
	}

	public String getText() {
		return Messages.getMessage("manager.model.tables.table");
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Runs after the superclass has built the export menu, so the removal applies to the menu
		// it has just filled; tables keep only the remaining export entries.
		this.exportScriptMenuAction.removeAction(this.exportAlterScriptMenuAction);
		this.exportScriptMenuAction.removeAction(this.exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		Tables tables = (Tables) this.nodeObject;

		Schema schema = tables.getSchema();

		SystemTables sysTables = new SystemTables();
		sysTables.setSchema(schema);
		addChild(new SystemTablesNode(this, sysTables));

		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		// The flag is true only for user types 0 and 3, the same two types that receive the DBA
		// action list below.
		List<Table> tabList = tableDao.getTables(schema, 2, getUserType() == 0 || getUserType() == 3);
		for (Table table : tabList) {
			addChild(new TableNode(this, table));
		}
	}

	protected void doLoadChildrenPaged() {
		Tables tables = (Tables) this.nodeObject;

		Schema schema = tables.getSchema();

		SystemTables sysTables = new SystemTables();
		sysTables.setSchema(schema);
		addChild(new SystemTablesNode(this, sysTables));

		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<Table> tabList = tableDao.getTables(schema, 2, getUserType() == 0 || getUserType() == 3);
		MoreNode moreNode = new MoreNode(this, TableNode.class, tabList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// There is no default branch: a user type outside 0 to 3 leaves actions null, and null is
		// returned.
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// Called each time this menu is built, before exportScriptMenuAction is placed in the
		// array.
		checkScriptActions();

		ImportAction impAction = new ImportAction(this);
		IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
		// The import entry is always present, but it is enabled only when the import/export
		// service reports import as available.
		impAction.setEnabled(impExpService.isImpEnable());
		return new IAction[] { new TableCreateAction(this), this.exportScriptMenuAction, ERDAction.createErdAction(this), this.separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, impAction, this.separatorAction, this.refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, this.refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, this.refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		// Type 3 shares the DBA list, so a change to getSingleActionsForDba changes both menus.
		return getSingleActionsForDba();
	}
}
