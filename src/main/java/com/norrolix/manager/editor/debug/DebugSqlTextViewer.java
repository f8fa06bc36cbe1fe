/*
 * Shows read-only SQL source in a debugger form and marks debug state on it. The constructor puts
 * a debug ruler column first on the composite ruler, accepts dropped call text and turns it into
 * form.addCallSql calls, and maps Alt+B to toggling a breakpoint and Alt+R to reloading the
 * object's DDL. The popup menu is rebuilt here, and its items are enabled each time it opens,
 * based on objSymbol and form.isInited(). setDebugLine paints the current line's style ranges and
 * records them in debugLineMap, so removeDebugLine can later clear every painted line.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.ObjectChooseDialog;
import com.norrolix.manager.model.DebugDatabaseObject;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.manager.model.Variable;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.texteditor.FindReplaceAction;

public class DebugSqlTextViewer extends SqlTextViewer {
	/**
	 * Owning debug form; it supplies the session, the current viewer, tabs, call SQL and both
	 * variable tables used below.
	 */
	private DebugForm form;
	private DebugRulerColumn debugRulerColumn;
	private DebugTextViewerConfiguration viewerConfiguration;
	/**
	 * Object whose DDL refreshMethod reloads; while it is null, refresh does nothing.
	 */
	private DebugDatabaseObject debugDatabaseObject;
	private CompositeRuler debugVerticalRuler;
	/**
	 * Compared with "DEBUG" in both menu listeners; only that value can make the editing actions
	 * enabled.
	 */
	private String objSymbol;
	/**
	 * Only stored and returned here.
	 */
	private boolean needCloseAfterFinish;
	// 行号 -> 调试行样式
	private Map<Integer, DebugLineStyleRange> debugLineMap = new HashMap<Integer, DebugLineStyleRange>();

	public DebugSqlTextViewer(final DebugForm form, Composite parent, String objSymbol) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT, true);
		this.form = form;
		this.objSymbol = objSymbol;
		this.getTextWidget().setEditable(false);
		// The cast requires the superclass's vertical ruler to be a CompositeRuler, or
		// construction fails with ClassCastException.
		debugVerticalRuler = (CompositeRuler) this.getVerticalRuler();
		debugRulerColumn = new DebugRulerColumn(form);
		debugRulerColumn.setForeground(ColorFactory.getColor(120, 120, 120));
		// Index 0 places the debug column ahead of any other ruler column.
		debugVerticalRuler.addDecorator(0, debugRulerColumn);
		this.setHightlightCurrentLine(true, new RGB(232, 242, 254));
		final StyledText styledText = this.getTextWidget();

		// 拖动
		DropTarget target = new DropTarget(styledText, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		// Only text transfer is registered, so event.data in drop carries dropped text.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {

			@Override
			public void drop(DropTargetEvent event) {
				// Each dropped line is handled on its own; a line counts only when, after
				// trimming, it ends with ");".
				String text = StringUtil.trimToEmpty(event.data.toString());
				String[] sqls = text.split(StringUtil.LINE_SEPARATOR);
				for (String sql : sqls) {
					sql = StringUtil.trimToEmpty(sql);
					if (!sql.endsWith(");")) {
						continue;
					}
					// Matches the literal template text. Prefix and suffix are cut off, "." tokens
					// are dropped and the rest is re-joined with spaces. A call is added with no
					// parameters only when re-lexing gives exactly two tokens.
					if (sql.startsWith("select|call") && sql.endsWith(".ProcedureName|FunctionName();")) {
						sql = sql.substring("select|call".length(), sql.lastIndexOf(".ProcedureName|FunctionName();"));
						List<String> lexItems = StringUtil.lex(sql, true, true, true);
						sql = "";
						for (String item : lexItems) {
							if (StringUtil.equals(item, ".")) {
								continue;
							}
							sql += item + " ";
						}
						lexItems = StringUtil.lex(sql, true, true, false);
						if (lexItems.size() == 2) {
							form.addCallSql(lexItems.get(0), lexItems.get(1), null, null);
						}
					} else if (sql.startsWith("call") || sql.startsWith("select")) {
						// Tokens after the leading keyword, up to the first "(", are joined with
						// spaces and "." tokens are skipped. objName thus becomes a
						// space-separated list of name parts.
						String objName = "";
						List<String> lexItems = StringUtil.lex(sql, true, true, true);
						for (int i = 1; i < lexItems.size(); i++) {
							if (StringUtil.equalsIgnoreCase(lexItems.get(i), "(")) {
								break;
							}
							if (StringUtil.equals(lexItems.get(i), ".")) {
								continue;
							}
							objName += lexItems.get(i) + " ";
						}
						List<String> paramList = new ArrayList<String>();
						// Parameters come from the text between the first '(' and the first ')';
						// if either is missing, the list stays empty.
						int left = sql.indexOf('(');
						int right = sql.indexOf(')');
						if (left != -1 && right != -1) {
							String paramSql = sql.substring(left + 1, right);
							String[] paramNames = StringUtil.trimToEmpty(paramSql).isEmpty() ? new String[0] : paramSql.split(",");
							for (String name : paramNames) {
								// The first character of each parameter is dropped, so ":a"
								// becomes "a". The text is not trimmed first, so ", :b" would
								// yield " :b" minus its first char, ":b". An empty "()" yields no
								// parameters.
								paramList.add(name.substring(1));
							}
						}
						// Two name parts give a call with a null third argument, three parts fill
						// all three; any other count drops the line.
						lexItems = StringUtil.lex(objName, true, true, false);
						if (lexItems.size() == 2) {
							form.addCallSql(lexItems.get(0), lexItems.get(1), null, paramList);
						} else if (lexItems.size() == 3) {
							form.addCallSql(lexItems.get(0), lexItems.get(1), lexItems.get(2), paramList);
						}
					}
				}
			}
		});

		styledText.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent e) {
				try {
					if (e.stateMask == SWT.ALT && e.keyCode == 'b') {
						StyledText st = form.getCurDebugSqlTextViewer().getTextWidget();
						int lineNum = st.getLineAtOffset(st.getCaretOffset());
						getPlsqlDebugRulerColumn().addOrRemoveBreakPoint(lineNum + 1, true);
					}
					// Refresh by keyboard works only while the form is not yet initialised.
					if (!form.isInited() && e.keyCode != SWT.F11 && e.stateMask == SWT.ALT && e.keyCode == 'r') {
						refreshMethod();
					}
				} catch (Throwable t) {
					// Errors from either shortcut are shown in a dialog instead of escaping the
					// key listener.
					ExceptionDialog.showException(WorkbenchManager.getActiveShell(), null, t, true);
				}
			}
		});
		MenuManager popupMenuManager = this.getPopupMenuManager(false);
		FindReplaceAction findReplaceAction = (FindReplaceAction) form.getDebugEditor().getFindRepaceAction();
		// The find/replace entry is appended only when the editor provides one.
		if (findReplaceAction != null) {
			popupMenuManager.add(new Separator());
			popupMenuManager.add(findReplaceAction);
		}
	}

	public String getObjSymbol() {
		return objSymbol;
	}

	public DebugRulerColumn getPlsqlDebugRulerColumn() {
		return debugRulerColumn;
	}

	/**
	 * Copies the area at (x, y) to the widget origin over the widget's full bounds, with x and y
	 * taken as given; always returns null.
	 */
	public Item scrollDown(int x, int y) {
		Rectangle rect = getTextWidget().getBounds();
		getTextWidget().scroll(0, 0, x, y, rect.width, rect.height, true);
		return null;
	}

	/**
	 * Same as scrollDown but with the source y negated; always returns null.
	 */
	public Item scrollUp(int x, int y) {
		Rectangle rect = getTextWidget().getBounds();
		getTextWidget().scroll(0, 0, x, -y, rect.width, rect.height, true);
		return null;
	}

	protected void init() {
		// The superclass setup runs first, then this viewer's configuration is applied on top of
		// it.
		super.init();
		viewerConfiguration = new DebugTextViewerConfiguration(this);
		this.configure(viewerConfiguration);
	}

	/**
	 * Returns false to the superclass hook; dropped text is handled by the drop target installed
	 * in the constructor.
	 */
	protected boolean enableDND() {
		return false;
	}

	public void buildDefaultPopupMenu(MenuManager menuManager) {
		// Clears the menu so repeated calls rebuild it instead of appending duplicates.
		menuManager.removeAll();

		final HighlightTextViewer.UndoAction undoAction = new HighlightTextViewer.UndoAction(this);
		final HighlightTextViewer.RedoAction redoAction = new HighlightTextViewer.RedoAction(this);

		final HighlightTextViewer.CutAction cutAction = new HighlightTextViewer.CutAction(this);
		final HighlightTextViewer.CopyAction copyAction = new HighlightTextViewer.CopyAction(this);
		final HighlightTextViewer.PasteAction pasteAction = new HighlightTextViewer.PasteAction(this);
		final HighlightTextViewer.DeleteAction deleteAction = new HighlightTextViewer.DeleteAction(this);
		final HighlightTextViewer.SelectAllAction selectAllAction = new HighlightTextViewer.SelectAllAction(this);

		final AddCancelBreakPointAction addCancelBreakPointAction = new AddCancelBreakPointAction();
		final AddMethodAction addMethodAction = new AddMethodAction();
		final RefreshMethodAction refreshMethodAction = new RefreshMethodAction();
		final AddWatchAction addWatchAction = new AddWatchAction();

		final SqlTextViewer.FormatAction formatAction = new SqlTextViewer.FormatAction(this);
		final SqlTextViewer.RemoveBlockCommentAction removeBlockCommentAction = new SqlTextViewer.RemoveBlockCommentAction(this);
		final SqlTextViewer.LineCommentAction lineCommentAction = new SqlTextViewer.LineCommentAction(this);
		final SqlTextViewer.AddBlockCommentAction addBlockCommentAction = new SqlTextViewer.AddBlockCommentAction(this);
		final HighlightTextViewer.IncreaseIndentAction increaseIndentAction = new HighlightTextViewer.IncreaseIndentAction(this);
		final HighlightTextViewer.ReduceIndentAction reduceIndentAction = new HighlightTextViewer.ReduceIndentAction(this);
		final SqlTextViewer.ToUpperCaseAction toUpperCaseAction = new SqlTextViewer.ToUpperCaseAction(this);
		final SqlTextViewer.ToLowerCaseAction toLowerCaseAction = new SqlTextViewer.ToLowerCaseAction(this);

		final HighlightTextViewer.DeleteLineAction deleteLineAction = new HighlightTextViewer.DeleteLineAction(this, this);
		final HighlightTextViewer.MoveLineAction moveLineUpAction = new HighlightTextViewer.MoveLineAction(this, this, true);
		final HighlightTextViewer.MoveLineAction moveLineDownAction = new HighlightTextViewer.MoveLineAction(this, this, false);

		// 1. 级联菜单
		MenuManager sqlScriptMenu = new MenuManager(Messages.getMessage("manager.editor.debug.debug_sql_text_viewer.sql_script"), "SqlScriptMenu");
		// 2. 填充弹出菜单
		menuManager.add(addCancelBreakPointAction);
		menuManager.add(new Separator());
		menuManager.add(addMethodAction);
		menuManager.add(refreshMethodAction);
		menuManager.add(new Separator());
		menuManager.add(addWatchAction);
		menuManager.add(new Separator());
		menuManager.add(cutAction);
		menuManager.add(copyAction);
		menuManager.add(pasteAction);
		menuManager.add(deleteAction);
		menuManager.add(new Separator());
		menuManager.add(selectAllAction);
		menuManager.add(new Separator());

		// 3. 填充级联菜单
		sqlScriptMenu.add(undoAction);
		sqlScriptMenu.add(redoAction);
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(increaseIndentAction);
		sqlScriptMenu.add(reduceIndentAction);
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(formatAction);
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(lineCommentAction);
		sqlScriptMenu.add(addBlockCommentAction);
		sqlScriptMenu.add(removeBlockCommentAction);
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(toUpperCaseAction);
		sqlScriptMenu.add(toLowerCaseAction);
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(deleteLineAction);
		sqlScriptMenu.add(moveLineUpAction);
		sqlScriptMenu.add(moveLineDownAction);

		// 4.1 将级联菜单添加到弹出菜单
		menuManager.add(sqlScriptMenu);

		// 4.2设置弹出菜单待显示时的动作
		menuManager.addMenuListener(new IMenuListener() {

			// Runs each time the popup opens, so enablement follows the current selection, text
			// and form state.
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				boolean init = form.isInited();
				// Editing is allowed only for the "DEBUG" viewer before the form is initialised.
				// Inside that branch init is false, so the extra !init terms never change the
				// result.
				boolean editable = StringUtil.equals(objSymbol, "DEBUG") && !init;
				boolean isSelectedEmpty = StringUtil.isEmpty(getTextWidget().getSelectionText());
				boolean isTextEmpty = StringUtil.isEmpty(getTextWidget().getText());

				if (editable) {
					addCancelBreakPointAction.setEnabled(!isTextEmpty);
					addMethodAction.setEnabled(true);
					refreshMethodAction.setEnabled(false);
					undoAction.setEnabled(!init && getUndoManager().undoable());
					redoAction.setEnabled(!init && getUndoManager().redoable());
					cutAction.setEnabled(!isSelectedEmpty && !init);
					copyAction.setEnabled(!isSelectedEmpty && !init);
					pasteAction.setEnabled(!init);
					deleteAction.setEnabled(!isSelectedEmpty && !init);
					selectAllAction.setEnabled(true);
				} else {
					// Read-only case: copy and select-all stay available, and refresh is enabled
					// only while the form is not initialised.
					addCancelBreakPointAction.setEnabled(!isTextEmpty);
					addMethodAction.setEnabled(true);
					refreshMethodAction.setEnabled(!init);
					undoAction.setEnabled(false);
					redoAction.setEnabled(false);
					cutAction.setEnabled(false);
					copyAction.setEnabled(true);
					pasteAction.setEnabled(false);
					deleteAction.setEnabled(false);
					selectAllAction.setEnabled(true);
				}
				// A watch needs selected text to use as the variable name.
				if (StringUtil.isNotEmpty(getTextWidget().getSelectionText())) {
					addWatchAction.setEnabled(true);
				} else {
					addWatchAction.setEnabled(false);
				}
			}
		});

		// 4.3设置级联菜单待显示时的动作
		sqlScriptMenu.addMenuListener(new IMenuListener() {

			// Repeats the editable test for the submenu, since it opens separately from the popup.
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				boolean init = form.isInited();
				boolean editable = StringUtil.equals(objSymbol, "DEBUG") && !init;
				boolean isSelectedEmpty = StringUtil.isEmpty(getTextWidget().getSelectionText());

				// When editable, the block comment and case actions also need a selection; the
				// others need only editable.
				if (editable) {
					increaseIndentAction.setEnabled(!init);
					reduceIndentAction.setEnabled(!init);
					formatAction.setEnabled(!init);
					lineCommentAction.setEnabled(!init);
					removeBlockCommentAction.setEnabled(!init && !isSelectedEmpty);
					addBlockCommentAction.setEnabled(!init && !isSelectedEmpty);
					toUpperCaseAction.setEnabled(!init && !isSelectedEmpty);
					toLowerCaseAction.setEnabled(!init && !isSelectedEmpty);
					deleteLineAction.setEnabled(!init);
					moveLineUpAction.setEnabled(!init);
					moveLineDownAction.setEnabled(!init);
				} else {
					increaseIndentAction.setEnabled(false);
					reduceIndentAction.setEnabled(false);
					formatAction.setEnabled(false);
					lineCommentAction.setEnabled(false);
					removeBlockCommentAction.setEnabled(false);
					addBlockCommentAction.setEnabled(false);
					toUpperCaseAction.setEnabled(false);
					toLowerCaseAction.setEnabled(false);
					deleteLineAction.setEnabled(false);
					moveLineUpAction.setEnabled(false);
					moveLineDownAction.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Menu form of the Alt+B shortcut, with the same 1-based caret line and the same ruler call.
	 */
	class AddCancelBreakPointAction extends Action {
		public AddCancelBreakPointAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_sql_text_viewer.add_delete_breakpoint")); //$NON-NLS-1$
			this.setAccelerator(SWT.ALT | 'B');
		}

		public void run() {
			StyledText st = form.getCurDebugSqlTextViewer().getTextWidget();
			int lineNum = st.getLineAtOffset(st.getCaretOffset());
			getPlsqlDebugRulerColumn().addOrRemoveBreakPoint(lineNum + 1, true);
		}
	}

	// add method
	class AddMethodAction extends Action {
		public AddMethodAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_sql_text_viewer.open_object"));
			this.setAccelerator(SWT.ALT | 'O');
		}

		public void run() {
			addMethod();
		}
	}

	/**
	 * Opens the object chooser, prefilled with the selected text. Each chosen object opens a tab
	 * in the form by schema and name. A cancelled dialog, or a null or empty result, changes
	 * nothing.
	 */
	private void addMethod() {
		String selectText = getTextWidget().getSelectionText();
		ObjectChooseDialog dialog = new ObjectChooseDialog(Display.getDefault().getActiveShell(), form.session, 60, selectText);
		if (dialog.open() == IDialogConstants.OK_ID) {
			QueryObject[] objects = dialog.getQueryObject();
			if (objects == null || objects.length == 0) {
				return;
			}
			for (QueryObject object : objects) {
				form.addTabItem(object.getObjectSchemaName(), object.getObjectName());
			}
		}
	}

	class RefreshMethodAction extends Action {
		public RefreshMethodAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_sql_text_viewer.refresh_object"));
			this.setAccelerator(SWT.ALT | 'R');
		}

		public void run() {
			refreshMethod();
		}
	}

	/**
	 * Replaces the whole text with the DDL the form returns for debugDatabaseObject, then
	 * refreshes the viewer.
	 */
	private void refreshMethod() {
		if (debugDatabaseObject != null) {
			String debugSql = form.getObjDDL(debugDatabaseObject.getDatabaseObject());
			this.getTextWidget().setText(debugSql);
			this.refresh();
		}
	}

	// add watch
	class AddWatchAction extends Action {
		public AddWatchAction() {
			this.setText(Messages.getMessage("manager.editor.debug.debug_sql_text_viewer.add_watch"));
			this.setAccelerator(SWT.ALT | 'W');
		}

		public void run() {
			addWatch();
		}
	}

	/**
	 * Builds a watch from the trimmed selection. If the variable table already has a variable of
	 * that name, its state is copied in through reset. If the watch table already holds that name,
	 * nothing is added, so names stay unique there. Both tables' elements are cast to Variable.
	 */
	private void addWatch() {
		String text = getTextWidget().getSelectionText();
		Variable var = new Variable();
		var.setName(StringUtil.trimToEmpty(text));
		var.clean();
		Object[] tmpItems = form.getDebugBottomTabFolder().getVariableTv().getElements();
		if (tmpItems != null && tmpItems.length > 0) {
			for (Object tmpObj : tmpItems) {
				if (StringUtil.equals(((Variable) tmpObj).getName(), var.getName())) {
					var.reset((Variable) tmpObj);
					break;
				}
			}
		}

		tmpItems = form.getDebugBottomTabFolder().getViewVariableTv().getElements();
		if (tmpItems != null && tmpItems.length > 0) {
			for (Object tmpObj : tmpItems) {
				if (StringUtil.equals(((Variable) tmpObj).getName(), var.getName())) {
					return;
				}
			}
		}

		form.getDebugBottomTabFolder().getViewVariableTv().add(var);
	}

	public boolean isNeedCloseAfterFinish() {
		return needCloseAfterFinish;
	}

	public void setNeedCloseAfterFinish(boolean needCloseAfterFinish) {
		this.needCloseAfterFinish = needCloseAfterFinish;
	}

	public DebugDatabaseObject getDebugDatabaseObject() {
		return debugDatabaseObject;
	}

	public void setDebugDatabaseObject(DebugDatabaseObject debugDatabaseObject) {
		this.debugDatabaseObject = debugDatabaseObject;
	}

	public DebugForm getDebugForm() {
		return form;
	}

	public CompositeRuler getDebugVerticalRuler() {
		return debugVerticalRuler;
	}

	// code format
	protected String format(String text) {
		// Delegates to SQLFormatter for the superclass's format action.
		return SQLFormatter.format(text);
	}

	/**
	 * 设置当前调试的行
	 * 
	 * @param lineNum
	 * @param isTopStack
	 * @param focus
	 */
	public void setDebugLine(int lineNum, boolean isTopStack, boolean focus) {
		// lineNum is 1-based: 0 or a value past the line count is ignored, and line N maps to
		// widget line N - 1.
		StyledText sourceText = getTextWidget();
		// 判断lineNum的有效性
		if (lineNum == 0 || lineNum > sourceText.getLineCount()) {
			return;
		}
		int start = sourceText.getOffsetAtLine(lineNum - 1);
		int length = sourceText.getLine(lineNum - 1).length();

		StyleRange[] styleRanges = sourceText.getStyleRanges(start, length);
		// Only existing style ranges on the line are recoloured, so a line without styled text
		// gets no highlight and no map entry. The top stack frame gets the first colour, other
		// frames the second. A later call for the same line replaces its map entry.
		if (styleRanges.length > 0) {
			for (StyleRange tmpStyleRange : styleRanges) {
				if (isTopStack) {
					tmpStyleRange.background = ColorFactory.getColor(new RGB(198, 219, 174));
				} else {
					tmpStyleRange.background = ColorFactory.getColor(new RGB(219, 235, 204));
				}
			}
			DebugLineStyleRange curDebugLineStyleRange = new DebugLineStyleRange(start, length, styleRanges);
			setStyleRanges(sourceText, curDebugLineStyleRange);
			debugLineMap.put(Integer.valueOf(lineNum), curDebugLineStyleRange);
		}

		if (focus) {
			try {
				ILineRange visibleLines = JFaceTextUtil.getVisibleModelLines(this);
				int totalLineNum = sourceText.getLineCount();
				if (lineNum > visibleLines.getStartLine() && lineNum < (visibleLines.getStartLine() + visibleLines.getNumberOfLines())) {
					// 当前位置可见，不需要滚动
					sourceText.setSelection(sourceText.getOffsetAtLine(lineNum - 1));
				} else {
					// 当前位置不可见，滚动至可见位置
					if ((visibleLines.getNumberOfLines() / 2 + lineNum) > totalLineNum) {
						sourceText.setSelection(sourceText.getOffsetAtLine(totalLineNum - 1));
					} else {
						sourceText.setSelection(sourceText.getOffsetAtLine((lineNum - 1) + visibleLines.getNumberOfLines() / 2));
					}
					sourceText.setSelection(sourceText.getOffsetAtLine(lineNum - 1));
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Nulls the background on every recorded range and reapplies it, then clears the map. The
	 * offsets recorded by setDebugLine are reused as stored.
	 */
	public void removeDebugLine() {
		DebugLineStyleRange curDebugLineStyleRange;
		for (int lineNum : debugLineMap.keySet()) {
			curDebugLineStyleRange = debugLineMap.get(lineNum);
			StyledText sourceText = getTextWidget();
			for (StyleRange tmpStyleRange : curDebugLineStyleRange.getRanges()) {
				tmpStyleRange.background = null;
			}
			setStyleRanges(sourceText, curDebugLineStyleRange);
		}
		debugLineMap.clear();
	}

	/**
	 * StyledText expects the ranges as a flat array of start and length pairs. Ranges at 40 length
	 * 6 and 47 length 3 become {40, 6, 47, 3}. The pairs are applied over the recorded line span.
	 */
	private void setStyleRanges(StyledText sourceText, DebugLineStyleRange debugLineStyleRange) {
		StyleRange[] styleRanges = debugLineStyleRange.getRanges();
		int[] rangesArr = new int[styleRanges.length * 2];
		for (int i = 0; i < styleRanges.length; i++) {
			rangesArr[i * 2] = styleRanges[i].start;
			rangesArr[(i * 2) + 1] = styleRanges[i].length;
		}
		sourceText.setStyleRanges(debugLineStyleRange.getStart(), debugLineStyleRange.getLength(), rangesArr, styleRanges);
	}

}
