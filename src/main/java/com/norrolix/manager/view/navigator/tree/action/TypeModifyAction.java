/*
 * Opens an existing type for change, taking the Type held by the selected node. With the program
 * editor enabled, the type's DDL is read through the program DAO and a session is obtained. Both
 * go into a TypeEditorInput, which is opened in the type editor. Otherwise a modal TypeDialog
 * edits the object, and the node is refreshed after OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.dialog.TypeDialog;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.editor.database_object.type.TypeEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.PartInitException;

public class TypeModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {
	/**
	 * Program DAO fetched from DaoFactory when the action is built. It is used here only to read
	 * the type's DDL.
	 */
	protected IProgramDao programDao = DaoFactory.getDao(IProgramDao.class);

	public TypeModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.type_create_action.modify"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The cast requires the selected node to hold a Type, so this action runs on a type node,
		// not on the folder.
		Type type = (Type) treeNode.getNodeObject();
		if (Globals.ENABLE_PROGRAM_EDITOR) {
			NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode) treeNode;
			Session session = null;
			try {
				// The DDL is read before the session is requested, so an exception here comes
				// before any session exists. Only PartInitException is caught; anything else
				// propagates out of doRun.
				List<Pair<Integer, String>> sqlInfo = ProcedureEditorInput.getDBObjectDDL(programDao, type.getId(), true);
				session = Session.getNewSession(navigatorTreeNode.getSession(), IsqlPreference.isMultiSession());
				// 2 = modify mode
				final TypeEditorInput input = new TypeEditorInput(navigatorTreeNode, session, type, sqlInfo, 2);
				WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.type.TypeEditor", true);
			} catch (PartInitException e) {
				// Closing follows the same multi-session flag that was passed when the session was
				// obtained.
				if (IsqlPreference.isMultiSession()) {
					MiscUtil.close(session);
				}
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.view.navigator.tree.action.type_modify_action.failed_to_open_editor"),
						e);
			}
		} else {
			TypeDialog dialog = new TypeDialog(type, 2);
			// The node is refreshed only on OK, so a cancelled dialog leaves it as shown.
			if (dialog.open() == Window.OK) {
				((TypeNode) treeNode).refresh();
			}
		}
	}
}
