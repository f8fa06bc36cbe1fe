/*
 * Serializable bean holding database-level properties recorded with a backup set: sizes, flags,
 * two magic numbers, version values, and the name and identifier of a cipher and of a hash. Every
 * member is a plain getter or setter over its own field, with no validation, defaults or derived
 * values. A fresh instance therefore holds zeros, false and null until a caller fills it in.
 * BackupsetInfo holds one of these in its dbInfo field.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class BackupsetDbInfo implements Serializable
{

	/**
	 * Sizes are raw ints and the setters accept any value, including zero or negatives. Nothing
	 * here relates extentSize, pageSize and logPageSize to each other.
	 */
	private int extentSize;
	private int pageSize;
	private int logPageSize;
	private boolean caseSensitive;
	/**
	 * Both magic values are longs that are stored and returned unchanged; nothing in this class
	 * compares or checks them.
	 */
	private long dbMagic;
	private long pmMagic;
	/**
	 * unicodeFlag is an int rather than a boolean, so it can hold more than two states; this class
	 * does not restrict its range.
	 */
	private int unicodeFlag;
	/**
	 * The version appears in two forms, an int dbVersion and a String globalVersion. They are set
	 * independently, with no consistency check between them.
	 */
	private int dbVersion;
	private String globalVersion;
	private boolean enablePolicy;
	private boolean archFlag;
	private int racNode;
	/**
	 * pageCheck, like unicodeFlag and blankPadMode, is an int code accepted as given.
	 */
	private int pageCheck;
	private boolean rlogEncrypt;
	/**
	 * Cipher and hash are each described by a name string and an ID string. The halves are set
	 * separately, so one can be null while the other is filled.
	 */
	private String exCipherName;
	private String exCipherID;
	private String exHashName;
	private String exHashID;
	private boolean lengthInChar;
	private boolean useNewHash;
	private int blankPadMode;

	public int getExtentSize()
	{
		return extentSize;
	}

	public void setExtentSize(int extentSize)
	{
		this.extentSize = extentSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getLogPageSize()
	{
		return logPageSize;
	}

	public void setLogPageSize(int logPageSize)
	{
		this.logPageSize = logPageSize;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public long getDbMagic()
	{
		return dbMagic;
	}

	public void setDbMagic(long dbMagic)
	{
		this.dbMagic = dbMagic;
	}

	public long getPmMagic()
	{
		return pmMagic;
	}

	public void setPmMagic(long pmMagic)
	{
		this.pmMagic = pmMagic;
	}

	public int getUnicodeFlag()
	{
		return unicodeFlag;
	}

	public void setUnicodeFlag(int unicodeFlag)
	{
		this.unicodeFlag = unicodeFlag;
	}

	public int getDbVersion()
	{
		return dbVersion;
	}

	public void setDbVersion(int dbVersion)
	{
		this.dbVersion = dbVersion;
	}

	public String getGlobalVersion()
	{
		return globalVersion;
	}

	public void setGlobalVersion(String globalVersion)
	{
		this.globalVersion = globalVersion;
	}

	public boolean isEnablePolicy()
	{
		return enablePolicy;
	}

	public void setEnablePolicy(boolean enablePolicy)
	{
		this.enablePolicy = enablePolicy;
	}

	public boolean isArchFlag()
	{
		return archFlag;
	}

	public void setArchFlag(boolean archFlag)
	{
		this.archFlag = archFlag;
	}

	public int getRacNode()
	{
		return racNode;
	}

	public void setRacNode(int racNode)
	{
		this.racNode = racNode;
	}

	public int getPageCheck()
	{
		return pageCheck;
	}

	public void setPageCheck(int pageCheck)
	{
		this.pageCheck = pageCheck;
	}

	public boolean isRlogEncrypt()
	{
		return rlogEncrypt;
	}

	public void setRlogEncrypt(boolean rlogEncrypt)
	{
		this.rlogEncrypt = rlogEncrypt;
	}

	public String getExCipherName()
	{
		return exCipherName;
	}

	public void setExCipherName(String exCipherName)
	{
		this.exCipherName = exCipherName;
	}

	public String getExCipherID()
	{
		return exCipherID;
	}

	public void setExCipherID(String exCipherID)
	{
		this.exCipherID = exCipherID;
	}

	public String getExHashName()
	{
		return exHashName;
	}

	public void setExHashName(String exHashName)
	{
		this.exHashName = exHashName;
	}

	public String getExHashID()
	{
		return exHashID;
	}

	public void setExHashID(String exHashID)
	{
		this.exHashID = exHashID;
	}

	public boolean isLengthInChar()
	{
		return lengthInChar;
	}

	public void setLengthInChar(boolean lengthInChar)
	{
		this.lengthInChar = lengthInChar;
	}

	public boolean isUseNewHash()
	{
		return useNewHash;
	}

	public void setUseNewHash(boolean useNewHash)
	{
		this.useNewHash = useNewHash;
	}

	public int getBlankPadMode()
	{
		return blankPadMode;
	}

	public void setBlankPadMode(int blankPadMode)
	{
		this.blankPadMode = blankPadMode;
	}

}
