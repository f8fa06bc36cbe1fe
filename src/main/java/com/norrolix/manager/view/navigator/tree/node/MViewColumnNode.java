/*
 * Column node used under materialized view tables. Each column gets exactly one child, an
 * ObjectPolicysNode built from the column's name and ids. The action list is narrowed per user
 * role, and the Dbo role reuses the Dba list.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;

import org.eclipse.jface.action.IAction;

/**
 * 物化视图的字段节点。
 */
public class MViewColumnNode extends ColumnNode {

    public MViewColumnNode(ITreeNode parent, Column column) {
        super(parent, column);
    }

    @Override
    protected void doLoadChildren() {
        // The column id and its table's id both go through Long.parseLong, so each must be a
        // numeric string or a NumberFormatException stops loading. The column name, both ids and
        // the type COLUMN fill the single ObjectPolicys child.
        Column column = (Column) nodeObject;
        ObjectPolicys objectPolicys = new ObjectPolicys();
        objectPolicys.setColName(column.getName());
        objectPolicys.setObjID(Long.parseLong(column.getTable().getId()));
        objectPolicys.setColID(Long.parseLong(column.getId()));
        objectPolicys.setObjType("COLUMN");
        addChild(new ObjectPolicysNode(this, objectPolicys));
    }

	@Override
	protected IAction[] getSingleActionsForDba() {
		return new IAction[] {
				new PrivilegeManagerAction(this),
				separatorAction,
				new CommentAction(this),
				separatorAction,
				propertyAction };
	}
	
	@Override
	protected IAction[] getSingleActionsForAudit() {
		return new IAction[] { propertyAction };
	}

	@Override
	protected IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}

	@Override
	protected IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
