/*
 * Reacts to the three stages of a SQL run for an editor's execute action. beforeExecuting locks
 * the SQL text and swaps undo/redo to an empty context. afterParse gathers items with bind
 * placeholders into one parameter dialog and caches the answers per SQL hash. afterExecuting
 * restores editability and undo, recomputes the uncommitted flag and refreshes views. The two
 * fields carry state from beforeExecuting to afterExecuting, so each run needs them called in that
 * order.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dialog.ParameterInputDialog;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.executor.IExecuteListener;
import com.norrolix.isql.model.Parameter;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.view.log.SqlLogView;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.view.EditorNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

class ExecuteActionListener implements IExecuteListener {
	
	/**
	 * Editability of the SQL text before the run, restored in afterExecuting; true until the first
	 * run records it.
	 */
	private boolean oldEditable;
	
	/**
	 * Undo context taken off the undo action during a run; null means there is nothing to restore.
	 */
	private IUndoContext oldUndoContext;

	private final SqlEditor.ExecuteAction executeAction;

	ExecuteActionListener(SqlEditor.ExecuteAction executeAction) {
		super();
		
		this.executeAction = executeAction;
		this.oldEditable = true;
		this.oldUndoContext = null;
	}

	@Override
	public void beforeExecuting() {
		executeAction.sqlEditor.executing = true;
		executeAction.sqlEditor.notCommit = false;
		
		EditorNavigator.refresh();
		
		// 执行期间临时去掉 IUndoContext。
		IAction undoAction = executeAction.sqlEditor.getAction(ITextEditorActionConstants.UNDO);
		// Only done when the undo action is history-based; otherwise oldUndoContext stays null and
		// afterExecuting leaves undo and redo alone.
		if (undoAction instanceof OperationHistoryActionHandler) {
			IAction redoAction = executeAction.sqlEditor.getAction(ITextEditorActionConstants.REDO);

			oldUndoContext = ((IAdaptable) undoAction).getAdapter(IUndoContext.class);
			
			((OperationHistoryActionHandler) undoAction).setContext(SqlEditor.ExecuteAction.emptyUndoContext);
			((OperationHistoryActionHandler) redoAction).setContext(SqlEditor.ExecuteAction.emptyUndoContext);
		}
		
		// Types 6 and 7 keep the previous messages and result tabs.
		if ((executeAction.type != 6) && (executeAction.type != 7)) {
			executeAction.sqlEditor.getMessageTextWidget().clear();

			if (IsqlPreference.closePreviousResultPages()) {
				int itemCount = executeAction.sqlEditor.resultTabFolder.getItemCount();
				// Walks backwards so disposal does not shift the remaining indices, and stops
				// before index 0 so the first tab survives; with 4 tabs, indices 3, 2 and 1 are
				// disposed.
				for (int i = itemCount - 1; i > 0; i--) {
					CTabItem tabItem = executeAction.sqlEditor.resultTabFolder.getItem(i);
					tabItem.getControl().dispose();
					tabItem.dispose();
				}
			}
		}
		
		// Saved before locking the widget so a read-only editor stays read-only afterwards.
		oldEditable = executeAction.sqlEditor.getSqlTextViewer().getTextWidget().getEditable();
		executeAction.sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
		executeAction.sqlEditor.getSqlTextViewer().getTextWidget().setEditable(false);
		
		executeAction.sqlEditor.updateActions();
	}

	@Override
	public void afterParse(List<ExecuteItem> workerExecuteItems) {
		// Kept in step: entry i of the second list holds the parameters for item i of the first.
		List<ExecuteItem> needParameterExecuteItem = new ArrayList<>();
		List<List<Parameter>> executeItemParametersList = new ArrayList<>();
		ExecuteItem workerExecuteItem;
		for (Iterator<ExecuteItem> it = workerExecuteItems.iterator(); it.hasNext();) {
			workerExecuteItem = it.next();

			// Empty items and those starting with a backtick are never checked for parameters.
			if (StringUtil.isEmpty(workerExecuteItem.sql) || workerExecuteItem.sql.startsWith("`")) { //$NON-NLS-1$
				continue;
			}

			// This parameter should be cleared again.
			workerExecuteItem.params = null;

			// 提前监测是否用 PreparedStatement 执行
			boolean needPrepared = false;
			// A token that is exactly '?' or starts with ':' marks a placeholder, except ':='
			// which is excluded; one hit is enough to stop scanning.
			List<LVal> words = StringUtil.lex(workerExecuteItem.sql, true);
			for (LVal word : words) {
				if (word.value.equals("?") || ((word.value.startsWith(":")) && !word.value.equals(":="))) { //$NON-NLS-1$ //$NON-NLS-2$
					needPrepared = true;
					break;
				}
			}

			if (needPrepared) {
				try {
					// Makes the editor's session current before the parameter lookup.
					SessionContext.setCurrentSession(executeAction.sqlEditor.getSession());

					@SuppressWarnings("unchecked")
					List<Parameter> parameters = executeAction.parameterDao.getParameter(workerExecuteItem.sql);
					// 这只是评估参数个数用的，下面用的还是原来的sql。
					if (parameters.size() > 0) {
						boolean containStruct = false;
						for (Parameter parameter : parameters) {
							if (parameter.getParameterType() == java.sql.Types.STRUCT) {
								containStruct = true;
								break;
							}
						}

						// Items with a STRUCT parameter are only flagged and are left out of the
						// dialog.
						if (containStruct) {
							workerExecuteItem.containStructParam = true;
						} else {
							needParameterExecuteItem.add(workerExecuteItem);
							
							// The MD5 of the SQL text is the cache key, so a statement run again
							// with identical text reuses the values entered last time instead of
							// the fresh lookup.
							String sql = StringUtil.md5(workerExecuteItem.sql);
							
							if (executeAction.sqlEditor.getOrgNeedParameterExecuteItemInfo().containsKey(sql)) {
								executeItemParametersList.add(executeAction.sqlEditor.getOrgNeedParameterExecuteItemInfo().get(sql));
								continue;
							} else {
								executeItemParametersList.add(parameters);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (needParameterExecuteItem.size() > 0) {
			ParameterInputDialog paramDialog = new ParameterInputDialog(executeAction.sqlEditor.getSqlTextViewer().getTextWidget().getShell(), executeAction.sqlEditor.getSession(), needParameterExecuteItem, executeItemParametersList, executeAction.sqlEditor.isUseSameValueButton());
			// Only on OK are the parameter lists shown in the dialog stored under each item's SQL
			// hash, along with the same-value choice; on cancel nothing is cached.
			if (paramDialog.open() == Dialog.OK) {
				String sql;
				for(int i = 0; i < needParameterExecuteItem.size(); i++){
					sql = needParameterExecuteItem.get(i).sql;
					executeAction.sqlEditor.getOrgNeedParameterExecuteItemInfo().put(StringUtil.md5(sql), executeItemParametersList.get(i));
				}
				executeAction.sqlEditor.setUseSameValueButton(paramDialog.isUseSameValueButton());
			} else {
				return;
			}
		}
	}

	@Override
	public void afterExecuting(boolean success) {
		executeAction.sqlEditor.executing = false;
		
		EditorNavigator.refresh();
		
		if (IsqlPreference.logExecuteSql()) { // AND 刷新 [日志视图]
			SqlLogView sqlLogView = (SqlLogView) WorkbenchManager.getView("com.norrolix.isql.view.log.SqlLogView"); //$NON-NLS-1$
			if (sqlLogView != null) {
				sqlLogView.refresh();
			}
		}
		
		// The viewer or its widget may be gone by the time the run ends; the views above are
		// refreshed first regardless.
		if (executeAction.sqlEditor.getSqlTextViewer() == null) {
			return;
		}
		
		StyledText styledText = executeAction.sqlEditor.getSqlTextViewer().getTextWidget();
		if ((styledText == null) || styledText.isDisposed()) {
			return;
		}
		
		styledText.setEditable(oldEditable);
		
		// For types other than 6 and 7 the uncommitted flag changes only in manual-commit mode:
		// after success it follows whether the session still has an active transaction, after
		// failure it is set. Types 6 and 7 set it exactly when the run failed.
		if ((executeAction.type != 6) && (executeAction.type != 7)) {
			if (!executeAction.sqlEditor.isAutoCommit()) {
				// 执行失败时一律标记为未提交。
				if (success) {
					executeAction.sqlEditor.notCommit = executeAction.sqlEditor.session.isTransactionActive();
				} else {
					executeAction.sqlEditor.notCommit = true;
				}
			}
		} else {
			executeAction.sqlEditor.notCommit = !success;
		}
		
		executeAction.sqlEditor.updateActions();
		
		// Hands the saved undo context back to undo and redo and clears it so the next run starts
		// empty.
		if (oldUndoContext != null) {
			IAction undoAction = executeAction.sqlEditor.getAction(ITextEditorActionConstants.UNDO);
			if (undoAction instanceof OperationHistoryActionHandler) {
				IAction redoAction = executeAction.sqlEditor.getAction(ITextEditorActionConstants.REDO);

				((OperationHistoryActionHandler) undoAction).setContext(oldUndoContext);
				((OperationHistoryActionHandler) redoAction).setContext(oldUndoContext);

				oldUndoContext = null;
			}
		}
		
		// Type 3 forces the SQL text to be redrawn.
		if (executeAction.type == 3) {
			executeAction.sqlEditor.getSqlTextViewer().invalidateTextPresentation();
		}
		
		styledText.setFocus();
		
		// Contributor and schema combo are refreshed only when this editor is the active one.
		if (WorkbenchManager.getActiveEditor().equals(executeAction.sqlEditor)) {
			executeAction.sqlEditor.getEditorSite().getActionBarContributor().setActiveEditor(executeAction.sqlEditor);
			
			// Manually reset the schema portion of the combo box.
			executeAction.sqlEditor.schemaCombo.setText(executeAction.sqlEditor.getSession().getSchema());
		}
	}

}
