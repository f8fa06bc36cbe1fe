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
import com.norrolix.manager.dao.IBackupDao;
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
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 132-134 (backup sets: list and work directory, check, delete), 137-139 (replication environment, groups,
 * relations, maps) and 141-144 (Data Watch environment, groups and instances, control, history).
 */
class BackupAndHaEnvStandInTest {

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
		session.setPort("5503");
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

	/** Job 132: the backups node takes the server's BAK_PATH (none here) as the default work directory, then lists from the chosen one. */
	@Test
	void backupListAndWorkDirectory() {
		IBackupDao dao = DaoFactory.getDao(IBackupDao.class);
		Backups backups = new Backups();
		backups.reset(StringUtil.trimToEmpty(dao.getBackupDir()));
		assertEquals("", backups.getDefDir());
		backups.reset("/srv/bak");
		assertEquals(1, backups.getBakDirList().size());
		assertEquals("/srv/bak", backups.getBakDirList().get(0).getBakDir());
		backups.setBakDir("/srv/bak2");
		DataAccessException e = assertThrows(DataAccessException.class, () -> dao.getBackupsCount(backups, 0, null, null));
		assertTrue(e.getMessage().contains("SP_GET_ALL_BAK_INFO('/srv/bak2','/srv/bak')"), e.getMessage());
	}

	/** Jobs 133 and 134: check and delete name the backup set's path and name. */
	@Test
	void backupCheckAndDelete() {
		IBackupDao dao = DaoFactory.getDao(IBackupDao.class);
		Backup backup = new Backup();
		backup.setName("DB_FULL_1");
		backup.setPath("/srv/bak/DB_FULL_1");
		DataAccessException check = assertThrows(DataAccessException.class, () -> dao.checkBackup(backup));
		assertTrue(check.getMessage().contains("SF_BAK_FILE_CHECK('/srv/bak/DB_FULL_1')"), check.getMessage());
		DataAccessException drop = assertThrows(DataAccessException.class, () -> dao.dropBackup("DB_FULL_1", 2, "", "MAIN", "/srv/bak"));
		assertTrue(drop.getMessage().contains("SF_BAK_LST_INIT"), drop.getMessage());
	}

	/** Jobs 137 and 141: init and clear of the replication and Data Watch systems. */
	@Test
	void replicationAndDataWatchEnvironments() {
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		repDao.initRPS();
		assertTrue(repDao.isRPSEnable());
		assertTrue(DaoFactory.getDao(IReplicationGroupDao.class).getReplicationGroups().isEmpty() && repDao.getReplications(null).isEmpty());
		repDao.clearRPS();
		assertFalse(repDao.isRPSEnable());
		IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		assertFalse(dwDao.isDWEnable());
		dwDao.initDataWatch();
		assertTrue(dwDao.isDWEnable());
		assertTrue(dwDao.getGroup(null, false).isEmpty() && dwDao.getInstance(null, null).isEmpty());
		assertEquals(List.of("LOCALHOST_5503"), dwDao.getConfigableInstance());
		assertTrue(dwDao.getDWHistory(null, 20, 1, null).isEmpty());
		assertEquals(0L, dwDao.getDWHistoryCount(null));
		dwDao.clearDataWatch();
		assertFalse(dwDao.isDWEnable());
	}

	/** The MAL instances: this stand-in database and a second one, made by a login to another port. */
	private List<Mal> twoInstances() {
		Session peer = new Session();
		peer.setHost("localhost");
		peer.setPort("5504");
		peer.setUserName("SYSDBA");
		peer.setPassword("Secret_1");
		peer.connect();
		peer.close();
		return DaoFactory.getDao(IReplicationDao.class).getMal();
	}

	/** Jobs 138 and 139: a group, a relation between the two instances with a changed timeout, and a table map. */
	@Test
	void replicationGroupRelationAndMap() {
		List<Mal> mals = twoInstances();
		assertEquals(List.of("LOCALHOST_5503", "LOCALHOST_5504"), List.of(mals.get(0).getInstName(), mals.get(1).getInstName()));
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		repDao.initRPS();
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
		Replication loaded = repDao.getReplications(group).get(0);
		Replication changed = repDao.getReplications(group).get(0);
		changed.setRepTimeOut("30");
		repDao.modifyReplication(changed, loaded);
		loaded = repDao.getReplications(group).get(0);
		assertEquals(List.of("RGRP1", "LOCALHOST_5504", "30"), List.of(loaded.getGroup().getName(), loaded.getSInstance(), loaded.getRepTimeOut()));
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

	/** Jobs 142-144: a group with a primary and a standby, applied, started, switched over and stopped; its history cleared. */
	@Test
	void dataWatchGroupControlAndHistory() {
		twoInstances();
		IDataWatchDao dao = DaoFactory.getDao(IDataWatchDao.class);
		dao.initDataWatch();
		DWGroup group = new DWGroup();
		group.setName("GRP_DW1");
		group.setNasfoInterval(10);
		dao.createGroup(group);
		for (String name : dao.getConfigableInstance()) {
			DWInstance instance = new DWInstance();
			instance.setGroupName("GRP_DW1");
			instance.setName(name);
			instance.setSysMode(name.endsWith("5503") ? DWInstance.SYS_MODE_PRIMARY : DWInstance.SYS_MODE_STANDBY);
			instance.setArchType(DWInstance.ARCH_TYPE_REALTIME);
			dao.createInstance(instance);
		}
		dao.applyConfig(group);
		dao.startUp(group);
		dao.switchOver(group);
		dao.stop(group);
		DWGroup read = dao.getGroup("GRP_DW1", false).get(0);
		assertEquals(List.of(10, DWGroup.STATUS_STOP), List.of(read.getNasfoInterval(), read.getStatus()));
		assertTrue(read.isCfgApplied());
		DWInstance primary = dao.getInstance(read, "5504").get(0);
		assertEquals(List.of(DWInstance.SYS_MODE_PRIMARY, "OPEN"), List.of(primary.getSysMode(), primary.getStatus()));
		assertTrue(dao.getDWHistoryCount(read) >= 5);
		dao.dropDWHistory(null);
		assertEquals(0L, dao.getDWHistoryCount(null));
	}
}
