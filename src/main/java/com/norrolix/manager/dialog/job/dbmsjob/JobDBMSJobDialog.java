/*
 * Builds a tabbed dialog that creates or edits a database job: a general page, a page for the
 * command to run, a page for the start time and repeat interval, and a DDL preview page. The
 * constructor fixes the mode from actionType and sets up tempJob. initDialog then fills the
 * controls, with defaults when creating or from the job's first stored step and first schedule
 * when editing. checkField copies the control values into tempJob, and both buildDDL (for the
 * preview) and okPressed (before service runs the DAO create or modify) rely on that. After a
 * successful save in edit mode, okPressed copies tempJob back onto the caller's job.
 */
package com.norrolix.manager.dialog.job.dbmsjob;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The init methods make the session captured in the constructor current again before they call the
 * DAOs.
 */
public class JobDBMSJobDialog extends DatabaseObjectDialog {

    /**
     * Shown as the first entry of the instance combo and mapped to key -1 in dscInstanceMap, so
     * choosing it sets the job instance to -1.
     */
    private final String                   defaultDscEpName                = "<--DEFAULT-->";
    
    private Text                           idText;
    /**
     * Stays null when the database returns no instance map, so every use of it either checks for
     * null or is reached only through a non-empty dscInstanceMap.
     */
    private Combo                          dscInsatnceCombo;
    private Button                         isubmitBtn;
    private Button                         noParseBtn;
    private SqlTextViewer                  whatTv;
    private Button                         plsqlBlockViewBtn;
    private DateChooserCombo               startDateCombo;
    private SWTTimeChooser                 startTimeChooser;
    private Text                           intervalText;
    
    private IAgentService                  agentService                    = ServiceLocator.getService(IAgentService.class);
    private IAgentDao                      agentDao                        = DaoFactory.getDao(IAgentDao.class);
    private ITimerDao                      timerDao                        = DaoFactory.getDao(ITimerDao.class);
    private IDatabaseDao                   databaseDao                     = DaoFactory.getDao(IDatabaseDao.class);
    
    /**
     * Maps each instance sequence number to the name shown in the combo; the combo lists names in
     * this map's insertion order, and checkField maps the chosen name back to its key.
     */
    private LinkedHashMap<Integer, String> dscInstanceMap                  = new LinkedHashMap<Integer,String>(16);;
    
    /**
     * 1 means create; initGeneralPage, initJobStepPage, service and buildDDL treat any other value
     * as modify, while okPressed calls reset only for 2.
     */
    private int                            actionType;
    private Job                            job;
    private Job                            tempJob;
    /**
     * Both lists are loaded only in modify mode, and only their first element is shown in the
     * dialog.
     */
    private List<JobStep>                  orgStepList;
    private List<JobSchedule>              orgScheList;
    

    /**
     * 构造函数
     * @param job
     * @param actionType
     */
    public JobDBMSJobDialog(Job job, int actionType) {
        // Kept so that initJobStepPage and initJobSchedulePage can make this session current again
        // before their DAO calls.
        this.session = SessionContext.currentSession();
        this.job = job;
        this.actionType = actionType;
        
        if (actionType == 1) {
            // When creating, tempJob is the caller's own job object, so the values written by
            // checkField land on it directly. When editing, a separate copy with only the id, name
            // and type keeps the original unchanged until okPressed calls reset.
            this.tempJob = job;
        } else {
            this.tempJob = new Job();
            this.tempJob.setId(job.getId());
            this.tempJob.setName(job.getName());
            this.tempJob.setType(job.getType());
        }
    }
    
    /**
     * Sets a fixed window size and a title that names the job's full name when editing, then
     * attaches the help context.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        
        newShell.setSize(1050, 660);
        StringBuilder title = new StringBuilder();
        if (actionType == 1) {
            title.append(Messages.getMessage("manager.dialog.job_dialog.title.new_job"));
        } else {
            title.append(Messages.getMessage("manager.dialog.job_dialog.title.modify_job", new Object[]{job.getFullName()}));
        }
        newShell.setText(title.toString());
        newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobDBMSJobDialog");
    }

    @Override
    protected void addPages() {
        // checkField opens page 0 for job id errors and page 1 for an empty command, so these
        // indices match the general and command pages only while those two pages are added first,
        // in this order.
        addGeneralPage();
        addJobStepPage();
        addJobSchedulePage();
        addDDLPage();
    }
    
    /**
     * 构建“常规”页
     */
    private void addGeneralPage() {
        // Lays out a four-column grid: each label takes one column and its input spans the other
        // three.
        Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page_general"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 4;

        Label jobIdLabel = new Label(comp, SWT.NONE);
        jobIdLabel.setText(Messages.getMessage("manager.job.job.label.jobid"));
        CaseTextViewer jobNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        idText = jobNameTv.getControl();
        idText.setLayoutData(gd);
        
        // The instance row is built only when this map has entries; otherwise the combo is never
        // created and dscInstanceMap stays empty.
        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
        if (result != null && result.size() > 0) {
            // The -1 entry goes in first so the default name heads the combo, and putAll adds the
            // database entries after it in the order the returned map gives them.
            dscInstanceMap.put(-1, defaultDscEpName);
            dscInstanceMap.putAll(result);
            
            // 执行实例
            Label dscEpInfoLabel = new Label(comp, SWT.NULL);
            dscEpInfoLabel.setText(Messages.getMessage("manager.job.job.label.dsc_instance"));
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            dscInsatnceCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            dscInsatnceCombo.setLayoutData(gd);
            
            for (String dscEpName : dscInstanceMap.values()) {
                dscInsatnceCombo.add(dscEpName);
            }
        }
        
        // 提交
        isubmitBtn = new Button(comp, SWT.CHECK);
        isubmitBtn.setText(Messages.getMessage("manager.job.job.button.submit"));
        isubmitBtn.setSelection(false);

        // 占位
        Label label = new Label(comp, SWT.NONE);
        // This filler takes the second column, so the no-parse box, which spans three columns, no
        // longer fits in the two that remain and starts on the next row.
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        noParseBtn = new Button(comp, SWT.CHECK);
        noParseBtn.setText(Messages.getMessage("manager.job.job.button.no_parse"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        noParseBtn.setLayoutData(gd);
        noParseBtn.setSelection(false);
        
        // Checking submit lets the user type a job id and locks the instance choice, and
        // unchecking reverses both; checkField validates the id only while this box is checked.
        isubmitBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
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
    }
    
    /**
     * 构建“执行步骤”页
     */
    private void addJobStepPage() {
        Composite comp = newPage(Messages.getMessage("manager.job.job.label.what_title"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.numColumns = 3;
        gl.makeColumnsEqualWidth = false;

        // 执行内容
        Label sqlLabel = new Label(comp, SWT.NONE);
        sqlLabel.setText(Messages.getMessage("manager.job.job.label.what"));

        // The viewer spans two columns and four rows and grabs the extra space, so it fills the
        // page to the right of its label.
        whatTv = new SqlTextViewer(comp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalSpan = 4;
        gd.horizontalSpan = 2;
        whatTv.getControl().setLayoutData(gd);
        
        Composite plsqlBlockViewComp = new Composite(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Columns 1 and 2 stay taken by the viewer for its four rows, so this three-column strip
        // is placed in the row below the viewer.
        gd.horizontalSpan = 3;
        plsqlBlockViewComp.setLayoutData(gd);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        plsqlBlockViewComp.setLayout(gl);

        // The empty label grabs the spare width and pushes the open button to the right edge of
        // the strip.
        new Label(plsqlBlockViewComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        plsqlBlockViewBtn = new Button(plsqlBlockViewComp, SWT.PUSH);
        plsqlBlockViewBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.open"));
        plsqlBlockViewBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                // A null path means the user closed the file dialog, and the command text stays as
                // it was; a file that is read replaces the whole text.
                String path = dialog.open();
                if (path != null) {
                    try {
                        String content = "";
                        content = FileUtil.readText(new File(path));
                        whatTv.setText(content);
                    } catch (IOException e1) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.button.open"));
                    }
                }
            }
        });
    }
    
    /**
     * 构建“计划信息”页
     */
    private void addJobSchedulePage() {
        Composite comp = newPage(Messages.getMessage("manager.job.job.schedule_title"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 5;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 5;

        // 开始日期
        Label label = new Label(comp, SWT.NONE);
        label.setText(Messages.getMessage("manager.job.job.label.begindate"));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.verticalIndent = 5;
        label.setLayoutData(gridData);

        startDateCombo = new DateChooserCombo(comp, SWT.BORDER);
        // The date text is later joined with a space and the time text to form the next-date
        // string in checkField, so the same pattern is used for both editing and display.
        startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        startDateCombo.setEnabled(true);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.minimumWidth = 0;
        startDateCombo.setLayoutData(gridData);

        // 开始时间
        startTimeChooser = new SWTTimeChooser(comp, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.minimumWidth = 100;
        startTimeChooser.setLayoutData(gridData);

        // 空格
        label = new Label(comp, SWT.NONE);
        // These two fillers complete the five-column row of label, date and time, so the interval
        // label starts a new row.
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        label = new Label(comp, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // 重复频率
        Label repeatIntervalLabel = new Label(comp, SWT.NONE);
        repeatIntervalLabel.setText(Messages.getMessage("manager.job.job.label.interval"));
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.verticalIndent = 10;
        repeatIntervalLabel.setLayoutData(gridData);
        // The interval is free multi-line text that spans the four remaining columns and five
        // rows; checkField stores it without trimming.
        intervalText = new Text(comp, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.verticalIndent = 10;
        gridData.horizontalSpan = 4;
        gridData.verticalSpan = 5;
        intervalText.setLayoutData(gridData);
    }

    @Override
    protected void initDialog() {
        // The base class runs first, and the pages are then filled in the same order as they were
        // built.
        super.initDialog();
        initGeneralPage();
        initJobStepPage();
        initJobSchedulePage();
    }

    /**
     * 初始化“常规”页面。如果是编辑，则给各个控件赋上原值
     */
    private void initGeneralPage() {
        // In create mode the id box starts locked because submit starts unchecked, and the combo
        // shows the default entry; the submit listener unlocks the id box.
        if (actionType == 1) {
            idText.setEnabled(false);
            idText.setEditable(false);
            isubmitBtn.setSelection(false);
            if (dscInsatnceCombo != null) {
                dscInsatnceCombo.setText(defaultDscEpName);
            }
            return;
        }

        // 初始化作业
        idText.setText(job.getId());
        // In modify mode the id cannot change, because checkField reads the id box only in create
        // mode.
        idText.setEnabled(false);
        idText.setEditable(false);
        if (dscInsatnceCombo != null) {
            // If the job's instance number is not in the map, the combo is left without a
            // selection and checkField then matches no key, so setInstance is not called.
            String dscEpName = dscInstanceMap.get(job.getDscEpSeqno());
            if (dscEpName != null) {
                dscInsatnceCombo.setText(dscEpName);
            }
        }
        isubmitBtn.setSelection(job.isSubmit());
        // The submit and no-parse boxes are hidden in modify mode, but checkField still reads
        // their states as set here.
        isubmitBtn.setEnabled(false);
        isubmitBtn.setVisible(false);
        noParseBtn.setSelection(job.isEnable());
        noParseBtn.setVisible(false);
    }
    
    /**
     * 初始化“执行步骤”页面。如果是编辑，则给各个控件赋上原值
     */
    private void initJobStepPage() {
        // Makes the constructor's session current before the DAO lookup below, and also in create
        // mode, where no lookup follows.
        SessionContext.setCurrentSession(session);

        if (actionType == 1) {
            return;
        }

        // 初始化步骤
        orgStepList = agentDao.getJobSteps(job);
        // Only the first step's command is shown; any further steps are not loaded into the
        // editor.
        if (orgStepList != null && orgStepList.size() > 0) {
            JobStep step = orgStepList.get(0);
            whatTv.setText(step.getCommand());
        }
    }
    
    /**
     * 初始化“计划信息”页面。如果是编辑，则给各个控件赋上原值
     */
    private void initJobSchedulePage() {
        SessionContext.setCurrentSession(session);

        // 初始化日期
        Date dbDate = new Date();
        // Local time is the fallback: if the database time lookup throws, dbDate keeps the value
        // taken just before it.
        try {
            dbDate = timerDao.getDatabaseDate();
        } catch (Exception e) {
            // 取不到数据库时间时使用本地时间
        }

        // A new job starts at the current database time, in both the date and the time widgets.
        if (actionType == 1) {
            startDateCombo.setValue(dbDate);
            startTimeChooser.getTimeEditor().setTime(dbDate);
        } else {
            orgScheList = agentDao.getJobSchedules(job);
            if (orgScheList != null && orgScheList.size() > 0) {
                // Only the first schedule is read, and its description must contain " NEXT_DATE:";
                // otherwise the split yields one element and reading index 1 throws
                // ArrayIndexOutOfBoundsException.
                JobSchedule schedule = orgScheList.get(0);
                // The description is split at the space before "NEXT_DATE:". The part before it
                // holds the interval and the rest holds the next date, and in each part the value
                // is whatever follows the first colon. Any other spaces or colons, such as those
                // inside an interval or a time, stay inside the value.
                String[] descrtions = schedule.getDescription().split(" (?=NEXT_DATE:)", 2);
                String nextDate = descrtions[1].split(":", 2)[1];
                // The full date-and-time pattern is tried first, and a value that holds only a
                // date fails it and is parsed again with the date pattern alone.
                Date datetime = DateUtil.parse(nextDate, "yyyy-MM-dd HH:mm:ss");
                if (datetime == null) {
                    datetime = DateUtil.parse(nextDate, "yyyy-MM-dd");
                }
                // The same parsed value fills both widgets, so the date combo shows its date part
                // and the time chooser its time part.
                startDateCombo.setValue(datetime);
                startTimeChooser.getTimeEditor().setTime(datetime);
                // For an interval part such as "X:1.0/24", the value is "1.0/24", and the
                // replacement below turns it into "1/24", while "1.05" is kept because a digit
                // follows its ".0".
                String interval = descrtions[0].split(":", 2)[1];
                if (!StringUtil.equals(interval, "NULL")) {
                    // A ".0" in the interval text is removed only when no further digit follows
                    // it. For example, "1.0" becomes "1". An interval read as "NULL" leaves the
                    // field empty.
                    intervalText.setText(interval.replaceAll("\\.0(?!\\d)", ""));
                }
            }
        }
    }
    
    @Override
    protected void okPressed() {
        // A false result means either a field failed validation or the user declined to continue
        // with a running job; in both cases the dialog stays open.
        if (!checkField(true)) {
            return;
        }

        // A non-null result is treated as failure: the error is shown with the create or modify
        // message, and the dialog stays open with the caller's job unchanged.
        Throwable t = doService();
        if (t != null) {
            if (1 == actionType) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.job_create_fail"), t);
            } else {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.job_modify_fail"), t);
            }
            return;
        }

        // The name is built from the id, so an id of "15" gives "INNER_JOB_NAME_15".
        tempJob.setName(new StringBuilder("INNER_JOB_NAME_").append(tempJob.getId()).toString());

        // Only modify mode needs this copy, because in create mode tempJob is the caller's job
        // itself.
        if (actionType == 2) {
            job.reset(tempJob);
        }

        super.okPressed();
    }
    
    @Override
    protected void service() {
        // Runs on the tempJob that checkField filled in okPressed, choosing create or modify by
        // actionType.
        beforeService();
        if (1 == actionType) {
            agentDao.createJobDBMSJob(tempJob);
        } else {
            agentDao.modifyJobDBMSJob(tempJob);
        }
    }
    
    @Override
    protected String buildDDL() {
        // Called with false so that empty or invalid fields produce no error dialogs and the
        // preview shows whatever is entered; the running-job check at the end of checkField still
        // runs and may ask for confirmation, and its answer is ignored here.
        checkField(false);
        if (1 == actionType) {
            return agentDao.buildJobCreateDDLDBMSJob(tempJob, false);
        } else {
            return agentDao.buildJobModifyDDLDBMSJob(tempJob);
        }
    }

    /**
     * 验证各个字段是否合法
     */
    private boolean checkField(boolean check) {
        // 作业ID
        if (actionType == 1) {
            // When check is true, checkField returns false on the first invalid field after it
            // shows an error, switches to that field's page and focuses the field; each value that
            // passes is written into tempJob as it goes.
            String val = StringUtil.trimToEmpty(idText.getText());
            // The id is validated only when it is used, on save with submit checked; otherwise the
            // trimmed text, which may be empty, is stored without checks.
            if (check && (isubmitBtn.getSelection())) {
                if (StringUtil.isEmpty(val)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.error.job_id_can_not_be_null"));
                    selectPage(0);
                    idText.setFocus();
                    return false;
                }
                if (!StringUtil.isDigit(val)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.error.job_id_must_be_digit"));
                    selectPage(0);
                    idText.setFocus();
                    return false;
                }
                // This catches ids made only of digits that are still too large for an int; for
                // example "3000000000" is over 2147483647, fails here and is reported as not
                // valid.
                try {
                    Integer.valueOf(val);
                } catch (Exception e) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.error.job_id_is_not_valid"));
                    selectPage(0);
                    idText.setFocus();
                    return false;
                }
                
            }
            tempJob.setId(val);
        }
        
        // 执行实例
        for (int dscEpSeqNo : dscInstanceMap.keySet()) {
            // Every entry is compared and none stops the loop, so if two instances share a name,
            // the one added later sets the instance; choosing the default entry sets -1.
            if (StringUtil.equals(dscInsatnceCombo.getText(), dscInstanceMap.get(dscEpSeqNo))) {
                tempJob.setInstance(dscEpSeqNo);
            }
        }
        
        // 计划是否执行
        tempJob.setSubmit(!isubmitBtn.getSelection());
        // Both flags come from the check boxes, which are hidden in modify mode and keep the
        // states initGeneralPage gave them.
        tempJob.setNoParse(noParseBtn.getSelection());

        // 执行内容
        String val = StringUtil.trimToEmpty(whatTv.getText());
        // The command is stored trimmed; only an empty command blocks a save.
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.error.what_can_not_be_null"));
            selectPage(1);
            whatTv.setFocus();
            return false;
        }
        tempJob.setWhat(val);

        //计划信息
        tempJob.setNextDate(new StringBuilder(String.valueOf(startDateCombo.getText())).append(" ").append(startTimeChooser.getTimeEditor().getText()).toString());
        // The next date is the date text and the time text joined by one space, and the interval
        // is stored as typed.
        tempJob.setInterval(intervalText.getText());

        // 判断作业是否正在执行
        JobRunningStatus status = agentService.getJobRunningStatus(job);
        // The status is checked for the caller's job after all fields are written, so tempJob is
        // fully filled even if the user declines; the answer to the confirmation becomes the
        // result.
        if (status != null && status.getStatus() == JobRunningStatus.RUNNING_STATUS_RUNNING) {
            return SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.dialog.job_dialog.confirm.job_is_running"));
        }
        
        return true;
    }

}
