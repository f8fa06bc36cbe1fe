/*
 * Runs the backup, replication and Data Watch DAOs end to end against a database reached through
 * StandInDriver, with its files in a per-test temporary directory. Each test gets its DAOs from
 * DaoFactory once connect has made its session current. It does its work through those DAOs and
 * through plain SQL sent by the generic IJdbcDao, then reads the results back through the same
 * DAOs' listing and property methods. The replication and Data Watch tests log in once on a second
 * port to obtain a second instance.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IRestore2Dao;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.manager.model.BackupConfig;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.BackupsetInfo;
import com.norrolix.manager.model.BackupWorkDir;
import com.norrolix.manager.model.Restore2;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.model.Mal;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.standin.StandInDriver;
import com.norrolix.tool.Globals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup (listing and work directory, check, delete, restore, configuration), replication (environment, groups,
 * relations, maps) and Data Watch (environment, groups and instances, control, history).
 */
class BackupAndHaEnvStandInTest {

	/**
	 * A new directory per test; it holds the database files and every backup path built with
	 * resolve, so files on disk can be checked directly.
	 */
	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Saved so that close can restore every system property and undo the data directory and
		// password settings.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		// The instance name the replication and Data Watch tests read back, LOCALHOST_5503, ends
		// in this port.
		session.setPort("5503");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// Cleared before the session closes, so no later DAO call can find a closed session as the
		// current one.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** Runs SQL through the program's generic DAO, as the SQL editor and the backup configuration dialog do. */
	private static void run(String... sqls) {
		// Statements run in the order given, each in its own execute call, so a later one can use
		// a table an earlier one created.
		for (String sql : sqls) {
			DaoFactory.getDao(IJdbcDao.class).execute(sql);
		}
	}

	/** A database backup into the work directory is listed there, not in the server's BAK_PATH. */
	@Test
	void databaseBackupListedInWorkDirectory() {
		IBackupDao dao = DaoFactory.getDao(IBackupDao.class);
		Backups backups = new Backups();
		// The server's backup directory, trimmed, becomes the default directory; the assertion
		// only requires that its name ends in bak.
		backups.reset(StringUtil.trimToEmpty(dao.getBackupDir()));
		assertTrue(backups.getDefDir().endsWith("bak"), backups.getDefDir());
		run("create table T_DB(A INT)");
		Backup backup = new Backup();
		backup.setName("DB_FULL_1");
		backup.setRange(1);
		backup.setPath(dataDirectory.resolve("work/DB_FULL_1.bak").toString());
		backup.setDescription("nightly");
		// Range 1 with a path under work: the file is written outside the default directory, so
		// the count over the default list is 0 until bakDir points to work.
		dao.createBackup(backup);
		assertEquals("nightly", backup.getDescription());
		assertEquals(0, dao.getBackupsCount(backups, 1, null, null));
		// Pointing bakDir at the work directory makes the next listing scan it, and the backup is
		// found with the exact path it was written to.
		backups.setBakDir(dataDirectory.resolve("work").toString());
		List<Backup> listed = dao.getBackups(backups, 1, null, null, 0, 0, null);
		assertEquals(List.of("DB_FULL_1", backup.getPath()), List.of(listed.get(0).getName(), listed.get(0).getPath()));
	}

	/** A tablespace backup checks as valid until its file changes; delete removes it from the list and the disk. */
	@Test
	void backupCheckAndDelete() throws Exception {
		IBackupDao dao = DaoFactory.getDao(IBackupDao.class);
		Backup backup = new Backup();
		backup.setName("TS_MAIN_1");
		backup.setRange(2);
		backup.setObjName("MAIN");
		backup.setPath(dataDirectory.resolve("bak2/TS_MAIN_1.bak").toString());
		dao.createBackup(backup);
		// checkBackup is true while the file is present; after the drop the same call on the same
		// object is false.
		assertTrue(dao.checkBackup(backup));
		// Arguments are name, range, an empty third value, object and directory; both the listing
		// entry and the file on disk go, as the two checks below show.
		dao.dropBackup("TS_MAIN_1", 2, "", "MAIN", dataDirectory.resolve("bak2").toString());
		Backups backups = new Backups();
		backups.reset(dataDirectory.resolve("bak2").toString());
		assertEquals(0, dao.getBackupsCount(backups, 2, "MAIN", null));
		assertFalse(Files.exists(dataDirectory.resolve("bak2/TS_MAIN_1.bak")));
		assertFalse(dao.checkBackup(backup));
	}

	/** Second flavour: a table backup set is listed, restoring it brings back the dropped table with its rows; then it is removed. */
	@Test
	void tableBackupRestoredIntoDroppedTable() {
		// Two rows, so the restore can be checked by a row count of 2.
		run("create table T_BAK1(A INT)", "insert into T_BAK1 values(1), (2)");
		IBackup2Dao dao = DaoFactory.getDao(IBackup2Dao.class);
		Backupset set = new Backupset();
		set.setRange(Backupset.RANGE_TAB);
		set.setSchName("SYSDBA");
		set.setObjName("T_BAK1");
		set.setName("TAB_T_BAK1");
		set.setPath(dataDirectory.resolve("bak/TAB_T_BAK1").toString());
		set.setCompresseLevel(1);
		dao.createBackup(set);
		Backups backups = new Backups();
		backups.reset(dataDirectory.resolve("bak").toString());
		// The set is written under bak, so listing that directory with RANGE_TAB and no object
		// filter returns it first.
		assertEquals(List.of("TAB_T_BAK1"), List.of(dao.getBackups(backups, Backupset.RANGE_TAB, null, 0, 0, null).get(0).getName()));
		// The table is dropped before the restore, so the count of 2 below can only come from the
		// backup set.
		run("drop table T_BAK1");
		Restore2 restore = new Restore2();
		restore.setSchName("SYSDBA");
		restore.setTabName("T_BAK1");
		restore.setBakPath(set.getPath());
		restore.setWithConstraint(true);
		DaoFactory.getDao(IRestore2Dao.class).restoreTable(restore);
		SQLResultSet rows = (SQLResultSet) DaoFactory.getDao(IJdbcDao.class).execute("select count(*) from T_BAK1");
		assertEquals(2L, ((Number) rows.next().getValue(0)).longValue());
		// After dropBackup(set, false) the same listing query returns nothing.
		dao.dropBackup(set, false);
		assertTrue(dao.getBackups(backups, Backupset.RANGE_TAB, null, 0, 0, null).isEmpty());
	}

	/** Second flavour: a database backup set is listed under the database's name, as its folder lists it. */
	@Test
	void databaseBackupSetListedUnderDatabaseName() {
		IBackup2Dao dao = DaoFactory.getDao(IBackup2Dao.class);
		Backupset set = new Backupset();
		set.setRange(Backupset.RANGE_DB);
		set.setName("DB_FULL_2");
		set.setPath(dataDirectory.resolve("bak/DB_FULL_2").toString());
		dao.createBackup(set);
		Backups backups = new Backups();
		backups.reset(dataDirectory.resolve("bak").toString());
		// The listing is filtered by the database name read from IDatabaseDao; the set itself was
		// given no object name.
		String database = DaoFactory.getDao(IDatabaseDao.class).getDatabase().getName();
		assertEquals("DB_FULL_2", dao.getBackups(backups, Backupset.RANGE_DB, database, 0, 0, null).get(0).getName());
	}

	/**
	 * Second flavour: a listed table set names its table's schema in its DDL; its properties give its database
	 * (in the database's character set, UTF-8), table, the statements of its dump and its one piece.
	 */
	@Test
	void tableBackupSetProperties() {
		// The primary key and the index give the set constraint and index statements to check in
		// its properties.
		run("create schema HAT", "create table HAT.T_PROP(A INT PRIMARY KEY, B INT)", "create index HAT.I_PROP on HAT.T_PROP(B)");
		IBackup2Dao dao = DaoFactory.getDao(IBackup2Dao.class);
		Backupset set = new Backupset();
		set.setRange(Backupset.RANGE_TAB);
		set.setSchName("HAT");
		set.setObjName("T_PROP");
		set.setName("TAB_T_PROP");
		set.setPath(dataDirectory.resolve("bak/TAB_T_PROP").toString());
		dao.createBackup(set);
		Backups backups = new Backups();
		backups.reset(dataDirectory.resolve("bak").toString());
		// The listed copy is used from here on, so the schema, names and sizes below come from
		// what the listing read back.
		Backupset listed = dao.getBackups(backups, Backupset.RANGE_TAB, null, 0, 0, null).get(0);
		assertEquals("backup table \"HAT\".\"T_PROP\" to \"TAB_T_PROP\";", dao.buildBackupDDL(listed, false));
		BackupsetInfo info = dao.getBackupsetProperties(listed);
		// The user name reads SYSDBA, the connected user, although the table is in schema HAT; the
		// tablespace is MAIN and the table type 0.
		assertEquals(List.of("SYSDBA", "T_PROP", "MAIN", 0), List.of(info.getTableInfo().getUserName(), info.getTableInfo().getTableName(),
				info.getTableInfo().getTsName(), info.getTableInfo().getTableType()));
		assertTrue(info.getTableInfo().getInitSql().contains("TABLE \"HAT\".\"T_PROP\"") && info.getTableInfo().getDidxSql().contains("\"I_PROP\"")
				&& info.getTableInfo().getDconsSql().contains("PRIMARY KEY(\"A\")"), info.getTableInfo().getInitSql());
		// Page size 8192; the single piece is named by the set's path, its length must equal the
		// file's size on disk, and no archives are counted.
		assertEquals(List.of(8192, set.getPath(), dataDirectory.resolve("bak/TAB_T_PROP").toFile().length(), 0), List.of(info.getDbInfo().getPageSize(),
				info.getFileInfo().getBkpList().get(0).getFileName(), info.getFileInfo().getBkpList().get(0).getBkpLen(), info.getFileInfo().getArchNum()));
		// Both the database's charset and the set's unicode flag index Globals.CHARSET_NAME_ARR,
		// so equal names mean the set records the database's encoding.
		int charset = DaoFactory.getDao(IDatabaseDao.class).getDatabase().getCharset();
		assertEquals(List.of("UTF-8", "UTF-8"), List.of(Globals.CHARSET_NAME_ARR[charset], Globals.CHARSET_NAME_ARR[info.getDbInfo().getUnicodeFlag()]));
	}

	/**
	 * A work directory's sets are listed while it is in the node's list; removed from it, they are not, in the same session,
	 * and a set listed before still reads its properties.
	 */
	@Test
	void workDirectoryListedWhileInTheList() {
		IBackup2Dao dao = DaoFactory.getDao(IBackup2Dao.class);
		Backupset set = new Backupset();
		set.setRange(Backupset.RANGE_DB);
		set.setName("DB_WORK");
		set.setPath(dataDirectory.resolve("work/DB_WORK").toString());
		dao.createBackup(set);
		Backups backups = new Backups();
		// The list starts from the server's directory; the work directory is added as entry 1, and
		// removing index 1 later takes away exactly that entry.
		backups.reset(dao.getBackupDir());
		backups.getBakDirList().add(new BackupWorkDir(dataDirectory.resolve("work").toString()));
		assertEquals(1, dao.getBackupsCount(backups, Backupset.RANGE_DB, null));
		backups.getBakDirList().remove(1);
		assertEquals(0, dao.getBackupsCount(backups, Backupset.RANGE_DB, null));
		// The set object still holds its own path, so its properties load though its directory is
		// no longer in the list.
		assertEquals("DB_WORK", dao.getBackupsetProperties(set).getBackupName());
	}

	/** The backup configuration dialog's statements read back as the configuration; clear empties it. */
	@Test
	void backupConfigurationAndClear() {
		// Five statements: device type and format, speed limits, two backup directories, and two
		// settings for channel 1; the reads below check one value of each kind.
		run("BACKUP CONFIGURE DEVICE TYPE DISK FORMAT 'f_%d';", "BACKUP CONFIGURE LIMIT READ SPEED 10 WRITE SPEED 20;",
				"BACKUP CONFIGURE BACKUPDIR ADD '/srv/bak1', '/srv/bak2';", "BACKUP CONFIGURE CHANNEL 1 DEVICE TYPE DISK TO DESTINATION '/srv/ch1';",
				"BACKUP CONFIGURE CHANNEL 1 DEVICE TYPE DISK MAXPIECESIZE 64;");
		IBackup2Dao dao = DaoFactory.getDao(IBackup2Dao.class);
		BackupConfig config = dao.getBackupConfig();
		// Keys are the clause names as written, such as DEVICE TYPE, and values are strings, so
		// WRITE SPEED 20 reads back as "20", while the channel's MAXPIECESIZE 64 reads back as the
		// number 64.
		assertEquals(List.of("DISK", "f_%d", "20"), List.of(config.getBackupConfigs().get("DEVICE TYPE"), config.getBackupConfigs().get("FORMAT"),
				config.getBackupConfigs().get("WRITE SPEED")));
		assertEquals(List.of("/srv/bak1", "/srv/bak2"), config.getBackupDirs());
		assertEquals(List.of("/srv/ch1", 64), List.of(config.getBackupChannelConfigs().get(0).getDestination(),
				config.getBackupChannelConfigs().get(0).getMaxPieceSize()));
		dao.clearBackupConfig();
		assertTrue(dao.getBackupConfig().getBackupConfigs().isEmpty());
	}

	/** Init and clear of the replication and Data Watch systems. */
	@Test
	void replicationAndDataWatchEnvironments() {
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		// After initRPS, with nothing created yet, both the group list and getReplications(null)
		// are empty.
		repDao.initRPS();
		assertTrue(repDao.isRPSEnable());
		assertTrue(DaoFactory.getDao(IReplicationGroupDao.class).getReplicationGroups().isEmpty() && repDao.getReplications(null).isEmpty());
		repDao.clearRPS();
		assertFalse(repDao.isRPSEnable());
		IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		// Data Watch is off in a new database; initDataWatch turns it on and clearDataWatch turns
		// it off again.
		assertFalse(dwDao.isDWEnable());
		dwDao.initDataWatch();
		assertTrue(dwDao.isDWEnable());
		assertTrue(dwDao.getGroup(null, false).isEmpty() && dwDao.getInstance(null, null).isEmpty());
		// With only this session logged in, the one configurable instance is this one, named from
		// its host and port.
		assertEquals(List.of("LOCALHOST_5503"), dwDao.getConfigableInstance());
		// Page 1 of 20 rows with no group filter; a new system has no history, and the count
		// agrees.
		assertTrue(dwDao.getDWHistory(null, 20, 1, null).isEmpty());
		assertEquals(0L, dwDao.getDWHistoryCount(null));
		dwDao.clearDataWatch();
		assertFalse(dwDao.isDWEnable());
	}

	/** The MAL instances: this stand-in database and a second one, made by a login to another port. */
	private List<Mal> twoInstances() {
		// The peer session is closed at once; only its login is needed, after which getMal, run
		// through the current session, lists it second.
		Session peer = new Session();
		peer.setHost("localhost");
		peer.setPort("5504");
		peer.setUserName("SYSDBA");
		peer.setPassword("Secret_1");
		peer.connect();
		peer.close();
		return DaoFactory.getDao(IReplicationDao.class).getMal();
	}

	/** A group, a relation between the two instances with a changed timeout and a timer read back with its schedule, and a table map. */
	@Test
	void replicationGroupRelationAndMap() {
		List<Mal> mals = twoInstances();
		assertEquals(List.of("LOCALHOST_5503", "LOCALHOST_5504"), List.of(mals.get(0).getInstName(), mals.get(1).getInstName()));
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		repDao.initRPS();
		// The group must exist before the relation that refers to it is created.
		ReplicationGroup group = new ReplicationGroup();
		group.setName("RGRP1");
		group.setDesc("first group");
		DaoFactory.getDao(IReplicationGroupDao.class).createReplicationGroup(group);
		Replication rep = new Replication();
		rep.setGroup(group);
		rep.setName("REP1");
		rep.setMInstance(mals.get(0).getInstName());
		rep.setSInstance(mals.get(1).getInstName());
		repDao.createReplication(rep);
		// Two separate reads give one untouched copy and one to edit, so modifyReplication gets
		// the old and new states as different objects.
		Replication loaded = repDao.getReplications(group).get(0);
		Replication changed = repDao.getReplications(group).get(0);
		changed.setRepTimeOut("30");
		Timer timer = new Timer();
		timer.setName("TMR_REP1");
		// A daily timer with interval 1 and a start time; its name and start time are read back
		// below.
		timer.setType(Timer.TIMER_TYPE_EXEC_DAILY);
		timer.setFreqenceInterval(1);
		timer.setDuringStartDate("2026-12-13 02:11:10");
		changed.setTimer(timer);
		// The edited copy goes first and the loaded copy second; the read that follows must show
		// the new timeout and the timer.
		repDao.modifyReplication(changed, loaded);
		loaded = repDao.getReplications(group).get(0);
		assertEquals(List.of("RGRP1", "LOCALHOST_5504", "30", "TMR_REP1", "2026-12-13 02:11:10"),
				List.of(loaded.getGroup().getName(), loaded.getSInstance(), loaded.getRepTimeOut(), loaded.getTimer().getName(),
						loaded.getTimer().getDuringStartDate()));
		// The map pairs mTable T_SRC with sTable T_DST, both in schema SYSDBA, marked read-only.
		ReplicationTable map = new ReplicationTable();
		map.setRep(loaded);
		map.setmSchema("SYSDBA");
		map.setmTable("T_SRC");
		map.setsSchema("SYSDBA");
		map.setsTable("T_DST");
		map.setReadonly(true);
		IReplicationTableDao mapDao = DaoFactory.getDao(IReplicationTableDao.class);
		mapDao.createReplicationTable(map);
		ReplicationTable read = mapDao.getReplicationTables(loaded).get(0);
		assertEquals(List.of("T_SRC", "T_DST"), List.of(read.getmTable(), read.getsTable()));
		assertTrue(read.isReadonly());
	}

	/** A group with a primary and a standby, applied, started, switched over and stopped; its history cleared. */
	@Test
	void dataWatchGroupControlAndHistory() {
		// Called only for its effect: both instances become configurable.
		twoInstances();
		IDataWatchDao dao = DaoFactory.getDao(IDataWatchDao.class);
		dao.initDataWatch();
		DWGroup group = new DWGroup();
		group.setName("GRP_DW1");
		group.setNasfoInterval(10);
		dao.createGroup(group);
		// Every configurable instance joins the group: the one ending in 5503 as primary, the
		// other as standby, both with realtime archiving.
		for (String name : dao.getConfigableInstance()) {
			DWInstance instance = new DWInstance();
			instance.setGroupName("GRP_DW1");
			instance.setName(name);
			instance.setSysMode(name.endsWith("5503") ? DWInstance.SYS_MODE_PRIMARY : DWInstance.SYS_MODE_STANDBY);
			instance.setArchType(DWInstance.ARCH_TYPE_REALTIME);
			dao.createInstance(instance);
		}
		// The calls run apply, start, switch-over and stop, so the group reads back stopped with
		// its configuration marked applied.
		dao.applyConfig(group);
		dao.startUp(group);
		dao.switchOver(group);
		dao.stop(group);
		DWGroup read = dao.getGroup("GRP_DW1", false).get(0);
		assertEquals(List.of(10, DWGroup.STATUS_STOP), List.of(read.getNasfoInterval(), read.getStatus()));
		assertTrue(read.isCfgApplied());
		// After the switch-over the instance on 5504, added as standby, is primary and OPEN, while
		// the one on 5503 keeps its realtime archive type.
		DWInstance primary = dao.getInstance(read, "5504").get(0);
		assertEquals(List.of(DWInstance.SYS_MODE_PRIMARY, "OPEN"), List.of(primary.getSysMode(), primary.getStatus()));
		assertEquals(DWInstance.ARCH_TYPE_REALTIME, dao.getInstance(read, "5503").get(0).getArchType());
		// Setup and the four control calls leave at least five history entries for the group;
		// dropDWHistory(null) then clears all of it, as the count of 0 with a null filter shows.
		assertTrue(dao.getDWHistoryCount(read) >= 5);
		dao.dropDWHistory(null);
		assertEquals(0L, dao.getDWHistoryCount(null));
	}
}
