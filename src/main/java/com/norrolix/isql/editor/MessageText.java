/*
 * A read-only styled text panel that shows the messages from running SQL in an SqlEditor. The
 * buildErrorText and parseSuccessTextForEt methods build HTML-like strings with links. setText and
 * append display them, trim them to maxSize and then style them. openLink turns a clicked href
 * into a reconnect, an ET dialog or a selection range in the editor. Modify and selection
 * listeners enable the copy, clear and select-all actions, and inner adapters expose the selection
 * and text search to JFace. setSqlEditor must be called before openLink runs, because openLink
 * dereferences sqlEditor.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dialog.EtDialog;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.tool.action.ClearAction;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.SelectAllAction;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * 消息面板
 */
public class MessageText extends HtmlText {
	/**
	 * 消息中对超出定长的要进行截断的通知文本
	 */
	private String messageCut = Messages.getMessage("isql.editor.message_text.message_overflow_will_be_cut");

	/**
	 *消息面板关联的SQL编辑器
	 */
	private SqlEditor sqlEditor;

	private MenuManager popupMenuManager;

	/**
	 * 最大文本长度
	 */
	private int maxSize = 10000;

	/**
	 * The three actions start disabled in init and are later toggled by textChanged and
	 * selectionChanged.
	 */
	private CopyAction copyAction = new MessageCopyAction();

	private ClearAction clearAction = new MessageClearAction();

	private SelectAllAction selectAllAction = new MessageSelectAllAction();

	private ISelectionProvider selectionProvider = new SelectionProvider();

	private MessageTextFindReplaceTarget findReplaceTarget = new MessageTextFindReplaceTarget();

	public MessageText(Composite parent) {
		this(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT);
	}

	/**
	 * 构造函数
	 *
	 * @param parent 父界面组件
	 * @param style 界面样式
	 *
	 */
	public MessageText(Composite parent, int style) {
		super(parent, style);
		this.init();
	}

	/**
	 * Runs once from the constructor, after the widget exists, so the listeners can be attached
	 * here.
	 */
	protected void init() {
		setEditable(false);
		setUnderlineForHyperlink(true);
		setLineSpacing(3);

		addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes false so that handling a selection event does not send a second selection
				// event.
				selectionChanged(false);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		this.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				textChanged();
			}
		});

		// The panel is empty at this point, so none of the actions has anything to act on yet.
		copyAction.setEnabled(false);
		clearAction.setEnabled(false);
		selectAllAction.setEnabled(false);
	}

	public void setSqlEditor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}

	/**
	 * @return the popup menu manager
	 */
	public MenuManager getPopupMenuManager() {
		return this.popupMenuManager;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void selectionChanged() {
		selectionChanged(true);
	}

	/**
	 * With sendEvent true, the widget's sendSelectionEvent is invoked reflectively by name before
	 * the copy action's state is refreshed.
	 */
	public void selectionChanged(boolean sendEvent) {
		if (sendEvent) {
			ReflectUtil.executeMethod(this, "sendSelectionEvent");
		}
		// Copy is enabled only when some text is selected.
		copyAction.setEnabled(this.getSelectionCount() > 0);
	}

	/**
	 * Called on every modification, including clear, so all three actions turn off once the
	 * character count drops to 0.
	 */
	public void textChanged() {
		boolean hasText = this.getCharCount() > 0;
		copyAction.setEnabled(hasText);
		selectAllAction.setEnabled(hasText);
		clearAction.setEnabled(hasText);
	}

	@Override
	public void setSelection(int start, int end) {
		super.setSelection(start, end);
		// Programmatic selections also notify selection listeners and refresh the copy action.
		selectionChanged();
	}

	/**
	 * 设置文本，超出最大长度时截断并追加截断提示
	 *
	 * @param text
	 *            the new text
	 * @param styled
	 *            是否显示样式
	 */
	@Override
	public void setText(String text, boolean styled) {
		if (styled) {
			// The length limit below is checked against the result of parseText, not the raw
			// input.
			text = parseText(text);
		}
		if (text.length() > maxSize) {
			// Example: with maxSize 10000 and 12000 chars, the first 10000 are kept and then a
			// line separator and the overflow notice are added, so the shown text is longer than
			// maxSize.
			text = text.substring(0, maxSize);
			text += StringUtil.LINE_SEPARATOR + messageCut;
		}
		// Sets the text with styling off, then styles it separately from offset 0 below.
		super.setText(text, false);
		if (styled) {
			// 应用样式
			try {
				// Any failure while styling is swallowed, so the text stays visible without
				// styles.
				addStyle(0);
			} catch (Throwable t) {
			}
		}
		// Puts the caret at the end of the text.
		this.setSelection(getText().length());
	}

	/**
	 * 追加文本 在 append 操作中提供了显示的定长控制
	 *
	 * @param text
	 *            要追加的字符串
	 * @param styled
	 *            是否显示样式
	 */
	@Override
	public void append(String text, boolean styled) {
		if (styled) {
			text = parseText(text);
		}
		int offset = this.getCharCount();
		int len = offset + text.length();
		// Example: with maxSize 10000, 9500 chars shown and 800 appended, 10300 > 10000, so the
		// panel then holds only the new 800 chars. The new text itself is not truncated.
		if (len > maxSize) {
			super.setText(text, false);
			// The old content is gone, so styling must start at 0 rather than at the former end.
			offset = 0;
		} else {
			super.append(text, false);
		}

		if (styled) {
			// 应用样式
			try {
				// offset is where the new text begins, so addStyle styles only the appended part.
				addStyle(offset);
			} catch (Throwable t) {
			}
		}
		this.setSelection(getText().length());
	}

	/**
	 * 构建出错文本
	 *
	 * @param errorText
	 *            错误文本
	 * @param start
	 *            起始位置
	 * @param end
	 *            结束位置
	 *
	 */
	public String buildErrorText(String errorText, int start, int end) {
		if (errorText == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html>");
		// A negative start means there is no link. Otherwise the href "start:end" (for example
		// "10:25") is parsed back by openLink into a selection in the editor.
		if (start >= 0) {
			buffer.append("<a href=\"").append(start).append(':').append(end).append("\">");
		}
		buffer.append(buildErrorText(errorText));
		if (start >= 0) {
			buffer.append("</a>");
		}
		buffer.append("</html>");
		return buffer.toString();
	}

	/**
	 * 生成错误消息
	 *
	 * @param errorText
	 *            错误文本
	 * @param sqlNum
	 *            SQL序号
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 *
	 */
	public String buildErrorText(String errorText, String sqlNum, int start, int end) {
		// Same as the full form with no hyperlink and an empty print message.
		return buildErrorText(errorText, sqlNum, start, end, null, "");
	}

	/**
	 * 生成错误消息
	 *
	 * @param errorText
	 *            错误文本
	 * @param sqlNum
	 *            SQL序号
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param hyperLink
	 *            超链接
	 *
	 */
	public String buildErrorText(String errorText, String sqlNum, int start, int end, String hyperLink) {
		return buildErrorText(errorText, sqlNum, start, end, hyperLink, "");
	}

	/**
	 * 生成错误消息
	 *
	 * @param errorText
	 *            错误文本
	 * @param sqlNum
	 *            SQL序号
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param hyperLink
	 *            超链接
	 * @param printMsg
	 *            打印消息
	 *
	 */
	public String buildErrorText(String errorText, String sqlNum, int start, int end, String hyperLink,
			String printMsg) {

		if (errorText == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html>");
		// 显示sql执行失败
		buffer.append("<p>").append(Messages.getMessage("isql.editor.message_text.execute_fail")).append("</p>"); //isql.editor.message_text.execute_fail
		// sqlNum "2-3" passes on the hyphen test and "3" passes as a non-negative integer. "-1"
		// has its hyphen at index 0, so it is parsed, gives -1 and skips the block. A value with
		// no hyphen past index 0 that is not a number throws NumberFormatException.
		if (sqlNum.indexOf("-") > 0 || Integer.parseInt(sqlNum) >= 0) {
			buffer.append("<p>(</p>");
			if (start >= 0) {
				// SQL序号链接到开始位置
				buffer.append("<a href=\"").append(start).append(':').append(end).append("\">");
			}
			buffer.append("<font color=\"000080\">")
					.append(Messages.getMessage("isql.editor.message_text.sql", new Object[] { sqlNum })).append("</font>");//isql.editor.message_text.sql
			if (start >= 0) {
				buffer.append("</a>");
			}
			buffer.append("<p>)</p>");
		}
		buffer.append("<br/>");
		if (StringUtil.isNotEmpty(printMsg)) {
			buffer.append("<p>").append(printMsg).append("</p>");
		}
		buffer.append(buildErrorText(errorText));
		// hyperLink is used both as the href and as the visible text, and clicking it passes it to
		// openLink.
		if (StringUtil.isNotEmpty(hyperLink)) {
			buffer.append("<a href=\"").append(hyperLink).append("\">");
			buffer.append("<font color=\"000080\">").append(hyperLink).append("</font>").append("</a>");
		}
		buffer.append("</html>");
		return buffer.toString();
	}

	/**
	 * 解析 et语句
	 *
	 * @param orgMsg
	 *            原始消息
	 * @param executeId
	 *            执行语句Id
	 *
	 */
	public String parseSuccessTextForEt(String orgMsg, Object executeId) {
		return parseSuccessTextForEt(orgMsg, executeId, null);
	}

	/**
	 * 解析 et语句
	 *
	 * @param orgMsg
	 *            原始消息
	 * @param executeId
	 *            执行语句Id
	 * @param warning
	 *            警告信息，可空
	 *
	 */
	public String parseSuccessTextForEt(String orgMsg, Object executeId, String warning) {
		if (orgMsg == null) {
			return null;
		}
		// Everything after the last colon is dropped. Example: "Rows affected: 5" with id 42 gives
		// "<p>Rows affected:</p>" followed by a link with href "ET(42)" and text "42". A message
		// with no colon is returned unchanged, without HTML.
		int idx = orgMsg.lastIndexOf(":");
		if (idx == -1) {
			return orgMsg;
		}
		orgMsg = orgMsg.substring(0, idx + 1);
		String msg = new StringBuilder("<html>")
				.append(StringUtil.isEmpty(warning) ? "" : (buildWarningText(warning) + "<br/>"))//
				.append("<p>").append(orgMsg).append("</p>")//
				.append("<a href=\"ET(").append(executeId).append(")\">").append(executeId)//
				.append("</a></html>").toString();
		return msg;
	}

	public void openLink(String href) {
		// The reconnect href is checked first and returns before the session is touched.
		if (IMessageProcessor.MESSAGE_RECONNECT.equals(href)) {
			sqlEditor.connect();
			return;
		}

		// Makes the editor's session current before the ET dialog opens or a range is selected.
		SessionContext.setCurrentSession(sqlEditor.getSession());
		if (href.startsWith("ET")) { //$NON-NLS-1$
			try {
				new EtDialog(getShell(), href).open();
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("isql.editor.message_text.sql_et_error"), e);
			}
			return;
		}

		int colonIndex = href.indexOf(':');
		if (colonIndex == -1) {
			return;
		}
		// A href such as "10:25" selects offsets 10 to 25. A href with a colon but non-numeric
		// parts makes parseInt throw.
		int begin = Integer.parseInt(href.substring(0, colonIndex));
		int end = Integer.parseInt(href.substring(colonIndex + 1));
		try {
			// Errors from the selection, such as offsets out of range, are ignored, and the
			// presentation is still invalidated below.
			sqlEditor.getSqlTextViewer().getTextWidget().setSelection(begin, end);
		} catch (Throwable t) {
		}
		sqlEditor.getSqlTextViewer().invalidateTextPresentation();
	}

	/**
	 * @return the copyAction
	 */
	public CopyAction getCopyAction() {
		return copyAction;
	}

	class MessageCopyAction extends CopyAction {

		public MessageCopyAction() {
			// Gives the action the text editor's standard copy id.
			setId(ITextEditorActionConstants.COPY);
		}

		@Override
		public void run() {
			MessageText.this.copy();
		}
	}

	class MessageSelectAllAction extends SelectAllAction {

		public MessageSelectAllAction() {
			super();
			// Gives the action the text editor's standard select-all id.
			setId(ITextEditorActionConstants.SELECT_ALL);
		}

		@Override
		public void run() {
			MessageText.this.selectAll();
		}
	}

	/**
	 * Clears the panel, which fires the modify listener and disables the actions through
	 * textChanged.
	 */
	class MessageClearAction extends ClearAction {

		public MessageClearAction() {
			super();
		}

		@Override
		public void run() {
			MessageText.this.clear();
		}
	}

	/**
	 * @return the selectAllAction
	 */
	public SelectAllAction getSelectAllAction() {
		return selectAllAction;
	}

	/**
	 * @return the clearAction
	 */
	public ClearAction getClearAction() {
		return clearAction;
	}

	/**
	 * @return the selectionProvider
	 */
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	/**
	 * Adapts SWT widget selection to the JFace selection protocol. Each JFace listener is wrapped
	 * in an SWT listener, and the map keeps that wrapper so it can be removed later.
	 */
	class SelectionProvider implements ISelectionProvider {
		private Map<ISelectionChangedListener, SelectionListener> selectionListenerMap = new HashMap<ISelectionChangedListener, SelectionListener>();

		public void addSelectionChangedListener(final ISelectionChangedListener listener) {
			SelectionListener selectionListener = new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The selection range point holds the offset in x and the length in y, which
					// matches the TextSelection(offset, length) arguments.
					Point point = getSelectionRange();
					listener.selectionChanged(
							new SelectionChangedEvent(SelectionProvider.this, new TextSelection(point.x, point.y)));
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			};
			selectionListenerMap.put(listener, selectionListener);
			MessageText.this.addSelectionListener(selectionListener);
		}

		public ISelection getSelection() {
			Point point = getSelectionRange();
			return new TextSelection(point.x, point.y);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			// For a listener that was never added, the map returns null, and SWT rejects a null
			// listener with an exception.
			MessageText.this.removeSelectionListener(selectionListenerMap.remove(listener));
		}

		public void setSelection(ISelection selection) {
			if (selection.isEmpty()) {
				MessageText.this.setSelection(0, 0); // clear selection
			} else if (selection instanceof TextSelection) {
				// Converts offset plus length into the start and end that setSelection expects.
				// Selections that are neither empty nor TextSelection change nothing but still
				// notify.
				MessageText.this.setSelection(((TextSelection) selection).getOffset(),
						((TextSelection) selection).getOffset() + ((TextSelection) selection).getLength());
			}
			selectionChanged();
		}
	}

	/**
	 * @return the findReplaceTarget
	 */
	public IFindReplaceTarget getFindReplaceTarget() {
		return findReplaceTarget;
	}

	class MessageTextFindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension3 {

		public boolean canPerformFind() {
			// A search is possible only when the panel has text.
			if (getCharCount() > 0) {
				return true;
			}
			return false;
		}

		public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive,
				boolean wholeWord) {
			return findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord, false);
		}

		public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive,
				boolean wholeWord, boolean regExSearch) {
			// Searches a fresh Document built from the widget text, so match offsets equal widget
			// offsets.
			FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(new Document(getText()));
			IRegion matchRegion = null;
			try {
				matchRegion = adapter.find(widgetOffset, findString, searchForward, caseSensitive, wholeWord,
						regExSearch);
			} catch (BadLocationException e) {
				// A bad start offset is reported as -1, the same result as no match.
				return -1;
			}
			if (matchRegion != null) {
				int widgetPos = matchRegion.getOffset();
				int length = matchRegion.getLength();
				// Selects the match by offset and length, then notifies listeners so the copy
				// action follows.
				setSelectionRange(widgetPos, length);
				selectionChanged();
				return widgetPos;
			} else {
				return -1;
			}
		}

		public Point getSelection() {
			Point p = MessageText.this.getSelection();
			// Converts the widget's start and end into the offset and length the find target must
			// return. Example: selection 5..12 gives (5, 7).
			return p == null ? new Point(-1, -1) : new Point(p.x, p.y - p.x);
		}

		public String getSelectionText() {
			return MessageText.this.getSelectionText();
		}

		@Override
		public boolean isEditable() {
			// Returns false while the panel stays non-editable, as init sets it.
			return getEditable();
		}

		public void replaceSelection(String text) {
			// Do nothing
		}

		/**
		 * Like the single-argument form, this ignores the regex flag and never changes the panel.
		 */
		public void replaceSelection(String text, boolean regExReplace) {

		}
	}
}
