/*
 * Provides a SQL editing widget on top of HighlightTextViewer: SQL highlighting, a context menu,
 * text drop, caret-line highlighting and SQL script edits (format, line and block comments, case).
 * The constructor installs the configuration through init, then builds the context menu, then adds
 * drop support when enableDND allows it. Edit operations pass through doOperation to overridable
 * methods such as undo and paste, each of which calls the superclass operation directly. Each
 * script action is a TextAction whose run calls one viewer method and which is enabled only while
 * the viewer is editable.
 */
package com.norrolix.tool.text;

import java.util.Locale;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.CursorLinePainter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.tool.action.ActionBase;

/**
 * SQL text viewer: SQL highlighting, an optional line-number ruler, a context menu with the
 * edit and SQL script actions (format, comments, case), current-line highlighting and text drop.
 */
public class SqlTextViewer extends HighlightTextViewer {

	/**
	 * Used by the constructors that take no style: multi-line, bordered, with both scroll bars.
	 */
	private static final int DEFAULT_STYLE = SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;

	private MenuManager popupMenuManager;

	private CursorLinePainter cursorLinePainter;

	/**
	 * Set by configure and cleared by unconfigure, so a second configure first removes the
	 * configuration already installed.
	 */
	private boolean configured = false;

	public SqlTextViewer(Composite parent) {
		this(parent, DEFAULT_STYLE, false);
	}

	public SqlTextViewer(Composite parent, int style) {
		this(parent, style, false);
	}

	public SqlTextViewer(Composite parent, boolean showLineNumber) {
		this(parent, DEFAULT_STYLE, showLineNumber);
	}

	/**
	 * @param showLineNumber whether a vertical (line-number) ruler is shown
	 */
	public SqlTextViewer(Composite parent, int style, boolean showLineNumber) {
		super(parent, style, showLineNumber);
		// init and enableDND are called from the constructor, so an override runs before the
		// subclass's own field initializers and cannot rely on fields the subclass sets.
		init();
		popupMenuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		buildDefaultPopupMenu(popupMenuManager);
		// The menu is created once, here; getPopupMenuManager(true) refills this same manager
		// rather than creating another menu.
		getTextWidget().setMenu(popupMenuManager.createContextMenu(getTextWidget()));
		if (enableDND()) {
			addTextDropSupport();
		}
	}

	/** Configures the viewer (SQL highlighting); subclasses configure their own afterwards. */
	protected void init() {
		configure(new TextViewerConfiguration());
	}

	/** Configures the viewer again: a previous configuration is removed first. */
	@Override
	public void configure(SourceViewerConfiguration configuration) {
		if (configured) {
			unconfigure();
		}
		super.configure(configuration);
		configured = true;
	}

	@Override
	public void unconfigure() {
		super.unconfigure();
		configured = false;
	}

	/** Whether dropped text is inserted at the drop point. */
	protected boolean enableDND() {
		return true;
	}

	private void addTextDropSupport() {
		final StyledText text = getTextWidget();
		DropTarget target = new DropTarget(text, DND.DROP_COPY | DND.DROP_MOVE);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				// A read-only viewer ignores drops; TextTransfer data arrives as a String, and
				// anything else is ignored.
				if (!isEditable() || !(event.data instanceof String)) {
					return;
				}
				// The event gives display coordinates; getOffsetAtPoint needs coordinates relative
				// to the widget.
				Point point = text.toControl(event.x, event.y);
				int offset;
				// Either an exception or a negative offset means the point is not over a
				// character, and the text then goes in at the caret.
				try {
					offset = text.getOffsetAtPoint(point);
				} catch (IllegalArgumentException e) {
					offset = -1;
				}
				if (offset < 0) {
					offset = text.getCaretOffset();
				}
				// The dropped text is inserted, not replacing anything, and then selected:
				// dropping "abc" at offset 5 selects offsets 5 to 8.
				text.replaceTextRange(offset, 0, (String) event.data);
				text.setSelection(offset, offset + ((String) event.data).length());
			}
		});
	}

	/** Fills the context menu with the edit actions and the SQL script actions. */
	public void buildDefaultPopupMenu(MenuManager menuManager) {
		// Clears the manager first, so rebuilding does not add the entries twice.
		menuManager.removeAll();
		menuManager.add(new HighlightTextViewer.UndoAction(this));
		menuManager.add(new HighlightTextViewer.RedoAction(this));
		menuManager.add(new Separator());
		menuManager.add(new HighlightTextViewer.CutAction(this));
		menuManager.add(new HighlightTextViewer.CopyAction(this));
		menuManager.add(new HighlightTextViewer.PasteAction(this));
		menuManager.add(new HighlightTextViewer.DeleteAction(this));
		menuManager.add(new Separator());
		menuManager.add(new HighlightTextViewer.SelectAllAction(this));
		menuManager.add(new Separator());
		MenuManager sqlScriptMenu = new MenuManager(Messages.getMessage("tool.text.sql_text_viewer.sql_script"), "SqlScriptMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		sqlScriptMenu.add(new FormatAction(this));
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(new LineCommentAction(this));
		sqlScriptMenu.add(new AddBlockCommentAction(this));
		sqlScriptMenu.add(new RemoveBlockCommentAction(this));
		sqlScriptMenu.add(new Separator());
		sqlScriptMenu.add(new ToUpperCaseAction(this));
		sqlScriptMenu.add(new ToLowerCaseAction(this));
		menuManager.add(sqlScriptMenu);
	}

	/** The context menu; rebuilt with the default actions when rebuild is set. */
	public MenuManager getPopupMenuManager(boolean rebuild) {
		if (rebuild) {
			buildDefaultPopupMenu(popupMenuManager);
		}
		return popupMenuManager;
	}

	/** Turns the highlighting of the caret line on (in the given colour) or off. */
	public void setHightlightCurrentLine(boolean highlight, RGB rgb) {
		// Any existing painter is removed and disposed first, so repeated calls never stack
		// painters; with highlight false that is all this method does.
		if (cursorLinePainter != null) {
			removePainter(cursorLinePainter);
			cursorLinePainter.deactivate(true);
			cursorLinePainter.dispose();
			cursorLinePainter = null;
		}
		if (highlight) {
			// The colour is disposed together with the text widget.
			final Color color = new Color(getTextWidget().getDisplay(), rgb);
			cursorLinePainter = new CursorLinePainter(this);
			cursorLinePainter.setHighlightColor(color);
			getTextWidget().addDisposeListener(e -> color.dispose());
			addPainter(cursorLinePainter);
		}
	}

	public String getText() {
		IDocument document = getDocument();
		// Before a document is set, the widget's own text is returned.
		return document == null ? getTextWidget().getText() : document.get();
	}

	public Shell getShell() {
		return getTextWidget().getShell();
	}

	public boolean setFocus() {
		return getTextWidget().setFocus();
	}

	/** Selects the range from start to end and makes it visible. */
	public void setSelection(int start, int end) {
		// End is exclusive: setSelection(4, 10) selects six characters from offset 4.
		setSelectedRange(start, end - start);
		revealRange(start, end - start);
	}

	/** Routes the edit operations through undo() ... selectAll(), so subclasses can extend them. */
	@Override
	public void doOperation(int operation) {
		switch (operation) {
		case ITextOperationTarget.UNDO:
			undo();
			break;
		case ITextOperationTarget.REDO:
			redo();
			break;
		case ITextOperationTarget.CUT:
			cut();
			break;
		case ITextOperationTarget.COPY:
			copy();
			break;
		case ITextOperationTarget.PASTE:
			paste();
			break;
		case ITextOperationTarget.DELETE:
			delete();
			break;
		case ITextOperationTarget.SELECT_ALL:
			selectAll();
			break;
		default:
			// Operations not listed above go straight to the superclass.
			super.doOperation(operation);
		}
	}

	public void undo() {
		// Calls the superclass directly: calling this.doOperation would route back to undo() and
		// recurse without end.
		super.doOperation(ITextOperationTarget.UNDO);
	}

	public void redo() {
		super.doOperation(ITextOperationTarget.REDO);
	}

	public void cut() {
		super.doOperation(ITextOperationTarget.CUT);
	}

	public void copy() {
		super.doOperation(ITextOperationTarget.COPY);
	}

	public void paste() {
		super.doOperation(ITextOperationTarget.PASTE);
	}

	public void delete() {
		super.doOperation(ITextOperationTarget.DELETE);
	}

	public void selectAll() {
		super.doOperation(ITextOperationTarget.SELECT_ALL);
	}

	/** Replaces the selection with the text, keeping it selected. */
	private void replaceSelection(String newText) {
		StyledText textWidget = getTextWidget();
		// The point holds the start offset in x and the end offset in y, so the length is y - x.
		Point p = textWidget.getSelection();
		textWidget.replaceTextRange(p.x, p.y - p.x, newText);
		textWidget.setSelection(p.x, p.x + newText.length());
	}

	/** Formats the selection, or the whole text when nothing is selected. */
	public void format() {
		StyledText textWidget = getTextWidget();
		String selected = textWidget.getSelectionText();
		// With nothing selected the whole text is formatted; it is replaced only when the
		// formatter changed it.
		if (selected.length() == 0) {
			String text = textWidget.getText();
			String formatted = SQLFormatter.format(text);
			if (!text.equals(formatted)) {
				textWidget.setText(formatted);
			}
		} else {
			String formatted = SQLFormatter.format(selected);
			if (!selected.equals(formatted)) {
				replaceSelection(formatted);
			}
		}
	}

	/**
	 * Comments the selected lines with "--", or uncomments them when every one of them is already
	 * commented.
	 */
	public void lineComment() {
		IDocument document = getDocument();
		Point p = getSelectedRange();
		try {
			int startLine = document.getLineOfOffset(p.x);
			int endLine = document.getLineOfOffset(p.x + p.y);
			if (endLine > startLine && p.y > 0 && document.getLineOffset(endLine) == p.x + p.y) {
				endLine--;
			}
			// Lines are uncommented only when every one starts with "--" after leading whitespace;
			// otherwise each gets the prefix, so an already commented line becomes "----".
			boolean allCommented = true;
			for (int line = startLine; line <= endLine; line++) {
				String text = document.get(document.getLineOffset(line), document.getLineLength(line));
				if (!text.trim().startsWith("--")) { //$NON-NLS-1$
					allCommented = false;
					break;
				}
			}
			int startOffset = document.getLineOffset(startLine);
			// Line lengths include the line delimiters, so the replaced range and the rebuilt text
			// both keep them.
			int endOffset = document.getLineOffset(endLine) + document.getLineLength(endLine);
			StringBuilder sb = new StringBuilder();
			for (int line = startLine; line <= endLine; line++) {
				String text = document.get(document.getLineOffset(line), document.getLineLength(line));
				if (allCommented) {
					// Only the first "--" goes and indentation stays: "  --x" becomes "  x".
					int index = text.indexOf("--"); //$NON-NLS-1$
					sb.append(text, 0, index).append(text.substring(index + 2));
				} else {
					// The prefix goes at column 0, before any indentation.
					sb.append("--").append(text); //$NON-NLS-1$
				}
			}
			document.replace(startOffset, endOffset - startOffset, sb.toString());
			// Afterwards the changed lines are selected whole.
			setSelectedRange(startOffset, sb.length());
		} catch (BadLocationException e) {
			// Offsets come from the document itself, so a BadLocationException is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Wraps the selection in a block comment. */
	public void addBlockComment() {
		String selected = getTextWidget().getSelectionText();
		if (selected.length() > 0) {
			replaceSelection("/*" + selected + "*/"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes the block comment markers in the selection; with no selection, the markers of the
	 * block comment around the caret.
	 */
	public void removeBlockComment() {
		String selected = getTextWidget().getSelectionText();
		if (selected.length() > 0) {
			// Every marker in the selection is removed, nested or unbalanced ones included.
			replaceSelection(selected.replace("/*", "").replace("*/", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return;
		}
		IDocument document = getDocument();
		String text = document.get();
		int caret = getSelectedRange().x;
		int start = text.lastIndexOf("/*", caret); //$NON-NLS-1$
		if (start < 0) {
			return;
		}
		int end = text.indexOf("*/", start + 2); //$NON-NLS-1$
		// A caret past the closing marker is outside that comment, so nothing changes.
		if (end < 0 || end + 2 < caret) {
			return;
		}
		try {
			// The closing marker is removed first; removing the opening one first would shift end
			// by two.
			document.replace(end, 2, ""); //$NON-NLS-1$
			document.replace(start, 2, ""); //$NON-NLS-1$
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Changes the case of the selection. */
	public void changeCase(boolean upper) {
		String selected = getTextWidget().getSelectionText();
		if (selected.length() > 0) {
			// Locale.ROOT keeps the result independent of the default locale, whose case rules can
			// differ for some letters.
			replaceSelection(upper ? selected.toUpperCase(Locale.ROOT) : selected.toLowerCase(Locale.ROOT));
		}
	}

	/** Base of the SQL script actions: enabled while the viewer is editable. */
	abstract static class TextAction extends ActionBase {

		/**
		 * The viewer that run and isEnabled act on.
		 */
		protected final SqlTextViewer viewer;

		TextAction(SqlTextViewer viewer, String key, String id) {
			// The key is looked up for the label; the id serves as action id and as definition id,
			// so the action answers the command of the same id.
			super(Messages.getMessage(key));
			this.viewer = viewer;
			setId(id);
			setActionDefinitionId(id);
		}

		@Override
		public boolean isEnabled() {
			// Both the inherited enabled state and the viewer's editability must hold.
			return super.isEnabled() && viewer.isEditable();
		}

	}

	public static class FormatAction extends TextAction {

		public FormatAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.format", "com.norrolix.ui.action.sql.format"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.format();
		}

	}

	public static class LineCommentAction extends TextAction {

		public LineCommentAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.line_comment", "com.norrolix.ui.action.sql.lineComment"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.lineComment();
		}

	}

	public static class AddBlockCommentAction extends TextAction {

		public AddBlockCommentAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.add_block_comment", "com.norrolix.ui.action.sql.addBlockComment"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.addBlockComment();
		}

	}

	public static class RemoveBlockCommentAction extends TextAction {

		public RemoveBlockCommentAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.remove_block_comment", "com.norrolix.ui.action.sql.removeBlockComment"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.removeBlockComment();
		}

	}

	public static class ToUpperCaseAction extends TextAction {

		public ToUpperCaseAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.to_upper_case", "com.norrolix.ui.action.sql.toUpperCase"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.changeCase(true);
		}

	}

	public static class ToLowerCaseAction extends TextAction {

		public ToLowerCaseAction(SqlTextViewer viewer) {
			super(viewer, "tool.text.sql_text_viewer.to_lower_case", "com.norrolix.ui.action.sql.toLowerCase"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void run() {
			viewer.changeCase(false);
		}

	}

}
