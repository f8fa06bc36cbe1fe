/*
 * Runs a sequence of execute items on the executor's session and reports each outcome to the
 * message and result processors. Items come either from a fixed list or from a blocking queue that
 * a background parser fills. Each item is one of three kinds: a COMMIT or ROLLBACK marker handled
 * by the transaction manager, a backquoted file path that a child worker runs synchronously on the
 * same thread, or a statement run through the JDBC DAO, optionally as an explain plan or
 * autotrace. Before the loop, run sets the transaction mode and the connection's escape setting,
 * and restores them after it. stop() sets a flag that the loop checks before each item, passes it
 * on to child workers, and clears the transaction state.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.model.SQLContext;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.persistence.transaction.TransactionException;
import com.norrolix.common.persistence.transaction.TransactionManager;
import com.norrolix.common.persistence.transaction.TransactionManagerFactory;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.IsqlPreferencePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dao.IAutoTraceDao;
import com.norrolix.tool.dao.IExplainPlanDao;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SQLExecutorWorker extends AbstractNotifiable {
	
	/**
	 * Turns a blocking queue into an iterator by reading one item ahead. The first hasNext blocks
	 * until the parser supplies an item. After that, next() returns the held item and then blocks
	 * again for the following one, so a statement is only handed out once its successor or the end
	 * marker has been queued. A null item, an item whose sql is null, or an interrupt while
	 * waiting all end the iteration.
	 */
	class BlockingIterator implements Iterator<ExecuteItem> {

		private BlockingQueue<ExecuteItem> executeItems;
		private ExecuteItem currentExecuteItem;
		/**
		 * Only the first hasNext call takes from the queue; later calls just inspect the item
		 * next() prefetched.
		 */
		private boolean first = true;
		
		public BlockingIterator(BlockingQueue<ExecuteItem> executeItems) {
			this.executeItems = executeItems;
		}
		
		@Override
		public boolean hasNext() {
			if(first) {
				first = false;
				try {
					currentExecuteItem = executeItems.take();
				} catch (InterruptedException e) {
					return false;
				}
			}
			if(currentExecuteItem == null || currentExecuteItem.sql == null) {
				/**
				 * 空项或 sql 字段为空的项表示异步解析结束
				 */
				return false;
			} else {
				return true;
			}
		}

		@Override
		public ExecuteItem next() {
			ExecuteItem x = currentExecuteItem;
			try {
				currentExecuteItem = executeItems.take();
			} catch (InterruptedException e) {
				// An interrupt becomes the same end marker as a null item, so the following
				// hasNext returns false.
				currentExecuteItem = null;
			}
			return x;
		}

		@Override
		public void remove() {
			// immutable
		}
	}
	
	private static final Log log = LogFactory.getLog(SQLExecutorWorker.class);
	
	private SQLExecutor sqlExecutor;
	private IMessageProcessor messageProcessor;
	private IResultProcessor resultProcessor;
	/**
	 * Must be set through one of the setExecuteItems overloads before run is called.
	 */
	private Iterator<ExecuteItem> executeItemsIterator;
	
	private IJdbcDao jdbcDao;
	private IExplainPlanDao planDao;
	private IAutoTraceDao traceDao;
	
	/**
	 * Read by the loop before each item, and by child workers through parent.stop.
	 */
	private boolean stop = false;
	/**
	 * Also absorbs child workers' totals, whereas successCount and failCount count only statements
	 * this worker ran itself.
	 */
	private int totalSuccessCount = 0;
	private int successCount = 0;
	private int failCount = 0;
	private ExecuteResult firstExecuteResult;
	
	private List<SQLExecutorWorker> subWorkers;
	/**
	 * Holds the session's connect time seen by the previous run; a later connect time means the
	 * session reconnected since then.
	 */
	private long lastConnectTime;
	private SQLExecutorWorker parent;
	private EncodingDetector encodingDetector;
	/**
	 * True only when the list holds exactly one item that is the COMMIT or ROLLBACK marker; run
	 * copies it before reset clears it.
	 */
	private boolean isCommitOrRollback;
	
	/**
	 * Holds the latest failure across items; the error policy only applies when it is set, and the
	 * confirm dialog shows it.
	 */
	private Throwable continueThrowable;
	
	public SQLExecutorWorker(SQLExecutor sqlExecutor) {
		this.sqlExecutor = sqlExecutor;
		this.messageProcessor = sqlExecutor.getMessageProcessor();
		this.resultProcessor = sqlExecutor.getResultProcessor();
		this.jdbcDao = DaoFactory.getDao(IJdbcDao.class);
		this.planDao = DaoFactory.getDao(IExplainPlanDao.class);
		this.traceDao = DaoFactory.getDao(IAutoTraceDao.class);
		this.encodingDetector = new EncodingDetector();
	}

	public void setExecuteItems(List<ExecuteItem> executeItems) {
		this.executeItemsIterator = executeItems.iterator();
		if(executeItems.size() == 1) {
			ExecuteItem item = executeItems.get(0);
			isCommitOrRollback = (item == ExecuteItem.COMMIT || item == ExecuteItem.ROLLBACK);
		}
	}
	
	/**
	 * Used for child workers fed by asyncParse; it leaves isCommitOrRollback untouched.
	 */
	public void setExecuteItems(BlockingQueue<ExecuteItem> executeItems) {
		this.executeItemsIterator = new BlockingIterator(executeItems);
	}
	
	public ExecuteResult getFirstExecuteResult() {
		return firstExecuteResult;
	}

	@Override
	public void run() {
		// Copied first because reset() below sets the field back to false.
		boolean commitOrRollback = isCommitOrRollback;
		reset();
		// A child whose parent has already been stopped returns before touching the session or
		// transaction.
		if(parent != null && parent.stop) {
			return;
		}
		// Only the top-level bulk run creates the per-thread statement pool; child workers run on
		// the same thread and share it, and the matching release is at the end of run.
		if(sqlExecutor.getType() == SQLExecutor.EXECUTE_BULK && parent == null) {
		    StatementPool.createThreadStatementPool(1);
		}
		
		Session session = sqlExecutor.getSession();
		SessionContext.setCurrentSession(session);
		// The connection's current escape setting is read by reflection and kept here so it can be
		// restored after the loop; when it differs from the executor's, the pooled statements for
		// that connection are dropped.
		boolean escapeProcessing = (boolean) ReflectUtil.executeMethod(session.getConnection(), "getEscape");
		if(escapeProcessing != sqlExecutor.isEscapeProcessing()){
			ReflectUtil.executeMethod(session.getConnection(), "setEscape", new Class<?>[] { Boolean.class },
	                new Object[] { sqlExecutor.isEscapeProcessing() });
			StatementPool.removeConnection(session.getConnection());
		}
		boolean sessionChanged = lastConnectTime != -1 && session.getConnectTime() > lastConnectTime;
		lastConnectTime = session.getConnectTime();
		
		if(sessionChanged) {
			TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
			transactionManager.reset();
		}
		
		// Under manual commit a transaction is begun if none is open. Under autocommit any open
		// transaction is ended, except when the run is a lone COMMIT or ROLLBACK, which must still
		// find the open transaction to act on.
		if(!sqlExecutor.isAutoCommit()) {
			TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
			if(!transactionManager.isTransactionStarted()) {
				transactionManager.beginTransaction();
			}
		} else if(commitOrRollback) {
			//无事
		} else {
			TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
			if(transactionManager.isTransactionStarted()) {
				transactionManager.endTransaction();
			}
		}
		
		ExecuteResult executeResult = null;
		Object sqlResult = null;
		String explainPlan = null;
		String autoTrace = null;
		int i = 0;
		while (executeItemsIterator.hasNext()) {
			
			if(stop || (parent != null && parent.stop)) {
				break;
			}
			ExecuteItem executeItem = executeItemsIterator.next();
			
			// Commit first checks that the session is not suspended; any exception is reported,
			// using its cause's message when there is one, and the loop moves on to the next item.
			if(executeItem == ExecuteItem.COMMIT) {
				TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
				try {
					session.assertNotSuspend();
					transactionManager.commitTransaction();
					transactionManager.endTransaction();
					messageProcessor.message(executeItem, IMessageProcessor.MESSAGE_COMMIT_SUCCESS);
				} catch (Exception e) {
					Throwable t = e.getCause() == null ? e : e.getCause();
					log.error(t.getMessage(), t);
					messageProcessor.error(null, IMessageProcessor.MESSAGE_COMMIT_FAIL, t.getMessage());;
					executeResult = new ExecuteResult(false);
				}
				
				continue;
			} else if(executeItem == ExecuteItem.ROLLBACK){
				// Only TransactionException is caught here; any other exception from rollback
				// leaves run.
				TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
				try {
					transactionManager.rollbackTransaction();
					transactionManager.endTransaction();
					messageProcessor.message(executeItem, IMessageProcessor.MESSAGE_ROLLBACK_SUCCESS);
				} catch (TransactionException e) {
					Throwable t = e.getCause() == null ? e : e.getCause();
					log.error(t.getMessage(), t);
					messageProcessor.error(null, IMessageProcessor.MESSAGE_ROLLBACK_FAIL, t.getMessage());;
					executeResult = new ExecuteResult(false);
				}	
				continue;
			}
			
			String sql = executeItem.sql;
			
			// A leading backquote marks a script file path: "`a.sql;" becomes "a.sql" and "`a.sql"
			// becomes "a.sql".
			if(sql.charAt(0) == '`') {
				//去掉可能的末尾分号和前置'`'符号
				if(sql.charAt(sql.length() - 1) == ';') {
					sql = sql.substring(1, sql.length() - 1);
				} else {
					sql = sql.substring(1);
				}
				
				try {
					String encoding = null;
					File sqlFile = new File(sql);
					// The encoding preference wins; when it is empty the encoding is detected from
					// the file with a sample limit of 10000, and the detected type indexes
					// Encoding.javaname.
					if(StringUtil.isEmpty(IsqlPreference.getSqlFileEncoding())){
						int type = encodingDetector.detectEncoding(sqlFile, 10000);
						encoding = Encoding.javaname[type];
					}else{
						encoding = IsqlPreference.getSqlFileEncoding();
					}
					
					// BOM bytes are skipped so the parser does not see them as text.
					int bomSize = FileUtil.isBomFile(sqlFile, encoding);
					FileInputStream fis = new FileInputStream(sqlFile);
					fis.skip(bomSize);
					InputStreamReader reader = new InputStreamReader(fis, encoding);
					// The child shares this executor and is registered in subWorkers so that
					// stop() reaches it while it runs synchronously here.
					BlockingQueue<ExecuteItem> workerExecuteItems = sqlExecutor.asyncParse(reader, executeItem);
					SQLExecutorWorker sqlExecutorWorker = new SQLExecutorWorker(this.sqlExecutor);
					sqlExecutorWorker.parent = this;
					
					{
						if(this.subWorkers == null) {
							this.subWorkers = new ArrayList<SQLExecutorWorker>();
						}
						this.subWorkers.add(sqlExecutorWorker);
					}
					
					sqlExecutorWorker.setExecuteItems(workerExecuteItems);
					sqlExecutorWorker.run();
					// If the file yielded no successes and no failures it is reported as holding
					// no SQL. Otherwise the file counts as successful only if the child had zero
					// failures, and the child's successes are added to this worker's total.
					if(sqlExecutorWorker.totalSuccessCount == 0 && sqlExecutorWorker.getFailCount() == 0){
						messageProcessor.one(executeItem);
						messageProcessor.error(executeItem, IMessageProcessor.MESSAGE_NO_SQL);
						executeResult = new ExecuteResult(false);
						executeResult.setExecuteItem(executeItem);				
					}else{
						executeResult = new ExecuteResult(sqlExecutorWorker.getFailCount() == 0);
						executeResult.setExecuteItem(executeItem);
						this.totalSuccessCount += sqlExecutorWorker.totalSuccessCount;
					}
					
					{
						this.subWorkers.remove(sqlExecutorWorker);
						sqlExecutorWorker = null;
					}
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					messageProcessor.one(executeItem);
					messageProcessor.error(executeItem, IMessageProcessor.MESSAGE_CANNOT_OPEN_FILE, sql);
					executeResult = new ExecuteResult(false);
					executeResult.setExecuteItem(executeItem);
				}
				
			} else {
				
				// Cleared per statement so a previous statement's result, plan or trace cannot
				// leak into this one.
				sqlResult = null;
				explainPlan = null;
				autoTrace = null;
				messageProcessor.one(executeItem);
				if((executeItem.params != null && executeItem.params.size() > 0) || executeItem.containStructParam) {
					messageProcessor.param(executeItem.params, executeItem.containStructParam);
				}
				
				
				LazyResultSetProcessor resultSetProcessor = null;
				long beginTime;
				beginTime = System.nanoTime();
				
				sqlExecutor.getStatusProcessor().startClock();
				// Each statement gets a fresh SQLContext that collects its print messages and
				// trace; the finally block removes it.
				SQLContext.set(new SQLContext());
		
				try {
					
					// For "explain select 1", the first two lexed literals are "explain" and
					// "select", so the plan of "select 1" is fetched and nothing is executed;
					// "explain for ..." is left to the database.
					if(sql.length() > 7) {
						String sqlBegin = sql.substring(0, 7);
						if(sqlBegin.toLowerCase().startsWith("explain")) {
							List<LVal> lvalList = StringUtil.lexN(sql, 2, new LVal.Type[]{LVal.Type.LITERAL});
							String first = lvalList.size() > 0 ? lvalList.get(0).value : null;
							String second = lvalList.size() > 1 ? lvalList.get(1).value : null;
							if(StringUtil.equalsIgnoreCase(first, "explain") && !StringUtil.equalsIgnoreCase(second, "for")) {
								explainPlan = planDao.getExplainPlan(convertSqlRN(sql.substring(7).trim()));
							}
						}
					}		
					if(explainPlan == null) {
						// In plan mode only the plan is fetched; the statement itself is not
						// executed.
						if(explainPlan == null && this.sqlExecutor.getType() == SQLExecutor.EXECUTE_PLAN)  {
							explainPlan = planDao.getExplainPlan(convertSqlRN(sql));
						} else if(sqlExecutor.getType() == SQLExecutor.EXECUTE_AUTOTRACE) {
							// INDEX sets the session autotrace level to 1 and NL sets it to 2; the
							// finally block puts it back to 0 even when fetching the trace fails.
							// TRACE and TRACEONLY mark the context with trace types 1 and 2 and
							// then execute normally. Any other level executes nothing.
							switch (sqlExecutor.getAutoTraceLevel()) {
							case "INDEX":
							case "NL":
								int level = StringUtil.equals(sqlExecutor.getAutoTraceLevel(), "INDEX") ? 1: 2;
								sqlResult = jdbcDao.execute(new StringBuilder("alter session set 'AUTOTRACE_LEVEL' = ").append(level).append(";").toString());
								try {
									autoTrace = traceDao.getAutoTrace(convertSqlRN(sql));
								} finally {
									sqlResult = jdbcDao.execute("alter session set 'AUTOTRACE_LEVEL' = 0;");
								}
								break;
							case "TRACE":
								SQLContext context1 = SQLContext.get();
								if(context1 != null) {
									context1.traceType = 1;
								}
								resultSetProcessor = new LazyResultSetProcessor();
								sqlResult = jdbcDao.execute(convertSqlRN(sql), executeItem.params, resultSetProcessor);
								break;
							case "TRACEONLY":
								SQLContext context2 = SQLContext.get();
								if(context2 != null) {
									context2.traceType = 2;
								}
								resultSetProcessor = new LazyResultSetProcessor();
								sqlResult = jdbcDao.execute(convertSqlRN(sql), executeItem.params, resultSetProcessor);
								break;
							default:
								break;
							}
						} else {
							
							// The flashback condition C is appended after dropping one trailing
							// semicolon: "select * from t;" becomes "select * from t C;".
							if(!StringUtil.isEmpty(sqlExecutor.getFlashbackQueryContion()) && sqlExecutor.getType() == SQLExecutor.EXECUTE_FLASHBACK){
								if(sql.charAt(sql.length() - 1) == ';') {
									sql = sql.substring(0, sql.length() - 1);
								}
								sql = sql.concat(" ").concat(sqlExecutor.getFlashbackQueryContion()).concat(";");
							}
							
							if(sqlExecutor.isEt()) {
								SQLContext context = SQLContext.get();
								if(context != null) {
									context.traceType = 3;
								}
							}
							resultSetProcessor = new LazyResultSetProcessor();
							sqlResult = jdbcDao.execute(convertSqlRN(sql), executeItem.params, resultSetProcessor);
							// In bulk mode the result set is told not to return its statement,
							// because the loop returns it to the pool after the result is
							// processed.
							if(sqlExecutor.getType() == SQLExecutor.EXECUTE_BULK && sqlResult instanceof SQLResultSet) {
								((SQLResultSet)sqlResult).setReturnStatement(false);
							}
							
						}
					}
					long exeTime = 0;
					// The execution time measured by the result-set processor is preferred;
					// otherwise the elapsed nanoseconds since beginTime are used.
					if(resultSetProcessor == null || resultSetProcessor.getExecTime() == null){
						exeTime = System.nanoTime() - beginTime;
					}else{
						exeTime = resultSetProcessor.getExecTime();
					}
					executeResult = new ExecuteResult(true, exeTime);
					executeResult.setSql(sql);
					executeResult.setResult(sqlResult);
					//获取结果后立即保存下DBMS消息
					SQLContext context = SQLContext.get();
					if (context != null) {
						executeResult.setPrintMessage(context.printMessage);
						// A trace gathered in the context during execution is used only when the
						// autotrace query produced none.
						if(StringUtil.isEmpty(autoTrace)) {
							autoTrace = context.trace;
						}
					}
					if(resultSetProcessor != null && resultSetProcessor.getData() != null) {
						String warning = resultSetProcessor.getWarning();
						if(warning == null){
							messageProcessor.success(executeResult, resultSetProcessor.getData());
						}else{
							messageProcessor.success(executeResult, resultSetProcessor.getData(), warning);
						}
					} else {
						messageProcessor.success(executeResult);
					}
					this.successCount++;
					this.totalSuccessCount++;
					
					// The session's transaction-active flag is cleared by plan statements and by a
					// bare commit or rollback, and is set by any other statement under manual
					// commit; after the loop it decides whether the transaction is ended.
					if(explainPlan != null) {
						executeResult.setExplainPlan(explainPlan);
						//执行计划语句，清除事务活动标志
						session.setTransactionActive(false);
					} else if(sql.equalsIgnoreCase("commit") || sql.equalsIgnoreCase("rollback")) {
						session.setTransactionActive(false);
					} else {
						// The extra plan is only attempted after a statement that produced a
						// result; a failure to get it is ignored, so the statement still counts as
						// a success.
						if(sqlResult != null && sqlExecutor.isShowExplainPlan()) {
							//显示执行计划
							try{
								explainPlan = planDao.getExplainPlan(convertSqlRN(sql));
								executeResult.setExplainPlan(explainPlan);
							}catch(Exception e){
								//ignore
							}
						}
						if(!sqlExecutor.isAutoCommit()) {
							//非自动提交时标记事务活动
							session.setTransactionActive(true);
						}
					}

					if(autoTrace != null) {
						executeResult.setAutoTrace(autoTrace);
					}

				} catch(TransactionException ex){
	
					// A transaction failure is reported with a generic commit-failure message, and
					// is logged and counted only when the worker has not been stopped.
					this.continueThrowable = ex;	
					
					if(!stop){
						log.error(ex.getMessage(), ex);
						messageProcessor.fail(executeItem, new RuntimeException(Messages.getMessage("isql.executor.s_q_l_executor_worker.transaction_commit_fail")));
						executeResult = new ExecuteResult(false);
						this.failCount++;
					}
				} catch (Throwable t) {
		
					// Any other failure is always counted, but the throwable is only recorded
					// while the worker is running, so the error policy is not triggered after a
					// stop.
					if(!stop) {
						log.error(t.getMessage(), t);
						messageProcessor.fail(executeItem, t);
						this.continueThrowable = t;		
					}
					executeResult = new ExecuteResult(false);
					this.failCount++;
				} finally {
					// Runs whatever the outcome, so the status clock always stops and the
					// per-statement context never carries over to the next statement.
					sqlExecutor.getStatusProcessor().stopClock();
					SQLContext.remove();
				}
				executeResult.setExecuteItem(executeItem);
			}
			
			try {
				
				this.resultProcessor.process(executeResult);
			
			} catch (Throwable t) {
				// A "No more handles" error is only reported: the result stays successful and is
				// not counted as a failure. Any other processing error marks the result failed.
				if(t.getMessage() != null && t.getMessage().contains("No more handles")){
					if(!stop) {
						log.error(t.getMessage(), t);
						messageProcessor.error(executeItem, Messages.getMessage("isql.executor.s_q_l_executor_worker.no_more_handles"));
					}
				} else {
					if(!stop) {
						log.error(t.getMessage(), t);
						messageProcessor.fail(executeItem, t);
					}
					executeResult.setSuccessful(false);
					this.failCount++;						
				}
			}

			//记录第一个结果
			if (i == 0) {
				this.firstExecuteResult = executeResult;
				// Setting i to -1 ensures only the first item's result is kept.
				i = -1;
			}	
			
			// The policy applies only when a failure was recorded, this result failed, and more
			// items remain; with a queue, that hasNext may block until the next statement is
			// parsed. STOP and CONTINUE set the flag directly. CONFIRM opens a dialog on the UI
			// thread through syncExec, blocking this worker until the user picks a button; only
			// the first button continues. Any other policy value leaves the flag as it was.
			if(continueThrowable != null && !executeResult.isSuccessful() && executeItemsIterator.hasNext()){
				switch(this.sqlExecutor.getContinueWhenError()){
				case IsqlPreferencePage.ERROR_STOP:
					this.sqlExecutor.setErrContinue(false);;
					break;
				case IsqlPreferencePage.ERROR_CONTINUE:
					this.sqlExecutor.setErrContinue(true);;
					break;
				case IsqlPreferencePage.ERROR_CONFIRM:
					Display display = WorkbenchManager.getWorkbench().getDisplay();
					display.syncExec(new Runnable(){

						@Override
						public void run() {
							SQLExecutor task = SQLExecutorWorker.this.sqlExecutor;
							Shell shell = SQLExecutorWorker.this.sqlExecutor.getSqlEditor().getShell();
							String message = Messages.getMessage("isql.preference.isql_preference_page.execute_after_error_content");
							Throwable e = SQLExecutorWorker.this.continueThrowable;
							String[] labels = new String[]{Messages.getMessage("common.gui.dialog.simple_message_dialog.ok"),
									Messages.getMessage("common.gui.dialog.simple_message_dialog.cancel"),
									Messages.getMessage("tool.dialog.exception_dialog.details.right")
									};
							int[] swts = new int[]{ 0, 1, 13 };
							int defaultButton = 0;
							int select = ExceptionDialog.showExceptionDialog(shell, message, e, labels, swts, defaultButton);
							task.setErrContinue(select == 0);
						}
					});
					break;
				}
				
				if(!sqlExecutor.isErrContinue()) {
					break;
				}
			}
			
			//释放statement
			if(sqlExecutor.getType() == SQLExecutor.EXECUTE_BULK && sqlResult instanceof SQLResultSet) {
				StatementPool.returnStatement(session.getConnection(), ((SQLResultSet)sqlResult).getStatement());
			}
	
		}
		// Under manual commit the transaction is ended only if no statement left it marked active.
		if(!sqlExecutor.isAutoCommit() && !session.isTransactionActive()) {
			TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
			transactionManager.endTransaction();
		}
		// The original escape setting is put back only if it was changed and the connection still
		// exists.
		if(escapeProcessing != sqlExecutor.isEscapeProcessing()
				&& session.getConnection() != null){
			ReflectUtil.executeMethod(session.getConnection(), "setEscape", new Class<?>[] { Boolean.class },
	                new Object[] { escapeProcessing });
			StatementPool.removeConnection(session.getConnection());
		}
		if(sqlExecutor.getType() == SQLExecutor.EXECUTE_BULK && parent == null) {
		    StatementPool.releaseThreadStatementPool();
		}
		// The statements run may have made or dropped objects: the content assist's cache thread checks the catalog.
		SQLAssistantUtil.updatePromptCache(session);
		
		// Child workers are no longer reachable once the run is over; isDone is inherited from
		// AbstractNotifiable.
		this.subWorkers = null;
		this.isDone = true;
	}

	/**
	 * Carriage returns are normalised when the preference is on: "a\r\nb\rc" becomes "a\nb\nc".
	 * "\r\n" is replaced first so that each pair becomes one newline rather than two.
	 */
	private String convertSqlRN(String sql) {
		if(IsqlPreference.isRn2n() && StringUtil.isNotEmpty(sql)){
			sql = sql.replace("\r\n", "\n").replace("\r", "\n");
		}
		return sql;
	}

	/**
	 * Can be called from another thread while run is looping; it sets the flag, stops each
	 * registered child worker recursively, then makes the executor's session current on the
	 * calling thread before resetting the transaction manager fetched for it.
	 */
	public void stop() {
		this.stop = true;
		if(this.subWorkers != null) {
			for (SQLExecutorWorker worker : this.subWorkers) {
				worker.stop();
			}
		}
		Session session = sqlExecutor.getSession();
		SessionContext.setCurrentSession(session);
		TransactionManager transactionManager = TransactionManagerFactory.getTransactionManager();
		transactionManager.reset(); //停止时清空所有事务状态
	}
	
	/**
	 * Clears only per-run state; lastConnectTime, continueThrowable and subWorkers survive a
	 * reset.
	 */
	@Override
	public void reset() {
		stop = false;
		isCommitOrRollback = false;
		totalSuccessCount = 0;
		successCount = 0;
		failCount = 0;
		firstExecuteResult = null;
		super.reset();
	}
	
	public int getTotalSuccessCount() {
		return totalSuccessCount;
	}

	public int getSuccessCount() {
		return successCount;
	}
	
	public int getFailCount() {
		return failCount;
	}

}
