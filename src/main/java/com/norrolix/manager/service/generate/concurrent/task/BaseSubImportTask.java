/*
 * Consumer side of the generate pipeline: each task takes BufItems from the shared queue and
 * batch-inserts their rows through one PreparedStatement, committing per batch. A BufItem with
 * zero rows is the end signal; doRun stops there and rethrows a stored error if the policy calls
 * for it. beforeRun opens or reuses a session, turns autocommit off and prepares the insert.
 * cleanUp restores autocommit and closes the statement, and also the connection and session when
 * this task opened them. cleanUp is called from the end, fail and cancel callbacks. Failed batches
 * are retried row by row when continueWhenError is set.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.transport.support.BufItem;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;

/**
 * JDBC协议导入任务
 */
public class BaseSubImportTask extends Task {

	protected static final Log log = LogFactory.getLog(BaseSubImportTask.class);

	public static final int TYPE_COM_JDBC = 20000;
	public static final int TYPE_COM_FLDR = 20001;

	/** 导入数据库的参数 */
	protected GenerateTaskConfig taskInfo;

	/** 高速缓冲区 */
	protected BlockingQueue<BufItem> buffer;

	/** 数据库会话 */
	protected Session session;

	/** 原来的会话 */
	protected Session oldSession;

	/** 数据库连接 */
	protected Connection conn;

	/** 执行语句 */
	protected PreparedStatement pstmt;

	/** 插入的SQL语句 */
	protected String insertSql;

	/** 是否创建新会话 */
	protected boolean openNewSession;

	/** 续行错误 */
	protected boolean continueWhenError;

	/** 默认缓冲区单元行数 */
	protected int batchSize = 4096;

	/** 连接原来的自动提交设置 */
	protected boolean oldAutoCommit = true;

	/** 缓冲区单元 */
	protected BufItem bufItem = null;

	/** 当前读取行数 */
	protected int bufReadIdx = 0;

	/** 承载列 */
	protected Column[] selectedColumn;

	/** 任务监管任务 */
	protected final GenerateSuperviseTask superviseTask;

	/** 原始目标行 */
	protected final long originalTargetRow;

	/** 异常 */
	protected Exception exceptionToThrow = null;

	/** 结束信号 */
	protected boolean terminalBufReceived = false;

	public BaseSubImportTask(GenerateMetaConfig generateMetaConfig, GenerateTaskConfig taskInfo,
			BlockingQueue<BufItem> buffer, Session oldSession, GenerateSuperviseTask superviseTask,
			String insertSql) {
		this.taskInfo = taskInfo;
		this.buffer = buffer;
		this.oldSession = oldSession;
		this.superviseTask = superviseTask;

		this.insertSql = insertSql;
		// These casts unbox, so a missing property throws a NullPointerException.
		this.openNewSession = (Boolean) generateMetaConfig.getPropertyValue("openNewSession");
		this.continueWhenError = (Boolean) generateMetaConfig.getPropertyValue("continueWhenError");
		this.batchSize = Integer.parseInt(generateMetaConfig.getPropertyValue("batchSize").toString());
		// Snapshot taken before row-level retries raise targetRow, used later to tell whether the
		// original goal was reached.
		originalTargetRow = superviseTask.getTargetRow().get();
	}

	public int getTaskType() {
		return 20000;
	}

	public boolean isAsync() {
		return true;
	}

	/**
	 * preRun
	 */
	@Override
	protected void beforeRun() throws Exception {
		// Uses the same filter as the generator tasks, so selectedColumn[j] describes row[j].
		selectedColumn = taskInfo.getColumns().stream().filter(c -> {
			return !GenerateComponentContext.getGeneratorService().isSpecialNullColumn(c)
					&& taskInfo.getSelectedColumns().containsKey(c.getFullName());
		}).toArray(Column[]::new);
		this.setSession(this.openNewSession);
		this.conn = session.getConnection();
		// The old autocommit value is saved for cleanUp. With autocommit off, each batch commits
		// explicitly and a failed one can be rolled back.
		this.oldAutoCommit = this.conn.getAutoCommit();
		this.conn.setAutoCommit(false);

		// Sets the session's date, time and timestamp formats on the connection before the insert
		// is prepared.
		try(Statement stmt = session.getConnection().createStatement();){
			stmt.executeUpdate("ALTER SESSION SET NLS_DATE_FORMAT='SYYYY-MM-DD'");
			stmt.executeUpdate("ALTER SESSION SET NLS_TIME_FORMAT='HH24:MI:SS'");
			stmt.executeUpdate("ALTER SESSION SET NLS_TIMESTAMP_FORMAT ='SYYYY-MM-DD HH24:MI:SS'");
		}
		
		this.pstmt = this.getPreparedStatement();
	}

	protected PreparedStatement getPreparedStatement() throws Exception {
		return this.conn.prepareStatement(this.insertSql);
	}

	protected void setSession(boolean openNewSession) {
		this.session = Session.getNewSession(this.oldSession, openNewSession);
		if (openNewSession) {
			this.session.connect();
		}
	}

	protected void doRun() throws Throwable {
		while (true) {
			// take blocks until a unit arrives; while the task is errored or canceled, units are
			// still taken without inserting, so the queue is drained up to the end signal.
			this.bufItem = this.buffer.take();
			if (this.bufItem.getRowCount() == 0) {
				// 结束缓存接受
				this.terminalBufReceived = true;
				// A stored error is rethrown only if the shared flag is down or it is a row-level
				// insert error; otherwise the task ends normally.
				if (this.exceptionToThrow != null && (!this.superviseTask.getNormalFlag().get()
						|| this.exceptionToThrow instanceof GenerateInsertException)) {
					if (this.taskStatus == TaskStatus.RUNNING) {
						this.taskStatus = TaskStatus.CANCELED;
					}
					throw this.exceptionToThrow;
				} else {
					break;
				}
			}

			// 任务正常时才插入
			if (!this.taskIsErroredOrCanceled()) {
				try {
					this.doInsert(this.bufItem.getItems(), false);
				} catch (Exception ex) {
					this.taskStatus = TaskStatus.ERROR;
					// With continueWhenError set, a row-level error leaves the flag up so the
					// other tasks keep going; any other failure stops them all, unless importedRow
					// already equals the original target.
					if (!this.continueWhenError || !(ex instanceof GenerateInsertException)) {
						// 导入行数已达到原始目标行时不中止任务
						if (superviseTask.getImportedRow().get() != originalTargetRow) {
							superviseTask.getNormalFlag().set(false);
						}
					}
					this.exceptionToThrow = ex;
				}
			}
		}
	}

	/**
	 * 批量执行插入语句
	 */
	protected void doInsert(Object[] rows, boolean bypassErrorPolicy) throws Throwable {
		Object[] row = null;
		int idx = 0;
		try {
			while (idx < rows.length) {
				row = (Object[]) rows[idx];
				if (row == null) {
					break;
				}

				for (int j = 0; j < row.length; ++j) {
					SQLColumn columnInfo = this.selectedColumn[j].getSqlColumn();
					Object value = row[j];
					if (value != null) {
						value = this.convertValues(value, columnInfo);
					}
					this.pstmt.setObject(j + 1, value, columnInfo.getType());
				}
				this.pstmt.addBatch();
				++idx;
			}
			if (this.superviseTask.getNormalFlag().get()) {
				this.pstmt.executeBatch();
				this.conn.commit();
				this.superviseTask.getImportedRow().addAndGet(idx);
			}
		} catch (Exception ex) {
			this.pstmt.clearBatch();
			// Rollback only when rows were added; a failure on the first row leaves nothing to
			// undo.
			if (idx > 0) {
				this.conn.rollback();
			}
			// Only the single-row retry path takes this branch, so a failing row is counted once
			// and never retried again. Raising targetRow when retry is allowed lets the run still
			// reach its row goal.
			if (rows.length == 1 && bypassErrorPolicy) {
				// 同步修改目标行 以防重试的时候 最终目标行无法达到预期 当前错误的错误格式行不重试
				this.superviseTask.getErrorRow().addAndGet(1);
				if (this.superviseTask.canRetry()) {
					this.superviseTask.getTargetRow().addAndGet(1);
				}
				throw new GenerateInsertException(ex, this.taskInfo.getTable().getFullName(), row);
			}
			if (this.continueWhenError) {
				// 逐行重新插入，记录最后一个错误
				Exception err = ex;
				for (Object singleRow : rows) {
					try {
						this.doInsert(new Object[] { singleRow }, true);
					} catch (Exception e2) {
						err = e2;
					}
				}
				throw err;
			} else {
				throw ex;
			}
		}
	}

	protected boolean isConnectionError(Throwable e) {
		SQLException cause = SQLUtil.getSqlException(e);
		if (cause != null) {
			return this.isConnectionError(cause);
		}
		return false;
	}

	/**
	 * SQLSTATE class "08" is the SQL standard's connection-exception class. Example: "08006" gives
	 * true, "23000" gives false, and a null or one-character state gives false.
	 */
	protected boolean isConnectionError(SQLException e) {
		if (e.getSQLState() == null) {
			return false;
		}
		if (e.getSQLState().length() < 2) {
			return false;
		}
		return StringUtil.equalsIgnoreCase(e.getSQLState().substring(0, 2), "08");
	}

	protected boolean taskIsErroredOrCanceled() {
		// Thread.interrupted clears the thread's interrupt flag when it returns true.
		if (Thread.interrupted() || !this.superviseTask.getNormalFlag().get()
				|| this.getTaskStatus() == TaskStatus.CANCELED) {
			return true;
		}
		return false;
	}

	/**
	 * 任务失败
	 */
	@Override
	public void taskFailed(Throwable t) {
		// 取空缓冲区，再执行cleanup()
		try {
			// Drains the queue until the end signal, unless doRun already saw it or the current
			// unit is the zero-row unit. Only then does it roll back and clean up. Other exception
			// types propagate after the finally block.
			while (!this.terminalBufReceived) {
				// 结束缓存接受
				if (this.bufItem != null && this.bufItem.getRowCount() == 0) {
					this.terminalBufReceived = true;
					break;
				}
				this.bufItem = this.buffer.take();
			}
			this.conn.rollback();
			this.cleanUp();
		} catch (SQLException | InterruptedException e1) {
			log.debug(e1);
		} finally {
			super.taskFailed(t);
		}
	}

	/**
	 * 任务被取消
	 */
	@Override
	public void taskCanceled(String cause) {
		// 执行cleanup()
		try {
			this.cleanUp();
		} catch (Exception e) {
			// 此处抛出的异常对用户无感知
			log.debug(e);
		} finally {
			super.taskCanceled(cause);
		}
	}

	/**
	 * 任务结束
	 */
	@Override
	public void taskEnded(String message) {
		// 执行cleanup()
		try {
			this.cleanUp();
		} catch (Exception e) {
			// 此处抛出的异常对用户无感知
			log.debug(e);
		} finally {
			super.taskEnded(message);
		}
	}

	protected void cleanUp() {
		try {
			this.conn.setAutoCommit(this.oldAutoCommit);
		} catch (SQLException e) {
			// 此处抛出的异常对用户无感知，记录日志即可
			log.error(e);
		}
		try {
			MiscUtil.close(this.pstmt);
		} catch (Exception e2) {
			// 此处抛出的异常对用户无感知，记录日志即可
			log.error(e2);
		}
		// A shared session came from elsewhere, so its connection and session are left open.
		if (this.openNewSession) {
			MiscUtil.close(this.conn);
			MiscUtil.close(this.session);
		}
	}

	@Deprecated
	protected Object nextRow() throws Exception {
		// Row cursor over the current unit: it takes a new unit once every row has been read and
		// returns null at the zero-row end signal.
		if (this.bufItem == null || this.bufReadIdx == this.bufItem.getRowCount()) {
			this.bufItem = this.buffer.take();
			this.bufReadIdx = 0;
		}
		if (this.bufItem.getRowCount() == 0) {
			return null;
		}
		return this.bufItem.getItem(this.bufReadIdx++);
	}

	protected Object convertValues(Object originValue, SQLColumn columnInfo) throws Exception {
		String typeName = "";
		String str = "";
		Object value = null;
		try {
			typeName = columnInfo.getTypeName();
			str = originValue.toString();
			// Empty text becomes null except for the column types that are bound as plain strings
			// below.
			if (StringUtil.isEmpty(str) && columnInfo.getType() != 1 && columnInfo.getType() != 12
					&& columnInfo.getType() != 2005 && columnInfo.getType() != -1) {
				return null;
			}
			// The type code is the same one passed to setObject as the target type. Every parse
			// failure is rewrapped into a localized message with the text and type name, and the
			// original cause is dropped.
			switch (columnInfo.getType()) {
			case -7: {
				try {
					// Integers pass as is, and "true" or "false" (any case) become 1 or 0. Other
					// text fails in Byte.valueOf too and ends in the wrapped error.
					value = Integer.parseInt(str);
				} catch (Exception e) {
					if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
						Boolean bit = Boolean.valueOf(str);
						value = bit ? 1 : 0;
					} else {
						value = Byte.valueOf(str);
					}

				}
				break;
			}
			case -6: {
				value = Byte.valueOf(str);
				break;
			}
			case -5: {
				value = Long.valueOf(str);
				break;
			}
			case -4:
			case -3:
			case -2:
			case 2004: {
				// A byte array passes through unchanged; any other value is read as a hex string.
				if (originValue instanceof byte[]) {
					value = originValue;
					break;
				}
				value = StringUtil.hexStringToBytes(str);
				break;
			}
			case -1:
			case 1:
			case 12:
			case 2005: {
				value = str;
				break;
			}
			case 2:
			case 3: {
				value = new BigDecimal(str);
				break;
			}
			case 4: {
				try {
					value = Integer.valueOf(str);
				} catch (Exception e) {
					// When Integer parsing fails, the text before the first character with code 46
					// is parsed. If that character is absent, value stays null and null is bound.
					if (str.indexOf(46) != -1) {
						value = Integer.valueOf(str.substring(0, str.indexOf(46)));
					}
				}
				break;
			}
			case 5: {
				value = Short.valueOf(str);
				break;
			}
			case 6:
			case 8: {
				value = Double.valueOf(str);
				break;
			}
			case 7: {
				value = Float.valueOf(str);
				break;
			}
			case 16: {
				value = Boolean.valueOf(str);
				break;
			}
			default: {
				value = str;
				break;
			}
			}
		} catch (Exception e) {
			throw new Exception(Messages.getMessage("error.type.transform", new Object[] { str, typeName }));
		}
		return value;
	}
}
