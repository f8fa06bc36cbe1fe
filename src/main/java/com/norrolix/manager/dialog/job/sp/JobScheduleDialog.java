/*
 * Edits one agent job schedule. The dialog builds on TimerDialog, adds a read-only header showing
 * the owning job's name, and supplies weekday labels and an object name for the inherited timer
 * pages. The actionType passed in picks the window title and decides whether service() creates a
 * new schedule or updates the one given. service() copies the timer fields from getTimer() into
 * the schedule, and callers then read it back through getSche(). For any actionType other than 1
 * the schedule passed in must be non-null, because the title is built from its full name.
 */
package com.norrolix.manager.dialog.job.sp;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.TimerDialog;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 计划设置对话框
 * <p>
 * <p>
 * 
 */
public class JobScheduleDialog extends TimerDialog {
    /** 作业名称 */
    private Text jobNameText;

    /** 代理作业 */
    private Job job;

    /** 计划 */
    private JobSchedule sche;

    /**
     * Constructor
     * 
     * @param job
     *            代理作业
     * @param sche
     *            计划
     * @param actionType
     *            操作类型(1:新建 2:修改 3:属性)
     * 
     */
    public JobScheduleDialog(Job job, JobSchedule sche, int actionType) {
        // The schedule is also handed to TimerDialog so the inherited timer pages can start from
        // it. actionType is an inherited field that configureShell, addHeaderPageArea and service
        // read later.
        super(sche);
        this.job = job;
        this.sche = sche;
        this.actionType = actionType;
    }

    /**
     * 设置标题及图标
     * 
     * @see org.eclipse.jface.window.Window
     *      #configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Centres the shell once the superclass has configured it.
        SWTUtility.centerShell(newShell);
        // Mode 1 gets a plain "new" title. Mode 2 and every other value put the schedule's full
        // name into the title, so sche must not be null for them.
        if (actionType == 1) {
            newShell.setText(Messages.getMessage("manager.dialog.job_schedule_dialog.title.new_job_schedule")); // 新建作业计划
        } else if (actionType == 2) {
            newShell.setText(Messages.getMessage("manager.dialog.job_schedule_dialog.title.modify_job_schedule", new Object[] {
                sche.getFullName() }));
        } else {
            newShell.setText(Messages.getMessage("manager.dialog.job_schedule_dialog.title.property_job_schedule", new Object[] {
                sche.getFullName() }));
        }
        newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobScheduleDialog");
    }

    /**
     * @see com.norrolix.common.gui.dialog.AbstractDialog
     *      #setShellStyle(int)
     */
    protected void setShellStyle(int newShellStyle) {
        // The requested style is ignored and the shell always gets this fixed set of flags:
        // resizable, minimizable and maximizable, and modal only to its parent window.
        super.setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.RESIZE | SWT.MAX | SWT.TITLE);
    }

    /**
     * @see com.norrolix.common.gui.dialog.AbstractDialog
     *      #isModalDialog()
     */
    protected boolean isModalDialog() {
        return false;
    }

    /**
     * 添加常规页面
     */
    protected void addPages() {
        // Only the general timer page is added.
        addGeneralPage();
    }

    /**
     * 取得星期数组
     * 
     * @return 星期数组
     */
    protected String[] getWeeks() {
        // Index 0 is Sunday and index 6 is Saturday, so any code that indexes this array by day
        // number must count from Sunday.
        return new String[] { Messages.getMessage("manager.dialog.job_schedule_dialog.sunday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.monday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.tuesday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.wednesday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.thursday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.friday"),
            Messages.getMessage("manager.dialog.job_schedule_dialog.saturday") };
    }

    /**
     * 取得数据对象名称
     * 
     * @return 数据对象名称
     */
    protected String getObjectName() {
        return Messages.getMessage("manager.dialog.job_schedule_dialog.schedure");
    }

    /**
     * 添加头部区域
     * 
     * @param rootPage
     *            根Composite
     */
    protected void addHeaderPageArea(Composite rootPage) {
        // The cast requires the root composite to use a GridLayout; its column count sets the span
        // of the text field below.
        GridLayout gl = (GridLayout) rootPage.getLayout();
        Label jobNameLabel = new Label(rootPage, SWT.NONE);
        jobNameLabel.setText(Messages.getMessage("manager.dialog.job_schedule_dialog.label.job")); // 代理作业:
        jobNameText = new Text(rootPage, SWT.BORDER);
        // trimToEmpty turns a null job name into an empty field rather than failing.
        jobNameText.setText(StringUtil.trimToEmpty(job.getName()));
        jobNameText.setEditable(false);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The label takes one column and the text takes the rest. For example, with 3 columns the
        // text spans 2 and fills the row horizontally.
        gd.horizontalSpan = gl.numColumns - 1;
        jobNameText.setLayoutData(gd);
        if (actionType == 3) {
            jobNameText.setEditable(false);
        }
    }

    /**
     * 执行操作
     */
    protected void service() {
        // In new mode a fresh schedule bound to the job replaces whatever the constructor
        // received. In the other modes the existing object is changed in place, so the caller's
        // own reference sees the edits.
        if (actionType == 1) {
            sche = new JobSchedule();
            sche.setJob(job);
        }
        // Only the timer fields listed below are copied. A field added to Timer has to be copied
        // here as well, or it will not reach the schedule through this method.
        Timer timer = getTimer();
        sche.setName(timer.getName());
        sche.setEnable(timer.isEnable());
        sche.setDescription(timer.getDescription());
        sche.setType(timer.getType());
        sche.setFreqenceInterval(timer.getFreqenceInterval());
        sche.setFreqenceSubInterval(timer.getFreqenceSubInterval());
        sche.setFreqenceMinuteInterval(timer.getFreqenceMinuteInterval());
        sche.setStartTime(timer.getStartTime());
        sche.setEndTime(timer.getEndTime());
        sche.setDuringStartDate(timer.getDuringStartDate());
        sche.setDuringEndDate(timer.getDuringEndDate());
    }

    /**
     * @return the sche
     */
    public JobSchedule getSche() {
        // After service() in new mode this is the newly created schedule; before that, it is the
        // object passed to the constructor.
        return sche;
    }
}
