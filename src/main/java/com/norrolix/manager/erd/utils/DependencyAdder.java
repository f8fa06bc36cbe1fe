/*
 * Grows a schema diagram around one center table by adding the objects linked to it.
 * processNeighbors collects dependency objects in both directions and, for node types that can
 * take part in foreign keys, the tables referring to the center and the tables its foreign keys
 * point at, handing each to a Processor callback. The callback from addNeighbors skips the center
 * itself and either adds a new diagram table or, for one already shown, asks the schema to try
 * adding its relationship.
 */
package com.norrolix.manager.erd.utils;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDependObjectDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.model.DependObject;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.node.TableNode;

import java.util.List;

public class DependencyAdder {
	
	/**
	 * No-op base, so callers override only the callbacks they need.
	 */
	static class Processor {
		public void processDependObject(DependObject dependObject) {
		}
		public void processTable(com.norrolix.manager.model.Table refedTable) {
		}
	}

	public static void addNeighbors(Schema schema, Table centerTable) {
		String myId = centerTable.getId();
		// myId is captured so the center never ends up as its own neighbor, for example when a
		// table's foreign key points back at itself.
		processNeighbors(centerTable, new Processor(){
			public void processDependObject(DependObject dependObject) {
				if (!StringUtil.equals(myId, dependObject.getId()))
					addNeighboringDependObject(schema, dependObject);
			}
			public void processTable(com.norrolix.manager.model.Table table) {
				if (StringUtil.equals(myId, table.getId()))
					return;
				addNeighboringTable(schema, table);
			}
		});
	}
	
	private static void processNeighbors(Table centerTable, Processor processor) {
		// Binds the active diagram's session before any DAO call.
		SessionGuard.checkSession();
		String id = centerTable.getId();
		IDependObjectDao dependDao = DaoFactory.getDao(IDependObjectDao.class);
		// for table or other nodes
		List<DependObject> dependingOnList 
			= dependDao.getDependOnObjectList(id);
		List<DependObject> dependToList = dependDao.getDependToObjectList(id);
		
		// dependToList is visited before dependingOnList; a null list is simply skipped.
		if (dependToList != null)
			dependToList.forEach(processor::processDependObject);
		if (dependingOnList != null)
			dependingOnList.forEach(processor::processDependObject);
		
		DiagramNodeType nodeType = centerTable.getNodeType();
		
		// Only node types that may be part of a foreign key relation query foreign keys; the model
		// Table is loaded first because both DAO calls take it rather than an id.
		if (nodeType.mayBeNodeOfFkRelation()) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			com.norrolix.manager.model.Table table = tableDao.getTableById(id);
			List<com.norrolix.manager.model.Table> tablesReferringToMe 
			= tableDao.getForeignKeyRefedTables(table);
			if (tablesReferringToMe != null) {
				tablesReferringToMe.forEach(processor::processTable);
			}
	
			List<ForeignKey> foreignKeyList = tableDao.getForeignKey(table);
			if (foreignKeyList != null) {
				foreignKeyList.forEach(foreignKey -> {
					// Each foreign key is resolved to the table it references, one DAO call per
					// key.
					com.norrolix.manager.model.Table fkTargetTable = tableDao.getForeignKeyRefTable(foreignKey);
					processor.processTable(fkTargetTable);
					});
			}
		}
	}
	
	private static void addNeighboringTable(Schema schema, com.norrolix.manager.model.Table neighborTable) {
		// Lookup by id keeps a table from being added twice; an existing one only gets its
		// relationship added.
		Table tableToAdd = schema.getTableId2TableMap().get(neighborTable.getId());
		if (tableToAdd == null) {
			tableToAdd = TableFactory.createFromNode(new TableNode(null, neighborTable));
			schema.addTable(tableToAdd);
		}
		else {
			schema.tryAddRelationship(tableToAdd);
		}
	}
	
	private static void addNeighboringDependObject(Schema schema, DependObject dependObject) {
		Table table = schema.getTableId2TableMap().get(dependObject.getId());
		if (table == null) {
			// Unlike tables, depend objects are built from their id alone.
			table = TableFactory.createFromObjectId(dependObject.getId());
			schema.addTable(table);
		}
		else {
			schema.tryAddRelationship(table);
		}	
	}

}
