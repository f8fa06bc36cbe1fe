package com.norrolix.common.util.model;

/**
 * Where a piece of text lies: its line and its [start, end) character offsets.
 */
public class Position {

	private int line;
	private int start;
	private int end;

	public Position(int line, int start, int end) {
		this.line = line;
		this.start = start;
		this.end = end;
	}

	public int getLine() {
		return line;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * Clears to (0, 0-0) so the object can be reused.
	 */
	public void reset() {
		this.line = 0;
		this.start = 0;
		this.end = 0;
	}

	@Override
	public String toString() {
		return String.format("(%d, %d-%d)", line, start, end);
	}
}
