/*
 * Declares backup access: listing by route, type and name with int count and skip, a matching
 * count, creation with a builder, two drop forms and a check. The directory lookup, the listing
 * and the builder are marked NO_TRANSACTION.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IBackupDao {
	@TransactionType(value="NO_TRANSACTION") 
	public String getBackupDir();
	@TransactionType(value="NO_TRANSACTION") 
	public List<Backup> getBackups(Backups backups,int backupRoute,String type,String name,int count,int skip,OrderByObject orderBy);
	public void createBackup(Backup backup);
	@TransactionType(value="NO_TRANSACTION") 
	public String buildBackupDDL(Backup backup);
	public void dropBackup(Backup backup,String extra);
	public boolean checkBackup(Backup backup);
	
	public int getBackupsCount(Backups backups,int backupRoute,String type,String name);

	/**
	 * This drop overload takes the identifying fields directly instead of a Backup object.
	 */
	public void dropBackup(String backupName, int backupRoute, String backupPath, String agent, String param);
}
