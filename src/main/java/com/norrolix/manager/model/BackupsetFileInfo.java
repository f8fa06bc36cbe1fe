/*
 * Serializable holder for the file lists of a backup set under one backup path, with counts
 * derived from the lists rather than stored. The three count methods return 0 for a null list, so
 * callers can read counts before any list is set.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.List;

public class BackupsetFileInfo implements Serializable
{

	private String backupPath;
	private List<BackupsetBKP> bkpList;
	private List<BackupsetDBF> dbfList;
	private List<BackupsetArch> archList;

	/**
	 * The count is read from the list on each call, so it follows later adds or removes on the
	 * stored list; a null list and an empty list both give 0.
	 */
	public int getBkpNum()
	{
		return bkpList == null ? 0 : bkpList.size();
	}

	public int getDbfNum()
	{
		return dbfList == null ? 0 : dbfList.size();
	}

	public int getArchNum()
	{
		return archList == null ? 0 : archList.size();
	}

	public List<BackupsetBKP> getBkpList()
	{
		return bkpList;
	}

	public void setBkpList(List<BackupsetBKP> bkpList)
	{
		this.bkpList = bkpList;
	}

	public List<BackupsetDBF> getDbfList()
	{
		return dbfList;
	}

	public void setDbfList(List<BackupsetDBF> dbfList)
	{
		this.dbfList = dbfList;
	}

	public List<BackupsetArch> getArchList()
	{
		return archList;
	}

	public void setArchList(List<BackupsetArch> archList)
	{
		this.archList = archList;
	}

	public void setBackupPath(String backupPath)
	{
		this.backupPath = backupPath;
	}

	public String getBackupPath()
	{
		return backupPath;
	}

}
