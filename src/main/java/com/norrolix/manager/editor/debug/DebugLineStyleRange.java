package com.norrolix.manager.editor.debug;

import org.eclipse.swt.custom.StyleRange;

/**
 * The styled text of one marked debug line: the line's offset and length in the widget, and the
 * style ranges that colour it.
 */
public class DebugLineStyleRange {
	/**
	 * This is an offset into the widget's whole text, not a line number.
	 */
	private final int start;
	private final int length;
	private final StyleRange[] ranges;

	public DebugLineStyleRange(int start, int length, StyleRange[] ranges) {
		this.start = start;
		this.length = length;
		// The array is kept as passed, not copied, so later changes to it show through.
		this.ranges = ranges;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public StyleRange[] getRanges() {
		return ranges;
	}
}
