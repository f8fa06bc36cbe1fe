package com.norrolix.manager.dao;

import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.RestoreFile;

import java.util.List;

/**
 * Restore interface where each run method has a matching builder returning the same statements as
 * text.
 */
public interface IRestoreDao {
	/**
	 * @param backupPath
	 */
	public List<RestoreFile> getRestoreFile(String backupPath);
	/**
	 * restore table
	 * 
	 * @param backup
	 * @param ifRestore
	 * @param databaseName
	 * @param tableName
	 * @param restoreFiles
	 */
	public void restoreTable(Backup backup, boolean ifRestore, String databaseName, String tableName, List<RestoreFile> restoreFiles);

	/**
	 * builds the DDL for table restore
	 * @param backup
	 * @param ifRestore
	 * @param databaseName
	 * @param tableName
	 * @param restoreFiles
	 */
	public String buildTableRestoreDDL(Backup backup, boolean ifRestore, String databaseName, String tableName, List<RestoreFile> restoreFiles);

	/**
	 * restore tablespace
	 * @param backup
	 * @param ifRestore
	 * @param storagePoolPath
	 * @param databaseName
	 * @param restoreFiles
	 * @param mFiles
	 * @param tsFiles
	 */
	public void restoreTableSpace(Backup backup, boolean ifRestore, String storagePoolPath, String databaseName,
			List<RestoreFile> restoreFiles, List<RestoreFile> mFiles, List<RestoreFile> tsFiles);

	/**
	 * builds the DDL for tablespace restore
	 * @param backup
	 * @param ifRestore
	 * @param storagePoolPath
	 * @param databaseName
	 * @param restoreFiles
	 * @param mFiles
	 * @param tsFiles
	 */
	public List<String> buildTableSpaceRestoreDDL(Backup backup, boolean ifRestore, String storagePoolPath, String databaseName,
			List<RestoreFile> restoreFiles, List<RestoreFile> mFiles, List<RestoreFile> tsFiles);

	/**
	 * restore database
	 * @param backup
	 * @param ifRestore
	 * @param storagePoolPath
	 * @param databaseName
	 * @param restoreFiles
	 * @param mFiles
	 * @param tsFiles
	 */
	public void restoreDatabase(Backup backup, boolean ifRestore, String storagePoolPath, String databaseName,
			List<RestoreFile> restoreFiles, List<RestoreFile> mFiles, List<RestoreFile> tsFiles);

	/**
	 * builds the DDL for database restore
	 * @param backup
	 * @param ifRestore
	 * @param storagePoolPath
	 * @param databaseName
	 * @param restoreFiles
	 * @param mFiles
	 * @param tsFiles
	 */
	public String buildDatabaseRestoreDDL(Backup backup, boolean ifRestore, String storagePoolPath, String databaseName,
			List<RestoreFile> restoreFiles, List<RestoreFile> mFiles, List<RestoreFile> tsFiles);
}
