/*
 * Turns the editor's SQL text into ExecuteItems and drives one execute cycle that subclasses
 * complete. execute() calls before(), which resets run state and picks the statements, parsing
 * them or reusing the SQLExecutorCache result. It then passes the items to the worker and calls
 * doExecute; if before() rejects the run, it calls after() directly. after() reports per execution
 * type through messageProcessor, moves the step-mode selection, may clear the session's
 * transaction flag, and notifies the listener. The stop and shutdown flags are read by after() and
 * by the async parser.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * sql执行器
 * 执行的具体sql如下：<br>
 * EXECUTE_ALL        执行全部粘贴框内的SQL语句;<br>
 * EXECUTE_BULK       只执行选中的SQL语句;<br>
 * EXECUTE_STEP       单步执行SQL语句;<br>
 * EXECUTE_SCRIPT     作为脚本执行;<br>
 * EXECUTE_STOP       停止SQL语句的执行;<br>
 * EXECUTE_COMMIT     提交;<br>
 * EXECUTE_ROLLBACK   回滚;<br>
 * EXECUTE_PLAN       显示执行计划;<br>
 * EXECUTE_FLASHBACK  执行flashback查询;<br>
 * EXECUTE_AUTOTRACE  执行跟踪;<br>
 */
public abstract class SQLExecutor {
	public static final int EXECUTE_ALL 	   = 1;
	public static final int EXECUTE_BULK 	   = 2;
	public static final int EXECUTE_STEP 	   = 3;
	public static final int EXECUTE_SCRIPT     = 4;
	public static final int EXECUTE_STOP 	   = 5;
	public static final int EXECUTE_COMMIT 	   = 6;
	public static final int EXECUTE_ROLLBACK   = 7;
	public static final int EXECUTE_PLAN 	   = 8;
	public static final int EXECUTE_FLASHBACK  = 9;
	public static final int EXECUTE_AUTOTRACE  = 10;
	public static final int EXECUTE_ALL_EDITOR =11;
	
	private static Log log = LogFactory.getLog(SQLExecutor.class);
	
	/**
	 * 链接session
	 */
	protected Session session;
	
	/**
	 * 具体的worker
	 */
	protected SQLExecutorWorker worker;
	
	/**
	 * 执行类型
	 */
	private int type;

	/**
	 * 是否显示执行计划
	 */
	private boolean showExplainPlan;

	/**
	 * flashback查询条件
	 */
	private String flashbackQueryContion;

	/**
	 * autotrace跟踪级别
	 */
	private String autoTraceLevel;
	
	/**
	 * 是否自动提交
	 */
	private boolean autoCommit;
	
	/**
	 * 语句间的分割符
	 */
	private String split; 
	
	/**
	 * EXECUTE Transaction模式
	 */
	private boolean et;

	/**
	 * 替换转义字符
	 */
	private boolean escapeProcessing = true;
	
	/**
	 * 遇到错误时的处理模式
	 */
	private int continueWhenError;
	
	/**
	 * 单步执行模式下，执行出错后是否继续定位到下一条语句
	 */
	private boolean errContinue;
	
	/**
	 * 要执行的SQL文本
	 */
	private IDocument sqlDocument;
	
	/**
	 * 消息处理器
	 */
	private IMessageProcessor messageProcessor;
	
	/**
	 * 结果集处理器
	 */
	private IResultProcessor resultProcessor;
	
	/**
	 * 脱机写处理器
	 */
	private ISpoolProcessor spoolProcessor;
	
	/**
	 * 状态处理器
	 */
	private IStatusProcessor statusProcessor;
	
	/**
	 * 当前选择区域的开始的位置
	 */
	private int selectionBegin = 0;
	
	/**
	 * 是否完全停止
	 */
	private boolean shutdown = false;

	/**
	 * 是否停止执行
	 */
	private boolean stop = false;

	/**
	 * 是否执行成功
	 */
	private boolean success = false;
	
	/**
	 * 是否在执行前已经存在一个事务(用于执行后恢复事务状态)
	 */
	private boolean hasTransaction = false;

	/**
	 * 每次真正执行的语句
	 */
	private List<ExecuteItem> workerExecuteItems;

	/**
	 * SQL语句的缓存
	 */
	private SQLExecutorCache sqlExecutorCache;
	
	/**
	 * SQL语句编辑器
	 */
	private SqlEditor sqlEditor;

	/**
	 * 执行监听器
	 */
	private IExecuteListener executeListener;
	
	/**
	 * 构造函数
	 * @param session
	 */
	public SQLExecutor(Session session) {
		this.session = session;

		sqlExecutorCache = new SQLExecutorCache();
	}
	
	/**
	 * 设置session
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * 获取session
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * 获取自动提交设置
	 * @return autoCommit
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * 设置自动提交
	 * @param autoCommit
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * 获取语句分割符
	 * @return split
	 */
	public String getSplit() {
		return split;
	}

	/**
	 * 设置语句分割符
	 * @param split
	 */
	public void setSplit(String split) {
		this.split = split;
	}

	public boolean isEscapeProcessing() {
		return escapeProcessing;
	}

	public void setEscapeProcessing(boolean escapeProcessing) {
		this.escapeProcessing = escapeProcessing;
	}

	public void setContinueWhenError(int continueWhenError) {
		this.continueWhenError = continueWhenError;
	}
	
	public int getContinueWhenError() {
		return continueWhenError;
	}

	/**
	 * 设置显示执行计划
	 * @param showExplainPlan
	 */
	public void setShowExplainPlan(boolean showExplainPlan) {
		this.showExplainPlan = showExplainPlan;
	}
	
	/**
	 * 获取显示执行计划
	 * @return showExplainPlan
	 */
	public boolean isShowExplainPlan() {
		return showExplainPlan;
	}

	/**
	 * 获取flashback查询条件
	 * @return flashbackQueryContion
	 */
	public String getFlashbackQueryContion() {
		return flashbackQueryContion;
	}

	/**
	 * 设置flashback查询条件
	 */
	public void setFlashbackQueryContion(String flashbackQueryContion) {
		this.flashbackQueryContion = flashbackQueryContion;
	}
	
	/**
	 * 获取自动跟踪级别
	 * @return autoTraceLevel
	 */
	public String getAutoTraceLevel() {
		return autoTraceLevel;
	}

	/**
	 * 设置自动跟踪级别
	 * @param autoTraceLevel
	 */
	public void setAutoTraceLevel(String autoTraceLevel) {
		this.autoTraceLevel = autoTraceLevel;
	}
	
	/**
	 * 是否打开了Execute Transaction模式
	 * @return
	 */
	public boolean isEt() {
		return et;
	}

	/**
	 * 开启或关闭Execute Transaction模式
	 * @param et
	 */
	public void setEt(boolean et) {
		this.et = et;
	}
	
	/**
	 * 设置SQL文档
	 * @param sqlDocument
	 */
	public void setSqlDocument(IDocument sqlDocument) {
		this.sqlDocument = sqlDocument;
	}

	/**
	 * 获取消息处理器
	 * @return messageProcessor
	 */
	public IMessageProcessor getMessageProcessor() {
		return messageProcessor;
	}

	/**
	 * 设置消息处理器
	 * @param messageProcessor
	 */
	public void setMessageProcessor(IMessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;
	}

	/**
	 * 获取结果集处理器
	 * @return resultProcessor
	 */
	public IResultProcessor getResultProcessor() {
		return resultProcessor;
	}

	/**
	 * 设置结果集处理器
	 * @param resultProcessor
	 */
	public void setResultProcessor(IResultProcessor resultProcessor) {
		this.resultProcessor = resultProcessor;
	}
	
	/**
	 * 获取状态处理器
	 * @return statusProcessor
	 */
	public IStatusProcessor getStatusProcessor() {
		return statusProcessor;
	}
	
	/**
	 * 设置状态处理器
	 * @param statusProcessor
	 */
	public void setStatusProcessor(IStatusProcessor statusProcessor) {
		this.statusProcessor = statusProcessor;
	}
	
	/**
	 * 获取执行类型
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * 执行
	 * @param type 执行类型
	 */
	public void execute(int type, IExecuteListener executeListener) {
		this.type = type;
		// messageProcessor must be set before execute, since it is used unconditionally here and
		// in before().
		this.messageProcessor.setExecuteContext(new ExecuteContext());

		this.executeListener = executeListener;
		if (executeListener != null) {
			executeListener.beforeExecuting();
		}
		
		boolean pass = before(); 
		if (pass) {
			// 通知解析出的执行语句
			if (executeListener != null) {
				executeListener.afterParse(workerExecuteItems);
			}
			worker.setExecuteItems(workerExecuteItems);
			doExecute();
		} else {
			// success was reset to false at the top of before(), so a rejected run reports failure
			// to the listener.
			after();
		}
	}

	/**
	 * 执行
	 */
	protected abstract void doExecute();

	/**
	 * 执行之前的操作
	 */
	protected boolean before() {
		// Remembered so afterInner only clears a transaction that this run opened.
		hasTransaction = session.isTransactionActive();
		success = false;
		stop = false;
		selectionBegin = 0;
		workerExecuteItems = null;

		// One worker per executor, reused across runs after reset.
		if (worker == null) {
			worker = new SQLExecutorWorker(this);
		} else {
			worker.reset();
		}
		
		// 执行commit和rollback操作直接返回。
		if (type == EXECUTE_COMMIT || type == EXECUTE_ROLLBACK) {
			// Commit and rollback need no document text, so they skip the emptiness check and
			// parsing.
			workerExecuteItems = new ArrayList<ExecuteItem>();
			workerExecuteItems.add(type == EXECUTE_COMMIT ? ExecuteItem.COMMIT : ExecuteItem.ROLLBACK);
			return true;
		}

		// SQL编辑器中不存在SQL语句
		if (StringUtil.isEmpty(sqlDocument.getText().trim())) {
			messageProcessor.error(null, IMessageProcessor.MESSAGE_NO_SQL);
			return false;
		}

		// 执行SQL语句
		String sql = sqlDocument.getSelectionText();
		if (StringUtil.isEmpty(sql)) {
			sql = sqlDocument.getText();
		} else {
			IDocument.Point p = sqlDocument.getSelection();
			// Parsed offsets are relative to the selection, so parse adds selectionBegin; a
			// statement 5 chars into a selection starting at 120 gets startOffset 125.
			selectionBegin = Math.min(p.x, p.y);
			// 单步执行，执行整个SQL编辑器中内容。
			if (type == EXECUTE_STEP) {
				// Step mode always parses the whole text, so offsets start at 0 and the selection
				// only locates the cursor.
				sql = sqlDocument.getText();
				selectionBegin = 0;
			}
		}
		
		// 取得SQL语句的拆分信息
		List<ExecuteItem> parsedExecuteItems = null;
		IDocument.Point tp = sqlDocument.getSelection();
		// Selection start is the cache key the cache compares with the first parsed item's
		// startOffset. In step mode the items come from the whole text, so a cursor placed
		// anywhere other than the first statement's start forces a reparse.
		int sqlBegin = Math.min(tp.x, tp.y);
		
		boolean isChanged = sqlExecutorCache.isChanged(type, sql, sqlBegin, getSplit());
		if (isChanged) {
			parsedExecuteItems = parse(sql, sqlDocument.getLineDelimiter(), null);
		} else {
			parsedExecuteItems =  sqlExecutorCache.parsedExecuteItems;
		}
		
		// parse returns null when the splitter finds no statements.
		if (parsedExecuteItems == null) {
			messageProcessor.error(null, IMessageProcessor.MESSAGE_NO_SQL);
			return false;
		}
		
		// The cache is only refreshed after a parse that produced items.
		if (isChanged) {
			sqlExecutorCache.sql = sql;
			sqlExecutorCache.type = type;
			sqlExecutorCache.split = getSplit();
			sqlExecutorCache.parsedExecuteItems = parsedExecuteItems;
		}
		
		// 获取执行的SQL语句
		if (type == EXECUTE_STEP) {
			IDocument.Point p = sqlDocument.getSelection();
			selectionBegin = Math.min(p.x, p.y);
			// Picks the first statement whose inclusive range holds the cursor. For example, with
			// statements at 0–10 and 12–30, a cursor at 11 matches neither and the run is
			// rejected.
			for (ExecuteItem executeItem : parsedExecuteItems) {
				if (selectionBegin >= executeItem.startOffset && selectionBegin <= executeItem.endOffset) {
					workerExecuteItems = new ArrayList<ExecuteItem>(); 
					workerExecuteItems.add(executeItem);
					break;
				}
			}
			if (workerExecuteItems == null) {
				messageProcessor.error(null, IMessageProcessor.MESSAGE_CURSOR_INVALID);
				return false;
			}
		} else {
			workerExecuteItems = parsedExecuteItems;

			// Only multi-statement modes announce a count and spool the statements; step mode does
			// neither.
			messageProcessor.begin(workerExecuteItems.size());
			
			if (spoolProcessor != null) {
				spoolProcessor.writeExecuteItems(workerExecuteItems);
			}
		}

		return true;
	}
	
	/**
	 * 将指定的SQL语句按照指定的语句分割符进行拆分成多条SQL语句
	 * @param sql
	 * @param lineSeparator
	 * @return parseResult
	 */
	public List<ExecuteItem> parse(String sql, String lineSeparator, ExecuteItem parentExecuteItem) {
		return parse(new StringReader(sql), parentExecuteItem);
	}

	/**
	 * 将指定的SQL语句按照指定的语句分割符进行拆分成多条SQL语句
	 * @param reader
	 * @return parseResult
	 */
	public List<ExecuteItem> parse(Reader reader, ExecuteItem parentExecuteItem) {
		List<Pair<String, SqlPosition>> sqlPairs = SQLUtil.splitSqlAndPositions(reader, getSplit());
		if (sqlPairs == null || sqlPairs.size() == 0) {
			return null;
		}

		// 生成执行语句
		List<ExecuteItem> executeItems = new ArrayList<ExecuteItem>();
		int num = 0;
		for (Pair<String, SqlPosition> sqlPair : sqlPairs) {
			SqlPosition sqlPosition = sqlPair.getValue();
			ExecuteItem executeItem = new ExecuteItem();
			executeItem.sql = processSql(sqlPair.getKey());
			// Index is 1-based, so in step mode afterInner can use it directly as the list
			// position of the next statement.
			executeItem.index = num + 1;
			executeItem.parent = parentExecuteItem;
			// Items from a nested parse all take the parent's range, so they map back to the
			// parent's span in the document.
			executeItem.startOffset = parentExecuteItem != null ? parentExecuteItem.startOffset : selectionBegin + sqlPosition.startOffset;
			executeItem.endOffset = parentExecuteItem != null ? parentExecuteItem.endOffset : selectionBegin + sqlPosition.endOffset;
			executeItems.add(executeItem);
			num++;
		}
		return executeItems;
	}
	
	/**
	 * 在独立线程中将指定的SQL语句按照指定的语句分割符进行拆分成多条SQL语句
	 * @param reader
	 * @param parentExecuteItem
	 * @return parseResult
	 */
	public BlockingQueue<ExecuteItem> asyncParse(Reader reader, final ExecuteItem parentExecuteItem) {
		// The callbacks block in put once 100 items are waiting, so parsing cannot run far ahead
		// of the consumer.
		final BlockingQueue<ExecuteItem> executeItems = new LinkedBlockingQueue<ExecuteItem>(100);
		
		// 生成执行语句
		SQLUtil.splitSqlsInThread(reader, getSplit(), new SQLLexer.SQLLexerListener() {

			int num = 0;
			
			@Override
			public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
				// 检查是否已经停止了
				if (stop) {
					// Aborts this callback with an exception once stop() has been called.
					Thread.currentThread().interrupt();
					throw new ServiceException();
				}

				ExecuteItem executeItem = new ExecuteItem();
				executeItem.sql = processSql(sql);
				executeItem.index = num + 1;
				executeItem.parent = parentExecuteItem;
				executeItem.startOffset = parentExecuteItem != null ? parentExecuteItem.startOffset : selectionBegin + sqlPosition.startOffset;
				executeItem.endOffset = parentExecuteItem != null ? parentExecuteItem.endOffset : selectionBegin + sqlPosition.endOffset;
				try {
					// If put is interrupted the item is not queued, but num still advances, so
					// later indexes keep their positions.
					executeItems.put(executeItem);
				} catch (InterruptedException e) {
				}
				num++;
			}

			@Override
			public void parseEnd() {
				 try {
					// A fresh ExecuteItem with no fields set is queued as the end marker.
					executeItems.put(new ExecuteItem());
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void parseError(Exception e) {
				// Only logs; this callback queues nothing itself.
				log.error(e.getMessage(), e);
			}
			
		});

		 
		return executeItems;
	}

	/**
	 * 执行之后的操作
	 */
	public void after() {
		// afterInner settles success first, so the listener gets the final value.
		afterInner();
		
		if (executeListener != null) {
			executeListener.afterExecuting(success);
		}
	}
		
	private void afterInner() {
		// After shutdown no messages or transaction handling run, though after() still notifies
		// the listener.
		if (shutdown) {
			return;
		}

		if (stop) {
			messageProcessor.canceled();
		}

		// No items means before() rejected the run, so only the queued messages are shown.
		if (workerExecuteItems == null) {
			// 显示引擎层抛出的异常
			messageProcessor.showMessage();
			
			return;
		} else if (type == EXECUTE_COMMIT || type == EXECUTE_ROLLBACK) {
			ExecuteResult exceuteResult = waitForFinish(); 
			// A missing result counts as success here, while step mode treats it as failure.
			success = exceuteResult == null || exceuteResult.isSuccessful();
			// 显示引擎层抛出的异常
			messageProcessor.showMessage();
			return;
		} else if (type == EXECUTE_STEP) {
			// 指定光标位置
			ExecuteResult exceuteResult = waitForFinish();
			// Step mode reaches this point only after before() has set workerExecuteItems; a null
			// result (no future, or a failed get) counts as failure.
			if (exceuteResult == null) {
				success = false;
				// 显示引擎层抛出的异常
				messageProcessor.showMessage();
				return;
			}
			success = exceuteResult.isSuccessful();
			if (success || errContinue) {

				// Moves the selection to the next statement, wrapping around. With 3 statements,
				// index 2 selects get(2), the third; index 3 is not below 3, so get(0), the first,
				// is selected.
				int sqlCount = sqlExecutorCache.parsedExecuteItems.size();
				ExecuteItem nextExecuteItem = null;
				int sqlIndex = exceuteResult.getExecuteItem().index;
				if (sqlIndex < sqlCount) {
					nextExecuteItem = sqlExecutorCache.parsedExecuteItems.get(sqlIndex);
				} else {
					nextExecuteItem = sqlExecutorCache.parsedExecuteItems.get(0);
				}

				sqlDocument.setSelection(nextExecuteItem.startOffset, nextExecuteItem.endOffset);
			} else {
				// Without errContinue a failed statement stays selected so it can be corrected and
				// rerun.
				sqlDocument.setSelection(exceuteResult.getExecuteItem().startOffset, exceuteResult.getExecuteItem().endOffset);

				// 显示引擎层抛出的异常
				messageProcessor.showMessage();
			}
		} else if ((type == EXECUTE_ALL || type == EXECUTE_BULK || type == EXECUTE_SCRIPT)) {
			int successCount = worker.getSuccessCount();
			int failOnceCount = worker.getFailCount();
			
			// 整个SQL语句都执行失败
			if (successCount == 0) {
				// 显示引擎层抛出的异常
				messageProcessor.showMessage();
			}

			// 显示执行结束
			messageProcessor.end(successCount, failOnceCount);
		}

		// Skipped by the early returns above. It clears the flag only if the transaction was
		// opened during this run and the worker reports no successful statement.
		if (!hasTransaction && session.isTransactionActive() && worker.getTotalSuccessCount() == 0) {
			session.setTransactionActive(false);
		}
	}
	
	/**
	 * 无阻塞执行与阻塞执行，如何等待执行结束
	 * @return
	 */
	public abstract ExecuteResult waitForFinish();
	
	/**
	 * 停止执行SQL
	 */
	public void stop() {
		// Repeated calls return at once, so worker.stop runs once per run.
		if (stop) {
			return;
		}

		stop = true;

		if (worker != null) {
			worker.stop();
		}
	}

	public boolean isStop() {
		return stop;
	}

	/**
	 * 完全停止SQL结果集的执行
	 */
	public void shutdown() {
		// Set before stop() so afterInner already sees shutdown when the stop takes effect.
		shutdown = true;

		stop();
	}
	
	/**
	 * 处理需要执行的SQL语句
	 * @param sql
	 * @return resultSql
	 */
	private String processSql(String sql) {
		// Null and empty strings are returned unchanged; other text is trimmed.
		if (sql == null || sql.length() == 0) {
			return sql;
		}
		
		sql = sql.trim();
		
		return sql;
	}
	
	public void setSpoolProcessor(ISpoolProcessor spoolProcessor) {
		this.spoolProcessor = spoolProcessor;
	}
	
	/**
	 * 获取执行executor
	 * @return worker
	 */
	public SQLExecutorWorker getWorker() {
		return worker;
	}

	/**
	 * 获取SQL文本编辑器
	 */
	public SqlEditor getSqlEditor() {
		return sqlEditor;
	}

	/**
	 * 设置SQL文本编辑器
	 */
	public void setSqlEditor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}
	
	public boolean isErrContinue() {
		return errContinue;
	}

	public void setErrContinue(boolean errContinue) {
		this.errContinue = errContinue;
	}
}
