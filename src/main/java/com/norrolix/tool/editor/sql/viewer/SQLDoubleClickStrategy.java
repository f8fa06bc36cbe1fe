/*
 * The three selectors are tried in order: bracket content, then quoted content, then word. The
 * first one that sets a selection ends the search. Each works from the caret offset, the start of
 * the viewer's selected range, and reads the document one character at a time.
 */
package com.norrolix.tool.editor.sql.viewer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Double-click in SQL text: next to a bracket selects what the bracket pair encloses; inside a
 * quoted string or identifier selects its content; otherwise selects the SQL word (letters,
 * digits, _, $, #).
 */
public class SQLDoubleClickStrategy implements ITextDoubleClickStrategy {

	private static final String OPENING = "("; //$NON-NLS-1$

	private static final String CLOSING = ")"; //$NON-NLS-1$

	@Override
	public void doubleClicked(ITextViewer viewer) {
		int offset = viewer.getSelectedRange().x;
		IDocument document = viewer.getDocument();
		if (offset < 0 || document == null) {
			return;
		}
		try {
			if (selectBracketContent(viewer, document, offset) || selectQuotedContent(viewer, document, offset)) {
				return;
			}
			selectWord(viewer, document, offset);
		} catch (BadLocationException e) {
			// the offset left the document while the click was handled: nothing to select
		}
	}

	private boolean selectBracketContent(ITextViewer viewer, IDocument document, int offset) throws BadLocationException {
		// Click right after '(': scan forward for its match. For "f(a(b)c)" at offset 2, the inner
		// pair raises and lowers the depth, the ')' at 7 matches, and "a(b)c" is selected.
		if (offset > 0 && OPENING.indexOf(document.getChar(offset - 1)) >= 0) {
			int end = findClosing(document, offset);
			if (end >= 0) {
				// For "()" the match is at the offset itself, so the selection is empty but the
				// search still ends.
				viewer.setSelectedRange(offset, end - offset);
				return true;
			}
		}
		if (offset < document.getLength() && CLOSING.indexOf(document.getChar(offset)) >= 0) {
			// Click right before ')': scan backward from the character before it. In "f(a(b)c)" at
			// offset 7 this finds the '(' at 1 and selects offsets 2 to 6.
			int start = findOpening(document, offset - 1);
			if (start >= 0) {
				viewer.setSelectedRange(start + 1, offset - start - 1);
				return true;
			}
		}
		return false;
	}

	private int findClosing(IDocument document, int from) throws BadLocationException {
		int depth = 0;
		// depth counts '(' not yet closed; a ')' at depth 0 is the match, and -1 (unmatched) lets
		// the caller fall through to the next selector.
		for (int pos = from; pos < document.getLength(); pos++) {
			char c = document.getChar(pos);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (depth == 0) {
					return pos;
				}
				depth--;
			}
		}
		return -1;
	}

	private int findOpening(IDocument document, int from) throws BadLocationException {
		int depth = 0;
		for (int pos = from; pos >= 0; pos--) {
			char c = document.getChar(pos);
			if (c == ')') {
				depth++;
			} else if (c == '(') {
				if (depth == 0) {
					return pos;
				}
				depth--;
			}
		}
		return -1;
	}

	/** Selects the content between the quotes the offset sits in, on the same line. */
	private boolean selectQuotedContent(ITextViewer viewer, IDocument document, int offset) throws BadLocationException {
		int line = document.getLineOfOffset(offset);
		int lineStart = document.getLineOffset(line);
		String text = document.get(lineStart, document.getLineLength(line));
		int position = offset - lineStart;
		char quote = 0;
		int quoteStart = -1;
		// Quotes are paired in order from the line start; a quote of the other kind inside an open
		// string is ignored, because only the same character closes it.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote == 0 && (c == '\'' || c == '"')) {
				quote = c;
				quoteStart = i;
			} else if (quote != 0 && c == quote) {
				// The caret must be after the opening quote and no later than the closing one. In
				// "x = 'ab'" the quotes sit at 4 and 7, so positions 5 to 7 select "ab".
				if (position > quoteStart && position <= i) {
					viewer.setSelectedRange(lineStart + quoteStart + 1, i - quoteStart - 1);
					return true;
				}
				quote = 0;
			}
		}
		return false;
	}

	private void selectWord(ITextViewer viewer, IDocument document, int offset) throws BadLocationException {
		int start = offset;
		while (start > 0 && isWordPart(document.getChar(start - 1))) {
			start--;
		}
		int end = offset;
		while (end < document.getLength() && isWordPart(document.getChar(end))) {
			end++;
		}
		// When neither side of the offset is a word character, nothing is set and the viewer keeps
		// its selection.
		if (end > start) {
			viewer.setSelectedRange(start, end - start);
		}
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

}
