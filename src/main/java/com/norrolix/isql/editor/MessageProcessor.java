/*
 * Formats and routes the progress messages of a batch of SQL statements run from an SqlEditor. A
 * run is framed by begin and end; between them, one announces each statement and success, fail,
 * error, result, message and param report on it. Every report is appended to the editor's message
 * widget and stored as a MessageItem for later level filtering by resetMessage. When preferences
 * enable it, the report is also copied to the execute log and the spool processor. Per-statement
 * callbacks may come from any thread: off the display thread they re-invoke themselves through
 * syncExec, which blocks the caller until the UI work is done.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.SQLWithPrintMsgException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.executor.ExecuteContext;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.executor.ExecuteLog;
import com.norrolix.isql.executor.ExecuteResult;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.ISpoolProcessor;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.preference.IsqlPreference;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageProcessor implements IMessageProcessor{
	private SqlEditor sqlEditor;
	private MessageText messageTextWidget;
	private ExecuteContext executeContext;
	private ExecuteLog executeLog;
	private ISpoolProcessor spoolProcessor;
	/**
	 * Refreshed from preferences each time setExecuteContext runs; when set, every per-statement
	 * callback returns before touching the widget, log or spool.
	 */
	private boolean notShowMessage;
	
	/**
	 * Every message of the current run in arrival order, kept so resetMessage can rebuild the
	 * widget for a chosen level; null until the first message is stored.
	 */
	private List<MessageItem> messageItemList;
	
	/**
	 * ALL marks ordinary text and, used as a filter, shows everything; SUCCESS and ERROR_FAIL tag
	 * outcomes and filter on exactly that tag.
	 */
	public static final int MESSAGE_LEVEL_ALL = 0;
	public static final int MESSAGE_LEVEL_SUCCESS = 1;
	public static final int MESSAGE_LEVEL_ERROR_FAIL = 2;
	
	/**
	 * The filter last applied by resetMessage; begin resets it to ALL.
	 */
	private int messageLevel = MESSAGE_LEVEL_ALL;
	
	private final String ITEM_SEP1 = StringUtil.LINE_SEPARATOR;
	private final String ITEM_SEP2 = StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR;
	
	private boolean logSql;

	public MessageProcessor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
		messageTextWidget = sqlEditor.getMessageTextWidget();
		executeLog = ExecuteLog.getInstance();
		// Read once here, so a later change to the log preference only affects processors created
		// afterwards.
		logSql = IsqlPreference.logExecuteSql();
	}

	public SqlEditor getSqlEditor() {
		return sqlEditor;
	}
	public void setExecuteContext(ExecuteContext executeContext) {
		this.executeContext = executeContext;
		notShowMessage = IsqlPreference.isNotShowMessage();
	}

	/**
	 * Starts a run by resetting the filter, replacing the stored items with a fresh list, and
	 * writing the total-count line to the widget, log group and spool. Unlike the per-statement
	 * callbacks, it neither checks notShowMessage nor hops to the display thread.
	 */
	public void begin(int count) {
		messageLevel = MESSAGE_LEVEL_ALL;
		
		// 如果有前一次执行，先清空
		if(messageItemList != null)
			messageItemList.clear();
		
		messageItemList = new ArrayList<MessageProcessor.MessageItem>();
		
		String msg = MessageFormat.format(MESSAGE_TOTAL_SQL, count);
		messageTextWidget.append(msg);
		addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
		
		if(logSql)
			executeLog.beginGroupExecute(executeContext, msg);
		
		if(IsqlPreference.isSpool() && spoolProcessor != null){
			spoolProcessor.begin(msg);
		}
	}
	public void one(final ExecuteItem executeItem) {
		if(notShowMessage)
			return;
		
		// Widget work must run on the display thread; a call from elsewhere is replayed there by
		// syncExec, which re-enters this method once on the right thread.
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String displaySql = executeItem.sql;
			// The shortened SQL is also what goes into the log and spool, since they receive the
			// same msg.
			if(displaySql.length() > IsqlPreference.getSqlDiaplayLength())
				displaySql = displaySql.substring(0,IsqlPreference.getSqlDiaplayLength());
			
			String msg = ITEM_SEP2 + 
					MessageFormat.format(MESSAGE_EXECUTE_SQL,
							executeItem.getIndexText(),
							displaySql) + 
					ITEM_SEP1;
			messageTextWidget.append(msg);
			// Stored as an execute item so that a following success or failure can retag this
			// header to its own level.
			addMessageItem(msg, MESSAGE_LEVEL_ALL, false, true);
			
			if(logSql)
				executeLog.beginItemExecute(executeContext, executeItem, msg);
			
			if(IsqlPreference.isSpool() && spoolProcessor != null){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					one(executeItem);
				}
			});
		}
	}

	public void success(final ExecuteResult result) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = MessageFormat.format(IMessageProcessor.MESSAGE_SUCCESS, getTimeUsedText(result.getElapsedTime()));
			messageTextWidget.append(msg);
			addMessageItem(msg, MESSAGE_LEVEL_SUCCESS, false);
			
			if(logSql)
				executeLog.endItemExecute(executeContext, true, msg);

			// The spool gets the timing line only when timing is on, while the widget and log
			// always get it.
			if(IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming()){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					success(result);
				}
			});
		}
	}

	public void success(final ExecuteResult result, final Object executeId) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = MessageFormat.format(IMessageProcessor.MESSAGE_SUCCESS_WITH_EXECUTE_ID, getTimeUsedText(result.getElapsedTime()),executeId);
			// The widget receives the text rewritten by parseSuccessTextForEt, while the log and
			// spool get the plain formatted msg.
			String etMsg = messageTextWidget.parseSuccessTextForEt(msg,executeId);
			messageTextWidget.append(etMsg, true);
			addMessageItem(etMsg, MESSAGE_LEVEL_SUCCESS, true);
			
			if(logSql)
				executeLog.endItemExecute(executeContext, true, msg);

			if(IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming()){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					success(result,executeId);
				}
			});
		}
	}

	/**
	 * 执行成功并附带告警提示
	 * @param result 执行结果
	 * @param executeId 执行ID
	 * @param warning 告警描述
	 */
	public void success(final ExecuteResult result,final Object executeId,final String warning) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = MessageFormat.format(IMessageProcessor.MESSAGE_SUCCESS_WITH_EXECUTE_ID, getTimeUsedText(result.getElapsedTime()),executeId);
			// Differs from the two-argument variant only in passing the warning into the rewritten
			// widget text; the log and spool never see the warning.
			String etMsg = messageTextWidget.parseSuccessTextForEt(msg,executeId,warning);
			messageTextWidget.append(etMsg, true);
			addMessageItem(etMsg, MESSAGE_LEVEL_SUCCESS, true);
			
			if(logSql)
				executeLog.endItemExecute(executeContext, true, msg);

			if(IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming()){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					success(result,executeId,warning);
				}
			});
		}
	}
	
	public void result(final ExecuteItem executeItem, final String message, final Object... params) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			// MessageFormat runs only when params are given, so a message without params is shown
			// exactly as passed, braces and quotes included.
			String msg = ITEM_SEP1 + ((params != null && params.length > 0) ?MessageFormat.format(message, params) : message);
			messageTextWidget.append(msg);
			addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
			
			if(logSql)
				executeLog.addItemLog(executeContext, msg);

			if(IsqlPreference.isSpool() && spoolProcessor != null){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					result(executeItem, message, params);
				}
			});
		}
	}

	public void fail(final ExecuteItem executeItem, Throwable t) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String hyperLink = null;

			Throwable orgT = t;
			// 先在堆栈中查找SQLException
			SQLException sqlException = null;
			// Walks the cause chain and stops at the first SQLException. If its code is one of the
			// four listed, the session is closed and the error gets a reconnect hyperlink instead
			// of the plain form.
			while(t != null){
				if(t instanceof SQLException){
					sqlException = (SQLException)t;
					if(sqlException.getErrorCode() == 6001 || sqlException.getErrorCode() == -6010 || sqlException.getErrorCode() == 6060 || sqlException.getErrorCode() == 20001){
						hyperLink = IMessageProcessor.MESSAGE_RECONNECT; // 连接已断开
						sqlEditor.getSession().close();
					}
					break;
				}
				
				t = t.getCause();
			}
			
//			将堆栈移动到SQLException堆栈, 这样可以找到真正的异常信息
			if(sqlException != null)
				t = sqlException;
			else{
				// 将堆栈移动到Cause堆栈不为空的最后一级, 这样可以找到真正的异常信息
				t = orgT;
				// Without an SQLException the deepest cause is reported; for example, a
				// RuntimeException wrapping an IOException shows the IOException's message.
				while (t != null && t.getCause() != null) {
					t = t.getCause();
				}
			}

			// A NullPointerException gets a fixed message; SQL errors get their code as a prefix,
			// so code 100 with text "x" becomes "100: x".
			String msg = (t instanceof NullPointerException) ? IMessageProcessor.MESSAGE_NULLPOINTER : t.getMessage();
			if(sqlException != null)
				msg = sqlException.getErrorCode() + ": " + msg;
			
			String styledMsg = null;
			String printMsg = null;
			// Print output carried by SQLWithPrintMsgException is passed only on the non-reconnect
			// path. With an execute item, the error text also gets the statement index and its
			// source offsets.
			if(hyperLink == null){
				// DmSQLException提供了打印中间结果的功能，需输出，例如：存储方法异常
				if(t instanceof SQLWithPrintMsgException){
					printMsg = ((SQLWithPrintMsgException)t).getPrintMsg();
				}
				if(executeItem != null){
					styledMsg = messageTextWidget.buildErrorText(msg, executeItem.getIndexText(),executeItem.startOffset,executeItem.endOffset,null,printMsg);			
				}else{
					styledMsg = messageTextWidget.buildErrorText(msg);
				}
			}else{
				if(executeItem != null){
					styledMsg = messageTextWidget.buildErrorText(msg, executeItem.getIndexText(),executeItem.startOffset,executeItem.endOffset, hyperLink);
				}else{
					styledMsg = messageTextWidget.buildErrorText(msg);
				}						
			}
			messageTextWidget.append(styledMsg, true);
			addMessageItem(styledMsg, MESSAGE_LEVEL_ERROR_FAIL, true);
			// Failures bring the first result tab to the front.
			showMessage();

			if(logSql)
				executeLog.endItemExecute(executeContext,false, msg + ITEM_SEP1);

			if(IsqlPreference.isSpool() && spoolProcessor != null){
				spoolProcessor.writeMessage(msg + ITEM_SEP1);
			}
		}else{
			// On this branch t has not been reassigned yet, so the replay on the display thread
			// receives the original throwable.
			final Throwable ft = t;
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					fail(executeItem, ft);
				}
			});
		}
	}
	
	/**
	 * Builds the summary: a success line only when successCount > 0 and a fail line only when
	 * failCount > 0, and with no successes the first result tab is brought forward. For example,
	 * (3, 1) yields both lines, while (0, 0) yields just the blank separator.
	 */
	public void end(int successCount, int failCount) {
		String msg = ITEM_SEP2;
		
		if(successCount > 0){
			msg += MessageFormat.format(MESSAGE_SUCCESS_SQL, successCount) + SystemUtil.LINE_SEPARATOR;
		}
		else{
			showMessage();
		}
		
		if(failCount > 0){
			msg += MessageFormat.format(MESSAGE_FAIL_SQL, failCount);
		}
		
		messageTextWidget.append(msg);
		addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
		
		if(logSql)
			executeLog.endGroupExecute(executeContext, msg);	
		
		if(IsqlPreference.isSpool() && spoolProcessor != null){
			spoolProcessor.end(msg);
		}
	}
	public void message(final ExecuteItem executeItem, final String message, final Object... params) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = ITEM_SEP2 + ((params != null && params.length > 0) ?MessageFormat.format(message, params) : message);
			messageTextWidget.append(msg);
			addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
			
			// 有错误发生，如未知异常，不操作平台调用的批量语句（调用立即返回）均会导致executeItem相应属性为null
			if(executeItem !=null && StringUtil.isNotEmpty(executeItem.sql)){
				
				// Recorded in the log as an unsuccessful end of the item.
				if(logSql)
					executeLog.endItemExecute(executeContext,false, msg);

				if(IsqlPreference.isSpool() && spoolProcessor != null){
					spoolProcessor.writeMessage(msg);
				}		
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					message(executeItem, message, params);
				}
			});
		}
	}
	public void error(final ExecuteItem executeItem, final String message, final Object... params) {
		if(notShowMessage)
			return;
		
		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = (params != null && params.length > 0) ?MessageFormat.format(message, params) : message;
			String styledMsg = null;
			// Unlike fail, the error text gets only source offsets, with no index or hyperlink;
			// the log and spool get the message followed by a blank line.
			if(executeItem != null){
				styledMsg = messageTextWidget.buildErrorText(msg,executeItem.startOffset,executeItem.endOffset);
			}else{
				styledMsg = messageTextWidget.buildErrorText(msg);
			}
			messageTextWidget.append(styledMsg, true);
			addMessageItem(styledMsg, MESSAGE_LEVEL_ERROR_FAIL, true);
			showMessage();
			
			// 有错误发生，如未知异常，不操作平台调用的批量语句（调用立即返回）均会导致executeItem相应属性为null
			if(executeItem !=null && StringUtil.isNotEmpty(executeItem.sql)){
				
				if(logSql)
					executeLog.endItemExecute(executeContext,false, msg + ITEM_SEP2);

				if(IsqlPreference.isSpool() && spoolProcessor != null){
					spoolProcessor.writeMessage(msg + ITEM_SEP2);
				}		
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					error(executeItem, message, params);
				}
			});
		}
	}
	
	/**
	 * 执行被取消的提示信息
	 */
	public void canceled() {
		// Has no notShowMessage check and only skips a disposed widget; the cancel line is neither
		// logged nor spooled.
		if(messageTextWidget.isDisposed())
			return;
		
		String msg = ITEM_SEP2 + MESSAGE_CANCELED;
		messageTextWidget.append(msg);
		addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
	}
	/**
	 * Called after failures, and after runs with no successes, to bring the first tab of the
	 * result folder to the front.
	 */
	public void showMessage() {
		sqlEditor.getResultTabFolder().setSelection(0);
	}
	
	@SuppressWarnings("static-access")
	private String getTimeUsedText(long nanoseconds){
		long minute = nanoseconds / 60000000000L;
		long seconds = nanoseconds % 60000000000L / 1000000000L;
		double milliseconds = nanoseconds % 1000000000L / 1E06;
		String result = "";
		if(minute > 0)
			result += Messages.getMessage("isql.editor.message_processor.minutes",new Object[]{String.valueOf(minute)});
		if(seconds > 0){
			if(minute>0)
				result += " ";
			result += Messages.getMessage("isql.editor.message_processor.seconds",new Object[]{String.valueOf(seconds)});
		}
		if(minute > 0 || seconds > 0)
			result += " ";
		result += Messages.getMessage("isql.editor.message_processor.millseconds",new Object[]{String.valueOf(Math.round(milliseconds))});
		return result;
	}
	
	/**
	 * One stored widget message: its text, the level resetMessage filters on, whether it is styled
	 * text, and whether it announces a statement so that a later outcome may retag it.
	 */
	class MessageItem {
		private String message;
		private int level;
		private boolean styled;
		private boolean executeItem;

		public MessageItem(String message, int level, boolean styled, boolean executeItem) {
			this.message = message;
			this.level = level;
			this.styled = styled;
			this.executeItem = executeItem;
		}

		public String getMessage() {
			return message;
		}
		public boolean isStyled() {
			return styled;
		}
		public int getLevel() {
			return level;
		}

		public boolean isExecuteItem() {
			return executeItem;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}

	private void addMessageItem(String message, int messageLevel, boolean styled) {
		addMessageItem(message, messageLevel, styled, false);
	}
	
	/**
	 * size is taken before the add, so it indexes the item just before the new one. When the new
	 * item is a success or failure and that item is a statement header, the header takes the same
	 * level, so a level filter shows each statement with its outcome. Only the single preceding
	 * item is retagged: after one and then param, a success retags the param block, not the
	 * header.
	 */
	private void addMessageItem(String message, int messageLevel, boolean styled, boolean executeItem) {
		int size = 0;
		MessageItem item = null;
		if(messageItemList == null)
			messageItemList = new ArrayList<MessageProcessor.MessageItem>();
		size = messageItemList.size();
		messageItemList.add(new MessageItem(message, messageLevel, styled, executeItem));
		
		// 相同执行语句的执行结果和错误信息在同一级别中，避免选择菜单，因为两个都是属于同一执行语句的，直接显示只显示最后一个信息, 其他的向前丢。
		if(size > 0 && ((messageLevel == MESSAGE_LEVEL_SUCCESS) || (messageLevel == MESSAGE_LEVEL_ERROR_FAIL))){
			item = messageItemList.get(size-1);
			if(item.isExecuteItem())
				item.setLevel(messageLevel);
		}
	}
	
	/**
	 * Rebuilds the widget from the stored items: ALL replays each item, and any other level
	 * replays only items tagged exactly that level, so ALL-level lines such as the totals drop
	 * out. Before anything has been stored it does nothing, not even updating the level.
	 */
	public void resetMessage(int messageLevel) {
		if(messageItemList != null){
			messageTextWidget.clear();
			for(MessageItem msgItem:messageItemList){
				if(messageLevel == MESSAGE_LEVEL_ALL)
					messageTextWidget.append(msgItem.getMessage(), msgItem.isStyled());
				else{
					if(messageLevel == msgItem.getLevel())
						messageTextWidget.append(msgItem.getMessage(), msgItem.isStyled());
				}
			}
			this.messageLevel = messageLevel;
		}
	}
	
	public int getMessageLevel(){
		return this.messageLevel;
	}
	public void setSpoolProcessor(ISpoolProcessor spoolProcessor) {
		this.spoolProcessor = spoolProcessor;
	}

	public void param(List<Object> params, boolean containStructParam) {
		if(notShowMessage)
			return;

		if(messageTextWidget.getDisplay().getThread() == Thread.currentThread()){
			String msg = "";
			// Lists parameters numbered from 1, one per line; file-backed CLOB and BLOB values are
			// shown as placeholder texts rather than their content.
			if(params!=null && params.size()>0){
				int i = 1;
				for(Object param:params){
					if(param == null)
						msg += Messages.getMessage("isql.executor.i_message_processor.input_parameter", new Object[]{i, param})+ SystemUtil.LINE_SEPARATOR;
					else if(param instanceof FileClob)
						msg += Messages.getMessage("isql.executor.i_message_processor.input_parameter", new Object[]{i, SQLUtil.COLUMN_VALUE_CLOB}) + SystemUtil.LINE_SEPARATOR;
					else if(param instanceof FileBlob)
						msg += Messages.getMessage("isql.executor.i_message_processor.input_parameter", new Object[]{i, SQLUtil.COLUMN_VALUE_BLOB}) + SystemUtil.LINE_SEPARATOR;
					else 
						msg += Messages.getMessage("isql.executor.i_message_processor.input_parameter", new Object[]{i, param}) + SystemUtil.LINE_SEPARATOR;
					i++;
				}
			}else{
				// With no parameters, msg stays empty unless the statement has struct parameters,
				// and even an empty msg is appended, stored and spooled.
				if(containStructParam)
					msg = messageTextWidget.buildWarningText(Messages.getMessage("isql.executor.i_message_processor.struct_parameter") + SystemUtil.LINE_SEPARATOR);
			}
			messageTextWidget.append(msg, true);
			// Stored as an execute item, so the outcome that follows retags this block rather than
			// the statement header.
			addMessageItem(msg, MESSAGE_LEVEL_ALL, true, true);

			if(IsqlPreference.isSpool() && spoolProcessor != null){
				spoolProcessor.writeMessage(msg);
			}
		}else{
			messageTextWidget.getDisplay().syncExec(new Runnable() {
				public void run() {
					param(params, containStructParam);
				}
			});
		}
	}

}
