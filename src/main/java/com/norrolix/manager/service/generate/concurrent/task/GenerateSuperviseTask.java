/*
 * Supervises one table's data generation by running a pool of generator tasks that fill a bounded
 * queue and a pool of import tasks that drain it. beforeRun may truncate the table and sizes the
 * queue. doRun builds both task lists, starts them on separate executors and waits on sourceLatch
 * for every generator. It then puts one end marker per importer into the queue and waits on
 * destLatch. Each sub-task gets this object, which exposes atomic row counters and normalFlag
 * through getters; afterRun rethrows the first recorded error and always shuts the executors down.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.transport.support.BufItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class GenerateSuperviseTask extends Task {

	protected static final Log log = LogFactory.getLog(GenerateSuperviseTask.class);

	/**
	 * Key under which the executor's taskFailed stores the throwable on the failing sub-task;
	 * afterRun reads it back from there.
	 */
	public final static String TASK_ERROR = "taskError";

	protected GenerateMetaConfig metaData;

	protected GenerateTaskConfig taskConfig;

	protected Session session;

	protected Connection connection;

	protected boolean isOptTruncate;

	protected boolean truncateCascade;

	protected boolean useFldr;

	protected boolean multiFldr;

	protected TaskExecutor sourceExecutor;

	protected TaskExecutor destExecutor;

	protected BlockingQueue<BufItem> buffer;

	protected CountDownLatch sourceLatch;

	protected CountDownLatch destLatch;

	protected List<ITask> sourceTaskList;

	protected List<ITask> destTaskList;

	/**
	 * Starts true and is set false by taskCanceled.
	 */
	protected final AtomicBoolean normalFlag;

	/**
	 * Starts at originalTargetRow; when autoRetry is off, canGoOn compares generatedRow against
	 * it.
	 */
	protected final AtomicLong targetRow;

	protected final AtomicLong bufferAssignedRow;

	protected final AtomicLong generatedRow;

	protected final AtomicLong importedRow;

	protected final AtomicLong errorRow;

	/**
	 * Parsed from "generateRow". It is the denominator in canRetry and the import goal in canGoOn
	 * and taskFailed.
	 */
	protected final long originalTargetRow;

	protected final boolean continueWhenError;

	protected boolean autoRetry;

	/**
	 * Holds a truncate failure from beforeRun, so afterRun throws it before looking at any
	 * sub-task.
	 */
	protected Exception exceptionToThrow = null;

	/**
	 * Only when true does clearTask close the session connection.
	 */
	protected boolean isLast;

	protected String genDialogId;

	public GenerateSuperviseTask(String genDialogId, GenerateMetaConfig metaData, GenerateTaskConfig taskConfig, Session session) {
		this.genDialogId = genDialogId;
		this.metaData = metaData;
		this.taskConfig = taskConfig;
		this.session = session;
		this.sourceTaskList = new ArrayList<>();
		this.destTaskList = new ArrayList<>();
		normalFlag = new AtomicBoolean(true);

		// Parsing via toString accepts a number or a string property; a non-numeric value throws
		// NumberFormatException.
		this.originalTargetRow = Long.parseLong(taskConfig.getPropertyValue("generateRow").toString());
		this.continueWhenError = (Boolean) metaData.getPropertyValue("continueWhenError");
		// The && short-circuits, so the "autoRetry" property is only read, and can only be true,
		// when continueWhenError is set.
		this.autoRetry = continueWhenError && (Boolean) metaData.getPropertyValue("autoRetry");

		targetRow = new AtomicLong(originalTargetRow);
		bufferAssignedRow = new AtomicLong(0);
		generatedRow = new AtomicLong(0);
		importedRow = new AtomicLong(0);
		errorRow = new AtomicLong(0);
	}

	@Override
	public int getTaskType() {
		return 0;
	}

	public boolean isAsync() {
		return true;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	@Override
	protected void beforeRun() throws Throwable {
		super.beforeRun();

		isOptTruncate = (Boolean) taskConfig.getPropertyValue("truncateTable");
		truncateCascade = (Boolean) taskConfig.getPropertyValue("truncateCascade");
		useFldr = (Boolean) metaData.getPropertyValue("useFldr");
		multiFldr = (Boolean) metaData.getPropertyValue("multiFldr");

		// Connects only if needed, so an already open session is reused.
		if (!session.isConnect()) {
			session.connect();
		}
		connection = session.getConnection();

		// A truncate failure is recorded instead of thrown, so the buffer below is still created
		// and the error surfaces in afterRun.
		try {
			if (isOptTruncate) {
				try (Statement stmt = connection.createStatement()) {
					String sql = "truncate table " + taskConfig.getTable().getFullName();
					// For a table whose full name is T this gives "truncate table T CASCADE".
					if (truncateCascade) sql += " CASCADE";
					stmt.executeUpdate(sql);
				}
			}
		} catch (SQLException e) {
			log.error(e);
			exceptionToThrow = e;
		}

		int bufferSize = Integer.parseInt(metaData.getPropertyValue("bufferSize").toString());
		// put blocks while the queue is full, so generators wait for importers to make room; a
		// bufferSize below 1 makes the constructor throw IllegalArgumentException.
		buffer = new ArrayBlockingQueue<>(bufferSize);
	}

	protected void createSourceTasks() {
		int generateConcurrentCount = Integer.parseInt(metaData.getPropertyValue("generateConcurrentCount").toString());
		//不允许并发生成时单线程生成
		if (!GenerateComponentContext.getGenerateCommonService().isConcurrentGenerateAllowed(taskConfig)) {
			generateConcurrentCount = 1;
		}
		sourceLatch = new CountDownLatch(generateConcurrentCount);

		// For each GEN_SEQ column, an AtomicLong seeded with its start value is registered in the
		// shared context under its genDialogID, before any generator task is built.
		for (Map.Entry<String, IGeneratorConfig> entry : taskConfig.getSelectedColumns().entrySet()) {
			IGeneratorConfig generatorConfig = entry.getValue();
			String generatorName = generatorConfig.getConfigName();
			if ("GEN_SEQ".equals(generatorName)) {
				long start = Long.parseLong(generatorConfig.getPropertyValue("start").toString());
				AtomicLong startAtomicLong = new AtomicLong(start);
				GenerateComponentContext.setConcurrentObject(generatorConfig.getPropertyValue("genDialogID").toString(), startAtomicLong);
			}
		}
		// Builds exactly as many tasks as sourceLatch counts; useFldr picks the fldr or base
		// generator.
		for (int i = 0; i < generateConcurrentCount; i++) {
			Task task;
			if (useFldr) {
				task = new FldrSubGenerateTask(metaData, taskConfig, buffer, session, this);
			} else {
				task = new BaseSubGenerateTask(metaData, taskConfig, buffer, session, this);
			}
			// The suffix is the list size, giving GENERATE_0, GENERATE_1 and so on.
			task.setTaskName(taskConfig.getConfigName() + "-GENERATE_" + sourceTaskList.size());
			sourceTaskList.add(task);
		}
	}

	protected void createDestTasks() {
		int commitConcurrentCount = Integer.parseInt(metaData.getPropertyValue("commitConcurrentCount").toString());
		//不允许并发导入时单线程导入
		if (!GenerateComponentContext.getGenerateCommonService().isConcurrentImportAllowed(taskConfig)) {
			commitConcurrentCount = 1;
		}
		//使用fldr且未启用多fldr时单线程导入
		if (useFldr && !multiFldr) {
			commitConcurrentCount = 1;
		}
		destLatch = new CountDownLatch(commitConcurrentCount);
		// The INSERT statement is built once and shared by every import task.
		String sql = buildInsertSqlSelected();
		// One lock instance is shared by all fldr import tasks of this supervisor.
		ReentrantLock fldrErrorCheckLock = new ReentrantLock();
		for (int i = 0; i < commitConcurrentCount; i++) {
			Task task = null;
			if (useFldr) {
				// The path depends only on the dialog id and this supervisor's name, so every fldr
				// importer here gets the same log file.
				String logFileName = GenerateComponentContext.getConcurrentService(genDialogId).getTaskFldrLogFilePath(genDialogId, getTaskName());
				task = new FldrSubImportTask(metaData, taskConfig, buffer, session, this, sql, fldrErrorCheckLock, logFileName);
			} else {
				task = new BaseSubImportTask(metaData, taskConfig, buffer, session, this, sql);
			}
			task.setTaskName(taskConfig.getConfigName() + "-COMMIT_" + destTaskList.size());
			destTaskList.add(task);
		}
	}

	protected void sendFinishMessage() throws Exception {
		for (int i = 0; i < destTaskList.size(); i++) {
			// One BufItem(0) per import task; put blocks while the queue is full, so this waits
			// until importers free space.
			buffer.put(new BufItem(0));
		}
	}

	protected void doRun() throws Throwable {
		createSourceTasks();
		createDestTasks();

		// These are the raw configured counts, not the values forced to 1, so a pool can be larger
		// than its task list: commitConcurrentCount 4 with useFldr and no multiFldr gives one
		// import task on a four-thread pool.
		int generateConcurrentCount = Integer.parseInt(metaData.getPropertyValue("generateConcurrentCount").toString());
		int commitConcurrentCount = Integer.parseInt(metaData.getPropertyValue("commitConcurrentCount").toString());

		sourceExecutor = getExecutor(generateConcurrentCount);
		destExecutor = getExecutor(commitConcurrentCount);

		sourceExecutor.execute(sourceTaskList);
		destExecutor.execute(destTaskList);

		// All generators must end before the markers are queued, so every generated item sits
		// ahead of them; only then is destLatch awaited.
		sourceLatch.await();
		sendFinishMessage();
		destLatch.await();
	}

	@Override
	protected void afterRun() throws Throwable {
		super.afterRun();
		try {
			// Precedence is the truncate error, then the first failed generator, then the first
			// failed importer, in list order.
			if (null != exceptionToThrow) throw exceptionToThrow;
			if (!sourceExecutor.isSuccessful()) {
				for (ITask sourceTask : sourceTaskList) {
					if (sourceTask.getTaskStatus() == TaskStatus.ERROR) {
						throw (Throwable) sourceTask.getData(TASK_ERROR);
					}
				}
			}
			if (!destExecutor.isSuccessful()) {
				for (ITask destTask : destTaskList) {
					if (destTask.getTaskStatus() == TaskStatus.ERROR) {
						throw (Throwable) destTask.getData(TASK_ERROR);
					}
				}
			}
		} finally {
			clearTask();
		}
	}

	@Override
	public void taskFailed(Throwable t) {
		// Returns early once already canceled or failed, so a later failure cannot replace the
		// first outcome.
		if (this.taskStatus == TaskStatus.CANCELED || this.taskStatus == TaskStatus.ERROR) return;
		super.taskFailed(t);
		// canRetry may itself throw when too many rows failed. If the status is ERROR but all
		// target rows were imported, the task is marked FINISHED instead.
		if (continueWhenError && canRetry()) {
			if (this.taskStatus == TaskStatus.ERROR) {
				if (importedRow.get() == originalTargetRow) {
					this.taskStatus = TaskStatus.FINISHED;
				}
			}
		}
	}

	@Override
	public void taskCanceled(String cause) {
		super.taskCanceled(cause);
		normalFlag.set(false);
		try {
			// End markers are queued before the executors are shut down; any exception from either
			// step is only logged.
			sendFinishMessage();
			clearTask();
		} catch (Exception e) {
			log.error(e);
		}
	}

	private  String buildInsertSqlSelected() {
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ");
        insertSql.append(taskConfig.getTable().getFullName());
        insertSql.append("(");
        // Keeps columns that are not special-null columns and whose full name is a key of
        // selectedColumns, in getColumns order.
        List<Column> columns = taskConfig.getColumns().stream().filter(column -> !GenerateComponentContext.getGeneratorService().isSpecialNullColumn(column)
                && taskConfig.getSelectedColumns().containsKey(column.getFullName())
                ).collect(Collectors.toList());
		for (Column column : columns) {
			// Names are double-quoted; with columns A and B and table T the result is INSERT INTO
			// T("A","B") values (?,?); once each trailing comma is removed.
			insertSql.append("\"").append(column.getName()).append("\",");
		}
		insertSql.deleteCharAt(insertSql.length() - 1);
		insertSql.append(") values (");
        for (int i = 0; i < columns.size(); i++) {
            insertSql.append("?,");
        }
		insertSql.deleteCharAt(insertSql.length() - 1);
		insertSql.append(");");
		return insertSql.toString();
    }

	protected void clearTask() {
		if (null != sourceExecutor) sourceExecutor.shutdown();
		if (null != destExecutor) destExecutor.shutdown();
		// The connection is closed only by the supervisor flagged as last.
		if (isLast) MiscUtil.close(connection);
	}

	public long getOriginalTargetRow() {
		return originalTargetRow;
	}

	public AtomicBoolean getNormalFlag() {
		return normalFlag;
	}

	public AtomicLong getTargetRow() {
		return targetRow;
	}

	public AtomicLong getBufferAssignedRow() {
		return bufferAssignedRow;
	}

	public AtomicLong getGeneratedRow() {
		return generatedRow;
	}

	public AtomicLong getImportedRow() {
		return importedRow;
	}

	public AtomicLong getErrorRow() {
		return errorRow;
	}

	protected boolean canRetry() {
		if (autoRetry) {
			// With 1000 target rows, 400 errors gives 0.4 and throws; 300 gives exactly 0.3, which
			// is not greater, so autoRetry is returned.
			double errorProportion = errorRow.doubleValue() / originalTargetRow;
			if (errorProportion > 0.3) {
				throw new RuntimeException(Messages.getMessage("manager.service.generate.concurrent.task.abort_retry"));
			}
		}
		return autoRetry;
	}

	/**
	 * Synchronized across callers. With autoRetry the goal is importedRow reaching
	 * originalTargetRow; otherwise generatedRow must stay below targetRow, so 1000 generated of
	 * 1000 returns false.
	 */
	protected synchronized boolean canGoOn() throws Exception {
		if (autoRetry) {
			if (importedRow.get() < originalTargetRow) {
				return true;
			} else {
				return false;
			}
		} else {
			if (generatedRow.get() < targetRow.get()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Runs tasks on a fixed pool of taskThreadNum threads; the overridden handlers count down the
	 * latches that doRun awaits.
	 */
	protected TaskExecutor getExecutor(int taskThreadNum) {
		return new TaskExecutor() {
			protected void createTaskRunner() {
				taskRunner = new TaskRunner(taskThreadNum) {
					protected ThreadPoolExecutor createThreadPoolExecutor() {
						return (ThreadPoolExecutor) Executors.newFixedThreadPool(taskThreadNum);
					}
				};
			}

			@Override
			protected synchronized void taskFailed(TaskEvent event) {
				super.taskFailed(event);
				ITask task = event.getTask();
				Throwable t = event.getException();
				// Stores the failure on the task itself so afterRun can rethrow it later.
				task.setData(TASK_ERROR, t);
				// Tasks reporting type 10000 count down sourceLatch and all others destLatch, so a
				// failed task still releases doRun's wait.
				if (task.getTaskType() == 10000) {
					sourceLatch.countDown();
				} else {
					destLatch.countDown();
				}
			}

			@Override
			protected synchronized void taskEnded(TaskEvent event) {
				super.taskEnded(event);
				ITask task = event.getTask();
				// Same routing as taskFailed, for tasks that end normally.
				if (task.getTaskType() == 10000) {
					sourceLatch.countDown();
				} else {
					destLatch.countDown();
				}
			}

			@Override
			protected synchronized void taskCanceled(TaskEvent event) {
				super.taskCanceled(event);
				ITask task = event.getTask();
				// Canceled tasks also count down, so doRun's awaits cannot wait forever on them.
				if (task.getTaskType() == 10000) {
					sourceLatch.countDown();
				} else {
					destLatch.countDown();
				}
			}

			@Override
			public void cancel(List<ITask> tasks, String msg) {
				super.cancel(tasks, msg);
			}
		};
	}
}
