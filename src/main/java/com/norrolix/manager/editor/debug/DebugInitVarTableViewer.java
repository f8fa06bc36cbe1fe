/*
 * Editable SWT table of debug input variables, each row a DebugInitVar shown as a check column,
 * name, SQL type and value. initTableViewer installs the column editors; modify writes edits back
 * into the row object, and getColumnText renders it, with placeholders for LOB and cursor values.
 * scanDebugInitVar asks the debug DAO for the variables of a call statement under the form's
 * session and merges them into the existing rows by name, keeping earlier values. Each row owns a
 * check-button control in column 0, so addElement, remove and deleteSelectColumn activate or
 * deactivate it together with the row.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DebugInitVarTableViewer extends CommonTableViewer {
	private DebugForm debugForm;

	private IDebugDao debugDao = DaoFactory.getDao(IDebugDao.class);

	private final String columnNames[] = { "    ", Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.var_name"), Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.var_type"),
			Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.var_value") };

	private TableComboBoxCellEditorExt dbTypeCellEditor = null;
	private TableButtonCellEditor checkButtonCellEditor = null;
	private LobTextButtonCellEditor lobButtonCellEditor = null;

	private CheckCellEditorListener checkCellEditorListener;

	public DebugInitVarTableViewer(Composite parent, DebugForm debugForm) {
		super(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		this.debugForm = debugForm;
		this.initTableViewer();
	}

	private void initTableViewer() {
		// Columns follow columnNames order: 0 check, 1 name, 2 type, 3 value; modify and
		// getColumnText switch on these indexes.
		setElements(columnNames, null);
		List<String> dbTypeList = new ArrayList<String>();
		// BFILE is left out of the type choices, so combo indexes map onto dbTypeList, not onto
		// DM_DB_TYPES_FOR_PROC.
		for (String dbType : SQLUtil.DM_DB_TYPES_FOR_PROC) {
			if (!dbType.equalsIgnoreCase("BFILE")) {
				dbTypeList.add(dbType);
			}
		}

		this.checkButtonCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		this.setCellEditor(0, checkButtonCellEditor);
		this.checkCellEditorListener = new CheckCellEditorListener(this, checkButtonCellEditor);
		checkButtonCellEditor.addSelectionListener(0, this.checkCellEditorListener);
		this.activeCellEditor(0);

		this.dbTypeCellEditor = new TableComboBoxCellEditorExt(this, dbTypeList.toArray(new String[0]), SWT.BORDER);
		this.dbTypeCellEditor.setVisibleItemCount(10);
		this.setCellEditor(2, dbTypeCellEditor);
		this.activeCellEditor(2);

		this.lobButtonCellEditor = new LobTextButtonCellEditor(this);
		this.setCellEditor(3, lobButtonCellEditor);
		this.activeCellEditor(3);

	}

	/**
	 * newValue is dereferenced before the switch, so it must be non-null; for column 2 it arrives
	 * as a combo index in text form and is turned into a type name before super.modify receives
	 * it.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		String newText = StringUtil.trimToEmpty(newValue.toString());
		DebugInitVar debugInitVar = (DebugInitVar) element;
		switch (columnIndex) {
		case 0:
			break;
		case 1:
			debugInitVar.setName(newText);
			break;
		case 2:
			TableComboBoxCellEditorExt cellEditor = (TableComboBoxCellEditorExt) this.getCellEditor(2);
			try {
				// -1 means no combo entry was chosen; it and any unparsable or out-of-range index
				// fall back to the first entry of DM_DB_TYPES_FOR_PROC. Example: "3" selects
				// getItems()[3], the fourth non-BFILE type.
				if (StringUtil.equals(newValue.toString(), "-1")) {
					newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
				} else {
					newText = ((TableComboBoxCellEditor) cellEditor).getItems()[Integer.parseInt(newText.toString())];
				}
			} catch (Exception e) {
				newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
			}
			newValue = newText;
			// The old name is captured before the setter so resetValueColumnType can compare old
			// and new types.
			String oldParamName = debugInitVar.getParameterTypeName();
			debugInitVar.setParameterTypeName(newText);
			resetValueColumnType(oldParamName, newText, debugInitVar);
			break;
		case 3:
			// Value edits are stored only when the row's type is neither java.sql.Types.OTHER nor
			// a LOB type.
			if (debugInitVar.getParameterType() != java.sql.Types.OTHER && !SQLUtil.isBigData(debugInitVar.getParameterTypeName())) {
				debugInitVar.setData(newValue == null ? "" : newValue);
			}
			break;
		}
		super.modify(element, columnIndex, newValue);

	}

	/**
	 * Two non-LOB types return early, as do BLOB to BLOB and CLOB to CLOB; a change between LOB
	 * and non-LOB clears the data; other LOB pairs, such as BLOB to CLOB, only refresh. The
	 * refresh redraws column 3 for the new type.
	 */
	private void resetValueColumnType(String oldParamName, String newParamName, DebugInitVar debugInitVar) {
		if (!SQLUtil.isBigData(oldParamName) && !SQLUtil.isBigData(newParamName)) {
			return;
		} else if (SQLUtil.isBigData(oldParamName) && SQLUtil.isBigData(newParamName)) {
			if (SQLUtil.isBLOB(oldParamName) && SQLUtil.isBLOB(newParamName)) {
				return;
			} else if (SQLUtil.isCLOB(oldParamName) && SQLUtil.isCLOB(newParamName)) {
				return;
			}
		} else {
			debugInitVar.setData("");
		}

		this.refresh();
	}

	/**
	 * Every row shares the same editors and every cell is editable.
	 */
	protected boolean isSameEditor(int columnIndex) {
		return true;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return true;
	}

	/**
	 * Column 0 returns empty text and instead syncs the row's check button with isValid.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		DebugInitVar debugInitVar = (DebugInitVar) element;
		switch (columnIndex) {
		case 0:
			int index = indexOf(element);
			Button btn = (Button) this.checkButtonCellEditor.getControl(0, index);
			if (btn != null) {
				btn.setSelection(debugInitVar.isValid());
			}
			break;
		case 1:
			text = debugInitVar.getName();
			break;
		case 2:
			text = debugInitVar.getParameterTypeName();
			break;
		case 3:
			// LOB types show <BLOB> or <CLOB> in place of data; a CURSOR type name or a ResultSet
			// value shows <CURSOR>; otherwise a null value shows the text NULL. The type name must
			// be non-null here.
			if (SQLUtil.isBigData(debugInitVar.getParameterTypeName())) {
				text = SQLUtil.isBLOB(debugInitVar.getParameterTypeName()) ? "<BLOB>" : "<CLOB>";
			} else if (debugInitVar.getParameterTypeName().equalsIgnoreCase("CURSOR") || (debugInitVar.getData() != null && debugInitVar.getData() instanceof ResultSet)) {
				text = "<CURSOR>";
			} else {
				text = debugInitVar.getData() == null ? "NULL" : String.valueOf(debugInitVar.getData());
			}
			break;
		}
		return StringUtil.trimToEmpty(text);
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0) {
			return 50;
		} else if (columnIndex == 3) {
			return 400;
		}
		return 200;
	}

	/**
	 * Returns false after showing an error dialog when the scan throws SQLException, true
	 * otherwise. The form's session is made current first so the DAO runs against it.
	 */
	public boolean scanDebugInitVar(String callSqlStr, boolean setNotValid) {
		List<DebugInitVar> debugInitVarList = null;
		try {
			SessionContext.setCurrentSession(debugForm.session);
			debugInitVarList = debugDao.getScanDebugInitVar(callSqlStr);
		} catch (SQLException e) {
			ExceptionDialog.showException(getTable().getShell(), Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.failed_to_scan_var"), e.getCause());
			return false;
		}
		Map<String, DebugInitVar> oldDebugInitVarMap = new HashMap<String, DebugInitVar>();
		// Every existing row is marked valid or invalid per setNotValid, then indexed by name; a
		// later duplicate name replaces the earlier one in the map.
		for (Object obj : this.getElements()) {
			DebugInitVar debugInitVar = (DebugInitVar) obj;
			debugInitVar.setValid(!setNotValid);
			oldDebugInitVarMap.put(debugInitVar.getName(), debugInitVar);
		}
		// A scanned variable that matches a row by name revives it with fresh mode and type while
		// keeping its value; unmatched ones are appended as new rows. Rows absent from the scan
		// keep the validity set above, so with setNotValid true they stay unchecked.
		for (DebugInitVar debugInitVar : debugInitVarList) {
			if (oldDebugInitVarMap.containsKey(debugInitVar.getName())) {
				// existing variable: keep its value, refresh its metadata
				DebugInitVar oldDebugInitVar = oldDebugInitVarMap.get(debugInitVar.getName());
				oldDebugInitVar.setValueChanged(false);
				oldDebugInitVar.setParameterMode(debugInitVar.getParameterMode());
				oldDebugInitVar.setParameterType(debugInitVar.getParameterType());
				// When the scanned type is Types.OTHER, the type name the row already had is kept.
				if (oldDebugInitVar.getParameterType() != java.sql.Types.OTHER) {
					oldDebugInitVar.setParameterTypeName(debugInitVar.getParameterTypeName());
				}
				// A ResultSet left from a previous run is replaced with an empty string.
				if (oldDebugInitVar.getData() != null && oldDebugInitVar.getData() instanceof ResultSet) {
					oldDebugInitVar.setData("");
				}
				oldDebugInitVar.setValid(true);
			} else {
				this.addElement(debugInitVar);
			}
		}
		this.refresh();
		return true;
	}

	/**
	 * Removes the selected rows and returns them, or null when nothing is selected. Rows from the
	 * first selection element to the end are removed, then the unselected ones among them are
	 * appended back in order. Example: rows A B C D with B and D selected: C is saved, B C D
	 * removed, C re-added, giving A C.
	 */
	public Object[] deleteSelectColumn() {
		Object[] selectElements = this.getSelectionElements();
		if (selectElements == null || selectElements.length == 0) {
			return null;
		}
		// record select index
		int fastIndex = this.indexOf(selectElements[0]);

		List<Object> unSelectElements = new ArrayList<Object>();
		// regist the element which located in selected element groups tail and unselected
		int index = this.indexOf(selectElements[0]);
		for (int i = index + 1; i < this.getElementCount(); i++) {
			Object element = this.getElement(i);
			if (!this.isSelectElement(selectElements, element)) {
				unSelectElements.add(element);
			}
		}
		// Removing from the end backwards keeps each index valid while that row's check-button
		// editor is deactivated before the row goes.
		for (int i = this.getElementCount() - 1; i >= index; i--) {
			destroyCellEditor(this.getElement(i));
			this.remove(this.getElement(i));
		}

		if (unSelectElements.size() != 0) {
			this.remove(unSelectElements.toArray());
			for (int i = 0; i < unSelectElements.size(); i++) {
				this.addElement(unSelectElements.get(i));
			}
		}

		// Selection moves to the row above the first removed position, or to row 0 when removal
		// started at the top.
		if (fastIndex != 0) {
			this.setSelection(fastIndex - 1);
		} else {
			this.setSelection(0);
		}
		return selectElements;
	}

	private boolean isSelectElement(Object[] selectElements, Object element) {
		for (Object selected : selectElements) {
			if (selected == element) {
				return true;
			}
		}
		return false;
	}

	private void destroyCellEditor(Object element) {
		int index = this.indexOf(element);
		deactiveCellEditor(0, index);
	}

	/**
	 * Check-button editors are deactivated while the rows still have their indexes, before
	 * super.remove drops them.
	 */
	public void remove(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			this.destroyCellEditor(elements[i]);
		}
		super.remove(elements);
	}

	/**
	 * After add, column 0's editor is activated at the new row's index so its check button exists
	 * and reflects isValid.
	 */
	public void addElement(Object element) {
		this.add(element);
		this.initCheckButtonCellEidtor(element);
	}

	/**
	 * Must run after add, since it looks up the row's index; the button found at that index must
	 * be non-null.
	 */
	private void initCheckButtonCellEidtor(Object element) {
		int index = this.indexOf(element);
		DebugInitVar debugInitVar = (DebugInitVar) element;
		activeCellEditor(0, index);
		Button btn = (Button) this.checkButtonCellEditor.getControl(0, index);
		btn.setSelection(debugInitVar.isValid());
	}

}
