/*
 * Serializable description of one backup set: identity, name and path, numeric type, level and
 * range codes, time and description strings, LSN bounds, sizes and flags. It also links nested
 * parts: a BackupsetDbInfo, a BackupsetTableInfo, a BackupsetFileInfo and a list of child
 * BackupsetInfo objects, so backup sets can form a tree. All members are plain accessors that
 * compute and validate nothing, and every reference field stays null until its setter is called.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.List;

public class BackupsetInfo implements Serializable
{

	private String deviceType;
	private int backupId;
	private String backupName;
	private String backupPath;
	/**
	 * type, level and range are raw int codes; this class defines no constants for them and
	 * accepts any value.
	 */
	private int type;
	private int level;
	private int range;
	private String objName;
	private int objId;
	private String baseName;
	/**
	 * The backup time is kept as a String, not a date type, so its format is whatever the caller
	 * supplied.
	 */
	private String backupTime;
	private String description;
	/**
	 * encryptType and compresseLevel are stored as given, with no range check.
	 */
	private int encryptType;
	private int compresseLevel;
	private boolean withoutLog;
	private long pkgSize;
	/**
	 * beginLSN, endLSN and minTrxStartLSN are stored independently, and nothing here enforces that
	 * beginLSN is no greater than endLSN.
	 */
	private long beginLSN;
	private long endLSN;
	/**
	 * These counts are stored values set by the caller, unlike BackupsetFileInfo, which derives
	 * its counts from list sizes. The two can disagree if only one side is updated.
	 */
	private int bkpNum;
	private int dbfNum;
	private int parallelNum;
	private boolean ddlClone;
	private boolean mppFlag;
	private long minTrxStartLSN;
	private int minExecVer;
	private boolean cumulative;

	private BackupsetDbInfo dbInfo;
	private BackupsetTableInfo tableInfo;

	/**
	 * Children have this same type, so a set can nest further sets. The list is stored and
	 * returned by reference and may be null.
	 */
	private List<BackupsetInfo> subList;

	/**
	 * Holds the file lists for this set. It is null until set, so callers must check it before
	 * reading counts through it.
	 */
	private BackupsetFileInfo fileInfo;

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public int getBackupId()
	{
		return backupId;
	}

	public void setBackupId(int backupId)
	{
		this.backupId = backupId;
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

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getRange()
	{
		return range;
	}

	public void setRange(int range)
	{
		this.range = range;
	}

	public String getObjName()
	{
		return objName;
	}

	public void setObjName(String objName)
	{
		this.objName = objName;
	}

	public int getObjId()
	{
		return objId;
	}

	public void setObjId(int objId)
	{
		this.objId = objId;
	}

	public String getBaseName()
	{
		return baseName;
	}

	public void setBaseName(String baseName)
	{
		this.baseName = baseName;
	}

	public String getBackupTime()
	{
		return backupTime;
	}

	public void setBackupTime(String backupTime)
	{
		this.backupTime = backupTime;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getEncryptType()
	{
		return encryptType;
	}

	public void setEncryptType(int encryptType)
	{
		this.encryptType = encryptType;
	}

	public int getCompresseLevel()
	{
		return compresseLevel;
	}

	public void setCompresseLevel(int compresseLevel)
	{
		this.compresseLevel = compresseLevel;
	}

	public boolean isWithoutLog()
	{
		return withoutLog;
	}

	public void setWithoutLog(boolean withoutLog)
	{
		this.withoutLog = withoutLog;
	}

	public long getPkgSize()
	{
		return pkgSize;
	}

	public void setPkgSize(long pkgSize)
	{
		this.pkgSize = pkgSize;
	}

	public long getBeginLSN()
	{
		return beginLSN;
	}

	public void setBeginLSN(long beginLSN)
	{
		this.beginLSN = beginLSN;
	}

	public long getEndLSN()
	{
		return endLSN;
	}

	public void setEndLSN(long endLSN)
	{
		this.endLSN = endLSN;
	}

	public int getBkpNum()
	{
		return bkpNum;
	}

	public void setBkpNum(int bkpNum)
	{
		this.bkpNum = bkpNum;
	}

	public int getDbfNum()
	{
		return dbfNum;
	}

	public void setDbfNum(int dbfNum)
	{
		this.dbfNum = dbfNum;
	}

	public int getParallelNum()
	{
		return parallelNum;
	}

	public void setParallelNum(int parallelNum)
	{
		this.parallelNum = parallelNum;
	}

	public boolean isDdlClone()
	{
		return ddlClone;
	}

	public void setDdlClone(boolean ddlClone)
	{
		this.ddlClone = ddlClone;
	}

	public boolean isMppFlag()
	{
		return mppFlag;
	}

	public void setMppFlag(boolean mppFlag)
	{
		this.mppFlag = mppFlag;
	}

	public long getMinTrxStartLSN()
	{
		return minTrxStartLSN;
	}

	public void setMinTrxStartLSN(long minTrxStartLSN)
	{
		this.minTrxStartLSN = minTrxStartLSN;
	}

	public int getMinExecVer()
	{
		return minExecVer;
	}

	public void setMinExecVer(int minExecVer)
	{
		this.minExecVer = minExecVer;
	}

	public BackupsetDbInfo getDbInfo()
	{
		return dbInfo;
	}

	public void setDbInfo(BackupsetDbInfo dbInfo)
	{
		this.dbInfo = dbInfo;
	}

	public BackupsetTableInfo getTableInfo()
	{
		return tableInfo;
	}

	public void setTableInfo(BackupsetTableInfo tableInfo)
	{
		this.tableInfo = tableInfo;
	}

	public void setSubList(List<BackupsetInfo> subList)
	{
		this.subList = subList;
	}

	public List<BackupsetInfo> getSubList()
	{
		return subList;
	}

	public void setFileInfo(BackupsetFileInfo fileInfo)
	{
		this.fileInfo = fileInfo;
	}

	public BackupsetFileInfo getFileInfo()
	{
		return fileInfo;
	}

	public void setCumulative(boolean cumulative)
	{
		this.cumulative = cumulative;
	}

	public boolean isCumulative()
	{
		return cumulative;
	}

}
