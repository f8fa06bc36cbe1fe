/*
 * Makes sure the right database session is current before ERD queries run, and decides whether two
 * sessions point at the same server and user.
 */
package com.norrolix.manager.erd.utils;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SessionGuard {
	/**
	 * While true, checkSession only reports whether a current session exists and does not consult
	 * the active editor.
	 */
	public static boolean opening = false;
	
	public static boolean checkSession() {
		if (opening) {
			if(SessionContext.currentSession() != null)
				return true;
			else 
				return false;
		}
			
		// Otherwise the active editor is expected to be a SchemaDiagramEditor, which makes its own
		// session current and reports the outcome.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		assert editor instanceof SchemaDiagramEditor;
		return ((SchemaDiagramEditor)editor).setContextSession();
	}
	
	public static boolean sessionIsfromSameInstance(Session session1, Session session2) {
		// Two nulls count as the same instance; one null against a session does not.
		if (session1 == null || session2 == null) {
			if (session1 == session2)
				return true;
			else
				return false;
		}
		// Only host, port and user name are compared, so two sessions with different names or
		// passwords but the same host, port and user, say db1 on 5432 as admin, count as one
		// instance.
		if (!StringUtil.equals(session1.getHost(), session2.getHost()))
			return false;
		if (!StringUtil.equals(session1.getPort(), session2.getPort()))
			return false;
		if (!StringUtil.equals(session1.getUserName(), session2.getUserName()))
			return false;
		return true;
	}
}
