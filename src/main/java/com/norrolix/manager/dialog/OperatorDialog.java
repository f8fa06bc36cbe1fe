/*
 * Creates or edits an agent operator through a form with name, enabled flag, email address and IP
 * address, and either runs the matching DAO call or builds its DDL for preview. An actionType of 1
 * means create; any other value takes the modify path. checkField copies the form into tempOpt and
 * is used by both the OK path (with validation) and the DDL preview (without). service and
 * buildDDL then hand tempOpt, plus the original opt in modify mode, to the DAO. Only after a
 * successful modify are tempOpt's values copied back into opt.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OperatorDialog extends DatabaseObjectDialog {

	private Label			optNameLabel;
    private CaseTextViewer  optNameTv;
	private Text			optNameText;
	private Button			enabledButton;
	private Label			emailLabel;
	private Text			emailText;
	private Label			ipAddLabel;
	private Text			ipAddText;

	/**
	 * A value of 1 selects creation; 2 is the value okPressed tests before copying results back.
	 */
	private int				actionType;
	private Operator		opt;
	/**
	 * In create mode this is the same object as opt, so form values land in the caller's operator
	 * directly. In modify mode it is a separate object, so opt keeps the old values that the
	 * modify calls receive alongside it.
	 */
	private Operator		tempOpt;

	private IAgentDao	agentDao	= DaoFactory.getDao(IAgentDao.class);
	
	public OperatorDialog(Operator opt, int actionType) {
		this.session = SessionContext.currentSession();
		this.opt = opt;
		this.actionType = actionType;
		
		// 当新建操作者时,使用用户输入的新作者内容
		// 当修改模式时,赋值操作者名称和ID
		if (actionType == 1) {
			tempOpt = opt;
		} else {
			// Only id and name are copied here. checkField fills the enabled flag, email and IP
			// from the form, and never reads the name from the form in modify mode.
			tempOpt = new Operator();
			tempOpt.setId(opt.getId());
			tempOpt.setName(opt.getName());
		}
	}

	// 重新配置对话框属性
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		StringBuilder title = new StringBuilder();

		// 新建
		if (actionType == 1) {			
			title.append(Messages.getMessage("manager.dialog.operator_dialog.title.new_operator")); //$NON-NLS-1$
		} else {	// 修改		
			title.append(Messages.getMessage("manager.dialog.operator_dialog.title.modify_operator", new Object[] { opt //$NON-NLS-1$ 
				.getFullName() }));
		}
		newShell.setText(title.toString());
		newShell.setImage(ImageFactory.getImage(Images.AGENT_OPERATOR));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.OperatorDialog");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	// 常规属性页面
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.operator_dialog.page.general")); //$NON-NLS-1$
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 20;

		// 名称
		optNameLabel = new Label(comp, SWT.NONE);
		optNameLabel.setText(Messages.getMessage("manager.dialog.operator_dialog.label.operator")); //$NON-NLS-1$
		
		// The case mode is 0 when the preference to double-quote object names is on, and 1
		// otherwise.
		optNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);//是否区分大小写
		optNameText = optNameTv.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		optNameText.setLayoutData(gd);

		// 启用
		enabledButton = new Button(comp, SWT.CHECK);
		enabledButton.setText(Messages.getMessage("manager.dialog.operator_dialog.button.enable")); //$NON-NLS-1$
		// A new operator defaults to enabled; initGeneralPage overwrites this when editing.
		enabledButton.setSelection(true);

		// email地址
		emailLabel = new Label(comp, SWT.NONE);
		emailLabel.setText(Messages.getMessage("manager.dialog.operator_dialog.label.email_address")); //$NON-NLS-1$
		emailText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		emailText.setLayoutData(gd);

		// IP地址
		ipAddLabel = new Label(comp, SWT.NONE);
		ipAddLabel.setText(Messages.getMessage("manager.dialog.operator_dialog.label.ip_address")); //$NON-NLS-1$
		ipAddText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		ipAddText.setLayoutData(gd);

	}

	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	// 初始化常规属性页面
	private void initGeneralPage() {
		// In create mode the fields stay empty and the enabled box stays ticked.
		if (actionType == 1) {
			return;
		}

		optNameText.setText(opt.getName());
		// The name field is disabled when editing, which matches checkField reading the name only
		// in create mode.
		optNameText.setEnabled(false);

		enabledButton.setSelection(opt.isEnable());
		emailText.setText(opt.getEmail());
		ipAddText.setText(opt.getIpAddr());
	}

	// 确定
	protected void okPressed() {
		// Validates the form and fills tempOpt first. A failed check has already shown its error
		// and focused the field, so nothing else happens.
		if (checkField(true)) {
			
			// 执行SQL
			Throwable t = doService();
			
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.operator_dialog.error.operator_create_fail"), t); //$NON-NLS-1$
				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.operator_dialog.error.operator_modify_fail"), t); //$NON-NLS-1$
				}
				return;
			}
			
			// 将SQL更改的信息更改到编辑模型中
			if (actionType == 2) {
				resetOperator();
			}
			
			super.okPressed();
		}
	}

	protected void service() {
		// beforeService runs before any DAO call.
		beforeService();
		// 新建
		if (1 == actionType) {
			agentDao.createOperator(tempOpt);
		} else {	// 修改			
			agentDao.modifyOperator(tempOpt, opt);
		}
	}

	protected String buildDDL() {
		// Fills tempOpt from the form without validation or error dialogs, so the preview reflects
		// partial input. For example, an empty email field is stored in tempOpt as the trimmed,
		// empty text.
		checkField(false);
		// 建立新建DDL
		if (1 == actionType) {
			return agentDao.buildOperatorCreateDDL(tempOpt);
		} else {	// 建立修改DDL
			return agentDao.buildOperatorModifyDDL(tempOpt, opt);
		}
	}

	// 检查字段
	private boolean checkField(boolean check) {
		String val;
		// 新建
		if (actionType == 1) {
			// 操作者名称
			val = StringUtil.trimToEmpty(optNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.operator_dialog.error.operator_name_can_not_be_null")); //$NON-NLS-1$
				selectPage(0);
				optNameText.setFocus();
				return false;
			} else {
				tempOpt.setName(val);
			}
		}

		// 是否启用
		tempOpt.setEnable(enabledButton.getSelection());

		// email地址
		val = StringUtil.trimToEmpty(emailText.getText());
		if (check && (StringUtil.isEmpty(val) || !StringUtil.isValidEmail(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.operator_dialog.error.invalid_email_address")); //$NON-NLS-1$
			selectPage(0);
			emailText.setFocus();
			return false;
		} else {
			tempOpt.setEmail(val);
		}

		// IP地址
		val = StringUtil.trimToEmpty(ipAddText.getText());
		if (check && (StringUtil.isEmpty(val) || !StringUtil.isValidIP(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.operator_dialog.error.invalid_ip_address")); //$NON-NLS-1$
			selectPage(0);
			ipAddText.setFocus();
			return false;
		} else {
			tempOpt.setIpAddr(val);
		}

		return true;
	}

	// 将SQL更改的信息更改到编辑模型中
	private void resetOperator() {
		// Copies each edited field back so the operator held by the caller matches what was
		// written.
		opt.setId(tempOpt.getId());
		opt.setName(tempOpt.getName());
		opt.setEnable(tempOpt.isEnable());
		opt.setEmail(tempOpt.getEmail());
		opt.setIpAddr(tempOpt.getIpAddr());
	}
}
