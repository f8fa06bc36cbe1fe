/*
 * Collects the general job settings and writes them into the temp job held by the shared
 * JobMetaData: the job ID, an instance chosen from a combo filled by the database DAO, and two
 * check boxes. The constructor decides which object the wizard edits: for action type 1 it is the
 * original job itself, and otherwise it is a new Job carrying only the original's ID, name and
 * type. The widgets are loaded from the original job when the page is shown after a refresh, and
 * checkFields copies them into the temp job. beforeNextPageShow runs checkFields in checking mode,
 * so a bad ID for a new job blocks moving on.
 */
package com.norrolix.manager.job.dbmsjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JobGeneralPage extends AbstractWizardPage {

    /**
     * Combo label for the entry stored under key -1, which is placed first in the map; choosing it
     * sets the temp job's instance to -1.
     */
    private final String defaultDscEpName = "<--DEFAULT-->";
    private Text idText;
    /**
     * Created only when the DAO returns instances. The listener and afterCurrentPageShow test it
     * for null, and checkFields reaches it only through a loop over dscInstanceMap, which is
     * filled in the same branch.
     */
    private Combo dscInsatnceCombo;
    private Button isubmitBtn;
    private Button noParseBtn;
    private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
    /**
     * Maps instance keys to the names shown in the combo; LinkedHashMap keeps insertion order, so
     * the combo lists the default entry first and then the DAO's entries in the DAO's order.
     */
    private LinkedHashMap<Integer, String> dscInstanceMap = new LinkedHashMap<Integer, String>(16);
    private JobMetaData metaData;
    private Job job;

    public JobGeneralPage(JobWizard wizard) {
        super("JOB_GENERAL", Messages.getMessage("manager.job.job.general_title"), null);
        this.metaData = wizard.getJobMetaData();
        job = this.metaData.getJob();
        // For action type 1, the temp job is the same object as the original, so edits land in it
        // directly. Otherwise, the copy starts with only the ID, name and type, and for action
        // type 2 JobDDLPage.service resets the original from it.
        if (this.metaData.getActionType() == 1) {
            this.metaData.setTempJob(job);
        } else {
            Job tempJob = new Job();
            tempJob.setId(job.getId());
            tempJob.setName(job.getName());
            tempJob.setType(job.getType());
            this.metaData.setTempJob(tempJob);
        }
    }

    public void lazyCreateControl(Composite parent) {
        // create the composite to hold the widgets.
        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        // initialize the grid layout; 4 columns per row.
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        // Four columns: each label takes one column, and its field spans the other three.
        gl.numColumns = 4;
        rootComp.setLayout(gl);

        Label jobIdLabel = new Label(rootComp, SWT.NONE);
        jobIdLabel.setText(Messages.getMessage("manager.job.job.label.jobid"));
        // The case mode given to the viewer depends on the preference for double-quoting object
        // names.
        CaseTextViewer jobNameTv =
                new CaseTextViewer(rootComp, SWT.BORDER, ManagerPreference
                        .isAddDoubleQuoteForObjectName() ? 0
                        : 1);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        idText = jobNameTv.getControl();
        idText.setLayoutData(gd);

        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
        // The instance row appears only when the DAO returns at least one entry; a null or empty
        // result leaves dscInstanceMap empty and dscInsatnceCombo null.
        if (result != null && result.size() > 0) {
            // The default entry goes in first so that it heads the combo, and putAll then adds the
            // DAO's entries after it.
            dscInstanceMap.put(-1, defaultDscEpName);
            dscInstanceMap.putAll(result);

            Label dscEpInfoLabel = new Label(rootComp, SWT.NONE);
            dscEpInfoLabel.setText(Messages.getMessage("manager.job.job.label.dsc_instance"));
            gd = new GridData(GridData.FILL, GridData.FILL, true, false);
            gd.horizontalSpan = 3;
            dscInsatnceCombo = new Combo(rootComp, SWT.BORDER | SWT.READ_ONLY);
            dscInsatnceCombo.setLayoutData(gd);
            for (String dscEpName : dscInstanceMap.values()) {
                dscInsatnceCombo.add(dscEpName);
            }
        }

        isubmitBtn = new Button(rootComp, SWT.CHECK);
        isubmitBtn.setText(Messages.getMessage("manager.job.job.button.submit"));
        isubmitBtn.setSelection(false);
        // Filler label placed between the two check boxes.
        Label label = new Label(rootComp, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        noParseBtn = new Button(rootComp, SWT.CHECK);
        noParseBtn.setText(Messages.getMessage("manager.job.job.button.no_parse"));
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        noParseBtn.setLayoutData(gd);
        noParseBtn.setSelection(false);

        isubmitBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Checking the box enables the ID field for typing and disables the instance
                // choice, and clearing it does the reverse; afterCurrentPageShow starts the ID
                // field disabled.
                if (isubmitBtn.getSelection()) {
                    idText.setEnabled(true);
                    idText.setEditable(true);
                    if (dscInsatnceCombo != null) {
                        dscInsatnceCombo.setEnabled(false);
                    }
                } else {
                    idText.setEnabled(false);
                    idText.setEditable(false);
                    if (dscInsatnceCombo != null) {
                        dscInsatnceCombo.setEnabled(true);
                    }
                }
            }
        });
        setModifyListener(isubmitBtn);
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#validatePage()
     */
    protected void validatePage() {
        // In non-checking mode, no dialogs are shown, but the widgets' values are still copied
        // into the temp job.
        setPageComplete(this.checkFields(false));// 页面完成状态,按钮是否可用
    }

    /**
     * With check true, and only when creating with the box checked, the ID is validated and
     * stored. An invalid ID shows an error, takes focus and returns false. Otherwise, the
     * instance, submit and no-parse values are copied into the temp job and true is returned.
     */
    private boolean checkFields(boolean check) {
        if (this.metaData.getActionType() == 1) {
            if (check && this.isubmitBtn.getSelection()) {
                // The trimmed value is what gets checked and stored, so " 42 " is saved as the
                // string "42".
                String val = StringUtil.trimToEmpty(this.idText.getText());
                if (StringUtil.isEmpty(val)) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("manager.job.job.error.job_id_can_not_be_null"));
                    this.idText.setFocus();
                    return false;
                }
                if (!StringUtil.isDigit(val)) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("manager.job.job.error.job_id_must_be_digit"));
                    this.idText.setFocus();
                    return false;
                }
                try {
                    // Integer.valueOf throws for a value outside the int range, such as
                    // 99999999999, so the ID must also fit in an int; the parsed number itself is
                    // discarded.
                    Integer.valueOf(val);
                } catch (Exception e) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("manager.job.job.error.job_id_is_not_valid"));
                    this.idText.setFocus();
                    return false;
                }
                this.metaData.getTempJob().setId(val);
            }
        }
        // Finds the key whose name equals the combo text. If no name matches, for example when
        // nothing is selected, the instance is left as it was. With an empty map the loop body
        // never runs, so the null combo is never touched.
        for (int dscEpSeqNo : dscInstanceMap.keySet()) {
            if (StringUtil.equals(dscInsatnceCombo.getText(), dscInstanceMap.get(dscEpSeqNo))) {
                metaData.getTempJob().setInstance(dscEpSeqNo);
            }
        }
        // The stored submit flag is the opposite of the check box: a checked box stores submit as
        // false.
        metaData.getTempJob().setSubmit(!this.isubmitBtn.getSelection());
        metaData.getTempJob().setNoParse(this.noParseBtn.getSelection());
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#afterCurrentPageShow()
     */
    public void afterCurrentPageShow() {
        ((JobWizard) this.getWizard()).setCanFinish(false);
        // Finishing is disabled on every show, but the widgets are reset only while the refresh
        // flag is set. Clearing the flag keeps the user's entries when they come back to this
        // page.
        if (!this.isNeedRefresh()) {
            return;
        }
        this.setNeedRefresh(false);
        // When creating, the ID field starts locked until the box is checked, and the combo shows
        // the default entry.
        if (this.metaData.getActionType() == 1) {
            this.idText.setEnabled(false);
            this.idText.setEditable(false);
            this.isubmitBtn.setSelection(false);
            if (dscInsatnceCombo != null) {
                dscInsatnceCombo.setText(defaultDscEpName);
            }
            // This return skips the validatePage call at the end of the method.
            return;
        } else {
            // When modifying, the ID is shown read-only, and both check boxes are set from the job
            // but hidden from the user.
            this.idText.setText(job.getId());
            this.idText.setEnabled(false);
            this.idText.setEditable(false);
            if (dscInsatnceCombo != null) {
                // An instance number that is not in the map leaves the combo text as it is.
                String dscEpName = dscInstanceMap.get(job.getDscEpSeqno());
                if (dscEpName != null) {
                    dscInsatnceCombo.setText(dscEpName);
                }
            }
            this.isubmitBtn.setSelection(job.isSubmit());
            this.isubmitBtn.setEnabled(false);
            this.isubmitBtn.setVisible(false);
            this.noParseBtn.setSelection(job.isNoParse());
            this.noParseBtn.setVisible(false);
        }
        // Copies the values just loaded into the temp job without showing any dialog.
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
        // In checking mode, an invalid ID for a new job shows an error and keeps the wizard on
        // this page.
        if (!this.checkFields(true)) {
            return false;
        }
        return true;
    }
}
