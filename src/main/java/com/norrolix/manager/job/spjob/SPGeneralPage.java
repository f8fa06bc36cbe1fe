/*
 * Builds the general page of the stored-procedure job wizard and copies what the user enters into
 * the temporary job held by the shared JobMetaData. The constructor prepares that temporary job:
 * for a new job it is the job object itself, and when editing it is a copy holding only id, name
 * and type. lazyCreateControl lays out the widgets. afterCurrentPageShow fills them from the
 * stored job once per refresh. checkFields writes every field back, either quietly from
 * validatePage or with error dialogs and focus changes from beforeNextPageShow. The email and
 * net-send combos can be used only while their checkboxes are ticked.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.LinkedHashMap;
import java.util.List;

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

/**
 * 存储过程调度作业常规页面
 *
 */
public class SPGeneralPage extends AbstractWizardPage {

    // 作业名称文本框
    private Text jobNameText;
    // 是否启用
    private Button enabledBtn;
    // 描述信息
    private Text descText;
    // 邮件相关
    private Combo emailOptCombo;
    /**
     * The condition combo lists Property.SEND_TYPES, and checkFields stores its selection index,
     * not its text, as the email type.
     */
    private Combo emailCondCombo;
    private Button emailBtn;
    // netsend相关
    private Combo netOptCombo;
    /**
     * The net-send controls follow the same rules as the email ones: the operator is stored by
     * name and the condition by index.
     */
    private Combo netCondCombo;
    private Button netBtn;
    // 站点
    private Combo dscEpInfoCombo;
    // 站点信息 key：seqNo value:ep_name
    private LinkedHashMap<Integer, String> dscEpInfoMap = new LinkedHashMap<Integer, String>(16);
    /**
     * This is the combo label for key -1. Sites are matched by text in checkFields, so if a real
     * site has this exact name, its later key wins.
     */
    private final String defaultDscEpName = "<--DEFAULT-->";

    /**
     * Both DAOs are fetched when the page object is created, before any control exists.
     */
    private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
    private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);

    private JobWizard wizard;
    /**
     * Shared with the other wizard pages. Its temp job is the object this page writes into, while
     * job is the stored job used to fill the controls.
     */
    private JobMetaData metaData;
    /**
     * Loaded once in the constructor. getOperatorNames keeps its order, so combo index i names
     * operatorList element i.
     */
    private List<Operator> operatorList;
    private Job job;

    /**
     * 构造函数
     *
     * @param wizard
     */
    public SPGeneralPage(JobWizard wizard) {
        super("SP_GENERAL", Messages.getMessage("manager.dialog.job_dialog.page_general"), null);
        this.wizard = wizard;
        this.metaData = this.wizard.getJobMetaData();
        this.operatorList = agentDao.getOperators(null, false);
        job = metaData.getJob();

        // 1 表示新建作业
        if (metaData.getActionType() == 1) {
            // For a new job the temp job and job are the same object, so checkFields edits the job
            // directly.
            metaData.setTempJob(job);
        } else {
            // 需要单独保存一份数据
            Job tempJob = new Job();
            // When editing, only id, name and type are carried over here; the fields this page
            // handles are filled in later by checkFields from the controls.
            tempJob.setId(job.getId());
            tempJob.setName(job.getName());
            tempJob.setType(job.getType());
            metaData.setTempJob(tempJob);
        }

    }

    /**
     * Creates the widgets in a four-column grid. The site row appears only when the database
     * returns at least one site; otherwise dscEpInfoCombo stays null, which afterCurrentPageShow
     * checks for.
     */
    public void lazyCreateControl(Composite parent) {
        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        gl.makeColumnsEqualWidth = false;
        // Setting numColumns to 4 overrides the 3 passed to the constructor. Each row fills four
        // cells: for example, label, text box spanning 2, and checkbox; or label and combo
        // spanning 3.
        gl.numColumns = 4;
        rootComp.setLayout(gl);

        Label jobNameLabel = new Label(rootComp, SWT.NONE);
        jobNameLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job"));

        CaseTextViewer jobNameTv = new CaseTextViewer(rootComp, SWT.BORDER,
            ManagerPreference.isAddDoubleQuoteForObjectName() ? SWT.NONE : 1);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        jobNameText = jobNameTv.getControl();
        jobNameText.setLayoutData(gd);

        enabledBtn = new Button(rootComp, SWT.CHECK);
        enabledBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.enable"));
        // A new job is enabled by default, and afterCurrentPageShow overwrites this from the
        // stored job when editing.
        enabledBtn.setSelection(true);

        // 获取站点的序号与名称
        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();

        if (result != null && result.size() > 0) {
            // Key -1 is inserted first, so the default entry becomes the combo's first item,
            // followed by the sites in the order the DAO's map returned them.
            this.dscEpInfoMap.put(-1, defaultDscEpName);
            this.dscEpInfoMap.putAll(result);
            Label dscEpInfoLabel = new Label(rootComp, SWT.NONE);
            dscEpInfoLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.dsc_ep"));
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            this.dscEpInfoCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
            this.dscEpInfoCombo.setLayoutData(gd);
            for (String dscEpName : dscEpInfoMap.values()) {
                dscEpInfoCombo.add(dscEpName);
            }
        }

        Label descLabel = new Label(rootComp, SWT.NONE);
        descLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job_desc"));
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.verticalIndent = 10;
        descLabel.setLayoutData(gd);
        descText = new Text(rootComp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.verticalIndent = 10;
        gd.horizontalSpan = 3;
        // Spanning five grid rows makes the description box taller than a single line.
        gd.verticalSpan = 5;
        descText.setLayoutData(gd);

        Label notifyLabel = new Label(rootComp, SWT.NONE);
        notifyLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.notify"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        notifyLabel.setLayoutData(gd);

        Label emailLabel = new Label(rootComp, SWT.NONE);
        emailLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.email"));
        emailOptCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        emailOptCombo.setLayoutData(gd);
        // If operatorList is empty the combo has no items, so select(0) does nothing and its text
        // stays empty; checkFields(true) rejects that once email is ticked.
        emailOptCombo.setItems(getOperatorNames());
        emailOptCombo.select(0);
        // The combo stays disabled until emailBtn is ticked, and the listener below toggles both
        // email combos together.
        emailOptCombo.setEnabled(false);

        emailCondCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumWidth = 120;
        emailCondCombo.setLayoutData(gd);
        emailCondCombo.setItems(Property.SEND_TYPES);
        emailCondCombo.select(0);
        emailCondCombo.setEnabled(false);

        emailBtn = new Button(rootComp, SWT.CHECK);
        emailBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_email"));

        Label netLabel = new Label(rootComp, SWT.NONE);
        netLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.net"));
        netOptCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        netOptCombo.setLayoutData(gd);
        netOptCombo.setItems(getOperatorNames());
        netOptCombo.select(0);
        netOptCombo.setEnabled(false);

        netCondCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumWidth = 120;
        netCondCombo.setLayoutData(gd);
        netCondCombo.setItems(Property.SEND_TYPES);
        netCondCombo.select(0);
        netCondCombo.setEnabled(false);

        netBtn = new Button(rootComp, SWT.CHECK);
        netBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_net"));

        Label noticeLabel = new Label(rootComp, SWT.NONE);
        noticeLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.info"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        noticeLabel.setLayoutData(gd);

        // Each checkbox drives the enabled state of its own two combos only; the stored values are
        // read later by checkFields.
        emailBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                emailOptCombo.setEnabled(emailBtn.getSelection());
                emailCondCombo.setEnabled(emailBtn.getSelection());
            }
        });

        netBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                netOptCombo.setEnabled(netBtn.getSelection());
                netCondCombo.setEnabled(netBtn.getSelection());
            }
        });
    }

    /**
     * Copies operator names by position. For example, operators a and b give the array {a, b}, so
     * an index in either operator combo is also an index into operatorList.
     */
    private String[] getOperatorNames() {
        String[] names = new String[operatorList.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = operatorList.get(i).getName();
        }

        return names;
    }

    protected void validatePage() {
        // With check false, checkFields never returns false, so the page is always marked
        // complete, although the temp job is still updated.
        setPageComplete(checkFields(false));
    }

    /**
     * Copies the controls into the temp job. When check is true, it stops at the first empty or
     * digit-only name, or the first empty operator, shows an error, focuses that control and
     * returns false; fields written before that point stay written.
     */
    private boolean checkFields(boolean check) {
        String val;

        // 单独添加作业的时候，存储过程名字可以修改
        if (metaData.getActionType() == 1) {
            // Only a new job takes its name from the text box; when editing, the temp job keeps
            // the name copied in the constructor.
            val = StringUtil.trimToEmpty(jobNameText.getText());

            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.job_dialog.error.job_name_can_not_be_null"));
                jobNameText.setFocus();
                return false;
            }

            // StringUtil.isDigit is applied to the trimmed name, so a name it reports as digits,
            // such as 123, is refused.
            if (check && StringUtil.isDigit(val)) {
                SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.job_dialog.error.job_name_can_not_be_digit"));
                jobNameText.setFocus();
                return false;
            }

            metaData.getTempJob().setName(val);
        }

        metaData.getTempJob().setEnable(enabledBtn.getSelection());
        // Finds the key whose site name equals the combo text. With no sites the map is empty, so
        // the loop never reads the null combo; if no name matches, the temp job keeps its previous
        // value.
        for (int dscEpSeqNo : dscEpInfoMap.keySet()) {
            if (StringUtil.equals(dscEpInfoCombo.getText(), dscEpInfoMap.get(dscEpSeqNo))) {
                metaData.getTempJob().setDscEpSeqno(dscEpSeqNo);
            }
        }
        metaData.getTempJob().setDesc(StringUtil.trimToEmpty(descText.getText()));

        if (emailBtn.getSelection()) {
            val = StringUtil.trimToEmpty(emailOptCombo.getText());

            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
                emailOptCombo.setFocus();
                return false;
            }

            metaData.getTempJob().setEnableEmail(true);
            metaData.getTempJob().setEmailOptName(val);
            // The condition is stored as its position in Property.SEND_TYPES.
            metaData.getTempJob().setEmailType(emailCondCombo.getSelectionIndex());
        } else {
            // Unticking email clears the operator and resets the type to 0, so choices made before
            // unticking are not saved.
            metaData.getTempJob().setEnableEmail(false);
            metaData.getTempJob().setEmailOptName("");
            metaData.getTempJob().setEmailType(0);
        }

        if (netBtn.getSelection()) {
            val = StringUtil.trimToEmpty(netOptCombo.getText());

            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
                netOptCombo.setFocus();
                return false;
            }

            metaData.getTempJob().setEnableNet(true);
            metaData.getTempJob().setNetOptName(val);
            metaData.getTempJob().setNetType(netCondCombo.getSelectionIndex());
        } else {
            metaData.getTempJob().setEnableNet(false);
            metaData.getTempJob().setNetOptName("");
            metaData.getTempJob().setNetType(0);
        }

        return true;
    }

    @Override
    public void afterCurrentPageShow() {
        // The page is filled only once per refresh request, so coming back to it later keeps the
        // user's edits.
        if (!isNeedRefresh()) {
            return;
        }
        setNeedRefresh(false);

        // A new job only selects the default site and leaves the other controls at their creation
        // defaults; validatePage is not called on this path.
        if (metaData.getActionType() == 1) {
            if (this.dscEpInfoCombo != null) {
                this.dscEpInfoCombo.setText(defaultDscEpName);
            }
            return;
        }

        // 站点
        if (this.dscEpInfoCombo != null) {
            // Looks up the stored site number. A number not in the map gives null and leaves the
            // combo as it was.
            String dscEpName = dscEpInfoMap.get(job.getDscEpSeqno());
            if (dscEpName != null) {
                this.dscEpInfoCombo.setText(dscEpName);
            }
        }
        jobNameText.setText(job.getName());
        // The name cannot be edited here, which matches checkFields: it reads the box only when
        // actionType is 1.
        jobNameText.setEditable(false);
        enabledBtn.setSelection(job.isEnable());
        descText.setText(job.getDesc());

        if (job.isEnableEmail()) {
            emailBtn.setSelection(true);
            emailOptCombo.setEnabled(true);
            emailCondCombo.setEnabled(true);
            if (job.getEmailOptName() != null) {
                // indexOf returns -1 for an operator that is no longer listed, and SWT ignores
                // select(-1), so the first operator stays selected.
                emailOptCombo.select(emailOptCombo.indexOf(job.getEmailOptName()));
            }
            // The stored type is used directly as an index into Property.SEND_TYPES.
            emailCondCombo.select(job.getEmailType());
        }

        if (job.isEnableNet()) {
            netBtn.setSelection(true);
            netOptCombo.setEnabled(true);
            netCondCombo.setEnabled(true);
            if (job.getNetOptName() != null) {
                netOptCombo.select(netOptCombo.indexOf(job.getNetOptName()));
            }
            netCondCombo.select(job.getNetType());
        }

        // Copies the loaded values into the temp job and marks the page complete.
        validatePage();
    }

    @Override
    public boolean beforePreviousPageShow() {
        return true;
    }

    @Override
    public boolean beforeNextPageShow() {
        // Runs the checks that show error dialogs, and returns false at the first field that
        // fails.
        if (!checkFields(true)) {
            return false;
        }

        return true;
    }
}
