/*
 * Reads and writes database backups by building SQL text and running it through the inherited
 * select and update helpers. Listing starts in buildBakupInfoCollectDDL, which picks a catalogue
 * procedure by range. Each returned row is mapped by setBackup, and for incremental backups
 * setBackup may run the same listing again through getBackupPath to find the base backup's folder.
 * getBackups then sorts and pages the mapped list in memory. createBackup runs the statement from
 * buildBackupDDL and then reads the new backup back by its file path; checkBackup and the two
 * dropBackup methods each send a single call.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.OrderByObject;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 备份及备份集DAO接口的实现类
 * @see com.norrolix.manager.dao.impl.ToolJdbcDao
 * @see com.norrolix.manager.dao.IBackupDao
 */
@Service
public class BackupDao extends ToolJdbcDao implements IBackupDao {

	/**
	 * Returns the backup folder setting as a string, or an empty string when the query yields no
	 * row.
	 */
	public String getBackupDir() {
		ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {

			public String process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				}
				return "";
			}

		};

		// The row filter from getSeqnoStr is placed before the parameter-name condition, so it
		// must return a complete boolean condition.
		String sql = new StringBuilder(
				"select para_value from v$dm_ini where ").append(getSeqnoStr())
				.append(" and para_name = 'BAK_PATH';").toString();
		return select(sql, rsProcessor);
	}

	/**
	 * Returns the first row of the info call for one backup file, or null when it yields no row.
	 */
	public Backup getBackupByPath(final String bakPath) {
		ResultSetProcessor<Backup> rsp = new ResultSetProcessor<Backup>() {

			public Backup process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					Backup backup = new Backup();
					// Passing null backups means no second lookup is made, so an incremental
					// backup keeps the "<PATH OF [base]>" placeholder in its folder list.
					setBackup(null, backup, rs);
					return backup;
				}

				return null;
			}

		};

		StringBuilder sql = new StringBuilder();
		sql.append("CALL SYSDBA.SP_GET_BAK_INFO_EX('");
		sql.append(SQLUtil.processSingleQuoteOfName(bakPath));
		sql.append("');");

		return select(sql.toString(), rsp);
	}

	/**
	 * Lists backups for a range; paging and sorting apply only when both pageSize and pageNum are
	 * positive, otherwise every row is returned in procedure order.
	 */
	public List<Backup> getBackups(final Backups backups, final int range,
			final String objName, final String schName, final int pageSize,
			final int pageNum, final OrderByObject obj) {

		ResultSetProcessor<List<Backup>> rsp = new ResultSetProcessor<List<Backup>>() {

			public List<Backup> process(ResultSet rs) throws SQLException {
				List<Backup> backupList = new ArrayList<Backup>();

				while (rs.next()) {
					Backup backup = new Backup();
					setBackup(backups, backup, rs);
					backupList.add(backup);
				}

				return backupList;
			}

		};

		if (pageSize > 0 && pageNum > 0) {
			List<Backup> retList = select(buildBakupInfoCollectDDL(backups,
					range, objName, schName), rsp);

			// With no ordering requested, obj is changed in place to column 1 ascending, so the
			// caller sees that ordering afterwards.
			if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
				obj.setColIndex(1);
				obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
			}
			final int colIndex = obj.getColIndex();
			final int orderByType = obj.getOrderByType();
			// Collections.sort is stable, so rows with equal keys keep their procedure order;
			// string keys are never null because setBackup trims them to empty.
			Collections.sort(retList, new Comparator<Backup>() {

				public int compare(Backup bak1, Backup bak2) {
					// 排序
					int ret = 0;
					switch (colIndex) {
					// 备份名称
					case 1:
						ret = bak1.getName().compareTo(bak2.getName());
						break;
					// 备份范围
					case 2:
						if (bak1.getRange() > bak2.getRange()) {
							ret = 1;
						} else if (bak1.getRange() < bak2.getRange()) {
							ret = -1;
						}
						break;
					// 备份类型
					case 3:
						if (bak1.getType() > bak2.getType()) {
							ret = 1;
						} else if (bak1.getType() < bak2.getType()) {
							ret = -1;
						}
						break;
					// 模式名
					case 4:
						ret = bak1.getSchemaName().compareTo(bak2.getSchemaName());
						break;
					// 对象名
					case 5:
						ret = bak1.getObjName().compareTo(bak2.getObjName());
						break;
					// 路径
					case 6:
						ret = bak1.getPath().compareTo(bak2.getPath());
						break;
					// An unknown column index leaves ret at 0, so the sort keeps the original
					// order.
					default:
						break;
					}

					// Descending order is made by negating the ascending result.
					if (orderByType == OrderByObject.ORDER_TYPE_DESC) {
						return ret * -1;
					} else {
						return ret;
					}
				}
			});

			// Example: 25 rows, pageSize 10, pageNum 3 gives start 20, end min(30, 25) = 25, so 5
			// rows; pageNum 4 gives start and end 25, an empty page. The result is a subList view
			// backed by retList.
			if (retList.size() > 0) {
				int startIndex = Math.min((pageNum - 1) * pageSize, retList.size());
				int endIndex = (pageNum * pageSize) > retList.size() ? retList
						.size() : (pageNum * pageSize);
				return retList.subList(startIndex, endIndex);

			} else {
				return retList;
			}

		} else {
			// This path is also used by getBackupsCount, which passes a null obj that only the
			// paging branch would read.
			return select(buildBakupInfoCollectDDL(backups, range, objName,
					schName), rsp);
		}
	}

	/**
	 * Counts by loading every matching row, since pageSize and pageNum of 0 skip paging.
	 */
	public int getBackupsCount(Backups backups, int range, String objName,
			String schName) {
		return getBackups(backups, range, objName, schName, 0, 0, null).size();
	}

	/**
	 * Reruns the listing call for the given range and returns the trimmed path from column 10 of
	 * the first row whose trimmed column 2 equals backupName, or null when none matches.
	 */
	private String getBackupPath(final String backupName, Backups backups,
			int range, String objName, String schName) {

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String path = null;
				while (rs.next()) {
					if (StringUtil
							.equals(backupName, StringUtil.trimToEmpty(rs
									.getString(2)))) {
						path = StringUtil.trimToEmpty(rs.getString(10));
						break;
					}
				}

				return path;
			}
		};

		return select(buildBakupInfoCollectDDL(backups, range, objName,
				schName), rsp);
	}

	/**
	 * Builds the procedure call that lists backups; backups must be non-null because its backup
	 * folder is always added.
	 */
	private String buildBakupInfoCollectDDL(Backups backups, int range,
			String objName, String schName) {
		String sp = "SYSDBA.SP_GET_DB_BAK_INFO_EX";

		objName = StringUtil.trimToEmpty(objName);
		schName = StringUtil.trimToEmpty(schName);

		// Any other range keeps the database procedure but gets the argument list of range 2.
		switch (range) {
		case 0:
			sp = "SYSDBA.SP_GET_ALL_BAK_INFO";
			break;
		case 1:
			sp = "SYSDBA.SP_GET_DB_BAK_INFO_EX";
			break;
		case 2:
			sp = "SYSDBA.SP_GET_TS_BAK_INFO";
			break;
		case 3:
			sp = "SYSDBA.SP_GET_TABLE_BAK_INFO";
			break;
		}

		StringBuilder sql = new StringBuilder(64);
		sql.append("call ");
		sql.append(sp);
		sql.append("(");

		// Argument order by range: 0 is (bakDir, paraDir), 1 is (obj, bakDir, paraDir), 2 is (obj,
		// bakDir), 3 is (obj, sch, bakDir); e.g. range 3, "T1", "S", "/d" gives call
		// SYSDBA.SP_GET_TABLE_BAK_INFO('T1','S','/d');
		if (range != 0) {
			sql.append(new StringBuilder("'").append(
					SQLUtil.processSingleQuoteOfName(objName)).append("',")
					.toString());
		}

		if (range == 3) {
			sql.append(new StringBuilder("'").append(
					SQLUtil.processSingleQuoteOfName(schName)).append("',")
					.toString());
		}

		sql.append(new StringBuilder("'").append(
				SQLUtil.processSingleQuoteOfName(backups.getBakDir())).append(
				"'").toString());

		if (range == 1 || range == 0) {
			sql.append(new StringBuilder(",'").append(
					SQLUtil.processSingleQuoteOfName(backups.getParaDir()))
					.append("'").toString());
		}

		sql.append(");");

		return sql.toString();
	}

	/**
	 * Maps one row to a Backup by column position: 1 to 18 and 20 to 22 are read, and 22 is read
	 * only for database backups. Text columns are trimmed to empty, except the base name.
	 */
	private void setBackup(Backups backups, Backup backup, ResultSet rs)
			throws SQLException {
		backup.setId(StringUtil.trimToEmpty(rs.getString(1)));
		backup.setName(StringUtil.trimToEmpty(rs.getString(2)));
		backup.setDescription(StringUtil.trimToEmpty(rs.getString(3)));
		backup.setType(rs.getInt(4));
		backup.setRange(rs.getInt(5));
		backup.setSchemaName(StringUtil.trimToEmpty(rs.getString(6)));
		backup.setObjName(StringUtil.trimToEmpty(rs.getString(7)));

		// Only incremental backups get a base name and a one-entry folder list; any other type
		// gets an empty base name and no list is set.
		if (backup.getType() == Backup.BACKUP_TYPE_INCREMENT) {
			backup.setBaseName(rs.getString(8));
			List<String> baseDirList = new ArrayList<String>();
			String baseBackupName = new StringBuilder("<PATH OF [").append(
					backup.getBaseName()).append("]>").toString();

			// This runs a second full listing query for each incremental row, and on a match
			// stores the parent folder of the base backup's file in place of the placeholder.
			if (backups != null) {
				String basePath = getBackupPath(backup.getBaseName(), backups,
						backup.getRange(), backup.getObjName(), backup
								.getSchemaName());

				if (StringUtil.isNotEmpty(basePath)) {
					File file = new File(basePath);
					baseBackupName = file.getParent();
				}
			}

			baseDirList.add(baseBackupName);
			backup.setDirList(baseDirList);

		} else {
			backup.setBaseName("");
		}

		backup.setBackupTime(StringUtil.trimToEmpty(rs.getString(9)));
		backup.setPath(StringUtil.trimToEmpty(rs.getString(10)));
		backup.setPageSize(rs.getInt(11));
		backup.setExtentSize(rs.getInt(12));
		// Columns 13 and 18 count as true only when they equal 1.
		backup.setCaseSensitive(rs.getInt(13) == 1);
		backup.setLogPageSize(rs.getInt(14));
		backup.setCharset(rs.getInt(15));
		backup.setDbVersion(rs.getInt(16));
		backup.setGlobalVersion(StringUtil.trimToEmpty(rs.getString(17)));
		backup.setEnablePolicy(rs.getInt(18) == 1);
		backup.setEncryptType(rs.getInt(20));
		backup.setCompresseLevel(rs.getInt(21));

		// Column 22 is inverted: 0 means the backup includes the log.
		if (backup.getRange() == Backup.RANGE_DB) {
			backup.setWithLog(rs.getInt(22) == 0);
		}

		// The stored password is always replaced with a fixed mask and is never read from the row.
		backup.setPassword("******");
	}

	/**
	 * Runs the backup statement, then copies what the server recorded back onto the caller's
	 * object; if nothing is found at the path, the object is left as passed in.
	 */
	public void createBackup(Backup backup) {
		update(buildBackupDDL(backup));

		// Because the lookup goes through setBackup, the copied password is the mask and the
		// copied base name has no resolved folder list.
		Backup newBackup = getBackupByPath(backup.getPath());
		if (newBackup != null) {
			backup.setId(newBackup.getId());
			backup.setName(newBackup.getName());
			backup.setDescription(newBackup.getDescription());
			backup.setType(newBackup.getType());
			backup.setRange(newBackup.getRange());
			backup.setSchemaName(newBackup.getSchemaName());
			backup.setObjName(newBackup.getObjName());
			backup.setBaseName(newBackup.getBaseName());
			backup.setBackupTime(newBackup.getBackupTime());
			backup.setPath(newBackup.getPath());
			backup.setPageSize(newBackup.getPageSize());
			backup.setExtentSize(newBackup.getExtentSize());
			backup.setCaseSensitive(newBackup.isCaseSensitive());
			backup.setLogPageSize(newBackup.getLogPageSize());
			backup.setCharset(newBackup.getCharset());
			backup.setDbVersion(newBackup.getDbVersion());
			backup.setGlobalVersion(newBackup.getGlobalVersion());
			backup.setEnablePolicy(newBackup.isEnablePolicy());
			backup.setEncryptType(newBackup.getEncryptType());
			backup.setCompresseLevel(newBackup.getCompresseLevel());
			backup.setPassword(newBackup.getPassword());
			backup.setEncryptCipher(newBackup.getEncryptCipher());

			if (backup.getRange() == Backup.RANGE_DB) {
				backup.setWithLog(newBackup.isWithLog());
			}
		}
	}

	/**
	 * Builds the backup statement from the model. Example: a full database backup named B1 with
	 * path /bak/b1.bak gives backup database full to "B1" bakfile '/bak/b1.bak';
	 */
	public String buildBackupDDL(Backup backup) {
		StringBuilder sql = new StringBuilder(64);
		sql.append("backup ");

		switch (backup.getRange()) {
		case Backup.RANGE_DB:
			sql.append("database ");
			break;

		case Backup.RANGE_TS:
			sql.append("tablespace ");
			sql.append(new StringBuilder("\"").append(
					SQLUtil.processDoubleQuoteOfName(backup.getObjName()))
					.append("\" ").toString());
			break;

		case Backup.RANGE_TAB:
			sql.append("table ");
			sql.append(new StringBuilder("\"").append(
					SQLUtil.processDoubleQuoteOfName(backup.getSchemaName()))
					.append("\".").toString());
			sql.append(new StringBuilder("\"").append(
					SQLUtil.processDoubleQuoteOfName(backup.getObjName()))
					.append("\" ").toString());
			break;
		}

		// Table backups get no type keyword, so their statement goes straight from the quoted
		// table name to the target name.
		if (backup.getRange() == Backup.RANGE_DB
				|| backup.getRange() == Backup.RANGE_TS) {
			if (backup.getType() == Backup.BACKUP_TYPE_FULL) {
				sql.append("full");

			} else if (backup.getType() == Backup.BACKUP_TYPE_INCREMENT) {
				sql.append("increment");

				List<String> dirList = backup.getDirList();
				if (dirList != null && dirList.size() != 0) {
					sql.append(" with backupdir");
					for (String dir : dirList) {
						sql
								.append(new StringBuilder(" '").append(
										SQLUtil.processSingleQuoteOfName(dir))
										.append("',").toString());
					}
					// Removes the comma after the last quoted folder, e.g. with backupdir 'a',
					// 'b'.
					sql.deleteCharAt(sql.length() - 1);
				}

				// The pwr option is added only for incremental database backups.
				if (backup.getRange() == Backup.RANGE_DB
						&& (backup.isUsePwr())) {
					sql.append(" use pwr");
				}

			} else if (backup.getType() == Backup.BACKUP_TYPE_BTREE) {
				sql.append("btree");
			}
		}

		// The backup name is always quoted as an identifier; the file path, description, size and
		// parallel file are added only when set.
		sql.append(" to \"").append(
				SQLUtil.processDoubleQuoteOfName(backup.getName()));
		sql.append("\"");

		if (StringUtil.isNotEmpty(backup.getPath())) {
			sql.append(" bakfile '").append(
					SQLUtil.processSingleQuoteOfName(backup.getPath())).append(
					"'");
		}

		if (StringUtil.isNotEmpty(backup.getDescription())) {
			sql.append(" backupinfo '").append(
					SQLUtil.processSingleQuoteOfName(backup.getDescription()));
			sql.append("'");
		}

		if (backup.getMaxSize() > 0) {
			sql.append(" maxsize ").append(backup.getMaxSize());
		}

		// Simple and full encryption differ only in the number after "with encryption"; any other
		// type adds no password clause.
		if (backup.getEncryptType() == Backup.ENCRYPT_SIMPLE) {
			sql.append(" identified by \"").append(
					SQLUtil
							.processDoubleQuoteOfName(backup.getPassword()));
			sql.append("\"");
			sql.append(" with encryption 1");

			if (StringUtil.isNotEmpty(backup.getEncryptCipher())) {
				sql.append(" encrypt with ").append(backup.getEncryptCipher());
			}
		} else if (backup.getEncryptType() == Backup.ENCRYPT_FULL) {
			sql.append(" identified by \"").append(
					SQLUtil
							.processDoubleQuoteOfName(backup.getPassword()));
			sql.append("\"");
			sql.append(" with encryption 2");

			if (StringUtil.isNotEmpty(backup.getEncryptCipher())) {
				sql.append(" encrypt with ").append(backup.getEncryptCipher());
			}
		}

		// Any positive level adds only the keyword, without the level value.
		if (backup.getCompresseLevel() > 0) {
			sql.append(" compressed ");
		}

		// Only database backups can be made without the log; the flag is ignored for other ranges.
		if (backup.getRange() == Backup.RANGE_DB && !backup.isWithLog()) {
			sql.append(" without log ");
		}

		if (StringUtil.isNotEmpty(backup.getParaPath())) {
			sql.append(
					new StringBuilder(" parallel '").append(
							SQLUtil.processSingleQuoteOfName(backup
									.getParaPath())).append("'").toString());
		}

		sql.append(";");

		return sql.toString();
	}

	/**
	 * Picks the object and schema names by range and delegates. Database backups take their name
	 * from the session's "DATABASE" entry, and an unknown range leaves both names empty.
	 */
	public void dropBackup(Backup backup, String dir) {
		String objName = "";
		String schName = "";

		switch (backup.getRange()) {
		case Backup.RANGE_DB:
			Database database = (Database) SessionContext.currentSession().get(
					"DATABASE");
			objName = database.getName();
			break;
		case Backup.RANGE_TS:
			objName = backup.getObjName();
			break;
		case Backup.RANGE_TAB:
			objName = backup.getObjName();
			schName = backup.getSchemaName();
			break;
		default:
			break;
		}

		dropBackup(backup.getName(), backup.getRange(), schName, objName, dir);
	}

	/**
	 * Deletes one backup through a batch of server functions. The names are trimmed and passed
	 * through processSingleQuoteOfName before being quoted.
	 */
	public void dropBackup(String backupName, int range, String schName,
			String objName, String dir) {
		backupName = SQLUtil.processSingleQuoteOfName(StringUtil
				.trimToEmpty(backupName));
		schName = SQLUtil.processSingleQuoteOfName(StringUtil
				.trimToEmpty(schName));
		objName = SQLUtil.processSingleQuoteOfName(StringUtil
				.trimToEmpty(objName));

		StringBuilder sql = new StringBuilder(64);
		sql.append("select SF_DEL_BAK(");
		sql.append(new StringBuilder("'").append(objName).append("',")
				.toString());
		sql.append(new StringBuilder("'").append(schName).append("',")
				.toString());
		sql.append(new StringBuilder("'").append(backupName).append("',")
				.toString());

		sql.append(range);
		sql.append(");");

		// The batch runs in order: open the list, set one search path, set path 0 to dir, collect
		// backups for the object, delete the named one, then release the list.
		List<String> sqlList = new ArrayList<String>();
		sqlList.add("select SF_BAK_LST_INIT();");
		sqlList.add("select SF_BAK_LST_SET_N_PATH(1);");
		sqlList.add(new StringBuilder("select SF_BAK_LST_SET_PATH(0, '").append(
				dir == null ? null : SQLUtil.processSingleQuoteOfName(dir)).append("');").toString());
		sqlList.add(new StringBuilder("select SF_BAK_LST_COLLECT('").append(
				objName).append("','").append(schName).append("',").append(
				range).append(");").toString());

		sqlList.add(sql.toString());

		sqlList.add("select SF_BAK_LST_DEINIT();");

		StringBuilder adSql = new StringBuilder();

		for (String str : sqlList) {
			adSql.append(str);
		}

		// All statements are joined with no separator except their own semicolons and sent in a
		// single select call.
		select(adSql.toString());
	}

	/**
	 * Returns true only when the first row's first column is 1; no row gives false.
	 */
	public boolean checkBackup(Backup backup) {
		ResultSetProcessor<Boolean> rsProcessor = new ResultSetProcessor<Boolean>() {

			public Boolean process(ResultSet rs) throws SQLException {
				Boolean ret = false;
				if (rs.next())
					ret = (rs.getInt(1) == 1);
				return ret;
			}

		};

		StringBuilder sql = new StringBuilder();
		sql.append(new StringBuilder("select SF_BAK_FILE_CHECK('").append(
				SQLUtil.processSingleQuoteOfName(backup.getPath())).append(
				"');").toString());

		return select(sql.toString(), rsProcessor);
	}

}
