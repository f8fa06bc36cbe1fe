package com.norrolix.manager.dao;

import com.norrolix.manager.model.Restore2;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.manager.model.TableSpaceFile;

import java.util.List;

/**
 * Second restore interface, driven by a single Restore2 settings object instead of many arguments.
 */
public interface IRestore2Dao {
	/**
	 * restore table
	 * @param restore2
	 */
	public void restoreTable(Restore2 restore2);
	/**
	 * builds the DDL for table restore
	 * @param restore2
	 */
	public List<String> buildTableRestoreDDL(Restore2 restore2);
	/**
	 * restore tablespace
	 * @param restore2
     * @param isAct true - rman restore.false - oracle restore.
	 */
	public void restoreTableSpace(Restore2 restore2,boolean isAct);
	/**
	 * builds the DDL for tablespace restore
	 * @param restore2
	 * @param isAct true - rman restore.false - oracle restore. 
	 */
	public List<String> buildTableSpaceRestoreDDL(Restore2 restore2,boolean isAct);
	/**
	 * get the mirror files for restore
	 * @param backupPath
	 */
	public List<RestoreFile> getMirrorFile(String backupPath);
	/**
	 * get the tablspace data files for restore
	 * @param backupPath
	 */
	public List<TableSpaceFile> getTsDataFile(String backupPath);

}
