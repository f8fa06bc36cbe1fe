/*
 * Filterable folder node that lists the packages of one schema, each as a PackageNode, and serves
 * as an ERD folder. Children come from the package DAO for the schema held by the Packages model,
 * either added directly or passed in one list to a MoreNode on the paged path. The context menus
 * depend on the user type, and the export-script submenu keeps only the entries not removed right
 * after the superclass builds it.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PackageCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 包集
 * 
 */
public class PackagesNode extends FilterableTreeNode implements ERDFolderNode {
	public PackagesNode(final ITreeNode parent, final Packages packages) {
		super(parent, packages);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.norrolix.common.tree.impl.AbstractTreeNode#getText()
	 */
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.packages.package");
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.ScriptableNode#initExportScriptActions()
	 */
	@Override
	protected void initExportScriptActions() {
		// The superclass call must precede the removals, which act on entries it adds; these are
		// the same five entries PackageNode removes.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildren()
	 */
	@Override
	protected void doLoadChildren() {
		Packages pkgs = (Packages) nodeObject;
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		// Both load paths send the same arguments (the schema, then false, null and false), so
		// they see the same package list; an empty list leaves the folder with no children.
		final List<Package> pkgList = packageDao.getPackages(pkgs.getSchema(), false, null, false);
		for (Package pkg : pkgList) {
			addChild(new PackageNode(this, pkg));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildrenPaged()
	 */
	@Override
	protected void doLoadChildrenPaged() {
		Packages pkgs = (Packages) nodeObject;
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		final List<Package> pkgList = packageDao.getPackages(pkgs.getSchema(), false, null, false);
		// No child is added here; the list and PackageNode.class go to the MoreNode, and
		// property() is called on it.
		MoreNode moreNode = new MoreNode(this, PackageNode.class, pkgList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// There is no default branch, so a user type outside 0 to 3 returns null, and so does case
		// 1.
		IAction[] actions = null;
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
		// Only this list, which case 3 also uses, holds exportScriptMenuAction, so
		// checkScriptActions runs here instead of in getSingleActions.
		checkScriptActions();
		// PackageCreateAction receives this folder, the same node a PackageNode reaches through
		// getParent when this class's doLoadChildren built it.
		return new IAction[] {
				new PackageCreateAction(this), 
				exportScriptMenuAction,
				ERDAction.createErdAction(this),
				separatorAction, 
				getFilterSettingAction(), 
				getFilterRemoveAction(), 
				separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		// Case 2 gets only the filter and refresh entries, with no create, export or ERD action.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
	
}
