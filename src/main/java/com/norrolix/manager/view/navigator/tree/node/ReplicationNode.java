/*
 * Tree node for a single Replication. When expanded, it asks three DAOs from DaoFactory for the
 * replication's table, schema and database configurations and wraps each result in its matching
 * node class. Its property action opens the replication property dialog. Its context menu offers a
 * create action for each configuration kind, plus modify, drop, refresh and property.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IReplicationDatabaseDao;
import com.norrolix.manager.dao.IReplicationSchemaDao;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.dialog.ReplicationPropertyDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.manager.model.ReplicationSchema;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.view.navigator.tree.action.ReplicationDatabaseCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationModifyAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationSchemaCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationTableBatchCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ReplicationTableCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 复制节点
 */
public class ReplicationNode extends FilterableTreeNode {

	public ReplicationNode(ITreeNode parent, Replication nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void doLoadChildren() {
		// The constructor only accepts a Replication, so this cast matches the stored object. The
		// same instance is the key for all three DAO queries below.
		Replication rep = (Replication) getNodeObject();
		
		IReplicationTableDao tabRepDao = DaoFactory
				.getDao(IReplicationTableDao.class);
		List<ReplicationTable> replicationTableList = tabRepDao
				.getReplicationTables(rep);
		// Children are appended group by group, so the tree lists all tables first, then schemas,
		// then databases. An empty list from any DAO adds nothing for that group.
		for (ReplicationTable replicationTable : replicationTableList) {
			addChild(new ReplicationTableNode(this, replicationTable));
		}
		
		IReplicationSchemaDao schRepDao = DaoFactory
				.getDao(IReplicationSchemaDao.class);
		List<ReplicationSchema> replicationSchemaList = schRepDao
				.getReplicationSchemas(rep);
		for (ReplicationSchema replicationSchema : replicationSchemaList) {
			addChild(new ReplicationSchemaNode(this, replicationSchema));
		}
		
		IReplicationDatabaseDao dbRepDao = DaoFactory
				.getDao(IReplicationDatabaseDao.class);
		List<ReplicationDatabase> replicationDatabaseList = dbRepDao
				.getReplicationDatabases(rep);
		for (ReplicationDatabase replicationDatabase : replicationDatabaseList) {
			addChild(new ReplicationDatabaseNode(this, replicationDatabase));
		}
	}

	@Override
	public void property() {
		// The dialog is given the model object itself, not this node.
		new ReplicationPropertyDialog((Replication) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// A new array and new create/modify actions are built on every call, each bound to this
		// node. The separator, drop, refresh and property actions are inherited fields shared
		// across calls.
		return new IAction[] { new ReplicationTableCreateAction(this),
				new ReplicationTableBatchCreateAction(this),
				new ReplicationSchemaCreateAction(this),
				new ReplicationDatabaseCreateAction(this),
				new ReplicationModifyAction(this), separatorAction, dropAction,
				separatorAction, refreshAction, propertyAction };
	}
}
