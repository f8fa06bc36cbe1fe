/*
 * Marks the identifier around the caret in a StyledText by listening to both caret moves and
 * paints. caretMoved recomputes the word and redraws only when it changes, ignoring case.
 * paintControl then frames each whole-word match in the visible lines. Nothing is listened to
 * until addListeners(true) is called.
 */
package com.norrolix.common.gui.text.highlight;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Marks the occurrences of the word at the caret: every other occurrence of that word (as a whole
 * word, ignoring case) gets a frame drawn around it while the caret stays in the word.
 */
public class ToggleMarkHandler implements CaretListener, PaintListener {

	private final StyledText text;

	private String word;

	/**
	 * Keeps repeated calls with the same flag from adding the listeners twice or removing them
	 * when they were never added.
	 */
	private boolean installed;

	public ToggleMarkHandler(StyledText text) {
		this.text = text;
	}

	/**
	 * @param enabled true to start marking occurrences, false to stop
	 */
	public void addListeners(boolean enabled) {
		if (enabled && !installed) {
			text.addCaretListener(this);
			text.addPaintListener(this);
			installed = true;
			// Finds the word at once, so marks show without waiting for a caret move.
			updateWord(text.getCaretOffset());
		} else if (!enabled && installed) {
			text.removeCaretListener(this);
			text.removePaintListener(this);
			installed = false;
			// Clearing the word and redrawing removes the frames that were painted last.
			word = null;
			text.redraw();
		}
	}

	@Override
	public void caretMoved(CaretEvent event) {
		updateWord(event.caretOffset);
	}

	private void updateWord(int caret) {
		String content = text.getText();
		int start = caret;
		// Walks both ways from the caret over word characters. With the caret inside "emp_id",
		// start stops at 'e' and end stops after 'd'. With whitespace on both sides the range is
		// empty and the word is null.
		while (start > 0 && isWordPart(content.charAt(start - 1))) {
			start--;
		}
		int end = caret;
		while (end < content.length() && isWordPart(content.charAt(end))) {
			end++;
		}
		String newWord = end > start ? content.substring(start, end) : null;
		// equalsIgnoreCase(null) is false, so going from no word to a word also redraws.
		if (newWord == null ? word != null : !newWord.equalsIgnoreCase(word)) {
			word = newWord;
			text.redraw();
		}
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	@Override
	public void paintControl(PaintEvent event) {
		if (word == null || word.isEmpty()) {
			return;
		}
		String content = text.getText();
		String lowerContent = content.toLowerCase(Locale.ROOT);
		String lowerWord = word.toLowerCase(Locale.ROOT);
		Rectangle area = text.getClientArea();
		// A negative result falls back to the start of the text.
		int first = text.getOffsetAtPoint(new Point(0, 0)) >= 0 ? text.getOffsetAtPoint(new Point(0, 0)) : 0;
		int topLine = text.getTopIndex();
		// Estimates the last visible line from the client height divided by the line height, plus
		// one, capped at the last line. Math.max keeps a zero line height from dividing by zero.
		int bottomLine = Math.min(text.getLineCount() - 1, topLine + area.height / Math.max(1, text.getLineHeight()) + 1);
		int from = Math.max(first, text.getOffsetAtLine(topLine));
		int to = bottomLine + 1 < text.getLineCount() ? text.getOffsetAtLine(bottomLine + 1) : content.length();
		Color color = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		event.gc.setForeground(color);
		int index = lowerContent.indexOf(lowerWord, from);
		while (index >= 0 && index < to) {
			int end = index + word.length();
			// Rejects matches inside a longer identifier, so "emp" is not framed in "temp" or
			// "emp_id".
			boolean whole = (index == 0 || !isWordPart(content.charAt(index - 1)))
					&& (end >= content.length() || !isWordPart(content.charAt(end)));
			if (whole) {
				// getTextBounds takes an inclusive end, hence end - 1, and the width and height
				// are cut by one so the frame stays inside the characters.
				Rectangle bounds = text.getTextBounds(index, end - 1);
				event.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			}
			// The search resumes after the match, so overlapping matches are skipped.
			index = lowerContent.indexOf(lowerWord, end);
		}
	}
}
