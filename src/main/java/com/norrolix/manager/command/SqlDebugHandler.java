package com.norrolix.manager.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.manager.editor.debug.DebugEditorInput;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;

/**
 * Opens an empty debug editor on its own connection, a copy of the given session's login.
 */
public class SqlDebugHandler {

	/**
	 * Returns the opened editor, or null when the connection or the editor could not be opened (the
	 * error is shown and the new connection closed).
	 */
	public IEditorPart openDebugEditor(Session session) {
		Session debugSession = Session.getNewSession(session, true);
		try {
			debugSession.connect();
			return WorkbenchManager.openEditor(new DebugEditorInput(null, debugSession), DebugEditor.ID, true);
		} catch (Exception e) {
			// Any failure, whether in connecting or in opening the editor, closes the new session.
			// The session passed in is never touched.
			MiscUtil.close(debugSession);
			ExceptionDialog.showException(WorkbenchManager.getActiveShell(),
					Messages.getMessage("manager.view.navigator.tree.action.debug_action.open_window_fail"), e);
			return null;
		}
	}
}
