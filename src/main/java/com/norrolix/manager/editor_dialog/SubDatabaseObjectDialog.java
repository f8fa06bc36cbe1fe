/*
 * Hosts a DialogEditorAdapter inside a DatabaseObjectDialog. Page, DDL, title, name and session
 * hooks forward to the adapter. The pass-through overrides redeclare inherited members in this
 * package so the adapter, which holds this object as its IDatabaseObjectWindow, can call them.
 * Closing with OK depends on the adapter setting the return code to OK. Cancel or a shell close
 * asks for confirmation when unsaved changes are reported.
 */
package com.norrolix.manager.editor_dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.DatabaseObjectDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 数据库对象Dialog内部的子窗口
 */
public class SubDatabaseObjectDialog extends DatabaseObjectDialog  implements IDatabaseObjectWindow{
	private DialogEditorAdapter dialogEditorAdapter;

	/**
	 * The return code starts as CANCEL, so any close that does not go through a successful
	 * okPressed reports cancel.
	 */
	public SubDatabaseObjectDialog(DialogEditorAdapter dialogEditorAdapter, boolean internal) {
		this.dialogEditorAdapter = dialogEditorAdapter;
		setReturnCode(Window.CANCEL);
		if (internal) {
			setShellStyle(SWT.SHELL_TRIM | SWT.BORDER | SWT.PRIMARY_MODAL);
		}
	}
	/**
	 * Returning false vetoes the shell close when the user declines to discard changes.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		if (isDirty()) {
			boolean ok = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.editor_dialog.sure_to_give_up_modification"));
			if (ok == false) {
				return false;
			}
		}
		return super.canHandleShellCloseEvent();
	}
	/**
	 * Declining the confirmation returns before super.cancelPressed, so the dialog stays open with
	 * its edits.
	 */
	@Override
	public void cancelPressed() {
		if (isDirty()) {
			boolean ok = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.editor_dialog.sure_to_give_up_modification"));
			if (ok == false) {
				return;
			}
		}
		super.cancelPressed();
	}
	protected void addPages() {
		dialogEditorAdapter.addPages();
	}

	@Override
	protected void addDDLPage() {
		super.addDDLPage();
	}

	@Override
	protected Composite newPage(String name) {
		return super.newPage(name);
	}

	@Override
	public void showProgressBar() {
		super.showProgressBar();
	}

	@Override
	public void hideProgressBar() {
		super.hideProgressBar();
	}

	@Override
	protected void selectPage(int activePageIndex) {
		super.selectPage(activePageIndex);
	}

	/**
	 * The base dialog handles the page switch first, then the adapter hook sees the new index.
	 */
	@Override
	protected void selectionPageChanged(int pageIndex) {
		super.selectionPageChanged(pageIndex);
		dialogEditorAdapter.selectionPageChanged(pageIndex);
	}

	protected String buildDDL() {
		return dialogEditorAdapter.buildDDL();
	}

	/**
	 * Dirty listeners are attached after the adapter's initDialog, so values filled in during
	 * initialisation do not mark the dialog dirty.
	 */
	@Override
	protected void initDialog() {
		super.initDialog();//先让父类界面初始化完毕
		
		dialogEditorAdapter.initDialog();

		// When the session is a production environment, the selection area's background takes the
		// preference colour.
		if (session != null && session.isProductEnvironment()) {
			SWTUtility.setCompositeBackGround(selectionComposite, 
					new Color(getShell().getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));
		}
		dialogEditorAdapter.addDirtyListener(getShell());
	}

	@Override
	public Session getSession() {
		return dialogEditorAdapter.getSession();
	}

	public String getTitleText() {
		return dialogEditorAdapter.getTitleText();
	}

	public Image getTitleImage() {
		return dialogEditorAdapter.getTitleImage();
	}

	public String getHelpId() {
		return dialogEditorAdapter.getHelpId();
	}

	protected String getDatabaseObjectName() {
		return dialogEditorAdapter.getDatabaseObjectName();
	}

	protected String getDatabaseObjectTypeName() {
		return dialogEditorAdapter.getDatabaseObjectTypeName();
	}
	/**
	 * Example: when the adapter's okPressed reaches DialogEditorAdapter.okPressed, the code
	 * becomes OK and super.okPressed closes the dialog; otherwise the code stays CANCEL and the
	 * dialog remains open.
	 */
	@Override
	protected void okPressed() {
		dialogEditorAdapter.okPressed();
		if (getReturnCode() == Window.OK) {
			super.okPressed();
		}
	}
	@Override
	protected void setReturnCode(int returnCode) {
		super.setReturnCode(returnCode);
	}
	@Override
	protected boolean isShowProgressBar() {
		return super.isShowProgressBar();
	}

	@Override
	protected Control createHelpControl(Composite parent) {
		return super.createHelpControl(parent);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

	@Override
	protected int convertHorizontalDLUsToPixels(int dlus) {
		return super.convertHorizontalDLUsToPixels(dlus);
	}

	@Override
	protected int convertVerticalDLUsToPixels(int dlus) {
		return super.convertVerticalDLUsToPixels(dlus);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * With Globals.USE_DIALOG_DIRTY off this is always false, so neither Cancel nor the shell
	 * close asks for confirmation.
	 */
	public boolean isDirty() {
		if (Globals.USE_DIALOG_DIRTY && dialogEditorAdapter.isDirty()) {
			return true;
		}
		return false;
	}
}
