/*
 * Builds a login form on a three-column grid: a server group with host and a digit-only port, and
 * a login group with authentication type, OS user type, user and password. With full set it adds a
 * save-password box and an advanced group for production environment, driver jar and URL
 * properties. Choosing OS authentication goes through afterAuthTypeChange, which puts in the OS
 * user, clears and locks the password and shows the OS user type. checkFields validates in form
 * order. resetSession and resetConnection take one snapshot through readValues, which moves to the
 * UI thread when needed, then copy it out; some full-form fields are copied only when full is set.
 */
package com.norrolix.tool.dialog;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.util.OSAuthUtil;

/**
 * The login form: host, port, authentication, user, password and, in the full form, save-password,
 * production environment, driver jar and URL properties. It checks its fields and copies them into
 * a Session or a ServerConnection.
 */
public class ConnectComposite extends Composite {

	/** Authentication type index of operating-system authentication. */
	public static final int OS_AUTH_TYPE = 3;

	/**
	 * Initial host text, and the single entry in the host list.
	 */
	public static final String DEFAULT_HOST = "LOCALHOST"; //$NON-NLS-1$

	/**
	 * Initial port text; it fits portText's five-character limit and the 1 to 65535 range that
	 * checkFields accepts.
	 */
	public static final String DEFAULT_PORT = "5236"; //$NON-NLS-1$

	/**
	 * Initial user name, replaced by the OS user when OS authentication is chosen.
	 */
	public static final String DEFAULT_USER = "SYSDBA"; //$NON-NLS-1$

	protected Combo hostCombo;

	protected Text portText;

	protected Combo authTypeCombo;

	protected CaseTextViewer userNameTv;

	protected Text passwordText;

	protected Label userTypeLabel;

	protected Combo userTypeCombo;

	/** Only in the full form. */
	protected Button savePasswordButton;

	protected Button productEnvButton;

	/**
	 * Public and read directly by ConnectDialog. Like the other advanced-group widgets, it stays
	 * null in the short form.
	 */
	public Text driverFileText;

	protected UrlPropertyTableViewer propsTableViewer;

	/**
	 * Read once when the form is built; afterAuthTypeChange copies it into the user field.
	 */
	protected String currentOSUserName = OSAuthUtil.getCurrentOSUserName();

	/**
	 * Set before createContents runs, because that method and resetSession and resetConnection
	 * branch on it.
	 */
	private final boolean full;

	/**
	 * @param full true for the full form with save-password, production environment, driver file
	 *            and URL properties; false for host, port, authentication, user and password only
	 */
	public ConnectComposite(Composite parent, int style, boolean full) {
		super(parent, style);
		this.full = full;
		createContents();
	}

	private void createContents() {
		// Three columns: a label, a field, and a third cell taken either by a field spanning two
		// columns or by a trailing widget such as save-password or Browse.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		Group serverGroup = new Group(this, SWT.NONE);
		serverGroup.setText(Messages.getMessage("tool.dialog.connect_composite.server")); //$NON-NLS-1$
		// Each group spans all three columns of the outer grid.
		serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		serverGroup.setLayout(new GridLayout(3, false));

		newLabel(serverGroup, "tool.dialog.connect_composite.host"); //$NON-NLS-1$
		hostCombo = new Combo(serverGroup, SWT.BORDER | SWT.DROP_DOWN);
		hostCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		hostCombo.add(DEFAULT_HOST);
		hostCombo.setText(DEFAULT_HOST);

		newLabel(serverGroup, "tool.dialog.connect_composite.port"); //$NON-NLS-1$
		portText = new Text(serverGroup, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		portText.setTextLimit(5);
		portText.setText(DEFAULT_PORT);
		// Rejects the whole insertion when any typed or pasted character is not a digit. Deletions
		// carry empty text and pass. Digits alone can still give 0 or 99999, which checkFields
		// rejects.
		portText.addVerifyListener(e -> {
			for (char c : e.text.toCharArray()) {
				if (!Character.isDigit(c)) {
					e.doit = false;
					return;
				}
			}
		});

		Group loginGroup = new Group(this, SWT.NONE);
		loginGroup.setText(Messages.getMessage("tool.dialog.connect_composite.login")); //$NON-NLS-1$
		loginGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		loginGroup.setLayout(new GridLayout(3, false));

		newLabel(loginGroup, "tool.dialog.connect_composite.auth_type"); //$NON-NLS-1$
		authTypeCombo = new Combo(loginGroup, SWT.READ_ONLY);
		authTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The selection index is what the form stores as authType; index OS_AUTH_TYPE means OS
		// authentication.
		authTypeCombo.setItems(Session.AUTH_TYPES);
		authTypeCombo.select(0);
		authTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				afterAuthTypeChange();
			}
		});

		userTypeLabel = newLabel(loginGroup, "tool.dialog.connect_composite.os_user_type"); //$NON-NLS-1$
		userTypeCombo = new Combo(loginGroup, SWT.READ_ONLY);
		userTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		userTypeCombo.setItems(OSAuthUtil.OS_AUTH_USER_TYPES);
		userTypeCombo.select(0);
		// Hidden until afterAuthTypeChange sees OS authentication.
		userTypeLabel.setVisible(false);
		userTypeCombo.setVisible(false);

		newLabel(loginGroup, "tool.dialog.connect_composite.user"); //$NON-NLS-1$
		userNameTv = new CaseTextViewer(loginGroup, SWT.BORDER);
		userNameTv.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		userNameTv.getControl().setText(DEFAULT_USER);

		newLabel(loginGroup, "tool.dialog.connect_composite.password"); //$NON-NLS-1$
		passwordText = new Text(loginGroup, SWT.BORDER | SWT.PASSWORD);
		// In the full form the password spans one column so the save-password box fills the third;
		// otherwise it spans two.
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, full ? 1 : 2, 1));
		if (full) {
			savePasswordButton = new Button(loginGroup, SWT.CHECK);
			savePasswordButton.setText(Messages.getMessage("tool.dialog.connect_composite.save_password")); //$NON-NLS-1$
			createAdvancedGroup();
		}
	}

	private void createAdvancedGroup() {
		Group advancedGroup = new Group(this, SWT.NONE);
		advancedGroup.setText(Messages.getMessage("tool.dialog.connect_composite.advanced")); //$NON-NLS-1$
		// Only the advanced group grabs extra vertical space, so the properties table grows when
		// the form is resized.
		advancedGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		advancedGroup.setLayout(new GridLayout(3, false));

		productEnvButton = new Button(advancedGroup, SWT.CHECK);
		productEnvButton.setText(Messages.getMessage("tool.dialog.connect_composite.product_environment")); //$NON-NLS-1$
		productEnvButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		newLabel(advancedGroup, "tool.dialog.connect_composite.driver_file"); //$NON-NLS-1$
		driverFileText = new Text(advancedGroup, SWT.BORDER);
		driverFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browseButton = new Button(advancedGroup, SWT.PUSH);
		browseButton.setText(Messages.getMessage("tool.dialog.connect_composite.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.jar", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				// open() returns null when the user cancels, and the text is then left as it was.
				String path = dialog.open();
				if (path != null) {
					driverFileText.setText(path);
				}
			}
		});

		Label propsLabel = newLabel(advancedGroup, "tool.dialog.connect_composite.url_properties"); //$NON-NLS-1$
		propsLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		propsTableViewer = new UrlPropertyTableViewer(advancedGroup, SWT.BORDER | SWT.MULTI);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = 80;
		propsTableViewer.getTable().setLayoutData(tableData);
		Composite buttons = new Composite(advancedGroup, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout buttonsLayout = new GridLayout(1, true);
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
		Button addButton = new Button(buttons, SWT.PUSH);
		addButton.setText(Messages.getMessage("tool.dialog.connect_composite.add")); //$NON-NLS-1$
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds an empty name/value row and starts editing its first column at once.
				UrlProperty property = new UrlProperty("", ""); //$NON-NLS-1$ //$NON-NLS-2$
				propsTableViewer.add(new Object[] { property });
				propsTableViewer.editElement(property, 0);
			}
		});
		Button removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText(Messages.getMessage("tool.dialog.connect_composite.remove")); //$NON-NLS-1$
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				propsTableViewer.removeSelected();
			}
		});
	}

	/**
	 * Returned so that callers can hide the label or change its layout, as is done for the OS user
	 * type and the properties label.
	 */
	private Label newLabel(Composite parent, String key) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getMessage(key));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		return label;
	}

	/**
	 * Called when the authentication type changes. With OS authentication the user is the OS user
	 * and there is no password; the OS user type is chosen instead.
	 */
	protected void afterAuthTypeChange() {
		boolean osAuth = isOSAuth();
		userNameTv.getControl().setEditable(!osAuth);
		passwordText.setEditable(!osAuth);
		// Leaving OS authentication unlocks the fields again but keeps the OS user name that was
		// put in.
		if (osAuth) {
			userNameTv.getControl().setText(currentOSUserName);
			passwordText.setText(""); //$NON-NLS-1$
		}
		// savePasswordButton is null in the short form.
		if (savePasswordButton != null) {
			savePasswordButton.setEnabled(!osAuth);
			if (osAuth) {
				// Unchecked, so resetConnection then stores an empty password.
				savePasswordButton.setSelection(false);
			}
		}
		userTypeLabel.setVisible(osAuth);
		userTypeCombo.setVisible(osAuth);
	}

	private boolean isOSAuth() {
		return authTypeCombo.getSelectionIndex() == OS_AUTH_TYPE;
	}

	/**
	 * Checks without moving the focus, and counts an empty password as an error.
	 */
	public String checkFields() {
		return checkFields(false, true);
	}

	public String checkFields(boolean focus) {
		return checkFields(focus, true);
	}

	/**
	 * Checks the fields; returns the first problem's message, or null when all are valid.
	 *
	 * @param focus move the focus to the field in error
	 * @param checkPassword whether an empty password is an error
	 */
	public String checkFields(boolean focus, boolean checkPassword) {
		// Checks run in form order and stop at the first failure: host, then port, then user and
		// password.
		if (hostCombo.getText().trim().length() == 0) {
			return error(focus, hostCombo, "tool.dialog.connect_composite.error.host_empty"); //$NON-NLS-1$
		}
		String port = portText.getText().trim();
		if (port.length() == 0) {
			return error(focus, portText, "tool.dialog.connect_composite.error.port_empty"); //$NON-NLS-1$
		}
		int portNumber;
		try {
			portNumber = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			// A text that does not parse becomes -1, so it fails the range check below.
			portNumber = -1;
		}
		// Accepts 1 to 65535: "5236" passes, while "0" and "70000" fail.
		if (portNumber < 1 || portNumber > 65535) {
			return error(focus, portText, "tool.dialog.connect_composite.error.port_invalid"); //$NON-NLS-1$
		}
		if (isOSAuth()) {
			// OS authentication skips the user and password checks, since afterAuthTypeChange
			// fills the user from the OS and clears the password.
			return null;
		}
		if (userNameTv.getControl().getText().trim().length() == 0) {
			return error(focus, userNameTv.getControl(), "tool.dialog.connect_composite.error.user_empty"); //$NON-NLS-1$
		}
		// The password is not trimmed, so a password of spaces counts as given.
		if (checkPassword && passwordText.getText().length() == 0) {
			return error(focus, passwordText, "tool.dialog.connect_composite.error.password_empty"); //$NON-NLS-1$
		}
		return null;
	}

	private String error(boolean focus, Control control, String key) {
		if (focus) {
			control.setFocus();
		}
		return Messages.getMessage(key);
	}

	/** The field values, read on the UI thread. */
	private FormValues readValues() {
		// The anonymous reader fills this holder, because a Runnable cannot return a value.
		final FormValues values = new FormValues();
		Runnable reader = new Runnable() {
			@Override
			public void run() {
				values.host = hostCombo.getText().trim();
				values.port = portText.getText().trim();
				// getSelectionIndex gives -1 with nothing selected, and Math.max turns that into
				// index 0.
				values.authType = Math.max(authTypeCombo.getSelectionIndex(), 0);
				values.osAuthUserType = Math.max(userTypeCombo.getSelectionIndex(), 0);
				values.userName = userNameTv.getControl().getText().trim();
				values.password = passwordText.getText();
				// Full-form widgets are null in the short form, which gives false or null here.
				values.savePassword = savePasswordButton != null && savePasswordButton.getSelection();
				values.productEnvironment = productEnvButton != null && productEnvButton.getSelection();
				values.driverFile = driverFileText == null ? null : driverFileText.getText().trim();
				values.connProps = propsTableViewer == null ? null : propsTableViewer.getProperties();
			}
		};
		// Display.getCurrent() is null off the UI thread. syncExec then runs the reader on the UI
		// thread and blocks until it ends, since widgets may only be read there.
		if (Display.getCurrent() == null) {
			getDisplay().syncExec(reader);
		} else {
			reader.run();
		}
		return values;
	}

	/** Copies the form into the session; may be called off the UI thread. */
	public void resetSession(Session session) {
		// Reads first, so every setter gets values from the same moment, even when this runs off
		// the UI thread.
		FormValues values = readValues();
		session.setHost(values.host);
		session.setPort(values.port);
		session.setAuthType(values.authType);
		session.setOsAuthUserType(values.osAuthUserType);
		session.setUserName(values.userName);
		session.setPassword(values.password);
		// In the short form the session keeps its own save-password, environment, driver and
		// property settings.
		if (full) {
			session.setSavePassword(values.savePassword);
			session.setProductEnvironment(values.productEnvironment);
			session.setDriverFile(values.driverFile);
			session.setConnProps(values.connProps);
		}
	}

	/** Copies the form into the connection; the password is kept only when it is to be saved. */
	public void resetConnection(ServerConnection connection) {
		FormValues values = readValues();
		connection.host = values.host;
		connection.port = values.port;
		connection.authType = values.authType;
		connection.osAuthUserType = values.osAuthUserType;
		connection.userName = values.userName;
		// Unlike in resetSession, these are written in both forms. In the short form savePassword
		// and productEnvironment come out false, so the password is stored as empty.
		connection.savePassword = values.savePassword;
		connection.password = values.savePassword ? values.password : ""; //$NON-NLS-1$
		connection.productEnvironment = values.productEnvironment;
		// Only the driver and the properties depend on full here.
		if (full) {
			connection.driverFile = values.driverFile;
			connection.connProps = values.connProps;
		}
	}

	public Combo getHostCombo() {
		return hostCombo;
	}

	public Text getPortText() {
		return portText;
	}

	public Combo getAuthTypeCombo() {
		return authTypeCombo;
	}

	public CaseTextViewer getUserNameTv() {
		return userNameTv;
	}

	public Text getPasswordText() {
		return passwordText;
	}

	public Label getUserTypeLabel() {
		return userTypeLabel;
	}

	public Combo getUserTypeCombo() {
		return userTypeCombo;
	}

	public Button getSavePasswordButton() {
		return savePasswordButton;
	}

	public Button getProductEnvButton() {
		return productEnvButton;
	}

	public UrlPropertyTableViewer getPropsTableViewer() {
		return propsTableViewer;
	}

	/**
	 * Holds one snapshot of the fields, so that every value comes from a single read on the UI
	 * thread.
	 */
	private static class FormValues {
		String host;
		String port;
		int authType;
		int osAuthUserType;
		String userName;
		String password;
		boolean savePassword;
		boolean productEnvironment;
		String driverFile;
		Properties connProps;
	}

}
