/*
 * Gathers the options for one backup or restore request on top of DatabaseObject: kind, path, size
 * limit, encryption, compression, object range and restore mode. It also holds plain values such
 * as page size, extent size, charset and database version. Several int fields take their values
 * from the constant groups declared first, and passwords are kept in CryptFieldModel holders. No
 * setter checks its argument, so any consistency between fields is up to the caller.
 */
package com.norrolix.manager.model;

import com.norrolix.common.util.CryptFieldModel;

import java.util.List;

public class Backup extends DatabaseObject {
    /**
     * Values for type; the field starts at 0, so a new Backup is BACKUP_TYPE_FULL until setType
     * changes it.
     */
    public static final int BACKUP_TYPE_FULL = 0;
    public static final int BACKUP_TYPE_INCREMENT = 1;
    public static final int BACKUP_TYPE_BTREE = 2;

    /**
     * Values for encryptType, whose default of 0 equals ENCRYPT_NO.
     */
    public static final int ENCRYPT_NO = 0;
    public static final int ENCRYPT_SIMPLE = 1;
    public static final int ENCRYPT_FULL = 2;

    /**
     * Values for range, which starts at RANGE_DB (1) rather than at the zero value RANGE_ALL.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_DB = 1;
    public static final int RANGE_TS = 2;
    public static final int RANGE_TAB = 3;

    /**
     * Values for restoreType; there is no 0 constant, and the field starts at RESTORE_NAME.
     */
    public static final int RESTORE_NAME = 1;
    public static final int RESTORE_PATH = 2;

    private int type;
    private String path;
    private String description;
    private String paraPath;
    /**
     * maxSizeLimit is a separate switch from maxSize; the two are stored independently and nothing
     * here ties them together.
     */
    private boolean maxSizeLimit;
    private int maxSize;
    private int encryptType;
    /**
     * Both holders are created with the object and never replaced, so the password accessors
     * always have a holder to delegate to.
     */
    private CryptFieldModel password = new CryptFieldModel();
    private CryptFieldModel passwordConfirm = new CryptFieldModel();
    private String encryptCipher;
    /**
     * Read and written through getCompresseLevel and setCompresseLevel, so the bean property name
     * differs from the field name.
     */
    private int compressed;
    private boolean withLog;
    private String baseName;
    private String backupTime;
    private int pageSize;
    private int extentSize;
    private boolean caseSensitive;
    private int logPageSize;
    private int charset;
    private int dbVersion;
    private String globalVersion;
    private boolean enablePolicy;
    /**
     * No default, so getDirList returns null until setDirList is called.
     */
    private List<String> dirList;
    private boolean usePwr;
    private int range = RANGE_DB;
    private String objName;
    private String schemaName;
    private int restoreType = RESTORE_NAME;

    /**
     * No defaults: the two strings start null and incrBaseType starts at 0.
     */
    private String baseBackupName;
    private int incrBaseType;
    private String baseBackupSet;

    public String getBaseBackupName() {
        return baseBackupName;
    }

    public void setBaseBackupName(String baseBackupName) {
        this.baseBackupName = baseBackupName;
    }

    public String getBaseBackupSet() {
        return baseBackupSet;
    }

    public void setBaseBackupSet(String baseBackupSet) {
        this.baseBackupSet = baseBackupSet;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is stored; only 0, 1 and 2 match a BACKUP_TYPE constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParaPath() {
        return paraPath;
    }

    public void setParaPath(String paraPath) {
        this.paraPath = paraPath;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isMaxSizeLimit() {
        return maxSizeLimit;
    }

    public void setMaxSizeLimit(boolean maxSizeLimit) {
        this.maxSizeLimit = maxSizeLimit;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getEncryptType() {
        return encryptType;
    }

    /**
     * Only 0, 1 and 2 name an encryption constant, and other values are stored unchanged.
     */
    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Returns whatever string the holder currently keeps, as last set through setPassword.
     */
    public String getPassword() {
        return password.getFieldStr();
    }

    /**
     * Replaces the string inside the existing holder rather than swapping in a new
     * CryptFieldModel.
     */
    public void setPassword(String password) {
        this.password.setFieldStr(password);
    }

    public String getPasswordConfirm() {
        return passwordConfirm.getFieldStr();
    }

    /**
     * Stored separately from the password, and nothing in this class compares the two.
     */
    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm.setFieldStr(passwordConfirm);
    }

    public String getEncryptCipher() {
        return encryptCipher;
    }

    public void setEncryptCipher(String encryptCipher) {
        this.encryptCipher = encryptCipher;
    }

    public int getCompresseLevel() {
        return compressed;
    }

    public void setCompresseLevel(int compressLevel) {
        this.compressed = compressLevel;
    }

    public boolean isWithLog() {
        return withLog;
    }

    public void setWithLog(boolean withLog) {
        this.withLog = withLog;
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

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getExtentSize() {
        return extentSize;
    }

    public int getRestoreType() {
        return restoreType;
    }

    /**
     * Only 1 and 2 match a RESTORE constant; 0 or any other value is kept as given.
     */
    public void setRestoreType(int restoreType) {
        this.restoreType = restoreType;
    }

    public void setExtentSize(int extentSize) {
        this.extentSize = extentSize;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public int getLogPageSize() {
        return logPageSize;
    }

    public void setLogPageSize(int logPageSize) {
        this.logPageSize = logPageSize;
    }

    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public String getGlobalVersion() {
        return globalVersion;
    }

    public void setGlobalVersion(String globalVersion) {
        this.globalVersion = globalVersion;
    }

    public boolean isEnablePolicy() {
        return enablePolicy;
    }

    public void setEnablePolicy(boolean enablePolicy) {
        this.enablePolicy = enablePolicy;
    }

    public List<String> getDirList() {
        return dirList;
    }

    public void setDirList(List<String> dirList) {
        this.dirList = dirList;
    }

    public boolean isUsePwr() {
        return usePwr;
    }

    public void setUsePwr(boolean usePwr) {
        this.usePwr = usePwr;
    }

    public int getRange() {
        return range;
    }

    /**
     * Accepts any int, and only 0 to 3 match a RANGE constant.
     */
    public void setRange(int range) {
        this.range = range;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public void setIncrBaseType(int incrBaseType) {
        this.incrBaseType = incrBaseType;
    }

    public int getIncrBaseType() {
        return this.incrBaseType;
    }

}
