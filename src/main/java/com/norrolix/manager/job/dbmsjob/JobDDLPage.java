/*
 * Shows the DDL for the job being created or modified as read-only SQL, lets the user save that
 * text to a file, and sends the job to the agent service. Each time the page is shown, it rebuilds
 * the DDL from the temp job in the shared JobMetaData, which the earlier pages fill in, and marks
 * the wizard as able to finish. The page has no next page. Its service method creates or modifies
 * the temp job through the agent service and, for action type 2, copies the temp job back into the
 * original job.
 */
package com.norrolix.manager.job.dbmsjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.FileUtil;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 描述: 作业向导页, 预览作业对应的DDL语句
 */
public class JobDDLPage extends AbstractWizardPage {

    /**
     * Read-only SQL viewer filled in afterCurrentPageShow; its current text is what the save
     * button writes.
     */
    protected SqlTextViewer ddlTextViewer;
    private IAgentService agentService =
            ServiceLocator.getService(IAgentService.class);

    private JobWizard wizard;
    private JobMetaData metaData;

    public JobDDLPage(JobWizard wizard) {
        super("JOB_DDL", Messages.getMessage("manager.job.job.ddl_title"), null);
        this.wizard = wizard;
        // The metadata object is taken once here and shared with the other job pages, so what they
        // write into its temp job is what this page renders and submits.
        this.metaData = this.wizard.getJobMetaData();
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#lazyCreateControl(org.eclipse.swt.widgets.Composite)
     */
    public void lazyCreateControl(Composite parent) {
        // create the composite to hold the widgets.
        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        // initialize the grid layout; a single column.
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        // The column count set here, one, is the one the layout uses, so the viewer and the save
        // button each take a row.
        gl.numColumns = 1;
        rootComp.setLayout(gl);

        ddlTextViewer = new SqlTextViewer(rootComp, true);
        ddlTextViewer.getControl().setLayoutData(
                new GridData(GridData.FILL, GridData.FILL, true, true));
        // The text is regenerated from the temp job on every show, and service submits the temp
        // job rather than this text, so edits typed here would not take effect.
        ddlTextViewer.setEditable(false);
        Button saveButton = new Button(rootComp, SWT.PUSH);
        saveButton.setText(Messages.getMessage("tool.dialog.database_object_dialog.save1"));
        setButtonLayoutData(saveButton);
        // The cast relies on setButtonLayoutData having installed a GridData; the settings below
        // push the button to the right edge without letting it grow vertically.
        GridData gridData = (GridData) saveButton.getLayoutData();
        gridData.horizontalAlignment = SWT.END;
        gridData.verticalAlignment = SWT.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        saveButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
                fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                // open returns null when the dialog is cancelled, in which case nothing is
                // written.
                String filePath = fileDialog.open();
                if (filePath != null) {
                    File file = new File(filePath);
                    // 如果文件存在，是否替换？
                    if (file.exists()) {
                        Shell shell = getShell();
                        String message = Messages.getMessage("tool.dialog.database_object_dialog.save2");
                        String filePathStr = filePath
                                + Messages.getMessage("tool.dialog.database_object_dialog.exist");
                        String[] buttonLabels = {
                                Messages.getMessage("tool.dialog.database_object_dialog.yes"),
                                Messages.getMessage("tool.dialog.database_object_dialog.no")}; // 是和否
                        int[] buttonIds = {IDialogConstants.OK_ID, IDialogConstants.NO_ID};
                        int result = SimpleMessageDialog.openCustom(shell, MessageDialog.WARNING,
                                message, filePathStr, buttonLabels, buttonIds, 3);
                        // Only the Yes button (OK_ID) lets the save go on; choosing No, or closing
                        // the dialog, returns without writing.
                        if (result != IDialogConstants.OK_ID) {
                            return;
                        }
                    }
                    try {
                        // Writes the viewer's current text, which is the DDL built on the last
                        // show, encoded as UTF-8.
                        FileUtil.writeText(file, ddlTextViewer.getText(), "UTF-8");
                    } catch (IOException ex) {
                        // A write failure is reported in an error dialog, and the page stays as it
                        // is.
                        SimpleMessageDialog.openError(
                                getShell(),
                                Messages.getMessage("tool.dialog.database_object_dialog.saveerror"),
                                ex);
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection runs the same save flow.
                widgetSelected(e);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#validatePage()
     */
    protected void validatePage() {
        // Nothing on this page needs input, so it is always complete.
        setPageComplete(true);
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#afterCurrentPageShow()
     */
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        // There is no needRefresh check here, so the DDL is rebuilt on every show and reflects
        // changes made on earlier pages after a previous visit. Action type 1 builds the create
        // DDL, and any other value builds the modify DDL. Finishing is then enabled.
        if (1 == metaData.getActionType()) {
            ddlTextViewer.setText(agentService.buildJobCreateDDL(metaData.getTempJob()));
        } else {
            ddlTextViewer.setText(agentService.buildJobModifyDDL(metaData.getTempJob()));
        }
        ((JobWizard) getWizard()).setCanFinish(true);
        this.validatePage();
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#beforePreviousPageShow()
     */
    public boolean beforePreviousPageShow() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#beforeNextPageShow()
     */
    public boolean beforeNextPageShow() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // This is the last page of the wizard: returning null means no page follows it.
        return null;
    }

    public boolean service() {
        // Action type 1 creates the job, and any other value modifies it; exceptions from the
        // agent service are not caught and reach the caller.
        if (1 == metaData.getActionType()) {
            agentService.createJob(metaData.getTempJob());
        } else {
            agentService.modifyJob(metaData.getTempJob());
        }
        // Only for action type 2 is the original job reset from the temp job, so the job in memory
        // matches what was sent. For action type 1, the temp job already is the original job, as
        // set in JobGeneralPage's constructor.
        if (2 == metaData.getActionType()) {
            // 更新job对象
            metaData.getJob().reset(metaData.getTempJob());
        }
        return true;
    }
}
