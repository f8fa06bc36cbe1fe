/*
 * Folder node for tool packages whose list depends on isPrivFlag(). When the flag is set, user
 * type 0 gets the sysdba package list and every other type gets the sysdbo list; otherwise the
 * plain package list is used. The chosen list is then added as ToolPackageNode children or passed
 * to a MoreNode for paging.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IToolPackageDao;
import com.norrolix.manager.model.ToolPackage;
import com.norrolix.manager.model.ToolPackages;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ToolPackagesNode extends FilterableTreeNode {
	public ToolPackagesNode(ITreeNode parent, ToolPackages nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.tool_packages.package");
	}

	protected void doLoadChildren() {
		IToolPackageDao tpDao = DaoFactory.getDao(IToolPackageDao.class);
		List<ToolPackage> tpList = null;
		if (isPrivFlag()) {
			// Any user type other than 0, not just one specific type, falls through to the sysdbo
			// query.
			if (getUserType() == 0)
				tpList = tpDao.getToolPackagesForSysdba();
			else
				tpList = tpDao.getToolPackagesForSysdbo();
		} else {
			tpList = tpDao.getToolPackages();
		}
		// Each entry becomes its own ToolPackageNode, so a package named "SYSTEM PACKAGES" in this
		// list can later expand to the system packages.
		for (ToolPackage tp : tpList)
			addChild(new ToolPackageNode(this, tp));
	}

	protected void doLoadChildrenPaged() {
		IToolPackageDao tpDao = DaoFactory.getDao(IToolPackageDao.class);
		List<ToolPackage> tpList = null;
		if (isPrivFlag()) {
			if (getUserType() == 0)
				tpList = tpDao.getToolPackagesForSysdba();
			else
				tpList = tpDao.getToolPackagesForSysdbo();
		} else {
			tpList = tpDao.getToolPackages();
		}
		MoreNode moreNode = new MoreNode(this, ToolPackageNode.class, tpList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, this.refreshAction };
	}
}
