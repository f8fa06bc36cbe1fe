/*
 * Checks the database DAO's statement previews without a connection: status changes, a mode change
 * and archive settings.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.Database;

import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseDaoTest {

	@Test
	void statusAndArchivePreviews() {
		// The statement depends on the old status as well as the new one: suspend to open gives
		// resume, while mount to open gives open.
		assertEquals("alter database resume", DatabaseDao.buildStatusDDL(Database.SYS_STATUS_SUSPEND, Database.SYS_STATUS_OPEN));
		assertEquals("alter database open", DatabaseDao.buildStatusDDL(Database.SYS_STATUS_MOUNT, Database.SYS_STATUS_OPEN));
		assertEquals("alter database standby", DatabaseDao.buildModeDDL(Database.SYS_MODE_STANDBY));

		DatabaseDao dao = new DatabaseDao();
		Database database = new Database();
		database.setArchiveMode(false);
		Archive local = new Archive();
		local.setArchType(Archive.ARCH_TYPE_LOCAL);
		local.setArchDest("/arch");
		local.setArchFileSize(128);
		local.setNewArch(true);
		// Turning archiving on for a database not in archive mode adds the new local destination
		// first, with DEST, TYPE and FILE_SIZE, and then switches archivelog on.
		assertEquals(List.of("alter database add archivelog 'DEST=/arch, TYPE=LOCAL, FILE_SIZE=128'", "alter database archivelog"),
				dao.buildArchiveModifyDDL(database, true, List.of(local), List.of()));
		database.setArchiveMode(true);
		// In archive mode, with the same destination before and after, turning archiving off gives
		// only noarchivelog and no destination change.
		assertEquals(List.of("alter database noarchivelog"), dao.buildArchiveModifyDDL(database, false, List.of(local), List.of(local)));
	}
}
