/*
 * Shows one column of a table or view. Its label combines name, type and nullability, and its icon
 * reflects the virtual, encrypted and primary-key flags. Its context menu depends on the user type
 * and on whether the owning table is a view. Policy users get a single object-policy child, while
 * all other users see the column as a leaf.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ColumnPropertyDialog;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.ColumnVisibleAction;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.ResetStatisticAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class ColumnNode extends NavigatorTreeNode {

	private UpdateStatisticAction updateStatisticAction;

	public ColumnNode(ITreeNode parentNode, Column object) {
		super(parentNode, object);
		// This action is built once per node, so the single-selection and multi-selection menus
		// hand out the same instance.
		updateStatisticAction = new UpdateStatisticAction(this);
	}

	@Override
	public boolean hasChildren() {
		// user type 2: policy user
		if (getUserType() == 2) {
			// Only policy users can expand the column, and doLoadChildren then adds one policy
			// folder keyed by table id and column id.
			return true;
		}
		return false;
	}

	@Override
	protected void doLoadChildren() {

		Column column = (Column) nodeObject;
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName(column.getName());
		// Both ids go through Long.parseLong, which throws NumberFormatException for an id that is
		// not numeric.
		objectPolicys.setObjID(Long.parseLong(column.getTable().getId()));
		objectPolicys.setColID(Long.parseLong(column.getId()));
		objectPolicys.setObjType("COLUMN");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	@Override
	public String getCollapseImage() {
		Column column = (Column) nodeObject;

		// The virtual check comes first, so a virtual column shows the virtual icon even when it
		// is encrypted or a primary key.
		if (column.getSqlColumn().isVisualColumn()) {
			return Images.COLUMN_VIRTUAL;
		}
		// encryption type 0: not encrypted
		if (column.getSqlColumn().getEnc_type() == 0) {
			if (column.getSqlColumn().isPrimaryKey()) {
				return Images.COLUMN_PRIMARYKEY;
			} else {
				return Images.COLUMN;
			}
		} else {
			if (column.getSqlColumn().isPrimaryKey()) {
				return Images.COLUMN_PRIMARYKEY_ENCRYPT;
			} else {
				return Images.COLUMN_ENCRYPT;
			}
		}

	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	
	@Override
	public String getText() {
		Column column = (Column) nodeObject;
		SQLColumn sqlColumn = column.getSqlColumn();
		String typeName = sqlColumn.getTypeName();
		// Type names that contain a dot are kept as they are, and others are upper-cased, so
		// "varchar" becomes "VARCHAR" before getRealTypeName adds size and scale. The label then
		// reads as NAME [type,NULL] or NAME [type,NOT NULL].
		if (typeName.indexOf(".") < 0) {
			typeName = sqlColumn.getTypeName().toUpperCase();
		}
		StringBuilder text = new StringBuilder();
		text.append(column.getName());
		text.append(" [");
		text.append(SQLUtil.getRealTypeName(typeName, sqlColumn.getSize(),
				sqlColumn.getScale()));
		text.append(",");
		text.append(column.getSqlColumn().isAllowNull() ? "NULL" : 
			"NOT NULL");
		text.append("]");
		return text.toString();

	}

	@Override
	public void property() {
		ColumnPropertyDialog dialog = new ColumnPropertyDialog(
				(Column) nodeObject);
		dialog.open();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// This returns null for any user type other than 0 to 3.
		switch (getUserType()) {
		case 3:
			actions = getSingleActionsForDbo();
			break;
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		default:
			break;
		}

		return actions;

	}

	protected IAction[] getSingleActionsForDba() {

		RenameAction renameAction = new RenameAction(this);
		Table table = ((Column) nodeObject).getTable();
		// Table type 1 disables both rename and drop. dropAction is a field, so the enabled state
		// set here stays on that object and is what getMultiActions later returns.
		if (table.getType() == 1) {
			renameAction.setEnabled(false);
			dropAction.setEnabled(false);
		} else {
			dropAction.setEnabled(true);
		}
		// A subtable loses drop even when the type check above enabled it.
		if (table.isSubTable()) {
			dropAction.setEnabled(false);
		}
		
		// Columns of a view get only the privilege, comment and property entries, with no
		// statistics, visibility, rename or drop.
		if (table instanceof View) {
			return new IAction[] { new PrivilegeManagerAction(this),
					separatorAction, new CommentAction(this), separatorAction, propertyAction };
		} else {
			ResetStatisticAction rsAction = new ResetStatisticAction(this);
			// The action receives the negation of the current visibility, for example false for a
			// visible column.
			ColumnVisibleAction visAction = new ColumnVisibleAction(
					this,
					!((Column) nodeObject).getSqlColumn()
							.isVisible());
			return new IAction[] { new PrivilegeManagerAction(this),
					separatorAction, updateStatisticAction, rsAction, separatorAction,
					new CommentAction(this), separatorAction, visAction,
					separatorAction, renameAction, dropAction, separatorAction,
					propertyAction };
		}
	}

	protected IAction[] getSingleActionsForAudit() {
		return new IAction[] { new AuditSettingAction(this), separatorAction, propertyAction };
	}

	protected IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}

	protected IAction[] getSingleActionsForDbo() {
		// DBO users get exactly the DBA menu, including its changes to the enabled state of
		// dropAction.
		return getSingleActionsForDba();
	}

	@Override
	public IAction[] getMultiActions() {
		Table table = ((Column) nodeObject).getTable();
		// Multi-selection on a view column falls back to the inherited menu.
		if (table instanceof View) {
			return super.getMultiActions();
		}
		return new IAction[] {
				updateStatisticAction,separatorAction,
				dropAction };
	}

}
