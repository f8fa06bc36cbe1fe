/*
 * Stands in for the database server's agent (job scheduler) environment routines: SP_INIT_JOB_SYS(flag), which
 * creates (1) or removes (0) the job system of SP jobs and DBMS_JOB jobs (schema SYSJOB: jobs, steps, schedules,
 * histories, running status, alerts, operators, mail accounts), SP_CHECK_JOB_SYS(), which tells whether it is
 * there, and SP_INIT_DBMS_SCHEDULER_SYS(flag), which creates or removes the DBMS_SCHEDULER job tables (SYS.DBA_SCHEDULER_*).
 * Only the tables and columns the program reads are made; the job-changing routines (SP_CREATE_JOB, ...) are not
 * stood in for. The stand-in catalog (standin/catalog.sql) declares these as H2 aliases of the static methods.
 */
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class JobSystem {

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

	private JobSystem() {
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
