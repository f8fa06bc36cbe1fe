package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ICommentDao;
import com.norrolix.manager.dao.ICompileDao;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IDependObjectDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.LogFile;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.dashboard.Sess;
import com.norrolix.manager.model.dashboard.SessInfo;
import com.norrolix.manager.model.dashboard.Stat;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server administration through the DAOs the dialogs call, against the database server stand-in:
 * server management (job 17), the dashboard (18), recompile list (22), dependencies (28)
 * and comments (29).
 */
class ServerAdministrationTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connectAsAdministrator() throws Exception {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5472");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create table SYSDBA.ADMIN_ORDERS(ID int)");
		}
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** The table as the navigator's table folder lists it. */
	private static Table table(String name) {
		Schema schema = DaoFactory.getDao(ISchemaDao.class).getSchemas().stream().filter(s -> "SYSDBA".equals(s.getName()))
				.findFirst().orElseThrow();
		return DaoFactory.getDao(ITableDao.class).getTables(schema, 2, true).stream().filter(t -> name.equals(t.getName()))
				.findFirst().orElseThrow();
	}

	/** Job 17: the server manager's checkpoint, status, mode, redo log and archive changes read back. */
	@Test
	void serverManagementChangesTheServerState() {
		IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
		Database database = databaseDao.getDatabase();
		assertEquals("OPEN", database.getInstanceStatus());
		databaseDao.runCheckPoint(database, 30);
		LogFile log = new LogFile();
		log.setPath("SERVER01.log");
		log.setSize(64);
		log.setNewFile(true);
		databaseDao.modifyLogFile(database, List.of(log), List.of());
		databaseDao.changeStatus(database, Database.SYS_STATUS_MOUNT);
		databaseDao.changeMode(database, Database.SYS_MODE_PRIMARY);
		Archive local = new Archive();
		local.setArchType(Archive.ARCH_TYPE_LOCAL);
		local.setArchDest("/arch");
		local.setArchFileSize(128);
		local.setNewArch(true);
		databaseDao.modifyArchive(database, true, List.of(local), List.of());

		Database changed = databaseDao.getDatabase();
		assertEquals("MOUNT", changed.getInstanceStatus());
		assertEquals("PRIMARY", changed.getInstanceMode());
		assertTrue(changed.isArchiveMode());
		assertEquals(30, changed.getCheckPointRate());
		assertFalse(changed.getLastCheckPointTime().isEmpty());
		assertEquals(64, databaseDao.getLogFiles().get(0).getSize());
		assertEquals(128, databaseDao.getArchives().get(0).getArchFileSize());
	}

	@Test
	void dashboardListsTheSessionsAndParameters() {
		IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);
		Stat stat = dashboardDao.getStat();
		List<Sess> sessions = dashboardDao.getSesss();
		assertTrue(sessions.stream().anyMatch(s -> s.getId() == stat.getDbSessionId()), "the dashboard's own session is listed");
		SessInfo info = dashboardDao.getSessInfo(stat.getDbSessionId());
		assertEquals("SYSDBA", info.getUserName());
		assertFalse(dashboardDao.getConfs().isEmpty());
		assertFalse(dashboardDao.getInfos().isEmpty());
	}

	@Test
	void recompileListsOnlyInvalidObjects() {
		assertTrue(DaoFactory.getDao(ICompileDao.class).getCompileObjectList().isEmpty(), "the stand-in's objects are all valid");
	}

	@Test
	void dependencyViewerReadsBothDirections() {
		IDependObjectDao dependDao = DaoFactory.getDao(IDependObjectDao.class);
		String id = String.valueOf(table("ADMIN_ORDERS").getId());
		assertTrue(dependDao.getDependToObjectList(id).isEmpty());
		assertTrue(dependDao.getDependOnObjectList(id).isEmpty());
	}

	@Test
	void commentIsWrittenAndReadBack() {
		ICommentDao commentDao = DaoFactory.getDao(ICommentDao.class);
		Table orders = table("ADMIN_ORDERS");
		commentDao.setComment(orders, "the customer's orders");
		assertEquals("the customer's orders", commentDao.getComment(table("ADMIN_ORDERS")));
	}
}
