/*
 * Serializable record of one sub-part of a backup set: its id, name, path, and lists of BKP and
 * DBF entries. Unlike BackupsetFileInfo, dbfNum and bkpNum are stored fields set independently of
 * the lists, so they are not derived from list sizes and can disagree with them. The lists are
 * stored and returned by reference and stay null until set.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.List;

public class BackupsetSub implements Serializable
{

	private int id;
	private int dbfNum;
	private int bkpNum;
	private String backupName;
	private String backupPath;
	/**
	 * There is no archive list here, unlike BackupsetFileInfo.
	 */
	private List<BackupsetBKP> bkpList;
	private List<BackupsetDBF> dbfList;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getDbfNum()
	{
		return dbfNum;
	}

	public void setDbfNum(int dbfNum)
	{
		this.dbfNum = dbfNum;
	}

	public int getBkpNum()
	{
		return bkpNum;
	}

	public void setBkpNum(int bkpNum)
	{
		this.bkpNum = bkpNum;
	}

	public String getBackupName()
	{
		return backupName;
	}

	public void setBackupName(String backupName)
	{
		this.backupName = backupName;
	}

	public String getBackupPath()
	{
		return backupPath;
	}

	public void setBackupPath(String backupPath)
	{
		this.backupPath = backupPath;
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

}
