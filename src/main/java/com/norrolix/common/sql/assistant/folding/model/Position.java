/*
 * A mutable text range given by offset and length; two ranges are equal exactly when both values
 * match.
 */
package com.norrolix.common.sql.assistant.folding.model;

/** A foldable region of the text. */
public class Position {
	public int offset;
	public int length;

	public Position(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Position && ((Position) obj).offset == offset && ((Position) obj).length == length;
	}

	@Override
	public int hashCode() {
		// For example, offset 2 and length 5 hash to 67.
		return offset * 31 + length;
	}
}
