/*
 * Moves a table, or only its LOB data when isLob is set, to another tablespace through the move
 * dialog. The constructor's parent table, level and LOB flag are handed to the dialog unchanged,
 * with isLob also picking the menu label. On OK the table node is flagged for reload and
 * refreshed.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TablespaceMoveDialog;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.TableNode;

import org.eclipse.jface.window.Window;

public class TableSpaceMoveAction extends TreeNodeAction {
	/**
	 * Passed through to the dialog together with level; this class does not read either value
	 * itself.
	 */
	private Table parentTable;
	private int level;
	private boolean isLob;
	
	public TableSpaceMoveAction(ITreeNode treeNode, Table parentTable,int level,boolean isLob) {
		super(isLob?Messages.getMessage("manager.view.navigator.tree.action.table_space_move_action.move_lob"):
			Messages.getMessage("manager.view.navigator.tree.action.table_space_move_action.move"), treeNode);
		this.parentTable=parentTable;
		this.level=level;
		this.isLob=isLob;
	}

	@Override
	protected void doRun() throws Exception {
		Table table = (Table) treeNode.getNodeObject();
		TablespaceMoveDialog dialog = new TablespaceMoveDialog(table, parentTable, level, isLob);
		// Cancelling skips the reload, so the node keeps its current content.
		if (dialog.open() == Window.OK) {
			TableNode tableNode = (TableNode) treeNode;
			tableNode.setNeedLoad(true);
			tableNode.refresh();
		}
	}
}
