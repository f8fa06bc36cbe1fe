/*
 * Builds a one-column viewer whose cell editor is a text with a button, opens the button's dialog
 * as a real modal shell, and expects the value the dialog returns to reach the row through modify.
 * The spin helper runs the event loop between steps so that focus changes and the dialog are
 * processed as they would be in use.
 */
package com.norrolix.common.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The "..." of a text-and-button cell opens its dialog, and the value chosen there reaches the row. */
class TableTextButtonCellEditorTest {

	/**
	 * Pumps events for about 300 ms. When the queue is empty, a 10 ms no-op timer wakes sleep, so
	 * the loop rechecks the deadline instead of blocking.
	 */
	private static void spin(Display display) {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> { });
				display.sleep();
			}
		}
	}

	@Test
	void buttonTakesTheFocusFromTheTextAndItsDialogSetsTheValue() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setSize(400, 200);
		// The row is the one-element array itself; getColumnText and modify read and write its
		// only slot.
		String[] path = { "old" };
		try {
			CommonTableViewer viewer = new CommonTableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION) {
				@Override
				protected Object getColumnText(Object element, int columnIndex) {
					return path[0];
				}

				@Override
				protected boolean canModify(Object element, int columnIndex) {
					return true;
				}

				@Override
				protected void modify(Object element, int columnIndex, Object value) {
					path[0] = value.toString();
					super.modify(element, columnIndex, value);
				}
			};
			viewer.getTable().setSize(380, 150);
			viewer.setElements(new String[] { "path" }, new Object[] { path });
			// a dialog of its own that takes the focus, as the program's dialogs do
			viewer.setCellEditor(0, new TableTextButtonCellEditor(viewer, SWT.SINGLE, 0) {
				@Override
				protected Object openDialogBox(Control cellEditorWindow) {
					// The dialog stays open until spin ends, then it is disposed and a fixed value
					// is returned as the choice.
					Shell dialog = new Shell(cellEditorWindow.getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					Text chosen = new Text(dialog, SWT.SINGLE);
					dialog.open();
					chosen.setFocus();
					spin(display);
					dialog.dispose();
					return "new";
				}
			});
			shell.open();
			// The shell is made active so that the later setFocus calls really move the focus.
			shell.forceActive();
			viewer.activeCellEditor(0, 0);
			spin(display);
			// The test takes the second child of the editor's composite control as the button.
			Button button = (Button) ((Composite) viewer.getCellEditor(0).getControl()).getChildren()[1];
			// The button takes the focus from the text before the click, which is the case the
			// test is about.
			button.setFocus();
			spin(display);
			button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			spin(display);
			// path[0] holds the dialog's value only if the edit survived the text losing focus to
			// the button and the dialog, and modify then ran with that value.
			assertEquals("new", path[0]);
		} finally {
			shell.dispose();
		}
	}
}
