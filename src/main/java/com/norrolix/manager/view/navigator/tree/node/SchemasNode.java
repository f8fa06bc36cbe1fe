/*
 * A folder node that lists every schema returned by the schema DAO as a SchemaNode child. The
 * schemas are either added all at once or handed to a MoreNode for paged loading. The context menu
 * depends on the user type, and the export-script menu is cut down to Create To and Drop To, as in
 * SchemaNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.SchemaCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SchemasNode extends FilterableTreeNode {

	public SchemasNode(ITreeNode parent, Schemas schemas) {
		super(parent, schemas);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.schemas.schema");
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);// 去除Alter TO菜单
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);// 去除Select TO菜单
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);// 去除Insert TO菜单
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);// 去除Update TO菜单
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);// 去除Delete TO菜单
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);// 去除Call TO菜单
	}

	@Override
	protected void doLoadChildren() {
		// One SchemaNode is added per schema, in list order. An empty list leaves the folder with
		// no children.
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		List<Schema> schList = schemaDao.getSchemas();
		for (Schema sch : schList) {
			this.addChild(new SchemaNode(this, sch));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		// Instead of adding children here, the full list and the SchemaNode class are passed to a
		// MoreNode, whose property method is then called.
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		List<Schema> schList = schemaDao.getSchemas();
		MoreNode moreNode = new MoreNode(this, SchemaNode.class, schList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// user types: 0 = DBA, 1 = audit, 2 = policy, 3 = DBO
		switch (this.getUserType()) {
		case 0:
			actions = this.getSingleActionsForDba();
			break;
		case 1:
			actions = this.getSingleActionsForAudit();
			break;
		case 2:
			actions = this.getSingleActionsForPolicy();
			break;
		case 3:
			actions = this.getSingleActionsForDbo();
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// Because this is a FilterableTreeNode, checkScriptActions disables every script entry
		// while the folder has no children or its only child is itself a FilterableTreeNode. A new
		// ImportAction is created on every call, with its enabled state taken from the
		// import/export service. SchemaCreateAction receives this folder as its node.
		checkScriptActions();

		ImportAction impAction = new ImportAction(this);
		IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
		impAction.setEnabled(impExpService.isImpEnable());
		return new IAction[] { new SchemaCreateAction(this), this.exportScriptMenuAction, this.separatorAction,
				this.getFilterSettingAction(), this.getFilterRemoveAction(), this.separatorAction, impAction,
				this.separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// Audit users cannot create or import schemas; they keep the filter actions and refresh.
		return new IAction[] { this.getFilterSettingAction(), this.getFilterRemoveAction(), this.separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		// Policy users get the same filter and refresh entries as audit users.
		return new IAction[] { this.getFilterSettingAction(), this.getFilterRemoveAction(), this.separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		// DBO users share the DBA menu.
		return getSingleActionsForDba();
	}
}
