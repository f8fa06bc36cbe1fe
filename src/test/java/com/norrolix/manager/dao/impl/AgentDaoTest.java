/*
 * Checks the SQL text that AgentDao builds for jobs, alerts and operators without touching a
 * database. Each builder returns statements as strings or lists, and the tests compare them
 * exactly. The helpers build new job, step and schedule objects on every call, so edited copies do
 * not affect the originals.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgentDaoTest {

	/**
	 * Used without a session: only the builder methods are called.
	 */
	private final AgentDao dao = new AgentDao();

	private static Job job() {
		Job job = new Job();
		job.setName("NIGHTLY");
		job.setEnable(true);
		job.setDesc("nightly load");
		return job;
	}

	private static JobStep step(Job job) {
		JobStep step = new JobStep();
		step.setJob(job);
		step.setName("LOAD");
		step.setType(JobStep.TYPE_SQL);
		// The quotes in the command are doubled in the generated call, giving 'call
		// LOAD_ALL(''x'')'.
		step.setCommand("call LOAD_ALL('x')");
		// Success action 0 and failure action 1 appear as 0 and 1 right after the command in the
		// generated SP_ADD_JOB_STEP call.
		step.setSuccAction(0);
		step.setFailAction(1);
		return step;
	}

	private static JobSchedule schedule(Job job) {
		JobSchedule schedule = new JobSchedule();
		schedule.setJob(job);
		schedule.setName("EVERY_DAY");
		schedule.setEnable(true);
		schedule.setType(JobSchedule.TIMER_TYPE_EXEC_DAILY);
		schedule.setFreqenceInterval(1);
		schedule.setStartTime("01:00:00");
		schedule.setDuringStartDate("2026-01-01");
		return schedule;
	}

	@Test
	void jobWithStepAndScheduleIsPreviewedAndOnlyChangesAreModified() {
		Job job = job();
		List<JobStep> steps = new ArrayList<JobStep>(List.of(step(job)));
		List<JobSchedule> schedules = new ArrayList<JobSchedule>(List.of(schedule(job)));
		// Creation calls SP_CREATE_JOB first, then puts the step and schedule calls between
		// SP_JOB_CONFIG_START and SP_JOB_CONFIG_COMMIT. The enabled flag true is written as 1.
		assertEquals(List.of("call SP_CREATE_JOB('NIGHTLY', 1, 0, '', 0, 0, '', 0, 'nightly load');",
				"call SP_JOB_CONFIG_START('NIGHTLY');",
				"call SP_ADD_JOB_STEP('NIGHTLY', 'LOAD', 0, 'call LOAD_ALL(''x'')', 0, 1, 0, 0, '', 0, NULL, NULL);",
				"call SP_ADD_JOB_SCHEDULE('NIGHTLY', 'EVERY_DAY', 1, 2, 1, 0, 0, '01:00:00', NULL, '2026-01-01', NULL, '');",
				"call SP_JOB_CONFIG_COMMIT('NIGHTLY');"),
				dao.buildJobCreateDDL(job, steps, new ArrayList<JobStep>(), schedules, new ArrayList<JobSchedule>()));

		// The same job, steps and schedules on both sides give an empty list, so an unchanged job
		// produces no statements.
		assertTrue(dao.buildJobModifyDDL(job, job, steps, steps, schedules, schedules).isEmpty());

		Job edited = job();
		edited.setEnable(false);
		JobStep described = step(job);
		described.setDesc("load step");
		// The arguments are given as new then old for the job, the steps and the schedules.
		// Disabling the job gives SP_ALTER_JOB with 0, and the step whose description changed is
		// dropped and added again through SP_ADD_JOB_STEP_EX, which carries the description. The
		// schedule missing from the new list is dropped, all inside one config start and commit.
		assertEquals(List.of("call SP_JOB_CONFIG_START('NIGHTLY');",
				"call SP_ALTER_JOB('NIGHTLY', 0, 0, '', 0, 0, '', 0, 'nightly load');",
				"call SP_DROP_JOB_STEP('NIGHTLY', 'LOAD');",
				"call SP_ADD_JOB_STEP_EX('NIGHTLY', 'LOAD', 0, 'call LOAD_ALL(''x'')', 0, 1, 0, 0, '', 0, NULL, NULL, 'load step');",
				"call SP_DROP_JOB_SCHEDULE('NIGHTLY', 'EVERY_DAY');",
				"call SP_JOB_CONFIG_COMMIT('NIGHTLY');"),
				dao.buildJobModifyDDL(edited, job, List.of(described), steps, new ArrayList<JobSchedule>(), schedules));
	}

	@Test
	void agentTypeChoosesTheSqlFlavour() {
		// A name of the INNER_JOB_NAME_ form with a number marks a DBMS_JOB job; any other name
		// marks an SP job.
		assertEquals(Job.TYPE_DBMS_JOB, AgentDao.jobType("INNER_JOB_NAME_12"));
		assertEquals(Job.TYPE_SP_JOB, AgentDao.jobType("NIGHTLY"));

		Job submitted = new Job();
		submitted.setSubmit(true);
		submitted.setWhat("begin null; end;");
		submitted.setNextDate("2026-01-01 01:00:00");
		submitted.setInterval("SYSDATE + 1");
		// With the submit flag, SUBMIT returns the number through JOBNO. The next date is wrapped
		// in TO_DATE with a fixed format, and the interval is quoted.
		String submit = dao.buildJobCreateDDLDBMSJob(submitted, false);
		assertTrue(submit.contains("DBMS_JOB.SUBMIT(JOBNO, 'begin null; end;', TO_DATE('2026-01-01 01:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'SYSDATE + 1', FALSE);"), submit);
		Job numbered = new Job();
		numbered.setId("12");
		numbered.setWhat("begin null; end;");
		// With true, ISUBMIT uses the job's own id. A missing next date becomes SYSDATE and a
		// missing interval NULL, and the same text also marks the job BROKEN.
		String isubmit = dao.buildJobCreateDDLDBMSJob(numbered, true);
		assertTrue(isubmit.contains("DBMS_JOB.ISUBMIT(12, 'begin null; end;', SYSDATE, NULL, FALSE);"), isubmit);
		assertTrue(isubmit.contains("DBMS_JOB.BROKEN(12, TRUE);"), isubmit);
		// Stopping a DBMS_JOB job calls SP_STOP_JOB with the INNER_JOB_NAME_ form of its id, the
		// form jobType recognises above.
		assertEquals("call SP_STOP_JOB('INNER_JOB_NAME_12');", dao.buildStopJobDBMSJobDDL(numbered));

		Job scheduled = new Job();
		scheduled.setName("PURGE");
		scheduled.setProgram(true);
		scheduled.setProgram("PURGE_PROG");
		scheduled.setSchedule(true);
		scheduled.setSchedule("DAILY");
		// When a program and a schedule are named, CREATE_JOB refers to them by name and carries
		// no JOB_ACTION.
		String create = dao.buildJobCreateDDLDBMSScheduler(scheduled);
		assertTrue(create.contains("DBMS_SCHEDULER.CREATE_JOB(") && create.contains("PROGRAM_NAME => 'PURGE_PROG'")
				&& create.contains("SCHEDULE_NAME => 'DAILY'") && !create.contains("JOB_ACTION"), create);
	}

	@Test
	void alertAndOperatorPreviews() {
		Alert alert = new Alert();
		alert.setName("DISK_FULL");
		alert.setEnable(true);
		alert.setType(1);
		alert.setErrType(2);
		alert.setErrCode(-7001);
		alert.setDelayTime(60);
		alert.setAddText("check disk");
		AlertNotify notify = new AlertNotify("DBA");
		notify.setEnableEmail(true);
		// The enabled flag true is written as 1. For the operator, email on and net send off give
		// the flags 1 and 0.
		assertEquals(List.of("call SP_CREATE_ALERT('DISK_FULL', 1, 1, 2, -7001, 60, 'check disk');",
				"call SP_ALERT_ADD_OPERATOR('DISK_FULL', 'DBA', 1, 0);"), dao.buildAlertCreateDDL(alert, List.of(notify)));
		AlertNotify netToo = new AlertNotify("DBA");
		netToo.setEnableEmail(true);
		netToo.setEnableNetSend(true);
		// When only the notify flags change, the operator is dropped and added again with the new
		// flags.
		assertEquals(List.of("call SP_ALERT_DROP_OPERATOR('DISK_FULL', 'DBA');", "call SP_ALERT_ADD_OPERATOR('DISK_FULL', 'DBA', 1, 1);"),
				dao.buildAlertModifyDDL(alert, alert, List.of(netToo), List.of(notify)));

		Operator operator = new Operator();
		operator.setName("DBA");
		operator.setEnable(true);
		operator.setEmail("dba@example.org");
		operator.setIpAddr("10.0.0.1");
		assertEquals("call SP_CREATE_OPERATOR('DBA', 1, 'dba@example.org', '10.0.0.1');", dao.buildOperatorCreateDDL(operator));
		// An unchanged operator gives an empty string rather than a statement.
		assertEquals("", dao.buildOperatorModifyDDL(operator, operator));
	}
}
