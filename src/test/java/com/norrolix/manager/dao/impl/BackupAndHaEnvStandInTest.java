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
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 132-134 (backup sets: list and work directory, check, delete) and 137/141 (replication and Data Watch
 * environments). The stand-in makes no backup sets: those statements reach it and come back as the server's error;
 * the replication and Data Watch systems' environments it makes and removes.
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
		assertTrue(dwDao.getGroup(null, false).isEmpty() && dwDao.getInstance(null, null).isEmpty() && dwDao.getConfigableInstance().isEmpty());
		assertTrue(dwDao.getDWHistory(null, 20, 1, null).isEmpty());
		assertEquals(0L, dwDao.getDWHistoryCount(null));
		dwDao.clearDataWatch();
		assertFalse(dwDao.isDWEnable());
	}
}
