package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class TableSpaceDaoTest {

	private static TableSpaceFile file(String path, long size, boolean newFile) {
		TableSpaceFile file = new TableSpaceFile();
		file.setFilePath(path);
		file.setTotalSize(size);
		file.setNewFile(newFile);
		return file;
	}

	/** Job 63: create with files and cache; modify adds a new file and resizes a grown one; a huge tablespace on two paths. */
	@Test
	void createModifyAndHugePreviews() {
		TableSpaceDao dao = new TableSpaceDao();
		TableSpace space = new TableSpace("TS_SALES");
		space.setAddDoubleQuote(true);
		space.setBufferPool(TableSpace.BUFFER_POOL_KEEP);
		TableSpaceFile first = file("/data/sales01.dbf", 128, true);
		first.setExtendType(TableSpaceFile.EXTEND_TYPE_ON);
		first.setNextExtSize(16);
		first.setMaxExtSize(1024);
		assertEquals(Collections.singletonList("CREATE TABLESPACE \"TS_SALES\" DATAFILE '/data/sales01.dbf' SIZE 128"
				+ " AUTOEXTEND ON NEXT 16 MAXSIZE 1024 CACHE = KEEP"),
				dao.buildTableSpaceCreateDDL(space, Collections.singletonList(first), null, false));

		TableSpace loaded = new TableSpace("TS_SALES");
		loaded.setAddDoubleQuote(true);
		loaded.setBufferPool(TableSpace.BUFFER_POOL_KEEP);
		TableSpaceFile stored = file("/data/sales01.dbf", 128, false);
		TableSpaceFile grown = file("/data/sales01.dbf", 256, false);
		TableSpaceFile added = file("/data/sales02.dbf", 64, true);
		assertEquals(Arrays.asList("ALTER TABLESPACE \"TS_SALES\" RESIZE DATAFILE '/data/sales01.dbf' TO 256",
				"ALTER TABLESPACE \"TS_SALES\" ADD DATAFILE '/data/sales02.dbf' SIZE 64"),
				dao.buildTableSpaceModifyDDL(loaded, loaded, Arrays.asList(grown, added), Collections.singletonList(stored), null));

		HugeTableSpace huge = new HugeTableSpace();
		huge.setName("HTS_SALES");
		huge.setAddDoubleQuote(true);
		HugeTableSpacePath one = new HugeTableSpacePath();
		one.setName("/huge/a");
		HugeTableSpacePath two = new HugeTableSpacePath();
		two.setName("/huge/b");
		assertEquals(Arrays.asList("CREATE HUGE TABLESPACE \"HTS_SALES\" PATH '/huge/a'",
				"ALTER HUGE TABLESPACE \"HTS_SALES\" ADD PATH '/huge/b'"), dao.buildHugeTableSpaceCreateDDL(huge, Arrays.asList(one, two)));
	}
}
