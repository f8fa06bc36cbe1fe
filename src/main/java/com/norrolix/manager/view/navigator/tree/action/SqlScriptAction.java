/*
 * Builds the export-SQL-script menu for a database object and runs each export. The menu holds one
 * submenu per statement kind. Each submenu holds four SqlScriptAction leaves, one for each
 * destination: file, clipboard, new editor and current editor. When run, a leaf reads the current
 * selection of the database navigator view and hands the first scriptable node to
 * ExportScriptAction, together with its statement kind and destination.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.ScriptableNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

public class SqlScriptAction extends ActionBase {
	/**
	 * Statement kinds: definition statements take 1 to 3, and data and call statements take 4 to
	 * 8.
	 */
	public static final int SQL_TYPE_CREATE = 1;
	public static final int SQL_TYPE_ALTER = 2;
	public static final int SQL_TYPE_DROP = 3;

	public static final int SQL_TYPE_SELECT = 4;
	public static final int SQL_TYPE_INSERT = 5;
	public static final int SQL_TYPE_UPDATE = 6;
	public static final int SQL_TYPE_DELETE = 7;
	public static final int SQL_TYPE_CALL = 8;

	/**
	 * Destinations of the exported script; each also picks the leaf label through
	 * ExportScriptAction.getText.
	 */
	public static final int TO_TYPE_FILE = 1;
	public static final int TO_TYPE_CLIPBORAD = 2;
	public static final int TO_TYPE_NEW_EDITOR = 3;
	public static final int TO_TYPE_CURRENT_EDITOR = 4;

	private final int sqlType;
	private final int toType;

	/**
	 * The statement kind and the destination of the script; the destination names the entry.
	 */
	private SqlScriptAction(int sqlType, int toType) {
		super(ExportScriptAction.getText(toType));
		this.sqlType = sqlType;
		this.toType = toType;
	}

	/**
	 * Exports the script of the node selected in the database navigator.
	 */
	@Override
	public void run() {
		// The node comes from the navigator's selection at click time, not from the object the
		// menu was built for. A missing view leaves node null, so the check below fails.
		IViewPart navigator = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator"); //$NON-NLS-1$
		Object node = navigator == null ? null
				: ((IStructuredSelection) navigator.getSite().getSelectionProvider().getSelection()).getFirstElement();
		// Only the first selected element is used, and anything that is not a ScriptableNode is
		// ignored without notice.
		if (node instanceof ScriptableNode) {
			new ExportScriptAction((ScriptableNode) node, sqlType, toType).run();
		}
	}

	public static MenuAction newSqlScriptMenuAction(DatabaseObject databaseObject) {
		MenuAction menuAction = new MenuAction(
				Messages.getMessage("manager.view.navigator.tree.action.sql_script_action.export_sql_script"));//$NON-NLS-1$

		if (isSupport(databaseObject, SQL_TYPE_CREATE))
			menuAction.addAction(new ExportMenuAction("&Create To", SQL_TYPE_CREATE));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_ALTER))
			menuAction.addAction(new ExportMenuAction("&Alter To", SQL_TYPE_ALTER));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_DROP))
			menuAction.addAction(new ExportMenuAction("&Drop To", SQL_TYPE_DROP));//$NON-NLS-1$

		// The separator between the definition group and the data group appears only for tables
		// and procedures.
		if (databaseObject instanceof Table || databaseObject instanceof Procedure)
			menuAction.addAction(new SeparatorAction());

		if (isSupport(databaseObject, SQL_TYPE_SELECT))
			menuAction.addAction(new ExportMenuAction("&Select To", SQL_TYPE_SELECT));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_INSERT))
			menuAction.addAction(new ExportMenuAction("&Insert To", SQL_TYPE_INSERT));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_UPDATE))
			menuAction.addAction(new ExportMenuAction("&Update To", SQL_TYPE_UPDATE));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_DELETE))
			menuAction.addAction(new ExportMenuAction("&Delete To", SQL_TYPE_DELETE));//$NON-NLS-1$
		if (isSupport(databaseObject, SQL_TYPE_CALL))
			menuAction.addAction(new ExportMenuAction("&Call To", SQL_TYPE_CALL));//$NON-NLS-1$

		return menuAction;
	}

	private static boolean isSupport(DatabaseObject databaseObject, int sqlType) {
		return true;
	}

	/**
	 * Submenu for one statement kind; it is the only place in this class where SqlScriptAction
	 * instances are made, since that constructor is private.
	 */
	static class ExportMenuAction extends MenuAction {
		private SqlScriptAction exportToFileAction;
		private SqlScriptAction exportToClipboardAction;
		private SqlScriptAction exportToNewEditorAction;
		private SqlScriptAction exportToCurrentEditorAction;

		public ExportMenuAction(String text, int sqlType) {
			super(text);
			exportToFileAction = new SqlScriptAction(sqlType, TO_TYPE_FILE);
			exportToClipboardAction = new SqlScriptAction(sqlType, TO_TYPE_CLIPBORAD);
			exportToNewEditorAction = new SqlScriptAction(sqlType, TO_TYPE_NEW_EDITOR);
			exportToCurrentEditorAction = new SqlScriptAction(sqlType, TO_TYPE_CURRENT_EDITOR);

			// For example, "&Drop To" gets four leaves that share SQL_TYPE_DROP and differ only in
			// destination.
			addAction(exportToFileAction);
			addAction(exportToClipboardAction);
			addAction(exportToNewEditorAction);
			addAction(exportToCurrentEditorAction);
		}
	}
}
