/*
 * Lets the user bind text to the ten keys Alt+Shift+0 through Alt+Shift+9, which are held in the
 * shared QueryShortcut.queryShortcutMap and keyed by the digit. createTableViewer copies the map
 * into ten two-column rows. The table lets the user edit only the second column, and the reset
 * button blanks that column in every row. okPressed writes all ten rows back into the map. Edits
 * stay in the rows until OK, so cancelling leaves the map unchanged.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.model.QueryShortcut;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * @description 快捷键设置
 *
 */
public class QueryShortcutDialog extends AbstractDialog {

	/**
	 * Built by createTableViewer, which createDialogArea calls before it wires the reset button,
	 * so the button's listener can read the ten rows by index.
	 */
	private CommonTableViewer tableViewer;
	protected Object result;

	public QueryShortcutDialog(Shell parent) {
		super(parent);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages
				.getMessage("isql.dialog.query_shortcut_dialog.set_query_shortcut"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.QueryShortcutDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		createTableViewer(rootComposite);
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER,
				false, false));
		Button resetButton = new Button(btnComposite, SWT.PUSH);
		resetButton.setText(Messages.getMessage("isql.dialog.query_shortcut_dialog.button.reset"));
		setButtonLayoutData(resetButton);
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Relies on exactly ten rows at indexes 0–9, as built in createTableViewer; the
				// map itself is not changed until OK.
				for (int i = 0; i < 10; i++) {
					SQLRow row = (SQLRow) tableViewer.getElement(i);
					row.setValue(1, "");
				}
				tableViewer.refresh();
			}
		});
		return rootComposite;
	}

	private void createTableViewer(Composite parent) {
		tableViewer = new CommonTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 100;
				case 1:
					return 300;
				case 2:
					// columnNames supplies only two headers, so only the shortcut label and its
					// text are shown.
					return 0;
				default:
					return 100;
				}
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow row = (SQLRow) element;
				return row.getValue(columnIndex);
			}

			protected boolean canModify(Object element, int columnIndex) {
				// Only the bound text can be edited; the Alt+Shift label in column 0 stays fixed.
				if (columnIndex == 1) {
					return true;
				}
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				if (columnIndex == 1) {
					SQLRow row = (SQLRow) element;
					row.setValue(columnIndex, newValue);
					super.modify(row, columnIndex, newValue);
					refresh();
				}
			}
		};
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 250;
		tableViewer.getTable().setLayoutData(gridData);
		String[] columnNames = new String[] {
				Messages.getMessage("isql.dialog.query_shortcut_dialog.tv.shotcut"),
				Messages.getMessage("isql.dialog.query_shortcut_dialog.tv.procedure") };
		SQLRow[] rows = new SQLRow[10];
		for (int i = 0; i < 10; i++) {
			// Row i gets the label "Alt+Shift+" plus i. For example, i = 3 gives "Alt+Shift+3",
			// paired with the map's text for key 3, or with an empty string when no text is set.
			if (QueryShortcut.queryShortcutMap.get(i) != null) {
				rows[i] = new SQLRow(new String[] { "Alt+Shift+" + i, QueryShortcut.queryShortcutMap.get(i) });
			} else {
				rows[i] = new SQLRow(new String[] { "Alt+Shift+" + i, "" });
			}
		}
		tableViewer.setElements(columnNames, rows);
	}

	protected void okPressed() {
		for (int i = 0; i < 10; i++) {
			if (QueryShortcut.queryShortcutMap.get(i) != null) {
				QueryShortcut.queryShortcutMap.remove(i);
			}
			// Every key from 0 to 9 is written, so a blanked row stores "" instead of leaving the
			// key absent.
			QueryShortcut.queryShortcutMap.put(i, ((SQLRow)tableViewer.getElement(i)).getValue(1).toString());
		}
		super.okPressed();
	}
}
