/*
 * Shows or hides a table column in the database, depending on the visible flag fixed at
 * construction. Hiding first asks for confirmation. The DAO call is made first; only after it
 * succeeds are the in-memory SQL column updated, the tree node refreshed and an open browse editor
 * for the column's table reloaded. A DataAccessException shows an error naming the column and
 * stops before any local state changes.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor.table_browse.TableBrowseEditor;
import com.norrolix.manager.editor.table_browse.TableBrowseEditorInput;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class ColumnVisibleAction extends TreeNodeAction {
	/**
	 * True means make the column visible; this also picks the menu label and the failure message.
	 */
	private boolean visible = false;

	public ColumnVisibleAction(ITreeNode treeNode, boolean visible) {
		super(visible ? Messages
				.getMessage("manager.view.navigator.tree.action.column_visible_action.visible")
				: Messages.getMessage("manager.view.navigator.tree.action.column_visible_action.not_visible"),
				treeNode);
		this.visible = visible;
	}

	@Override
	protected void doRun() throws Exception {
		Column column = (Column) treeNode.getNodeObject();
		if (!visible) {

			if (!SimpleMessageDialog
					.openConfirm(
							getShell(),
							Messages.getMessage(
									"manager.view.navigator.tree.action.column_visible_action.not_visible_confirm",
									new Object[] { column.getFullName() }))) {
				return;
			}
		}
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

		try {
			// If this throws, the setVisible below is skipped, so the model keeps its old flag.
			tabDao.visibleColumn(column, visible);
			column.getSqlColumn().setVisible(visible);
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),
							visible ? Messages
									.getMessage(
											"manager.view.navigator.tree.action.column_visible_action.visible_fail",
											new Object[] { column.getFullName() })
									: Messages
											.getMessage(
													"manager.view.navigator.tree.action.column_visible_action.not_visible_fail",
													new Object[] { column.getFullName() }),
							e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
		refreshBrowseEditor(column.getTableId());

	}

	/**
	 * Scans the active page's editors for a TableBrowseEditor whose table id equals tabId, reloads
	 * its page and resets its title. getEditor(false) returns null for editors that have not been
	 * created yet, and those fail the instanceof test. Any exception is swallowed, so a refresh
	 * problem is never reported after the column change has succeeded.
	 */
	private void refreshBrowseEditor(String tabId) {
		try {
			IEditorReference[] refs = WorkbenchManager.getActivePage()
					.getEditorReferences();
			for (IEditorReference ref : refs) {
				IEditorPart teditor = ref.getEditor(false);
				if (teditor instanceof TableBrowseEditor
						&& StringUtil
								.equals(((TableBrowseEditorInput) teditor
										.getEditorInput()).getTable().getId(),
										tabId)) {
					TableBrowseEditor tbEditor = (TableBrowseEditor) teditor;
					tbEditor.getTvBrowseForm().refreshPage();
					tbEditor.setPartName(((TableBrowseEditorInput) teditor
							.getEditorInput()).getName());
					// Only the first matching editor is refreshed.
					break;
				}
			}
		} catch (Exception e) {
		}
	}

}
