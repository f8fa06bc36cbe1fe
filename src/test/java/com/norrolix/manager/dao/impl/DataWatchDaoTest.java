/*
 * Checks the Data Watch DAO's SQL previews without a connection: creating a group, changing a
 * group that differs only in its NasfoInterval, and adding a standby instance with asynchronous
 * archiving and a timer.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWInstance;

import java.util.List;

import org.junit.jupiter.api.Test;

class DataWatchDaoTest {

	@Test
	void groupAndInstancePreviews() {
		DataWatchDao dao = new DataWatchDao();
		DWGroup group = new DWGroup();
		group.setName("GRP1");
		group.setDesc("main pair");
		assertEquals(List.of("call SP_DW_CREATE_GROUP('GRP1', 'main pair');"), dao.buildGroupCreateDDL(group));
		DWGroup edited = new DWGroup();
		edited.setName("GRP1");
		edited.setDesc("main pair");
		edited.setNasfoInterval(30);
		// Only the interval differs from the old group, so the one statement is
		// SP_DW_SET_GROUP_ITV with 30; the trailing 0 comes from a value the test never sets.
		assertEquals(List.of("call SP_DW_SET_GROUP_ITV('GRP1', 30, 0);"), dao.buildGroupModifyDDL(edited, group));

		DWInstance standby = new DWInstance();
		standby.setGroupName("GRP1");
		standby.setName("DW2");
		standby.setSysMode(DWInstance.SYS_MODE_STANDBY);
		standby.setArchType(DWInstance.ARCH_TYPE_ASYNC);
		standby.setArchTimer("T1");
		assertEquals("call SP_DW_ADD_INSTANCE('GRP1', 'DW2', 'STANDBY', 'ASYNC', 'T1');", dao.buildInstanceCreateDDL(standby));
	}
}
