package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRestoreDao;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.RestoreFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores a database, a tablespace or a table from a backup set with RESTORE statements (the
 * files of a backup set are listed by V$BACKUPSET_DBF). The dialog passes the backup, whether to
 * name the backup (or its path), the encryption password and cipher, the backup directories,
 * the archive directories and the data files to restore to other paths.
 * @see com.norrolix.manager.dao.IRestoreDao
 */
@Service
public class RestoreDao extends ToolJdbcDao implements IRestoreDao {

	/** Rows of (name, original name, type) as restore files; the backup restore DAO reads them too. */
	static ResultSetProcessor<List<RestoreFile>> restoreFiles() {
		// Columns are read by position: name, original name, type.
		return new ResultSetProcessor<List<RestoreFile>>() {
			@Override
			public List<RestoreFile> process(ResultSet rs) throws SQLException {
				List<RestoreFile> list = new ArrayList<RestoreFile>();
				while (rs.next()) {
					RestoreFile file = new RestoreFile();
					file.setName(rs.getString(1));
					file.setOrgName(rs.getString(2));
					// A null type becomes empty.
					file.setType(StringUtil.trimToEmpty(rs.getString(3)));
					list.add(file);
				}
				return list;
			}
		};
	}

	/**
	 * The data files in the backup set at that path: the file name is its path in the backup, the
	 * original name the path it was backed up from.
	 */
	@Override
	public List<RestoreFile> getRestoreFile(String backupPath) {
		String sql = "select FILE_NAME, ORG_FILE_NAME, FILE_TYPE from V$BACKUPSET_DBF where BACKUP_PATH = ? order by FILE_SEQ";
		return select(sql, new Object[] { backupPath }, restoreFiles());
	}

	@Override
	public void restoreTable(Backup backup, boolean useName, String password, String cipherName, List<RestoreFile> bakDirs) {
		// A table restore is a single statement and is run through update, not executes.
		update(buildTableRestoreDDL(backup, useName, password, cipherName, bakDirs));
	}

	@Override
	public String buildTableRestoreDDL(Backup backup, boolean useName, String password, String cipherName,
			List<RestoreFile> bakDirs) {
		// Unlike Restore2Dao, the schema and table always come from the backup.
		StringBuilder sql = new StringBuilder("restore table ").append(AdminSql.name(backup.getSchemaName())).append(".")
				.append(AdminSql.name(backup.getObjName()));
		appendSource(sql, backup, useName, password, cipherName, bakDirs);
		return sql.append(";").toString();
	}

	/**
	 * The tablespace goes offline, is restored and recovered, and comes back online.
	 */
	@Override
	public void restoreTableSpace(Backup backup, boolean useName, String password, String cipherName, List<RestoreFile> bakDirs,
			List<RestoreFile> archDirs, List<RestoreFile> files) {
		executes(buildTableSpaceRestoreDDL(backup, useName, password, cipherName, bakDirs, archDirs, files));
	}

	@Override
	public List<String> buildTableSpaceRestoreDDL(Backup backup, boolean useName, String password, String cipherName,
			List<RestoreFile> bakDirs, List<RestoreFile> archDirs, List<RestoreFile> files) {
		String ts = AdminSql.name(backup.getObjName());
		List<String> sqls = new ArrayList<String>();
		// Unlike Restore2Dao, the tablespace is always taken offline, and this recover has no
		// until clause.
		sqls.add("alter tablespace " + ts + " offline;");
		StringBuilder restore = new StringBuilder("restore tablespace ").append(ts);
		appendSource(restore, backup, useName, password, cipherName, bakDirs);
		// The renames follow the source clauses, so they come after any backupdir list.
		appendFiles(restore, files);
		sqls.add(restore.append(";").toString());
		StringBuilder recover = new StringBuilder("recover tablespace ").append(ts);
		appendDirs(recover, " with archivedir ", archDirs);
		sqls.add(recover.append(";").toString());
		sqls.add("alter tablespace " + ts + " online;");
		return sqls;
	}

	@Override
	public void restoreDatabase(Backup backup, boolean useName, String password, String cipherName, List<RestoreFile> bakDirs,
			List<RestoreFile> archDirs, List<RestoreFile> files) {
		update(buildDatabaseRestoreDDL(backup, useName, password, cipherName, bakDirs, archDirs, files));
	}

	@Override
	public String buildDatabaseRestoreDDL(Backup backup, boolean useName, String password, String cipherName,
			List<RestoreFile> bakDirs, List<RestoreFile> archDirs, List<RestoreFile> files) {
		StringBuilder sql = new StringBuilder("restore database");
		appendSource(sql, backup, useName, password, cipherName, bakDirs);
		// For a database, archive directories go in the restore statement itself, before the
		// renames.
		appendDirs(sql, " with archivedir ", archDirs);
		appendFiles(sql, files);
		return sql.append(";").toString();
	}

	/**
	 * " from backup "name"" or " from backupset 'path'", the password and cipher of an encrypted
	 * backup, and the directories its base backups are searched in.
	 */
	static void appendSource(StringBuilder sql, Backup backup, boolean useName, String password, String cipherName,
			List<RestoreFile> bakDirs) {
		if (useName) {
			sql.append(" from backup ").append(AdminSql.name(backup.getName()));
		} else {
			sql.append(" from backupset ").append(AdminSql.literal(backup.getPath()));
		}
		// The password is ignored for an unencrypted backup (ENCRYPT_NO) or when it is empty.
		if (backup.getEncryptType() != Backup.ENCRYPT_NO && StringUtil.isNotEmpty(password)) {
			sql.append(" identified by ").append(AdminSql.name(password));
			if (StringUtil.isNotEmpty(cipherName)) {
				sql.append(" encrypt with ").append(cipherName);
			}
		}
		appendDirs(sql, " with backupdir ", bakDirs);
	}

	private static void appendDirs(StringBuilder sql, String clause, List<RestoreFile> dirs) {
		if (dirs == null || dirs.isEmpty()) {
			return;
		}
		sql.append(clause);
		for (int i = 0; i < dirs.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(AdminSql.literal(dirs.get(i).getName()));
		}
	}

	/**
	 * " rename datafile 'original' to 'new', …" for the files restored to another path.
	 */
	private static void appendFiles(StringBuilder sql, List<RestoreFile> files) {
		// A null or empty list writes no rename clause.
		if (files == null) {
			return;
		}
		boolean first = true;
		for (RestoreFile file : files) {
			// Files whose original name is empty or equals the name stay where they are. Original
			// "a" with name "b" gives " rename datafile 'a' to 'b'".
			if (StringUtil.isEmpty(file.getOrgName()) || StringUtil.equals(file.getOrgName(), file.getName())) {
				continue;
			}
			sql.append(first ? " rename datafile " : ", ").append(AdminSql.literal(file.getOrgName())).append(" to ")
					.append(AdminSql.literal(file.getName()));
			first = false;
		}
	}
}
