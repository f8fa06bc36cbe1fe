/*
 * Carries the options and recorded values of one backup set as plain fields behind getters and
 * setters. Int fields such as type, range, level, deviceType and encryptType are named to match
 * the constant groups at the top, but no setter checks its value against them. Only range is
 * turned into text, by getRangeEn and getRangeCn. clone builds a new instance field by field and
 * shares the list and props references with the source. The two inner classes describe a backup
 * piece and a data file, and each can only be created through an enclosing Backupset.
 */
package com.norrolix.manager.model;

import java.util.List;

public class Backupset extends DatabaseObject {
	/**
	 * Backup type codes 0 to 4; setType accepts any int, so nothing here keeps type inside this
	 * set.
	 */
	public static final int BACKUP_TYPE_FULL = 0;
	public static final int BACKUP_TYPE_INCREMENT = 1;
	public static final int BACKUP_TYPE_TABLE = 2;
	public static final int BACKUP_TYPE_ARCHIVE = 3;
	public static final int BACKUP_TYPE_IMAGE = 4;

	/**
	 * Encryption mode codes; setting ENCRYPT_NO does not clear encryptPassword or encryptCipher,
	 * which keep whatever was last set.
	 */
	public static final int ENCRYPT_NO = 0;
	public static final int ENCRYPT_SIMPLE = 1;
	public static final int ENCRYPT_FULL = 2;

	/**
	 * Scope codes read by getRangeEn and getRangeCn; RANGE_ALL has no case there, so it gives an
	 * empty string, the same as an unknown value.
	 */
	public static final int RANGE_ALL = 0;
	public static final int RANGE_DB = 1;
	public static final int RANGE_TS = 2;
	public static final int RANGE_TAB = 3;
	public static final int RANGE_ARCH = 4;

	/**
	 * Codes named for choosing the base of an incremental backup; baseName, baseBackupSet and
	 * baseDirList are stored separately from incrBaseType, and none of them is cleared when it
	 * changes.
	 */
	public static final int INCR_BASE_BACKUP_NAME = 1;
	public static final int INCR_BASE_BACKUP_SET = 2;
	public static final int INCR_BASE_BACKUP_LATEST = 3;
	public static final int INCR_BASE_BACKUP_DIR = 4;

	/**
	 * Same numbering as the device code in BackupWorkDir, where 1 gets the disk label and 2 the
	 * tape label.
	 */
	public static final int DEVICE_TYPE_DISK = 1;
	public static final int DEVICE_TYPE_TAPE = 2;

	/**
	 * Trace level codes; UNDO is 1 and DO is 2, and traceLevel stores whichever int is set.
	 */
	public static final int TRACE_LEVEL_DO = 2;
	public static final int TRACE_LEVEL_UNDO = 1;

	/**
	 * LEVEL_ONLINE is 0, the int default, so a new Backupset reports the online level until
	 * setLevel is called.
	 */
	public static final int LEVEL_ONLINE = 0;
	public static final int LEVEL_OFFLINE = 1;

	/**
	 * Archive selection codes start at 1, so a fresh archBakType of 0 matches none of them;
	 * archFrom and archUntil are kept as text with no parsing.
	 */
	public static final int ARCH_TYPE_ALL = 1;
	public static final int ARCH_TYPE_LSN = 2;
	public static final int ARCH_TYPE_TIME = 3;

	private String path;
	private boolean format;
	private int type;
	private int level;
	private int range;
	private String schName;
	private String objName;
	private int objId;
	private String baseName;
	/**
	 * Held as text; this class neither parses nor checks its format.
	 */
	private String backupTime;
	private String description;
	private int encryptType;
	private String encryptPassword;
	private String encryptCipher;
	private int compresseLevel;
	private boolean withLog;
	private int deviceType;
	private String deviceParms;
	private String traceFile;
	private int traceLevel;
	private long pkgSize;
	/**
	 * LSN bounds as longs; both stay 0 unless set, and nothing here checks that begin is not after
	 * end.
	 */
	private long beginLSN;
	private long endLSN;
	private int incrBaseType;
	/**
	 * Stored by reference: setBaseDirList keeps the caller's list, and clone hands the same list
	 * to the copy, so a change made through either object shows in both.
	 */
	private List<String> baseDirList;
	private String baseBackupSet;
	/**
	 * The explicit false is the same as the boolean default; it is written out but changes
	 * nothing.
	 */
	private boolean withIndex = false;
	private boolean isParallel;
	/**
	 * Parallel degree and read size are kept as strings exactly as given, with no numeric check
	 * here.
	 */
	private String parallelText;
	private String readSize;
	private boolean ddlClone;
	private boolean cumulative;
	private boolean spfile;

	private int archBakType;
	private String archUntil;
	private String archFrom;
	private boolean archDelete;
	private boolean mppFlag;
	/**
	 * Starts at 0, which none of the NOT_BACKED_UP_* codes below uses, so a new object matches no
	 * such code.
	 */
	private int notBackedUpType = 0;
	public static final int NOT_BACKED_UP_ALL = 1;
	public static final int NOT_BACKED_UP_NUM_TIMES = 2;
	public static final int NOT_BACKED_UP_SINCE_TIME = 3;

	/**
	 * Count and time for the not-backed-up filter are kept as text, whichever NOT_BACKED_UP_* code
	 * is chosen.
	 */
	private String notBackedUpNum;
	private String notBackedUpTime;
	private String taskThreadText;
	private int maxSize;
	/**
	 * Shared by reference with any clone, like baseDirList and fileNameConverts.
	 */
	private BackupsetInfo props;
	private long readSpeed;
	private long writeSpeed;
	/**
	 * Each element is a String array whose layout this class does not define; the list is stored
	 * by reference and shared with clones.
	 */
	private List<String[]> fileNameConverts;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isFormat() {
		return format;
	}

	public void setFormat(boolean format) {
		this.format = format;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRange() {
		return range;
	}

	/**
	 * Returns the short English code for range, for example 2 gives "TS"; RANGE_ALL and unknown
	 * values give "" rather than null.
	 */
	public String getRangeEn() {
		String backupObjectType = "";
		switch (range) {
		case Backupset.RANGE_DB:
			backupObjectType = "DB";
			break;
		case Backupset.RANGE_TS:
			backupObjectType = "TS";
			break;
		case Backupset.RANGE_TAB:
			backupObjectType = "TAB";
			break;
		case Backupset.RANGE_ARCH:
			backupObjectType = "ARCH";
			break;
		}
		return backupObjectType;
	}

	/**
	 * Same mapping as getRangeEn but with Chinese labels; the two switches must list the same
	 * codes so that both give text for the same ranges.
	 */
	public String getRangeCn() {
		String backupObjectType = "";
		switch (range) {
		case Backupset.RANGE_DB:
			backupObjectType = "数据库";
			break;
		case Backupset.RANGE_TS:
			backupObjectType = "表空间";
			break;
		case Backupset.RANGE_TAB:
			backupObjectType = "表";
			break;
		case Backupset.RANGE_ARCH:
			backupObjectType = "归档";
			break;
		}
		return backupObjectType;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getEncryptCipher() {
		return encryptCipher;
	}

	public void setEncryptCipher(String encryptCipher) {
		this.encryptCipher = encryptCipher;
	}

	public int getCompresseLevel() {
		return compresseLevel;
	}

	public void setCompresseLevel(int compresseLevel) {
		this.compresseLevel = compresseLevel;
	}

	public boolean isWithLog() {
		return withLog;
	}

	public void setWithLog(boolean withLog) {
		this.withLog = withLog;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParms() {
		return deviceParms;
	}

	public void setDeviceParms(String deviceParms) {
		this.deviceParms = deviceParms;
	}

	public String getTraceFile() {
		return traceFile;
	}

	public void setTraceFile(String traceFile) {
		this.traceFile = traceFile;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	public long getPkgSize() {
		return pkgSize;
	}

	public void setPkgSize(long pkgSize) {
		this.pkgSize = pkgSize;
	}

	public long getBeginLSN() {
		return beginLSN;
	}

	public void setBeginLSN(long beginLSN) {
		this.beginLSN = beginLSN;
	}

	public long getEndLSN() {
		return endLSN;
	}

	public void setEndLSN(long endLSN) {
		this.endLSN = endLSN;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setIncrBaseType(int incrBaseType) {
		this.incrBaseType = incrBaseType;
	}

	public int getIncrBaseType() {
		return incrBaseType;
	}

	public void setBaseDirList(List<String> baseDirList) {
		this.baseDirList = baseDirList;
	}

	public List<String> getBaseDirList() {
		return baseDirList;
	}

	public void setBaseBackupSet(String baseBackupSet) {
		this.baseBackupSet = baseBackupSet;
	}

	public String getBaseBackupSet() {
		return baseBackupSet;
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing Backupset (outer.new
	 * BackupsetBkp()), although it reads no outer field; it holds a piece's sequence number,
	 * length and file name.
	 */
	public class BackupsetBkp {
		private long bkpSeqno;
		private long bkpLength;
		private String fileName;

		public long getBkpSeqno() {
			return bkpSeqno;
		}

		public void setBkpSeqno(long bkpSeqno) {
			this.bkpSeqno = bkpSeqno;
		}

		public long getBkpLength() {
			return bkpLength;
		}

		public void setBkpLength(long bkpLength) {
			this.bkpLength = bkpLength;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * Non-static inner class like BackupsetBkp, so it too needs an enclosing Backupset; it holds a
	 * data file's sequence number, file name and mirror name.
	 */
	public class BackupsetDbf {
		private long dataFileSeqno;
		private String fileName;
		private String mirrorName;

		public long getDataFileSeqno() {
			return dataFileSeqno;
		}

		public void setDataFileSeqno(long dataFileSeqno) {
			this.dataFileSeqno = dataFileSeqno;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getMirrorName() {
			return mirrorName;
		}

		public void setMirrorName(String mirrorName) {
			this.mirrorName = mirrorName;
		}

	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getSchName() {
		return schName;
	}

	public void setWithIndex(boolean withIndex) {
		this.withIndex = withIndex;
	}

	public boolean isWithIndex() {
		return withIndex;
	}

	/**
	 * The parameter and field are named isParallel while the accessors are setParallel and
	 * isParallel; clone passes the field through this setter.
	 */
	public void setParallel(boolean isParallel) {
		this.isParallel = isParallel;
	}

	public boolean isParallel() {
		return isParallel;
	}

	public void setParallelText(String parallelText) {
		this.parallelText = parallelText;
	}

	public String getParallelText() {
		return parallelText;
	}

	public void setReadSize(String readSize) {
		this.readSize = readSize;
	}

	public String getReadSize() {
		return readSize;
	}

	public void setDdlClone(boolean ddlClone) {
		this.ddlClone = ddlClone;
	}

	public boolean isDdlClone() {
		return ddlClone;
	}

	public boolean isSpfile() {
		return spfile;
	}

	public void setSpfile(boolean spfile) {
		this.spfile = spfile;
	}

	public void setArchBakType(int archBakType) {
		this.archBakType = archBakType;
	}

	public int getArchBakType() {
		return archBakType;
	}

	public void setArchUntil(String archUntil) {
		this.archUntil = archUntil;
	}

	public String getArchUntil() {
		return archUntil;
	}

	public void setArchFrom(String archFrom) {
		this.archFrom = archFrom;
	}

	public String getArchFrom() {
		return archFrom;
	}

	public void setArchDelete(boolean archDelete) {
		this.archDelete = archDelete;
	}

	public boolean isArchDelete() {
		return archDelete;
	}

	public void setMppFlag(boolean mppFlag) {
		this.mppFlag = mppFlag;
	}

	public boolean isMppFlag() {
		return mppFlag;
	}

	public void setNotBackedUpType(int notBackedUpType) {
		this.notBackedUpType = notBackedUpType;
	}

	public int getNotBackedUpType() {
		return notBackedUpType;
	}

	public void setNotBackedUpTime(String notBackedUpTime) {
		this.notBackedUpTime = notBackedUpTime;
	}

	public String getNotBackedUpTime() {
		return notBackedUpTime;
	}

	public void setNotBackedUpNum(String notBackedUpNum) {
		this.notBackedUpNum = notBackedUpNum;
	}

	public String getNotBackedUpNum() {
		return notBackedUpNum;
	}

	/**
	 * Stores the thread setting as raw text, unparsed.
	 */
	public void setTaskThreadText(String taskVal) {
		this.taskThreadText = taskVal;
	}

	public String getTaskThreadText() {
		return taskThreadText;
	}

	public void setProps(BackupsetInfo props) {
		this.props = props;
	}

	public BackupsetInfo getProps() {
		return props;
	}

	public void setCumulative(boolean cumulative) {
		this.cumulative = cumulative;
	}

	public boolean isCumulative() {
		return cumulative;
	}

	public long getReadSpeed() {
		return readSpeed;
	}

	public void setReadSpeed(long readSpeed) {
		this.readSpeed = readSpeed;
	}

	public long getWriteSpeed() {
		return writeSpeed;
	}

	public void setWriteSpeed(long writeSpeed) {
		this.writeSpeed = writeSpeed;
	}

	public List<String[]> getFileNameConverts() {
		return fileNameConverts;
	}

	public void setFileNameConverts(List<String[]> fileNameConverts) {
		this.fileNameConverts = fileNameConverts;
	}

	/**
	 * Builds a new Backupset through setters rather than Object.clone, copying each field declared
	 * here plus the inherited id, name, enable and valid. The copy is shallow: baseDirList,
	 * fileNameConverts and props are the same objects as in the source, so mutating them through
	 * the clone changes the original. Strings and primitives need no deeper copy.
	 */
	@Override
	public Backupset clone() {
		Backupset cloneObj = new Backupset();
		cloneObj.setArchBakType(this.archBakType);
		cloneObj.setArchDelete(this.archDelete);
		cloneObj.setArchFrom(this.archFrom);
		cloneObj.setArchUntil(this.archUntil);
		cloneObj.setBackupTime(this.backupTime);
		cloneObj.setBaseBackupSet(this.baseBackupSet);
		cloneObj.setBaseDirList(this.baseDirList);
		cloneObj.setBaseName(this.baseName);
		cloneObj.setBeginLSN(this.beginLSN);
		cloneObj.setCompresseLevel(this.compresseLevel);
		// The create date is copied from the original.
		cloneObj.setCreateDate(this.createDate);
		cloneObj.setCumulative(this.cumulative);
		cloneObj.setDdlClone(this.ddlClone);
		cloneObj.setDescription(this.description);
		cloneObj.setDeviceParms(this.deviceParms);
		cloneObj.setDeviceType(this.deviceType);
		cloneObj.setEnable(this.enable);
		cloneObj.setEncryptCipher(this.encryptCipher);
		cloneObj.setEncryptPassword(this.encryptPassword);
		cloneObj.setEncryptType(this.encryptType);
		cloneObj.setEndLSN(this.endLSN);
		cloneObj.setId(this.id);
		cloneObj.setIncrBaseType(this.incrBaseType);
		cloneObj.setLevel(this.level);
		cloneObj.setMaxSize(this.maxSize);
		cloneObj.setMppFlag(this.mppFlag);
		cloneObj.setName(this.name);
		cloneObj.setNotBackedUpNum(this.notBackedUpNum);
		cloneObj.setNotBackedUpTime(this.notBackedUpTime);
		cloneObj.setNotBackedUpType(this.notBackedUpType);
		cloneObj.setObjId(this.objId);
		cloneObj.setObjName(this.objName);
		cloneObj.setParallel(this.isParallel);
		cloneObj.setParallelText(this.parallelText);
		cloneObj.setPath(this.path);
		cloneObj.setFormat(this.format);
		cloneObj.setPkgSize(this.pkgSize);
		cloneObj.setProps(this.props);
		cloneObj.setRange(this.range);
		cloneObj.setReadSize(this.readSize);
		cloneObj.setSchName(this.schName);
		cloneObj.setTaskThreadText(this.taskThreadText);
		cloneObj.setTraceFile(this.traceFile);
		cloneObj.setTraceLevel(this.traceLevel);
		cloneObj.setType(this.type);
		cloneObj.setValid(this.valid);
		cloneObj.setWithIndex(this.withIndex);
		cloneObj.setWithLog(this.withLog);
		cloneObj.setReadSpeed(this.readSpeed);
		cloneObj.setWriteSpeed(this.writeSpeed);
		cloneObj.setSpfile(this.spfile);
		cloneObj.setFileNameConverts(this.fileNameConverts);
		return cloneObj;
	}
}
