/*
 * Holds a fixed row and column pair that compares by value, so separately made cells for one
 * position are equal and hash alike.
 */
package com.norrolix.common.gui.table;

/**
 * A cell of a {@link CommonTableViewer}: its row (display order) and column index.
 */
public class TableCell {

	private final int row;

	private final int column;

	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TableCell)) {
			return false;
		}
		TableCell other = (TableCell) obj;
		return row == other.row && column == other.column;
	}

	@Override
	public int hashCode() {
		// Row 2, column 3 gives 65; (0, 65) collides with it, and equals still tells them apart.
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + column + ")";
	}
}
