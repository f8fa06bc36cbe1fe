package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRestore2Dao;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.manager.model.Restore2;
import com.norrolix.manager.model.TableSpaceFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores a table or a tablespace from a backup set described by one {@link Restore2}.
 * @see com.norrolix.manager.dao.IRestore2Dao
 */
@Service
public class Restore2Dao extends ToolJdbcDao implements IRestore2Dao {

	@Override
	public void restoreTable(Restore2 restore2) {
		executes(buildTableRestoreDDL(restore2));
	}

	/**
	 * RESTORE TABLE (the chosen table, else the backup set's own), of the structure only when only
	 * RESTORE_STRUCT is chosen, without indexes or constraints when asked.
	 */
	@Override
	public List<String> buildTableRestoreDDL(Restore2 restore2) {
		StringBuilder sql = new StringBuilder("restore table");
		// With no table chosen (<--DEFAULT-->) the backup set's own table is restored.
		if (restore2.getTabName() != null) {
			sql.append(" ").append(AdminSql.name(restore2.getSchName())).append(".").append(AdminSql.name(restore2.getTabName()));
		}
		// Any restore type other than RESTORE_STRUCT adds no keyword.
		if (restore2.getRestoreType() == Restore2.RESTORE_STRUCT) {
			sql.append(" struct");
		}
		if (restore2.getIndexType() == Restore2.INDEX_WITHOUT) {
			sql.append(" without index");
		}
		// Constraints are left out unless withConstraint is set.
		if (!restore2.isWithConstraint()) {
			sql.append(" without constraint");
		}
		// The source clauses always follow the table and option keywords.
		appendSource(sql, restore2);
		List<String> sqls = new ArrayList<String>();
		// A one-element list lets the table restore run through executes like the tablespace
		// restore.
		sqls.add(sql.append(";").toString());
		return sqls;
	}

	@Override
	public void restoreTableSpace(Restore2 restore2, boolean isAct) {
		executes(buildTableSpaceRestoreDDL(restore2, isAct));
	}

	/**
	 * Restore then recover the tablespace (until a time or an LSN when given). With isAct the
	 * database is mounted and the statements run as they are; otherwise the tablespace goes
	 * offline first and online after.
	 */
	@Override
	public List<String> buildTableSpaceRestoreDDL(Restore2 restore2, boolean isAct) {
		String ts = AdminSql.name(restore2.getTsName());
		List<String> sqls = new ArrayList<String>();
		// The offline statement before restore and the online statement after recover are both
		// skipped with isAct.
		if (!isAct) {
			sqls.add("alter tablespace " + ts + " offline;");
		}
		StringBuilder restore = new StringBuilder("restore tablespace ").append(ts);
		// The source clauses come before rename datafile, mapped file, noparallel and task thread.
		appendSource(restore, restore2);
		if (restore2.getDatafileList() != null) {
			boolean first = true;
			for (TableSpaceFile file : restore2.getDatafileList()) {
				// Files with an empty destination, or a destination equal to their path, are
				// skipped. For A->A and B->C the result is " rename datafile 'B' to 'C'", and if
				// every file is skipped no rename clause is written.
				if (StringUtil.isEmpty(file.getDesFilePath()) || StringUtil.equals(file.getDesFilePath(), file.getFilePath())) {
					continue;
				}
				restore.append(first ? " rename datafile " : ", ").append(AdminSql.literal(file.getFilePath())).append(" to ")
						.append(AdminSql.literal(file.getDesFilePath()));
				first = false;
			}
		}
		if (StringUtil.isNotEmpty(restore2.getMappedFile())) {
			restore.append(" mapped file ").append(AdminSql.literal(restore2.getMappedFile()));
		}
		if (restore2.isNotParallel()) {
			restore.append(" noparallel");
		}
		if (StringUtil.isNotEmpty(restore2.getTaskThreadText())) {
			restore.append(" task thread ").append(AdminSql.number(restore2.getTaskThreadText()));
		}
		sqls.add(restore.append(";").toString());
		StringBuilder recover = new StringBuilder("recover tablespace ").append(ts);
		// Archive directories come before the until clause.
		appendDirs(recover, " with archivedir ", restore2.getArchDirList());
		// When both are set, the until time wins over the LSN; the time is trimmed first.
		if (StringUtil.isNotEmpty(restore2.getUntilTime())) {
			recover.append(" until time ").append(AdminSql.literal(restore2.getUntilTime().trim()));
		} else if (StringUtil.isNotEmpty(restore2.getUntilLsn())) {
			recover.append(" until lsn ").append(AdminSql.number(restore2.getUntilLsn()));
		}
		sqls.add(recover.append(";").toString());
		if (!isAct) {
			sqls.add("alter tablespace " + ts + " online;");
		}
		return sqls;
	}

	/**
	 * The backup set (by name or path), its device, password, cipher, trace and base backup
	 * directories.
	 */
	private static void appendSource(StringBuilder sql, Restore2 restore2) {
		if (restore2.isUseName()) {
			sql.append(" from backup ").append(AdminSql.name(restore2.getBakName()));
		} else {
			sql.append(" from backupset ").append(AdminSql.literal(restore2.getBakPath()));
		}
		// Device parameters are written only for tape.
		if (restore2.getDeviceType() == Backupset.DEVICE_TYPE_TAPE) {
			sql.append(" device type tape");
			if (StringUtil.isNotEmpty(restore2.getDeviceParms())) {
				sql.append(" parms ").append(AdminSql.literal(restore2.getDeviceParms()));
			}
		}
		// A cipher is written only together with a password.
		if (StringUtil.isNotEmpty(restore2.getPassword())) {
			sql.append(" identified by ").append(AdminSql.name(restore2.getPassword()));
			if (StringUtil.isNotEmpty(restore2.getCipherName())) {
				sql.append(" encrypt with ").append(restore2.getCipherName());
			}
		}
		if (StringUtil.isNotEmpty(restore2.getTraceFile())) {
			sql.append(" trace file ").append(AdminSql.literal(restore2.getTraceFile())).append(" trace level ")
					.append(restore2.getTraceLevel() + 1);
		}
		appendDirs(sql, " with backupdir ", restore2.getBakDirList());
	}

	private static void appendDirs(StringBuilder sql, String clause, List<RestoreFile> dirs) {
		// A null or empty list writes no clause, not even its keyword.
		if (dirs == null || dirs.isEmpty()) {
			return;
		}
		sql.append(clause);
		for (int i = 0; i < dirs.size(); i++) {
			// For example " with backupdir 'd1', 'd2'".
			sql.append(i == 0 ? "" : ", ").append(AdminSql.literal(dirs.get(i).getName()));
		}
	}

	/**
	 * The mirror files recorded in the backup set at that path.
	 */
	@Override
	public List<RestoreFile> getMirrorFile(String backupPath) {
		// Columns map by position into restoreFiles, so MIRROR_NAME becomes the name and FILE_NAME
		// the original name.
		String sql = "select MIRROR_NAME, FILE_NAME, FILE_TYPE from V$BACKUPSET_DBF where BACKUP_PATH = ? and MIRROR_NAME is not null order by FILE_SEQ";
		return select(sql, new Object[] { backupPath }, RestoreDao.restoreFiles());
	}

	/**
	 * The data files of the tablespace (the dialog passes its name), each restored to its own
	 * path unless changed.
	 */
	@Override
	public List<TableSpaceFile> getTsDataFile(String tsName) {
		String sql = "select F.PATH, F.TOTAL_SIZE, F.FREE_PAGES, F.MAX_SIZE from V$DATAFILE F, V$TABLESPACE T where F.GROUP_ID = T.ID and T.NAME = ? order by F.ID";
		return select(sql, new Object[] { tsName }, new ResultSetProcessor<List<TableSpaceFile>>() {
			@Override
			public List<TableSpaceFile> process(ResultSet rs) throws SQLException {
				List<TableSpaceFile> list = new ArrayList<TableSpaceFile>();
				while (rs.next()) {
					TableSpaceFile file = new TableSpaceFile();
					file.setFilePath(rs.getString(1));
					// The destination starts as the current path, so a file left unchanged is
					// skipped by the rename clause.
					file.setDesFilePath(rs.getString(1));
					file.setName(rs.getString(1));
					file.setTotalSize(rs.getLong(2));
					file.setFreeSize(rs.getLong(3));
					file.setMaxExtSize(rs.getLong(4));
					file.setNewFile(false);
					list.add(file);
				}
				return list;
			}
		});
	}
}
