/*
 * Hosts the data generation wizard in a resizable, non-blocking dialog keyed by a generation
 * dialog ID. The ID is handed to the wizard and later used to look up the concurrent service that
 * runs the generation. After the shell opens, the connection and table page is told to show itself
 * and connect. On close, a running task needs the user's confirmation before it is cancelled.
 */
package com.norrolix.manager.dialog.generate;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.generate.page.ConnAndTablePage;
import com.norrolix.manager.service.generate.ConcurrentService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * 数据生成dialog
 */
public class GenerateWizardDialog extends CommonWizardDialog {

	/**
	 * Identifies this dialog's generation session; close uses it to find the matching concurrent
	 * service.
	 */
	private final String GEN_DIALOG_ID;

	public GenerateWizardDialog(Shell parentShell, String genDialogID) {
		super(parentShell, new GenerateDataWizard(genDialogID));
		GEN_DIALOG_ID = genDialogID;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.MIN | getDefaultOrientation());
		// Without blocking, open returns as soon as the shell is shown, so the page connection in
		// open runs while the dialog stays up.
		setBlockOnOpen(false);
	}

	public String getGenDialogId() {
		return GEN_DIALOG_ID;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setImage(ImageFactory.getImage(Images.DATA_GENERATION));
		super.configureShell(newShell);
		newShell.setSize(1100, 900);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.GenerateWizardDialog");
	}

	public int open() {
		int result = super.open();
		((ConnAndTablePage) getWizard().getPage("ConnAndTablePage")).firstShowAndConnect();
		return result;
	}

	@Override
	public boolean close() {
		// When a service exists it is cancelled on every accepted close, finished or not; an
		// unfinished one first needs the user's confirmation.
		ConcurrentService concurrentService = GenerateComponentContext.getConcurrentService(GEN_DIALOG_ID);
		if (concurrentService != null) {
			if (!concurrentService.isFinished()) {
				boolean close = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.dialog.wizard.hint.exit"));
				if (!close) {  //用户在弹出的对话框中选择不关闭对话框
					return false;
				}
			}
			concurrentService.cancelTask(null, "");
		}

		return super.close();
	}

}
