package com.norrolix.manager.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dialog.job.dbmsjob.JobDBMSJobDialog;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.job.dbmsschedule.ScheduleActionPage;
import com.norrolix.manager.job.dbmsschedule.ScheduleSchedulePage;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.AgentMail;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent actions, dialogs and editors call the agent DAO and service, which pick the SQL by the
 * job's type (1 SP job, 2 DBMS_SCHEDULER, 3 DBMS_JOB); the stand-in records what they do in the job system's tables
 * and runs jobs in the background.
 */
class AgentServiceStandInTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private IAgentDao agentDao;

	private IAgentService service;

	/** The dialogs read their preferences from the editors plug-in's store; outside a workbench it gets an in-memory one. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5502");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		agentDao = DaoFactory.getDao(IAgentDao.class);
		service = ServiceLocator.getService(IAgentService.class);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** An SP job made through the job dialog's DAO call, with its steps (name and command pairs) and one schedule. */
	private Job createJob(String name, String... steps) {
		agentDao.initAgentSPAndDBMSJob();
		Job job = new Job();
		job.setType(Job.TYPE_SP_JOB);
		job.setName(name);
		job.setEnable(true);
		job.setDesc("walk job");
		List<JobStep> stepList = new ArrayList<JobStep>();
		for (int i = 0; i < steps.length; i += 2) {
			JobStep step = new JobStep();
			step.setName(steps[i]);
			step.setCommand(steps[i + 1]);
			step.setSuccAction(i + 2 < steps.length ? 2 : 0);
			stepList.add(step);
		}
		JobSchedule schedule = new JobSchedule();
		schedule.setName("WEEKLY");
		schedule.setEnable(true);
		schedule.setType(3);
		schedule.setFreqenceInterval(1);
		schedule.setStartTime("20:13:15");
		schedule.setDuringStartDate("2026-12-12");
		agentDao.createJob(job, stepList, null, List.of(schedule), null);
		return agentDao.getJobs(name, true, false).get(0);
	}

	private JobRunningStatus waitForEnd(Job job) throws InterruptedException {
		for (int i = 0; i < 100 && service.getJobRunningStatus(job).getStatus() == JobRunningStatus.RUNNING_STATUS_RUNNING; i++) {
			Thread.sleep(100);
		}
		return service.getJobRunningStatus(job);
	}

	/** After the init the navigator's check finds the environment on and the listings read; the clear turns it off. */
	@Test
	void agentEnvironment() {
		assertFalse(agentDao.isAgentEnableSPAndDBMSJob());
		agentDao.initAgentSPAndDBMSJob();
		assertTrue(agentDao.isAgentEnableSPAndDBMSJob());
		assertTrue(service.getJobSPList(null, false).isEmpty());
		assertTrue(agentDao.getAlerts(null, false).isEmpty() && agentDao.getOperators(null, false).isEmpty());
		agentDao.clearAgentSPAndDBMSJob();
		assertFalse(agentDao.isAgentEnableSPAndDBMSJob());
		agentDao.initAgentDBMSScheduler();
		assertTrue(agentDao.isAgentEnableDBMSScheduler());
		assertEquals(0, agentDao.getJobRunningStatusCountDBMSScheduler(null));
	}

	/** The mail account added in the agent configuration dialog is read back, changed, then dropped. */
	@Test
	void agentConfig() {
		agentDao.initAgentSPAndDBMSJob();
		AgentMail mail = new AgentMail();
		mail.setLoginName("walkmail");
		mail.setLoginPwd("mailpw1");
		mail.setSmtpServer("smtp.example.org");
		mail.setEmail("walk@example.org");
		Agent agent = new Agent();
		agent.setMailList(List.of(mail));
		agentDao.configAgent(agent, new Agent());
		Agent read = new Agent();
		agentDao.fillAgent(read);
		assertEquals("smtp.example.org", read.getMailList().get(0).getSmtpServer());
		agentDao.configAgent(new Agent(), read);
		agentDao.fillAgent(read);
		assertTrue(read.getMailList().isEmpty());
	}

	/** Jobs of the three agent types are made and listed; an SP job reads back its steps, schedule and change. */
	@Test
	void jobCreateAndModify() {
		Job job = createJob("WALKJ1", "STEP1", "select 1", "STEP2", "select 2");
		assertEquals(List.of("STEP1", "STEP2"), agentDao.getJobSteps(job).stream().map(JobStep::getName).toList());
		assertEquals("20:13:15", agentDao.getJobSchedules(job).get(0).getStartTime());
		Job changed = agentDao.getJobs("WALKJ1", true, false).get(0);
		changed.setDesc("changed desc");
		agentDao.modifyJob(changed, job, agentDao.getJobSteps(job), agentDao.getJobSteps(job), agentDao.getJobSchedules(job),
				agentDao.getJobSchedules(job));
		assertEquals("changed desc", agentDao.getJobs("WALKJ1", true, false).get(0).getDesc());

		Job dbmsJob = new Job();
		dbmsJob.setType(Job.TYPE_DBMS_JOB);
		dbmsJob.setSubmit(true);
		dbmsJob.setWhat("select 3");
		dbmsJob.setInterval("SYSDATE + 1");
		service.createJob(dbmsJob);
		assertEquals("INNER_JOB_NAME_" + dbmsJob.getId(), service.getJobDBMSJobList(null, false).get(0).getName());

		agentDao.initAgentDBMSScheduler();
		Job scheduled = new Job();
		scheduled.setType(Job.TYPE_DBMS_SCHEDULER);
		scheduled.setName("WALKS1");
		scheduled.setAction("begin select 4; end;");
		scheduled.setComments("scheduler job");
		service.createJob(scheduled);
		assertEquals("scheduler job", service.getJobDBMSSchedulerList("WALKS1", true).get(0).getComments());
	}

	/** Editing a DBMS_SCHEDULER job with a named program and schedule keeps them, not the first ones listed. */
	@Test
	void schedulerJobKeepsItsNamedProgramAndSchedule() throws Exception {
		agentDao.initAgentDBMSScheduler();
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("insert into SYS.DBA_SCHEDULER_SCHEDULES values ('SYSDBA', 'DAILY'), ('SYSDBA', 'NIGHTLY')");
			statement.execute("insert into SYS.DBA_SCHEDULER_PROGRAMS values ('SYSDBA', 'LOAD'), ('SYSDBA', 'PURGE')");
		}
		Job scheduled = new Job();
		scheduled.setType(Job.TYPE_DBMS_SCHEDULER);
		scheduled.setName("WALKS2");
		scheduled.setAction("begin select 4; end;");
		scheduled.setSchedule(true);
		scheduled.setSchedule("NIGHTLY");
		scheduled.setProgram(true);
		scheduled.setProgram("PURGE");
		service.createJob(scheduled);
		JobWizard wizard = new JobWizard(service.getJobDBMSSchedulerList("WALKS2", true).get(0));
		wizard.addPages();
		ScheduleActionPage actionPage = (ScheduleActionPage) wizard.getPage("SCHEDULER_ACTION");
		ScheduleSchedulePage page = (ScheduleSchedulePage) wizard.getPage("SCHEDULER_SCHEDULE");
		Shell shell = new Shell(Display.getDefault());
		try {
			actionPage.createControl(shell);
			actionPage.setVisible(true);
			actionPage.afterCurrentPageShow();
			assertTrue(actionPage.beforeNextPageShow());
			assertEquals("PURGE", wizard.getJobMetaData().getTempJob().getProgram());
			page.createControl(shell);
			page.setVisible(true);
			page.afterCurrentPageShow();
			assertTrue(page.beforeNextPageShow());
			assertEquals("NIGHTLY", wizard.getJobMetaData().getTempJob().getSchedule());
		} finally {
			shell.dispose();
		}
	}

	/** A DBMS_JOB job's script and its dialog show its interval as it is, spaces and decimals, so OK saves it back unchanged. */
	@Test
	void dbmsJobScriptAndDialogKeepTheInterval() {
		agentDao.initAgentSPAndDBMSJob();
		Job dbmsJob = new Job();
		dbmsJob.setType(Job.TYPE_DBMS_JOB);
		dbmsJob.setSubmit(true);
		dbmsJob.setWhat("select 3");
		dbmsJob.setInterval("SYSDATE + 1.05");
		service.createJob(dbmsJob);
		Job stored = service.getJobDBMSJobList(null, false).get(0);
		String ddl = service.getJobDDL(stored);
		assertTrue(ddl.contains("'SYSDATE + 1.05'"), ddl);
		JobDBMSJobDialog dialog = new JobDBMSJobDialog(stored, 2);
		dialog.create();
		try {
			List<String> texts = Controls.find(dialog.getShell(), Text.class).stream().map(Text::getText).toList();
			assertTrue(texts.contains("SYSDATE + 1.05"), texts.toString());
		} finally {
			dialog.close();
		}
	}

	/** A disabled job reads back disabled. */
	@Test
	void jobEnable() {
		Job job = createJob("WALKJ1", "STEP1", "select 1");
		service.disableJob(job);
		assertFalse(service.getJobSPList("WALKJ1", true).get(0).isEnable());
	}

	/** A job whose step runs long shows as running until it is stopped; its run then ends as failed. */
	@Test
	void jobRunAndStop() throws InterruptedException {
		Job job = createJob("WALKJ1", "LONG", "select sum(X) from SYSTEM_RANGE(1, 100000000000)");
		service.executeJob(job);
		assertEquals(JobRunningStatus.RUNNING_STATUS_RUNNING, service.getJobRunningStatus(job).getStatus());
		service.stopJob(job);
		JobRunningStatus status = waitForEnd(job);
		assertEquals(JobRunningStatus.RUNNING_STATUS_IDLE, status.getStatus());
		assertFalse(status.isLastExecResult());
		assertTrue(service.getJobHistory(job, 100, 1).get(0).getErrInfo().contains("stopped"));
	}

	/** A run's history shows its steps in the order they ran, and the running status its result; clear empties the history. */
	@Test
	void jobHistoryAndRunningStatus() throws InterruptedException {
		Job job = createJob("WALKJ1", "STEP1", "create table WALKT(ID INT)", "STEP2", "insert into WALKT values (1)");
		service.executeJob(job);
		assertTrue(waitForEnd(job).isLastExecResult());
		List<JobHistory> history = service.getJobHistory(job, 100, 1);
		assertEquals(3, service.getJobHistoryCount(job));
		assertEquals(List.of("", "STEP1", "STEP2"), history.stream().map(JobHistory::getStepName).toList());
		assertTrue(history.stream().allMatch(h -> h.getErrCode() == 0));
		service.clearJobHistory(job);
		assertEquals(0, service.getJobHistoryCount(job));
	}

	/** An alert made with an operator to notify reads back the operator; its change reads back. */
	@Test
	void alertWithOperator() {
		agentDao.initAgentSPAndDBMSJob();
		Operator operator = new Operator();
		operator.setName("WALKOP1");
		operator.setEnable(true);
		agentDao.createOperator(operator);
		Alert alert = new Alert();
		alert.setName("WALKA1");
		alert.setEnable(true);
		alert.setType(1);
		alert.setErrCode(-2601);
		alert.setDelayTime(30);
		AlertNotify notify = new AlertNotify("WALKOP1");
		notify.setEnableEmail(true);
		agentDao.createAlert(alert, List.of(notify));
		assertTrue(agentDao.getAlertNotify(alert).get(0).isEnableEmail());
		Alert changed = agentDao.getAlerts("WALKA1", true).get(0);
		changed.setDelayTime(60);
		agentDao.modifyAlert(changed, alert, List.of(), List.of(notify));
		assertEquals(60, agentDao.getAlerts("WALKA1", true).get(0).getDelayTime());
		assertTrue(agentDao.getAlertNotify(alert).isEmpty());
	}

	/** An operator's changed e-mail reads back. */
	@Test
	void operatorCreateAndModify() {
		agentDao.initAgentSPAndDBMSJob();
		Operator operator = new Operator();
		operator.setName("WALKOP1");
		operator.setEmail("op1@example.org");
		agentDao.createOperator(operator);
		Operator changed = agentDao.getOperators("WALKOP1", true).get(0);
		changed.setEmail("op1new@example.org");
		agentDao.modifyOperator(changed, operator);
		assertEquals("op1new@example.org", agentDao.getOperators("WALKOP1", true).get(0).getEmail());
	}
}
