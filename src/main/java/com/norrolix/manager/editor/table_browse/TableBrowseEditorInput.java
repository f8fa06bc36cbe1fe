/*
 * Editor input for browsing one table's data, built from a navigator node whose node object must
 * be a Table. Its name is the table's name, and two inputs are equal when their nodes share the
 * same session object and their tables' full names match.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * 浏览数据编辑器输入数据
 */
public class TableBrowseEditorInput extends BaseEditorInput {

	private Table table = null;

	public TableBrowseEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		// Casts the node object once at construction; a node holding anything else throws
		// ClassCastException.
		this.table = (Table) treeNode.getNodeObject();
	}

	public NavigatorTreeNode getNode() {
		return treeNode;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public String getName() {
		// Uses the short table name, so tables with the same name in different schemas show the
		// same title.
		return table.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof TableBrowseEditorInput) {
			TableBrowseEditorInput objInput = ((TableBrowseEditorInput) obj);
			// 同一会话下按表全名比较
			if (getTreeNode().getSession() != objInput.getTreeNode().getSession()) {
				return false;
			} else {
				// Both tables are read again from the nodes rather than from the cached table
				// field.
				Table tab1 = (Table) treeNode.getNodeObject();
				Table tab2 = (Table) objInput.treeNode.getNodeObject();
				String objFullName = null;
				String thisFullName = null;
				objFullName = tab1.getFullName();
				thisFullName = tab2.getFullName();
				// Full names are compared with String.equals, so the match is case-sensitive.
				if (thisFullName.equals(objFullName)) {
					return true;
				}
			}
		}
		return false;
	}
}
