/*
 * A modal SWT dialog for entering or changing an AgentMail's mail settings: login name and
 * password, email address, SMTP server, and optional SMTP authentication credentials. The
 * constructor picks where input goes: with action type 1 it goes straight into the passed object,
 * otherwise into a fresh AgentMail. createDialogArea builds the form, afterCreate fills it from
 * the passed mail when the action type is 2, and okPressed runs checkField, which copies the
 * trimmed values into tempMail. For type 2, resetMail then copies tempMail onto the original, so a
 * rejected or cancelled edit leaves the original unchanged.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.AgentMail;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class MailDialog extends AbstractDialog {
	private Label loginNameLabel;
	private Text loginNameText;
	private Label loginPwdLabel;
	private Text loginPwdText;
	private Label emailLabel;
	private Text emailText;
	private Label smtpServerLabel;
	private Text smtpServerText;
	private Button smtpNeedAuthBtn;
	private Label smtpUserNameLabel;
	private Text smtpUserNameText;
	private Label smtpPwdLabel;
	private Text smtpPwdText;
	/**
	 * The object handed in by the caller; for action type 2 it changes only through resetMail,
	 * after every field has passed validation.
	 */
	private AgentMail mail;
	/**
	 * Receives each value that checkField reads; for action type 1 it is the same object as mail.
	 */
	private AgentMail tempMail;
	/**
	 * Only the values 1 and 2 are tested: 1 selects the create title and direct editing, 2 selects
	 * loading and copying back.
	 */
	private int actionType;

	public MailDialog(Shell parent, AgentMail mail, int actionType) {
		super(parent);
		this.actionType = actionType;
		this.mail = mail;
		// 1 = create: edit the given mail directly; otherwise work on a copy
		if (actionType == 1) {
			this.tempMail = mail;
		} else {
			// A separate object keeps half-validated input away from mail until okPressed has
			// checked every field.
			this.tempMail = new AgentMail();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title message takes one argument: the create text for action type 1, the modify text
		// for any other value.
		newShell.setText(Messages.getMessage("manager.dialog.agent_property_dialog.title.agent_property", new Object[]
						{ this.actionType == 1 ? 
								Messages.getMessage("manager.dialog.agent_config_dialog.title.create") : Messages.getMessage("manager.dialog.agent_config_dialog.title.modify") }));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AgentDialog");
	}

	protected boolean isModalDialog() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		// Two columns pair each label with its input; the authentication checkbox spans both
		// columns.
		GridLayout gl = new GridLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		rootContainer.setLayout(gl);

		loginNameLabel = new Label(rootContainer, SWT.NONE);
		loginNameLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.login_name"));

		loginNameText = new Text(rootContainer, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		loginNameText.setLayoutData(gd);

		loginPwdLabel = new Label(rootContainer, SWT.NONE);
		loginPwdLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.login_password"));
		loginPwdText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		loginPwdText.setLayoutData(gd);

		emailLabel = new Label(rootContainer, SWT.NONE);
		emailLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.email_address"));

		emailText = new Text(rootContainer, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		emailText.setLayoutData(gd);

		smtpServerLabel = new Label(rootContainer, SWT.NONE);
		smtpServerLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.smtp_server"));

		smtpServerText = new Text(rootContainer, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		smtpServerText.setLayoutData(gd);

		smtpNeedAuthBtn = new Button(rootContainer, SWT.CHECK);
		smtpNeedAuthBtn.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.smtp_server_need_check_identity"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		smtpNeedAuthBtn.setLayoutData(gd);

		smtpUserNameLabel = new Label(rootContainer, SWT.NONE);
		smtpUserNameLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.user_name"));
		smtpUserNameText = new Text(rootContainer, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		smtpUserNameText.setLayoutData(gd);
		// Starts disabled; the checkbox listener and afterCreate are the only places that enable
		// it.
		smtpUserNameText.setEnabled(false);

		smtpPwdLabel = new Label(rootContainer, SWT.NONE);
		smtpPwdLabel.setText(Messages.getMessage("manager.dialog.agent_config_dialog.label.password"));

		smtpPwdText = new Text(rootContainer, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		smtpPwdText.setLayoutData(gd);
		smtpPwdText.setEnabled(false);

		this.smtpNeedAuthBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking only disables the fields and keeps their text; checkField ignores
				// that text and stores empty strings while the box is unchecked.
				smtpUserNameText.setEnabled(smtpNeedAuthBtn.getSelection());
				smtpPwdText.setEnabled(smtpNeedAuthBtn.getSelection());
			}
		});
		return rootContainer;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		if (actionType == 2) {
			// SWT's Text.setText rejects null, so in modify mode these getters must return
			// non-null strings.
			this.loginNameText.setText(this.mail.getLoginName());
			this.loginPwdText.setText(this.mail.getLoginPwd());

			this.emailText.setText(this.mail.getEmail());
			this.smtpServerText.setText(this.mail.getSmtpServer());

			this.smtpNeedAuthBtn.setSelection(this.mail.isSmtpNeedAuth());

			// Credentials are loaded and their fields enabled only when authentication is on;
			// otherwise they stay empty and disabled.
			if (this.mail.isSmtpNeedAuth()) {
				this.smtpUserNameText.setText(this.mail.getSmtpUserName());
				this.smtpPwdText.setText(this.mail.getSmtpPwd());
				this.smtpUserNameText.setEnabled(true);
				this.smtpPwdText.setEnabled(true);
			}
		}
	}

	@Override
	protected void okPressed() {
		// If a field is rejected, the dialog stays open with the error shown and focus on that
		// field.
		if (checkField(true)) {
			if (actionType == 2) {
				// For action type 1, tempMail is already mail, so no copy is needed.
				resetMail();
			}
			super.okPressed();
		}
	}

	/**
	 * Walks the fields in form order, storing each trimmed value into tempMail before checking the
	 * next one, so a failure leaves the earlier fields already written. With check false every
	 * value is stored without validation. For example, " admin " is stored as "admin", and a
	 * password of only spaces trims to "" and is rejected.
	 */
	private boolean checkField(boolean check) {
		String val = StringUtil.trimToEmpty(loginNameText.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.agent_config_dialog.error.login_name_can_not_be_null"));
			loginNameText.setFocus();
			return false;
		}
		tempMail.setLoginName(val);

		val = StringUtil.trimToEmpty(loginPwdText.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.agent_config_dialog.error.login_password_can_not_be_null"));
			loginPwdText.setFocus();
			return false;
		}
		tempMail.setLoginPwd(val);

		val = StringUtil.trimToEmpty(emailText.getText());
		// The address must be non-empty and also pass StringUtil.isValidEmail.
		if (check && (StringUtil.isEmpty(val) || !StringUtil.isValidEmail(val))) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.operator_dialog.error.invalid_email_address"));
			emailText.setFocus();
			return false;
		}
		tempMail.setEmail(val);
		val = StringUtil.trimToEmpty(this.smtpServerText.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.agent_config_dialog.error.smtp_server_can_not_be_null"));
			this.smtpServerText.setFocus();
			return false;
		}
		this.tempMail.setSmtpServer(val);
		// The authentication flag is stored before the credentials are checked, so it is set even
		// if they are then rejected.
		this.tempMail.setSmtpNeedAuth(this.smtpNeedAuthBtn.getSelection());
		if (this.smtpNeedAuthBtn.getSelection()) {
			val = StringUtil.trimToEmpty(this.smtpUserNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.agent_config_dialog.error.user_name_can_not_be_null"));
				this.smtpUserNameText.setFocus();
				return false;
			}
			this.tempMail.setSmtpUserName(val);

			val = StringUtil.trimToEmpty(this.smtpPwdText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.agent_config_dialog.error.password_can_not_be_null"));
				this.smtpPwdText.setFocus();
				return false;
			}
			this.tempMail.setSmtpPwd(val);
		} else {
			// With authentication off, both credentials become empty strings; in modify mode
			// resetMail then clears any credentials stored on mail.
			this.tempMail.setSmtpUserName("");
			this.tempMail.setSmtpPwd("");
		}
		return true;
	}

	/**
	 * Copies all seven settings from tempMail onto mail; okPressed calls it only in modify mode
	 * and only after checkField(true) succeeds.
	 */
	private void resetMail() {
		this.mail.setLoginName(tempMail.getLoginName());
		this.mail.setLoginPwd(tempMail.getLoginPwd());
		this.mail.setEmail(tempMail.getEmail());
		this.mail.setSmtpServer(tempMail.getSmtpServer());
		this.mail.setSmtpNeedAuth(tempMail.isSmtpNeedAuth());
		this.mail.setSmtpUserName(tempMail.getSmtpUserName());
		this.mail.setSmtpPwd(tempMail.getSmtpPwd());
	}

}
