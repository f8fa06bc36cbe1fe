package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ICommentDao;
import com.norrolix.manager.dao.ICompileDao;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IDependObjectDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.CompileDialog;
import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.CompileObject;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.LogFile;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.dashboard.Sess;
import com.norrolix.manager.model.dashboard.Stat;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server administration through the DAOs the dialogs call, against the database server stand-in:
 * server management, the dashboard, compile, dependencies and comments.
 */
class ServerAdministrationTest {

	/**
	 * JUnit gives each test a new empty directory, so no test sees rows or objects left by
	 * another.
	 */
	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connectAsAdministrator() throws Exception {
		// The clone is needed because System.getProperties returns the live object, which the
		// setProperty calls below change; a plain reference would restore nothing.
		previousProperties = (Properties) System.getProperties().clone();
		// Both properties are set before session.connect() so the connection made there sees them.
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5472");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		// The DAOs in these tests take no session argument; this makes the connected session the
		// current one for them.
		SessionContext.setCurrentSession(session);
		try (Statement statement = session.getConnection().createStatement()) {
			// ADMIN_ORDERS exists in every test and is the table the dependency and comment tests
			// read.
			statement.execute("create table SYSDBA.ADMIN_ORDERS(ID int)");
		}
	}

	@AfterEach
	void close() {
		// Cleared before closing, so nothing later finds a closed session as the current one.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** The table as the navigator's table folder lists it. */
	private static Table table(String name) {
		// Only the schema named SYSDBA is kept; orElseThrow throws NoSuchElementException if it is
		// not listed.
		Schema schema = DaoFactory.getDao(ISchemaDao.class).getSchemas().stream().filter(s -> "SYSDBA".equals(s.getName()))
				.findFirst().orElseThrow();
		// Matches the exact table name and throws if the folder does not list it.
		return DaoFactory.getDao(ITableDao.class).getTables(schema, 2, true).stream().filter(t -> name.equals(t.getName()))
				.findFirst().orElseThrow();
	}

	/** The server manager's checkpoint, status, mode, redo log and archive changes read back. */
	@Test
	void serverManagementChangesTheServerState() {
		IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
		Database database = databaseDao.getDatabase();
		assertEquals("OPEN", database.getInstanceStatus());
		// The rate 30 passed here is what getCheckPointRate must return after the other changes.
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

		// The database is read again instead of reusing the object passed in, so the assertions
		// check what the server reports.
		Database changed = databaseDao.getDatabase();
		assertEquals("MOUNT", changed.getInstanceStatus());
		assertEquals("PRIMARY", changed.getInstanceMode());
		assertTrue(changed.isArchiveMode());
		assertEquals(30, changed.getCheckPointRate());
		assertFalse(changed.getLastCheckPointTime().isEmpty());
		assertEquals(64, databaseDao.getLogFiles().get(0).getSize());
		assertEquals(128, databaseDao.getArchives().get(0).getArchFileSize());
	}

	/** The dashboard counts and lists the sessions; a session is closed and a parameter changed. */
	@Test
	void dashboardClosesASessionAndSetsAParameter() {
		IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);
		Session other = new Session();
		other.setHost("localhost");
		other.setPort("5472");
		other.setUserName("SYSDBA");
		other.setPassword("Secret_1");
		// A second connection gives the dashboard a session other than the current one to close.
		other.connect();
		dashboardDao.getStat();
		Stat stat = dashboardDao.getStat();
		List<Sess> sessions = dashboardDao.getSesss();
		// The total must equal the listed sessions, which include both connections.
		assertEquals(sessions.size(), stat.getSessTotal());
		assertTrue(stat.getSqlSel() > 0);
		// Drops the current session's id and takes the highest remaining one; with two sessions
		// that is the other connection, and getAsLong throws if none remains.
		long otherId = sessions.stream().mapToLong(Sess::getId).filter(id -> id != stat.getDbSessionId()).max().getAsLong();
		dashboardDao.closeSess(otherId);
		// A null result shows the closed session is no longer known to the server.
		assertNull(dashboardDao.getSessInfo(otherId));
		other.close();
		assertEquals("1", dashboardDao.setConf("ENABLE_MONITOR", "1"));
		// A parameter name with the info. prefix is refused with DataAccessException rather than
		// set.
		assertThrows(DataAccessException.class, () -> dashboardDao.setConf("info.PAGE_SIZE", "4096"));
	}

	/** A view over a missing table is offered as invalid and fails to compile until the table is there. */
	@Test
	void viewCompilesOnceItsTableIsThere() throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			// FORCE creates the view although ADMIN_LATER does not exist yet, which leaves it
			// invalid.
			statement.execute("create force view SYSDBA.ADMIN_LATE as select * from SYSDBA.ADMIN_LATER");
			ICompileDao compileDao = DaoFactory.getDao(ICompileDao.class);
			List<CompileObject> invalid = compileDao.getCompileObjectList();
			assertEquals("ADMIN_LATE", invalid.get(0).getName());
			// as the compile dialog's OK compiles each object it lists
			Runnable compile = () -> new CompileDialog(invalid) {
				{
					// The instance initializer of the anonymous subclass compiles while the dialog
					// is built, so each run constructs a new dialog and compiles once.
					compileNode(invalid.get(0));
				}
			};
			// The first compile fails because the view's table is still missing.
			assertThrows(DataAccessException.class, compile::run);
			statement.execute("create table SYSDBA.ADMIN_LATER(ID int)");
			// The same runnable succeeds once the table exists, and the invalid list becomes
			// empty.
			compile.run();
			assertTrue(compileDao.getCompileObjectList().isEmpty());
		}
	}

	/** A view depends on the table it reads, a table on the table its foreign key references. */
	@Test
	void dependencyViewerReadsBothDirections() throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create table SYSDBA.ADMIN_CUSTOMERS(ID int primary key)");
			statement.execute("create table SYSDBA.ADMIN_LINES(CUSTOMER_ID int references SYSDBA.ADMIN_CUSTOMERS(ID))");
			statement.execute("create view SYSDBA.ADMIN_BIG as select * from SYSDBA.ADMIN_ORDERS where ID > 100");
		}
		IDependObjectDao dependDao = DaoFactory.getDao(IDependObjectDao.class);
		String id = String.valueOf(table("ADMIN_ORDERS").getId());
		// Joined with no separator, so the string matches only if exactly one object, the view
		// ADMIN_BIG, depends on ADMIN_ORDERS.
		assertEquals("ADMIN_BIG VIEW", dependDao.getDependOnObjectList(id).stream().map(o -> o.getName() + " " + o.getType())
				.collect(Collectors.joining()));
		String lines = String.valueOf(table("ADMIN_LINES").getId());
		// The other direction: the objects ADMIN_LINES depends on, here only the table its foreign
		// key references.
		assertEquals("ADMIN_CUSTOMERS TABLE", dependDao.getDependToObjectList(lines).stream().map(o -> o.getName() + " " + o.getType())
				.collect(Collectors.joining()));
	}

	/**
	 * The comment is read back through a freshly looked-up table, not the object passed to
	 * setComment; its apostrophe must survive the write.
	 */
	@Test
	void commentIsWrittenAndReadBack() {
		ICommentDao commentDao = DaoFactory.getDao(ICommentDao.class);
		Table orders = table("ADMIN_ORDERS");
		commentDao.setComment(orders, "the customer's orders");
		assertEquals("the customer's orders", commentDao.getComment(table("ADMIN_ORDERS")));
	}
}
