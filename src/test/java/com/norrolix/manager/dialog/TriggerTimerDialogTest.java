/*
 * Fills a Timer with a weekly schedule, passes it through the dialog's field check and service
 * step, and attaches the returned timer to a database trigger fired by TIMER. The DDL built from
 * that trigger must show the interval, start time and start date taken from the stored timer. Each
 * setter here therefore maps to a clause asserted at the end.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.dao.impl.TriggerDao;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Trigger;

import org.junit.jupiter.api.Test;

/**
 * The timer a database trigger runs on is chosen in the trigger timer dialog and written
 * into the trigger's DDL; the dialog itself sends nothing to the server.
 */
class TriggerTimerDialogTest {

	@Test
	void storedScheduleComesBackIntoTheTriggerDdl() {
		Timer stored = new Timer();
		stored.setName("TRG_TIMER");
		stored.setEnable(true);
		stored.setType(Timer.TIMER_TYPE_EXEC_WEEKLY);
		stored.setFreqenceInterval(2);
		stored.setFreqenceSubInterval(2);
		stored.setStartTime("08:30:00");
		stored.setDuringStartDate("2026-01-05 00:00:00");
		TriggerTimerDialog dialog = new TriggerTimerDialog(stored);
		dialog.create();
		try {
			// The stored values must pass checkFields before service() runs; a false result fails
			// the test before getTimer is read.
			assertTrue(dialog.checkFields(true));
			dialog.service();
		} finally {
			dialog.close();
		}
		Timer chosen = dialog.getTimer();
		assertEquals("TRG_TIMER", chosen.getName());

		Trigger trigger = new Trigger();
		trigger.setName("TRG_NIGHTLY");
		trigger.setTrigType(Trigger.TRIG_TYPE_DATABASE);
		trigger.setEvents(new String[] { "TIMER" });
		trigger.setTimer(chosen);
		trigger.setBody("BEGIN NULL; END;");
		String ddl = new TriggerDao().buildDDL(trigger, 1);
		assertTrue(ddl.contains("AFTER TIMER ON DATABASE" + System.lineSeparator() + "FOR EACH 2 WEEK "), ddl);
		assertTrue(ddl.contains(" AT TIME '08:30:00' DURING START DATE '2026-01-05"), ddl);
	}
}
