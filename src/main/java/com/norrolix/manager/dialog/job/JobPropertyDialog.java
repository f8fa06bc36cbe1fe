/*
 * Builds a property dialog for one job whose pages differ by job kind: SP job, DBMS scheduler job
 * or DBMS job. The constructor loads everything the pages show: the DDL text from the agent
 * service, steps and schedules from the agent DAO for the SP and DBMS job kinds, and the latest
 * entry of the job history. addPages fixes the page order: general, steps, schedule, then DDL.
 * Each step and schedule page switches on the job type and either builds a table whose rows open a
 * detail dialog on double-click, or passes rows of label, value and description to
 * addPropertyPage. For a type outside the three cases, getProperty returns null and the step and
 * schedule switches add no page.
 */
package com.norrolix.manager.dialog.job;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dialog.BasePropertyDialog;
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
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds the job and every value its pages display; all of them are loaded in the constructor and
 * no method here reloads them.
 */
public class JobPropertyDialog extends BasePropertyDialog {
	private Job job;
	private String jobDDL;
	/**
	 * Field initializers run after super() returns and before the constructor body, so this DAO
	 * and the service below are ready when the constructor calls them.
	 */
	private IAgentDao agentDao = DaoFactory
			.getDao(IAgentDao.class);
	private IAgentService agentService = ServiceLocator
			.getService(IAgentService.class);

	// 作业计划
	private List<JobSchedule> jobSchedules;
	/**
	 * Assigned only when the SP schedule page is built; its double-click listener reads the
	 * selection from it.
	 */
	private JobScheduleTableViewer scheTv;
	// 最后执行情况
	private JobHistory lastExec;
	// 作业步骤
	private JobStepTableViewer stepTv;
	private List<JobStep> jobSteps;

	@Override
	public DatabaseObject getDatabaseObject() {
		return job;
	}

	/**
	 * Runs all data queries eagerly so that the page builders only read fields.
	 */
	public JobPropertyDialog(Job job) {
		super();
		this.job = job;
		this.jobDDL = agentService.getJobDDL(job);

		// Scheduler jobs skip both queries, so jobSteps and jobSchedules stay null for them and
		// their pages read straight from the Job.
		if(this.job.getType()==Job.TYPE_SP_JOB || this.job.getType()==Job.TYPE_DBMS_JOB){
			this.jobSteps = agentDao.getJobSteps(job);
			this.jobSchedules = agentDao.getJobSchedules(this.job);
		}
		// Only the first element of the returned history is kept; a null or empty list leaves
		// lastExec null, and each property builder then shows an empty string for the last run.
		List<JobHistory> jobHistories = agentService.getJobHistory(job, 1L, 1L);
		this.lastExec = (jobHistories != null && jobHistories.size() > 0) ? jobHistories.get(0)
				: null;
	}

	protected Point getSize() {
		// Fixed dialog size, width 1230 and height 760.
		return new Point(1230, 760);
	}

	@Override
	protected String getTitle() {
		String title = "";
		// A DBMS job is titled by its id, every other kind by its full name, inserted into the
		// localized title message.
		if (job.getType() == Job.TYPE_DBMS_JOB) {
			title = job.getId();
		} else {
			title = job.getFullName();
		}
		return Messages.getMessage("manager.dialog.job_property_dialog.title.job_property", new Object[] { title });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.AGENT_JOB);
	}

	@Override
	protected String getDDL() {
		return jobDDL;
	}

	@Override
	protected void addPages() {
		// Page order follows call order, so the general page always comes first and the DDL page
		// last.
		addGeneralPage();
		addJobStepPage();
		addJobSchedulePage();
		addDDLPage();
	}

	@Override
	protected SQLRow[] getProperty() {
		// Dispatches on job type to the builder for that kind; any other type yields null rows.
		switch (job.getType()) {
		case Job.TYPE_SP_JOB:
			return getPropertySP();
		case Job.TYPE_DBMS_SCHEDULER:
			return getPropertyDBMSScheduler();
		case Job.TYPE_DBMS_JOB:
			return getPropertyDBMSJob();
		default:
			return null;
		}
	}

	protected SQLRow[] getPropertySP() {
		// Seven rows of three columns each, laid out as label, value, description; every row
		// builder in this class uses the same three-column layout.
		SQLRow[] rows = new SQLRow[7];
		for(int i=0; i<rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.job_name"));
		rows[0].setValue(1, job.getName());
		rows[0].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.the_job_name"));
		
		rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.creator_name"));
		rows[1].setValue(1, job.getCreatorName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_creator_name"));
		
		rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.enable"));
		// strYN[0] is shown for an enabled job, strYN[1] for a disabled one.
		rows[2].setValue(1, job.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_enable"));
		
		rows[3].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.notify_style"));
		rows[4].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.send_opportunity"));
		// Rows 3 and 4 depend on which channels are on: with both, the style is the combined
		// message and the timing joins two SEND_TYPES entries with "/", e.g. email type 1 and net
		// type 2 give SEND_TYPES[1] + "/" + SEND_TYPES[2]. The type values are used as array
		// indexes, so they must lie within SEND_TYPES.
		if(job.isEnableEmail()&&job.isEnableNet()) {
			rows[3].setValue(1, Messages.getMessage("manager.dialog.job_property_dialog.send_by_email_or_net"));
			rows[4].setValue(1, Property.SEND_TYPES[job.getEmailType()] + "/" +Property.SEND_TYPES[job.getNetType()]);
		}else if(job.isEnableEmail()) {
			rows[3].setValue(1, Messages.getMessage("manager.dialog.job_property_dialog.send_by_email"));
			rows[4].setValue(1, Property.SEND_TYPES[job.getEmailType()]);
		}else if(job.isEnableNet()) {
			rows[3].setValue(1, Messages.getMessage("manager.dialog.job_property_dialog.send_by_net"));
			rows[4].setValue(1, Property.SEND_TYPES[job.getNetType()]);
		}else {
			// With neither channel on, both the style and the timing show the same "no" message.
			rows[3].setValue(1, Messages.getMessage("manager.dialog.job_property_dialog.no"));
			rows[4].setValue(1, Messages.getMessage("manager.dialog.job_property_dialog.no"));
		}
		rows[3].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_notify_style"));
		rows[4].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.the_send_opportunity"));
		
		rows[5].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.last_exec"));
		// The message receives start, end and the interval from DateUtil.getIntvTime, called with
		// the end time first and the start time second.
		rows[5].setValue(1, lastExec != null ? Messages.getMessage("manager.dialog.job_property_dialog.last_exec_time", new Object[]{lastExec.getStartTime(),
				lastExec.getEndTime(), DateUtil.getIntvTime(lastExec.getEndTime(), lastExec.getStartTime())}) : "");
		rows[5].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_last_exec"));
		
		rows[6].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.desc"));
		rows[6].setValue(1, job.getDesc());
		rows[6].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_desc"));
		return rows;
	}

	/**
	 * Scheduler jobs get five rows: no notification rows, creator and comments passed through
	 * toEmpty, and the last run taken from other history fields.
	 */
	private SQLRow[] getPropertyDBMSScheduler() {
		SQLRow[] rows = new SQLRow[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.job_name"));
		rows[0].setValue(1, job.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_job_name"));
		
		rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.creator_name"));
		rows[1].setValue(1, StringUtil.toEmpty(job.getCreatorName()));
		rows[1].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_creator_name"));
		
		rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.enable"));
		rows[2].setValue(1, job.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_enable"));
		
		rows[3].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.last_exec"));
		// For scheduler history the actual start date and the log date take the place of start and
		// end time.
		rows[3].setValue(1, lastExec != null ? Messages.getMessage("manager.dialog.job_property_dialog.last_exec_time", new Object[]{lastExec.getActualStartDate(),
				lastExec.getLogDate(), DateUtil.getIntvTime(lastExec.getLogDate(), lastExec.getActualStartDate())}) : "");
		rows[3].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_last_exec"));

		rows[4].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.desc"));
		rows[4].setValue(1, StringUtil.toEmpty(job.getComments()));
		rows[4].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_desc"));
		return rows;
	}

	/**
	 * A DBMS job is identified by its id rather than a name and has no creator row.
	 */
	private SQLRow[] getPropertyDBMSJob() {
		SQLRow[] rows = new SQLRow[4];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.job_id"));
		rows[0].setValue(1, job.getId());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_job_id"));
		
		rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.enable"));
		rows[1].setValue(1, job.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_enable"));
		
		rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.last_exec"));
		rows[2].setValue(1, lastExec != null ? Messages.getMessage("manager.dialog.job_property_dialog.last_exec_time", new Object[]{lastExec.getStartTime(), 
				lastExec.getEndTime(), DateUtil.getIntvTime(lastExec.getEndTime(), lastExec.getStartTime())}) : "");
		rows[2].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_last_exec"));
		
		rows[3].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.desc"));
		rows[3].setValue(1, job.getDesc());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.the_desc"));
		return rows;
	}

	/**
	 * Builds the step page for the job kind; an unknown type adds no page.
	 */
	private void addJobStepPage() {
		switch (job.getType()) {
		case Job.TYPE_SP_JOB:
			addJobStepPageSP();
			break;
		case Job.TYPE_DBMS_SCHEDULER:
			addJobStepPageDBSMScheduler();
			break;
		case Job.TYPE_DBMS_JOB:
			addJobStepPageDBSMJob();
			break;
		}
	}

	private void addJobStepPageSP() {
		// newPage supplies a GridLayout, which is switched to a single column so the table gets
		// the full width.
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page.job_step"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		stepTv = new JobStepTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		stepTv.getTable().setLayoutData(gd);

		// The table stays empty when the DAO returned no list.
		if (jobSteps != null) {
			stepTv.setElements(jobSteps.toArray());
		}
		stepTv.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected step is opened; a double-click with nothing selected
				// does nothing.
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
					return;
				Object[] elements = stepTv.getElements();
				// Collects the names of the other steps after a leading empty entry; any step
				// sharing the selected step's name is left out, duplicates included. With steps A,
				// B and C and B selected, the list is "", "A", "C".
				List<String> stepNameList = new ArrayList<String>();
				stepNameList.add("");
				for (Object obj : elements) {
					JobStep step = (JobStep) obj;
					if (!StringUtil.equals(step.getName(), ((JobStep) selObjs[0]).getName())) {
						stepNameList.add(step.getName());
					}
				}
				// The step is passed together with the other step names; the trailing 3 is passed
				// as given.
				JobStepDialog dialog = new JobStepDialog(getShell(), (JobStep) selObjs[0], stepNameList,
						3);
				dialog.open();
			}
		});
	}

	private void addJobStepPageDBSMScheduler() {
		// Scheduler jobs show their action as a property page, not a table.
		addPropertyPage(Messages.getMessage("manager.job.shceduler.action_title"), getJobStepDBMSSchedulerSQLRows());
	}

	/**
	 * Row count depends on how the job names its program: two rows for a named program, three for
	 * an inline one, with row 0 always giving the program type.
	 */
	protected SQLRow[] getJobStepDBMSSchedulerSQLRows() {
		SQLRow[] rows = null;
		if (job.isProgram()) {
			rows = new SQLRow[2];
		} else {
			rows = new SQLRow[3];
		}
		
		for(int i=0; i<rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.program_type"));
		rows[0].setValue(1, job.isProgram() ?  Messages.getMessage("manager.dialog.job_property_dialog.named_program") :  Messages.getMessage("manager.dialog.job_property_dialog.inner_program"));
		rows[0].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.program_type_desc"));
		
		if (job.isProgram()) {
			rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.program_name"));
			rows[1].setValue(1, job.getProgram());
			rows[1].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.program_name_desc"));
		} else {
			rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.job_type"));
			rows[1].setValue(1, job.getJobType());
			rows[1].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.job_type_desc"));
			// Only the exact job type "PLSQL_BLOCK" labels the action as a PL/SQL block; any other
			// value labels it as a stored procedure.
			if (StringUtil.equals(job.getJobType(), "PLSQL_BLOCK")) {
				rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.plsql_block"));
				rows[2].setValue(1, job.getAction());
				rows[2].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.plsql_block_desc"));

			} else {
				rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.stored_procedure"));
				rows[2].setValue(1, job.getAction());
				rows[2].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.stored_procedure_desc"));
			}
		}

		return rows;
	}

	private void addJobStepPageDBSMJob() {
		addPropertyPage(Messages.getMessage("manager.job.job.label.what_title"), getJobStepDBMSJobSQLRows());
	}

	/**
	 * A DBMS job shows a single row holding the command of its first step, or an empty string when
	 * no steps were loaded.
	 */
	protected SQLRow[] getJobStepDBMSJobSQLRows() {
		SQLRow[] rows = new SQLRow[1];
		for(int i=0; i<rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		String what = "";
		if (jobSteps != null && jobSteps.size() > 0) {
			JobStep step = jobSteps.get(0);
			what = step.getCommand();
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.what"));
		rows[0].setValue(1, what);
		rows[0].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.what_desc"));

		return rows;
	}

	/**
	 * Same dispatch as the step page, for schedules; an unknown type adds no page.
	 */
	private void addJobSchedulePage() {
		switch (job.getType()) {
		case Job.TYPE_SP_JOB:
			addJobSchedulePageSP();
			break;
		case Job.TYPE_DBMS_SCHEDULER:
			addJobSchedulePageDBMSScheduler();
			break;
		case Job.TYPE_DBMS_JOB:
			addJobSchedulePageDBSMJob();
			break;
		}
	}

	private void addJobSchedulePageSP() {
		// Mirrors the SP step page: one-column layout, a table that fills it, and a double-click
		// that opens the first selected entry.
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page.job_schedule"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		scheTv = new JobScheduleTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scheTv.getTable().setLayoutData(gd);

		if (jobSchedules != null) {
			scheTv.setElements(jobSchedules.toArray());
		}
		scheTv.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] selObjs = scheTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
					return;
				// Unlike the step dialog, the schedule dialog gets the job itself and no list of
				// sibling names.
				JobScheduleDialog dialog = new JobScheduleDialog(job, (JobSchedule) selObjs[0], 3);
				dialog.open();
			}
		});
	}

	private void addJobSchedulePageDBMSScheduler() {
		addPropertyPage(Messages.getMessage("manager.job.shceduler.schedule_title"), addJobScheduleSQLRowsDBMSScheduler());
	}

	/**
	 * A named schedule needs two rows (type and name); an inline schedule needs four (type, start,
	 * end, repeat interval).
	 */
	private SQLRow[] addJobScheduleSQLRowsDBMSScheduler() {
		SQLRow[] rows = null;
		if (job.isSchedule()) {
			rows = new SQLRow[2];
		} else {
			rows = new SQLRow[4];
		}
		for(int i=0; i<rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.schedule_type"));
		rows[0].setValue(1, job.isSchedule() ? Messages.getMessage("manager.dialog.job_property_dialog.named_schedule") : Messages.getMessage("manager.dialog.job_property_dialog.inner_schedule"));
		rows[0].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.schedule_type_desc"));
		
		if (job.isSchedule()) {
			rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.schedule_name"));
			rows[1].setValue(1, job.getSchedule());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.schedule_name_desc"));
		} else {
			rows[1].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.startdate"));
			// Start and end dates go through toEmpty, while the repeat interval is passed as is.
			rows[1].setValue(1, StringUtil.toEmpty(job.getStartDate()));
			rows[1].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.startdate_desc"));
			rows[2].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.enddate"));
			rows[2].setValue(1, StringUtil.toEmpty(job.getEndDate()));
			rows[2].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.enddate_desc"));
			rows[3].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.repeat_interval"));
			rows[3].setValue(1, job.getRepeatInterval());
			rows[3].setValue(2, Messages.getMessage("manager.dialog.job_property_dialog.repeat_interval_desc"));
		}

		return rows;
	}

	private void addJobSchedulePageDBSMJob() {
		addPropertyPage(Messages.getMessage("manager.job.job.schedule_title"), addJobScheduleSQLRowsDBMSJob());
	}

	/**
	 * Both rows come from parsing the description text of the first loaded schedule; with no
	 * schedule both values stay empty.
	 */
	private SQLRow[] addJobScheduleSQLRowsDBMSJob() {
		SQLRow[] rows = new SQLRow[2];
		for(int i=0; i<rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		
		Date datetime = null;
		String interval = "";
		if (jobSchedules != null && jobSchedules.size() > 0) {
			JobSchedule schedule = jobSchedules.get(0);
			// description holds "<interval part> <next date part>", each as "label:value"; the
			// interval may itself hold spaces
			String[] descrtions = schedule.getDescription().split(" (?=NEXT_DATE:)", 2);
			// Splitting at the first colon with limit 2 keeps the colons inside a time value
			// intact.
			String nextDate = descrtions[1].split(":", 2)[1];
			// The full date-time pattern is tried first and the date-only pattern second; if both
			// fail, datetime stays null and the cell shows an empty string.
			datetime = DateUtil.parse(nextDate, "yyyy-MM-dd HH:mm:ss");
			if (datetime == null) {
				datetime = DateUtil.parse(nextDate, "yyyy-MM-dd");
			}
			// The interval is everything after the first colon of the first piece, so spaces and
			// further colons in it are kept.
			interval = descrtions[0].split(":", 2)[1];
			// The literal "NULL" is passed through as is. Any other interval has a ".0" removed
			// where no further digit follows it, so "1.0" shows as "1".
			if (!StringUtil.equals(interval, "NULL")) {
				// A ".0" inside a number stays, so "10.05" is shown unchanged.
				interval = interval.replaceAll("\\.0(?!\\d)", "");
			}
		}

		rows[0].setValue(0, Messages.getMessage("manager.dialog.job_property_dialog.nextdate"));
		// Whichever pattern parsed the value, it is always displayed in the full date-time
		// pattern.
		rows[0].setValue(1, datetime != null ? DateUtil.getDate(datetime, "yyyy-MM-dd HH:mm:ss") : "");
		rows[0].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.nextdate_desc"));

		rows[1].setValue(0,  Messages.getMessage("manager.dialog.job_property_dialog.interval"));
		// The interval appears here after the "NULL" check and the ".0" removal above.
		rows[1].setValue(1, interval);
		rows[1].setValue(2,  Messages.getMessage("manager.dialog.job_property_dialog.interval_desc"));

		return rows;
	}
}
