/*
 * Edits one job schedule on top of the TimerDialog base. The constructor hands the schedule to the
 * base and records the owning job and an action code. configureShell titles the window by that
 * code, and service copies the timer values onto a schedule. With action 1 service creates a new
 * JobSchedule bound to the job; any other code writes into the schedule passed in, and getSche
 * returns whichever object was filled.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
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
 * Job调度对话框，添加或修改调度对象
 */
public class JobScheduleDialog extends TimerDialog {
	// Job名称
	private Text jobNameText;
	// Job
	private Job job;
	// Job调度
	private JobSchedule sche;

	/**
	 * 构造函数
	 * 
	 * @param job
	 * @param sche
	 * @param actionType
	 */
	public JobScheduleDialog(Job job, JobSchedule sche, int actionType) {
		super(sche);
		this.job = job;
		this.sche = sche;
		this.actionType = actionType;
	}

	/**
	 * 设置窗口标题和图标
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// 横向居中
		SWTUtility.centerShell(newShell);

		// Only code 1 counts as new; every other code, 3 included, takes the modify title, which
		// reads sche.getFullName() and so needs a non-null schedule.
		if (actionType == 1) {
			newShell.setText(Messages.getMessage(
					"manager.dialog.job_schedule_dialog.title.new_job_schedule"));
		} else {
			newShell.setText(Messages.getMessage(
					"manager.dialog.job_schedule_dialog.title.modify_job_schedule",
					sche.getFullName()));
		}

		newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));

		// Registers the help context id for this shell.
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobScheduleDialog");
	}

	protected boolean isModalDialog() {
		return true;
	}

	/**
	 * 添加页面
	 */
	protected void addPages() {
		// 添加通用页面
		addGeneralPage();

		// 更改时候，名称无法修改
		if (timerNameText != null && actionType == 2) {
			// Only action 2 locks the name; the null check covers the case where the base has not
			// created the name field.
			timerNameText.setEditable(false);
		}
	}

	protected String[] getWeeks() {
		// Fixed order from Sunday at index 0 through Saturday at index 6.
		String[] weeks = new String[7];
		weeks[0] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.sunday");
		weeks[1] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.monday");
		weeks[2] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.tuesday");
		weeks[3] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.wednesday");
		weeks[4] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.thursday");
		weeks[5] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.friday");
		weeks[6] =  Messages.getMessage(
				"manager.dialog.job_schedule_dialog.saturday");
		return weeks;
	}
	
	protected String getObjectName() {
		return Messages.getMessage(
				"manager.dialog.job_schedule_dialog.schedure");
	}
	
	/**
	 * Job名称
	 */
	protected void addHeaderPageArea(Composite rootPage) {

		GridLayout gl = (GridLayout) rootPage.getLayout();

		Label jobNameLabel = new Label(rootPage, SWT.NONE);
		jobNameLabel.setText(Messages.getMessage(
				"manager.dialog.job_schedule_dialog.label.job"));

		jobNameText = new Text(rootPage, SWT.BORDER);
		jobNameText.setText(StringUtil.trimToEmpty(job.getName()));
		jobNameText.setEditable(false);
		GridData gd = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		// The label takes one column and the text the rest; with numColumns 4 the text spans 3
		// columns.
		gd.horizontalSpan = gl.numColumns - 1;
		jobNameText.setLayoutData(gd);
	}
	
	/**
	 * 根据定时器信息设置调度对象
	 */
	protected void service() {
		// A fresh schedule exists only from this point for action 1; for other codes the fields of
		// the passed schedule are overwritten in place.
		if (actionType == 1) {
			sche = new JobSchedule();
			sche.setJob(job);
		}

		// Each timer field is copied one to one; a Timer field not listed below never reaches the
		// schedule.
		Timer timer = this.getTimer();

		// 设置调度信息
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
	 * For action 1, before service runs, this is still the schedule given to the constructor.
	 */
	public JobSchedule getSche() {
		return sche;
	}
}
