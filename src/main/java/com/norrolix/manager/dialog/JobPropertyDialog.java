/*
 * Shows a read-only property view of one job. The constructor fetches the job's DDL, steps,
 * schedules and latest history entry once through the agent DAO and keeps them in fields, so the
 * page builders and getProperty only render cached values. addPages adds a general page, a step
 * table, a schedule table and a DDL page in that order. Double-clicking a row in either table
 * opens a detail dialog for the first selected step or schedule. getProperty builds six
 * three-column rows from the job and its last run.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dialog.job.sp.JobScheduleDialog;
import com.norrolix.manager.dialog.job.sp.JobScheduleTableViewer;
import com.norrolix.manager.dialog.job.sp.JobStepDialog;
import com.norrolix.manager.dialog.job.sp.JobStepTableViewer;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Job属性对话框
 */
public class JobPropertyDialog extends BasePropertyDialog {
	// Job
	private Job job;
	// Job定义
	private String jobDDL;

	/**
	 * Obtained from DaoFactory in the constructor and used only there; every query for this dialog
	 * runs once, when it is built.
	 */
	private IAgentDao agentDao;	
	// Job调度列表
	private List<JobSchedule> jobSchedules;
	// Job调度列表viewer
	private JobScheduleTableViewer scheTv;

	// 最后执行Job 
	private JobHistory lastExec;

	// Job步骤列表viewer
	private JobStepTableViewer stepTv;

	// Job步骤列表
	private List<JobStep> jobSteps;

	/**
	 * Returns the job given to the constructor.
	 */
	public DatabaseObject getDatabaseObject() {
		return job;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param job
	 *            Job
	 */
	public JobPropertyDialog(Job job) {
		this.job = job;
		
		agentDao = DaoFactory.getDao(IAgentDao.class);

		// Cached so getDDL returns the text without another query.
		jobDDL = agentDao.getJobDDL(job);
		
		// 执行步骤列表
		jobSteps = agentDao.getJobSteps(job);
		// 调度列表
		jobSchedules = agentDao.getJobSchedules(job);

		// 最后执行Job
		List<JobHistory> jobHistories;
		// Only the first element of the returned list is kept; a null or empty list leaves
		// lastExec null, which getProperty shows as an empty value.
		jobHistories = agentDao.getJobHistory(job, 1, 1);
		lastExec = (jobHistories != null && jobHistories.size() > 0) ? jobHistories
				.get(0)
				: null;
		
	}

	/**
	 * return 标题
	 */
	protected String getTitle() {
		// The message takes the job's full name as its argument.
		return Messages.getMessage(
				"manager.dialog.job_property_dialog.title.job_property",job.getFullName());
	}

	protected Image getImage() {
		
		return ImageFactory.getImage(Images.AGENT_JOB);
	
	}

	/**
	 * return 定义
	 */
	protected String getDDL() {
		return jobDDL;
	}

	/**
	 * 创建标签信息
	 */
	protected void addPages() {
		// 通用(属性)
		addGeneralPage();

		// 步骤
		addJobStepPage(jobSteps);

		// 调度
		addJobSchedulePage(jobSchedules);

		// 定义
		addDDLPage();
	}

	/**
	 * 增加作业步骤页面
	 * 
	 * @param jobSteps
	 *            作业步骤集合
	 */
	private void addJobStepPage(List<JobStep> jobSteps) {
	
		Composite comp = newPage(Messages.getMessage(
				"manager.dialog.job_dialog.page.job_step"));
		// Assumes newPage gives the page a GridLayout; a different layout would throw
		// ClassCastException here. One column lets the table take the whole page.
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		stepTv = new JobStepTableViewer(comp);
		// Fill and grab in both directions so the table grows with the dialog.
		GridData gd = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		stepTv.getTable().setLayoutData(gd);

		// 加载作业步骤
		if (jobSteps != null) {
			// With a null list the table is left without rows rather than failing.
			stepTv.setElements(jobSteps.toArray());
		}

		// 双击作业步骤行，查看作业步骤
		stepTv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
	
				// Only the first selected element is opened; an empty selection does nothing.
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}

				// Passes the dialog shell as parent, a new empty String list and the action code
				// 3.
				JobStepDialog dialog = new JobStepDialog(getShell(),
						(JobStep) selObjs[0], new java.util.ArrayList<String>(), 3);
				dialog.open();
			}
		});
	}
	
	/**
	 * 增加作业调度页面
	 * 
	 * @param jobSchedules
	 *            作业调度集合
	 */
	private void addJobSchedulePage(List<JobSchedule> jobSchedules) {
		
		Composite comp = newPage(Messages.getMessage(
				"manager.dialog.job_dialog.page.job_schedule"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		scheTv = new JobScheduleTableViewer(comp);
		GridData gd = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		scheTv.getTable().setLayoutData(gd);
		
		// 加载作业调度
		if (jobSchedules != null) {
			scheTv.setElements(jobSchedules.toArray());
		}

		// 双击作业调度行，查看作业调度
		scheTv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				
				Object[] selObjs = scheTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}

				// The schedule dialog receives the owning job together with the selected schedule
				// and the action code 3.
				JobScheduleDialog dialog = new JobScheduleDialog(job,
						(JobSchedule) selObjs[0], 3);
				dialog.open();
			}
		});
		
	}

	/**
	 * return 通用属性
	 */
	protected SQLRow[] getProperty() {
		// Six rows of three cells each: column 0 is the label, 1 the value, 2 the explanation;
		// every row must be created before setValue because array slots start as null.
		SQLRow[] rows = new SQLRow[6];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		// Job名称
		rows[0].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.job_name"));
		rows[0].setValue(1, job.getName());
		rows[0].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_job_name"));
		
		// Job可用性
		rows[1].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.enable"));
		// strYN index 0 stands for enabled and index 1 for disabled.
		rows[1].setValue(1, job.isEnable() ? StringUtil.strYN[0]
				: StringUtil.strYN[1]);
		rows[1].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_enable"));

		// 报警类型
		rows[2].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.notify_style"));
		// 报警时机
		rows[3].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.send_opportunity"));
		
		// The email and net type values index Property.SEND_TYPES directly, so they must lie
		// within its bounds; with both channels on, emailType 0 and netType 1 give SEND_TYPES[0] +
		// "/" + SEND_TYPES[1].
		if (job.isEnableEmail() && job.isEnableNet()) {
			rows[2].setValue(1, Messages.getMessage(
					"manager.dialog.job_property_dialog.send_by_email_or_net"));
			rows[3].setValue(1, new StringBuilder()
				.append(Property.SEND_TYPES[job.getEmailType()]).append("/")
				.append(Property.SEND_TYPES[job.getNetType()]).toString());
		} else if (job.isEnableEmail()) {
			rows[2].setValue(1, Messages.getMessage(
					"manager.dialog.job_property_dialog.send_by_email"));
			rows[3].setValue(1, Property.SEND_TYPES[job.getEmailType()]);
		} else if (job.isEnableNet()) {
			rows[2].setValue(1, Messages.getMessage(
					"manager.dialog.job_property_dialog.send_by_net"));
			rows[3].setValue(1, Property.SEND_TYPES[job.getNetType()]);
		} else {
			// With neither channel enabled, both the notify style and the timing show the same
			// "no" message.
			rows[2].setValue(1, Messages.getMessage(
					"manager.dialog.job_property_dialog.no"));
			rows[3].setValue(1, Messages.getMessage(
					"manager.dialog.job_property_dialog.no"));
		}
		
		rows[2].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_notify_style"));
		rows[3].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_send_opportunity"));

		// 最后一次执行
		rows[4].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.last_exec"));
		// The message gets start time, end time and the interval from DateUtil.getIntvTime, called
		// with the end time first.
		rows[4].setValue(1, (lastExec != null) ? Messages.getMessage(
				"manager.dialog.job_property_dialog.last_exec_time",
				lastExec.getStartTime(), lastExec.getEndTime(), 
				DateUtil.getIntvTime(lastExec.getEndTime(), 
						lastExec.getStartTime())) : "");
		rows[4].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_last_exec"));
		
		// 描述
		rows[5].setValue(0, Messages.getMessage(
				"manager.dialog.job_property_dialog.desc"));
		rows[5].setValue(1, job.getDesc());
		rows[5].setValue(2, Messages.getMessage(
				"manager.dialog.job_property_dialog.the_desc"));

		return rows;
	}
	
}
