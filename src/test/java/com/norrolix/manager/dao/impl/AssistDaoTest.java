/*
 * Checks that folder names saved for a job through the assist DAO come back on that job when the
 * agent DAO lists jobs, and that removing them leaves the job with no folders. Each test connects
 * a new session over a temporary data directory and makes it the current session before any DAO
 * call. Teardown clears the current session and restores the system properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IAssistDao;
import com.norrolix.manager.model.Job;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FolderDialog files a job into folders through IAssistDao, and the jobs listing JobsNode loads
 * brings each job back with its folders. The job system is initialised as the agent's init action does; the stand-in
 * has no SP_CREATE_JOB, so the test adds the job's row.
 */
class AssistDaoTest {

	/**
	 * JUnit gives each test a new directory, so the database files written under
	 * StandInDriver.DATA_DIR_PROPERTY never carry over between tests.
	 */
	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// A copy of every system property, put back in close, so the two settings below do not
		// leak into other test classes in the same JVM.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5520");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// Cleared before the session closes, so no later code finds a closed session as the
		// current one.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	@Test
	void jobsAreListedInTheirFolders() throws Exception {
		IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
		// Runs before the insert below, which writes to SYSJOB.SYSJOBS; the row gives the job id 7
		// and name NIGHTLY, so it is the job getJobs(null, ...) returns first.
		agentDao.initAgentSPAndDBMSJob();
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("insert into SYSJOB.SYSJOBS values (7, 'NIGHTLY', 1, 'SYSDBA', null, null, 0, null, 0, 0, null, 0, null, null)");
		}
		IAssistDao assistDao = DaoFactory.getDao(IAssistDao.class);
		// A newly inserted job has no folders yet, and getFolders reports that as null rather than
		// as an empty array.
		Job job = agentDao.getJobs(null, false, false).get(0);
		assertNull(job.getFolders());

		// The second name contains a comma, yet it must read back as one entry, so the list still
		// has exactly two names.
		assistDao.setObjectFolder(new String[] { "daily", "a,b" }, job);
		assertArrayEquals(new String[] { "daily", "a,b" }, agentDao.getJobs(null, false, false).get(0).getFolders());

		assistDao.removeObjectFolder(job);
		// The job is looked up again by the name NIGHTLY with other flags; after removal its
		// folders are null again, not an empty array.
		assertNull(agentDao.getJobs("NIGHTLY", true, false).get(0).getFolders());
	}
}
