/*
 * Checks that ExecuteLog keeps one entry per group. Each item's text is appended to the group, and
 * the shared ExecuteContext carries the current item between calls, so the calls go begin group,
 * item pairs, end group.
 */
package com.norrolix.isql.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.executor.ExecuteLog.LogItem;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** The SQL log view's history: one group a run, one item a statement, as MessageProcessor records them. */
class ExecuteLogTest {

	/**
	 * Runs one statement through a begin/end pair and returns the LogItem that ExecuteLog left in
	 * the context under "logItem", which is the item just ended.
	 */
	private static LogItem item(ExecuteLog log, ExecuteContext context, String sql, boolean success) {
		ExecuteItem executeItem = new ExecuteItem();
		executeItem.sql = sql;
		log.beginItemExecute(context, executeItem, "run " + sql + "\n");
		log.endItemExecute(context, success, success ? "ok\n" : "failed\n");
		return (LogItem) context.get("logItem");
	}

	@Test
	void aRunIsOneGroupThatFailsWithAStatementAndGoesWithItsLastStatement() {
		ExecuteLog log = ExecuteLog.newInstance();
		ExecuteContext context = new ExecuteContext();
		log.beginGroupExecute(context, "2 statements\n");
		LogItem first = item(log, context, "select 1", true);
		LogItem second = item(log, context, "select x", false);
		log.endGroupExecute(context, "done\n");

		assertEquals(1, log.getSize());
		LogItem group = log.get(0);
		// One failing statement is enough to mark the whole group failed, although the first item
		// on its own succeeded.
		assertFalse(group.isSuccess());
		assertTrue(first.isSuccess());
		assertEquals("2 statements\nrun select 1\nok\nrun select x\nfailed\ndone\n", group.getText());

		// Removing an item that is not the group's last leaves the group and returns an empty set.
		// Removing the last one also removes the group and returns it.
		assertEquals(Set.of(), log.remove(first));
		assertEquals(1, log.getSize());
		assertEquals(Set.of(group), log.remove(second));
		assertEquals(0, log.getSize());
	}
}
