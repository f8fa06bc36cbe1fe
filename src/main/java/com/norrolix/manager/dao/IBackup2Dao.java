/*
 * Declares backup-set access: a backup directory lookup, filtered listing, create and drop with
 * statement builders, validation, property and monitor lookups, and configuration read and clear.
 * The directory lookup, the listing and the backup builder are marked NO_TRANSACTION. createBackup
 * returns a Backupset, and drop and its builder take an isStorage flag.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.BackupConfig;
import com.norrolix.manager.model.BackupMonitor;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.BackupsetInfo;
import com.norrolix.manager.model.OrderByObject;

import java.util.Date;
import java.util.List;

public interface IBackup2Dao {
	@TransactionType(value="NO_TRANSACTION") 
	public String getBackupDir();
	@TransactionType(value="NO_TRANSACTION") 
	public List<Backupset> getBackups(Backups backups,int level,String levelExpress,int scn,int type,OrderByObject orderBy);
	public Backupset createBackup(Backupset backup);
	@TransactionType(value="NO_TRANSACTION") 
	public String buildBackupDDL(Backupset backup,boolean isStorage);
	public void dropBackup(Backupset backup,boolean isStorage);
	public String buildDropDDL(Backupset backup,boolean isStorage);
	
	public boolean checkBackup(Backupset backup);
	
	/**
	 * The count takes backups, type and a condition string, without the level or scn filters of
	 * getBackups.
	 */
	public int getBackupsCount(Backups backups,int type,String condition);

	public BackupsetInfo getBackupsetProperties(Backupset backupset);
	
	public BackupMonitor getBackupMonitor(String name,Date date);

	public BackupConfig getBackupConfig();
	
	public void clearBackupConfig();
}
