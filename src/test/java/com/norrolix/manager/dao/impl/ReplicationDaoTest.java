/*
 * Checks the call statements that ReplicationDao and ReplicationTableDao build, without a
 * database. Creating a replication places the timer, the replication and its timeout between
 * SP_RPS_SET_BEGIN for the group and SP_RPS_SET_APPLY.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.model.Timer;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReplicationDaoTest {

	@Test
	void replicationChangesRunInsideOneConfiguration() {
		ReplicationGroup group = new ReplicationGroup();
		group.setName("G1");
		Replication rep = new Replication();
		rep.setGroup(group);
		rep.setName("R1");
		rep.setRepDesc("to branch");
		rep.setMInstance("M1");
		rep.setSInstance("S1");
		rep.setRepTimeOut("30");
		Timer timer = new Timer();
		timer.setName("T1");
		timer.setType(Timer.TIMER_TYPE_EXEC_DAILY);
		timer.setFreqenceInterval(1);
		rep.setTimer(timer);
		ReplicationDao dao = new ReplicationDao();
		// Timer T1 is added before the replication that names it, and the timeout string 30
		// becomes a numeric argument.
		assertEquals(List.of("call SP_RPS_SET_BEGIN('G1');",
				"call SP_RPS_ADD_TIMER('T1', '', 2, 1, 0, 0, NULL, NULL, NULL, NULL, 1);",
				"call SP_RPS_ADD_REPLICATION('G1', 'R1', 'to branch', 'M1', 'S1', 'T1', NULL);",
				"call SP_RPS_SET_ROUTE_FAULT_TIMEOUT('R1', 30);",
				"call SP_RPS_SET_APPLY();"), dao.buildRepCreateDDL(rep));
		// Modifying a replication into itself yields no statements at all, not even an empty begin
		// and apply pair.
		assertTrue(dao.buildRepModifyDDL(rep, rep).isEmpty());

		// Each row gives two schema and table pairs and a flag; the Y flag appears as 1 in the
		// call.
		assertEquals(List.of("call SP_RPS_SET_BEGIN('G1');", "call SP_RPS_ADD_TAB_MAP('R1', 'A', 'T', 'B', 'T', 1);", "call SP_RPS_SET_APPLY();"),
				new ReplicationTableDao().buildCreateBatchDDL(rep, List.<String[]>of(new String[] { "A", "T", "B", "T", "Y" })));
	}
}
