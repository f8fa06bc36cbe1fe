/*
 * Builds a dialog that applies a security policy and an initial label to a schema object, or
 * alters such an application, and runs the matching DAO call. The constructor loads every policy
 * once. addGeneralPage builds widgets that depend on the object type: COLUMN adds a read-only
 * column field, and TABLE adds a row versus table/column choice with a stacked label-column panel.
 * initGeneralDialog fills those widgets according to the action type. checkField copies the widget
 * values into the ObjectPolicy and, for tables, into a fresh TablePolicy; buildDDL and service
 * then choose a DAO method from the action type and policy type.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Action type 1 lists every policy and uses the apply calls, while action type 2 locks the policy
 * and uses the alter calls. Table-only widgets (the radio buttons, colComp, comp1, sl, hiddenBtn)
 * stay null unless the object type is TABLE, so every use of them is guarded by the same type
 * check.
 */
public class PolicySettingDialogObj extends DialogEditorAdapter {
	private Label schNameLabel;
	private Text schNameText;
	private Label objNameLabel;
	private Text objNameText;
	private Label objTypeLabel;
	private Text objTypeText;

	private Label policyNameLabel;
	private Combo policyNameCombo;

	private Label colNameLabel;
	private CaseTextViewer colNameTv;
	private Text colNameText;

	private Label initLabLabel;
	private Combo initLabCombo;
	private Button lcBtn;
	private Button rowPolicyButton;
	private Button tableORcolPolicyButton;
	private Button hiddenBtn;

	/**
	 * checkField writes the chosen policy name and label into this object, so the DDL preview and
	 * the service both read the values it last stored.
	 */
	private ObjectPolicy objectPolicy;
	/**
	 * Stays null until checkField runs and is only ever created for TABLE objects; checkField
	 * replaces it on each call.
	 */
	private TablePolicy tablePolicy;
	/**
	 * Loaded once at construction; it supplies the combo items in action type 1 and the lookup in
	 * getPolicy.
	 */
	private List<Policy> policyList;
	private StackLayout sl;
	private Composite colComp;
	private Composite comp1;
	/**
	 * Field initializers run before the constructor body, so the DAO is already set when the
	 * constructor queries policies.
	 */
	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

	public PolicySettingDialogObj(ObjectPolicy objectPolicy, int actionType) {
		this.session = SessionContext.currentSession();
		this.objectPolicy = objectPolicy;
		// Queries the database while the dialog is being constructed, before any widget exists.
		this.policyList = policyDao.getPolicys();
		this.actionType = actionType;
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.TABLE_POLICY);
	}

	public String getHelpId() {
		return "com.norrolix.manager.PolicySettingDialog_table";
	}

	protected String getDatabaseObjectName() {
		return this.objectPolicy.getFullName();
	}

	protected String getDatabaseObjectTypeName() {

		return Messages.getMessage("dbobject.type.application_policy");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 20;
		gl.numColumns = 3;

		schNameLabel = new Label(comp, SWT.NONE);
		schNameLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.schema"));

		schNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		schNameText.setLayoutData(gd);

		objNameLabel = new Label(comp, SWT.NONE);
		objNameLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.object"));

		objNameText = new Text(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		objNameText.setLayoutData(gd);

		objTypeLabel = new Label(comp, SWT.NONE);
		objTypeLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.object_type"));

		objTypeText = new Text(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		objTypeText.setLayoutData(gd);

		this.policyNameLabel = new Label(comp, SWT.NONE);
		this.policyNameLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.policy_name"));

		this.policyNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		this.policyNameCombo.setLayoutData(gd);
		// Labels belong to a policy, so each new policy choice reloads the label combo.
		this.policyNameCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PolicySettingDialogObj.this.resetLabelCombo();
			}
		});
		if ("COLUMN".equals(this.objectPolicy.getObj_type())) {
			this.colNameLabel = new Label(comp, SWT.NONE);
			this.colNameLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.column_name"));

			// The third argument is 0 when the preference adds double quotes to object names and 1
			// otherwise.
			colNameTv = new CaseTextViewer(comp, SWT.BORDER,
					ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
			colNameText = colNameTv.getControl();
			gd = new GridData(GridData.FILL, GridData.FILL, true, false);
			gd.horizontalSpan = 2;
			colNameText.setLayoutData(gd);
		}

		if ("TABLE".equals(this.objectPolicy.getObj_type())) {

			Label policyTypeLabel = new Label(comp, SWT.NONE);
			policyTypeLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.policy_type"));

			Composite policyTypeComposite = new Composite(comp, SWT.NONE);
			gd = new GridData(GridData.FILL, GridData.FILL, true, false);
			gd.horizontalSpan = 2;
			policyTypeComposite.setLayoutData(gd);
			GridLayout gridLayout = new GridLayout(3, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 10;
			policyTypeComposite.setLayout(gridLayout);

			rowPolicyButton = new Button(policyTypeComposite, SWT.RADIO);
			rowPolicyButton.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.button.row_policy"));

			tableORcolPolicyButton = new Button(policyTypeComposite, SWT.RADIO);
			tableORcolPolicyButton.setText(
					Messages.getMessage("manager.dialog.policy_setting_dialog_obj.button.table_or_column_policy"));

			// colComp spans all three grid columns; its StackLayout shows either comp1 or nothing
			// at all.
			this.colComp = new Composite(comp, SWT.NONE);
			gd = new GridData(GridData.FILL, GridData.FILL, true, false);
			gd.horizontalSpan = 3;
			this.colComp.setLayoutData(gd);
			this.colComp.setLayoutData(gd);
			this.sl = new StackLayout();
			this.colComp.setLayout(this.sl);

			this.comp1 = new Composite(this.colComp, SWT.NONE);
			gl = new GridLayout(3, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			this.comp1.setLayout(gl);

			colNameLabel = new Label(comp1, SWT.NONE);

			colNameLabel.setText(
					Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.label_column_name"));

			colNameTv = new CaseTextViewer(comp1, SWT.BORDER,
					ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
			colNameText = colNameTv.getControl();
			gd = new GridData(GridData.FILL, GridData.FILL, true, false);
			colNameText.setLayoutData(gd);
			this.hiddenBtn = new Button(this.comp1, SWT.CHECK);
			this.hiddenBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.button.hide"));

			// Row policy shows the label-column panel; layout() is required or the stack would not
			// redraw after topControl changes.
			this.rowPolicyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					PolicySettingDialogObj.this.sl.topControl = PolicySettingDialogObj.this.comp1;
					PolicySettingDialogObj.this.colComp.layout();
				}
			});
			// With topControl set to null the stack shows no child, which hides the column field
			// and the hide checkbox.
			this.tableORcolPolicyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					PolicySettingDialogObj.this.sl.topControl = null;
					PolicySettingDialogObj.this.colComp.layout();
				}
			});
		}
		this.initLabLabel = new Label(comp, SWT.NONE);
		this.initLabLabel.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.label.init_label"));

		this.initLabCombo = new Combo(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		this.initLabCombo.setLayoutData(gd);
		this.lcBtn = new Button(comp, SWT.PUSH);
		this.lcBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_obj.button.new_label"));
		// The ChooseLabelDialog receives the Policy whose name matches the combo text, or null
		// when policyList holds no such name.
		this.lcBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ChooseLabelDialog dialog = new ChooseLabelDialog(PolicySettingDialogObj.this.getShell(),
						PolicySettingDialogObj.this
								.getPolicy(PolicySettingDialogObj.this.policyNameCombo.getText()));
				// On cancel the current label text is kept.
				if (dialog.open() == Dialog.OK)
					PolicySettingDialogObj.this.initLabCombo.setText(dialog.getLabel());
			}
		});
	}

	protected void initDialog() {
		super.initDialog();
		initGeneralDialog();
	}

	private void initGeneralDialog() {
		this.schNameText.setText(this.objectPolicy.getSch_name());
		this.objNameText.setText(this.objectPolicy.getObj_name());
		this.objTypeText.setText(this.objectPolicy.getObj_type());
		this.schNameText.setEditable(false);
		this.objNameText.setEditable(false);
		this.objTypeText.setEditable(false);

		if ("COLUMN".equals(this.objectPolicy.getObj_type())) {
			this.colNameText.setText(this.objectPolicy.getCol_name());
			this.colNameText.setEditable(false);
		}
		// Alter mode disables the row option and forces table/column; new mode starts on row
		// policy with the column panel shown.
		if ("TABLE".equals(this.objectPolicy.getObj_type())) {

			if (this.actionType == 2) {
				this.rowPolicyButton.setEnabled(false);
				this.tableORcolPolicyButton.setSelection(true);
				this.sl.topControl = null;
				this.colComp.layout();

			} else {
				this.rowPolicyButton.setSelection(true);
				this.sl.topControl = comp1;
				this.colComp.layout();
			}
		}

		// With an empty policy list select(0) picks nothing, the combo text stays empty, and
		// checkField rejects the dialog on OK. In alter mode the only item is the existing policy
		// name and the combo is disabled.
		if (this.actionType == 1) {
			this.policyNameCombo.setItems(getPolicyNames(this.policyList));
			this.policyNameCombo.select(0);
		} else {
			this.policyNameCombo.setItems(new String[] { this.objectPolicy.getPolicy_name() });
			this.policyNameCombo.select(0);
			this.policyNameCombo.setEnabled(false);
		}

		// Runs after the policy combo is filled so the labels match the selected policy.
		resetLabelCombo();
	}

	/**
	 * Clears the items and asks the DAO for labels using a Policy that carries only the name; the
	 * combo stays editable, so a typed label is also accepted.
	 */
	private void resetLabelCombo() {
		this.initLabCombo.setItems(new String[0]);
		String policyName = this.policyNameCombo.getText();
		if (StringUtil.isNotEmpty(policyName)) {
			Policy policy = new Policy();
			policy.setName(policyName);
			List<com.norrolix.manager.model.Label> labelList = policyDao.getLabels(policy);
			for (com.norrolix.manager.model.Label label : labelList) {
				this.initLabCombo.add(label.getLabel_value());
			}
		}
		// On an empty combo select(0) is out of range and SWT ignores it, leaving the text empty.
		this.initLabCombo.select(0);
	}

	/**
	 * Keeps list order, so index 0 in the combo is the first policy returned by the DAO.
	 */
	private String[] getPolicyNames(List<Policy> policyList) {
		String[] names = new String[policyList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = policyList.get(i).getName();
		}
		return names;
	}

	/**
	 * Linear search that returns the first policy whose name matches, or null when none does.
	 */
	private Policy getPolicy(String name) {
		for (Policy policy : this.policyList) {
			if (StringUtil.equals(policy.getName(), name))
				return policy;
		}
		return null;
	}

	/**
	 * The dialog closes only when validation passes and doService returns no throwable; on failure
	 * the error is shown and the dialog stays open for correction.
	 */
	protected void okPressed() {
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("manager.dialog.policy_setting_dialog_obj.error.policy_apply_fail"), t);
				return;
			}
			super.okPressed();
		}
	}

	/**
	 * Action type 1 takes the table path only for a row policy; column objects and table/column
	 * policies go through applyObjectPolicy. Any other action type runs beforeService and nothing
	 * else.
	 */
	protected void service() {
		beforeService();
		switch (this.actionType) {
		case 1:
			if ((this.tablePolicy != null) && (this.tablePolicy.getType() == TablePolicy.ROW_POLICY)) {
				this.policyDao.applyTablePolicy(this.tablePolicy);
			} else {
				this.policyDao.applyObjectPolicy(this.objectPolicy);
			}
			break;
		case 2:
			this.policyDao.AlterapplyObjectPolicy(this.objectPolicy);
			break;
		}
	}

	/**
	 * checkField(false) copies the current widget values into the model without showing errors, so
	 * the preview works with incomplete input. An unknown action type yields an empty string.
	 */
	protected String buildDDL() {
		checkField(false);
		switch (this.actionType) {
		case 1:
			if ((this.tablePolicy != null) && (this.tablePolicy.getType() == TablePolicy.ROW_POLICY)) {
				return this.policyDao.buildApplyTablePolicyDDL(this.tablePolicy);
			}
			return this.policyDao.buildApplyObjectPolicyDDL(this.objectPolicy);

		case 2:
			return this.policyDao.buildAlterApplyObjectPolicyDDL(this.objectPolicy);
		}

		return "";
	}

	/**
	 * With check false nothing is rejected and empty values are stored as they are. With check
	 * true the first empty field opens an error, switches to page 0, focuses that field and
	 * returns false; values copied before that point stay on objectPolicy.
	 */
	private boolean checkField(boolean check) {

		String val = this.policyNameCombo.getText();
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.policy_setting_dialog_obj.error.policy_name_can_not_be_null"));
			selectPage(0);
			this.policyNameCombo.setFocus();
			return false;
		}
		// The policy combo is read-only, so its text is stored untrimmed, unlike the label and
		// column values.
		this.objectPolicy.setPolicy_name(val);

		val = StringUtil.trimToEmpty(this.initLabCombo.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.policy_setting_dialog_obj.error.init_label_can_not_be_null"));
			selectPage(0);
			this.initLabCombo.setFocus();
			return false;
		}
		this.objectPolicy.setLabel(val);

		// Copies names, policy and label from objectPolicy, which was just updated above, so both
		// models agree.
		if ("TABLE".equals(this.objectPolicy.getObj_type())) {
			this.tablePolicy = new TablePolicy();
			this.tablePolicy.setObj_name(this.objectPolicy.getObj_name());
			this.tablePolicy.setSch_name(this.objectPolicy.getSch_name());
			this.tablePolicy.setPolicy_name(this.objectPolicy.getPolicy_name());
			this.tablePolicy.setLabel(this.objectPolicy.getLabel());
			// The two radios share a parent and so at most one is selected; if neither is, the
			// type keeps whatever default TablePolicy gives it.
			if (this.tableORcolPolicyButton.getSelection()) {
				this.tablePolicy.setType(TablePolicy.TABLE_OR_COL_POLICY);
			}
			if (this.rowPolicyButton.getSelection()) {
				this.tablePolicy.setType(TablePolicy.ROW_POLICY);
				// For tables this is the field inside comp1, replacing the COLUMN-branch field of
				// the same name.
				val = StringUtil.trimToEmpty(this.colNameText.getText());
				if (check && StringUtil.isEmpty(val)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"manager.dialog.policy_setting_dialog_obj.error.label_column_can_not_be_null"));
					selectPage(0);
					this.colNameText.setFocus();
					return false;
				}
				this.tablePolicy.setCol_name(val);
				this.tablePolicy.setColumnHidden(this.hiddenBtn.getSelection());
			}
		}

		return true;
	}

	/**
	 * Returns null for non-table objects and before checkField has run.
	 */
	public TablePolicy getTablePolicy() {
		return this.tablePolicy;
	}
}
