/*
 * Folder node that lists the external tables of one schema, fetched by ITableDao.getExternalTables
 * with the schema and true. doLoadChildren wraps each table in an ExternalTableNode and adds it
 * through the filtering addChild. doLoadChildrenPaged gives the same list to a MoreNode. Its
 * export submenu drops the same five entries as ExternalTableNode and keeps select, so folder and
 * table offer matching script kinds.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalTableCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ExternalTablesNode extends FilterableTreeNode implements ERDFolderNode {

	public ExternalTablesNode(ITreeNode parent, ExternalTables nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.external_tables.external_table");
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	protected void doLoadChildren() {
		ExternalTables externalTables = (ExternalTables) nodeObject;
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<ExternalTable> externalTableList = tableDao.getExternalTables(
				externalTables.getSchema(), true);
		for (ExternalTable externalTable : externalTableList) {
			// Each table goes through FilterableTreeNode.addChild, so one that fails the parent's
			// or the user's filter is skipped without notice.
			addChild(new ExternalTableNode(this, externalTable));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		ExternalTables externalTables = (ExternalTables) nodeObject;
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<ExternalTable> externalTableList = tableDao.getExternalTables(
				externalTables.getSchema(), true);
		// Adds nothing directly; the full unfiltered list and the ExternalTableNode class pass to
		// a MoreNode, and its property() is called.
		MoreNode moreNode = new MoreNode(this, ExternalTableNode.class,
				externalTableList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		checkScriptActions();
		// The remove-filter entry is disabled when no user filter is set, because
		// getFilterRemoveAction checks filted.
		return new IAction[] { new ExternalTableCreateAction(this), // 新建外部表
				exportScriptMenuAction, // 导出脚本
				ERDAction.createErdAction(this),
				separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction 
				};
	}

}
