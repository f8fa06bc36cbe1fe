/*
 * Shows RangeGroupPriv entries as a table whose check-box columns hold the read, default, write
 * and row-insert flags, in one of two column layouts chosen at construction. With range set there
 * are six columns and the check boxes sit in 0, 3, 4 and 5; otherwise a parent-group column is
 * inserted at 3, which moves them to 0, 4, 5 and 6. A single check-button cell editor serves all
 * four check columns, and each column gets its own PrivCellEditorListener. addElement adds the row
 * first so its index is known, then activates and fills that row's buttons, and removeAll
 * deactivates the same columns before dropping the rows.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.RangeGroupPriv;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

class RangeGroupPrivTableViewer extends CommonTableViewer {

	/**
	 * Overwritten in the constructor before initTableViewer runs; every later method branches on
	 * it to pick column indexes.
	 */
	private boolean range = true;

	/**
	 * The empty second header is the icon column that getColumnImage fills at index 1.
	 */
	private String[] columnNamesForRange = { Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.read"), "",
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.range"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.default"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.write"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.row_insert") };

	/**
	 * The parent-group header at index 3 shifts the default, write and row-insert columns one
	 * place right compared with the range layout.
	 */
	private String[] columnNamesForGroup = { Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.read"), "",
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.group"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.parent_group"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.default"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.write"),
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.tv.row_insert") };

	/**
	 * Stays null until initTableViewer runs, and is then shared by every check column in both
	 * layouts.
	 */
	private TableButtonCellEditor checkButtonCellEditor = null;

	public RangeGroupPrivTableViewer(Composite parent, boolean range) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		// Must be assigned before initTableViewer, because that method chooses the header set and
		// the check-column indexes from it.
		this.range = range;
		initTableViewer();
	}

	private void initTableViewer() {

		// SWT.CHECK makes each cell button a check box rather than a push button.
		checkButtonCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		if (range) {
			setElements(columnNamesForRange, null);

			setCellEditor(0, checkButtonCellEditor);
			setCellEditor(3, checkButtonCellEditor);
			setCellEditor(4, checkButtonCellEditor);
			setCellEditor(5, checkButtonCellEditor);

			// The trailing true passes range mode to the listener; the group branch passes false.
			checkButtonCellEditor.addSelectionListener(0, new PrivCellEditorListener(this, checkButtonCellEditor, true));
			checkButtonCellEditor.addSelectionListener(3, new PrivCellEditorListener(this, checkButtonCellEditor, true));
			checkButtonCellEditor.addSelectionListener(4, new PrivCellEditorListener(this, checkButtonCellEditor, true));
			checkButtonCellEditor.addSelectionListener(5, new PrivCellEditorListener(this, checkButtonCellEditor, true));

		} else {
			setElements(columnNamesForGroup, null);

			setCellEditor(0, checkButtonCellEditor);
			setCellEditor(4, checkButtonCellEditor);
			setCellEditor(5, checkButtonCellEditor);
			setCellEditor(6, checkButtonCellEditor);

			checkButtonCellEditor.addSelectionListener(0, new PrivCellEditorListener(this, checkButtonCellEditor, false));
			checkButtonCellEditor.addSelectionListener(4, new PrivCellEditorListener(this, checkButtonCellEditor, false));
			checkButtonCellEditor.addSelectionListener(5, new PrivCellEditorListener(this, checkButtonCellEditor, false));
			checkButtonCellEditor.addSelectionListener(6, new PrivCellEditorListener(this, checkButtonCellEditor, false));
		}
	}

	public void addElement(RangeGroupPriv model) {
		add(model);

		// Cached for the getButton calls below; the activeCellEditor calls look up the same index
		// again through indexOf.
		int row = indexOf(model);
		if (range) {
			activeCellEditor(0, indexOf(model));
			activeCellEditor(3, indexOf(model));
			activeCellEditor(4, indexOf(model));
			activeCellEditor(5, indexOf(model));

			// Only a readable entry gets its other flags shown. For example, read=false with
			// def=true leaves column 3 disabled and unticked, and the read box keeps its default
			// state.
			if (model.isRead()) {
				checkButtonCellEditor.getButton(0, row).setSelection(true);
				checkButtonCellEditor.getButton(3, row).setSelection(model.isDef());
				checkButtonCellEditor.getButton(4, row).setSelection(model.isWrite());
				checkButtonCellEditor.getButton(5, row).setSelection(model.isRow());
			} else {
				checkButtonCellEditor.getButton(3, row).setEnabled(false);
				checkButtonCellEditor.getButton(4, row).setEnabled(false);
				checkButtonCellEditor.getButton(5, row).setEnabled(false);
			}
		} else {
			activeCellEditor(0, indexOf(model));
			activeCellEditor(4, indexOf(model));
			activeCellEditor(5, indexOf(model));
			activeCellEditor(6, indexOf(model));

			if (model.isRead()) {
				checkButtonCellEditor.getButton(0, row).setSelection(true);
				checkButtonCellEditor.getButton(4, row).setSelection(model.isDef());
				checkButtonCellEditor.getButton(5, row).setSelection(model.isWrite());
				checkButtonCellEditor.getButton(6, row).setSelection(model.isRow());
			} else {
				checkButtonCellEditor.getButton(4, row).setEnabled(false);
				checkButtonCellEditor.getButton(5, row).setEnabled(false);
				checkButtonCellEditor.getButton(6, row).setEnabled(false);
			}
		}
	}

	/**
	 * Editors are deactivated column by column before the inherited elements are removed, so the
	 * shared check-button editor stops serving those columns.
	 */
	public void removeAll() {
		if (range) {
			deactiveCellEditor(0);
			deactiveCellEditor(3);
			deactiveCellEditor(4);
			deactiveCellEditor(5);
		} else {
			deactiveCellEditor(0);
			deactiveCellEditor(4);
			deactiveCellEditor(5);
			deactiveCellEditor(6);
		}
		remove(elements);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		RangeGroupPriv model = (RangeGroupPriv) element;
		if (range) {
			// Only the name column carries text in range mode; the check and icon columns return
			// the empty string.
			if (columnIndex == 2) {
				return model.getName();
			}
		} else {
			if (columnIndex == 2) {
				return model.getName();
			} else if (columnIndex == 3) {
				return model.getPname();
			}
		}

		return "";
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		// Column 1 in either layout shows only an icon, range or group by mode.
		if (columnIndex == 1) {
			if (range)
				return ImageFactory.getImage(Images.RANGE);
			else
				return ImageFactory.getImage(Images.GROUP);
		}
		return null;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Any column not listed falls through with width 0. The range layout totals 25+25+180+50*3
		// = 380 pixels; the group layout adds a 180-wide parent column for 560.
		int wth = 0;
		if (range) {
			switch (columnIndex) {
			case 0:
				wth = 25;
				break;
			case 1:
				wth = 25;
				break;
			case 2:
				wth = 180;
				break;
			case 3:
				wth = 50;
				break;
			case 4:
				wth = 50;
				break;
			case 5:
				wth = 50;
				break;
			}

		} else {
			switch (columnIndex) {
			case 0:
				wth = 25;
				break;
			case 1:
				wth = 25;
				break;
			case 2:
				wth = 180;
				break;
			case 3:
				wth = 180;
				break;
			case 4:
				wth = 50;
				break;
			case 5:
				wth = 50;
				break;
			case 6:
				wth = 50;
				break;
			}
		}
		return wth;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.CENTER;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Returns false for every cell, so the check boxes change only through the button cell editor.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
}
