/*
 * Acts as the folder node that lists a schema's types. It loads one TypeNode per type that the
 * type DAO returns for the folder's schema. A paged load fetches the same list but hands it to a
 * MoreNode instead of adding children directly. Context menus depend on user type: DBA and DBO can
 * create types, export scripts, open an ERD and manage the filter, the security officer can only
 * filter and refresh, and the auditor gets none.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.TypeCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TypesNode extends FilterableTreeNode implements ERDFolderNode {

	public TypesNode(ITreeNode parent, Types types) {
		super(parent, types);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.types.type");
	}

	/**
	 * Keeps only the script kinds other than alter, select, insert, update and delete, matching
	 * what TypeNode shows for a single type.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	protected void doLoadChildren() {
		Types types = (Types) nodeObject;
		ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
		List<Type> typeList = typeDao.getTypes(types.getSchema(), null, false);

		for (Type type : typeList)
			addChild(new TypeNode(this, type));
	}

	protected void doLoadChildrenPaged() {
		Types types = (Types) nodeObject;
		ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
		List<Type> typeList = typeDao.getTypes(types.getSchema(), null, false);
		// The whole list and the TypeNode class go to the MoreNode and its property() is invoked;
		// no children are added to this folder here.
		MoreNode moreNode = new MoreNode(this, TypeNode.class, typeList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;

		// user types: 0 DBA, 1 auditor, 2 security officer, 3 DBO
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

		// Unknown user types fall through and return null, as the auditor does.
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();

		return new IAction[] { new TypeCreateAction(this), exportScriptMenuAction, ERDAction.createErdAction(this),
				separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
