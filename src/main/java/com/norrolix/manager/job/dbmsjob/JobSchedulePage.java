/*
 * Collects the job's start date and time and its repeat interval, and writes them into the temp
 * job of the shared JobMetaData. On the first show after a refresh, a new job gets the database's
 * current date and time. An existing job instead gets values parsed from the description of its
 * first schedule, read through the agent DAO. checkFields does no checking: it joins the date and
 * time texts into the next date, copies the interval text and returns true, and it runs both from
 * validatePage and before moving to the next page.
 */
package com.norrolix.manager.job.dbmsjob;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.JobSchedule;

import java.util.Date;
import java.util.List;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 描述: 作业向导页, 设置调度计划
 */
public class JobSchedulePage extends AbstractWizardPage {

    private DateChooserCombo startDateCombo;
    private SWTTimeChooser startTimeChooser;
    private Text intervalText;

    private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
    private ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
    private JobWizard wizard;
    private JobMetaData metaData;
    /**
     * Schedules read for the job being modified; only the first entry is used.
     */
    private List<JobSchedule> orgScheList;

    public JobSchedulePage(JobWizard wizard) {
        super("JOB_SCHEDULE", Messages.getMessage("manager.job.job.schedule_title"), null);
        this.wizard = wizard;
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
        // initialize the grid layout; 5 columns per row.
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 5;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        // Five columns: the date row is a label, the date combo, the time chooser and two fillers,
        // and the interval row is a label with the text field spanning the other four.
        gl.numColumns = 5;
        rootComp.setLayout(gl);

        Label label = new Label(rootComp, SWT.NONE);
        label.setText(Messages.getMessage("manager.job.job.label.begindate"));
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        gridData.verticalIndent = 5;
        label.setLayoutData(gridData);
        startDateCombo = new DateChooserCombo(rootComp, SWT.BORDER);
        // The same pattern is used for editing and display, so getText returns the date as
        // yyyy-MM-dd, which checkFields joins to the time.
        startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        startDateCombo.setEnabled(true);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
        gridData.minimumWidth = 0;
        startDateCombo.setLayoutData(gridData);
        startTimeChooser = new SWTTimeChooser(rootComp, SWT.BORDER);
        gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
        gridData.minimumWidth = 100;
        startTimeChooser.setLayoutData(gridData);
        label = new Label(rootComp, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        label = new Label(rootComp, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Label repeatIntervalLabel = new Label(rootComp, SWT.NONE);
        repeatIntervalLabel.setText(Messages.getMessage("manager.job.job.label.interval"));
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        gridData.verticalIndent = 10;
        repeatIntervalLabel.setLayoutData(gridData);
        // Multi-line with wrapping, because the interval is free text passed to the temp job as
        // typed.
        intervalText = new Text(rootComp, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.verticalIndent = 10;
        gridData.horizontalSpan = 4;
        gridData.verticalSpan = 5;
        intervalText.setLayoutData(gridData);
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#validatePage()
     */
    protected void validatePage() {
        setPageComplete(this.checkFields(false));// 页面完成状态,按钮是否可用
    }

    private boolean checkFields(boolean check) {
        // The next date is the date text, one space, then the time editor's text, with no parsing
        // or range check.
        this.metaData.getTempJob().setNextDate(
                startDateCombo.getText() + " " + startTimeChooser.getTimeEditor().getText());
        this.metaData.getTempJob().setInterval(intervalText.getText());
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.norrolix.common.gui.wizard.AbstractWizardPage#afterCurrentPageShow()
     */
    public void afterCurrentPageShow() {
        ((JobWizard) this.getWizard()).setCanFinish(false);
        if (!this.isNeedRefresh()) {
            return;
        }
        this.setNeedRefresh(false);

        // Local time is the fallback: if reading the database date throws, the client's current
        // time is used.
        Date dbDate = new Date();
        try {
            dbDate = timerDao.getDatabaseDate();
        } catch (Exception e) {
        }
        // When creating, the date and time both start at that moment, and the interval stays
        // empty.
        if (this.metaData.getActionType() == 1) {
            startDateCombo.setValue(dbDate);
            startTimeChooser.getTimeEditor().setTime(dbDate);
        } else {
            // When modifying, a null or empty schedule list leaves the fields as they were.
            orgScheList = agentDao.getJobSchedules(metaData.getJob());
            if (orgScheList != null && orgScheList.size() > 0) {
                JobSchedule schedule = orgScheList.get(0);
                // The description is read as "<key>:<interval> <key>:<next date>". The space before
                // "NEXT_DATE:" splits the two parts, so spaces inside the interval are kept, and the
                // first colon in each part separates the value, so colons inside the time are kept.
                String[] descrtions = schedule.getDescription().split(" (?=NEXT_DATE:)", 2);// 间隔|起始时间
                // The description must contain " NEXT_DATE:"; otherwise the split gives one
                // element, and indexing [1] throws ArrayIndexOutOfBoundsException.
                String nextDate = descrtions[1].split(":", 2)[1];
                // The full date-and-time pattern is tried first, and the date-only pattern is used
                // when that parse returns null.
                Date datetime = DateUtil.parse(nextDate, "yyyy-MM-dd HH:mm:ss");
                if (datetime == null) {
                    datetime = DateUtil.parse(nextDate, "yyyy-MM-dd");
                }
                startDateCombo.setValue(datetime);
                startTimeChooser.getTimeEditor().setTime(datetime);
                String interval = descrtions[0].split(":", 2)[1];
                // The literal "NULL" means no interval and leaves the field empty. Otherwise a ".0"
                // that no further digit follows is removed, so "1.0" shows as "1".
                if (!StringUtil.equals(interval, "NULL")) {
                    // The lookahead drops only a ".0" that no further digit follows: "1.05" stays
                    // as it is, and "10.0/24" becomes "10/24".
                    intervalText.setText(interval.replaceAll("\\.0(?!\\d)", ""));
                }
            }
        }
        // Copies the values just loaded into the temp job.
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
        // checkFields always returns true, so moving on is never blocked; the call still copies
        // the current values into the temp job.
        if (!this.checkFields(true)) {
            return false;
        }
        return true;
    }
}
