/*
 * Drives TableSpaceDao on a Session made current through SessionContext, which the DAO calls are
 * expected to use. Each test gets a fresh temporary data directory and a password, both passed to
 * StandInDriver as system properties. These properties are copied before and restored after each
 * test, which also undoes the DPC mode set in the raft test. Results are checked through the DAO's
 * own read methods.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.standin.StandInDriver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tablespaces (and their rename) against the database stand-in. */
class TableSpaceDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Copied before any property is set, so close puts back the exact earlier set, including
		// keys a test adds later.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5491");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/**
	 * newFile true marks a file to add and false one that already exists, which is how the modify
	 * lists below use it.
	 */
	private static TableSpaceFile file(String path, long size, boolean newFile) {
		TableSpaceFile file = new TableSpaceFile();
		file.setFilePath(path);
		file.setTotalSize(size);
		file.setNewFile(newFile);
		return file;
	}

	/**
	 * Create with a file, modify (a grown and an added file), offline, the temporary tablespace's reset;
	 * rename; a huge tablespace on two paths. Each is read back as the tablespaces folder and dialogs read it.
	 */
	@Test
	void createModifyOfflineRenameAndHuge() {
		TableSpaceDao dao = new TableSpaceDao();
		TableSpace space = new TableSpace("TS_SALES");
		space.setAddDoubleQuote(true);
		TableSpaceFile first = file("/data/sales01.dbf", 128, true);
		first.setExtendType(TableSpaceFile.EXTEND_TYPE_ON);
		first.setMaxExtSize(1024);
		dao.createTableSpace(space, Collections.singletonList(first), null);
		// The current files come first and the previous ones second: sales01 grows from 128 to 256
		// and sales02 is added at 64. The same object stands for both the new and the old
		// definition because the name stays the same.
		dao.modifyTableSpace(space, space, Arrays.asList(file("/data/sales01.dbf", 256, false), file("/data/sales02.dbf", 64, true)),
				Collections.singletonList(file("/data/sales01.dbf", 128, false)), null);
		List<TableSpaceFile> files = dao.getTableSpaceFiles(space);
		assertEquals(Arrays.asList("/data/sales01.dbf", "/data/sales02.dbf"), Arrays.asList(files.get(0).getFilePath(), files.get(1).getFilePath()));
		assertEquals(256, files.get(0).getTotalSize());
		// The grown file's entry sets no extend settings, yet the max of 1024 from creation is
		// expected to stay.
		assertEquals(1024, files.get(0).getMaxExtSize());

		dao.offlineTableSpace(space);
		// The new name is passed already quoted, while the listing below matches it bare.
		dao.renameTableSpace(space, "\"TS_ORDERS\"");
		TableSpace listed = dao.getTableSpaces(null, false).stream().filter(t -> t.getName().equals("TS_ORDERS")).findFirst().get();
		assertEquals(TableSpace.STATUS_OFFLINE, listed.getStatus());

		// the temporary tablespace's reset gives the unused pages of its files back
		TableSpace temp = new TableSpace("TEMP");
		temp.setAddDoubleQuote(true);
		// TEMP is not created by this test; a file of size 64 is added with no previous list, and
		// after the reset it reads back as 0.
		dao.modifyTableSpace(temp, temp, Collections.singletonList(file("/data/temp01.dbf", 64, true)), null, null);
		dao.resetTempTableSpace();
		assertEquals(0, dao.getTableSpaceFiles(temp).get(0).getTotalSize());

		HugeTableSpace huge = new HugeTableSpace();
		huge.setName("HTS_SALES");
		huge.setAddDoubleQuote(true);
		HugeTableSpacePath one = new HugeTableSpacePath();
		one.setName("/huge/a");
		HugeTableSpacePath two = new HugeTableSpacePath();
		two.setName("/huge/b");
		dao.createHugeTableSpace(huge, Arrays.asList(one, two));
		// Expects the new huge tablespace first in the listing, with both of its paths read back.
		HugeTableSpace hugeListed = dao.getHugeTableSpaces().get(0);
		assertEquals("HTS_SALES", hugeListed.getName());
		assertEquals(2, dao.getHugeTableSpacePaths(hugeListed).size());
	}

	/** In the stand-in's distributed mode 3: a tablespace read back has its raft group (none), as Modify shows it. */
	@Test
	void raftGroupInDistributedMode() {
		// Set after the properties were copied, so close removes it again; the second session on
		// port 5492 leaves the one from connect open until close.
		System.setProperty("norrolix.standin.DPC_MODE", "3");
		Session distributed = new Session();
		distributed.setHost("localhost");
		distributed.setPort("5492");
		distributed.setUserName("SYSDBA");
		distributed.setPassword("Secret_1");
		distributed.connect();
		// Replaces the connect session as current; close clears it but closes only the connect
		// session, so this one is closed in finally.
		SessionContext.setCurrentSession(distributed);
		try {
			TableSpaceDao dao = new TableSpaceDao();
			TableSpace space = new TableSpace("TS_SALES");
			space.setAddDoubleQuote(true);
			dao.createTableSpace(space, Collections.singletonList(file("/data/sales01.dbf", 128, true)), null);
			TableSpace listed = dao.getTableSpaces(null, false).stream().filter(t -> t.getName().equals("TS_SALES")).findFirst().get();
			// No raft group reads back as an empty string.
			assertEquals("", listed.getRaftName());
		} finally {
			distributed.close();
		}
	}

	/** A tablespace's User folder lists the users whose default tablespace it is. */
	@Test
	void usersOfTableSpace() {
		TableSpaceDao dao = new TableSpaceDao();
		TableSpace space = new TableSpace("TS_SALES");
		space.setAddDoubleQuote(true);
		dao.createTableSpace(space, Collections.singletonList(file("/data/sales01.dbf", 128, true)), null);
		// The user is created by plain SQL through the table DAO, naming TS_SALES as its default
		// tablespace.
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE USER CLERK IDENTIFIED BY \"Clerk_1234\" DEFAULT TABLESPACE TS_SALES");
		assertEquals("CLERK", dao.getTableSpaceUsers(space).get(0).getName());
		assertEquals(1, dao.getTableSpaceUsers(space).size());
	}
}
