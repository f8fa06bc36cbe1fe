package com.norrolix.common.gui.dialog;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;

import com.norrolix.common.persistence.session.Session;

/**
 * Keeps the open dialogs by the session that was current when each opened, so that disconnecting a
 * session closes the dialogs that work on it.
 */
public class DialogManager {

	/**
	 * Identity map: a dialog is matched as the same instance, whatever its equals says.
	 */
	private static final Map<Window, Session> DIALOGS = new IdentityHashMap<Window, Session>();

	private DialogManager() {
	}

	static synchronized void register(Session session, Window dialog) {
		// A dialog opened with no current session is not kept, so closeSessionDialogs never
		// reaches it.
		if (session != null) {
			DIALOGS.put(dialog, session);
		}
	}

	static synchronized void unregister(Window dialog) {
		DIALOGS.remove(dialog);
	}

	/**
	 * Closes every open dialog registered with the session.
	 */
	public static void closeSessionDialogs(Session session) {
		// Gathered under the lock and closed outside it. close() calls unregister, which takes the
		// same lock, and closing runs UI code.
		List<Window> dialogs = new ArrayList<Window>();
		synchronized (DialogManager.class) {
			for (Map.Entry<Window, Session> entry : DIALOGS.entrySet()) {
				// Sessions are compared as the same instance.
				if (entry.getValue() == session) {
					dialogs.add(entry.getKey());
				}
			}
		}
		for (Window dialog : dialogs) {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
				dialog.close();
			}
			// Unregistered even when the shell is already gone, or when close was refused, so no
			// entry for it is left.
			unregister(dialog);
		}
	}
}
