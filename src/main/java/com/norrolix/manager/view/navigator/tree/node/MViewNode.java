/*
 * Shows one materialized view as a navigator tree node, with children, menu and icon that depend
 * on the user's role. For the DBA role it adds a columns folder, plus a node for the view's
 * backing table when the DAO returns one. For the policy role it adds the columns folder and a
 * policy node for the view. The audit role gets no children. The DBO menu reuses the DBA menu,
 * while the audit and policy menus are short fixed lists. The icon changes with the view's
 * validity.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.MViewCreateAction;
import com.norrolix.manager.view.navigator.tree.action.MViewModifyAction;
import com.norrolix.manager.view.navigator.tree.action.MViewRefreshAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class MViewNode extends ViewNode implements IDiagramNode {

	public MViewNode(ITreeNode parent, MView nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Only the alter, call, insert, update and delete entries are removed here; whatever else
		// the superclass puts in the export menu stays.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void loadChildForDba() {
		// The columns folder is keyed by the view itself, not by its backing table.
		Columns columns = new Columns();
		columns.setTable((MView) nodeObject);
		addChild(new MViewColumnsNode(this, columns));

		IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
		// A null result means the DAO found no backing table, and then only the columns folder is
		// added.
		MViewTable mvTable = mvDao.getMViewTable((MView) nodeObject);
		if (mvTable != null) {
			addChild(new MViewTableNode(this, mvTable));
		}
	}

	@Override
	protected void loadChildForAudit() {
	}

	@Override
	protected void loadChildForPolicy() {
		MView mview = (MView) nodeObject;
		Columns columns = new Columns();
		columns.setTable(mview);
		this.addChild(new MViewColumnsNode(this, columns));
		// 策略
		ObjectPolicys objectPolicys = new ObjectPolicys();
		// The policy entry covers the whole object, so the column name is empty and the view's id
		// is used as the object id.
		objectPolicys.setColName("");
		// The id is held as a string, and Long.parseLong throws NumberFormatException if it is not
		// a plain decimal number.
		objectPolicys.setObjID(Long.parseLong(mview.getId()));
		// The policy is registered with object type VIEW.
		objectPolicys.setObjType("VIEW");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	@Override
	public String getCollapseImage() {
		MView mview = (MView) nodeObject;
		// The collapsed and expanded images are the same, and each follows the view's current
		// isValid flag.
		if (mview.isValid()) {
			return Images.MATERIALIZED_VIEW;
		}
		return Images.MATERIALIZED_VIEW_INVALID;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	protected IAction[] getSingleActionsForDba() {
		checkScriptActions();
		// The export menu, separator, drop, refresh and property actions are shared fields reused
		// on every call; the other actions are created fresh each time the menu is built.
		return new IAction[] { new MViewCreateAction(this), new MViewModifyAction(this), exportScriptMenuAction,
				separatorAction, new TableBrowseAction(this), separatorAction, new CompileAction(),
				new DependObjectAction(this), ERDAction.createErdAction(this), separatorAction,
				new MViewRefreshAction(this), separatorAction, new PrivilegeManagerAction(this), separatorAction,
				new CommentAction(this), separatorAction, dropAction, separatorAction, refreshAction, propertyAction };
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.MVIEW;
	}

	@Override
	protected IAction[] getSingleActionsForAudit() {
		return new IAction[] { new AuditSettingAction(this), separatorAction, refreshAction, propertyAction };
	}

	@Override
	protected IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}

	@Override
	protected IAction[] getSingleActionsForDbo() {
		// DBO users get exactly the DBA menu.
		return getSingleActionsForDba();
	}

	@Override
	public String getSchemaName() {
		return ((MView) nodeObject).getSchemaName();
	}
}
