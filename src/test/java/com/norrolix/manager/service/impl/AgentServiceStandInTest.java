package com.norrolix.manager.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.AgentMail;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 121, 123, 125-128: the agent actions and editors call the agent service, which picks the SQL by the job's
 * type (1 SP job, 2 DBMS_SCHEDULER, 3 DBMS_JOB). The stand-in makes the job system's environment (SYSJOB schema) but
 * has no SP_ job procedures, so what changes jobs comes back as the server's error.
 */
class AgentServiceStandInTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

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
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private static Job job(int type, String name) {
		Job job = new Job();
		job.setType(type);
		job.setName(name);
		job.setId("12");
		return job;
	}

	/** Job 121: after the init the navigator's check finds the environment on and the listings read; the clear turns it off. */
	@Test
	void agentEnvironment() {
		IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
		assertFalse(agentDao.isAgentEnableSPAndDBMSJob());
		agentDao.initAgentSPAndDBMSJob();
		assertTrue(agentDao.isAgentEnableSPAndDBMSJob());
		assertTrue(ServiceLocator.getService(IAgentService.class).getJobSPList(null, false).isEmpty());
		assertTrue(agentDao.getAlerts(null, false).isEmpty() && agentDao.getOperators(null, false).isEmpty());
		agentDao.clearAgentSPAndDBMSJob();
		assertFalse(agentDao.isAgentEnableSPAndDBMSJob());
		agentDao.initAgentDBMSScheduler();
		assertTrue(agentDao.isAgentEnableDBMSScheduler());
		assertEquals(0, agentDao.getJobRunningStatusCountDBMSScheduler(null));
	}

	/** Job 123: the mail accounts that changed are dropped and added again, one call a line. */
	@Test
	void agentConfig() {
		IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
		AgentMail mail = new AgentMail();
		mail.setLoginName("dba");
		mail.setLoginPwd("pw");
		mail.setSmtpServer("smtp.example.org");
		mail.setEmail("dba@example.org");
		mail.setSmtpNeedAuth(false);
		Agent origin = new Agent();
		origin.setMailList(List.of(mail));
		AgentMail changed = new AgentMail();
		changed.setLoginName("dba");
		changed.setLoginPwd("pw");
		changed.setSmtpServer("mail.example.org");
		changed.setEmail("dba@example.org");
		changed.setSmtpNeedAuth(false);
		Agent agent = new Agent();
		agent.setMailList(List.of(changed));
		assertEquals("", agentDao.buildAgentConfigDDL(origin, origin));
		String ddl = agentDao.buildAgentConfigDDL(agent, origin);
		String[] lines = ddl.split(StringUtil.LINE_SEPARATOR);
		assertEquals("call SP_DROP_MAIL_INFO('dba');", lines[0]);
		assertTrue(lines[1].startsWith("call SP_ADD_MAIL_INFO('dba', 'pw', 'mail.example.org', 'dba@example.org', "), ddl);
		assertThrows(DataAccessException.class, () -> agentDao.configAgent(agent, origin));
	}

	/** Job 125: the enable flag changes only when the server took the call. */
	@Test
	void jobEnable() {
		IAgentService service = ServiceLocator.getService(IAgentService.class);
		Job job = job(1, "NIGHTLY");
		job.setEnable(false);
		DataAccessException e = assertThrows(DataAccessException.class, () -> service.enableJob(job));
		assertTrue(e.getMessage().contains("SP_ENABLE_JOB"), e.getMessage());
		Job scheduled = job(2, "PURGE");
		scheduled.setEnable(true);
		assertThrows(DataAccessException.class, () -> service.disableJob(scheduled));
		assertTrue(scheduled.isEnable() && !job.isEnable());
	}

	/** Job 126: run and stop statements by job type. */
	@Test
	void jobRunAndStop() {
		IAgentService service = ServiceLocator.getService(IAgentService.class);
		assertEquals("call SP_RUN_JOB('NIGHTLY');", service.buildExecuteJobDDL(job(1, "NIGHTLY")));
		assertEquals("call SP_STOP_JOB('NIGHTLY');", service.buildStopJobDDL(job(1, "NIGHTLY")));
		assertEquals("call DBMS_JOB.RUN(12);", service.buildExecuteJobDDL(job(3, "INNER_JOB_NAME_12")));
		assertTrue(service.buildExecuteJobDDL(job(2, "PURGE")).contains("DBMS_SCHEDULER.RUN_JOB"));
		assertEquals("", service.buildExecuteJobDDL(job(0, "UNKNOWN")));
		assertThrows(DataAccessException.class, () -> service.executeJob(job(1, "NIGHTLY")));
	}

	/** Jobs 127 and 128: history and running status read the job system's tables. */
	@Test
	void jobHistoryAndRunningStatus() throws SQLException {
		IAgentService service = ServiceLocator.getService(IAgentService.class);
		DataAccessException history = assertThrows(DataAccessException.class, () -> service.getJobHistoryCount(job(1, "NIGHTLY")));
		assertTrue(history.getMessage().contains("SYSJOBHISTORIES2"), history.getMessage());
		assertTrue(service.getJobHistory(job(0, "UNKNOWN"), 10, 1).isEmpty());
		DataAccessException status = assertThrows(DataAccessException.class, () -> service.getJobRunningStatusList(job(1, "NIGHTLY"), 10, 1));
		assertTrue(status.getMessage().contains("SYSJOBSTATUS"), status.getMessage());
		// The Job folder's editors pass a job carrying only the type: all jobs are listed.
		DaoFactory.getDao(IAgentDao.class).initAgentSPAndDBMSJob();
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("insert into SYSJOB.SYSJOBS(ID, NAME, ENABLE) values (1, 'NIGHTLY', 1)");
		}
		assertEquals(1, service.getJobRunningStatusList(job(1, null), 10, 1).size());
	}
}
