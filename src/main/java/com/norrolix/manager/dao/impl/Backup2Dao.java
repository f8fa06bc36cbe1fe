/*
 * Lists, creates, removes, checks and describes database backup sets through the server's backup
 * views and SF_BAKSET functions. Which sets V$BACKUPSET shows depends on the directories
 * registered in the session. getBackups resets that list through registerDirs before running the
 * query built by buildListQuery, and getBackupsetProperties adds one directory before it reads.
 * buildBackupDDL and buildDropDDL return statement text, which createBackup and dropBackup then
 * execute. getBackupsetProperties reads a set and its child rows, then fills in database, table
 * and file details. getBackupMonitor and getBackupConfig read progress and configuration views.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.model.BackupChannelConfig;
import com.norrolix.manager.model.BackupConfig;
import com.norrolix.manager.model.BackupDiskGroupConfig;
import com.norrolix.manager.model.BackupMonitor;
import com.norrolix.manager.model.BackupSbtConfig;
import com.norrolix.manager.model.BackupWorkDir;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.BackupsetArch;
import com.norrolix.manager.model.BackupsetBKP;
import com.norrolix.manager.model.BackupsetDBF;
import com.norrolix.manager.model.BackupsetDbInfo;
import com.norrolix.manager.model.BackupsetFileInfo;
import com.norrolix.manager.model.BackupsetInfo;
import com.norrolix.manager.model.BackupsetTableInfo;
import com.norrolix.manager.model.OrderByObject;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup sets (second form): the sets in the backup directories are listed by V$BACKUPSET once the
 * directories are registered with SF_BAKSET_BACKUP_DIR_ADD; backups are taken with BACKUP
 * statements, removed with SF_BAKSET_REMOVE, checked with SF_BAKSET_CHECK and followed in
 * V$BACKUP_MONITOR.
 * @see com.norrolix.manager.dao.IBackup2Dao
 */
@Service
public class Backup2Dao extends ToolJdbcDao implements IBackup2Dao {

	/**
	 * getBackups and readInfo read this column list by position, from 1 for DEVICE_TYPE to 27 for
	 * CUMULATIVE, so inserting or reordering a column shifts every index that follows it.
	 * getBackups also appends a schema-name subquery as column 28.
	 */
	private static final String SET_COLUMNS = "DEVICE_TYPE, BACKUP_ID, PARENT_ID, BACKUP_NAME, BACKUP_PATH, TYPE, BACKUP_LEVEL, RANGE#, OBJECT_NAME, OBJECT_ID, BASE_NAME, BACKUP_TIME, DESC#, ENCRYPT_TYPE, COMPRESS_LEVEL, WITHOUT_LOG, PKG_SIZE, BEG_LSN, END_LSN, BKP_NUM, DBF_NUM, PARALLEL_NUM, DDL_CLONE, MPP_FLAG, MIN_TRX_START_LSN, MIN_EXEC_VER, CUMULATIVE";

	/**
	 * Sort columns chosen by OrderByObject column index minus one, so colIndex 3 sorts by TYPE and
	 * colIndex 6 by BACKUP_TIME.
	 */
	private static final String[] ORDER_COLUMNS = { "BACKUP_NAME", "RANGE#", "TYPE", "OBJECT_NAME", "BACKUP_PATH", "BACKUP_TIME" };

	/**
	 * Reads the BAK_PATH parameter from V$DM_INI and returns an empty string, not null, when no
	 * row comes back. registerDirs treats that empty string as having no default directory.
	 */
	@Override
	public String getBackupDir() {
		return select("select PARA_VALUE from V$DM_INI where PARA_NAME = ?", new Object[] { "BAK_PATH" }, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : "";
			}
		});
	}

	/**
	 * The sets of the range (1 database, 2 tablespace, 3 table, 4 archive; 0 all) in the
	 * directories of backups, of the object objName (any for empty), ending at or after LSN scn
	 * (any for 0 or less) and of backup type type - 1 (any for 0 or less).
	 */
	@Override
	public List<Backupset> getBackups(Backups backups, int range, String objName, int scn, int type, OrderByObject orderBy) {
		// This must run before the query, because V$BACKUPSET lists only sets in the session's
		// registered directories. Without it the result would reflect whatever directories an
		// earlier call left registered.
		registerDirs(backups);
		List<Object> params = new ArrayList<Object>();
		// buildListQuery appends bind values to params in the same order as its placeholders, so
		// the list is passed straight to select.
		String sql = buildListQuery(range, objName, scn, type, orderBy, params);
		return select(sql, params, new ResultSetProcessor<List<Backupset>>() {
			@Override
			public List<Backupset> process(ResultSet rs) throws SQLException {
				List<Backupset> list = new ArrayList<Backupset>();
				while (rs.next()) {
					Backupset set = new Backupset();
					// Indexes follow SET_COLUMNS. Column 3, PARENT_ID, is not read because the
					// query keeps only rows whose PARENT_ID is -1.
					set.setId(rs.getString(2));
					set.setName(rs.getString(4));
					set.setPath(rs.getString(5));
					set.setType(rs.getInt(6));
					set.setLevel(rs.getInt(7));
					set.setRange(rs.getInt(8));
					set.setObjName(StringUtil.trimToEmpty(rs.getString(9)));
					set.setObjId(rs.getInt(10));
					set.setBaseName(StringUtil.trimToEmpty(rs.getString(11)));
					set.setBackupTime(StringUtil.trimToEmpty(rs.getString(12)));
					set.setDescription(StringUtil.trimToEmpty(rs.getString(13)));
					set.setEncryptType(rs.getInt(14));
					set.setCompresseLevel(rs.getInt(15));
					// WITHOUT_LOG of 0 means the log was included, so withLog is true only for 0
					// and any other value reads as without log.
					set.setWithLog(rs.getInt(16) == 0);
					set.setPkgSize(rs.getLong(17));
					set.setBeginLSN(rs.getLong(18));
					set.setEndLSN(rs.getLong(19));
					// Any device text other than TAPE, in any letter case, is stored as disk; a
					// null value is also stored as disk.
					set.setDeviceType("TAPE".equalsIgnoreCase(rs.getString(1)) ? Backupset.DEVICE_TYPE_TAPE : Backupset.DEVICE_TYPE_DISK);
					// Column 28 is the scalar subquery on V$BACKUPSET_TABLE. For sets that are not
					// table backups no row matches, and the value is null.
					set.setSchName(rs.getString(28));
					list.add(set);
				}
				return list;
			}
		});
	}

	/**
	 * Builds the list query and fills params to match. For example, range 3, objName "T1", scn 0,
	 * type 2 and a null orderBy give "... where PARENT_ID = -1 and RANGE# = ? and OBJECT_NAME = ?
	 * and TYPE = ? order by BACKUP_NAME" with params [3, "T1", 1].
	 */
	static String buildListQuery(int range, String objName, int scn, int type, OrderByObject orderBy, List<Object> params) {
		StringBuilder sql = new StringBuilder("select ").append(SET_COLUMNS)
				.append(", (select T.SCHEMA_NAME from V$BACKUPSET_TABLE T where T.BACKUP_ID = V$BACKUPSET.BACKUP_ID) from V$BACKUPSET where PARENT_ID = -1");
		if (range > 0) {
			sql.append(" and RANGE# = ?");
			params.add(range);
		}
		if (StringUtil.isNotEmpty(objName)) {
			sql.append(" and OBJECT_NAME = ?");
			params.add(objName);
		}
		if (scn > 0) {
			sql.append(" and END_LSN >= ?");
			params.add(scn);
		}
		if (type > 0) {
			sql.append(" and TYPE = ?");
			// The caller's type is one above the stored TYPE, so that 0 can mean any type; type 1
			// filters TYPE = 0.
			params.add(type - 1);
		}
		sql.append(" order by ");
		// A null order, the no-order type, or a column index outside 1 to 6 all fall back to
		// BACKUP_NAME. This check keeps an out-of-range index from reaching the array.
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > ORDER_COLUMNS.length) {
			sql.append("BACKUP_NAME");
		} else {
			// Any order type other than descending sorts ascending.
			sql.append(ORDER_COLUMNS[orderBy.getColIndex() - 1]).append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
		}
		return sql.toString();
	}

	/**
	 * Registers the backup directories of backups (the work directories, else the default one)
	 * in place of the session's so V$BACKUPSET lists their sets only.
	 */
	private void registerDirs(Backups backups) {
		// The work directories come first. Only when there are none does the code use
		// backups.getBakDir(), then the server's BAK_PATH. If every one of these is empty, no
		// directory is added after the removal.
		List<String> dirs = new ArrayList<String>();
		if (backups != null && backups.getBakDirList() != null) {
			for (BackupWorkDir dir : backups.getBakDirList()) {
				dirs.add(dir.getBakDir());
			}
		}
		if (dirs.isEmpty()) {
			String dir = backups != null && StringUtil.isNotEmpty(backups.getBakDir()) ? backups.getBakDir() : getBackupDir();
			if (StringUtil.isNotEmpty(dir)) {
				dirs.add(dir);
			}
		}
		// Clears every directory registered earlier in the session, so sets from another Backups
		// selection do not appear. It runs even when dirs is empty, which then leaves nothing
		// registered.
		select("select SF_BAKSET_BACKUP_DIR_REMOVE_ALL()", AdminSql.firstLong());
		for (String dir : dirs) {
			// Each directory is registered with device type DISK. The processor only moves to the
			// result row and ignores the value the function returns.
			select("select SF_BAKSET_BACKUP_DIR_ADD('DISK', ?)", new Object[] { dir }, new ResultSetProcessor<Boolean>() {
				@Override
				public Boolean process(ResultSet rs) throws SQLException {
					return rs.next();
				}
			});
		}
	}

	@Override
	public Backupset createBackup(Backupset backup) {
		// Executes the statement built with isStorage true, so a set path becomes the BACKUPSET
		// target. The same object that was passed in is returned.
		update(buildBackupDDL(backup, true));
		return backup;
	}

	/**
	 * The BACKUP statement of the set; with isStorage the set's path is written as its
	 * BACKUPSET target.
	 */
	@Override
	public String buildBackupDDL(Backupset backup, boolean isStorage) {
		// Clauses are added in a fixed order: object, then full or increment, not backed up, name,
		// BACKUPSET path, device, backupinfo, piece size, encryption, compression, without log,
		// delete input, trace, task thread, parallel, speed limits, and a closing semicolon.
		StringBuilder sql = new StringBuilder("backup ");
		// Any range other than tablespace, table or archive, including RANGE_DB, falls to the
		// default and backs up the whole database.
		switch (backup.getRange()) {
		case Backupset.RANGE_TS:
			sql.append("tablespace ").append(AdminSql.name(backup.getObjName()));
			break;
		case Backupset.RANGE_TAB:
			// A table backup qualifies the table with the set's schema name, written through
			// AdminSql.name in the same way as the object name.
			sql.append("table ").append(AdminSql.name(backup.getSchName())).append(".").append(AdminSql.name(backup.getObjName()));
			break;
		case Backupset.RANGE_ARCH:
			sql.append("archivelog");
			// An archive backup uses an LSN range passed through AdminSql.number or a time range
			// written as literals; any other archive type backs up all archives.
			if (backup.getArchBakType() == Backupset.ARCH_TYPE_LSN) {
				sql.append(" lsn between ").append(AdminSql.number(backup.getArchFrom())).append(" and ").append(AdminSql.number(backup.getArchUntil()));
			} else if (backup.getArchBakType() == Backupset.ARCH_TYPE_TIME) {
				sql.append(" from time ").append(AdminSql.literal(backup.getArchFrom())).append(" until time ")
						.append(AdminSql.literal(backup.getArchUntil()));
			} else {
				sql.append(" all");
			}
			break;
		default:
			sql.append("database");
			break;
		}
		// The full or increment keyword is added only for database and tablespace backups; table
		// and archive statements get neither.
		if (backup.getRange() == Backupset.RANGE_DB || backup.getRange() == Backupset.RANGE_TS) {
			if (backup.getType() == Backupset.BACKUP_TYPE_INCREMENT) {
				sql.append(" increment");
				if (backup.isCumulative()) {
					sql.append(" cumulative");
				}
				// A base set is named only when that base type is chosen and the name is not
				// empty. A base directory list is written comma-separated, so "/a" and "/b" give "
				// with backupdir " followed by the two literals joined by ", ". Otherwise no base
				// clause is added.
				if (backup.getIncrBaseType() == Backupset.INCR_BASE_BACKUP_SET && StringUtil.isNotEmpty(backup.getBaseBackupSet())) {
					sql.append(" base on backupset ").append(AdminSql.literal(backup.getBaseBackupSet()));
				} else if (backup.getIncrBaseType() == Backupset.INCR_BASE_BACKUP_DIR && backup.getBaseDirList() != null
						&& !backup.getBaseDirList().isEmpty()) {
					sql.append(" with backupdir ");
					for (int i = 0; i < backup.getBaseDirList().size(); i++) {
						sql.append(i == 0 ? "" : ", ").append(AdminSql.literal(backup.getBaseDirList().get(i)));
					}
				}
			} else {
				sql.append(" full");
			}
		}
		// Not-backed-up clauses apply to archive backups only; any other type value adds nothing.
		if (backup.getRange() == Backupset.RANGE_ARCH && backup.getNotBackedUpType() == Backupset.NOT_BACKED_UP_NUM_TIMES) {
			sql.append(" not backed up ").append(AdminSql.number(backup.getNotBackedUpNum())).append(" times");
		} else if (backup.getRange() == Backupset.RANGE_ARCH && backup.getNotBackedUpType() == Backupset.NOT_BACKED_UP_SINCE_TIME) {
			sql.append(" not backed up since time ").append(AdminSql.literal(backup.getNotBackedUpTime()));
		} else if (backup.getRange() == Backupset.RANGE_ARCH && backup.getNotBackedUpType() == Backupset.NOT_BACKED_UP_ALL) {
			sql.append(" not backed up");
		}
		if (StringUtil.isNotEmpty(backup.getName())) {
			sql.append(" to ").append(AdminSql.name(backup.getName()));
		}
		// With isStorage false the statement has no BACKUPSET target even when a path is set.
		if (isStorage && StringUtil.isNotEmpty(backup.getPath())) {
			sql.append(" backupset ").append(AdminSql.literal(backup.getPath()));
		}
		// Device parameters are written only together with the tape device clause; disk backups
		// never get them.
		if (backup.getDeviceType() == Backupset.DEVICE_TYPE_TAPE) {
			sql.append(" device type tape");
			if (StringUtil.isNotEmpty(backup.getDeviceParms())) {
				sql.append(" parms ").append(AdminSql.literal(backup.getDeviceParms()));
			}
		}
		if (StringUtil.isNotEmpty(backup.getDescription())) {
			sql.append(" backupinfo ").append(AdminSql.literal(backup.getDescription()));
		}
		// A maxSize of zero or less adds no piece size limit.
		if (backup.getMaxSize() > 0) {
			sql.append(" maxpiecesize ").append(backup.getMaxSize());
		}
		// The password goes through AdminSql.name and the encryption type is appended as a number.
		// The cipher name is appended exactly as given, only when it is not empty.
		if (backup.getEncryptType() != Backupset.ENCRYPT_NO) {
			sql.append(" identified by ").append(AdminSql.name(backup.getEncryptPassword()));
			sql.append(" with encryption ").append(backup.getEncryptType());
			if (StringUtil.isNotEmpty(backup.getEncryptCipher())) {
				sql.append(" encrypt with ").append(backup.getEncryptCipher());
			}
		}
		if (backup.getCompresseLevel() > 0) {
			sql.append(" compressed level ").append(backup.getCompresseLevel());
		}
		// The without-log clause applies only to database backups whose withLog flag is false.
		if (backup.getRange() == Backupset.RANGE_DB && !backup.isWithLog()) {
			sql.append(" without log");
		}
		// Delete input, which removes the archive files after backup, is added only for archive
		// backups.
		if (backup.getRange() == Backupset.RANGE_ARCH && backup.isArchDelete()) {
			sql.append(" delete input");
		}
		// The trace level is written only when a trace file is given; with no file, neither
		// appears.
		if (StringUtil.isNotEmpty(backup.getTraceFile())) {
			sql.append(" trace file ").append(AdminSql.literal(backup.getTraceFile())).append(" trace level ").append(backup.getTraceLevel());
		}
		// The task thread count and parallel degree come from text fields and are passed through
		// AdminSql.number.
		if (StringUtil.isNotEmpty(backup.getTaskThreadText())) {
			sql.append(" task thread ").append(AdminSql.number(backup.getTaskThreadText()));
		}
		// The read size is written only inside the parallel clause. Without parallel it is dropped
		// even when set.
		if (backup.isParallel()) {
			sql.append(" parallel");
			if (StringUtil.isNotEmpty(backup.getParallelText())) {
				sql.append(" ").append(AdminSql.number(backup.getParallelText()));
			}
			if (StringUtil.isNotEmpty(backup.getReadSize())) {
				sql.append(" read size ").append(AdminSql.number(backup.getReadSize()));
			}
		}
		// Read and write speed limits are added only when they are greater than zero.
		if (backup.getReadSpeed() > 0) {
			sql.append(" limit read speed ").append(backup.getReadSpeed());
		}
		if (backup.getWriteSpeed() > 0) {
			sql.append(" limit write speed ").append(backup.getWriteSpeed());
		}
		return sql.append(";").toString();
	}

	/**
	 * The drop dialog passes cascade (also the sets built on this one).
	 */
	@Override
	public void dropBackup(Backupset backup, boolean cascade) {
		// SF_BAKSET_REMOVE is a function, so it runs through a select. The first value it returns
		// is read and discarded.
		select(buildDropDDL(backup, cascade), AdminSql.firstLong());
	}

	@Override
	public String buildDropDDL(Backupset backup, boolean cascade) {
		// Passes the device as TAPE or DISK, the set path as a literal and cascade through
		// AdminSql.flag, so a true cascade also removes dependent sets.
		return "select SF_BAKSET_REMOVE(" + AdminSql.literal(backup.getDeviceType() == Backupset.DEVICE_TYPE_TAPE ? "TAPE" : "DISK") + ", "
				+ AdminSql.literal(backup.getPath()) + ", " + AdminSql.flag(cascade) + ");";
	}

	@Override
	public boolean checkBackup(Backupset backup) {
		// The device text is chosen the same way as in buildDropDDL, and the path is bound as a
		// parameter.
		Integer ret = select("select SF_BAKSET_CHECK(?, ?)",
				new Object[] { backup.getDeviceType() == Backupset.DEVICE_TYPE_TAPE ? "TAPE" : "DISK", backup.getPath() },
				new ResultSetProcessor<Integer>() {
					@Override
					public Integer process(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getInt(1) : 0;
					}
				});
		// Only a result of exactly 1 counts as valid. Both a missing row, which is read as 0, and
		// a null result give false.
		return ret != null && ret == 1;
	}

	/**
	 * condition is the object name filter of getBackups.
	 */
	@Override
	public int getBackupsCount(Backups backups, int range, String condition) {
		// Counts by loading the whole list, with no LSN or type filter and the default order. As
		// with getBackups, this also resets the registered directories.
		return getBackups(backups, range, condition, 0, 0, null).size();
	}

	/**
	 * Everything the server records about the set: its header, the database it came from, the
	 * table (for a table backup), its pieces, data files and archive files, and the sets it holds.
	 */
	@Override
	public BackupsetInfo getBackupsetProperties(Backupset backupset) {
		// The set's directory, listed by its node, may have left the session's list with another node's listing.
		select("select SF_BAKSET_BACKUP_DIR_ADD(?, ?)", new Object[] { backupset.getDeviceType() == Backupset.DEVICE_TYPE_TAPE ? "TAPE" : "DISK",
				new File(backupset.getPath()).getParent() }, AdminSql.firstLong());
		// Matches the set by its path and its children by PARENT_ID equal to the set's BACKUP_ID.
		// The code takes the first row as the set itself and all later rows as its children.
		List<BackupsetInfo> infos = select("select " + SET_COLUMNS + " from V$BACKUPSET where BACKUP_PATH = ? or PARENT_ID = (select BACKUP_ID from V$BACKUPSET where BACKUP_PATH = ?) order by PARENT_ID, BACKUP_ID",
				new Object[] { backupset.getPath(), backupset.getPath() }, new ResultSetProcessor<List<BackupsetInfo>>() {
					@Override
					public List<BackupsetInfo> process(ResultSet rs) throws SQLException {
						List<BackupsetInfo> list = new ArrayList<BackupsetInfo>();
						while (rs.next()) {
							list.add(readInfo(rs));
						}
						return list;
					}
				});
		// Returns null when no row matches, for example when the path is not under a registered
		// directory.
		if (infos.isEmpty()) {
			return null;
		}
		BackupsetInfo info = infos.get(0);
		// Database details and table details, the latter for table backups only, are loaded for
		// the main set only. Child sets get only their file details.
		info.setDbInfo(getDbInfo(info.getBackupId()));
		if (info.getRange() == Backupset.RANGE_TAB) {
			info.setTableInfo(getTableInfo(info.getBackupId()));
		}
		info.setFileInfo(getFileInfo(info.getBackupId(), info.getBackupPath()));
		List<BackupsetInfo> subs = new ArrayList<BackupsetInfo>();
		// When the set has no children, subList(1, 1) is empty and the sub list stays empty.
		for (BackupsetInfo sub : infos.subList(1, infos.size())) {
			sub.setFileInfo(getFileInfo(sub.getBackupId(), sub.getBackupPath()));
			subs.add(sub);
		}
		info.setSubList(subs);
		return info;
	}

	/**
	 * Reads the same positions as getBackups but keeps the device type as text and BACKUP_ID as an
	 * int. WITHOUT_LOG of 1 sets withoutLog. Columns 20 to 27 fill details that the list view does
	 * not show.
	 */
	private static BackupsetInfo readInfo(ResultSet rs) throws SQLException {
		BackupsetInfo info = new BackupsetInfo();
		info.setDeviceType(StringUtil.trimToEmpty(rs.getString(1)));
		info.setBackupId(rs.getInt(2));
		info.setBackupName(rs.getString(4));
		info.setBackupPath(rs.getString(5));
		info.setType(rs.getInt(6));
		info.setLevel(rs.getInt(7));
		info.setRange(rs.getInt(8));
		info.setObjName(StringUtil.trimToEmpty(rs.getString(9)));
		info.setObjId(rs.getInt(10));
		info.setBaseName(StringUtil.trimToEmpty(rs.getString(11)));
		info.setBackupTime(StringUtil.trimToEmpty(rs.getString(12)));
		info.setDescription(StringUtil.trimToEmpty(rs.getString(13)));
		info.setEncryptType(rs.getInt(14));
		info.setCompresseLevel(rs.getInt(15));
		info.setWithoutLog(rs.getInt(16) == 1);
		info.setPkgSize(rs.getLong(17));
		info.setBeginLSN(rs.getLong(18));
		info.setEndLSN(rs.getLong(19));
		info.setBkpNum(rs.getInt(20));
		info.setDbfNum(rs.getInt(21));
		info.setParallelNum(rs.getInt(22));
		info.setDdlClone(rs.getInt(23) == 1);
		info.setMppFlag(rs.getInt(24) == 1);
		info.setMinTrxStartLSN(rs.getLong(25));
		info.setMinExecVer(rs.getInt(26));
		info.setCumulative(rs.getInt(27) == 1);
		return info;
	}

	/**
	 * Returns an empty BackupsetDbInfo rather than null when the set has no row, so callers always
	 * get an object.
	 */
	private BackupsetDbInfo getDbInfo(int backupId) {
		String sql = "select EXTENT_SIZE, PAGE_SIZE, LOG_PAGE_SIZE, CASE_SENSITIVE, DB_MAGIC, PM_MAGIC, UNICODE_FLAG, DB_VERSION, GLOBAL_VERSION, ENABLE_POLICY, ARCH_FLAG, RAC_NODE, PAGE_CHECK, RLOG_ENCRYPT, EXTERNAL_CIPHER_NAME, EXTERNAL_CIPHER_ID, EXTERNAL_HASH_NAME, EXTERNAL_HASH_ID, LENGTH_IN_CHAR, USE_NEW_HASH, BLANK_PAD_MODE"
				+ " from V$BACKUPSET_DBINFO where BACKUP_ID = ?";
		return select(sql, new Object[] { backupId }, new ResultSetProcessor<BackupsetDbInfo>() {
			@Override
			public BackupsetDbInfo process(ResultSet rs) throws SQLException {
				BackupsetDbInfo db = new BackupsetDbInfo();
				if (rs.next()) {
					db.setExtentSize(rs.getInt(1));
					db.setPageSize(rs.getInt(2));
					db.setLogPageSize(rs.getInt(3));
					db.setCaseSensitive(rs.getInt(4) == 1);
					db.setDbMagic(rs.getLong(5));
					db.setPmMagic(rs.getLong(6));
					db.setUnicodeFlag(rs.getInt(7));
					db.setDbVersion(rs.getInt(8));
					db.setGlobalVersion(StringUtil.trimToEmpty(rs.getString(9)));
					db.setEnablePolicy(rs.getInt(10) == 1);
					db.setArchFlag(rs.getInt(11) == 1);
					db.setRacNode(rs.getInt(12));
					db.setPageCheck(rs.getInt(13));
					db.setRlogEncrypt(rs.getInt(14) == 1);
					db.setExCipherName(StringUtil.trimToEmpty(rs.getString(15)));
					db.setExCipherID(StringUtil.trimToEmpty(rs.getString(16)));
					db.setExHashName(StringUtil.trimToEmpty(rs.getString(17)));
					db.setExHashID(StringUtil.trimToEmpty(rs.getString(18)));
					db.setLengthInChar(rs.getInt(19) == 1);
					db.setUseNewHash(rs.getInt(20) == 1);
					db.setBlankPadMode(rs.getInt(21));
				}
				return db;
			}
		});
	}

	/**
	 * Reads the first row only, and returns null when the set has no table row.
	 */
	private BackupsetTableInfo getTableInfo(int backupId) {
		String sql = "select USER_NAME, SCHEMA_NAME, TABLE_NAME, TS_NAME, TABLE_TYPE, META_VERSION, INIT_SQL, DIDX_SQL, DCONS_SQL from V$BACKUPSET_TABLE where BACKUP_ID = ?";
		return select(sql, new Object[] { backupId }, new ResultSetProcessor<BackupsetTableInfo>() {
			@Override
			public BackupsetTableInfo process(ResultSet rs) throws SQLException {
				if (!rs.next()) {
					return null;
				}
				BackupsetTableInfo table = new BackupsetTableInfo();
				table.setUserName(rs.getString(1));
				table.setSchemaName(rs.getString(2));
				table.setTableName(rs.getString(3));
				table.setTsName(rs.getString(4));
				table.setTableType(rs.getInt(5));
				table.setMetaVersion(rs.getString(6));
				table.setInitSql(rs.getString(7));
				table.setDidxSql(rs.getString(8));
				table.setDconsSql(rs.getString(9));
				return table;
			}
		});
	}

	/**
	 * Pieces and archive files are looked up by BACKUP_ID and data files by BACKUP_PATH. Each list
	 * is ordered by its sequence number and is empty, not null, when nothing matches.
	 */
	private BackupsetFileInfo getFileInfo(int backupId, String backupPath) {
		BackupsetFileInfo files = new BackupsetFileInfo();
		files.setBackupPath(backupPath);
		Object[] id = new Object[] { backupId };
		files.setBkpList(select("select BKP_NTH, FILE_NAME, BKP_LEN from V$BACKUPSET_BKP where BACKUP_ID = ? order by BKP_NTH", id,
				new ResultSetProcessor<List<BackupsetBKP>>() {
					@Override
					public List<BackupsetBKP> process(ResultSet rs) throws SQLException {
						List<BackupsetBKP> list = new ArrayList<BackupsetBKP>();
						while (rs.next()) {
							BackupsetBKP bkp = new BackupsetBKP();
							bkp.setBkpNth(rs.getInt(1));
							bkp.setFileName(rs.getString(2));
							bkp.setBkpLen(rs.getLong(3));
							list.add(bkp);
						}
						return list;
					}
				}));
		files.setDbfList(select(
				"select FILE_SEQ, TS_ID, FILE_ID, TS_STATE, TS_NAME, FILE_NAME, MIRROR_NAME, FILE_LEN, MAX_LIMIT_SIZE, AUTO_EXTEND, NEXT_SIZE, START_BKP_SEQ, START_BKP_OFF, END_BKP_SEQ, END_BKP_OFF from V$BACKUPSET_DBF where BACKUP_PATH = ? order by FILE_SEQ",
				new Object[] { backupPath }, new ResultSetProcessor<List<BackupsetDBF>>() {
					@Override
					public List<BackupsetDBF> process(ResultSet rs) throws SQLException {
						List<BackupsetDBF> list = new ArrayList<BackupsetDBF>();
						while (rs.next()) {
							BackupsetDBF dbf = new BackupsetDBF();
							dbf.setFileSeq(rs.getInt(1));
							dbf.setTsId(rs.getInt(2));
							dbf.setFileId(rs.getInt(3));
							dbf.setTsState(rs.getInt(4));
							dbf.setTsName(rs.getString(5));
							dbf.setFileName(rs.getString(6));
							dbf.setMirrorPath(rs.getString(7));
							dbf.setFileLen(rs.getLong(8));
							dbf.setMaxLimitSize(rs.getInt(9));
							dbf.setAutoExtend(rs.getInt(10) == 1);
							dbf.setNextSize(rs.getInt(11));
							dbf.setStartBkpSeq(rs.getInt(12));
							dbf.setStartBkpOff(rs.getInt(13));
							dbf.setEndBkpSeq(rs.getInt(14));
							dbf.setEndBkpOff(rs.getInt(15));
							list.add(dbf);
						}
						return list;
					}
				}));
		files.setArchList(select(
				"select FILE_SEQ, FILE_NAME, FILE_LEN, BEGIN_LSN, BEGIN_SEQNO, BEGIN_RPAG_OFF, END_LSN, CREATE_TIME, CLOSE_TIME, START_BKP_SEQ, START_BKP_OFF, END_BKP_SEQ, END_BKP_OFF, DSC_SEQNO from V$BACKUPSET_ARCH where BACKUP_ID = ? order by FILE_SEQ",
				id, new ResultSetProcessor<List<BackupsetArch>>() {
					@Override
					public List<BackupsetArch> process(ResultSet rs) throws SQLException {
						List<BackupsetArch> list = new ArrayList<BackupsetArch>();
						while (rs.next()) {
							BackupsetArch arch = new BackupsetArch();
							arch.setFileSeq(rs.getInt(1));
							arch.setFileName(rs.getString(2));
							arch.setFileLen(rs.getLong(3));
							arch.setBeginLSN(rs.getLong(4));
							arch.setBeginSeqno(rs.getLong(5));
							arch.setBeginRpagOff(rs.getLong(6));
							arch.setEndLSN(rs.getLong(7));
							arch.setCreateTime(StringUtil.trimToEmpty(rs.getString(8)));
							arch.setCloseTime(StringUtil.trimToEmpty(rs.getString(9)));
							arch.setStartBkpSeq(rs.getInt(10));
							arch.setStartBkpOff(rs.getLong(11));
							arch.setEndBkpSeq(rs.getInt(12));
							arch.setEndBkpOff(rs.getLong(13));
							arch.setDscSeqno(rs.getInt(14));
							list.add(arch);
						}
						return list;
					}
				}));
		return files;
	}

	/**
	 * The progress of the backup writing to path that started at (or after) date; null before the
	 * server reports it.
	 */
	@Override
	public BackupMonitor getBackupMonitor(String name, Date date) {
		// top 1 with START_TIME descending returns the latest run on that path that started at or
		// after the given time.
		String sql = "select top 1 PATH, START_TIME, REMAINING, TOTAL_SIZE, PCNT, READ_SIZE, WRITE_SIZE, AVG_READ, MIN_READ, MAX_READ, CUR_READ, AVG_WRITE, MIN_WRITE, MAX_WRITE, CUR_WRITE"
				+ " from V$BACKUP_MONITOR where PATH = ? and START_TIME >= ? order by START_TIME desc";
		// Drops the milliseconds, so 12:00:05.750 becomes 12:00:05.000. A START_TIME recorded
		// without milliseconds in that same second still passes the >= test.
		Timestamp start = new Timestamp(date.getTime() - date.getTime() % 1000);
		return select(sql, Arrays.<Object>asList(name, start), new ResultSetProcessor<BackupMonitor>() {
			@Override
			public BackupMonitor process(ResultSet rs) throws SQLException {
				if (!rs.next()) {
					return null;
				}
				BackupMonitor monitor = new BackupMonitor();
				monitor.setPath(rs.getString(1));
				monitor.setStartTime(rs.getTimestamp(2));
				monitor.setRemaining(StringUtil.trimToEmpty(rs.getString(3)));
				monitor.setTotalSize(rs.getLong(4));
				monitor.setPcnt(rs.getBigDecimal(5));
				monitor.setReadSize(rs.getLong(6));
				monitor.setWriteSize(rs.getLong(7));
				monitor.setAvgRead(rs.getBigDecimal(8));
				monitor.setMinRead(rs.getBigDecimal(9));
				monitor.setMaxRead(rs.getBigDecimal(10));
				monitor.setCurRead(rs.getBigDecimal(11));
				monitor.setAvgWrite(rs.getBigDecimal(12));
				monitor.setMinWrite(rs.getBigDecimal(13));
				monitor.setMaxWrite(rs.getBigDecimal(14));
				monitor.setCurWrite(rs.getBigDecimal(15));
				return monitor;
			}
		});
	}

	/**
	 * The backup configuration (BACKUP CONFIGURE): general settings, monitor settings, backup
	 * directories, channels, SBT devices and disk groups.
	 */
	@Override
	public BackupConfig getBackupConfig() {
		// The general map keeps the view's TYPE$ and NAME order; the monitor map does not keep any
		// order.
		BackupConfig config = new BackupConfig();
		final Map<String, String> general = new LinkedHashMap<String, String>();
		final Map<String, String> monitor = new HashMap<String, String>();
		final List<String> dirs = new ArrayList<String>();
		select("select TYPE$, NAME, VALUE from V$BACKUP_CONFIGURE order by TYPE$, NAME", new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String type = rs.getString(1);
					// MONITOR rows go into the monitor map. DIR rows add only their VALUE to dirs.
					// All other rows go into the general map keyed by NAME, where a repeated name
					// overwrites the earlier value.
					if ("MONITOR".equalsIgnoreCase(type)) {
						monitor.put(rs.getString(2), rs.getString(3));
					} else if ("DIR".equalsIgnoreCase(type)) {
						dirs.add(rs.getString(3));
					} else {
						general.put(rs.getString(2), rs.getString(3));
					}
				}
				// The return value is not used; the processor's job is to fill the three
				// collections it captures.
				return Boolean.TRUE;
			}
		});
		config.setBackupConfigs(general);
		config.setBackupMonitorConfigs(monitor);
		config.setBackupDirs(dirs);
		// Channels, SBT devices and disk groups are each read by a separate query and stored as
		// lists ordered by their key column.
		config.setBackupChannelConfigs(select(
				"select ID, DEVICE_TYPE, DESTINATION, FORMAT, MAX_PIECE_SIZE, READ_SPEED, WRITE_SPEED from V$BACKUP_CONFIGURE_CHANNEL order by ID",
				new ResultSetProcessor<List<BackupChannelConfig>>() {
					@Override
					public List<BackupChannelConfig> process(ResultSet rs) throws SQLException {
						List<BackupChannelConfig> list = new ArrayList<BackupChannelConfig>();
						while (rs.next()) {
							BackupChannelConfig channel = new BackupChannelConfig();
							channel.setId(rs.getInt(1));
							channel.setDeviceType(rs.getString(2));
							channel.setDestination(StringUtil.trimToEmpty(rs.getString(3)));
							channel.setFormat(StringUtil.trimToEmpty(rs.getString(4)));
							channel.setMaxPieceSize(rs.getInt(5));
							channel.setReadSpeed(rs.getInt(6));
							channel.setWriteSpeed(rs.getInt(7));
							list.add(channel);
						}
						return list;
					}
				}));
		config.setBackupSbtConfigs(select("select DEVICE_TYPE, PATH, PARALLEL from V$BACKUP_CONFIGURE_SBT order by DEVICE_TYPE",
				new ResultSetProcessor<List<BackupSbtConfig>>() {
					@Override
					public List<BackupSbtConfig> process(ResultSet rs) throws SQLException {
						List<BackupSbtConfig> list = new ArrayList<BackupSbtConfig>();
						while (rs.next()) {
							BackupSbtConfig sbt = new BackupSbtConfig();
							sbt.setDeviceType(rs.getString(1));
							sbt.setPath(StringUtil.trimToEmpty(rs.getString(2)));
							sbt.setParallel(rs.getInt(3));
							list.add(sbt);
						}
						return list;
					}
				}));
		config.setBackupDiskGroupConfigs(select("select DISK_GROUP, PATH from V$BACKUP_CONFIGURE_DISKGROUP order by DISK_GROUP",
				new ResultSetProcessor<List<BackupDiskGroupConfig>>() {
					@Override
					public List<BackupDiskGroupConfig> process(ResultSet rs) throws SQLException {
						List<BackupDiskGroupConfig> list = new ArrayList<BackupDiskGroupConfig>();
						while (rs.next()) {
							BackupDiskGroupConfig group = new BackupDiskGroupConfig();
							group.setDiskGroup(rs.getString(1));
							group.setPath(StringUtil.trimToEmpty(rs.getString(2)));
							list.add(group);
						}
						return list;
					}
				}));
		return config;
	}

	@Override
	public void clearBackupConfig() {
		// Sent as one statement through update. Nothing here caches the configuration, because
		// getBackupConfig rereads the views on every call.
		update("BACKUP CONFIGURE CLEAR;");
	}
}
