/*
 * Asks for login details for one given session and, when connect is set, connects it on a
 * background thread through CancelableDialog.doService. afterCreate copies the session into the
 * full connect form and locks the server fields according to the edit flags. okPressed checks the
 * form without requiring a password, copies it back into the session and connects. On success it
 * closes with OK and tells the shared session listeners. A canceled or closed attempt returns
 * without OK, and service() closes a connection that completes late.
 */
package com.norrolix.tool.dialog;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.resource.image.Images;

/**
 * Login dialog: fills the given session from the connect form and connects it. Returns OK once
 * connected.
 */
public class ConnectDialog extends CancelableDialog {

	/**
	 * Static, so it is shared by every dialog. The copy-on-write list lets afterConnected iterate
	 * while other code adds listeners.
	 */
	private static final List<ISessionListener> sessionListeners = new CopyOnWriteArrayList<ISessionListener>();

	private final Session session;

	private final boolean editUser;

	private final boolean editServer;

	private final boolean notifyListeners;

	private final boolean connect;

	private ConnectComposite connectComp;

	/**
	 * @param session the session to fill and connect
	 * @param editUser whether the user name can be changed although the server is fixed
	 * @param editServer whether host, port, authentication, driver and properties can be changed
	 * @param notifyListeners whether the session listeners hear of the new session
	 * @param connect whether OK connects the session (else it only takes the form's values)
	 */
	public ConnectDialog(Shell parentShell, Session session, boolean editUser, boolean editServer,
			boolean notifyListeners, boolean connect) {
		super(parentShell);
		this.session = session;
		this.editUser = editUser;
		this.editServer = editServer;
		this.notifyListeners = notifyListeners;
		this.connect = connect;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public static void addSessionListener(ISessionListener listener) {
		sessionListeners.add(listener);
	}

	/** Tells the session listeners that a session was opened, when notify is set. */
	public static void afterConnected(Session session, boolean notify) {
		if (!notify || session == null) {
			return;
		}
		for (ISessionListener listener : sessionListeners) {
			listener.sessionOpened(session);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.connect_dialog.title")); //$NON-NLS-1$
		shell.setImage(ImageFactory.getImage(Images.CONNECT));
	}

	@Override
	protected Composite createScrolledDialogArea(Composite parent) {
		setTitle(Messages.getMessage("tool.dialog.connect_dialog.title")); //$NON-NLS-1$
		setMessage(Messages.getMessage("tool.dialog.connect_dialog.message"), IMessageProvider.NONE); //$NON-NLS-1$
		connectComp = new ConnectComposite(parent, SWT.NONE, true);
		connectComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return connectComp;
	}

	@Override
	protected void afterCreate() {
		// Empty session values leave the form's defaults in place.
		if (session.getHost() != null && session.getHost().length() > 0) {
			connectComp.getHostCombo().setText(session.getHost());
		}
		if (session.getPort() != null && session.getPort().length() > 0) {
			connectComp.getPortText().setText(session.getPort());
		}
		connectComp.getAuthTypeCombo().select(session.getAuthType());
		if (session.getUserName() != null && session.getUserName().length() > 0) {
			connectComp.getUserNameTv().getControl().setText(session.getUserName());
		}
		connectComp.getPasswordText().setText(session.getPassword() == null ? "" : session.getPassword()); //$NON-NLS-1$
		// Selecting programmatically does not fire the combo's selection listener, so
		// afterAuthTypeChange is called here directly. It replaces the user name just set with the
		// OS user name.
		if (session.getAuthType() == ConnectComposite.OS_AUTH_TYPE) {
			connectComp.getUserTypeCombo().select(session.getOsAuthUserType());
			connectComp.afterAuthTypeChange();
		}
		// The form is built with full set, so these full-form widgets exist.
		connectComp.getSavePasswordButton().setSelection(session.isSavePassword());
		connectComp.getProductEnvButton().setSelection(session.isProductEnvironment());
		connectComp.driverFileText.setText(session.getDriverFile() == null ? "" : session.getDriverFile()); //$NON-NLS-1$
		Properties connProps = session.getConnProps();
		if (connProps != null) {
			connProps.forEach((key, value) -> connectComp.getPropsTableViewer()
					.add(new Object[] { new UrlProperty(String.valueOf(key), String.valueOf(value)) }));
		}

		connectComp.getHostCombo().setEnabled(editServer);
		connectComp.getPortText().setEditable(editServer);
		connectComp.getAuthTypeCombo().setEnabled(editServer);
		connectComp.driverFileText.setEditable(editServer);
		connectComp.getPropsTableViewer().getTable().setEnabled(editServer);
		// With the server fixed, the user name stays editable only when editUser is set.
		if (!editServer && !editUser) {
			connectComp.getUserNameTv().getControl().setEditable(false);
		}
		connectComp.getPasswordText().setFocus();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("tool.dialog.connect_dialog.connect"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Focus moves to the field in error, and an empty password is allowed.
		String checkInfo = connectComp.checkFields(true, false);
		if (checkInfo != null && checkInfo.length() > 0) {
			setErrorMessage(checkInfo);
			return;
		}
		setErrorMessage(null);
		connectComp.resetSession(session);
		if (session.getName() == null || session.getName().length() == 0) {
			// Names an unnamed session from host and port, for example LOCALHOST:5236.
			session.setName(session.getHost() + ":" + session.getPort()); //$NON-NLS-1$
		}
		if (connect) {
			Throwable t;
			try {
				// The flags are reset for each attempt, since an earlier canceled attempt leaves
				// canceled set. Setting running makes Cancel stop waiting for the work instead of
				// closing the dialog.
				canceled = false;
				closed = false;
				running = true;
				t = doService();
				// A canceled attempt, or one ended by closing, returns without OK while the worker
				// may still be connecting; service closes that late connection.
				if (canceled || closed) {
					return;
				}
			} finally {
				// Cleared in finally, so Cancel and close act normally again even if doService
				// throws.
				running = false;
			}
			if (t != null) {
				// On failure the dialog stays open for another try.
				ExceptionDialog.showException(getShell(), Messages.getMessage("tool.dialog.connect_dialog.connectfail"), t); //$NON-NLS-1$
				return;
			}
		}
		// Listeners hear of the session only after the dialog has closed with OK.
		super.okPressed();
		if (connect) {
			afterConnected(session, notifyListeners);
		}
	}

	/** Connects the session; a connection that completes after a cancel is closed again. */
	@Override
	protected void service() {
		// Closes a session that is already connected, so connect starts again with the new
		// settings.
		if (session.isConnect()) {
			session.close();
		}
		session.connect();
		// The volatile flags are set on the UI thread, which stops waiting as soon as they are
		// set. They are checked after connect returns, so a connection nobody waits for any more
		// is closed.
		if (canceled || closed) {
			session.close();
		}
	}

}
