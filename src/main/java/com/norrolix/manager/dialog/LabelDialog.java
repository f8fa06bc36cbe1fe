/*
 * Creates a label under a policy (actionType 1) or modifies one (actionType 2). All edits go into
 * tempLabel. When creating, tempLabel is the same object as label. When modifying, it is a copy
 * holding name, id and policy, so label is unchanged until the change succeeds. checkField
 * validates the two inputs and copies them into tempLabel; buildDDL and service then pass
 * tempLabel, plus the original label when modifying, to the policy DAO. After a successful modify,
 * resetLabel copies the new values back onto label.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Label;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LabelDialog extends DialogEditorAdapter {

	private Text policyNameText;

	private NumberTextViewer labelValueText;

	private Text labelTagText;

	private Button lcBtn;// 选择标签按钮

	private Label label;

	private Label tempLabel;

	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

	/**
	 * actionType 1 means create and 2 means modify. Any other value gets a copy, and then service
	 * and buildDDL do nothing.
	 */
	public LabelDialog(Label label, int actionType) {
		super();
		this.session = SessionContext.currentSession();
		this.actionType = actionType;
		this.label = label;
		if (actionType == 1) {
			this.tempLabel = label;
		} else {
			this.tempLabel = new Label();
			this.tempLabel.setName(label.getName());
			this.tempLabel.setId(label.getId());
			this.tempLabel.setPolicy(label.getPolicy());
		}

	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.label");
	}

	@Override
	protected String getDatabaseObjectName() {
		return label.getFullName();
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.POLICY);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.LabelDialog";
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {

		// Three columns per row: caption, input, and an extra cell for the range hint or the
		// choose button. The policy name spans the last two cells.
		final Composite comp = newPage(Messages.getMessage("manager.dialog.label_dialog.page_general"));// 常规
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.verticalSpacing = 20;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;

		org.eclipse.swt.widgets.Label policyNameLabel = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		// 策略名
		policyNameLabel.setText(Messages.getMessage("manager.dialog.label_dialog.label.policy"));
		policyNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		policyNameText.setLayoutData(gd);

		// 标签值
		org.eclipse.swt.widgets.Label labelValueLabel = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		labelValueLabel.setText(Messages.getMessage("manager.dialog.label_dialog.label.label_value"));
		labelValueText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelValueText.getControl().setLayoutData(gd);

		// 标签值区间
		org.eclipse.swt.widgets.Label labelNameDescLabel = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		// The hint shows the same bounds that checkField enforces.
		labelNameDescLabel.setText("(0~999999999)");

		// 标签名
		org.eclipse.swt.widgets.Label labelTagLabel = new org.eclipse.swt.widgets.Label(comp, SWT.NONE);
		labelTagLabel.setText(Messages.getMessage("manager.dialog.label_dialog.label.label_tag"));
		labelTagText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelTagText.setLayoutData(gd);

		// 选择标签操作
		lcBtn = new Button(comp, SWT.PUSH);
		lcBtn.setText(Messages.getMessage("manager.dialog.label_dialog.label.button.choose_label"));
		lcBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Lets the user pick a label of the same policy. On OK the chosen text replaces
				// whatever is in the tag field.
				ChooseLabelDialog dialog = new ChooseLabelDialog(getShell(), label.getPolicy());
				if (dialog.open() == Dialog.OK) {
					labelTagText.setText(dialog.getLabel());
				}
			}
		});
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralDialog();
	}

	private void initGeneralDialog() {

		// 策略名
		policyNameText.setText(label.getPolicy().getName());

		// When modifying, the fields are filled from the existing label: label_tag goes in the
		// number field, which is made read-only, and label_value goes in the tag field.
		if (actionType == 2) {
			// 标签值
			labelValueText.getControl().setText(String.valueOf(label.getLabel_tag()));
			labelValueText.getControl().setEditable(false);

			// 标签名
			labelTagText.setText(label.getLabel_value());
		}
	}

	@Override
	protected void okPressed() {
		// If validation fails, checkField has already shown the error and focused the bad field,
		// so the dialog simply stays open.
		if (checkField()) {

			// doService returns the failure instead of throwing it. On failure the dialog stays
			// open and label keeps its old values.
			final Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.label_dialog.error.label_create_fail"), t);
				return;
			}
			if (actionType == 2) {
				resetLabel();
			}
			super.okPressed();
		}

	}

	@Override
	protected void service() {
		beforeService();
		switch (actionType) {
		case 1:
			policyDao.createLabel(tempLabel);
			break;
		case 2:
			policyDao.modifyLabel(tempLabel, label);
			break;
		}
	}

	@Override
	protected String buildDDL() {
		// checkField is called so that tempLabel holds the current inputs. On invalid input it
		// shows its error, and tempLabel keeps its earlier values.
		checkField();
		String sql = "";
		switch (actionType) {
		case 1:
			sql = policyDao.buildLabelCreateDDL(tempLabel);
			break;
		case 2:
			sql = policyDao.buildLabelModifyDDL(tempLabel, label);
			break;
		}
		return sql;
	}

	private boolean checkField() {

		// 标签值不可为空，标签值应在0~999999999之间
		String val = StringUtil.trimToEmpty(labelValueText.getControl().getText());
		if (StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.label_dialog.error.label_value_can_not_be_null"));
			selectPage(0);
			labelValueText.getControl().setFocus();
			return false;
		}

		// Input that is not a number, or is too large for a long, becomes -1 and fails the range
		// test. For example "1000000000" parses but is rejected as above 999999999, "-5" is
		// rejected, and "42" passes.
		long numLong = -1L;
		boolean verify = false;
		try {
			numLong = Long.parseLong(val);
		}catch (NumberFormatException e){
			numLong = -1L;
		}
		if(numLong >= 0L && numLong <= 999999999L){
			verify = true;
		}
		if (!verify) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.label_dialog.error.invalid_label_value"));
			selectPage(0);
			labelValueText.getControl().setFocus();
			return false;
		}
		// val has already parsed successfully, so this second parse gives the value that was just
		// checked.
		tempLabel.setLabel_tag(Long.parseLong(val));

		// 标签名不可为空
		val = StringUtil.trimToEmpty(labelTagText.getText());
		if (StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.label_dialog.error.label_tag_can_not_be_null"));
			selectPage(0);
			labelTagText.setFocus();
			return false;
		}

		tempLabel.setLabel_value(val);

		return true;
	}

	/**
	 * Only the two edited values are copied back. Name, id and policy were never editable.
	 */
	private void resetLabel() {
		label.setLabel_tag(tempLabel.getLabel_tag());
		label.setLabel_value(tempLabel.getLabel_value());
	}

}
