/*
 * Shows the table that backs a materialized view, as the child of an MViewNode. Loading adds a
 * columns folder and then an index folder, but when the owning viewer is a CommonTreeViewer it
 * stops after the columns. The context menu is one fixed list built here whatever the user type,
 * unlike the role-based menus of its parent node.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.ResetStatisticAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.TableRebuildAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class MViewTableNode extends TableNode implements IDiagramNode {

	public MViewTableNode(ITreeNode parent, MViewTable nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		// Unlike MViewNode, the create and drop export entries are removed too, so of the entries
		// touched here none stays.
		exportScriptMenuAction.removeAction(exportCreateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		Columns columns = new Columns();
		columns.setTable((MViewTable) nodeObject);
		addChild(new MViewColumnsNode(this, columns));
		// 当打开关系视图时，只加列
		if ((Object) getOwnerTreeViewerEx() instanceof CommonTreeViewer) {
			return;
		}
		Indexs indexs = new Indexs();
		indexs.setTable((MViewTable) nodeObject);
		addChild(new MViewIndexsNode(this, indexs));
	}

	@Override
	public String getCollapseImage() {
		// The icon is always the plain table image, with no validity check.
		return Images.TABLE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		// Because this overrides getSingleActions directly, no role-specific hook is involved in
		// choosing this menu.
		checkScriptActions();
		return new IAction[] { exportScriptMenuAction, separatorAction, new TableBrowseAction(this), separatorAction,
				new TableRebuildAction(this), separatorAction, new UpdateStatisticAction(this),
				new ResetStatisticAction(this), separatorAction, new DependObjectAction(this),
				ERDAction.createErdAction(this), separatorAction, new PrivilegeManagerAction(this), separatorAction,
				new CommentAction(this), separatorAction, refreshAction, propertyAction };
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.MVIEW_TABLE;
	}

	@Override
	public String getSchemaName() {
		return ((MViewTable) nodeObject).getSchemaName();
	}

}
