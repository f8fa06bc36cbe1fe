/*
 * Dialog for creating a server connection, or for viewing and changing one. The shared
 * ConnectComposite edits the connection settings, and a registration group below it holds the
 * name, working set and description. A button press stores its id and validates the fields;
 * checkFields copies the widgets into tempConnection. doService then returns any Throwable from
 * the work that service() picks by the stored id: a test connect, a save, or a connect followed by
 * a save. Cancelling marks the session in progress as interrupted, so the failure it causes is
 * swallowed rather than reported. A successful connect closes the dialog and hands its live
 * session to ConnectDialog.afterConnected.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.CancelableDialog;
import com.norrolix.tool.dialog.ConnectComposite;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.UrlProperty;
import com.norrolix.tool.dialog.UrlPropertyTableViewer;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.util.OSAuthUtil;

import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectionDialog extends CancelableDialog {
    /**
     * Custom button ids start at 2, so they do not clash with the JFace OK (0) and CANCEL (1) ids.
     */
    public static final int TEST_ID = 2;
    public static final int SAVE_ID = 3;
    public static final int CONNECT_ID = 4;

    private ConnectComposite connectComp;

    private Text nameText;
    private Combo workingSetCombo;
    private Text descriptionText;

    private int actionType;

    /**
     * orgConnection is the caller's object. tempConnection collects the edits and is only copied
     * back into it after a successful save.
     */
    private ServerConnection orgConnection = null;
    private ServerConnection tempConnection = null;

    /**
     * Last pressed button; it decides what service() does and whether cancelling is allowed.
     */
    private int buttonId = CONNECT_ID;
    private boolean modified = false;
    private Session tempSession;

    /**
     * Session key that cancel() sets, so test() and connectAndSave() can tell a user interrupt
     * from a real failure.
     */
    private static final String SESSION_INTERRUPT = "session_interrupt";

    private IServerConnectionService serverConnectionService = ServiceLocator.getService(IServerConnectionService.class);

    /**
     * Loaded once when the dialog is constructed; the combo is filled in the same order, so a
     * combo index maps directly to an entry here.
     */
    private List<ConnectionWorkingSet> workingSetList = serverConnectionService.getConnectionWorkingSets();

    private boolean canSetingWorkingSet = true;

    /**
     * Create a connection dialog.
     *
     * @param shell parent
     * @param actionType action type, 1:new connection, 2:modify connection
     * @param connection connection
     * @param canSetingWorkingSet whether the working set can be changed
     */
    public ConnectionDialog(Shell shell, int actionType, ServerConnection connection,
            boolean canSetingWorkingSet) {
        super(shell);
        setShellStyle(super.getShellStyle() | SWT.RESIZE);
        this.actionType = actionType;
        this.orgConnection = connection;

        // A new connection is edited in place; its tempory flag is cleared so save() treats it as
        // a stored connection.
        if (actionType == 1) {
            tempConnection = connection;
            tempConnection.tempory = false;
        } else {
            // Changes to an existing connection go to a clone, so cancelling leaves the original
            // untouched.
            tempConnection = connection.clone();
        }
        this.canSetingWorkingSet = canSetingWorkingSet;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        if (actionType == 1) {
            shell.setText(Messages.getMessage("manager.dialog." + "connection_dialog.title.new_conection"));
        } else {
            shell.setText(Messages.getMessage("manager.dialog." + "connection_dialog.title.view_modify_connection"));
        }

        shell.setImage(ImageFactory.getImage(Images.CONNECT));
        // The size is fixed at 700 by 620, and the shell is centred only after it is set.
        shell.setSize(700, 620);
        SWTUtility.centerShell(shell);
    }

    @Override
    public boolean isScrolled() {
        return true;
    }

    @Override
    protected Composite createScrolledDialogArea(Composite parent) {
        this.setMessage(Messages.getMessage("manager.dialog." + "connection_dialog.connection_message"), IMessageProvider.NONE);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(5, false);
        composite.setLayout(gridLayout);

        connectComp = new ConnectComposite(composite, SWT.NONE, true) {
            @Override
            protected void afterAuthTypeChange() {
                // Index 3 of the auth type combo is the OS authentication type: the host is fixed
                // to LOCALHOST, the user is the current OS user, and password entry and saving are
                // turned off.
                if (authTypeCombo.getSelectionIndex() == 3) {
                    hostCombo.setEnabled(false);
                    hostCombo.setText("LOCALHOST");
                    userNameTv.getControl().setEditable(false);
                    userNameTv.getControl().setText(currentOSUserName);
                    passwordText.setEditable(false);
                    passwordText.setText("");

                    // OS认证用户类型
                    if (Globals.IS_CUSTOM_OS_AUTH != true) {
                        userTypeLabel.setVisible(true);
                        userTypeCombo.setVisible(true);
                    }

                    if (savePasswordButton != null) {
                        savePasswordButton.setEnabled(false);
                        savePasswordButton.setSelection(false);
                    }
                } else {
                    hostCombo.setEnabled(true);
                    userNameTv.getControl().setEditable(true);
                    userNameTv.getControl().setEnabled(true);
                    passwordText.setEditable(true);

                    // Leaving OS auth restores the original connection's user name, and its
                    // password only when that connection saved it.
                    if (orgConnection != null) {
                        userNameTv.getControl().setText(orgConnection.userName);

                        if (orgConnection.savePassword) {
                            passwordText.setText(orgConnection.password);
                            if (savePasswordButton != null) {
                                savePasswordButton.setEnabled(true);
                                savePasswordButton.setSelection(true);
                            }
                        } else {
                            passwordText.setText("");
                            if (savePasswordButton != null) {
                                savePasswordButton.setEnabled(true);
                                savePasswordButton.setSelection(false);
                            }
                        }
                    } else {
                        // Without an original connection the user name defaults to SYSDBA with an
                        // empty password.
                        userNameTv.getControl().setText("SYSDBA");
                        passwordText.setText("");
                        if (savePasswordButton != null) {
                            savePasswordButton.setEnabled(true);
                            savePasswordButton.setSelection(false);
                        }
                    }

                    if (Globals.IS_CUSTOM_OS_AUTH != true) {
                        userTypeLabel.setVisible(false);
                        userTypeCombo.setVisible(false);
                    }
                }
            }
        };
        connectComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

        Group registGroup = new Group(composite, SWT.SHADOW_IN);
        registGroup.setText(Messages.getMessage("manager.dialog." + "connection_dialog.label.regist_message"));
        registGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

        // The group reuses the five-column layout, so the labels take one column and the inputs
        // span the other four.
        registGroup.setLayout(gridLayout);

        // name
        Label serverNameLabel = new Label(registGroup, SWT.NONE);
        serverNameLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        serverNameLabel.setText(Messages.getMessage("manager.dialog." + "connection_dialog.label.connection_name"));

        nameText = new Text(registGroup, SWT.BORDER);
        nameText.setTopIndex(10);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

        // working set
        Label workingSetNameLabel = new Label(registGroup, SWT.NONE);
        workingSetNameLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        workingSetNameLabel.setText(Messages.getMessage("manager.dialog." + "connection_dialog.label.workingSet"));

        workingSetCombo = new Combo(registGroup, SWT.READ_ONLY);
        workingSetCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));

        // description
        Label descriptionLabel = new Label(registGroup, SWT.NONE);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        descriptionLabel.setText(Messages.getMessage("manager.dialog." + "connection_dialog.label.description"));

        descriptionText = new Text(registGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        // On OS type 1 the description spans one row; on any other type it spans six rows.
        if (SystemUtil.getOS() == 1) {
            descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        } else {
            descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 6));
        }

        WorkbenchManager.setHelp(parent, "com.norrolix.manager.RegistConnectionDialog");
        return composite;
    }

    @Override
    protected void afterCreate() {
        connectComp.getHostCombo().setText(StringUtil.trimToEmpty(tempConnection.host));
        connectComp.getPortText().setText(StringUtil.trimToEmpty(tempConnection.port));
        // authType is used directly as the combo index, matching the index 3 check for OS
        // authentication.
        connectComp.getAuthTypeCombo().select(tempConnection.authType);
        connectComp.getUserNameTv().getControl()
                .setText(StringUtil.trimToEmpty(tempConnection.userName));
        connectComp.getPasswordText().setText(StringUtil.trimToEmpty(tempConnection.password));
        if (Globals.IS_CUSTOM_OS_AUTH != true
                && tempConnection.authType == 3) {
            connectComp.getUserTypeLabel().setVisible(true);
            connectComp.getUserTypeCombo().setVisible(true);
            connectComp.getUserTypeCombo()
                    .setText(OSAuthUtil.getOsAuthUserTypeStr(tempConnection.osAuthUserType));
        }
        if (connectComp.getSavePasswordButton() != null) {
            connectComp.getSavePasswordButton().setSelection(tempConnection.savePassword);
        }
        connectComp.getProductEnvButton().setSelection(tempConnection.productEnvironment);
        connectComp.driverFileText.setText(StringUtil.trimToEmpty(tempConnection.driverFile));

        Properties connProps = tempConnection.connProps;
        if (connProps != null && connProps.size() > 0) {
            final UrlPropertyTableViewer tableViewer = connectComp.getPropsTableViewer();
            // Each stored connection property becomes one row in the URL property table, with key
            // and value converted to strings.
            connProps.forEach((key, value) -> tableViewer
                    .add(new Object[]{new UrlProperty(String.valueOf(key), String.valueOf(value))}));
        }

        nameText.setText(StringUtil.trimToEmpty(tempConnection.name));

        // If no working set matches the connection's id, the combo falls back to the first entry.
        int workingSetIndex = 0;
        for (int i = 0; i < workingSetList.size(); i++) {
            ConnectionWorkingSet workingSet = workingSetList.get(i);
            workingSetCombo.add(workingSet.name);
            if (StringUtil.equals(workingSet.id, tempConnection.workingSetId)) {
                workingSetIndex = i;
            }
        }
        workingSetCombo.select(workingSetIndex);

        // When the caller disallows it, the working set combo is shown but cannot be changed.
        workingSetCombo.setEnabled(canSetingWorkingSet);

        descriptionText.setText(StringUtil.trimToEmpty(tempConnection.desc));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // A new connection gets Test, Save, Connect (default) and Cancel. Editing gets Test, OK
        // (which uses SAVE_ID and is the default) and Cancel.
        if (actionType == 1) {
            createButton(parent, TEST_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.test"), false);
            createButton(parent, SAVE_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.save"), false);
            createButton(parent, CONNECT_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.connect"), true);
            createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.cancle"), false);
        } else {
            createButton(parent, TEST_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.test"), false);
            createButton(parent, SAVE_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.ok"), true);
            createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("manager.dialog." + "connection_dialog.button.cancle"), false);
        }
    }

    @Override
    protected boolean supportCancel() {
        // Only connect and test, the two actions that open a session, can be cancelled while
        // running; a save cannot.
        if ((buttonId != CONNECT_ID) && (buttonId != TEST_ID)) {
            return false;
        }
        return true;
    }

    @Override
    protected void cancel() {
        super.cancel();
        if (tempSession != null) {
            // Marks the session in progress so the exception its interrupted connect throws is
            // swallowed in test() and connectAndSave().
            tempSession.set(SESSION_INTERRUPT, true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        this.buttonId = buttonId;
        // The pressed id becomes the dialog's return code, so callers can tell whether it closed
        // after save, connect or cancel.
        super.setReturnCode(buttonId);

        switch (buttonId) {
            case IDialogConstants.CANCEL_ID:
                cancelPressed();
                break;
            case TEST_ID:
                testPressed();
                break;
            case SAVE_ID:
                savePressed();
                break;
            case CONNECT_ID:
                connectPressed();
                break;
            default:
                break;
        }
    }

    private void savePressed() {
        // Save skips the password check; test and connect require it.
        if (!checkFields(false)) {
            return;
        }

        Throwable t = doService();
        if (t != null) {
            ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog." + "connection_dialog.error.connect_save_fail"), t);
            return;
        }

        // Only an edit that changed something is copied back into the caller's connection object.
        if (actionType == 2 && modified) {
            orgConnection.reset(tempConnection);
        }
        super.close();
    }

    private void testPressed() {
        if (!checkFields(true)) {
            return;
        }

        try {
            // The inherited cancel state is reset before each run and again in finally, so an
            // earlier cancel cannot affect this one.
            canceled = false;
            closed = false;
            running = true;

            Throwable t = doService();

            // After a cancel or close no result dialog is shown, because the failure was caused by
            // the user.
            if (canceled || closed) {
                return;
            }

            if (t != null) {
                ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog." + "connection_dialog.error.connect_test_fail"), t, false);
            } else {
                SimpleMessageDialog.openInformation(this.getShell(), Messages.getMessage("manager.dialog." + "connection_dialog.error.connect_test_success"));
            }
        } finally {
            closed = false;
            canceled = false;
            running = false;
        }
    }

    private void connectPressed() {
        if (!checkFields(true)) {
            return;
        }

        try {
            canceled = false;
            closed = false;
            running = true;

            Throwable t = doService();

            if (canceled || closed) {
                return;
            }

            if (t != null) {
                ExceptionDialog.showException(this.getShell(), Messages.getMessage("tool.dialog." + "connect_dialog.connectfail"), t, false);
                return;
            }
        } finally {
            closed = false;
            canceled = false;
            running = false;
        }

        // The dialog is closed before afterConnected is called and receives the session that
        // connectAndSave left open.
        super.close();
        ConnectDialog.afterConnected(tempSession, true);
    }

    @Override
    protected void service() {
        // Runs the work for the button stored by buttonPressed; unknown ids do nothing.
        switch (buttonId) {
            case TEST_ID:
                test();
                break;
            case SAVE_ID:
                save();
                break;
            case CONNECT_ID:
                connectAndSave();
                break;
            default:
                break;
        }
    }

    private void test() {
        Session session = tempConnection.generateSession();
        // tempSession is set before connecting so cancel() can reach the session while connect()
        // is running.
        connectComp.resetSession(session);
        tempSession = session;
        try {
            session.connect();
        } catch (Exception e) {
            // An interrupted connect ends quietly; any other failure is rethrown and ends up as
            // the Throwable that doService returns.
            if (session.getBoolean(SESSION_INTERRUPT)) {
                return;
            }
            throw e;
        } finally {
            // A test session is always closed, whether the connect succeeded or failed.
            MiscUtil.close(session);
        }
    }

    private void connectAndSave() {
        Session session = tempConnection.generateSession();
        connectComp.resetSession(session);
        tempSession = session;
        try {
            session.setAnonymousNameWithUser(Globals.BMJ);
            session.connect();
            // A cancel that arrives after connect() returns still stops the save.
            if (session.getBoolean(SESSION_INTERRUPT)) {
                return;
            }
            save();
        } catch (Exception e) {
            if (session.getBoolean(SESSION_INTERRUPT)) {
                return;
            }
            throw e;
        } finally {
            // The session is closed only when interrupted; otherwise it stays open for
            // connectPressed to hand on.
            if (session.getBoolean(SESSION_INTERRUPT)) {
                MiscUtil.close(session);
            }
        }
    }

    private void save() {
        IServerConnectionService connectionService = ServiceLocator.getService(IServerConnectionService.class);
        List<ServerConnection> connections = connectionService.getConnections();
        // A new connection is appended to the stored list. An edit is written only when
        // checkFields found a change and the connection is not temporary.
        if (actionType == 1) {
            connections.add(tempConnection);
            connectionService.saveConnections(connections);
        } else if (modified && !tempConnection.tempory) {
            int idx = -1;
            // Replaces the stored entry with the same id at its position. For example, with [A, B,
            // C] and an id matching B, idx is 1 and the list becomes [A, edited, C]. The loop
            // breaks right after the change, so it never iterates again over the changed list.
            for (ServerConnection conn : connections) {
                idx++;
                if (StringUtil.equals(tempConnection.id, conn.id)) {
                    connections.remove(conn);
                    connections.add(idx, tempConnection);
                    break;
                }
            }
            // If no id matches, the list is saved unchanged.
            connectionService.saveConnections(connections);
        }
    }

    private boolean checkFields(boolean checkPassword) {
        // A non-empty result is the error text to show; validation stops there and tempConnection
        // keeps its earlier values.
        String checkInfo = connectComp.checkFields(true, checkPassword);
        if (StringUtil.isNotEmpty(checkInfo)) {
            SimpleMessageDialog.openError(getShell(), checkInfo);
            return false;
        }

        connectComp.resetConnection(tempConnection);

        tempConnection.name = StringUtil.trimToEmpty(nameText.getText());
        // The combo index selects the entry directly, since the combo was filled in workingSetList
        // order.
        tempConnection.workingSetId = workingSetList.get(workingSetCombo.getSelectionIndex()).id;
        tempConnection.desc = StringUtil.trimToEmpty(descriptionText.getText());
        // modified must be computed here, before the service runs, because save() and
        // savePressed() read it; for a new connection orgConnection and tempConnection are the
        // same object.
        modified = !orgConnection.equals(tempConnection);
        return true;
    }

    /**
     * modified.
     *
     * @return boolean.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * getSession.
     *
     * @return Session.
     */
    public Session getSession() {
        return tempSession;
    }
}
