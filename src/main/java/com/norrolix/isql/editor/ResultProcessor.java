/*
 * Shows a statement's execution result in the SQL editor. process stores the ExecuteResult in a
 * field and passes this object to Display.syncExec, so run executes on the UI thread while the
 * caller blocks. run dispatches on the result's type: an Integer or Long update count, a single
 * SQLResultSet, or an Iterator of SQLProcedure outputs from a call. It then adds explain-plan and
 * autotrace tabs. A RuntimeException recorded by run is rethrown by process in the caller's thread
 * once syncExec returns.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLProcedure;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.isql.executor.ExecuteResult;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.IResultProcessor;
import com.norrolix.isql.executor.SQLExecutor;
import com.norrolix.tool.preference.ToolPreference;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;

public class ResultProcessor implements IResultProcessor, Runnable {

	/**
	 * run looks for this text in SWTError messages; a match is rewrapped as a RuntimeException so
	 * that process rethrows it to the caller.
	 */
	public static final String NO_MORE_HANDLES_ERROR_MSG = "No more handles"; //SWTError错误信息中的关键字
	private Display display;
	private SqlEditor sqlEditor;

	/**
	 * Both fields pass values from process to run across syncExec; exception is reset to null
	 * before each run, so an earlier failure is not rethrown.
	 */
	private ExecuteResult executeResult;
	private RuntimeException exception;

	public ResultProcessor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
		// The display comes from the editor's text widget shell, so syncExec runs on the thread
		// that owns the editor's widgets.
		this.display = sqlEditor.getSqlTextViewer().getTextWidget().getShell().getDisplay();
	}
	
	public SqlEditor getSqlEditor() {
		return sqlEditor;
	}

	@Override
	public void process(ExecuteResult executeResult) {
		if(executeResult==null) return;
		// When there is no result, explain plan or autotrace, nothing is shown and the UI thread
		// is never entered.
		if(executeResult.getResult()==null && executeResult.getExplainPlan()==null && executeResult.getAutoTrace()==null) return;
		this.executeResult = executeResult;
		this.exception = null;
		display.syncExec(this);
		if (exception != null) {
			throw exception;
		}
	}

	@Override
	public void run() {
		try{
			Object result = executeResult.getResult();
			if(result!=null) {
				//非query的语句返回
				if(result instanceof Integer || result instanceof Long) {
					String sql = executeResult.getExecuteItem().sql;
					// Commit and rollback, compared ignoring case, get no affected-row message.
					if (!sql.equalsIgnoreCase("commit") && !sql.equalsIgnoreCase("rollback"))
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED, result);
					// Selects the last result tab when there are two or more, otherwise the first;
					// for example, with 3 tabs index 2 is selected.
					int count = sqlEditor.getResultTabFolder().getItemCount();
					if (count > 1) {
						sqlEditor.getResultTabFolder().setSelection(count - 1);
					} else {
						sqlEditor.getResultTabFolder().setSelection(0);
					}
					if (executeResult.getPrintMessage() != null) {
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), executeResult.getPrintMessage());
					}
				} else if(result instanceof SQLResultSet) {
					int executeType = SqlEngine.getSQLExecutor(sqlEditor).getType();
					SQLResultSet rs = (SQLResultSet)result;
					for(SQLColumn column : rs.getColumns()){
						int scale;
						// Types whose upper-cased name starts with CLASS get scale 0;
						// SQLUtil.getSizeScale then returns the size and scale that are written
						// back into the column.
						if(column.getTypeName().toUpperCase().startsWith("CLASS")) {
							scale = 0;
						} else {
							scale = column.getScale();
						}
						int[] sizeScale = SQLUtil.getSizeScale(column.getTypeName(), column.getSize(), scale);
						column.setSize(sizeScale[0]);
						column.setScale(sizeScale[1]);
					}
					((SQLResultSet) result).setSql(executeResult.getSql());
					if (executeResult.getExecuteItem() != null) {
						((SQLResultSet) result).setParamList(executeResult.getExecuteItem().params);
					}
					// A single result set gets id 0 and loads asynchronously unless the executor
					// type is bulk execution.
					addResultSet((SQLResultSet)result, 0, executeResult.getElapsedTime(), executeType != SQLExecutor.EXECUTE_BULK);
					if(executeResult.getPrintMessage() != null)
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), executeResult.getPrintMessage());
				} else if (result instanceof Iterator) {//包含call
					Iterator it = (Iterator) result;
					boolean hasShowPrintMessage = false;
					long updateTotalCount = 0;//计算总共的更新行数
					SQLProcedure proc;
					int updateCount;
					SQLResultSet sqlResultSet = null;
					int resultSetCount = 0;
					while (it.hasNext()) {
						proc = (SQLProcedure) it.next();
						// Only the first procedure's print message is shown, even when later
						// entries carry one.
						if (!hasShowPrintMessage) {
							hasShowPrintMessage = true;
							String printMessage = proc.getPrintMessage();
							if (printMessage != null) {
								sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), printMessage);
							}
						}
						sqlResultSet = proc.getResult();
						updateCount = proc.getUpdateCount();
						if (sqlResultSet != null) {
							// Result sets from a call are numbered from 1, so two of them become
							// ids 1 and 2; each is loaded asynchronously.
							++ resultSetCount;
							sqlResultSet.setSql(executeResult.getSql());
							addResultSet(sqlResultSet, resultSetCount, executeResult.getElapsedTime(), true);
						} else {//更新语句
							// Non-negative update counts add to the total; a negative count sends
							// the entry to the output-parameter branch instead.
							if (updateCount >= 0){
								updateTotalCount += updateCount;
							} else {
								//输出参数
								final Map<String, Object> outValues = proc.getOutValues();
								if(outValues != null) {
								   	StringBuilder buffer = new StringBuilder();
								   	for(String key : outValues.keySet()) {
								   		// Each output value becomes one key:value line, and tab 0
								   		// is then selected.
								   		buffer.append(key).append(":").append(outValues.get(key)).append(SystemUtil.LINE_SEPARATOR);
								  	}
								   	sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), buffer.toString());
								    sqlEditor.getResultTabFolder().setSelection(0);
								}
							}
						}
					}
					// Totals above 10000 are reported with the limit message and 10000 rather than
					// the real sum; for example, 25000 updated rows report 10000.
					if (updateTotalCount > 10000) {
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED_LIMIT, 10000L);
					} else {
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED, updateTotalCount);
					}
					int count = sqlEditor.getResultTabFolder().getItemCount();
					if (count > 1) {
						sqlEditor.getResultTabFolder().setSelection(count - 1);
					} else {
						sqlEditor.getResultTabFolder().setSelection(0);
					}
				}
			}
			// Explain plan and autotrace are added after every result type, each only when its
			// string is not empty.
			String explainPlan = executeResult.getExplainPlan();
			if(StringUtil.isNotEmpty(explainPlan)) {
				sqlEditor.getResultTabFolder().addExplainPlan(explainPlan);
			}
			String autoTrace = executeResult.getAutoTrace();
			if(StringUtil.isNotEmpty(autoTrace)) {
				sqlEditor.getResultTabFolder().addAutoTrace(autoTrace);
			}
		} catch(Throwable e) {
			// Catching Throwable keeps errors inside syncExec. A RuntimeException is kept as is,
			// and an SWTError containing NO_MORE_HANDLES_ERROR_MSG is rewrapped. Any other
			// throwable is not recorded, so process returns normally.
			if(e instanceof RuntimeException) {//定义为统一抛出的异常
				exception = (RuntimeException)e;
			} else if (e instanceof SWTError && e.getMessage() != null && e.getMessage().contains(NO_MORE_HANDLES_ERROR_MSG)) {
				exception = new RuntimeException(e.getMessage());
			}
		}
	}

	/**
	 * Fills in column comments when the display-comment preference is on, then adds a result tab.
	 * The tab is titled with the result's display title, or a localized default when that title is
	 * empty.
	 */
	private void addResultSet(SQLResultSet result, int id, long elapsedTime, boolean async) {
		// 先补充注释
		if (ToolPreference.isDisplayComment()) {
			// The current session is set before the DAO is fetched and used, so the DAO call runs
			// with this editor's session as current.
			SessionContext.setCurrentSession(sqlEditor.getSession());
			IColumnDao colDao = DaoFactory.getDao(IColumnDao.class);
			colDao.fillColumnComment(result);
		}
		String title = result.getDisplayTitle();
		if (StringUtil.isEmpty(title)) {
			title = Messages.getMessage("isql.editor.result_processor.result_set");
		}
		sqlEditor.getResultTabFolder().addResult(title, result, id, elapsedTime, async);
	}
}
