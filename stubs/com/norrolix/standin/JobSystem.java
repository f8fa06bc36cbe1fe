/*
 * Stands in for the database server's agent (job scheduler): its environment routines SP_INIT_JOB_SYS(flag), which
 * creates (1) or removes (0) the job system of SP jobs and DBMS_JOB jobs (schema SYSJOB: jobs, steps, schedules,
 * histories, running status, alerts, operators, mail accounts), SP_CHECK_JOB_SYS(), which tells whether it is
 * there, and SP_INIT_DBMS_SCHEDULER_SYS(flag), which creates or removes the DBMS_SCHEDULER job tables (SYS.DBA_SCHEDULER_*);
 * the SP_ routines that record mail accounts, jobs, steps, schedules, alerts and operators in the SYSJOB tables; the
 * DBMS_JOB and DBMS_SCHEDULER routines the program calls (a DBMS_JOB job is the SP job INNER_JOB_NAME_<id> with one
 * step, its "what", and one schedule describing its interval and next date). Running a job (SP_RUN_JOB, DBMS_JOB.RUN,
 * DBMS_SCHEDULER.RUN_JOB) runs its SQL steps in order, following their success and failure actions, on a connection
 * of its own through StandInConnection (so the server forms of the other areas run too), in the background as the
 * server's agent does, and writes the history and running status rows; stopping it (SP_STOP_JOB,
 * DBMS_SCHEDULER.STOP_JOB) cancels the step that runs. Schedules are recorded, not timed: a job runs when it is run.
 * The stand-in catalog (standin/catalog.sql) declares the routines as H2 aliases of the static methods; as an Area
 * it takes the anonymous blocks that call DBMS_JOB and DBMS_SCHEDULER (their "JOBNO" variable, named arguments).
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.count;
import static com.norrolix.standin.CatalogFunctions.queryString;
import static com.norrolix.standin.CatalogFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JobSystem implements StandInConnection.Area {

	/** Schema of the job system of SP jobs and DBMS_JOB jobs. */
	public static final String JOB_SCHEMA = "SYSJOB";

	private static final String[] JOB_TABLES = {
			"SYSJOBS(ID INT PRIMARY KEY, NAME VARCHAR(128) NOT NULL, ENABLE INT, USERNAME VARCHAR(128), CREATETIME TIMESTAMP, DESCRIBE VARCHAR(8187), "
					+ "ENABLE_EMAIL INT, EMAIL_OPTR_NAME VARCHAR(128), EMAIL_TYPE INT, ENABLE_NETSEND INT, NETSEND_OPTR_NAME VARCHAR(128), NETSEND_TYPE INT, "
					+ "DSC_EP_SEQNO INT, RAFT_NAME VARCHAR(128))",
			"SYSJOBSTEPS(ID INT PRIMARY KEY, NAME VARCHAR(128) NOT NULL, JOBID INT NOT NULL, SEQNO INT, TYPE INT, COMMAND VARCHAR(8187), "
					+ "SUCC_ACTION INT, FAIL_ACTION INT, RETRY_ATTEMPTS INT, RETRY_INTERVAL INT, OUTPUT_FILE_PATH VARCHAR(256), APPEND_FLAG INT, "
					+ "SUCC_NEXT_STEP VARCHAR(128), FAIL_NEXT_STEP VARCHAR(128), DESCRIBE VARCHAR(8187))",
			"SYSJOBSCHEDULES(ID INT PRIMARY KEY, NAME VARCHAR(128) NOT NULL, JOBID INT NOT NULL, ENABLE INT, TYPE INT, FREQ_INTERVAL INT, "
					+ "FREQ_SUB_INTERVAL INT, FREQ_MINUTE_INTERVAL INT, START_TIME TIME, END_TIME TIME, DURING_START_DATE TIMESTAMP, "
					+ "DURING_END_DATE TIMESTAMP, DESCRIBE VARCHAR(8187))",
			"SYSJOBHISTORIES2(EXEC_ID INT, NAME VARCHAR(128), STEP_NAME VARCHAR(128), START_TIME TIMESTAMP, END_TIME TIMESTAMP, ERRCODE INT, "
					+ "ERRINFO VARCHAR(1024), RETRY_ATTEMPTS INT, NOTIFIED INT, DSC_EP_SEQNO INT, RAFT_NAME VARCHAR(128))",
			"SYSJOBSTATUS(JOBID INT PRIMARY KEY, STATUS INT, LAST_EXEC_RESULT INT, LAST_EXEC_TIME TIMESTAMP, THIS_EXEC_TIME TIMESTAMP, "
					+ "NEXT_EXEC_TIME TIMESTAMP, TOTAL_TIME DOUBLE, ELAPSED_TIME DOUBLE, SESSID BIGINT)",
			"SYSALERTS(ID INT PRIMARY KEY, NAME VARCHAR(128) NOT NULL, ENABLE INT, TYPE INT, ERRTYPE INT, ERRCODE INT, DELAYTIME INT, ADDTEXT VARCHAR(1024))",
			"SYSOPERATORS(ID INT PRIMARY KEY, NAME VARCHAR(128) NOT NULL, ENABLE INT, EMAIL VARCHAR(128), IPADDR VARCHAR(128))",
			"SYSALERTNOTIFICATIONS(ALERTID INT NOT NULL, OPERATORID INT NOT NULL, ENABLE_EMAIL INT, ENABLE_NETSEND INT)",
			"SYSALERTHISTORIES(ID INT PRIMARY KEY, ALERT_NAME VARCHAR(128), EVENT_TYPE VARCHAR(128), SUB_TYPE VARCHAR(128), ERRCODE INT, "
					+ "DBNAME VARCHAR(128), SCHNAME VARCHAR(128), OBJNAME VARCHAR(128), OBJTYPE VARCHAR(128), USERNAME VARCHAR(128), "
					+ "GRANTNAME VARCHAR(128), OPUSER VARCHAR(128), OPTIME TIMESTAMP)",
			"SYSMAILINFO(LOGIN_NAME VARCHAR(128) PRIMARY KEY, LOGIN_PWD VARCHAR(128), EMAIL VARCHAR(128), SMTP_SERVER VARCHAR(128), "
					+ "NEED_AUTH INT, USER_NAME VARCHAR(128), USER_PWD VARCHAR(128))" };

	/** The DBMS_SCHEDULER job tables, in the catalog schema as the server's DBA_SCHEDULER_ views are. */
	private static final String[] SCHEDULER_TABLES = {
			"DBA_SCHEDULER_JOBS(OWNER VARCHAR(128) NOT NULL, JOB_NAME VARCHAR(128) NOT NULL, ENABLED VARCHAR(5), JOB_TYPE VARCHAR(16), "
					+ "JOB_ACTION VARCHAR(4000), NUMBER_OF_ARGUMENTS INT, START_DATE TIMESTAMP, END_DATE TIMESTAMP, REPEAT_INTERVAL VARCHAR(4000), "
					+ "AUTO_DROP VARCHAR(5), COMMENTS VARCHAR(240), PROGRAM_NAME VARCHAR(128), SCHEDULE_NAME VARCHAR(128), "
					+ "LAST_START_DATE TIMESTAMP, NEXT_RUN_DATE TIMESTAMP, LAST_RUN_DURATION DOUBLE, PRIMARY KEY (OWNER, JOB_NAME))",
			"DBA_SCHEDULER_RUNNING_JOBS(OWNER VARCHAR(128), JOB_NAME VARCHAR(128), SESSION_ID BIGINT, ELAPSED_TIME DOUBLE)",
			"DBA_SCHEDULER_JOB_RUN_DETAILS(LOG_ID BIGINT PRIMARY KEY, JOB_NAME VARCHAR(128), OWNER VARCHAR(128), LOG_DATE TIMESTAMP, "
					+ "STATUS VARCHAR(30), ERROR# INT, ACTUAL_START_DATE TIMESTAMP, SESSION_ID VARCHAR(128), ADDITIONAL_INFO VARCHAR(4000))",
			"DBA_SCHEDULER_PROGRAMS(OWNER VARCHAR(128), PROGRAM_NAME VARCHAR(128) NOT NULL)",
			"DBA_SCHEDULER_SCHEDULES(OWNER VARCHAR(128), SCHEDULE_NAME VARCHAR(128) NOT NULL)" };

	/** Name prefix of the SP jobs behind DBMS_JOB jobs. */
	private static final String DBMS_JOB_PREFIX = "INNER_JOB_NAME_";

	/** The step that holds a DBMS_JOB job's "what", and its schedule. */
	private static final String DBMS_JOB_STEP = "INNER_STEP_NAME", DBMS_JOB_SCHEDULE = "INNER_SCHEDULE_NAME";

	/** An anonymous block of DBMS_JOB / DBMS_SCHEDULER calls, with an optional declare section. */
	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*(?:declare\\s+(.*?))?begin\\s+((?:DBMS_JOB|DBMS_SCHEDULER)\\s*\\..*?)\\s*end\\s*;?\\s*");

	/** One call of a block: package, routine, arguments. */
	private static final Pattern CALL = Pattern.compile("(?is)(DBMS_JOB|DBMS_SCHEDULER)\\s*\\.\\s*(\\w+)\\s*\\((.*)\\)");

	/** The parameters, in order, of the routines called with named arguments. */
	private static final Map<String, List<String>> PARAMETERS = Map.of("DBMS_SCHEDULER.CREATE_JOB",
			Arrays.asList("JOB_NAME", "JOB_TYPE", "JOB_ACTION", "NUMBER_OF_ARGUMENTS", "PROGRAM_NAME", "SCHEDULE_NAME",
					"START_DATE", "REPEAT_INTERVAL", "END_DATE", "ENABLED", "AUTO_DROP", "COMMENTS"));

	/** The outer begin ... end of a PL/SQL block run as a step: its statements are run as they are. */
	private static final Pattern PLSQL_BLOCK = Pattern.compile("(?is)\\s*begin\\s+(.*?)\\s*end\\s*;?\\s*");

	/** The jobs running now, by database and job (see {@link #runKey}). */
	private static final Map<String, Run> RUNNING = new ConcurrentHashMap<String, Run>();

	JobSystem() {
	}

	/**
	 * SP_INIT_JOB_SYS(flag): with 1 creates the job system (schema SYSJOB and its tables, owned by the
	 * administrator), keeping what is already there; with 0 removes it with all its jobs, alerts and operators.
	 */
	public static void initJobSystem(Connection connection, int init) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			if (init == 0) {
				statement.execute("drop schema if exists " + JOB_SCHEMA + " cascade");
				return;
			}
			statement.execute("create schema if not exists " + JOB_SCHEMA + " authorization " + StandInDriver.ADMIN_USER);
			for (String table : JOB_TABLES) {
				statement.execute("create table if not exists " + JOB_SCHEMA + "." + table);
			}
		}
	}

	/** SP_CHECK_JOB_SYS(): 1 when the job system has been created (its job table exists), 0 otherwise. */
	public static int jobSystemInstalled(Connection connection) throws SQLException {
		return tableExists(connection, JOB_SCHEMA, "SYSJOBS") ? 1 : 0;
	}

	/**
	 * SP_INIT_DBMS_SCHEDULER_SYS(flag): with 1 creates the DBMS_SCHEDULER job tables, keeping what is already
	 * there; with 0 removes them with their jobs.
	 */
	public static void initSchedulerSystem(Connection connection, int init) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String table : SCHEDULER_TABLES) {
				if (init == 0) {
					statement.execute("drop table if exists " + StandInDriver.CATALOG_SCHEMA + "." + table.substring(0, table.indexOf('(')));
				} else {
					statement.execute("create table if not exists " + StandInDriver.CATALOG_SCHEMA + "." + table);
				}
			}
		}
	}

	// ---------------------------------------------------------------- mail

	/** SP_ADD_MAIL_INFO(login, password, smtp server, email, smtp user, smtp password, need auth): adds a mail account. */
	public static void addMailInfo(Connection connection, String loginName, String loginPassword, String smtpServer, String email,
			String userName, String userPassword, int needAuth) throws SQLException {
		if (count(connection, "select count(*) from SYSJOB.SYSMAILINFO where LOGIN_NAME = ?", loginName) > 0) {
			throw new SQLException("Mail account " + loginName + " already exists", "42000");
		}
		// The account is only stored; this stub sends no mail with it.
		update(connection, "insert into SYSJOB.SYSMAILINFO(LOGIN_NAME, LOGIN_PWD, EMAIL, SMTP_SERVER, NEED_AUTH, USER_NAME, USER_PWD) "
				+ "values (?, ?, ?, ?, ?, ?, ?)", loginName, loginPassword, email, smtpServer, needAuth, userName, userPassword);
	}

	/** SP_DROP_MAIL_INFO(login): drops a mail account. */
	public static void dropMailInfo(Connection connection, String loginName) throws SQLException {
		mustChange(update(connection, "delete from SYSJOB.SYSMAILINFO where LOGIN_NAME = ?", loginName), "Mail account", loginName);
	}

	// ---------------------------------------------------------------- SP jobs

	/**
	 * SP_CREATE_JOB(name, enable, email flag, email operator, email type, net send flag, net send operator, net send
	 * type, description): creates a job owned by the current user.
	 */
	public static void createJob(Connection connection, String name, int enable, int enableEmail, String emailOperator, int emailType,
			int enableNetSend, String netSendOperator, int netSendType, String describe) throws SQLException {
		insertJob(connection, nextId(connection, "SYSJOBS"), name, enable, describe);
		alterJob(connection, name, enable, enableEmail, emailOperator, emailType, enableNetSend, netSendOperator, netSendType, describe);
	}

	private static void insertJob(Connection connection, int id, String name, int enable, String describe) throws SQLException {
		if (count(connection, "select count(*) from SYSJOB.SYSJOBS where NAME = ? or ID = ?", name, id) > 0) {
			throw new SQLException("Job " + name + " already exists", "42000");
		}
		update(connection, "insert into SYSJOB.SYSJOBS(ID, NAME, ENABLE, USERNAME, CREATETIME, DESCRIBE, ENABLE_EMAIL, EMAIL_TYPE, "
				+ "ENABLE_NETSEND, NETSEND_TYPE, DSC_EP_SEQNO) values (?, ?, ?, CURRENT_USER, LOCALTIMESTAMP(0), ?, 0, 0, 0, 0, -1)",
				id, name, enable, describe);
	}

	/** SP_ALTER_JOB(name, ... as SP_CREATE_JOB): changes a job's definition. */
	public static void alterJob(Connection connection, String name, int enable, int enableEmail, String emailOperator, int emailType,
			int enableNetSend, String netSendOperator, int netSendType, String describe) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSJOBS set ENABLE = ?, ENABLE_EMAIL = ?, EMAIL_OPTR_NAME = ?, EMAIL_TYPE = ?, "
				+ "ENABLE_NETSEND = ?, NETSEND_OPTR_NAME = ?, NETSEND_TYPE = ?, DESCRIBE = ? where NAME = ?", enable, enableEmail,
				emailOperator, emailType, enableNetSend, netSendOperator, netSendType, describe, name), "Job", name);
	}

	/** SP_DROP_JOB(name): drops a job with its steps, schedules and running status (its history stays). */
	public static void dropJob(Connection connection, String name) throws SQLException {
		int id = jobId(connection, name);
		for (String table : new String[] { "SYSJOBSTEPS", "SYSJOBSCHEDULES" }) {
			update(connection, "delete from SYSJOB." + table + " where JOBID = ?", id);
		}
		update(connection, "delete from SYSJOB.SYSJOBSTATUS where JOBID = ?", id);
		update(connection, "delete from SYSJOB.SYSJOBS where ID = ?", id);
	}

	/** SP_RENAME_JOB(name, new name). */
	public static void renameJob(Connection connection, String name, String newName) throws SQLException {
		if (count(connection, "select count(*) from SYSJOB.SYSJOBS where NAME = ?", newName) > 0) {
			throw new SQLException("Job " + newName + " already exists", "42000");
		}
		mustChange(update(connection, "update SYSJOB.SYSJOBS set NAME = ? where NAME = ?", newName, name), "Job", name);
	}

	/**
	 * SP_JOB_CONFIG_START(name) / SP_JOB_CONFIG_COMMIT(name): the bracket around a job's changes; each change is
	 * kept as it is made, so they only check that the job is there.
	 */
	public static void configJob(Connection connection, String name) throws SQLException {
		jobId(connection, name);
	}

	/** SP_JOB_SET_EP_SEQNO(name, instance): the DSC instance the job runs on (-1 any). */
	public static void setJobInstance(Connection connection, String name, int seqno) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSJOBS set DSC_EP_SEQNO = ? where NAME = ?", seqno, name), "Job", name);
	}

	/** SP_JOB_SET_RAFT(name, raft group): the raft group the job runs in ('' none). */
	public static void setJobRaft(Connection connection, String name, String raft) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSJOBS set RAFT_NAME = nullif(?, '') where NAME = ?", raft, name), "Job", name);
	}

	/** SP_ENABLE_JOB(name, flag). */
	public static void enableJob(Connection connection, String name, int enable) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSJOBS set ENABLE = ? where NAME = ?", enable, name), "Job", name);
	}

	/**
	 * SP_ADD_JOB_STEP(job, step, type, command, success action, failure action, retry attempts, retry interval, output
	 * file, append flag, next step on success, next step on failure): adds a step after the job's last one.
	 */
	public static void addJobStep(Connection connection, String jobName, String name, int type, String command, int succAction,
			int failAction, int retryAttempts, int retryInterval, String outputFile, int append, String succNextStep,
			String failNextStep) throws SQLException {
		addJobStep(connection, jobName, name, type, command, succAction, failAction, retryAttempts, retryInterval, outputFile, append,
				succNextStep, failNextStep, null);
	}

	/** SP_ADD_JOB_STEP_EX(... as SP_ADD_JOB_STEP, description). */
	public static void addJobStep(Connection connection, String jobName, String name, int type, String command, int succAction,
			int failAction, int retryAttempts, int retryInterval, String outputFile, int append, String succNextStep,
			String failNextStep, String describe) throws SQLException {
		int jobId = jobId(connection, jobName);
		if (count(connection, "select count(*) from SYSJOB.SYSJOBSTEPS where JOBID = ? and NAME = ?", jobId, name) > 0) {
			throw new SQLException("Step " + name + " of job " + jobName + " already exists", "42000");
		}
		update(connection, "insert into SYSJOB.SYSJOBSTEPS(ID, NAME, JOBID, SEQNO, TYPE, COMMAND, SUCC_ACTION, FAIL_ACTION, "
				+ "RETRY_ATTEMPTS, RETRY_INTERVAL, OUTPUT_FILE_PATH, APPEND_FLAG, SUCC_NEXT_STEP, FAIL_NEXT_STEP, DESCRIBE) values "
				+ "(?, ?, ?, (select coalesce(max(SEQNO), 0) + 1 from SYSJOB.SYSJOBSTEPS where JOBID = ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				nextId(connection, "SYSJOBSTEPS"), name, jobId, jobId, type, command, succAction, failAction, retryAttempts,
				retryInterval, outputFile, append, succNextStep, failNextStep, describe);
	}

	/** SP_DROP_JOB_STEP(job, step). */
	public static void dropJobStep(Connection connection, String jobName, String name) throws SQLException {
		mustChange(update(connection, "delete from SYSJOB.SYSJOBSTEPS where JOBID = ? and NAME = ?", jobId(connection, jobName), name),
				"Step", name);
	}

	/**
	 * SP_ADD_JOB_SCHEDULE(job, schedule, enable, type, interval, sub interval, minute interval, start time, end time,
	 * start date, end date, description).
	 */
	public static void addJobSchedule(Connection connection, String jobName, String name, int enable, int type, int freqInterval,
			int freqSubInterval, int freqMinuteInterval, String startTime, String endTime, String startDate, String endDate,
			String describe) throws SQLException {
		int jobId = jobId(connection, jobName);
		if (count(connection, "select count(*) from SYSJOB.SYSJOBSCHEDULES where JOBID = ? and NAME = ?", jobId, name) > 0) {
			throw new SQLException("Schedule " + name + " of job " + jobName + " already exists", "42000");
		}
		update(connection, "insert into SYSJOB.SYSJOBSCHEDULES(ID, NAME, JOBID, ENABLE, TYPE, FREQ_INTERVAL, FREQ_SUB_INTERVAL, "
				+ "FREQ_MINUTE_INTERVAL, START_TIME, END_TIME, DURING_START_DATE, DURING_END_DATE, DESCRIBE) values "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", nextId(connection, "SYSJOBSCHEDULES"), name, jobId, enable, type,
				freqInterval, freqSubInterval, freqMinuteInterval, startTime, endTime, startDate, endDate, describe);
	}

	/** SP_DROP_JOB_SCHEDULE(job, schedule). */
	public static void dropJobSchedule(Connection connection, String jobName, String name) throws SQLException {
		mustChange(update(connection, "delete from SYSJOB.SYSJOBSCHEDULES where JOBID = ? and NAME = ?", jobId(connection, jobName),
				name), "Schedule", name);
	}

	/** SP_RUN_JOB(name): starts the job; it runs in the background (see {@link Run}). */
	public static void runJob(Connection connection, String name) throws SQLException {
		int id = jobId(connection, name);
		List<Step> steps = new ArrayList<Step>();
		// RETRY_ATTEMPTS and RETRY_INTERVAL are not read, so a failed step is never retried as the
		// server's agent would retry it.
		try (PreparedStatement statement = connection.prepareStatement("select NAME, COMMAND, SUCC_ACTION, FAIL_ACTION, SUCC_NEXT_STEP, "
				+ "FAIL_NEXT_STEP from SYSJOB.SYSJOBSTEPS where JOBID = ? order by SEQNO")) {
			statement.setInt(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					steps.add(new Step(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getString(5), rs.getString(6)));
				}
			}
		}
		new Run(connection, "SP", name, String.valueOf(id), steps).start();
	}

	/** SP_STOP_JOB(name): stops the job when it runs. */
	public static void stopJob(Connection connection, String name) throws SQLException {
		int id = jobId(connection, name);
		if (!stop(connection, "SP", name)
				&& update(connection, "update SYSJOB.SYSJOBSTATUS set STATUS = 0 where JOBID = ? and STATUS = 1", id) == 0) {
			throw new SQLException("Job " + name + " is not running", "42000");
		}
	}

	// ---------------------------------------------------------------- alerts and operators

	/** SP_CREATE_ALERT(name, enable, type, error type, error code, delay, additional text). */
	public static void createAlert(Connection connection, String name, int enable, int type, int errType, int errCode, int delay,
			String addText) throws SQLException {
		if (count(connection, "select count(*) from SYSJOB.SYSALERTS where NAME = ?", name) > 0) {
			throw new SQLException("Alert " + name + " already exists", "42000");
		}
		// Alerts are only stored. Nothing here watches for the error or event or notifies an
		// operator, unlike the server's agent.
		update(connection, "insert into SYSJOB.SYSALERTS(ID, NAME, ENABLE, TYPE, ERRTYPE, ERRCODE, DELAYTIME, ADDTEXT) values "
				+ "(?, ?, ?, ?, ?, ?, ?, ?)", nextId(connection, "SYSALERTS"), name, enable, type, errType, errCode, delay, addText);
	}

	/** SP_ALTER_ALERT(name, ... as SP_CREATE_ALERT). */
	public static void alterAlert(Connection connection, String name, int enable, int type, int errType, int errCode, int delay,
			String addText) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSALERTS set ENABLE = ?, TYPE = ?, ERRTYPE = ?, ERRCODE = ?, DELAYTIME = ?, "
				+ "ADDTEXT = ? where NAME = ?", enable, type, errType, errCode, delay, addText, name), "Alert", name);
	}

	/** SP_DROP_ALERT(name): drops the alert and whom it notifies. */
	public static void dropAlert(Connection connection, String name) throws SQLException {
		int id = namedId(connection, "SYSALERTS", "Alert", name);
		update(connection, "delete from SYSJOB.SYSALERTNOTIFICATIONS where ALERTID = ?", id);
		update(connection, "delete from SYSJOB.SYSALERTS where ID = ?", id);
	}

	/** SP_ALERT_ADD_OPERATOR(alert, operator, email flag, net send flag): the alert notifies the operator. */
	public static void addAlertOperator(Connection connection, String alertName, String operatorName, int email, int netSend)
			throws SQLException {
		int alertId = namedId(connection, "SYSALERTS", "Alert", alertName);
		int operatorId = namedId(connection, "SYSOPERATORS", "Operator", operatorName);
		if (count(connection, "select count(*) from SYSJOB.SYSALERTNOTIFICATIONS where ALERTID = ? and OPERATORID = ?", alertId,
				operatorId) > 0) {
			throw new SQLException("Alert " + alertName + " already notifies " + operatorName, "42000");
		}
		update(connection, "insert into SYSJOB.SYSALERTNOTIFICATIONS(ALERTID, OPERATORID, ENABLE_EMAIL, ENABLE_NETSEND) values (?, ?, ?, ?)",
				alertId, operatorId, email, netSend);
	}

	/** SP_ALERT_DROP_OPERATOR(alert, operator). */
	public static void dropAlertOperator(Connection connection, String alertName, String operatorName) throws SQLException {
		mustChange(update(connection, "delete from SYSJOB.SYSALERTNOTIFICATIONS where ALERTID = ? and OPERATORID = ?",
				namedId(connection, "SYSALERTS", "Alert", alertName), namedId(connection, "SYSOPERATORS", "Operator", operatorName)),
				"Notification of", operatorName);
	}

	/** SP_CREATE_OPERATOR(name, enable, email, ip address). */
	public static void createOperator(Connection connection, String name, int enable, String email, String ipAddress) throws SQLException {
		if (count(connection, "select count(*) from SYSJOB.SYSOPERATORS where NAME = ?", name) > 0) {
			throw new SQLException("Operator " + name + " already exists", "42000");
		}
		update(connection, "insert into SYSJOB.SYSOPERATORS(ID, NAME, ENABLE, EMAIL, IPADDR) values (?, ?, ?, ?, ?)",
				nextId(connection, "SYSOPERATORS"), name, enable, email, ipAddress);
	}

	/** SP_ALTER_OPERATOR(name, enable, email, ip address). */
	public static void alterOperator(Connection connection, String name, int enable, String email, String ipAddress) throws SQLException {
		mustChange(update(connection, "update SYSJOB.SYSOPERATORS set ENABLE = ?, EMAIL = ?, IPADDR = ? where NAME = ?", enable, email,
				ipAddress, name), "Operator", name);
	}

	/** SP_DROP_OPERATOR(name): drops the operator and the notifications of it. */
	public static void dropOperator(Connection connection, String name) throws SQLException {
		int id = namedId(connection, "SYSOPERATORS", "Operator", name);
		update(connection, "delete from SYSJOB.SYSALERTNOTIFICATIONS where OPERATORID = ?", id);
		update(connection, "delete from SYSJOB.SYSOPERATORS where ID = ?", id);
	}

	// ---------------------------------------------------------------- DBMS_JOB

	/** DBMS_JOB.SUBMIT(job, what, next date, interval, no parse[, instance]): a new job; gives its number. */
	public static int dbmsJobSubmit(Connection connection, Integer job, String what, Timestamp nextDate, String interval, boolean noParse)
			throws SQLException {
		// no parse is ignored, so what is never parsed at submit time. DBMS_JOB.SUBMIT with no
		// parse FALSE parses it then; here a faulty what fails only when the job runs.
		return dbmsJobIsubmit(connection, nextId(connection, "SYSJOBS"), what, nextDate, interval, noParse);
	}

	public static int dbmsJobSubmit(Connection connection, Integer job, String what, Timestamp nextDate, String interval, boolean noParse,
			int instance) throws SQLException {
		int id = dbmsJobSubmit(connection, job, what, nextDate, interval, noParse);
		setJobInstance(connection, DBMS_JOB_PREFIX + id, instance);
		return id;
	}

	/** DBMS_JOB.ISUBMIT(job, what, next date, interval, no parse): a new job of the given number. */
	public static int dbmsJobIsubmit(Connection connection, int job, String what, Timestamp nextDate, String interval, boolean noParse)
			throws SQLException {
		String name = DBMS_JOB_PREFIX + job;
		insertJob(connection, job, name, 1, null);
		addJobStep(connection, name, DBMS_JOB_STEP, 0, what, 0, 0, 0, 0, null, 0, null, null);
		addJobSchedule(connection, name, DBMS_JOB_SCHEDULE, 1, 1, 0, 0, 0, null, null, null, null, dbmsJobSchedule(nextDate, interval));
		return job;
	}

	/** DBMS_JOB.CHANGE(job, what, next date, interval[, instance]). */
	public static void dbmsJobChange(Connection connection, int job, String what, Timestamp nextDate, String interval) throws SQLException {
		// DBMS_JOB.CHANGE leaves a null what, next date or interval as it was. This stub writes
		// each value as given, so a null what empties the step's command, and runStep then runs
		// "".
		int id = jobId(connection, DBMS_JOB_PREFIX + job);
		update(connection, "update SYSJOB.SYSJOBSTEPS set COMMAND = ? where JOBID = ?", what, id);
		update(connection, "update SYSJOB.SYSJOBSCHEDULES set DESCRIBE = ? where JOBID = ?", dbmsJobSchedule(nextDate, interval), id);
	}

	public static void dbmsJobChange(Connection connection, int job, String what, Timestamp nextDate, String interval, int instance)
			throws SQLException {
		dbmsJobChange(connection, job, what, nextDate, interval);
		setJobInstance(connection, DBMS_JOB_PREFIX + job, instance);
	}

	/** The description of a DBMS_JOB job's schedule: "INTERVAL:x NEXT_DATE:y" (x NULL without an interval). */
	private static String dbmsJobSchedule(Timestamp nextDate, String interval) {
		String next = nextDate == null ? "NULL" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nextDate);
		return "INTERVAL:" + (interval == null || interval.trim().isEmpty() ? "NULL" : interval.trim()) + " NEXT_DATE:" + next;
	}

	/** DBMS_JOB.BROKEN(job, broken): a broken job is disabled. */
	public static void dbmsJobBroken(Connection connection, int job, boolean broken) throws SQLException {
		enableJob(connection, DBMS_JOB_PREFIX + job, broken ? 0 : 1);
	}

	/** DBMS_JOB.REMOVE(job). */
	public static void dbmsJobRemove(Connection connection, int job) throws SQLException {
		dropJob(connection, DBMS_JOB_PREFIX + job);
	}

	/** DBMS_JOB.RUN(job): runs it as SP_RUN_JOB does. */
	public static void dbmsJobRun(Connection connection, int job) throws SQLException {
		runJob(connection, DBMS_JOB_PREFIX + job);
	}

	// ---------------------------------------------------------------- DBMS_SCHEDULER

	/**
	 * DBMS_SCHEDULER.CREATE_JOB(job name, job type, job action, number of arguments, program name, schedule name, start
	 * date, repeat interval, end date, enabled, auto drop, comments), owned by the current user.
	 */
	public static void schedulerCreateJob(Connection connection, String name, String type, String action, Integer arguments,
			String program, String schedule, Timestamp startDate, String repeatInterval, Timestamp endDate, Boolean enabled,
			Boolean autoDrop, String comments) throws SQLException {
		if (count(connection, "select count(*) from SYS.DBA_SCHEDULER_JOBS where OWNER = CURRENT_USER and JOB_NAME = ?", name) > 0) {
			throw new SQLException("Job " + name + " already exists", "42000");
		}
		update(connection, "insert into SYS.DBA_SCHEDULER_JOBS(OWNER, JOB_NAME, ENABLED, JOB_TYPE, JOB_ACTION, NUMBER_OF_ARGUMENTS, "
				+ "START_DATE, END_DATE, REPEAT_INTERVAL, AUTO_DROP, COMMENTS, PROGRAM_NAME, SCHEDULE_NAME) values "
				+ "(CURRENT_USER, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", name, bool(enabled), type, action, arguments == null ? 0 : arguments,
				startDate, endDate, repeatInterval, bool(autoDrop != null ? autoDrop : Boolean.TRUE), comments, program, schedule);
	}

	private static String bool(Boolean value) {
		return value != null && value ? "TRUE" : "FALSE";
	}

	/** DBMS_SCHEDULER.DROP_JOB(name, force, defer): a running job is dropped only with force (and stopped first). */
	public static void schedulerDropJob(Connection connection, String name, boolean force, boolean defer) throws SQLException {
		// defer is ignored. DBMS_SCHEDULER.DROP_JOB with defer TRUE lets a running job finish
		// before it is dropped; this stub stops the job when force is set and refuses otherwise.
		if (RUNNING.containsKey(runKey(connection, "SCHEDULER", name))) {
			if (!force) {
				throw new SQLException("Job " + name + " is running", "42000");
			}
			stop(connection, "SCHEDULER", name);
		}
		// Jobs are matched by name alone across every owner, so same-named jobs of other users are
		// dropped too, whereas DBMS_SCHEDULER resolves an unqualified name in the caller's schema.
		mustChange(update(connection, "delete from SYS.DBA_SCHEDULER_JOBS where JOB_NAME = ?", name), "Job", name);
	}

	/** DBMS_SCHEDULER.ENABLE(name). */
	public static void schedulerEnable(Connection connection, String name) throws SQLException {
		mustChange(update(connection, "update SYS.DBA_SCHEDULER_JOBS set ENABLED = 'TRUE' where JOB_NAME = ?", name), "Job", name);
	}

	/** DBMS_SCHEDULER.DISABLE(name). */
	public static void schedulerDisable(Connection connection, String name) throws SQLException {
		mustChange(update(connection, "update SYS.DBA_SCHEDULER_JOBS set ENABLED = 'FALSE' where JOB_NAME = ?", name), "Job", name);
	}

	/**
	 * DBMS_SCHEDULER.RUN_JOB(name, use current session): runs the job's action, a PL/SQL block or a stored procedure, in
	 * the background.
	 */
	public static void schedulerRunJob(Connection connection, String name, boolean currentSession) throws SQLException {
		String type = null, action = null, owner = null;
		try (PreparedStatement statement = connection.prepareStatement(
				"select JOB_TYPE, JOB_ACTION, OWNER from SYS.DBA_SCHEDULER_JOBS where JOB_NAME = ?")) {
			statement.setString(1, name);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Job " + name + " not found", "42000");
				}
				type = rs.getString(1);
				action = rs.getString(2);
				owner = rs.getString(3);
			}
		}
		// use current session is ignored. DBMS_SCHEDULER.RUN_JOB with TRUE runs the job in the
		// caller's session and returns when it ends; this stub always starts it in the background
		// and returns at once.
		String command = "STORED_PROCEDURE".equalsIgnoreCase(type) ? "call " + action + "()" : action;
		new Run(connection, "SCHEDULER", name, owner, List.of(new Step(name, command, 0, 0, null, null))).start();
	}

	/** DBMS_SCHEDULER.STOP_JOB(name, force). */
	public static void schedulerStopJob(Connection connection, String name, boolean force) throws SQLException {
		if (!stop(connection, "SCHEDULER", name)) {
			throw new SQLException("Job " + name + " is not running", "42000");
		}
	}

	// ---------------------------------------------------------------- running

	/** A step to run: its command and what follows its success or failure. */
	private static final class Step {

		final String name, command, succNext, failNext;

		final int succAction, failAction;

		Step(String name, String command, int succAction, int failAction, String succNext, String failNext) {
			this.name = name;
			this.command = command;
			this.succAction = succAction;
			this.failAction = failAction;
			this.succNext = succNext;
			this.failNext = failNext;
		}
	}

	/**
	 * A job run: its own connection (the administrator's, in the job owner's schema), on which a thread runs the
	 * steps. After a step the success action 0/1 ends the job, 2/3 goes on to the named step or the next one; the
	 * failure action 0/1 ends the job as failed, 2/3 goes on likewise. An SP or DBMS_JOB job (kind SP) writes one
	 * SYSJOBHISTORIES2 row for the run (no step name) and one a step, and its SYSJOBSTATUS row; a DBMS_SCHEDULER job
	 * its DBA_SCHEDULER_RUNNING_JOBS row while it runs and a DBA_SCHEDULER_JOB_RUN_DETAILS row.
	 */
	private static final class Run extends Thread {

		/** The job id of an SP job, the owner of a DBMS_SCHEDULER job. */
		private final String jobIdOrOwner;

		private final String kind, name, key;

		private final List<Step> steps;

		private final Connection own;

		private final long sessionId;

		private volatile Statement current;

		private volatile boolean stopped;

		private final Timestamp start = new Timestamp(System.currentTimeMillis());

		Run(Connection connection, String kind, String name, String jobIdOrOwner, List<Step> steps) throws SQLException {
			super("Job " + name);
			setDaemon(true);
			this.kind = kind;
			this.name = name;
			this.jobIdOrOwner = jobIdOrOwner;
			this.steps = steps;
			this.key = runKey(connection, kind, name);
			String owner = kind.equals("SP") ? queryString(connection, "select USERNAME from SYSJOB.SYSJOBS where ID = ?", jobIdOrOwner) : jobIdOrOwner;
			if (RUNNING.putIfAbsent(key, this) != null) {
				throw new SQLException("Job " + name + " is running", "42000");
			}
			try {
				Properties login = new Properties();
				login.setProperty("user", StandInDriver.ADMIN_USER);
				login.setProperty("password", StandInDriver.getAdminPassword());
				own = new org.h2.Driver().connect("jdbc:h2:file:" + queryString(connection, "select DATABASE_PATH()")
						+ ";MODE=Oracle;AUTO_SERVER=TRUE;NON_KEYWORDS=" + StandInDriver.NON_KEYWORDS, login);
				try (Statement statement = own.createStatement()) {
					statement.execute("set SCHEMA_SEARCH_PATH " + StandInDriver.CATALOG_SCHEMA);
					if (owner != null && count(own, "select count(*) from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME = ?", owner) > 0) {
						statement.execute("set SCHEMA \"" + owner.replace("\"", "\"\"") + "\"");
					}
				}
				sessionId = Long.parseLong(queryString(own, "select SESSION_ID()"));
				if (kind.equals("SP")) {
					update(own, "merge into SYSJOB.SYSJOBSTATUS(JOBID, STATUS, THIS_EXEC_TIME, ELAPSED_TIME, SESSID) key(JOBID) "
							+ "values (?, 1, LOCALTIMESTAMP(0), 0, ?)", Integer.valueOf(jobIdOrOwner), sessionId);
				} else {
					update(own, "insert into SYS.DBA_SCHEDULER_RUNNING_JOBS(OWNER, JOB_NAME, SESSION_ID, ELAPSED_TIME) values (?, ?, ?, 0)",
							owner, name, sessionId);
					update(own, "update SYS.DBA_SCHEDULER_JOBS set LAST_START_DATE = ? where OWNER = ? and JOB_NAME = ?", start, owner, name);
				}
			} catch (SQLException | RuntimeException e) {
				RUNNING.remove(key);
				throw e;
			}
		}

		@Override
		public void run() {
			long begin = start.getTime();
			SQLException failure = null;
			try {
				int execId = 0;
				if (kind.equals("SP")) {
					execId = count(own, "select coalesce(max(EXEC_ID), 0) + 1 from SYSJOB.SYSJOBHISTORIES2");
					update(own, "insert into SYSJOB.SYSJOBHISTORIES2(EXEC_ID, NAME, STEP_NAME, START_TIME, ERRCODE, RETRY_ATTEMPTS, NOTIFIED, "
							+ "DSC_EP_SEQNO, RAFT_NAME) select ?, NAME, NULL, ?, 0, 0, 0, DSC_EP_SEQNO, RAFT_NAME from SYSJOB.SYSJOBS where ID = ?",
							execId, start, Integer.valueOf(jobIdOrOwner));
				}
				int index = 0;
				while (index >= 0 && index < steps.size() && !stopped) {
					Step step = steps.get(index);
					Timestamp stepStart = new Timestamp(System.currentTimeMillis());
					SQLException error = runStep(step);
					if (kind.equals("SP")) {
						update(own, "insert into SYSJOB.SYSJOBHISTORIES2(EXEC_ID, NAME, STEP_NAME, START_TIME, END_TIME, ERRCODE, ERRINFO, "
								+ "RETRY_ATTEMPTS, NOTIFIED, DSC_EP_SEQNO, RAFT_NAME) select ?, NAME, ?, ?, LOCALTIMESTAMP(3), ?, ?, 0, 0, "
								+ "DSC_EP_SEQNO, RAFT_NAME from SYSJOB.SYSJOBS where ID = ?", execId, step.name, stepStart,
								error == null ? 0 : errorCode(error), error == null ? null : error.getMessage(), Integer.valueOf(jobIdOrOwner));
					}
					failure = error;
					int action = error == null ? step.succAction : step.failAction;
					String next = error == null ? step.succNext : step.failNext;
					index = action < 2 ? -1 : next == null || next.isEmpty() ? index + 1 : indexOf(next);
				}
				if (stopped && failure == null) {
					failure = new SQLException("Job " + name + " stopped", "HY008");
				}
				double elapsed = (System.currentTimeMillis() - begin) / 1000.0;
				if (kind.equals("SP")) {
					update(own, "update SYSJOB.SYSJOBHISTORIES2 set END_TIME = LOCALTIMESTAMP(3), ERRCODE = ?, ERRINFO = ? "
							+ "where EXEC_ID = ? and STEP_NAME is null", failure == null ? 0 : errorCode(failure),
							failure == null ? null : failure.getMessage(), execId);
					update(own, "update SYSJOB.SYSJOBSTATUS set STATUS = 0, LAST_EXEC_RESULT = ?, LAST_EXEC_TIME = THIS_EXEC_TIME, "
							+ "THIS_EXEC_TIME = NULL, ELAPSED_TIME = ?, TOTAL_TIME = coalesce(TOTAL_TIME, 0) + ?, SESSID = NULL "
							+ "where JOBID = ?", failure == null ? 1 : 0, elapsed, elapsed, Integer.valueOf(jobIdOrOwner));
				} else {
					update(own, "insert into SYS.DBA_SCHEDULER_JOB_RUN_DETAILS(LOG_ID, JOB_NAME, OWNER, LOG_DATE, STATUS, ERROR#, "
							+ "ACTUAL_START_DATE, SESSION_ID, ADDITIONAL_INFO) values ((select coalesce(max(LOG_ID), 0) + 1 from "
							+ "SYS.DBA_SCHEDULER_JOB_RUN_DETAILS), ?, ?, LOCALTIMESTAMP(3), ?, ?, ?, ?, ?)", name, jobIdOrOwner,
							failure == null ? "SUCCEEDED" : stopped ? "STOPPED" : "FAILED", failure == null ? 0 : errorCode(failure),
							start, String.valueOf(sessionId), failure == null ? null : failure.getMessage());
					update(own, "update SYS.DBA_SCHEDULER_JOBS set LAST_RUN_DURATION = ? where OWNER = ? and JOB_NAME = ?",
							elapsed, jobIdOrOwner, name);
					update(own, "delete from SYS.DBA_SCHEDULER_RUNNING_JOBS where OWNER = ? and JOB_NAME = ?", jobIdOrOwner, name);
				}
			} catch (SQLException e) {
				// the job tables were dropped or changed under the run: nothing is left to record it in
			} finally {
				RUNNING.remove(key);
				try {
					own.close();
				} catch (SQLException e) {
					// closing the run's own connection
				}
			}
		}

		/** Runs a step's command through the stand-in (a PL/SQL block as its statements); its error, or null. */
		private SQLException runStep(Step step) {
			String command = step.command == null ? "" : step.command;
			Matcher block = PLSQL_BLOCK.matcher(command);
			if (block.matches()) {
				command = block.group(1);
			}
			try (Statement statement = new StandInConnection(own).createStatement()) {
				current = statement;
				if (stopped) {
					throw new SQLException("Job " + name + " stopped", "HY008");
				}
				statement.execute(command);
				return null;
			} catch (SQLException e) {
				return stopped ? new SQLException("Job " + name + " stopped", "HY008", e) : e;
			} finally {
				current = null;
			}
		}

		private int indexOf(String stepName) {
			for (int i = 0; i < steps.size(); i++) {
				if (steps.get(i).name.equals(stepName)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Stops the run: the running step is cancelled (again while the run goes on, as a cancel that comes before
		 * the step's statement starts is lost); waits a while for the run to record its end.
		 */
		void halt() {
			stopped = true;
			for (int i = 0; i < 50 && isAlive(); i++) {
				Statement statement = current;
				try {
					if (statement != null) {
						statement.cancel();
					}
					join(200);
				} catch (SQLException e) {
					// the step has ended meanwhile
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** The server's error code of a failed step: negative, as the server's are. */
	private static int errorCode(SQLException e) {
		return e.getErrorCode() > 0 ? -e.getErrorCode() : e.getErrorCode() == 0 ? -1 : e.getErrorCode();
	}

	private static String runKey(Connection connection, String kind, String name) throws SQLException {
		return queryString(connection, "select DATABASE_PATH()") + "/" + kind + "/" + name;
	}

	/** Stops the running job; false when it does not run. */
	private static boolean stop(Connection connection, String kind, String name) throws SQLException {
		Run run = RUNNING.get(runKey(connection, kind, name));
		if (run == null) {
			return false;
		}
		run.halt();
		return true;
	}

	// ---------------------------------------------------------------- the DBMS_JOB / DBMS_SCHEDULER blocks

	@Override
	public boolean takes(String sql) {
		return sql != null && BLOCK.matcher(sql).matches();
	}

	/**
	 * Runs the block's calls one by one as "call PACKAGE.ROUTINE(...)"; a declared variable (DBMS_JOB.SUBMIT's job
	 * number) stands for its value, which SUBMIT sets; named arguments are put in the routine's order.
	 */
	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Matcher block = BLOCK.matcher(sql);
		if (!block.matches()) {
			throw new SQLException("Not a block: " + sql, "42000");
		}
		Map<String, String> variables = new HashMap<String, String>();
		if (block.group(1) != null) {
			for (String declaration : split(block.group(1), ';')) {
				if (!declaration.isEmpty()) {
					variables.put(declaration.split("\\s+")[0].toUpperCase(), "NULL");
				}
			}
		}
		for (String statement : split(block.group(2), ';')) {
			if (statement.isEmpty()) {
				continue;
			}
			Matcher call = CALL.matcher(statement);
			if (!call.matches()) {
				throw new SQLException("Not a DBMS_JOB or DBMS_SCHEDULER call: " + statement, "42000");
			}
			String routine = call.group(1).toUpperCase() + "." + call.group(2).toUpperCase();
			List<String> arguments = split(call.group(3), ',');
			List<String> names = PARAMETERS.get(routine);
			if (names != null && !arguments.isEmpty() && arguments.get(0).contains("=>")) {
				String[] ordered = new String[names.size()];
				Arrays.fill(ordered, "NULL");
				for (String argument : arguments) {
					String[] named = argument.split("=>", 2);
					int at = names.indexOf(named[0].trim().toUpperCase());
					if (at < 0) {
						throw new SQLException("Unknown argument of " + routine + ": " + named[0].trim(), "42000");
					}
					ordered[at] = named[1].trim();
				}
				arguments = Arrays.asList(ordered);
			}
			String result = null;
			StringBuilder h2 = new StringBuilder("call ").append(routine).append("(");
			for (int i = 0; i < arguments.size(); i++) {
				String argument = arguments.get(i);
				String variable = argument.toUpperCase();
				if (variables.containsKey(variable)) {
					argument = variables.get(variable);
					if (i == 0 && routine.equals("DBMS_JOB.SUBMIT")) {
						result = variable;
					}
				}
				h2.append(i == 0 ? "" : ", ").append(argument);
			}
			try (Statement h2Statement = connection.createStatement()) {
				if (h2Statement.execute(h2.append(")").toString()) && result != null) {
					try (ResultSet rs = h2Statement.getResultSet()) {
						if (rs.next()) {
							variables.put(result, rs.getString(1));
						}
					}
				}
			}
		}
		return 0;
	}

	/** The parts of text between the separators outside quotes and parentheses, trimmed. */
	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int depth = 0, from = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int end = text.indexOf(c, i + 1);
				while (c == '\'' && end >= 0 && end + 1 < text.length() && text.charAt(end + 1) == '\'') {
					end = text.indexOf(c, end + 2);
				}
				i = end < 0 ? text.length() : end;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == separator && depth == 0) {
				parts.add(text.substring(from, i).trim());
				from = i + 1;
			}
		}
		String last = text.substring(from).trim();
		if (!last.isEmpty() || !parts.isEmpty() && separator == ',') {
			parts.add(last);
		}
		return parts;
	}

	// ---------------------------------------------------------------- helpers

	private static int jobId(Connection connection, String name) throws SQLException {
		return namedId(connection, "SYSJOBS", "Job", name);
	}

	/** The id of the named row of a SYSJOB table; an error naming what is missing when there is none. */
	private static int namedId(Connection connection, String table, String what, String name) throws SQLException {
		String id = queryString(connection, "select ID from SYSJOB." + table + " where NAME = ?", name);
		if (id == null) {
			throw new SQLException(what + " " + name + " not found", "42000");
		}
		return Integer.parseInt(id);
	}

	private static int nextId(Connection connection, String table) throws SQLException {
		return count(connection, "select coalesce(max(ID), 0) + 1 from SYSJOB." + table);
	}

	private static void mustChange(int rows, String what, String name) throws SQLException {
		if (rows == 0) {
			throw new SQLException(what + " " + name + " not found", "42000");
		}
	}

	private static boolean tableExists(Connection connection, String schemaName, String tableName) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_NAME = ?")) {
			statement.setString(1, schemaName);
			statement.setString(2, tableName);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}
}
