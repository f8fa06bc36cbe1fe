/*
 * Drives a full debug run of a stored procedure: scan the call block's bind variables, initialise,
 * set a breakpoint, run to it, look at the state, step, run to the end and close. A pause shows up
 * as an exception from the DAO call, and the helper pulls out its SQL error code. While a run is
 * paused, the inspection calls and an ordinary query work through the same DAO.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.manager.model.RunningItem;
import com.norrolix.manager.model.Variable;
import com.norrolix.manager.model.debug.DebuggerResult;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ParameterMetaData;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A debug run of a stored procedure through the debugger's DAO, against the stand-in's debug engine. */
class DebugDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5500");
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
	 * SQLUtil.getSqlException gets the SQLException from the thrown exception and its error code
	 * is returned; if step returns normally, assertThrows fails the test.
	 */
	private static int paused(Runnable step) {
		return SQLUtil.getSqlException(assertThrows(RuntimeException.class, step::run)).getErrorCode();
	}

	/**
	 * The call block's markers, a start that stops at a breakpoint, the variables and stack there, a step, the
	 * end; SQL run while the run is paused.
	 */
	@Test
	void runStopsAtBreakpointStepsAndEnds() throws Exception {
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE PROCEDURE SYSDBA.P_ADD(X IN OUT INT, NOTE VARCHAR(20)) AS\nBEGIN\n  X := X + 1;\n  NULL;\nEND;");
		IDebugDao dao = DaoFactory.getDao(IDebugDao.class);
		// The scan returns one entry per bind name in order, X then NOTE, and X comes back IN OUT
		// like P_ADD's first argument.
		String block = "DECLARE\n\tX INT;\nBEGIN\n\tCALL \"SYSDBA\".\"P_ADD\"(:\"X\", :\"NOTE\");\nEND\n";
		List<DebugInitVar> vars = dao.getScanDebugInitVar(block);
		assertEquals(ParameterMetaData.parameterModeInOut, vars.get(0).getParameterMode());
		vars.get(0).setData(41);
		// A value holding a single quote checks that text reaches the procedure unchanged; it
		// reads back as written.
		vars.get(1).setData("it's");
		assertTrue(dao.tryInitDebug(block, false, vars));
		BreakPoint breakPoint = new BreakPoint();
		breakPoint.setSchName("SYSDBA");
		breakPoint.setMethodName("P_ADD");
		breakPoint.setLineNum(3);
		assertEquals(3, dao.setBreakPoint(breakPoint).getLineNum());

		assertEquals(-9606, paused(() -> {
			try {
				dao.execDebug();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		// While paused, the running item gives the procedure name and the source text of the line
		// where the run stopped.
		RunningItem running = dao.getRunningItem();
		assertEquals("P_ADD", running.getMethodName());
		assertEquals("X := X + 1;", running.getLineContent());
		List<Variable> variables = dao.getVariables();
		// X still shows 41, the value passed in, because the run stops before the assignment runs.
		assertEquals("41", variables.stream().filter(v -> v.getName().equals("X")).findFirst().get().getValue());
		assertEquals("it's", variables.stream().filter(v -> v.getName().equals("NOTE")).findFirst().get().getValue());
		// Two stack items while stopped inside P_ADD, which the block called.
		assertEquals(2, dao.getStackItems().size());
		// A query runs while the run is paused, with both paging arguments 0, and finds P_ADD in
		// SYSOBJECTS; the value comes back as the string "1".
		DebuggerResult result = dao.getDebuggerResult("select count(*) from SYSOBJECTS where NAME = 'P_ADD'", 0, 0);
		assertEquals("1", result.getValues().get(0)[0]);

		assertEquals(-9606, paused(() -> {
			try {
				dao.stepOver();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		assertEquals(4, dao.getRunningItem().getLineNum());
		// No breakpoint is left ahead, so this call returns without throwing and the run reports
		// finished.
		dao.execDebug();
		assertTrue(dao.isFinished());
		// Closes the debug statements once the run has finished.
		dao.closeDebugStmts();
	}
}
