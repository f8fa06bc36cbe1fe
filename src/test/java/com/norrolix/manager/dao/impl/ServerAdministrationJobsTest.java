package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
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
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server administration jobs 19-21 and 23-27 through the DAOs their actions and dialogs call. The stand-in has no
 * statistics, trigger switches, package, timer or alias routines: there the statement built is the one sent and
 * the server's error comes back.
 */
class ServerAdministrationJobsTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private Session other;

	private Table orders;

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
		if (other != null) {
			other.close();
		}
		session.close();
		System.setProperties(previousProperties);
	}

	private static void assertServerRefuses(String statement, Executable call) {
		DataAccessException e = assertThrows(DataAccessException.class, call);
		assertTrue(e.getMessage().contains(statement), e.getMessage());
	}

	/** Job 19: a session with an open insert shows as locking the table; killing it reaches the server. */
	@Test
	void lockedObjectsNameTheBlockingSession() throws Exception {
		other = login();
		other.getConnection().setAutoCommit(false);
		other.getConnection().createStatement().execute("INSERT INTO SALES.ORDERS VALUES(1)");

		List<LockedObject> locks = DaoFactory.getDao(ITableDao.class).getLockedObjectList(orders);
		assertEquals(1, locks.size());
		assertEquals("SYSDBA", locks.get(0).getUserName());
		long blocker = locks.get(0).getSessionId();
		assertServerRefuses("SP_CLOSE_SESSION", () -> DaoFactory.getDao(IDashboardDao.class).closeSess(blocker));
	}

	/** Jobs 20, 21: the statistics wizard and the reset action call the server's statistics routines. */
	@Test
	void statisticsRoutinesAreCalled() {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		assertServerRefuses("DBMS_STATS.GATHER_TABLE_STATS(?, ?, NULL, DBMS_STATS.AUTO_SAMPLE_SIZE",
				() -> tableDao.updateTableStatistic(orders, true, false, false));
		assertServerRefuses("DBMS_STATS.GATHER_DATABASE_STATS", DaoFactory.getDao(IDatabaseDao.class)::updateDatabaseStatistic);
		assertServerRefuses("SP_TAB_STAT_DEINIT", () -> tableDao.resetTableStatistic(orders));
	}

	/** Jobs 23-25: the trigger switches and the system and tool package switches. */
	@Test
	void triggerAndPackageSwitches() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		assertServerRefuses("ALTER TABLE \"SALES\".\"ORDERS\" DISABLE ALL TRIGGERS", () -> triggerDao.disableAllTriggers(orders));
		assertServerRefuses("SP_SET_PARA_VALUE(1, 'ENABLE_DDL_TRIGGER', 1)", triggerDao::enableAllEventTrigger);
		assertServerRefuses("SP_CREATE_SYSTEM_PACKAGES(1,'DBMS_LOB')",
				() -> DaoFactory.getDao(ISystemPackageDao.class).changeSystemPackageStatus(new SystemPackage("DBMS_LOB"), true));
		IToolPackageDao toolPackageDao = DaoFactory.getDao(IToolPackageDao.class);
		ToolPackage alias = toolPackageDao.getToolPackages().stream().filter(tp -> tp.getName().equals("ALIAS SYSTEM")).findFirst().get();
		assertServerRefuses("SP_INIT_DTYPE_SYS(1)", () -> toolPackageDao.changeToolPackageStatus(alias, true));
	}

	/** Jobs 26, 27: a timer is created, opened and closed; the alias environment is set up and an alias made. */
	@Test
	void timersAndDataTypeAliases() {
		ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		Timer timer = new Timer();
		timer.setName("NIGHT'LY");
		assertServerRefuses("SP_ADD_TIMER('NIGHT''LY',", () -> timerDao.createTimer(timer));
		assertServerRefuses("SP_OPEN_TIMER('NIGHT''LY')", () -> timerDao.openTimer(timer));
		assertServerRefuses("SP_CLOSE_TIMER('NIGHT''LY')", () -> timerDao.closeTimer(timer));

		IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
		assertServerRefuses("SP_INIT_DTYPE_SYS(1)", aliasDao::initAlias);
		Alias money = new Alias();
		money.setName("MONEY");
		money.setBaseDataType("DECIMAL");
		money.setSize("12");
		money.setScale("2");
		assertEquals("call SP_CREATE_ALIAS('MONEY', 'DECIMAL', 12, 2);", aliasDao.buildAliasCreateDDL(money));
		assertServerRefuses("SP_CREATE_ALIAS(?, ?, ?, ?)", () -> aliasDao.createAlias(money));
	}
}
