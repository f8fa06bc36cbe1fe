/*
 * Lists a schema's views under a folder node. Both full loading, which adds one ViewNode per view,
 * and paged loading, which hands the list to a MoreNode, get their views from the same DAO query.
 * The context menu is chosen by the user type code, the same way ViewNode chooses its menu.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ViewCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * Folder node listing the views of one schema.
 */
public class ViewsNode extends FilterableTreeNode implements ERDFolderNode {

	public ViewsNode(ITreeNode parent, Views nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.views.view");
	}

	/**
	 * Views have no call script; the other kinds stay.
	 */
	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	/**
	 * The views of the schema; for DBA and DBO users the auxiliary views of full-text indexes are
	 * left out, as in the system views folder.
	 */
	private List<View> getViews() {
		Views views = (Views) nodeObject;
		IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
		// Each call queries the DAO afresh and nothing is cached, so a refresh re-reads the
		// schema's views; the last argument is true only for type codes 0 and 3.
		return viewDao.getViews(views.getSchema(), 0, null, false, getUserType() == 0 || getUserType() == 3);
	}

	@Override
	protected void doLoadChildren() {
		for (View view : getViews()) {
			addChild(new ViewNode(this, view));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		// Paged loading adds no children here; the whole list goes to a MoreNode, which is opened
		// through its property method.
		MoreNode moreNode = new MoreNode(this, ViewNode.class, getViews());
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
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
		default:
			// A code outside 0 to 3 leaves actions null.
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// Called only here, since this is the one menu holding exportScriptMenuAction.
		checkScriptActions();
		return new IAction[] { new ViewCreateAction(this), exportScriptMenuAction, ERDAction.createErdAction(this),
				separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// Audit and policy users get identical menus, with only filtering and refresh.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		// Type code 3 gets exactly the DBA menu.
		return getSingleActionsForDba();
	}
}
