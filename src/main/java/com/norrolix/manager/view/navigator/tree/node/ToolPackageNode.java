/*
 * Node for one tool package. Only the package named "SYSTEM PACKAGES" reports children, which are
 * all system packages from the DAO; every other package is a leaf. The icon and the enable and
 * disable actions follow isEnable(). With several packages selected, getMultiActions offers enable
 * or disable based on the whole selection.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISystemPackageDao;
import com.norrolix.manager.dialog.ToolPackagePropertyDialog;
import com.norrolix.manager.model.SystemPackage;
import com.norrolix.manager.model.ToolPackage;
import com.norrolix.manager.view.navigator.tree.action.ToolPackageStatusAction;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;

public class ToolPackageNode extends NavigatorTreeNode {
	public ToolPackageNode(ITreeNode parent, ToolPackage nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		ToolPackage tp = (ToolPackage) this.nodeObject;
		// The name must match this exact text, letter case included; any other name makes the
		// package a leaf, and a null name throws here.
		if (tp.getName().equals("SYSTEM PACKAGES")) {
			return true;
		}
		return false;
	}

	protected void doLoadChildren() {
		ISystemPackageDao spDao = DaoFactory.getDao(ISystemPackageDao.class);
		// The query takes nothing from this node, so the list does not depend on which package
		// loads it.
		List<SystemPackage> spList = spDao.getSystemPackages();
		for (SystemPackage sp : spList) {
			addChild(new SystemPackageNode(this, sp));
		}
	}

	protected void doLoadChildrenPaged() {
		ISystemPackageDao spDao = DaoFactory.getDao(ISystemPackageDao.class);
		List<SystemPackage> spList = spDao.getSystemPackages();
		MoreNode moreNode = new MoreNode(this, SystemPackageNode.class, spList);
		moreNode.property();
	}

	public void property() {
		// The current session is set before the dialog is created, so the dialog runs against the
		// session of this node.
		SessionContext.setCurrentSession(getSession());

		new ToolPackagePropertyDialog((ToolPackage) this.nodeObject).open();
	}

	public IAction[] getSingleActions() {
		ToolPackageStatusAction enableAction = new ToolPackageStatusAction(this, true);
		ToolPackageStatusAction disableAction = new ToolPackageStatusAction(this, false);
		enableAction.setEnabled(!((ToolPackage) this.nodeObject).isEnable());
		disableAction.setEnabled(((ToolPackage) this.nodeObject).isEnable());

		ToolPackage tp = (ToolPackage) this.nodeObject;
		// Only the system packages node gets a refresh entry; it is the only package that reports
		// children.
		if (tp.getName().equals("SYSTEM PACKAGES")) {
			return new IAction[] { enableAction, disableAction, this.separatorAction, this.refreshAction, this.propertyAction };
		}
		return new IAction[] { enableAction, disableAction, this.separatorAction, this.propertyAction };
	}

	public IAction[] getMultiActions() {
		StructuredSelection selection = (StructuredSelection) getOwnerTreeViewerEx().getSelection();
		Object[] objs = selection.toArray();

		ToolPackageStatusAction enableAction = new ToolPackageStatusAction(this, true);
		ToolPackageStatusAction disableAction = new ToolPackageStatusAction(this, false);

		boolean enable = false;
		boolean disable = false;
		// Every selected item must be a ToolPackageNode, or the cast fails. After the loop,
		// disable is true if any selected package is enabled, and enable is true if any is
		// disabled. For example, one enabled and one disabled package enable both actions, while
		// only enabled packages enable just disable.
		for (Object obj : objs) {
			ToolPackageNode tNode = (ToolPackageNode) obj;
			boolean enableOne = ((ToolPackage) tNode.getNodeObject()).isEnable();
			if ((enableOne) && (!disable)) {
				disable = true;
				continue;
			}
			if ((!enableOne) && (!enable)) {
				enable = true;
			}
		}

		enableAction.setEnabled(enable);
		disableAction.setEnabled(disable);

		return new IAction[] { enableAction, disableAction };
	}

	public String getCollapseImage() {
		return ((ToolPackage) this.nodeObject).isEnable() ? Images.TOOL_PACKAGE : Images.TOOL_PACKAGE_DISABLED;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}
}
