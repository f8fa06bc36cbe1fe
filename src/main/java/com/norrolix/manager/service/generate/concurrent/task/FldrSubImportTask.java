/*
 * Runs a consumer that takes row batches from the shared queue and passes them to a bulk-load
 * statement built by reflection. It also turns that statement's running error and commit totals
 * into the supervise task's counters. getPreparedStatement must run before doRun, because it fills
 * columnIndexArray, which every setBatchData call sends. doRun uses "EMPTY" markers to poll
 * progress and find stalls, stops on a zero-row item, and otherwise sends each batch
 * asynchronously while the shared flag stays normal. afterRun closes the statement under a lock
 * shared with the sibling importers and fails the task if any error rows were counted.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.concurrent.FldrBufItem;
import com.norrolix.tool.transport.support.BufItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class FldrSubImportTask extends BaseSubImportTask {

	private static final String JAVA_REASON = "[REASON]" ;

	/**
	 * Passed in from outside and held in afterRun, so the close-and-check steps of the importers
	 * that share it never overlap.
	 */
	protected ReentrantLock errorCheckLock ;
	
	protected String logFileName;

	protected boolean multiFldr;
	
	protected int commitConcurrentCount;
	
	protected int[] columnIndexArray;

	/**
	 * Last running totals read from the statement; only the difference from them is added to the
	 * supervisor, so repeated polls never count a row twice.
	 */
	protected long localPreviousErrorRow = 0L ;
	
	protected long localPreviousCommitRow = 0L;
	
	/**
	 * Counts polls without progress; it is reset when committed rows move, and once it passes
	 * stuckRoundLimit the next marker aborts the import.
	 */
	protected int stuckRound;
	
	protected int stuckRoundLimit = 100;

	public FldrSubImportTask(GenerateMetaConfig generateMetaConfig,
			GenerateTaskConfig taskInfo, BlockingQueue<BufItem> buffer,
			Session oldSession, GenerateSuperviseTask superviseTask, String sql, 
			ReentrantLock fldrErrorCheckLock ,String logFileName) {
		super(generateMetaConfig, taskInfo, buffer, oldSession, superviseTask, sql);
		this.errorCheckLock = fldrErrorCheckLock ;
		this.logFileName = logFileName;
		// The cast unboxes the property, so it throws NullPointerException if multiFldr is absent.
		this.multiFldr = (boolean)generateMetaConfig.getPropertyValue("multiFldr");
		this.commitConcurrentCount = Integer.parseInt(generateMetaConfig.getPropertyValue("commitConcurrentCount").toString());
	}

	@Override
	public int getTaskType() {
		return 20000;
	}

	@Override
	protected PreparedStatement getPreparedStatement() throws Exception {
		Map<String, String> fldrConfigMap = new HashMap<>();
		fldrConfigMap.put("schemaName", taskInfo.getPropertyValue("destSchema").toString());
		fldrConfigMap.put("tableName", taskInfo.getPropertyValue("destTable").toString());
		fldrConfigMap.put("setIdentity", "0");
		fldrConfigMap.put("logFileName", logFileName);
		fldrConfigMap.put("parallelFlag", canSetParallelFlag() ? "1" : "0");
		
		// Holds positions in the full column list, not the selected list; for example, defaults on
		// columns 0 and 3 give "0;3".
		StringBuilder defualtColumns = new StringBuilder();
		List<Column> columnList = taskInfo.getColumns();
		List<Integer> columnIndexList = new ArrayList<>();
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			SQLColumn sqlColumn = column.getSqlColumn();
			if (sqlColumn.getDefaultValue() != null) {
				if(defualtColumns.length() > 0) { defualtColumns.append(";"); }
				defualtColumns.append(i);
			}
			if(taskInfo.getSelectedColumns().containsKey(column.getFullName())) {
				columnIndexList.add(i);
			}
		}
		// Example: columns 1 and 2 selected out of four gives [1, 2]; setBatchData receives this
		// with each batch so values land in those table positions.
		columnIndexArray = columnIndexList.stream().mapToInt(Integer::intValue).toArray();
		if(defualtColumns.length() > 0) {
			fldrConfigMap.put("defualtColumns", defualtColumns.toString());
		}
		// "-1" lets the load go on past failed rows when continueWhenError is set; "0" makes it
		// tolerate none.
		fldrConfigMap.put("maxErrorNum", this.continueWhenError? "-1" : "0");
	 	// The class is loaded through the connection's class loader and built with the connection
	 	// and the config map.
	 	PreparedStatement pstmt = (PreparedStatement) ReflectUtil.newInstance(
				"dm.jdbc.plugin.fldr.FldrStatement", new Class[] { session.getConnection().getClass(), Map.class }, new Object[] {session.getConnection(), fldrConfigMap },
					session.getConnection().getClass().getClassLoader());
		// With multiFldr each statement uses one batch queue and one bind executor; otherwise both
		// get commitConcurrentCount.
		if(multiFldr) {
			ReflectUtil.executeMethod(pstmt, "setBatchQueue", new Class[] { int.class }, new Object[] { 1 });
			ReflectUtil.executeMethod(pstmt, "setBindExecutor", new Class[] { int.class }, new Object[] { 1 });
		} else {
			ReflectUtil.executeMethod(pstmt, "setBatchQueue", new Class[] { int.class }, new Object[] { commitConcurrentCount });
			ReflectUtil.executeMethod(pstmt, "setBindExecutor", new Class[] { int.class }, new Object[] { commitConcurrentCount });
		}
		return pstmt;
	}
	
	protected void doRun() throws Throwable {
		// Batch numbers start at 1 and go up by one for each batch sent.
		int fldrBufItemNo = 1;
		while(true) {
	            bufItem = buffer.take();
	            if(bufItem.getMessage() != null && bufItem.getMessage().equals("EMPTY")){
	                try {
						// If the error total did not move, a stall round is counted here;
						// updateAndGetErrorRow adds another when committed rows did not move
						// either, so one idle poll can count twice.
						long prevErr = superviseTask.getErrorRow().get();
						updateAndGetErrorRow();
						if(superviseTask.getErrorRow().get() == prevErr) {
							stuckRound++;
						}
						if(stuckRound > stuckRoundLimit) {
							throw new RuntimeException(Messages.getMessage("manager.service.generate.concurrent.task.abort_retry"));
						}
	                } catch(Exception e) {
	                	taskStatus = TaskStatus.ERROR;
	                	superviseTask.getNormalFlag().set(false);
	                    exceptionToThrow = e;
	                }
	            }else{
	            	// A zero-row item ends the loop; if a failure was recorded, it is rethrown
	            	// with the log file path added.
	            	if(bufItem.getRowCount() == 0) {
	        			if (!superviseTask.getNormalFlag().get() && exceptionToThrow != null) {
	        				if (taskStatus == TaskStatus.RUNNING) {
	        					taskStatus = TaskStatus.CANCELED;
	        				}
        					// String.valueOf turns a null message into "null", and the stack trace
        					// is copied so the new exception points at the original failure.
        					String message = new StringBuilder(String.valueOf(exceptionToThrow.getMessage())).append(System.lineSeparator()).append("check log file: ").append(logFileName.toString()).toString();
        					RuntimeException ex = new RuntimeException(message);
        					ex.setStackTrace(exceptionToThrow.getStackTrace());
        	                throw ex;
	        			}
	        			return;
	        		}
		        // After the flag is cleared, batches are still taken but not sent, which keeps the
		        // queue draining so producers blocked on put can finish.
		        if(superviseTask.getNormalFlag().get() ) {
		            try{
		            FldrBufItem fldrItem = (FldrBufItem) bufItem;
					Object[][] rows = fldrItem.getItems();
					// The row array's own runtime class is passed as the parameter type so that
					// the reflective lookup matches the method signature.
					ReflectUtil.executeMethod(pstmt, "setBatchData", new Class[] { int[].class, rows.getClass(), int.class }, new Object[] {columnIndexArray, rows, fldrBufItemNo });
					fldrBufItemNo++;
					ReflectUtil.executeMethod(pstmt, "asyncExecuteBatch");
					updateAndGetErrorRow();
		            	}catch (Exception e) {
		            		taskStatus = TaskStatus.ERROR;
		            		superviseTask.getNormalFlag().set(false);
		            		exceptionToThrow = e;
		            	}
		        }
	            }
		}
	}
	
	protected void afterRun() throws Throwable {
		this.errorCheckLock.lock();
		try{
        	// A task that already failed or was cancelled skips closing and the final error check.
        	if(taskStatus == TaskStatus.CANCELED || taskStatus == TaskStatus.ERROR) {
        		return;
        	}
        	Exception exception = null;
        	try {
        		pstmt.close();
        	} catch (Exception e) {
        		exception = e;
        	}
        	// Run after close, so the final totals include rows the statement finished while
        	// closing.
        	long errorNum = updateAndGetErrorRow();
        	if(errorNum != 0l) {
        		superviseTask.getNormalFlag().set(false);
        		taskStatus = TaskStatus.ERROR;
        		// A close failure is kept and thrown only when errors were counted, and then it
        		// replaces the generic message.
        		if(exception != null) {
        			throw exception;
        		}
            	String message = "FLDR error.";
                if (logFileName != null) {
                	File logFile = new File(logFileName);
                    // The log path is added to the message only when the file exists.
                    if (logFile.exists()) {
                        message = new StringBuilder(message).append(System.lineSeparator())
    							.append("check log file: ").append(logFileName.toString()).toString();
    				}
                }
            	throw new RuntimeException(message);
            }
	   	}finally {
	   		this.errorCheckLock.unlock();
	   	}
	}	

	/**
	 * True only with multiFldr, at least two concurrent commits, and a destination table with no
	 * indexes (a null index list counts as none).
	 */
	protected boolean canSetParallelFlag() {
		if(!multiFldr) {
			return false;
		}
		if(this.commitConcurrentCount < 2) {
			return false;
		}
		Table table = taskInfo.getTable();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		List<Index> idxs = tabDao.getTableIndexes(table);
		if(idxs != null && idxs.size() > 0 ) {
			return false;
		}
		return true;
	}

	protected long getCommitRow() throws Exception {
		if(pstmt == null) {
			return 0;
		}
		Object sendRows = ReflectUtil.executeMethod(pstmt, "getCommittedRows");
		if(sendRows != null) {
			// The reflective call returns a boxed int, which is unboxed and widened to long.
			return Long.valueOf(((int)sendRows));
		}
		return 0l;
	}

	/**
	 * Synchronized on this instance, so doRun and afterRun never interleave their delta updates.
	 * Example: previous errors 3, now 5: adds 2 to the error total and, if retry is allowed,
	 * raises the target by 2 so producers generate replacement rows. Previous commits 1000, now
	 * 1500: adds 500 imported rows. It returns the running error total, not the delta, and 0
	 * without touching any counter if the field is missing or of another type.
	 */
	public synchronized long updateAndGetErrorRow() throws Exception {
		Object curErrorNum = ReflectUtil.getFieldValue(pstmt, "curErrorNum");
		if(curErrorNum != null && curErrorNum instanceof AtomicInteger) {
			long err = ((AtomicInteger) curErrorNum).longValue();
			long accuErr = err - localPreviousErrorRow ;
			superviseTask.getErrorRow().addAndGet(accuErr);
			localPreviousErrorRow = err ;
			if(superviseTask.canRetry()) {
				superviseTask.getTargetRow().addAndGet(accuErr);
			}

			long com = getCommitRow();
			superviseTask.getImportedRow().addAndGet(com - localPreviousCommitRow);
			if(localPreviousCommitRow == com) {
				stuckRound++;
			} else {
				stuckRound = 0;
			}
			localPreviousCommitRow = com;
			return err;
		}
		return 0l ;
	}

	@Deprecated
	protected Exception createExceptionFromString(String exceptionString) {
		// Parses "Type:rest" recursively. For example,
		// "java.lang.IllegalStateException:java.io.IOException:disk" builds IOException("disk"),
		// which is then wrapped as the cause of IllegalStateException. The part before the first
		// colon must end in "exception", ignoring case, or null is returned.
		int idx = exceptionString.indexOf(':');
		if (idx == -1) {
			return null;
		}
		String firstExc = exceptionString.substring(0, idx);
		if (!firstExc.toLowerCase().endsWith("exception")) {
			return null;
		}
		String causeString = exceptionString.substring(idx + 1, exceptionString.length());
		Object cause = createExceptionFromString(causeString);

		Object object = null;
		try {
			if (cause == null) {
				object = ReflectUtil.newInstance(firstExc, new Class[] { String.class}, new Object[] { causeString }, ReflectUtil.getDefaultClassLoader());
			} else {
				object = ReflectUtil.newInstance(firstExc, new Class[] { Throwable.class}, new Object[] { cause }, ReflectUtil.getDefaultClassLoader());
			}
			// Any failure to load or build the class is swallowed, and null is returned.
			if (object == null || (object instanceof Exception) == false) {
				return null;
			}
			return (Exception) object;
		} catch (Exception e) {
		}

		return null;
	}

	@Deprecated
	protected Exception getFirstExceptionFromFile(Path path) throws IOException {
		String exceptionString = "";
		try (BufferedReader reader = Files.newBufferedReader(path);) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Only lines that start with the reason marker count; the marker and all spaces
				// are removed before parsing.
				if (StringUtil.isEmpty(line) || line.startsWith(JAVA_REASON) == false) {
					continue;
				}
				exceptionString = line.substring(JAVA_REASON.length()).replace(" ", "");
				Exception exception = createExceptionFromString(exceptionString);
				if (exception != null) {
					return exception;
				}
			}
		}
		// If no parsable reason is found, the last stripped reason text is used as the message,
		// or, if there was none, a pointer to the log file.
		if (StringUtil.isEmpty(exceptionString)) {
			exceptionString = new StringBuilder("check log file: ").append(path.toString()).toString();
		}
		return new RuntimeException(exceptionString);
	}

}
