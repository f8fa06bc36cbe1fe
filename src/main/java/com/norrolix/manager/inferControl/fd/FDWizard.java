/*
 * A four-page wizard for functional-dependency inference control: table, column, rule and result
 * pages are built with a reference back to this wizard and added in that order. Finish only
 * returns true, and cancel asks the user to confirm.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;

/**
 * FD向导
 */
public class FDWizard extends CommonWizard {

    private FDTablePage tablePage;

    private FDColumnPage columnPage;
    
    private FDRulePage rulePage;

    private FDResultPage resultPage;

    /**
     * Index 0 is the allowed-access label and index 1 the denied one; FDTablePage.getAuths picks
     * between them per column.
     */
    public String[] authNames = { Messages
            .getMessage("manager.infer_control.fd.f_d_wizard.can_access"),
            Messages.getMessage("manager.infer_control.fd.f_d_wizard.can_not_access") };

    public FDWizard() {
        tablePage = new FDTablePage(this);
        columnPage = new FDColumnPage(this);
        rulePage = new FDRulePage(this);
        resultPage = new FDResultPage(this);
        // The add order sets the page sequence, so the table page, which stores the columns, comes
        // first.
        addPage(tablePage);
        addPage(columnPage);
        addPage(rulePage);
        addPage(resultPage);
        
        setWindowTitle(Messages
                .getMessage("manager.infer_control.fd.f_d_wizard.fd_infer_control"));
        setAboutAvailable(false);
        setHelpAvailable(false);
    }

    public boolean performFinish() {
        return true;
    }

    /**
     * @return the columnPage
     */
    public FDColumnPage getColumnPage() {
        return columnPage;
    }

    public FDTablePage getTablePage() {
        return tablePage;
    }
    
    public FDResultPage getResultPage() {
    	return resultPage;
    }
    
    public FDRulePage getRulePage() {
    	return rulePage;
    }

    /**
     * The wizard closes only if the user confirms the exit prompt.
     */
    public boolean performCancel() {
        return SimpleMessageDialog.openConfirm(getShell(), Messages
                .getMessage("common.gui.wizard.common_wizard.exitconfirm"));
    }
}
