package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 *  FDWizard对话框.
 * <lu>
 * <li>重写了setShellStyle() 设置对象拥有"最大化","最小化","关闭"属性.</li>
 * <li>重写configureShell() 设置对象大小和图标.</li>
 * <li>重写了isHelpAvailable() 是否可以使用帮助，true为可以, false为不可以</li>
 * <ul>
 */
public class FDWizardDialog extends CommonWizardDialog {


	/**
	 * 构造方法
	 * @param parentShell shell
	 * @param commonWizard wizard
	 */
	public FDWizardDialog(Shell parentShell,CommonWizard commonWizard) {
		super(parentShell, commonWizard);
	}

	/**
	 * 设置对象拥有的属性
	 * <li>"最大化": SWT.MAX</li>
	 * <li>"最小化": SWT.MIN</li>
	 * <li>"关闭": SWT.CLOSE</li>
	 * @param newShellStyle 待设置的属性
	 */
	@Override
	public void setShellStyle(int newShellStyle) {
		// The window always gets minimize, maximize and close buttons, whatever style is passed
		// in.
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX | SWT.CLOSE);
	}

	/**
	 * 设置对象大小和图标.
	 * @param newShell 带设置大小和图标的shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.INFER));
		// Fixed initial size of 550 by 460 pixels.
		newShell.setSize(550, 460);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.FDWizardDialog"); 
	}
	
	/**判断是否提供帮助文档 
	 * @return 是否提供帮助文档true（提供）|false（不提供）*/ 
	public boolean isHelpAvailable(){ 
		return false; 
	} 
}
