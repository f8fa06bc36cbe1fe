/*
 * Drives NonBlockingSQLExecutor against a live connection. Each run fills the executor with a
 * document, session and run type, starts execute with a listener, and pumps the SWT display until
 * afterExecuting sets finished. The message and status processors are dynamic proxies. The message
 * proxy records every call as its method name plus its arguments, so assertions match strings such
 * as "end[3, 1]". Meanwhile results collects each ExecuteResult in the order given. A second
 * session counts rows from outside the first session's transaction. Every test starts with RUN_T
 * dropped and ends with both sessions closed and no current session.
 */
package com.norrolix.isql.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.prompt.PromptUtil;
import com.norrolix.common.sql.assistant.prompt.config.QueryConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.isql.dao.IEtDao;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.model.Parameter;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.plan.PlanParser;
import com.norrolix.tool.plan.PlanTree;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL editor's run path without the editor: the editor's executor (NonBlockingSQLExecutor on a
 * shell, SQLExecutorWorker, IJdbcDao) against the database stand-in, as SqlEngine.execute sets it up.
 */
class SQLExecutorTest {

	private Display display;
	private Shell shell;
	private Session session;
	private Session other;
	/**
	 * One entry per IMessageProcessor call: the method name, followed by Arrays.deepToString of
	 * its arguments when there are any. The list is cleared at the start of every run.
	 */
	private final List<String> messages = new ArrayList<>();
	/**
	 * The tests index this list by statement position, with failed statements included: in a
	 * four-statement run, index 3 is the fourth statement.
	 */
	private final List<ExecuteResult> results = new ArrayList<>();
	/**
	 * Null while a run is going. afterExecuting sets it to the run's outcome, which ends the wait
	 * loop in run.
	 */
	private Boolean finished;

	/**
	 * Opens a new connected Session to a server on localhost, port 5491. Each call gives a
	 * separate connection.
	 */
	static Session login() {
		// The system property wins over the environment variable because getenv is only its
		// default. When both are null, a fixed fallback is used.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5491");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		return session;
	}

	/** The editors' preference store the tool's settings live in, as the workbench would give it. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		// Must run before any run, because run reads IsqlPreference.getSplit from this store.
		EditorsPluginWithoutWorkbench.preferences();
	}

	@BeforeEach
	void open() throws Exception {
		display = Display.getDefault();
		shell = new Shell(display);
		session = login();
		// A separate connection, so countRows sees only committed rows and not the first session's
		// open transaction.
		other = login();
		try (Statement statement = session.getConnection().createStatement()) {
			// Dropping RUN_T up front lets each test create it afresh, even if an earlier test
			// left it behind.
			statement.execute("drop table if exists SYSDBA.RUN_T");
		}
	}

	@AfterEach
	void close() {
		shell.dispose();
		session.close();
		other.close();
		// Some tests set the current session for DaoFactory. Clearing it keeps that session from
		// reaching the next test.
		SessionContext.setCurrentSession(null);
	}

	/** Runs the text as SqlEngine.execute does and waits, pumping the UI thread, for the after() step. */
	private NonBlockingSQLExecutor run(NonBlockingSQLExecutor executor, String text, int type, boolean autoCommit) {
		// The same run with an afterParse hook that does nothing.
		return run(executor, text, type, autoCommit, items -> {
		});
	}

	private NonBlockingSQLExecutor run(NonBlockingSQLExecutor executor, String text, int type, boolean autoCommit,
			Consumer<List<ExecuteItem>> afterParse) {
		// Resetting the collectors and finished on every call lets one test run an executor
		// several times and see only the latest run.
		messages.clear();
		results.clear();
		finished = null;
		executor.setSqlDocument(new DefaultDocument(text));
		executor.setSession(session);
		executor.setAutoCommit(autoCommit);
		executor.setSplit(IsqlPreference.getSplit());
		// With this value a failing statement does not stop the run: in the first test, the select
		// after the failing one still succeeds.
		executor.setContinueWhenError(1);
		executor.execute(type, new IExecuteListener() {
			public void beforeExecuting() {
			}

			// Gets the parsed items before any of them runs, so a hook can still attach bind
			// values.
			public void afterParse(List<ExecuteItem> items) {
				afterParse.accept(items);
			}

			public void afterExecuting(boolean successed) {
				finished = successed;
			}
		});
		// Waits at most 20 s. readAndDispatch runs queued UI work, including the executor's after
		// step, and sleep blocks until more arrives. If finished is still null at the deadline,
		// the assertNotNull below fails.
		long end = System.currentTimeMillis() + 20000;
		while (finished == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertNotNull(finished, "the run did not end");
		return executor;
	}

	private NonBlockingSQLExecutor newExecutor() {
		NonBlockingSQLExecutor executor = new NonBlockingSQLExecutor(shell, session);
		executor.setMessageProcessor((IMessageProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMessageProcessor.class }, (proxy, method, args) -> {
					// For example, a call end(3, 1) is recorded as "end[3, 1]", and a call with no
					// arguments, such as canceled, is recorded by name alone.
					messages.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
					return null;
				}));
		// Every ExecuteResult the run hands over is appended to results.
		executor.setResultProcessor(results::add);
		executor.setStatusProcessor((IStatusProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStatusProcessor.class }, (proxy, method, args) -> null));
		return executor;
	}

	private int countRows() throws Exception {
		try (Statement statement = other.getConnection().createStatement();
				ResultSet rs = statement.executeQuery("select count(*) from SYSDBA.RUN_T")) {
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void runAllGivesUpdateCountsResultRowsAndGoesOnAfterAnError() {
		NonBlockingSQLExecutor executor = run(newExecutor(),
				"create table RUN_T(ID int primary key, NAME varchar(20));\n"
						+ "insert into RUN_T values(1, 'one');\n"
						+ "select * from NO_SUCH_TABLE;\n"
						+ "select ID, NAME from RUN_T;\n",
				SQLExecutor.EXECUTE_ALL, true);

		// Three successes (the create, the insert and the last select) and one failure, the select
		// from NO_SUCH_TABLE.
		assertEquals(3, executor.getWorker().getSuccessCount(), messages.toString());
		assertEquals(1, executor.getWorker().getFailCount());
		assertTrue(messages.stream().anyMatch(m -> m.startsWith("fail") && m.contains("NO_SUCH_TABLE")), messages.toString());
		// end is called with the success and fail counts, in that order.
		assertTrue(messages.contains("end[3, 1]"), messages.toString());
		// Index 1 is the insert, whose result is its update count of 1.
		assertEquals(Integer.valueOf(1), results.get(1).getResult());
		// Index 3 is the final select, whose result is an open SQLResultSet with the column names
		// in select order.
		SQLResultSet rows = (SQLResultSet) results.get(3).getResult();
		assertEquals(List.of("ID", "NAME"), Arrays.asList(rows.getColumnNames()));
		assertTrue(rows.hasNext());
		SQLRow row = rows.next();
		// getValue(1) is NAME, the second column, so values are indexed from 0.
		assertEquals("one", String.valueOf(row.getValue(1)));
		rows.close();
	}

	@Test
	void withoutAutoCommitRollbackUndoesAndCommitKeeps() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int);", SQLExecutor.EXECUTE_ALL, true);

		// Without auto-commit the insert stays in an open transaction, so the other session still
		// counts 0 rows.
		run(executor, "insert into RUN_T values(1);", SQLExecutor.EXECUTE_ALL, false);
		assertTrue(session.isTransactionActive());
		assertEquals(0, countRows());
		// Rollback and commit runs need no text; the empty document is enough.
		run(executor, "", SQLExecutor.EXECUTE_ROLLBACK, false);
		assertTrue(finished);
		assertEquals(0, countRows());

		run(executor, "insert into RUN_T values(2);", SQLExecutor.EXECUTE_ALL, false);
		run(executor, "", SQLExecutor.EXECUTE_COMMIT, false);
		assertTrue(finished, messages.toString());
		// A commit run reports success through a message containing MESSAGE_COMMIT_SUCCESS and
		// leaves no transaction open.
		assertTrue(messages.stream().anyMatch(m -> m.contains(IMessageProcessor.MESSAGE_COMMIT_SUCCESS)), messages.toString());
		assertFalse(session.isTransactionActive());
		assertEquals(1, countRows());
	}

	/** A rollback run after switching to auto-commit still undoes the open transaction instead of committing it first. */
	@Test
	void rollbackAfterSwitchingToAutoCommitUndoes() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int);", SQLExecutor.EXECUTE_ALL, true);
		run(executor, "insert into RUN_T values(1);", SQLExecutor.EXECUTE_ALL, false);
		// The executor is now in auto-commit mode, yet the rollback still discards the earlier
		// insert, so the count stays 0.
		run(executor, "", SQLExecutor.EXECUTE_ROLLBACK, true);
		assertEquals(0, countRows(), messages.toString());
	}

	@Test
	void explainAndThePlanRunTypeAskThePlanInsteadOfRunning() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int);", SQLExecutor.EXECUTE_ALL, true);

		// An explain statement counts as one success and returns its plan in getExplainPlan. It
		// does not insert, which the count of 0 below confirms.
		run(executor, "explain insert into RUN_T values(1);", SQLExecutor.EXECUTE_ALL, true);
		assertTrue(messages.contains("end[1, 0]"), messages.toString());
		assertTrue(results.get(0).getExplainPlan().toUpperCase().contains("RUN_T"), results.get(0).getExplainPlan());

		// EXECUTE_PLAN asks the plan of a plain select rather than running it.
		run(executor, "select ID from RUN_T where ID > 2 order by ID;", SQLExecutor.EXECUTE_PLAN, true);
		// as ExplainPlanTabItem reads it: the server's operators, the scan of RUN_T at the bottom
		PlanTree plan = new PlanParser().parse(results.get(0).getExplainPlan());
		// PlanParser takes the top operator of the plan text as the tree's root.
		assertEquals("NSET2", plan.getRoot().getName(), results.get(0).getExplainPlan());
		assertTrue(results.get(0).getExplainPlan().contains("#CSCN2: [0, 0, 0]; RUN_T"), results.get(0).getExplainPlan());
		// Neither the explained insert nor the plan run added a row.
		assertEquals(0, countRows());
	}

	@Test
	void autoTraceGivesThePlanAndTheRowsRead() {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int primary key); insert into RUN_T values(1); insert into RUN_T values(2);",
				SQLExecutor.EXECUTE_ALL, true);

		// With level "NL" the statement runs, and the trace holds the plan with scan counts plus a
		// statistics line.
		executor.setAutoTraceLevel("NL");
		run(executor, "select * from RUN_T where ID = 2;", SQLExecutor.EXECUTE_AUTOTRACE, true);
		String trace = results.get(0).getAutoTrace();
		assertNotNull(trace, messages.toString());
		// ID is the primary key, so the lookup shows as a primary-key seek rather than a full
		// scan.
		assertTrue(trace.contains("#CSEK2: [1, 1, 8]; scan_type(ASC), PRIMARY_KEY") && trace.contains("scan_count("), trace);
		// Only the row with ID 2 matches, so the statistics report 1 row.
		assertTrue(trace.contains("Statistics: rows 1,"), trace);
	}

	@Test
	void autoTraceOnlyGivesTheTraceWithoutTheRows() {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int); insert into RUN_T values(1); insert into RUN_T values(2);",
				SQLExecutor.EXECUTE_ALL, true);

		// With level "TRACEONLY" the trace is still produced, but the result stays null, as the
		// last assertion checks.
		executor.setAutoTraceLevel("TRACEONLY");
		run(executor, "select * from RUN_T;", SQLExecutor.EXECUTE_AUTOTRACE, true);
		String trace = results.get(0).getAutoTrace();
		assertNotNull(trace, messages.toString());
		// Without a where clause, both inserted rows are scanned, so the statistics report 2 rows.
		assertTrue(trace.contains("#CSCN2: ") && trace.contains("Statistics: rows 2,"), trace);
		assertEquals(null, results.get(0).getResult());
	}

	/** A table made in place of one dropped (as many objects as before) is proposed once the run has ended. */
	@Test
	void aTableMadeByARunIsProposedAfterIt() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		// RUN_T2 is dropped first so that it is absent when the prompt cache is first filled.
		run(executor, "drop table if exists RUN_T2; create table RUN_T(ID int);", SQLExecutor.EXECUTE_ALL, true);
		// as the editor starts its cache thread; an interval longer than the cache's 5 s, as the preference page sets it
		SQLAssistantUtil.setCacheUpdateConfigProps(Map.of("updatePromptsInterval", 6));
		// Prompt settings built from the default prompt config for this session; the same object
		// drives the cache thread and the prompt lookups below.
		QueryConfig queryConfig = QueryConfig.getQueryConfig(PromptUtil.getDefualtPromptConfig(0), session);
		SQLAssistantUtil.addUpdatePromptThread(queryConfig);
		try {
			long deadline = System.currentTimeMillis() + 20000;
			// A last-update time of 0 means the cache has not yet been filled, so the test waits
			// for the first fill.
			while (SQLAssistantUtil.getLastPromptsUpdateTime(session) == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			// Replaces RUN_T with RUN_T2, so the cache must pick up a new name while the object
			// count stays the same.
			run(executor, "drop table RUN_T; create table RUN_T2(ID int);", SQLExecutor.EXECUTE_ALL, true);
			String text = "select * from SYSDBA.RUN_";
			List<String> names = List.of();
			// Polls until prompting at the end of "select * from SYSDBA.RUN_" offers RUN_T2, using
			// the same 20 s deadline as the first wait.
			while (!names.contains("RUN_T2") && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
				names = SQLAssistantUtil.doPrompts(queryConfig, text, ";", text.length(), null).getPrompts().stream()
						.map(Prompt::getName).collect(Collectors.toList());
			}
			// Exactly RUN_T2, so the dropped RUN_T must also have left the prompts.
			assertEquals(List.of("RUN_T2"), names);
		} finally {
			// Stops the prompt threads with an empty list and resets the interval from
			// getCacheUpdateConfigProp, even when an assertion failed.
			SQLAssistantUtil.updatePromptThreads(List.of());
			SQLAssistantUtil.setCacheUpdateConfigProps(Map.of("updatePromptsInterval", SQLAssistantUtil.getCacheUpdateConfigProp("updatePromptsInterval", true)));
		}
	}

	@Test
	void monitoredRunGivesTheExecuteIdOfItsTimesAndStatistics() {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int); insert into RUN_T values(5);", SQLExecutor.EXECUTE_ALL, true);
		// as the editor's ET toolbar item switches the monitor on
		SessionContext.setCurrentSession(session);
		IEtDao etDao = DaoFactory.getDao(IEtDao.class);
		// The monitor must be on at the server before the run, and setEt makes the executor report
		// the execute id.
		etDao.enableSqlExecMonitor();
		executor.setEt(true);
		try {
			run(executor, "select * from RUN_T;", SQLExecutor.EXECUTE_ALL, true);
			String success = messages.stream().filter(m -> m.startsWith("success")).findFirst().orElse("");
			// The execute id is the last number in the first success message. The pattern keeps
			// the digits between the final ", " and "]", so "success[..., 42]" gives 42.
			long execId = Long.parseLong(success.replaceAll(".*, (\\d+)\\]$", "$1"));
			SQLResultSet rows = (SQLResultSet) results.get(0).getResult();
			rows.next();
			rows.close();
			// The first row's first column of the timing table is the plan's top operator.
			SQLTable times = etDao.getEt("ET(" + execId + ")");
			assertEquals("NSET2", times.getRows()[0].getValue(0));
			SQLTable stat = etDao.getStat(execId);
			// Statistics rows are name/value pairs. ROW_COUNT is 1 because RUN_T holds one row.
			assertTrue(Arrays.stream(stat.getRows()).anyMatch(r -> r.getValue(0).equals("ROW_COUNT") && r.getValue(1).equals("1")),
					Arrays.deepToString(stat.getRows()));
		} finally {
			// Resets the monitor even when an assertion failed.
			etDao.resetSqlExecMonitor();
		}
	}

	@Test
	void readOnlySessionRefusesChanges() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int);", SQLExecutor.EXECUTE_ALL, true);
		// as the editor's ReadOnlyAction toggles it
		Connection connection = session.getConnection();
		// Flips the read-only flag relative to its current state, and the finally block flips it
		// back, restoring the starting value either way.
		connection.setReadOnly(!connection.isReadOnly());
		try {
			run(executor, "insert into RUN_T values(1);\nselect count(*) from RUN_T;", SQLExecutor.EXECUTE_ALL, true);
			// The insert is refused and the count select succeeds: one success, one failure.
			assertTrue(messages.contains("end[1, 1]"), messages.toString());
		} finally {
			connection.setReadOnly(!connection.isReadOnly());
		}
		// Confirms from the other session that the refused insert left no row.
		assertEquals(0, countRows());
	}

	@Test
	void flashbackRunReadsTheRowsWithTheConditionAfterTheStatement() {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int); insert into RUN_T values(3);", SQLExecutor.EXECUTE_ALL, true);

		// The condition text is kept on the executor and applied to flashback runs.
		executor.setFlashbackQueryContion("when timestamp '2026-01-01 00:00:00'");
		run(executor, "select * from RUN_T where ID > 0;", SQLExecutor.EXECUTE_FLASHBACK, true);
		// The executed SQL is the statement with the condition placed before its closing
		// semicolon.
		assertEquals("select * from RUN_T where ID > 0 when timestamp '2026-01-01 00:00:00';", results.get(0).getSql());
		SQLResultSet rows = (SQLResultSet) results.get(0).getResult();
		// The single inserted row comes back, with ID read at column 0.
		assertEquals("3", String.valueOf(rows.next().getValue(0)), messages.toString());
		rows.close();
	}

	@Test
	void bindParametersGoWithTheStatement() throws Exception {
		NonBlockingSQLExecutor executor = newExecutor();
		run(executor, "create table RUN_T(ID int, NAME varchar(20));", SQLExecutor.EXECUTE_ALL, true);

		// as the editor's listener asks the parameters and the input dialog binds the typed values
		run(executor, "insert into RUN_T values(?, ?);", SQLExecutor.EXECUTE_ALL, true, items -> {
			try {
				SessionContext.setCurrentSession(session);
				// The parameter DAO describes the statement's two placeholders, including each
				// one's type; the current session is set just above.
				List<Parameter> parameters = DaoFactory.getDao(IParameterDao.class).getParameter(items.get(0).sql);
				assertEquals(2, parameters.size());
				// JdbcUtil.fromString turns the typed text into values of those types. Setting
				// them on the parsed item binds them before it runs.
				items.get(0).params = new ArrayList<Object>(List.of(
						JdbcUtil.fromString("7", parameters.get(0).getParameterType()),
						JdbcUtil.fromString("seven", parameters.get(1).getParameterType())));
			} catch (Exception e) {
				// The Consumer cannot throw checked exceptions, so they are wrapped.
				throw new IllegalStateException(e);
			}
		});
		// The insert succeeds with the bound values, and the other session sees its row.
		assertTrue(messages.contains("end[1, 0]"), messages.toString());
		assertEquals(1, countRows());
	}

	@Test
	void stopCancelsTheRunningStatement() {
		NonBlockingSQLExecutor executor = newExecutor();
		// as SqlEngine.stop: stop the executor, then reset the connection
		display.timerExec(500, () -> {
			executor.stop();
			ReflectUtil.executeMethod(session.getConnection(), "reset");
		});
		long begin = System.currentTimeMillis();
		// A cross join of two 100000-row ranges keeps the statement busy long enough for the stop
		// to catch it mid-run.
		run(executor, "select max(a.x + b.x) from system_range(1, 100000) a, system_range(1, 100000) b;", SQLExecutor.EXECUTE_ALL, true);

		// Stopping ends the run well within the 20 s wait.
		assertTrue(System.currentTimeMillis() - begin < 15000);
		assertTrue(messages.contains("canceled"), messages.toString());
		// The cancelled statement does not count as a success.
		assertEquals(0, executor.getWorker().getSuccessCount());
	}
}
