package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseDf;
import com.norrolix.manager.model.DatabaseTs;
import com.norrolix.manager.model.LogFile;
import com.norrolix.manager.model.TableUseSpace;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Database-wide information and settings: V$DATABASE and V$INSTANCE, the redo log files
 * (V$RLOGFILE), the archive destinations (V$DM_ARCH_INI), tablespaces and data files, and the
 * ALTER DATABASE statements that change status, mode, log files and archiving.
 * @see com.norrolix.manager.dao.IDatabaseDao
 */
@Service
public class DatabaseDao extends ToolJdbcDao implements IDatabaseDao {

	/**
	 * The two views are joined without a condition, one row per instance, so callers restrict by
	 * I.SEQNO. DatabaseProcessor reads the columns by position, so this order must stay.
	 */
	private static final String DATABASE_SQL = "select D.NAME, D.CREATE_TIME, D.ARCH_MODE, D.TOTAL_SIZE, D.PAGE_SIZE, D.EXTENT_SIZE, D.CHARSET, D.CASE_SENSITIVE, D.LENGTH_IN_CHAR, D.DEFAULT_PATH, D.LAST_CKPT_TIME, D.BRCFG_ENABLE,"
			+ " I.HOST_NAME, I.INSTANCE_NAME, I.SVR_VERSION, I.DB_VERSION, I.STATUS$, I.MODE$, I.START_TIME, I.CKPT_RATE, I.TIME_ZONE, I.SEQNO"
			+ " from V$DATABASE D, V$INSTANCE I";

	/** The page size in bytes, as a scalar subquery. */
	private static final String PAGE_SIZE = "(select PAGE_SIZE from V$DATABASE)";

	@Override
	public Database getDatabase() {
		return getDatabase(null);
	}

	/**
	 * The database and the instance this session is on; with a version (an instance sequence
	 * number in a cluster), the instance of that number.
	 */
	@Override
	public Database getDatabase(Long version) {
		List<Database> list;
		if (version == null) {
			// Without a version, the instance with the lowest SEQNO is picked.
			list = select(DATABASE_SQL + " where I.SEQNO = (select min(SEQNO) from V$INSTANCE)", new Object[0], new DatabaseProcessor());
		} else {
			list = select(DATABASE_SQL + " where I.SEQNO = ?", new Object[] { version }, new DatabaseProcessor());
		}
		// null when no instance matches.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * One entry per instance (the sites of a cluster).
	 */
	@Override
	public List<Database> getDatabaseList() {
		return select(DATABASE_SQL + " order by I.SEQNO", new Object[0], new DatabaseProcessor());
	}

	private static class DatabaseProcessor extends ResultSetProcessor<List<Database>> {
		@Override
		public List<Database> process(ResultSet rs) throws SQLException {
			List<Database> list = new ArrayList<Database>();
			while (rs.next()) {
				Database db = new Database();
				db.setName(rs.getString(1));
				db.setCreateDate(StringUtil.trimToEmpty(rs.getString(2)));
				// ARCH_MODE "Y", in either case, means archiving is on. The 0/1 flags below are
				// true only for 1.
				db.setArchiveMode(StringUtil.equalsIgnoreCase("Y", rs.getString(3)));
				db.setTotalSize(rs.getInt(4));
				db.setPageSize(rs.getInt(5));
				db.setExtentSize(rs.getInt(6));
				db.setCharset(rs.getInt(7));
				db.setCaseSensitive(rs.getInt(8) == 1);
				db.setLengthInChar(rs.getInt(9) == 1);
				db.setDefaultPath(StringUtil.trimToEmpty(rs.getString(10)));
				db.setLastCheckPointTime(StringUtil.trimToEmpty(rs.getString(11)));
				db.setEnableBrcfg(rs.getInt(12) == 1);
				db.setHostName(StringUtil.trimToEmpty(rs.getString(13)));
				db.setInstanceName(StringUtil.trimToEmpty(rs.getString(14)));
				db.setServerVersion(StringUtil.trimToEmpty(rs.getString(15)));
				db.setDatabaseVersion(StringUtil.trimToEmpty(rs.getString(16)));
				db.setInstanceStatus(StringUtil.trimToEmpty(rs.getString(17)));
				db.setInstanceMode(StringUtil.trimToEmpty(rs.getString(18)));
				db.setInstanceStartTime(StringUtil.trimToEmpty(rs.getString(19)));
				db.setCheckPointRate(rs.getInt(20));
				db.setTimeZone(rs.getInt(21));
				db.setSeqno(rs.getInt(22));
				list.add(db);
			}
			return list;
		}
	}

	/**
	 * "alter database primary|standby|normal".
	 */
	@Override
	public void changeMode(Database database, String newMode) {
		update(buildModeDDL(newMode));
		// The model changes only once update returns.
		database.setInstanceMode(newMode);
	}

	static String buildModeDDL(String newMode) {
		return "alter database " + modeKeyword(newMode);
	}

	private static String modeKeyword(String mode) {
		if (Database.SYS_MODE_PRIMARY.equals(mode)) {
			return "primary";
		} else if (Database.SYS_MODE_STANDBY.equals(mode)) {
			return "standby";
		} else if (Database.SYS_MODE_NORMAL.equals(mode)) {
			return "normal";
		}
		// An unknown mode throws before any statement is sent.
		throw new IllegalArgumentException(mode);
	}

	/**
	 * "alter database open|mount|suspend"; leaving SUSPEND for OPEN resumes the database.
	 */
	@Override
	public void changeStatus(Database database, String newStatus) {
		update(buildStatusDDL(database.getInstanceStatus(), newStatus));
		database.setInstanceStatus(newStatus);
	}

	static String buildStatusDDL(String oldStatus, String newStatus) {
		if (Database.SYS_STATUS_OPEN.equals(newStatus)) {
			// For OPEN, the old status decides. From SUSPEND the statement is "alter database
			// resume"; from MOUNT it is "alter database open".
			return Database.SYS_STATUS_SUSPEND.equals(oldStatus) ? "alter database resume" : "alter database open";
		} else if (Database.SYS_STATUS_MOUNT.equals(newStatus)) {
			return "alter database mount";
		} else if (Database.SYS_STATUS_SUSPEND.equals(newStatus)) {
			return "alter database suspend";
		}
		throw new IllegalArgumentException(newStatus);
	}

	/**
	 * A checkpoint flushing mode percent of the dirty pages.
	 */
	@Override
	public void runCheckPoint(Database database, int mode) {
		// Clamped to 0..100: 150 becomes checkpoint(100), -5 becomes checkpoint(0).
		update("checkpoint(" + Math.max(0, Math.min(mode, 100)) + ")");
	}

	@Override
	public List<LogFile> getLogFiles() {
		return select("select PATH, CLIENT_PATH, RLOG_SIZE, STATUS$ from V$RLOGFILE order by FILE_ID", new ResultSetProcessor<List<LogFile>>() {
			@Override
			public List<LogFile> process(ResultSet rs) throws SQLException {
				List<LogFile> list = new ArrayList<LogFile>();
				while (rs.next()) {
					LogFile logFile = new LogFile();
					// The client path is used when it is not empty, otherwise the server path.
					logFile.setPath(StringUtil.isNotEmpty(rs.getString(2)) ? rs.getString(2) : rs.getString(1));
					// RLOG_SIZE is in bytes, the dialog edits megabytes.
					logFile.setSize((int) (rs.getLong(3) / (1024 * 1024)));
					// Both CURRENT and ACTIVE count as active, compared trimmed and
					// case-insensitively.
					logFile.setActive(StringUtil.equalsIgnoreCase("CURRENT", StringUtil.trimToEmpty(rs.getString(4)))
							|| StringUtil.equalsIgnoreCase("ACTIVE", StringUtil.trimToEmpty(rs.getString(4))));
					// Loaded files are not new, so buildLogFileModifyDDL compares them with the
					// originals instead of adding them.
					logFile.setNewFile(false);
					list.add(logFile);
				}
				return list;
			}
		});
	}

	/**
	 * The dialog passes the log files as edited, then as loaded.
	 */
	@Override
	public void modifyLogFile(Database database, List<LogFile> logFiles, List<LogFile> originLogFiles) {
		List<String> sqls = buildLogFileModifyDDL(database, logFiles, originLogFiles);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * New files are added; an existing file whose size grew is resized.
	 */
	@Override
	public List<String> buildLogFileModifyDDL(Database database, List<LogFile> logFiles, List<LogFile> originLogFiles) {
		List<String> sqls = new ArrayList<String>();
		if (logFiles == null) {
			return sqls;
		}
		for (LogFile logFile : logFiles) {
			if (logFile.isNewFile()) {
				// The size is appended as edited, in megabytes.
				sqls.add("alter database add logfile " + AdminSql.literal(logFile.getPath()) + " size " + logFile.getSize());
				continue;
			}
			// Matched by path. A file with no loaded counterpart, or one removed from the list,
			// produces no statement.
			LogFile origin = findLogFile(originLogFiles, logFile.getPath());
			if (origin != null && origin.getSize() != logFile.getSize()) {
				sqls.add("alter database resize logfile " + AdminSql.literal(logFile.getPath()) + " to " + logFile.getSize());
			}
		}
		return sqls;
	}

	private static LogFile findLogFile(List<LogFile> list, String path) {
		if (list != null) {
			for (LogFile logFile : list) {
				if (StringUtil.equals(logFile.getPath(), path)) {
					return logFile;
				}
			}
		}
		return null;
	}

	/**
	 * Gathers the optimizer statistics of the whole database.
	 */
	@Override
	public void updateDatabaseStatistic() {
		update("call DBMS_STATS.GATHER_DATABASE_STATS()");
	}

	@Override
	public List<Archive> getArchives() {
		String sql = "select ARCH_NAME, ARCH_TYPE, ARCH_DEST, ARCH_FILE_SIZE, ARCH_SPACE_LIMIT, ARCH_TIMER_NAME, ARCH_SEND_DELAY, ARCH_RECOVER_TIME, ARCH_INCOMING_PATH, ARCH_FLUSH_BUF_SIZE, ARCH_WAIT_APPLY, ARCH_FAIL_OVER, ARCH_IS_VALID, ARCH_HANG_FLAG from V$DM_ARCH_INI order by ARCH_NAME";
		return select(sql, new ResultSetProcessor<List<Archive>>() {
			@Override
			public List<Archive> process(ResultSet rs) throws SQLException {
				List<Archive> list = new ArrayList<Archive>();
				while (rs.next()) {
					Archive arch = new Archive();
					arch.setName(rs.getString(1));
					arch.setArchType(StringUtil.trimToEmpty(rs.getString(2)));
					arch.setArchDest(StringUtil.trimToEmpty(rs.getString(3)));
					arch.setArchFileSize(rs.getLong(4));
					arch.setArchSpaceLimit(rs.getLong(5));
					arch.setArchTimerName(StringUtil.trimToEmpty(rs.getString(6)));
					arch.setArchSendDelay(rs.getLong(7));
					arch.setArchRecoverTime(rs.getLong(8));
					arch.setArchIncomingPath(StringUtil.trimToEmpty(rs.getString(9)));
					arch.setArchFlushBufSize(rs.getLong(10));
					arch.setArchWaitApply(StringUtil.trimToEmpty(rs.getString(11)));
					arch.setArchFailOver(rs.getInt(12) == 1);
					arch.setValid(StringUtil.equalsIgnoreCase("Y", rs.getString(13)));
					arch.setArchHangFlag(rs.getInt(14) == 1);
					arch.setNewArch(false);
					list.add(arch);
				}
				return list;
			}
		});
	}

	/**
	 * The dialog passes whether archiving is to be on, the archive destinations as edited, then as
	 * loaded.
	 */
	@Override
	public void modifyArchive(Database database, boolean archiveOn, List<Archive> archives, List<Archive> originArchives) {
		List<String> sqls = buildArchiveModifyDDL(database, archiveOn, archives, originArchives);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * Switching archiving off is one statement. Otherwise removed destinations are deleted, new
	 * ones added and changed ones modified, and archiving is switched on when it was off.
	 */
	@Override
	public List<String> buildArchiveModifyDDL(Database database, boolean archiveOn, List<Archive> archives,
			List<Archive> originArchives) {
		List<String> sqls = new ArrayList<String>();
		// A null database counts as archiving off.
		boolean wasOn = database != null && database.isArchiveMode();
		// Switching off emits only noarchivelog and leaves the destinations alone. Nothing is
		// emitted if archiving is already off.
		if (!archiveOn) {
			if (wasOn) {
				sqls.add("alter database noarchivelog");
			}
			return sqls;
		}
		List<Archive> now = archives == null ? new ArrayList<Archive>() : archives;
		List<Archive> before = originArchives == null ? new ArrayList<Archive>() : originArchives;
		// The statement order is deletes, then adds and modifies, then archivelog last.
		for (Archive origin : before) {
			if (findArchive(now, origin.getArchDest()) == null) {
				// A destination is named by DEST alone, so it gives "alter database delete
				// archivelog" with the literal "DEST=<dest>".
				sqls.add("alter database delete archivelog " + AdminSql.literal("DEST=" + origin.getArchDest()));
			}
		}
		for (Archive arch : now) {
			Archive origin = findArchive(before, arch.getArchDest());
			// Destinations are matched by DEST. Editing an existing destination's DEST shows up as
			// a delete plus an add.
			if (arch.isNewArch() || origin == null) {
				sqls.add("alter database add archivelog " + AdminSql.literal(archiveOptions(arch)));
			} else if (!archiveOptions(arch).equals(archiveOptions(origin))) {
				sqls.add("alter database modify archivelog " + AdminSql.literal(archiveOptions(arch)));
			}
		}
		if (!wasOn) {
			sqls.add("alter database archivelog");
		}
		return sqls;
	}

	private static Archive findArchive(List<Archive> list, String dest) {
		for (Archive arch : list) {
			if (StringUtil.equals(arch.getArchDest(), dest)) {
				return arch;
			}
		}
		return null;
	}

	/**
	 * "DEST=…, TYPE=…" plus the options that apply to the destination's type.
	 */
	static String archiveOptions(Archive arch) {
		// Zero, negative or empty options are left out. A local destination with file size 128 and
		// space limit 0 gives "DEST=<dest>, TYPE=<type>, FILE_SIZE=128", plus HANG_FLAG=0 only
		// when the hang flag is off.
		StringBuilder opt = new StringBuilder("DEST=").append(arch.getArchDest()).append(", TYPE=").append(arch.getArchType());
		String type = arch.getArchType();
		if (Archive.ARCH_TYPE_LOCAL.equals(type)) {
			if (arch.getArchFileSize() > 0) {
				opt.append(", FILE_SIZE=").append(arch.getArchFileSize());
			}
			if (arch.getArchSpaceLimit() > 0) {
				opt.append(", SPACE_LIMIT=").append(arch.getArchSpaceLimit());
			}
			if (arch.getArchFlushBufSize() > 0) {
				opt.append(", FLUSH_BUF_SIZE=").append(arch.getArchFlushBufSize());
			}
			// The server hangs when a local archive is full unless told otherwise.
			if (!arch.getArchHangFlag()) {
				opt.append(", HANG_FLAG=0");
			}
		} else if (Archive.ARCH_TYPE_ASYNC.equals(type)) {
			if (StringUtil.isNotEmpty(arch.getArchTimerName())) {
				opt.append(", TIMER_NAME=").append(arch.getArchTimerName());
			}
		} else if (Archive.ARCH_TYPE_TIMELY.equals(type) || Archive.ARCH_TYPE_REALTIME.equals(type)) {
			if (arch.getArchSendDelay() > 0) {
				opt.append(", SEND_DELAY=").append(arch.getArchSendDelay());
			}
			if (arch.getArchRecoverTime() > 0) {
				opt.append(", RECOVER_TIME=").append(arch.getArchRecoverTime());
			}
			if (StringUtil.isNotEmpty(arch.getArchWaitApply()) && !Archive.WAIT_APPLY_DEFAULT.equals(arch.getArchWaitApply())) {
				// An empty or default WAIT_APPLY is left out. Consistency maps to 1 and any other
				// value to 0.
				opt.append(", WAIT_APPLY=").append(Archive.WAIT_APPLY_CONSISTENCY.equals(arch.getArchWaitApply()) ? 1 : 0);
			}
		} else if (Archive.ARCH_TYPE_REMOTE.equals(type)) {
			if (StringUtil.isNotEmpty(arch.getArchIncomingPath())) {
				opt.append(", INCOMING_PATH=").append(arch.getArchIncomingPath());
			}
			if (arch.getArchFileSize() > 0) {
				opt.append(", FILE_SIZE=").append(arch.getArchFileSize());
			}
			if (arch.getArchSpaceLimit() > 0) {
				opt.append(", SPACE_LIMIT=").append(arch.getArchSpaceLimit());
			}
		} else if (Archive.ARCH_TYPE_SYNC.equals(type)) {
			if (arch.getArchFailOver()) {
				opt.append(", FAIL_OVER=1");
			}
		}
		return opt.toString();
	}

	/**
	 * Space of the huge tables (huge true: used space in MB) or of the ordinary user tables (used
	 * and occupied space in KB); TABLE_USED_SPACE and TABLE_USED_PAGES count pages.
	 */
	@Override
	public List<TableUseSpace> getTableUseSpace(final boolean huge) {
		String sql;
		if (huge) {
			// Both columns compute the same used space in MB, so used and occupied space are
			// equal. 1280 pages of 8192 bytes give 10485760 bytes, which is 10 MB.
			sql = "select SCH.NAME, OBJ.NAME, TABLE_USED_SPACE(SCH.NAME, OBJ.NAME) * " + PAGE_SIZE + " / 1024 / 1024, TABLE_USED_SPACE(SCH.NAME, OBJ.NAME) * " + PAGE_SIZE + " / 1024 / 1024"
					+ " from SYSOBJECTS OBJ, SYSOBJECTS SCH where OBJ.SCHID = SCH.ID and OBJ.TYPE$ = 'SCHOBJ' and OBJ.SUBTYPE$ = 'HTAB' order by SCH.NAME, OBJ.NAME";
		} else {
			// Kilobytes: used space, then occupied pages. 100 pages of 8192 bytes give 800 KB.
			sql = "select SCH.NAME, OBJ.NAME, TABLE_USED_SPACE(SCH.NAME, OBJ.NAME) * " + PAGE_SIZE + " / 1024, TABLE_USED_PAGES(SCH.NAME, OBJ.NAME) * " + PAGE_SIZE + " / 1024"
					+ " from SYSOBJECTS OBJ, SYSOBJECTS SCH where OBJ.SCHID = SCH.ID and OBJ.TYPE$ = 'SCHOBJ' and OBJ.SUBTYPE$ = 'UTAB' order by SCH.NAME, OBJ.NAME";
		}
		return select(sql, new ResultSetProcessor<List<TableUseSpace>>() {
			@Override
			public List<TableUseSpace> process(ResultSet rs) throws SQLException {
				List<TableUseSpace> list = new ArrayList<TableUseSpace>();
				while (rs.next()) {
					TableUseSpace space = new TableUseSpace();
					space.setSchemaName(rs.getString(1));
					space.setName(rs.getString(2));
					space.setUseSpace(rs.getLong(3));
					space.setOccupySpace(rs.getLong(4));
					space.setHugeTable(huge);
					list.add(space);
				}
				return list;
			}
		});
	}

	@Override
	public void testConnect() {
		select("select 1", new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				// The result is discarded; the query only has to reach the server.
				return rs.next();
			}
		});
	}

	/**
	 * Sequence number and name of each instance of a shared-storage cluster; empty outside one.
	 */
	@Override
	public LinkedHashMap<Integer, String> getDscEpInfoMap() {
		return select("select EP_SEQNO, EP_NAME from V$DSC_EP_INFO order by EP_SEQNO", new ResultSetProcessor<LinkedHashMap<Integer, String>>() {
			@Override
			public LinkedHashMap<Integer, String> process(ResultSet rs) throws SQLException {
				LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
				while (rs.next()) {
					// The LinkedHashMap keeps EP_SEQNO order. A repeated sequence number keeps the
					// last name.
					map.put(rs.getInt(1), rs.getString(2));
				}
				return map;
			}
		});
	}

	/**
	 * Each tablespace with its data files (sizes in bytes; data file sizes are kept in pages, the
	 * maximum size in megabytes).
	 */
	@Override
	public List<DatabaseTs> getDatabaseTs() {
		// Page counts times the page size give bytes, and MAX_SIZE megabytes times 1024 * 1024
		// give bytes. The left join keeps a tablespace without files: its count is 0 and its null
		// sums read as 0.
		String tsSql = "select T.ID, T.NAME, T.TYPE$, T.STATUS$, count(F.ID), sum(F.TOTAL_SIZE) * " + PAGE_SIZE + ", sum(F.FREE_PAGES) * " + PAGE_SIZE
				+ ", sum(F.MAX_SIZE) * 1024 * 1024 from V$TABLESPACE T left join V$DATAFILE F on F.GROUP_ID = T.ID group by T.ID, T.NAME, T.TYPE$, T.STATUS$ order by T.ID";
		final List<DatabaseTs> tsList = select(tsSql,
				new ResultSetProcessor<List<DatabaseTs>>() {
					@Override
					public List<DatabaseTs> process(ResultSet rs) throws SQLException {
						List<DatabaseTs> list = new ArrayList<DatabaseTs>();
						while (rs.next()) {
							DatabaseTs ts = new DatabaseTs();
							// T.ID is not stored. Files are attached below by tablespace name.
							ts.setName(rs.getString(2));
							ts.setType(rs.getInt(3));
							ts.setStatus(rs.getInt(4));
							ts.setFileNum(rs.getInt(5));
							ts.setTotalSize(rs.getLong(6));
							ts.setFreeSize(rs.getLong(7));
							ts.setMaxSize(rs.getLong(8));
							ts.setDfList(new ArrayList<DatabaseDf>());
							list.add(ts);
						}
						return list;
					}
				});
		String dfSql = "select T.NAME, F.GROUP_ID, F.PATH, F.STATUS$, F.RW_STATUS, F.MODIFY_TRX, F.TOTAL_SIZE * " + PAGE_SIZE + ", F.FREE_PAGES * " + PAGE_SIZE + ", F.FREE_PAGE_NO"
				+ " from V$DATAFILE F, V$TABLESPACE T where F.GROUP_ID = T.ID order by F.GROUP_ID, F.ID";
		// Files come in GROUP_ID, ID order, so each tablespace's list is in file id order.
		select(dfSql, new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					DatabaseDf df = new DatabaseDf();
					df.setGroupId(rs.getString(2));
					df.setPath(rs.getString(3));
					df.setName(rs.getString(3));
					df.setStatus(rs.getInt(4));
					df.setRwStatus(rs.getInt(5));
					df.setModifyTrx(rs.getLong(6));
					df.setTotalSize(rs.getLong(7));
					df.setFreeSize(rs.getLong(8));
					df.setFreePageNo(rs.getLong(9));
					// A file is attached to every tablespace whose name equals its column 1.
					// GROUP_ID is not used for the match.
					for (DatabaseTs ts : tsList) {
						if (StringUtil.equals(ts.getName(), rs.getString(1))) {
							ts.getDfList().add(df);
						}
					}
				}
				return Boolean.TRUE;
			}
		});
		return tsList;
	}
}
