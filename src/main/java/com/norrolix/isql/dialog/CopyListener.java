/*
 * Copies a TableViewer's selected cells to the system clipboard as tab-separated text when Ctrl+C
 * is detected. Key events record when Ctrl was last pressed or released, keyReleased decides
 * whether a C release counts as a copy, and copy builds one text line per table row.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;

class CopyListener implements KeyListener {
	/**
	 * Milliseconds of the last Ctrl press or release; it is 0 until Ctrl is first seen, so a lone
	 * C falls outside the 500 ms window.
	 */
	private long ctrlTs = 0;
	private TableViewer table;
	
	public CopyListener(TableViewer table) {
		this.table = table;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// The press time is stored so that a C released soon after Ctrl still counts as Ctrl+C.
		if (e.keyCode == SWT.CTRL) {
			ctrlTs = System.currentTimeMillis();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.CTRL) {
			ctrlTs = System.currentTimeMillis();
		}
		// The copy fires if Ctrl is held, or if Ctrl was pressed or released within the last 500
		// ms.
		if ((e.stateMask == SWT.CTRL || Math.abs(System.currentTimeMillis() - ctrlTs) < 500) && e.keyCode == 'c') {
			// ctrl + c
			Point[] selCells = table.getSelectedCells();
			if (selCells == null || table.getSelectedCells().length == 0) return;
			copy();
		}
	}

	private void copy() {
		SWTUtility.showBusyCursor();
		StringBuilder sb = new StringBuilder();
		Point[] selectedCells = table.getSelectedCells();
		if (selectedCells.length != 0) {
			int row = selectedCells[0].y;
			for (Point point : selectedCells) {
				String cellValue = "";
				if (row != point.y) {
					row = point.y;
					// When the row index changes, the trailing tab of the previous row becomes a
					// line separator: cells (0,0)=a, (1,0)=b, (0,1)=c give a, tab, b, newline, c.
					sb.replace(sb.length() - 1, sb.length(), StringUtil.LINE_SEPARATOR);
				}
				Object content = table.getColumnText(table.getElement(point.y), point.x);
				cellValue = String.valueOf(content);
				sb.append(cellValue).append("\t");
			}
			// Drops the final tab so the text ends with the last cell's value.
			sb.deleteCharAt(sb.length() - 1);
		}

		Clipboard cb = new Clipboard(table.getTable().getDisplay());
		cb.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
		SWTUtility.showNormalCursor();
	}
}
