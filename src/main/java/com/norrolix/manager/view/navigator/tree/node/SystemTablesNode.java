/*
 * Tree folder node listing a schema's system tables together with its dynamic tables, all as
 * TableNode children. Regular tables come from ITableDao.getTables with the schema, 1 and a flag
 * that is true only for user types 0 and 3. Dynamic tables come from getDynamicTable.
 * doLoadChildren adds nodes for both lists in that order, while doLoadChildrenPaged merges them
 * into one list for a MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SystemTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemTablesNode extends FilterableTreeNode implements ERDFolderNode {

	public SystemTablesNode(ITreeNode parent, SystemTables nodeObject) {
		super(parent, nodeObject);
	}
	
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.system_tables.system_table");
	}

	@Override
	protected void initExportScriptActions() {
		// Drops alter, call, drop, insert, update and delete, so select and create stay if the
		// base menu built them.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		SystemTables sysTables=(SystemTables)nodeObject;
		Schema schema=sysTables.getSchema();
		
		ITableDao tableDao=DaoFactory.getDao(ITableDao.class);
		List<Table> tabList=tableDao.getTables(schema,1,
				getUserType()==0||getUserType()==3?true:false);
		for(Table table:tabList){
			addChild(new TableNode(this, table));
		}
		
		// Any exception from the dynamic table lookup is caught and ignored, so the regular tables
		// already added still show.
		try{
			List<Table> dynamicTableList=tableDao.getDynamicTable(schema);
			for(Table table:dynamicTableList){
				addChild(new TableNode(this, table));
			}
		}catch (Exception e) {
		}
	}
	@Override
	protected void doLoadChildrenPaged() {
		SystemTables sysTables=(SystemTables)nodeObject;
		Schema schema=sysTables.getSchema();
		
		ITableDao tableDao=DaoFactory.getDao(ITableDao.class);
		List<Table> tabList=tableDao.getTables(schema,1,
				getUserType()==0||getUserType()==3?true:false);
		try{
			List<Table> dynamicTableList=tableDao.getDynamicTable(schema);
			// Dynamic tables are appended after the regular ones in the list the DAO returned; if
			// getDynamicTable or addAll throws, the paged list holds only regular tables.
			tabList.addAll(dynamicTableList);
		}catch (Exception e) {
		}
		
		MoreNode moreNode=new MoreNode(this,TableNode.class,tabList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		checkScriptActions();
		return new IAction[]{
				exportScriptMenuAction,
				ERDAction.createErdAction(this),
				separatorAction,
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}

}
