/*
 * Lets the user pick between two inference wizards, one for functional dependencies and one for
 * multivalued dependencies, and launches the chosen one. The dialog is a fixed-size, centred,
 * resizable window with a label and two radio buttons. Its start button calls okPressed, which
 * opens the matching wizard dialog as a child of this shell.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.inferControl.fd.FDWizard;
import com.norrolix.manager.inferControl.fd.FDWizardDialog;
import com.norrolix.manager.inferControl.mvd.MVDWizard;
import com.norrolix.manager.inferControl.mvd.MVDWizardDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 推理控制工具:选择功能依赖或多值依赖推理控制
 */
public class InferControlDialog extends AbstractDialog {
	/**
	 * 功能依赖推导
	 */
	private Button fdButton;
	/**
	 * 多值依赖推导
	 */
	private Button mvdButton;

	public InferControlDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * 设置窗体带边框并可调整大小
	 */
	@Override
	protected int getShellStyle() {
		// Adds a border and makes the window resizable on top of the inherited style.
		return super.getShellStyle() | SWT.BORDER | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setMaximized(false);// 不以最大化显示
		// The size is set before centring, because centring is computed from the shell's current
		// size.
		newShell.setSize(550, 260);
		SWTUtility.centerShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.infer_control_dialog.title.infer_control_tool"));
		newShell.setImage(ImageFactory.getImage(Images.INFER));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.InferControlDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		
		container.setLayout(gridLayout);
		
		// The inner composite fills and grabs all space, so the label and radio buttons spread
		// across the padded area.
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		
		composite.setLayout(gridLayout);
		
		Label infoLabel = new Label(composite, SWT.NONE);
		infoLabel.setText(Messages.getMessage("manager.dialog.infer_control_dialog.label.set_infer_control_type"));
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		fdButton = new Button(composite, SWT.RADIO);
		fdButton.setText(Messages.getMessage("manager.dialog.infer_control_dialog.button.function_depence_infer_control"));	
		fdButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Preselecting the first option means one radio button is always selected, so okPressed's
		// else branch always means the multivalued wizard.
		fdButton.setSelection(true);
		
		mvdButton = new Button(composite, SWT.RADIO);
		mvdButton.setText(Messages.getMessage("manager.dialog.infer_control_dialog.button.mult_value_infer_control"));
		mvdButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 开始 按钮
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("manager.dialog.infer_control_dialog.button.start"), true);
		// 关闭 按钮
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("manager.dialog.infer_control_dialog.button.close"), true);
	}
	
	@Override
	protected void okPressed() {
		// Does not call super.okPressed, so this override does not close the chooser after a
		// wizard returns.
		if (fdButton.getSelection()) {
			fd();
		} else {
			mvd();
		}
	}
	
	/**
	 * 功能依赖推导
	 */
	private void fd() {
		// Any exception while building or opening the wizard is shown in an error dialog instead
		// of escaping from okPressed.
		try {
			FDWizard wizard = new FDWizard();
			FDWizardDialog fdDialog = new FDWizardDialog(getShell(), wizard);
			fdDialog.open();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.infer_control_dialog.error.get_message_fail"), e);
		}
	}

	/**
	 * 多值依赖推导
	 */
	private void mvd() {
		try {
			MVDWizard wizard = new MVDWizard();
			MVDWizardDialog mvdDialog = new MVDWizardDialog(getShell(), wizard);
			mvdDialog.open();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.infer_control_dialog.error.get_message_fail"), e);
		}
	}
}
