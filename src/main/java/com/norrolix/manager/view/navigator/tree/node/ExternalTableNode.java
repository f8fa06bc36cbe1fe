/*
 * Tree node for one external table, extending TableNode with a single column folder as its child,
 * plus its own icon, property dialog, diagram type and menus. Its export submenu keeps select but
 * removes alter, insert, update, delete and call. Single actions ignore user type, while
 * multi-selection actions are offered only to user types 0 and 3.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalTableCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalTableModifyAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class ExternalTableNode extends TableNode implements IDiagramNode {

	public ExternalTableNode(ITreeNode parent, ExternalTable nodeObject) {
		super(parent, nodeObject);
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		Table table = (Table) nodeObject;
		// Columns are not listed here: one Columns holder bound to this table becomes an
		// ExternalTableColumnsNode, which queries the columns when it loads its own children.
		Columns columns = new Columns();
		columns.setTable(table);
		addChild(new ExternalTableColumnsNode(this, columns));
	}

	public String getCollapseImage() {
		// The expanded icon is not overridden here, so it comes from the superclass.
		return Images.TABLE_EXTERNAL;
	}

	public void property() {
		TablePropertyDialog dialog = new TablePropertyDialog((Table) nodeObject);
		dialog.open();
	}

	public IAction[] getMultiActions() {
		if (getUserType() == 0
				|| getUserType() == 3) {
			return new IAction[] { dropAction,
					ERDAction.createErdAction(this) };
		}
		// Every other user type gets an empty array rather than null.
		return new IAction[0];
	}

	public IAction[] getSingleActions() {
		// Prepares the export actions before exportScriptMenuAction goes into the array; the menu
		// is the same for every user type.
		checkScriptActions();
		return new IAction[] { new ExternalTableCreateAction(this), // 新建外部表
				new ExternalTableModifyAction(this), // 修改外部表
				exportScriptMenuAction, // 导出脚本
				separatorAction,
				new TableBrowseAction(this), // 浏览数据
				separatorAction,
				new DependObjectAction(this), // 查找依赖对象和引用
				ERDAction.createErdAction(this),
				separatorAction,
				new PrivilegeManagerAction(this),
				separatorAction,
				new CommentAction(this),
				separatorAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction
				};
	}

	public DiagramNodeType getType() {
		return DiagramNodeType.EXTERNAL_TABLE;
	}

}
