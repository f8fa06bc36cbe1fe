/*
 * Dialog for creating or modifying an agent alert. It builds a general page and a notify page,
 * fills them from the alert and the agent DAO, and on OK or DDL preview copies the inputs into a
 * working alert that is passed to the DAO. On the general page a stack of option panels shows the
 * panel that matches the two type combos, and event codes are packed into bit flags from check
 * boxes. In modify mode the dialog edits a separate copy and writes its fields back into the
 * caller's alert only after the service call succeeds.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Dialog for Alert
 */
public class AlertDialog extends DatabaseObjectDialog {
	/* General Information */
	private Label alertNameLabel;
	private CaseTextViewer alertNameCaseText;
	private Text alertNameText;
	private Button enabledButton;

	private Label alertTypeLabel;
	private Combo alertTypeCombo;

	private Label errorTypeLabel;
	private Combo errorTypeCombo;

	private Label errorCodeLabel;

	/**
	 * Holds the five option panels below; the StackLayout shows only its topControl, so switching
	 * panels means changing sl.topControl and calling rcomp.layout().
	 */
	private Composite rcomp;
	private StackLayout sl;
	/* error code */
	private Composite errComp;
	private Text errorCodeText;

	/* ddl */
	private Composite ddlComp;
	private Button createBtn;
	private Button alterBtn;
	private Button dropBtn;
	private Button truncBtn;

	/* priv */
	private Composite privComp;
	private Button grantBtn;
	private Button revokeBtn;

	/* conn */
	private Composite connComp;
	private Button loginBtn;
	private Button logoutBtn;

	/* backup & restore */
	private Composite bkComp;
	private Button bkBtn;
	private Button resBtn;

	private Label delayTimeLabel;
	private NumberTextViewer delayTimeTv;
	private Label delayTimeInfoLabel;

	private Label additionInfoLabel;
	private Text additionInfoText;

	/* Notify Information */
	private Label optListLabel;
	/**
	 * Table of per-operator notify settings, with one AlertNotify row per operator; checkField
	 * copies its elements into notifyList.
	 */
	private AlertTableViewer notifyTv;

	/* Others */
	private int actionType;
	private List<Operator> optList;
	/**
	 * Every load, create, modify and DDL-building call in this dialog goes through this DAO.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	/**
	 * The caller's alert. In modify mode it stays unchanged until resetAlert copies the saved
	 * values into it.
	 */
	private Alert alert;
	/**
	 * Working alert that checkField fills from the controls. In create mode it is the same object
	 * as alert; in modify mode it is a separate copy.
	 */
	private Alert tempAlert;
	/**
	 * Notify rows taken from the table by the latest checkField call, sent to the DAO together
	 * with tempAlert.
	 */
	private List<AlertNotify> notifyList;
	/**
	 * Notify rows stored for the alert before editing, loaded only in modify mode; the DAO
	 * compares them with notifyList to work out the changes.
	 */
	private List<AlertNotify> orgNotifyList;

	/**
	 * Constructor
	 * 
	 * @param alert
	 *            the alert to create or modify
	 * @param actionType
	 *            <b>action type</b>: 1 to create, 2 to modify
	 */
	public AlertDialog(Alert alert, int actionType) {
		// Remembers the current session so that initNotifyPage can restore it before it queries
		// the DAO.
		super();
		session = SessionContext.currentSession();
		this.alert = alert;
		this.actionType = actionType;

		// Create edits the given alert directly. Modify starts a fresh Alert that carries only the
		// id and name, because the name cannot be changed and every other field is refilled by
		// checkField.
		if (actionType == 1) {
			tempAlert = alert;
		} else {
			tempAlert = new Alert();
			tempAlert.setId(alert.getId());
			tempAlert.setName(alert.getName());
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		StringBuilder title = new StringBuilder();
		// The modify title includes the alert's full name so the user can see which alert is being
		// edited.
		if (actionType == 1) {
			title.append(Messages.getMessage("manager.dialog.alert_dialog.title.new_alert"));
		} else {
			title.append(Messages.getMessage("manager.dialog.alert_dialog.title.modify_alert",
					new Object[] { alert.getFullName() }));
		}
		newShell.setText(title.toString());
		newShell.setImage(ImageFactory.getImage(Images.AGENT_ALERT));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AlertDialog");
	}

	@Override
	protected void addPages() {
		// Page order matters: selectPage(0) in checkField assumes the general page is first.
		addGeneralPage();
		addNotifyPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.alert_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 20;

		alertNameLabel = new Label(comp, SWT.NONE);
		alertNameLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.alert_name"));
		// The third argument is 0 when the preference adds double quotes to object names and 1
		// otherwise.
		alertNameCaseText = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		alertNameText = alertNameCaseText.getControl();
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		alertNameText.setLayoutData(gd);
		enabledButton = new Button(comp, SWT.CHECK);
		enabledButton.setText(Messages.getMessage("manager.dialog.alert_dialog.label.enable"));
		// New alerts start enabled; initGeneralPage overrides this with the stored flag in modify
		// mode.
		enabledButton.setSelection(true);

		alertTypeLabel = new Label(comp, SWT.NONE);
		alertTypeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.alert_type"));
		alertTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		alertTypeCombo.setLayoutData(gd);
		alertTypeCombo.setItems(Property.ALERT_TYPES);
		alertTypeCombo.select(0);

		errorTypeLabel = new Label(comp, SWT.NONE);
		errorTypeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.error_type"));
		errorTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		errorTypeCombo.setLayoutData(gd);
		// The combo starts with error types, matching alert type index 0 selected below;
		// resetError swaps in event types when the alert type changes.
		errorTypeCombo.setItems(Property.ERROR_TYPES_ERROR); // initialize
		errorTypeCombo.select(0);

		errorCodeLabel = new Label(comp, SWT.NONE);
		errorCodeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.error_code"));

		rcomp = new Composite(comp, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.horizontalSpan = 2;
		rcomp.setLayoutData(gd);
		sl = new StackLayout();
		rcomp.setLayout(sl);
		/* error */
		errComp = new Composite(rcomp, SWT.SINGLE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		errComp.setLayout(gl);
		errorCodeText = new Text(errComp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		errorCodeText.setLayoutData(gd);
		Label infoLabel = new Label(errComp, SWT.NONE);
		infoLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.less_zero"));
		/* ddl */
		ddlComp = new Composite(rcomp, SWT.SINGLE);
		gl = new GridLayout(4, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		ddlComp.setLayout(gl);
		createBtn = new Button(ddlComp, SWT.CHECK);
		createBtn.setText("create");
		alterBtn = new Button(ddlComp, SWT.CHECK);
		alterBtn.setText("alter");
		dropBtn = new Button(ddlComp, SWT.CHECK);
		dropBtn.setText("drop");
		truncBtn = new Button(ddlComp, SWT.CHECK);
		truncBtn.setText("truncate");
		/* priv */
		privComp = new Composite(rcomp, SWT.SINGLE);
		gl = new GridLayout(2, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		privComp.setLayout(gl);
		grantBtn = new Button(privComp, SWT.CHECK);
		grantBtn.setText("grant");
		revokeBtn = new Button(privComp, SWT.CHECK);
		revokeBtn.setText("revoke");
		/* conn */
		connComp = new Composite(rcomp, SWT.SINGLE);
		gl = new GridLayout(2, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		connComp.setLayout(gl);
		loginBtn = new Button(connComp, SWT.CHECK);
		loginBtn.setText("login");
		logoutBtn = new Button(connComp, SWT.CHECK);
		logoutBtn.setText("logout");
		/* backup & restore */
		bkComp = new Composite(rcomp, SWT.SINGLE);
		gl = new GridLayout(2, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		bkComp.setLayout(gl);
		bkBtn = new Button(bkComp, SWT.CHECK);
		bkBtn.setText("backup");
		resBtn = new Button(bkComp, SWT.CHECK);
		resBtn.setText("restore");

		// The error panel is shown first so the initial view matches alert type 0.
		sl.topControl = errComp;
		rcomp.layout();

		additionInfoLabel = new Label(comp, SWT.NONE);
		additionInfoLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.contains_info"));
		additionInfoText = new Text(comp, SWT.MULTI | SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		additionInfoText.setLayoutData(gd);

		delayTimeLabel = new Label(comp, SWT.NONE);
		delayTimeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.delay_time"));
		delayTimeTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		delayTimeTv.getControl().setLayoutData(gd);
		delayTimeInfoLabel = new Label(comp, SWT.NONE);
		delayTimeInfoLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.range"));

		/* Selection Listener */
		final SelectionListener errorTypeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For alert type 0 one panel always applies, and the code field is editable only
				// when the last error type is selected. Other alert types pick the panel by event
				// type index 0 to 3.
				if (alertTypeCombo.getSelectionIndex() == 0) {
					sl.topControl = errComp;
					errorCodeText.setEnabled(errorTypeCombo.getSelectionIndex() == Property.ERROR_TYPES_ERROR.length - 1);
				} else {
					switch (errorTypeCombo.getSelectionIndex()) {
					case 0:
						sl.topControl = ddlComp;
						break;
					case 1:
						sl.topControl = privComp;
						break;
					case 2:
						sl.topControl = connComp;
						break;
					case 3:
						sl.topControl = bkComp;
						break;
					default:
						break;
					}
				}
				// Without this relayout the StackLayout would keep showing the previous panel.
				rcomp.layout();
			}
		};

		errorTypeCombo.addSelectionListener(errorTypeListener);
		alertTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the alert type swaps the labels and the items of the second combo,
				// resets it to its first entry, and then reuses the panel logic above. That logic
				// ignores its event, so passing null is fine.
				resetError();
				errorTypeCombo.select(0);
				errorTypeListener.widgetSelected(null);
			}
		});
	}

	private void resetError() {
		// Only indexes 0 (error) and 1 (event) are handled; any other alert type index leaves the
		// labels and items as they are.
		switch (alertTypeCombo.getSelectionIndex()) {
		case 0:
			errorTypeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.error_type"));
			errorCodeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.error_code"));
			errorTypeCombo.setItems(Property.ERROR_TYPES_ERROR);
			break;
		case 1:
			errorTypeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.event_type"));
			errorCodeLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.event_code"));
			errorTypeCombo.setItems(Property.ERROR_TYPES_EVENT);
			break;
		default:
			break;
		}
	}

	private void addNotifyPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.alert_dialog.label.notify_info"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		optListLabel = new Label(comp, SWT.NONE);
		optListLabel.setText(Messages.getMessage("manager.dialog.alert_dialog.label.operator_list"));
		notifyTv = new AlertTableViewer(comp);

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		notifyTv.getTable().setLayoutData(gd);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
		initNotifyPage();
	}

	private void initGeneralPage() {
		// Create mode shows defaults only. The code field stays disabled until the listener
		// enables it for the last error type.
		if (actionType == 1) {
			/* type combo */
			alertTypeCombo.select(0);
			/* error */
			errorTypeCombo.select(0);
			sl.topControl = errComp;
			errorCodeText.setEnabled(false);
			return;
		}

		alertNameText.setText(alert.getName());
		// The name is the alert's key and cannot be changed here; checkField also sets the name
		// only in create mode.
		alertNameText.setEditable(false);
		enabledButton.setSelection(alert.isEnable());

		/* alert type */
		alertTypeCombo.select(alert.getType());
		// This must run before the next select, because it replaces the items of the error type
		// combo.
		resetError();

		/* error type */
		errorTypeCombo.select(alert.getErrType() - 1);
		/* error code */
		int errorCode = alert.getErrCode();
		switch (alert.getType()) {
		case 0:
			// A typed error code appears only for the last error type; the other error types store
			// -1, so the field is cleared.
			if (errorTypeCombo.getSelectionIndex() == Property.ERROR_TYPES_ERROR.length - 1) {
				errorCodeText.setEnabled(true);
				errorCodeText.setText(String.valueOf(errorCode));
			} else {
				errorCodeText.setEnabled(false);
				errorCodeText.setText("");
			}
			sl.topControl = errComp;
			break;
		case 1:
			switch (alert.getErrType() - 1) {
			case 0:
				sl.topControl = ddlComp;
				// Each set bit checks one box. For example, a stored code of 5 (0x1 | 0x4) checks
				// create and drop and leaves alter and truncate unchecked.
				if ((errorCode & 0x0001) != 0) {
					createBtn.setSelection(true);
				}
				if ((errorCode & 0x0002) != 0) {
					alterBtn.setSelection(true);
				}
				if ((errorCode & 0x0004) != 0) {
					dropBtn.setSelection(true);
				}
				if ((errorCode & 0x0008) != 0) {
					truncBtn.setSelection(true);
				}
				break;
			case 1:
				sl.topControl = privComp;
				if ((errorCode & 0x0001) != 0) {
					grantBtn.setSelection(true);
				}
				if ((errorCode & 0x0002) != 0) {
					revokeBtn.setSelection(true);
				}
				break;
			case 2:
				sl.topControl = connComp;
				if ((errorCode & 0x0001) != 0) {
					loginBtn.setSelection(true);
				}
				if ((errorCode & 0x0002) != 0) {
					logoutBtn.setSelection(true);
				}
				break;
			case 3:
				sl.topControl = bkComp;
				if ((errorCode & 0x0001) != 0) {
					bkBtn.setSelection(true);
				}
				if ((errorCode & 0x0002) != 0) {
					resBtn.setSelection(true);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		rcomp.layout();

		additionInfoText.setText(alert.getAddText());
		delayTimeTv.getControl().setText(String.valueOf(alert.getDelayTime()));
	}

	private void initNotifyPage() {
		/* alert notify information */
		SessionContext.setCurrentSession(session);
		optList = agentDao.getOperators(null, false);
		if (actionType == 1) {
			// In a new alert every operator gets a row with default notify settings.
			for (Operator opt : optList) {
				notifyTv.addElement(new AlertNotify(opt.getName()));
			}
			return;
		}

		orgNotifyList = agentDao.getAlertNotify(alert);
		for (Operator opt : optList) {
			AlertNotify notify = new AlertNotify(opt.getName());
			// In modify mode each operator row copies its email and net-send flags from the stored
			// notify entry of the same name.
			resetNotify(notify);
			notifyTv.addElement(notify);
		}
	}

	/* initialize AlertNotify Information */
	private void resetNotify(AlertNotify notify) {
		String notifyName = notify.getOptName();

		// The names are compared case-insensitively. If more than one stored entry matches, the
		// flags of the last match win; with no match the defaults remain.
		for (AlertNotify tnotify : orgNotifyList) {
			if (StringUtil.equalsIgnoreCase(notifyName, tnotify.getOptName())) {
				notify.setEnableEmail(tnotify.isEnableEmail());
				notify.setEnableNetSend(tnotify.isEnableNetSend());
			}
		}
	}

	/**
	 * check the field that user input, then call <b>doService</b> do service
	 */
	@Override
	protected void okPressed() {
		// checkField(true) validates the inputs and fills tempAlert and notifyList. If it fails it
		// has already shown an error, and the dialog stays open.
		if (checkField(true)) {
			Throwable t = doService();
			// A non-null result means the service failed. The error is shown and the dialog stays
			// open, so the user can correct the input and retry.
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.alert_dialog.error.create_alert_fail"), t);
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.alert_dialog.error.modify_alert_fail"), t);
				}
				return;
			}

			// Only modify mode needs this, because in create mode tempAlert and alert are already
			// the same object.
			if (actionType == 2) {
				resetAlert();
			}
			super.okPressed();
		}
	}

	@Override
	protected void service() {
		beforeService();
		if (1 == actionType) {
			agentDao.createAlert(tempAlert, notifyList);
		} else {
			// Both the edited copy and the original alert are passed, together with the new and
			// old notify lists, so the DAO can compare them.
			agentDao.modifyAlert(tempAlert, alert, notifyList, orgNotifyList);
		}
	}

	@Override
	protected String buildDDL() {
		// The preview calls checkField(false), which skips the name, code and delay range checks,
		// so a partly filled form can still be previewed; if it returns false the preview is
		// empty.
		if (checkField(false)) {
			List<String> sqlList;
			if (1 == actionType) {
				sqlList = agentDao.buildAlertCreateDDL(tempAlert, notifyList);
			} else {
				sqlList = agentDao.buildAlertModifyDDL(tempAlert, alert, notifyList, orgNotifyList);
			}

			StringBuilder sql = new StringBuilder();
			for (String ddl : sqlList) {
				// Each statement is followed by two line separators, so the statements are
				// separated by a blank line.
				sql.append(new StringBuilder(String.valueOf(ddl)).append(StringUtil.LINE_SEPARATOR)
						.append(StringUtil.LINE_SEPARATOR).toString());
			}
			return sql.toString();
		}
		return "";
	}

	private boolean checkField(boolean isCheck) {
		String val = null;
		int errorCode = 0;

		if (actionType == 1) {
			val = StringUtil.trimToEmpty(alertNameText.getText());
			if (isCheck && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.alert_dialog.error.alert_name_can_not_be_null"));
				selectPage(0);
				alertNameText.setFocus();
				return false;
			}
			tempAlert.setName(val);
		}
		tempAlert.setEnable(enabledButton.getSelection());
		tempAlert.setType(alertTypeCombo.getSelectionIndex());
		// The combo index plus one gives the stored error type, the reverse of initGeneralPage.
		tempAlert.setErrType(errorTypeCombo.getSelectionIndex() + 1);

		switch (alertTypeCombo.getSelectionIndex()) {
		case 0:
			// Only the last error type takes a typed code. Text that does not parse becomes 0, and
			// when validating, the code must be a negative number.
			if (errorTypeCombo.getSelectionIndex() == Property.ERROR_TYPES_ERROR.length - 1) {
				/* error code */
				val = StringUtil.trimToEmpty(errorCodeText.getText());
				try {
					errorCode = Integer.parseInt(val);
				} catch (Exception e) {
					errorCode = 0;
				}
				if (isCheck && (StringUtil.isEmpty(val) || !StringUtil.isNumerical(val) || errorCode >= 0)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.alert_dialog.error.invalid_error_code"));
					selectPage(0);
					errorCodeText.setFocus();
					return false;
				}
			} else {
				// Error types other than the last one store -1 as their code.
				errorCode = -1;
			}
			break;
		case 1:
			switch (errorTypeCombo.getSelectionIndex()) {
			case 0:
				// The code starts with all four bits set, and each unchecked box clears its own
				// bit. For example, with only create and drop checked: 0xF & 0xD = 0xD for alter,
				// then 0xD & 0x7 = 0x5 for truncate.
				errorCode = 0x000F;
				if (!createBtn.getSelection()) {
					errorCode &= 0x000E;
				}
				if (!alterBtn.getSelection()) {
					errorCode &= 0x000D;
				}
				if (!dropBtn.getSelection()) {
					errorCode &= 0x000B;
				}
				if (!truncBtn.getSelection()) {
					errorCode &= 0x0007;
				}
				break;
			case 1:
				// The two-box panels start with 0x3; clearing the first box leaves 0x2 and
				// clearing the second leaves 0x1.
				errorCode = 0x0003;
				if (!grantBtn.getSelection()) {
					errorCode &= 0x0002;
				}
				if (!revokeBtn.getSelection()) {
					errorCode &= 0x0001;
				}
				break;
			case 2:
				errorCode = 0x0003;
				if (!loginBtn.getSelection()) {
					errorCode &= 0x0002;
				}
				if (!logoutBtn.getSelection()) {
					errorCode &= 0x0001;
				}
				break;
			case 3:
				errorCode = 0x0003;
				if (!bkBtn.getSelection()) {
					errorCode &= 0x0002;
				}
				if (!resBtn.getSelection()) {
					errorCode &= 0x0001;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// A zero code means no event box is checked. The message and focus depend on the alert
		// type, because the event panels have no text field to focus.
		if (isCheck && errorCode == 0) {
			SimpleMessageDialog.openError(getShell(), alertTypeCombo.getSelectionIndex() == 0 ? Messages
					.getMessage("manager.dialog.alert_dialog.error.invalid_error_code") : Messages
					.getMessage("manager.dialog.alert_dialog.error.invalid_event_code"));
			selectPage(0);
			if (alertTypeCombo.getSelectionIndex() == 0) {
				errorCodeText.setFocus();
			}
			return false;
		}
		tempAlert.setErrCode(errorCode);

		/* addition info */
		val = StringUtil.trimToEmpty(additionInfoText.getText());
		tempAlert.setAddText(val);

		/* delay time */
		int time = 0;
		val = StringUtil.trimToEmpty(delayTimeTv.getControl().getText());
		try {
			time = Integer.parseInt(val);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.alert_dialog.error.invalid_delay_time"));
			selectPage(0);
			delayTimeTv.getControl().setFocus();
			return false;
		}
		// The delay time must lie between 0 and 3600 inclusive when validating.
		if (isCheck && (time < 0 || time > 3600)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.alert_dialog.error.invalid_delay_time"));
			selectPage(0);
			delayTimeTv.getControl().setFocus();
			return false;
		}
		tempAlert.setDelayTime(time);

		// The list is rebuilt from the table on every call, so later table edits are picked up by
		// the next OK or preview.
		this.notifyList = new ArrayList<AlertNotify>();
		for (Object obj : notifyTv.getElements()) {
			notifyList.add((AlertNotify) obj);
		}

		return true;
	}

	/* reset the alert object after modify alert */
	private void resetAlert() {
		// Copies every field that checkField sets, so the caller's alert shows the saved values
		// once the dialog closes.
		alert.setId(tempAlert.getId());
		alert.setName(tempAlert.getName());
		alert.setEnable(tempAlert.isEnable());
		alert.setType(tempAlert.getType());
		alert.setErrType(tempAlert.getErrType());
		alert.setErrCode(tempAlert.getErrCode());
		alert.setDelayTime(tempAlert.getDelayTime());
		alert.setAddText(tempAlert.getAddText());
	}
}
