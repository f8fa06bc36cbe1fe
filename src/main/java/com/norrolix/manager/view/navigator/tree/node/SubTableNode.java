/*
 * Shows a sub-table under its owner table in the package tree. It starts from the table node's DBA
 * action list, drops the listed create, modify, drop and similar actions, disables renaming, and
 * adds an advanced menu. That menu holds two tablespace-move actions, which need the owner table
 * and its depth, found by walking up the tree.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.SnapshotAction;
import com.norrolix.manager.view.navigator.tree.action.SpaceLimitAction;
import com.norrolix.manager.view.navigator.tree.action.TableCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TableModifyAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceMoveAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子表节点
 * 
 */
public class SubTableNode extends TableNode {

	public SubTableNode(ITreeNode parent, Table t) {
		super(parent, t);
	}

	@Override
	protected IAction[] getSingleActionsForDba() {
		// 找子表的主表及其所在层级
		Table ownerTable = null;
		// level counts the ancestors visited up to and including the owner; for SubTableNode under
		// SubTablesNode under TableNode it ends at 2.
		int level = 0;
		for (ITreeNode temNode = this.getParent(); true; temNode = temNode.getParent()) {
			level++;
			// SubTableNode extends TableNode, so it must be tested first, or a parent sub-table
			// would be taken as the owner. Ancestors of any other type are passed over too, since
			// the loop stops only at a plain TableNode.
			if (temNode instanceof SubTableNode) {
				continue;
			}else if(temNode instanceof TableNode){
				ownerTable = (Table)temNode.getNodeObject();
				break;
			}
		}
		
		checkScriptActions();

		List<IAction> actionsList = new ArrayList<IAction>();
		IAction[] actions = super.getSingleActionsForDba();
		for (IAction action : actions) {
			// Each kept action is followed by a separator. MenuAction entries from the parent list
			// are dropped here, so the advanced menu built below is the only menu in the result.
			if (!(action instanceof TableCreateAction) && !(action instanceof TableModifyAction) 
					&& !(action instanceof MenuAction) && !(action instanceof DropAction) && !(action instanceof SnapshotAction)
					&& !(action instanceof SpaceLimitAction) && !(action instanceof PrivilegeManagerAction)) {// 不允许建表，改表等操作
				actionsList.add(action);
				actionsList.add(separatorAction);
				if (action instanceof CommentAction) {
					// 高级选项中的移动表空间操作
					final TableSpaceMoveAction tsMoveAction = new TableSpaceMoveAction(this, ownerTable,
							level, false);
					// The two move actions differ only in the last flag, false then true.
					final TableSpaceMoveAction tsLobMoveAction = new TableSpaceMoveAction(this, ownerTable,
							level, true);
					MenuAction advanceAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.node."
							+ "action_advance_option")) {
						@Override
						public IAction[] getActions() {
							List<IAction> actions = new ArrayList<IAction>();
							actions.add(tsMoveAction);
							actions.add(tsLobMoveAction);
							return actions.toArray(new IAction[0]);
						}
					};
					actionsList.add(advanceAction);
					actionsList.add(separatorAction);
					
				}
				if (action instanceof RenameAction){// 不支持子表重命名
					action.setEnabled(false);
				}
			}
		}
		return actionsList.toArray(new IAction[0]);
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.SUB_TABLE;
	}
}
