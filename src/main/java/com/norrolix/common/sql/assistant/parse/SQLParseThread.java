package com.norrolix.common.sql.assistant.parse;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import dm.lexer.Position;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import plsql.ParseUtil;
import plsql.SQLInfo;

/**
 * The background thread that checks the editors' SQL: it splits each text into statements,
 * parses them and tells the editor where the syntax errors are. One thread serves all editors.
 */
public class SQLParseThread extends Thread {
	/**
	 * Read and replaced only under the class lock held by getInstance and close.
	 */
	private static SQLParseThread instance;

	private final LinkedBlockingQueue<Object[]> tasks = new LinkedBlockingQueue<Object[]>();
	private volatile boolean stop;

	private SQLParseThread() {
		super("SQL-CHECK-THREAD");
		// A daemon, so a pending or running check does not keep the JVM alive.
		setDaemon(true);
	}

	/** The running thread, started on first use or after close. */
	public static synchronized SQLParseThread getInstance() {
		// A closed thread is replaced rather than restarted, since a Thread starts only once.
		// Requests left in its queue go with it.
		if (instance == null || instance.stop) {
			instance = new SQLParseThread();
			instance.start();
		}
		return instance;
	}

	/** Stops the thread once the request it works on is done. */
	public static synchronized void close() {
		if (instance != null) {
			instance.stop = true;
			// The interrupt wakes a waiting poll. A check already running finishes first, because
			// stop is read only between requests.
			instance.interrupt();
		}
	}

	/** Queues a check; an equal request already waiting is dropped. */
	public void addTask(SQLParseInfo info, boolean caseSensitive) {
		// The new request goes to the back, behind requests queued in the meantime.
		removeTask(info);
		tasks.add(new Object[] { info, caseSensitive });
	}

	/** Drops the waiting requests equal to info. */
	public void removeTask(SQLParseInfo info) {
		// Matching uses SQLParseInfo.equals: same text, split and type.
		tasks.removeIf(task -> task[0].equals(info));
	}

	@Override
	public void run() {
		while (!stop) {
			Object[] task;
			try {
				// The one-second timeout lets the loop see stop even when nothing is queued.
				task = tasks.poll(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// After close, the loop test ends the thread.
				continue;
			}
			if (task != null) {
				check((SQLParseInfo) task[0], (Boolean) task[1]);
			}
		}
	}

	/** Checks the text of a request and reports its errors. */
	static void check(SQLParseInfo info, boolean caseSensitive) {
		if (!info.isEnable() || info.getSql() == null) {
			return;
		}
		// Type 0 splits a script into statements. Any other type keeps the text as one program.
		List<Pair<String, SqlPosition>> sqls = SQLUtil.parseSqls(info.getSql(), info.getType() == 0);
		if (info.getClearAllErrorMarksFunc() != null) {
			// Old marks are cleared first, even when the text yields no statements.
			info.getClearAllErrorMarksFunc().exec();
		}
		if (sqls == null) {
			return;
		}
		for (Pair<String, SqlPosition> pair : sqls) {
			SQLInfo sqlInfo = ParseUtil.parseSql(caseSensitive, pair.getKey(), info.getExcludeReservedWords());
			Position error = sqlInfo.getErrorPosition();
			if (error == null || info.getShowErrorPositionFunc() == null) {
				continue;
			}
			SqlPosition position = pair.getValue();
			// The parser's offset is within the statement, so a statement at 120 with an error at
			// 7 gives 127.
			int start = position.startOffset + error.getOffset();
			// With no token text, the error is a zero-length mark at its offset.
			int length = error.getP_yytext() == null ? 0 : error.getP_yytext().length();
			info.getShowErrorPositionFunc().exec(
					new ErrorPositions(new int[] { error.getLine_no(), error.getCol_no() }, position.startOffset, position.startLine),
					new ErrorPositions2(start, start + length, position.startLine + error.getLine_no()));
		}
	}
}
