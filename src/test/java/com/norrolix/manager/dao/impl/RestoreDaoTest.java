/*
 * Checks the restore statements built for a whole database, a tablespace and a single table,
 * compared as strings without a database.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.manager.model.Restore2;

import java.util.List;

import org.junit.jupiter.api.Test;

class RestoreDaoTest {

	/**
	 * The name is the target path; orgName is the original path, or null where there is none.
	 */
	private static RestoreFile file(String name, String orgName) {
		RestoreFile file = new RestoreFile();
		file.setName(name);
		file.setOrgName(orgName);
		return file;
	}

	@Test
	void restorePreviews() {
		RestoreDao dao = new RestoreDao();
		Backup backup = new Backup();
		backup.setName("DB_FULL");
		backup.setPath("/bak/DB_FULL");
		backup.setEncryptType(Backup.ENCRYPT_SIMPLE);
		// Only the MAIN file, whose name differs from its original, becomes a rename clause;
		// SYSTEM has the same name and original, so it is left out. The backup and archive
		// directories each add a with clause.
		assertEquals("restore database from backupset '/bak/DB_FULL' identified by \"pw\" encrypt with AES256_ECB"
				+ " with backupdir '/bak/old' with archivedir '/arch' rename datafile '/data/MAIN.DBF' to '/data2/MAIN.DBF';",
				dao.buildDatabaseRestoreDDL(backup, false, "pw", "AES256_ECB", List.of(file("/bak/old", null)), List.of(file("/arch", null)),
						List.of(file("/data2/MAIN.DBF", "/data/MAIN.DBF"), file("/data/SYSTEM.DBF", "/data/SYSTEM.DBF"))));

		backup.setEncryptType(Backup.ENCRYPT_NO);
		backup.setObjName("MAIN");
		// With objName set, the tablespace is taken offline, restored from the named backup,
		// recovered and brought back online, one statement each.
		assertEquals(List.of("alter tablespace \"MAIN\" offline;", "restore tablespace \"MAIN\" from backup \"DB_FULL\";",
				"recover tablespace \"MAIN\";", "alter tablespace \"MAIN\" online;"),
				dao.buildTableSpaceRestoreDDL(backup, true, null, null, null, null, null));

		Restore2 restore = new Restore2();
		restore.setBakPath("/bak/T1");
		restore.setSchName("SALES");
		restore.setTabName("ORDERS");
		restore.setRestoreType(Restore2.RESTORE_STRUCT);
		restore.setIndexType(Restore2.INDEX_WITHOUT);
		restore.setWithConstraint(true);
		restore.setDeviceType(Backupset.DEVICE_TYPE_DISK);
		assertEquals(List.of("restore table \"SALES\".\"ORDERS\" struct without index from backupset '/bak/T1';"),
				new Restore2Dao().buildTableRestoreDDL(restore));
		// Only the device type changes: tape adds a device type tape suffix, while disk adds
		// nothing.
		restore.setDeviceType(Backupset.DEVICE_TYPE_TAPE);
		assertEquals(List.of("restore table \"SALES\".\"ORDERS\" struct without index from backupset '/bak/T1' device type tape;"),
				new Restore2Dao().buildTableRestoreDDL(restore));
	}
}
