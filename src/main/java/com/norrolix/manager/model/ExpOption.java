/*
 * Gathers the options for one database export as plain fields, plus import file names. These cover
 * connection details, dump and log paths, the scope of objects and rows, per-kind include
 * switches, compression, encryption, file splitting, parallelism, a flashback point, fast-load
 * tuning, schema/table/tablespace remapping and conflict handling. Callers fill it through setters
 * and read it back through getters. No method validates or parses values, so numeric settings kept
 * as strings stay exactly as given and unset ones stay null. clone builds a field-by-field copy
 * whose scalar fields change independently of the original; only the impFiles array is shared.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/** 数据库导出选项
  */
public class ExpOption implements Serializable{
	/**
	 * Fixed at 1, so Java serialization treats instances written before a compatible field change
	 * as the same class version instead of deriving a new ID from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String loginName;
	/**
	 * Held as a plain String and copied by reference in clone, so the clone carries the same
	 * password text.
	 */
	private String loginPwd;
	private String host;
	/**
	 * Primitive int, so an unset port reads as 0 rather than null; no range check is done here.
	 */
	private int port;
	
	/**
	 * Directory and file name are kept apart; nothing in this class joins them into one path.
	 */
	private String dmpDir;
	
	private String dmpFile;

	/**
	 * Unlike dmpFile this holds several names; clone shares the array itself rather than copying
	 * it.
	 */
	private String[] impFiles;
	
	private String logFile;
	
	/**
	 * False by default, like every boolean switch in this class except colDefaultSepetare.
	 */
	private boolean full;
	
	/**
	 * Scope filters held as single strings; this class does not split or check any list written
	 * inside them.
	 */
	private String users;
	private String schemas;
	private String tables;
	private String queryCondition;
	
	private boolean ignore;
	
	/**
	 * Per-kind switches. A new ExpOption has all of them false, so a caller that wants rows,
	 * indexes or any other kind included must set it explicitly.
	 */
	private boolean expRows;
	private boolean expIndexs;
	private boolean expConstraints;
	private boolean expTriggers;
	private boolean expViews;
	private boolean expProcedures;
	private boolean expPackages;
	private boolean expSequences;
	private boolean expGrants;
	
	//日志等级“simple” 开关
	private boolean simpleLog;
	//含未提交数据
	private boolean withUR;
	
	
	private boolean expCompress;
	/**
	 * A string, not a number, so no parsing happens here; the setter stores it whether or not
	 * expCompress is true.
	 */
	private String expCompressLevel;
	
	private boolean dropAfterExp;
	private String expFeedback;
	
	private boolean expEncrypt;
	/**
	 * Password and cipher are stored even when expEncrypt is false; nothing here ties them to the
	 * switch.
	 */
	private String expEncrpytPassword;
	private String expEncrpytCipher;
	
	/**
	 * Size, file count, parallel degree, commit interval and fast-load tuning values are all
	 * Strings, so an unset value is null and a malformed one is not caught here.
	 */
	private String expFilesize;
	private String fileNum;
	private String expDesc;
	private String indexFile;
	/**
	 * indexFirst and tableFirst are independent booleans; nothing here stops both from being true
	 * at once.
	 */
	private boolean indexFirst;
	private boolean tableFirst;
	private boolean mppLocal;
	private boolean compile;
	/**
	 * When this is false the fldr fields are still stored and cloned; nothing here clears them.
	 */
	private boolean fastLoad;
	
	private String parallel;
	private String tableParallel;
	
	/**
	 * A long defaulting to 0, beside flashbackTime defaulting to null; each is stored whether or
	 * not the other is set, and clone copies both.
	 */
	private long flashbackLSN;
	private String flashbackTime;
	
	private String commitRows;
	//快速加载参数
	private boolean fldrOrder;
	private boolean fldrNotLob;
	private String fldrThreadNum;
	private String fldrBufSize;
	private String fldrSendNodeNum;
	//创建索引时的配置选项
	private String indexOption;
	//dmp文件版本
	private String fileVersion;
	
	/**
	 * Remap pairs: each source name sits beside its target, but nothing checks that a source is
	 * set when its target is, or the reverse.
	 */
	private String sourceSchema;
	private String targetSchema;
	private String sourceTable;
	private String targetTable;
	private String sourceTablespace;
	private String targetTablespace;
	//写日志，默认不写
	private boolean logWrite;
	//记录mpp下发信息
	private boolean showServerInfo;
	//create user时是否创建表空间
	private boolean tableSpace;
	private String tablePool;
	//表已存在处理方式
	private String tableExistsAction;
	//主键冲突处理方式
	private String primaryConflict;
	/* 	初始化参数处理方式 */
	private int ignoreInitPara;
	/* 	是否模糊表名匹配 */
	private boolean fuzzyMatch;
	/* 	是否分隔列的默认值表达式 */
	private boolean colDefaultSepetare = true;
	//是否自动置空自增主键
	private boolean autoFreeKey;
	//只导出数据
	private boolean dataOnly;
	
	//编码转化参数控制信息
	private int ectrlInfo;
	//字符编码转化信息
	private int ictrlInfo;
	//是否需要保留和兼容之前的ukey key name
	private boolean needZbUKeyName;
	//是否使用国密
	private boolean needZbShakeCrypto;
	
	
	public String getExpEncrpytCipher() {
		return expEncrpytCipher;
	}

	public void setExpEncrpytCipher(String expEncrpytCipher) {
		this.expEncrpytCipher = expEncrpytCipher;
	}

	public boolean isFull() {
		return full;
	}

	/**
	 * Sets only the flag; users, schemas and tables keep their values, and nothing here clears
	 * them when full is true.
	 */
	public void setFull(boolean full) {
		this.full = full;
	}

	public String getDmpFile() {
		return dmpFile;
	}

	public void setDmpFile(String dmpFile) {
		this.dmpFile = dmpFile;
	}

	/**
	 * Returns the stored array itself, so edits through the result change this object.
	 */
	public String[] getImpFiles() {
		return impFiles;
	}

	/**
	 * Keeps the caller's array, so later edits by the caller show up here and in any clone made
	 * from this instance.
	 */
	public void setImpFiles(String[] impFiles) {
		this.impFiles = impFiles;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public boolean isExpCompress() {
		return expCompress;
	}

	public void setExpCompress(boolean expCompress) {
		this.expCompress = expCompress;
	}

	public String getExpCompressLevel() {
		return expCompressLevel;
	}

	public void setExpCompressLevel(String expCompressLevel) {
		this.expCompressLevel = expCompressLevel;
	}

	public boolean isDropAfterExp() {
		return dropAfterExp;
	}

	public void setDropAfterExp(boolean dropAfterExp) {
		this.dropAfterExp = dropAfterExp;
	}

	public boolean isExpConstraints() {
		return expConstraints;
	}

	public void setExpConstraints(boolean expConstraints) {
		this.expConstraints = expConstraints;
	}

	public boolean isExpGrants() {
		return expGrants;
	}

	public void setExpGrants(boolean expGrants) {
		this.expGrants = expGrants;
	}

	public boolean isExpIndexs() {
		return expIndexs;
	}

	public boolean isSimpleLog() {
		return simpleLog;
	}

	public void setSimpleLog(boolean simpleLog) {
		this.simpleLog = simpleLog;
	}

	public boolean isWithUR() {
		return withUR;
	}

	public void setWithUR(boolean withUR) {
		this.withUR = withUR;
	}

	public void setExpIndexs(boolean expIndexs) {
		this.expIndexs = expIndexs;
	}

	public boolean isExpRows() {
		return expRows;
	}

	public void setExpRows(boolean expRows) {
		this.expRows = expRows;
	}

	public boolean isExpTriggers() {
		return expTriggers;
	}

	public void setExpTriggers(boolean expTriggers) {
		this.expTriggers = expTriggers;
	}

	public boolean isExpViews() {
		return expViews;
	}

	public void setExpViews(boolean expViews) {
		this.expViews = expViews;
	}

	public boolean isExpProcedures() {
		return expProcedures;
	}

	public void setExpProcedures(boolean expProcedures) {
		this.expProcedures = expProcedures;
	}

	public boolean isExpPackages() {
		return expPackages;
	}

	public void setExpPackages(boolean expPackages) {
		this.expPackages = expPackages;
	}

	public boolean isExpSequences() {
		return expSequences;
	}

	public void setExpSequences(boolean expSequences) {
		this.expSequences = expSequences;
	}

	public String getDmpDir() {
		return dmpDir;
	}

	public void setDmpDir(String dmpDir) {
		this.dmpDir = dmpDir;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getTables() {
		return tables;
	}

	public void setTables(String tables) {
		this.tables = tables;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getSchemas() {
		return schemas;
	}

	public void setSchemas(String schemas) {
		this.schemas = schemas;
	}

	public String getQueryCondition() {
		return queryCondition;
	}

	public void setQueryCondition(String queryCondition) {
		this.queryCondition = queryCondition;
	}

	public String getExpFeedback() {
		return expFeedback;
	}

	public void setExpFeedback(String expFeedback) {
		this.expFeedback = expFeedback;
	}

	public boolean isExpEncrypt() {
		return expEncrypt;
	}

	public void setExpEncrypt(boolean expEncrypt) {
		this.expEncrypt = expEncrypt;
	}

	public String getExpEncrpytPassword() {
		return expEncrpytPassword;
	}

	public void setExpEncrpytPassword(String expEncrpytPassword) {
		this.expEncrpytPassword = expEncrpytPassword;
	}
	
	public String getExpFilesize() {
		return expFilesize;
	}

	public void setExpFilesize(String expFilesize) {
		this.expFilesize = expFilesize;
	}

	public String getFileNum() {
		return fileNum;
	}

	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}

	public String getExpDesc() {
		return expDesc;
	}

	public void setExpDesc(String expDesc) {
		this.expDesc = expDesc;
	}

	public String getIndexFile() {
		return indexFile;
	}

	public void setIndexFile(String indexFile) {
		this.indexFile = indexFile;
	}

	public boolean isIndexFirst() {
		return indexFirst;
	}

	public void setIndexFirst(boolean indexFirst) {
		this.indexFirst = indexFirst;
	}

	public boolean isTableFirst() {
		return tableFirst;
	}

	public void setTableFirst(boolean tableFirst) {
		this.tableFirst = tableFirst;
	}

	public boolean isMppLocal() {
		return mppLocal;
	}

	public void setMppLocal(boolean mppLocal) {
		this.mppLocal = mppLocal;
	}

	public boolean isCompile() {
		return compile;
	}

	public void setCompile(boolean compile) {
		this.compile = compile;
	}

	public boolean isFastLoad() {
		return fastLoad;
	}

	public void setFastLoad(boolean fastLoad) {
		this.fastLoad = fastLoad;
	}

	public String getParallel() {
		return parallel;
	}

	public void setParallel(String parallel) {
		this.parallel = parallel;
	}

	public String getTableParallel() {
		return tableParallel;
	}

	public void setTableParallel(String tableParallel) {
		this.tableParallel = tableParallel;
	}

	public long getFlashbackLSN() {
		return flashbackLSN;
	}

	public void setFlashbackLSN(long flashbackLSN) {
		this.flashbackLSN = flashbackLSN;
	}

	public String getFlashbackTime() {
		return flashbackTime;
	}

	public void setFlashbackTime(String flashbackTime) {
		this.flashbackTime = flashbackTime;
	}

	public String getCommitRows() {
		return commitRows;
	}

	public void setCommitRows(String commitRows) {
		this.commitRows = commitRows;
	}

	public void setFldrOrder(boolean fldrOrder) {
		this.fldrOrder = fldrOrder;
	}

	public boolean isFldrOrder() {
		return fldrOrder;
	}
	
	public void setFldrNotLob(boolean fldrNotLob) {
		this.fldrNotLob = fldrNotLob;
	}

	public boolean isFldrNotLob() {
		return fldrNotLob;
	}
	
	public void setFldrThreadNum(String fldrThreadNum) {
		this.fldrThreadNum = fldrThreadNum;
	}

	public String getFldrThreadNum() {
		return fldrThreadNum;
	}
	
	public void setFldrBufSize(String fldrBufSize) {
		this.fldrBufSize = fldrBufSize;
	}

	public String getFldrBufSize() {
		return fldrBufSize;
	}
	
	public void setFldrSendNodeNum(String fldrSendNodeNum) {
		this.fldrSendNodeNum = fldrSendNodeNum;
	}

	public String getFldrSendNodeNum() {
		return fldrSendNodeNum;
	}

	public String getIndexOption() {
		return indexOption;
	}

	public void setIndexOption(String indexOption) {
		this.indexOption = indexOption;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}


	public void setSourceSchema(String sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public String getSourceSchema() {
		return sourceSchema;
	}

	public void setTargetSchema(String targetSchema) {
		this.targetSchema = targetSchema;
	}

	public String getTargetSchema() {
		return targetSchema;
	}

	public String getSourceTable() {
		return sourceTable;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public String getSourceTablespace() {
		return sourceTablespace;
	}

	public String getTargetTablespace() {
		return targetTablespace;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public void setSourceTablespace(String sourceTablespace) {
		this.sourceTablespace = sourceTablespace;
	}

	public void setTargetTablespace(String targetTablespace) {
		this.targetTablespace = targetTablespace;
	}

	public boolean isLogWrite() {
		return logWrite;
	}

	public void setLogWrite(boolean logWrite) {
		this.logWrite = logWrite;
	}

	public boolean isShowServerInfo() {
		return showServerInfo;
	}

	public void setShowServerInfo(boolean showServerInfo) {
		this.showServerInfo = showServerInfo;
	}

	public boolean isTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(boolean tableSpace) {
		this.tableSpace = tableSpace;
	}

	public String getTablePool() {
		return tablePool;
	}

	public void setTablePool(String tablePool) {
		this.tablePool = tablePool;
	}

	public String getTableExistsAction() {
		return tableExistsAction;
	}

	public void setTableExistsAction(String tableExistsAction) {
		this.tableExistsAction = tableExistsAction;
	}

	public String getPrimaryConflict() {
		return primaryConflict;
	}

	public void setPrimaryConflict(String primaryConflict) {
		this.primaryConflict = primaryConflict;
	}

	public int getIgnoreInitPara() {
		return ignoreInitPara;
	}

	/**
	 * Stores any int; this class does not define which values are meaningful.
	 */
	public void setIgnoreInitPara(int ignoreInitPara) {
		this.ignoreInitPara = ignoreInitPara;
	}

	public void setFuzzyMatch(boolean fuzzyMatch) {
		this.fuzzyMatch = fuzzyMatch;
	}
	
	public boolean isFuzzyMatch() {
		return fuzzyMatch;
	}

	/**
	 * Returns true on a fresh instance, since the field is initialised to true.
	 */
	public boolean isColDefaultSepetare() {
		return colDefaultSepetare;
	}

	public void setColDefaultSepetare(boolean colDefaultSepetare) {
		this.colDefaultSepetare = colDefaultSepetare;
	}
	
	public boolean isAutoFreeKey() {
		return autoFreeKey;
	}

	public void setAutoFreeKey(boolean autoFreeKey) {
		this.autoFreeKey = autoFreeKey;
	}

	public boolean  isDataOnly(){
		return this.dataOnly;
	}

	/**
	 * Stored independently of expRows and the other per-kind switches; nothing here adjusts them.
	 */
	public void setDataOnly(boolean dataOnly){
		this.dataOnly =dataOnly;
	}

	/**
	 * Stored as given; the meaning of individual values is decided by callers, not here.
	 */
	public int getEctrlInfo() {
		return ectrlInfo;
	}

	public void setEctrlInfo(int ectrlInfo) {
		this.ectrlInfo = ectrlInfo;
	}

	public int getIctrlInfo() {
		return ictrlInfo;
	}

	public void setIctrlInfo(int ictrlInfo) {
		this.ictrlInfo = ictrlInfo;
	}

	public boolean isNeedZbUKeyName() {
		return needZbUKeyName;
	}

	public void setNeedZbUKeyName(boolean needZbUKeyName) {
		this.needZbUKeyName = needZbUKeyName;
	}

	public boolean isNeedZbShakeCrypto() {
		return needZbShakeCrypto;
	}

	public void setNeedZbShakeCrypto(boolean needZbShakeCrypto) {
		this.needZbShakeCrypto = needZbShakeCrypto;
	}

	/**
	 * Overrides Object.clone with a public method returning ExpOption. It does not call
	 * super.clone, so it works even though the class does not implement Cloneable, and it never
	 * throws CloneNotSupportedException.
	 */
	@Override
	public ExpOption clone() {
		// Starts from a fresh instance, so any field not copied below keeps its default (false, 0,
		// null, or true for colDefaultSepetare). A field added to the class must also be copied
		// here, or clones silently drop it.
		ExpOption expOption = new ExpOption();
		// String fields are shared by reference, which cannot carry changes across because String
		// is immutable.
		expOption.setLoginName(this.loginName);
		expOption.setLoginPwd(this.loginPwd);
		expOption.setHost(this.host);
		expOption.setPort(this.port);
		expOption.setDmpDir(this.dmpDir);
		expOption.setDmpFile(this.dmpFile);
		// Only the array reference is copied. Both objects see the same String[] after cloning, so
		// setting an element in one shows up in the other, while calling setImpFiles on one
		// replaces the array only there.
		expOption.setImpFiles(this.impFiles);
		expOption.setLogFile(this.logFile);
		
		// Booleans, ints and the long are copied by value, so later setter calls on either object
		// leave the other unchanged.
		expOption.setFull(this.full);
		
		expOption.setUsers(this.users);
		expOption.setSchemas(this.schemas);
		expOption.setTables(this.tables);
		expOption.setQueryCondition(this.queryCondition);
		
		expOption.setIgnore(this.ignore);
		
		expOption.setExpRows(this.expRows);
		expOption.setExpIndexs(this.expIndexs);
		expOption.setExpConstraints(this.expConstraints);
		expOption.setExpTriggers(this.expTriggers);
		expOption.setExpViews(this.expViews);
		expOption.setExpProcedures(this.expProcedures);
		expOption.setExpPackages(this.expPackages);
		expOption.setExpSequences(this.expSequences);
		expOption.setExpGrants(this.expGrants);
		
		expOption.setExpCompress(this.expCompress);
		expOption.setExpCompressLevel(this.expCompressLevel);
		
		expOption.setDropAfterExp(this.dropAfterExp);
		expOption.setExpFeedback(this.expFeedback);
		
		expOption.setExpEncrypt(this.expEncrypt);
		expOption.setExpEncrpytPassword(this.expEncrpytPassword);
		expOption.setExpEncrpytCipher(this.expEncrpytCipher);
		
		expOption.setExpFilesize(this.expFilesize);
		expOption.setFileNum(this.fileNum);
		expOption.setExpDesc(this.expDesc);
		expOption.setIndexFile(this.indexFile);
		expOption.setIndexFirst(this.indexFirst);
		expOption.setTableFirst(this.tableFirst);
		expOption.setMppLocal(this.mppLocal);
		expOption.setCompile(this.compile);
		expOption.setFastLoad(this.fastLoad);
		expOption.setParallel(this.parallel);
		expOption.setTableParallel(this.tableParallel);
		
		// Fast-load settings are copied as a group; fldrThreadNum, fldrBufSize and fldrSendNodeNum
		// are Strings, so their text carries over without conversion.
		expOption.setCommitRows(this.commitRows);
		expOption.setFldrOrder(this.fldrOrder);
		expOption.setFldrNotLob(this.fldrNotLob);
		expOption.setFldrThreadNum(this.fldrThreadNum);
		expOption.setFldrBufSize(this.fldrBufSize);
		expOption.setFldrSendNodeNum(this.fldrSendNodeNum);
		
		// Each source/target pair is copied side by side, so the remapping in the clone matches
		// the original.
		expOption.setSourceSchema(this.sourceSchema);
		expOption.setTargetSchema(this.targetSchema);
		
		expOption.setSourceTable(this.sourceTable);
		expOption.setTargetTable(this.targetTable);
		
		expOption.setSourceTablespace(this.sourceTablespace);
		expOption.setTargetTablespace(this.targetTablespace);
		
		expOption.setLogWrite(this.logWrite);
		expOption.setShowServerInfo(this.showServerInfo);
		expOption.setTableSpace(this.tableSpace);
		expOption.setTablePool(this.tablePool);
		expOption.setTableExistsAction(this.tableExistsAction);
		expOption.setPrimaryConflict(this.primaryConflict);
		
		expOption.setIgnoreInitPara(this.ignoreInitPara);
		expOption.setFuzzyMatch(this.fuzzyMatch);
		// Copied explicitly so that a clone of an instance that turned this off keeps false
		// instead of the default true.
		expOption.setColDefaultSepetare(this.colDefaultSepetare);
		expOption.setAutoFreeKey(this.autoFreeKey);
		expOption.setDataOnly(this.dataOnly);
		// Flashback values are copied late in the sequence; the order does not matter because each
		// setter writes only its own field.
		expOption.setFlashbackLSN(this.flashbackLSN);
		expOption.setFlashbackTime(this.flashbackTime);
		expOption.setSimpleLog(this.simpleLog);
		expOption.setWithUR(this.withUR);
		
		// The two int control values are copied as plain numbers; indexOption is read straight
		// from the field, the same value getIndexOption would return.
		expOption.setEctrlInfo(this.ectrlInfo);
		expOption.setIctrlInfo(this.ictrlInfo);
		expOption.setIndexOption(indexOption);
		expOption.setFileVersion(this.fileVersion);
		expOption.setNeedZbUKeyName(this.needZbUKeyName);
		expOption.setNeedZbShakeCrypto(this.needZbShakeCrypto);
		// The returned copy shares no mutable state with this instance other than the impFiles
		// array.
		return expOption;
	}
	
}
