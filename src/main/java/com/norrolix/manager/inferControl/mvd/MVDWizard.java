/*
 * Runs the five-page wizard for multi-value inference control. The pages go in this order: table,
 * security login, rule, record and result. Each page is given this wizard, so it can reach its
 * sibling pages through the getters here. Finishing only accepts and does no work of its own.
 * Cancelling asks the user to confirm first.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;

public class MVDWizard extends CommonWizard {
    /**
     * Field initializers run before the constructor body, so every page exists before `addPage` is
     * called.
     */
    private MVDTablePage tablePage = new MVDTablePage(this);
	private MVDSecurityLoginPage securityLoginPage = new MVDSecurityLoginPage(this);
	private MVDColumnPage columnPage;
	private MVDRulePage rulePage = new MVDRulePage(this);
	private MVDRecordPage recordPage = new MVDRecordPage(this);
	private MVDResultPage resultPage = new MVDResultPage(this);
	
	public MVDWizard() {
		addPage(tablePage);
		addPage(securityLoginPage);
		addPage(rulePage);
		addPage(recordPage);
		addPage(resultPage);
		setWindowTitle(Messages.getMessage("manager.infer_control.mvd.m_v_d_wizard.mult_value_infer_control"));
		setAboutAvailable(false);
		setHelpAvailable(false);
	}
	
	public boolean performFinish() {
		return true;	
	}
	
	public MVDColumnPage getColumnPage() {
		return columnPage;
	}
	
	public MVDTablePage getTablePage() {
		return tablePage;
	}
	
	public MVDResultPage getResultPage() {
		return resultPage;
	}
	
	public MVDRulePage getRulePage() {
		return rulePage;
	}
	
	public MVDRecordPage getRecordPage(){
		return recordPage;
	}
	
	public MVDSecurityLoginPage getSecurityLoginPage() {
		return securityLoginPage;
	}
	
	/**
	 * The wizard closes only when the user confirms the exit prompt.
	 */
	public boolean performCancel() {
		return SimpleMessageDialog.openConfirm(
		    getShell(), Messages.getMessage("common.gui.wizard.common_wizard.exitconfirm"));
	}
}
