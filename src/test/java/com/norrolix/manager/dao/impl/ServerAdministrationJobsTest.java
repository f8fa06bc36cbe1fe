package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ISystemPackageDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.dao.IToolPackageDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.LockedObject;
import com.norrolix.manager.model.SystemPackage;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.ToolPackage;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server administration (sessions, statistics, triggers, system packages, timers, aliases) through the DAOs their
 * actions and dialogs call, against the stand-in.
 */
class ServerAdministrationJobsTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private Session other;

	private Table orders;

	/**
	 * Every call opens a separate session on the same port; the lock test uses one as the second
	 * session.
	 */
	private Session login() {
		Session login = new Session();
		login.setHost("localhost");
		login.setPort("5522");
		login.setUserName("SYSDBA");
		login.setPassword("Secret_1");
		login.connect();
		return login;
	}

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = login();
		SessionContext.setCurrentSession(session);
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		tableDao.executeSql("CREATE SCHEMA SALES");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS(ID INT)");
		orders = tableDao.getTableByName("SALES", "ORDERS");
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		// Only the lock test sets other, so it is null in the remaining tests.
		if (other != null) {
			other.close();
		}
		session.close();
		System.setProperties(previousProperties);
	}

	/** A session with an open insert shows as locking the table; killing it ends the session and its lock. */
	@Test
	void lockedObjectsNameTheBlockingSession() throws Exception {
		other = login();
		// With auto-commit off the insert's transaction stays open, so its lock is still held
		// while the locks are listed.
		other.getConnection().setAutoCommit(false);
		other.getConnection().createStatement().execute("INSERT INTO SALES.ORDERS VALUES(1)");

		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<LockedObject> locks = tableDao.getLockedObjectList(orders);
		assertEquals(1, locks.size());
		assertEquals("SYSDBA", locks.get(0).getUserName());
		// Ending the holder's session releases its lock; other is still closed in close().
		DaoFactory.getDao(IDashboardDao.class).closeSess(locks.get(0).getSessionId());
		assertTrue(tableDao.getLockedObjectList(orders).isEmpty());
	}

	/** A count read back as the SQL editor reads it (the statistics are not shown elsewhere in the program). */
	private static long count(String sql) {
		SQLResultSet rs = (SQLResultSet) DaoFactory.getDao(ITableDao.class).executeSql(sql);
		// Reads the first column of the first row; the cast to Number accepts any numeric column
		// type.
		return ((Number) rs.next().getValue(0)).longValue();
	}

	/** The statistics wizard gathers the table's statistics (read back with its rows); the reset removes them. */
	@Test
	void statisticsAreGatheredAndReset() {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		tableDao.executeSql("INSERT INTO SALES.ORDERS VALUES(7)");
		tableDao.updateTableStatistic(orders, true, false, false);
		DaoFactory.getDao(IDatabaseDao.class).updateDatabaseStatistic();
		// One row was inserted above, so NUM_ROWS reads 1.
		assertEquals(1, count("select NUM_ROWS from SYS.STANDIN_STATISTICS where COLID = -1 and ID = " + orders.getId()));
		tableDao.resetTableStatistic(orders);
		assertEquals(0, count("select count(*) from SYS.STANDIN_STATISTICS where ID = " + orders.getId()));
	}

	/** The table's triggers are switched all at once; the event triggers through their parameter. */
	@Test
	void allTriggersAreSwitched() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		triggerDao.disableAllTriggers(orders);
		triggerDao.disableAllEventTrigger();
		IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);
		// The event triggers are read back through the ENABLE_DDL_TRIGGER parameter as the string
		// "0" or "1"; get() fails the test if the parameter is not listed.
		assertEquals("0", dashboardDao.getConfs().stream().filter(c -> c.getName().equals("ENABLE_DDL_TRIGGER")).findFirst().get().getValue());
		triggerDao.enableAllEventTrigger();
		assertEquals("1", dashboardDao.getConfs().stream().filter(c -> c.getName().equals("ENABLE_DDL_TRIGGER")).findFirst().get().getValue());
	}

	/** A system package is enabled, then disabled, and the list reads its state back. */
	@Test
	void systemPackageIsSwitched() {
		ISystemPackageDao systemPackageDao = DaoFactory.getDao(ISystemPackageDao.class);
		assertTrue(systemPackageDao.changeSystemPackageStatus(new SystemPackage("DBMS_LOB"), true).isEnable());
		assertTrue(systemPackageDao.getSystemPackages().stream().anyMatch(sp -> sp.getName().equals("DBMS_LOB") && sp.isEnable()));
		assertFalse(systemPackageDao.changeSystemPackageStatus(new SystemPackage("DBMS_LOB"), false).isEnable());
	}

	/** The debug system and the scheduler packages are installed; their checks read it back. */
	@Test
	void toolPackagesAreSwitched() {
		IToolPackageDao toolPackageDao = DaoFactory.getDao(IToolPackageDao.class);
		for (ToolPackage tp : toolPackageDao.getToolPackages()) {
			if (tp.getName().equals("DEBUG SYSTEM") || tp.getName().equals("SCHEDULER PACKAGES")) {
				// Both packages start disabled in a fresh data directory.
				assertFalse(tp.isEnable());
				toolPackageDao.changeToolPackageStatus(tp, true);
				// Checks the same object that was passed in, so the call must update it in place.
				assertTrue(tp.isEnable(), tp.getName());
			}
		}
		// Exactly the two packages switched above count here.
		assertEquals(2, toolPackageDao.getToolPackages("", true, 0, 0, null).size());
	}

	/** A timer is created (without a description), closed, opened and dropped. */
	@Test
	void timerIsCreatedSwitchedAndDropped() {
		ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		Timer timer = new Timer();
		// The single quote must be escaped in the generated SQL (doubled in a string literal) and
		// in the name filter used below.
		timer.setName("NIGHT'LY");
		timer.setType(2);
		timer.setFreqenceInterval(1);
		timer.setStartTime("23:00:00");
		timer.setDuringStartDate("2026-12-12");
		timer.setEnable(true);
		timerDao.createTimer(timer);
		timerDao.closeTimer(timer);
		Timer read = timerDao.getTimers("NIGHT'LY", true, false, 0, 0).get(0);
		assertEquals("23:00:00", read.getStartTime());
		// No description was set, and it reads back as the empty string, not null.
		assertEquals("", read.getDescription());
		assertFalse(read.isEnable());
		timerDao.openTimer(timer);
		// The only timer, so get(0) is the one created above.
		assertTrue(timerDao.getTimers().get(0).isEnable());
		timerDao.dropTimer(timer);
		assertTrue(timerDao.getTimers().isEmpty());
	}

	/** The alias environment is set up, an alias made and listed; clearing the environment removes it. */
	@Test
	void dataTypeAliasEnvironmentAndAlias() {
		IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
		aliasDao.initAlias();
		assertTrue(aliasDao.isAliasEnable());
		Alias money = new Alias();
		money.setName("MONEY");
		money.setBaseDataType("DECIMAL");
		money.setSize("12");
		money.setScale("2");
		aliasDao.createAlias(money);
		Alias listed = aliasDao.getAlias().get(0);
		// Compared as one list so a failure shows every field; List.of rejects null elements, so
		// none of the five values may be null.
		assertEquals(List.of("MONEY", "DECIMAL", "12", "2", money.getId()),
				List.of(listed.getName(), listed.getBaseDataType(), listed.getSize(), listed.getScale(), listed.getId()));
		aliasDao.clearAlias();
		assertFalse(aliasDao.isAliasEnable());
		assertTrue(aliasDao.getAlias().isEmpty());
	}
}
