/*
 * Shows a list of column names as a checkbox table and, on OK, turns the ticked rows into one
 * comma-separated string of double-quoted names plus a name list and a model list. With the
 * compression option, two more columns let a ticked row pick a compression level and query from
 * combo boxes, and these are written after the name. A previous choice comes in either as a model
 * list or as such a string; afterCreate builds one model per name and pre-ticks those resetModel
 * matches. okPressed runs checkField, which fills the result fields the getters return.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.TableColumnChooseModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TableColumnChooseDialog extends AbstractDialog {
	/**
	 * Results built by checkField; they stay null until OK has been pressed once.
	 */
	private StringBuilder colStr;
	private List<String> colList;
	private List<TableColumnChooseModel> colModelList;
	/**
	 * Previous choice: the first constructor sets the string, the second the model list, and
	 * resetModel uses the list whenever it is non-empty.
	 */
	private String orgColumnStr = null;
	private List<TableColumnChooseModel> orgModelList = null;
	private List<String> columnNameList;
	private CommonTableViewer colTv;
	/**
	 * When true, OK is refused while no row is ticked.
	 */
	private boolean check = true;
	/**
	 * Adds columns 2 and 3 with combo editors and lets resetModel copy compression settings from
	 * the previous models.
	 */
	private boolean withHugeCompressOption = false;

	public TableColumnChooseDialog(Shell parent, List<String> columnNameList, String orgColumnStr, boolean check) {
		super(parent);
		this.columnNameList = columnNameList;
		// Trimmed to non-null so resetModel can call endsWith and contains without a null check,
		// and so trailing spaces do not stop an endsWith match.
		this.orgColumnStr = StringUtil.trimToEmpty(orgColumnStr);
		this.check = check;
	}

	public TableColumnChooseDialog(Shell parent, List<String> columnNameList, List<TableColumnChooseModel> orgModelList, boolean check, boolean withHugeCompressOption) {
		super(parent);
		this.columnNameList = columnNameList;
		this.orgModelList = orgModelList;
		this.check = check;
		this.withHugeCompressOption = withHugeCompressOption;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.title"));
		newShell.setSize(480, 300);
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		Label colLable = new Label(comp, SWT.NONE);
		colLable.setText(Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.label_col"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		colLable.setLayoutData(gd);
		colTv = new CommonTableViewer(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";
				TableColumnChooseModel model = (TableColumnChooseModel) element;
				switch (columnIndex) {
				// Column 0 holds only the checkbox, so it has no text.
				case 0:
					text = "";
					break;
				case 1:
					text = model.getColumnName();
					break;
				case 2:
					// A null or empty level is shown as the default placeholder, matching what
					// modify stores for combo index 0.
					if (StringUtil.isEmpty(model.getCompressLevel())) {
						text = "<--DEFAULT-->";
						break;
					}
					text = model.getCompressLevel();
					break;
				case 3:
					if (StringUtil.isEmpty(model.getCompressQuery())) {
						text = "<--DEFAULT-->";
						break;
					}
					text = model.getCompressQuery();
					break;
				}
				return text;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return columnIndex == 0 ? 50 : 120;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return columnIndex == 0 ? SWT.CENTER : SWT.LEFT;
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				// Only ticked rows can be edited, and only the compression columns 2 and 3.
				if (!isChecked(indexOf(element)))
					return false;
				if (columnIndex == 0 || columnIndex == 1) {
					return false;
				}
				return true;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				// The combo editors hand back the chosen index; "0" is the first entry, treated as
				// default.
				String newText = (newValue != null ? newValue.toString() : "");
				TableColumnChooseModel model = (TableColumnChooseModel) element;
				switch (columnIndex) {

				// compress level; index 0 means default
				case 2:
					if (!StringUtil.equals("0", newText.toString())) {
						// The index picks the entry from the same array the combo shows, e.g. "2"
						// stores hugeCompressLevels[2]; a non-numeric value would throw
						// NumberFormatException.
						newText = TableDialog.hugeCompressLevels[Integer.valueOf(newText.toString()).intValue()];
						model.setCompressLevel(newText);
						break;
					}
					// Default is stored as null so checkField appends no LEVEL clause, while the
					// placeholder text is what gets displayed.
					newText = "<--DEFAULT-->";
					model.setCompressLevel(null);
					break;
				// compress query; index 0 means default
				case 3:
					if (!StringUtil.equals("0", newText.toString())) {
						newText = TableDialog.hugeCompressQuerys[Integer.valueOf(newText.toString()).intValue()];
						model.setCompressQuery(newText);
						break;
					}
					newText = "<--DEFAULT-->";
					model.setCompressQuery(null);
					break;
				}

				// The display text, not the index, goes to the base viewer.
				super.modify(element, columnIndex, newText);
			}


		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		colTv.getTable().setLayoutData(gd);
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		Button selectAllBtn = new Button(comp, SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.btn_selectall"));
		selectAllBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggle: if any row is unticked all rows get ticked; if every row is already
				// ticked all are unticked. An empty table does nothing.
				boolean selectAll = false;
				Object[] objects = colTv.getElements();
				for (Object object : objects) {
					if (!colTv.isChecked(colTv.indexOf(object)))
						selectAll = true;
				}
				for (Object object : objects) {
					colTv.setChecked(object, selectAll);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		return comp;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The editors use the same arrays modify indexes into, so a combo position maps straight
		// to the stored text.
		if (withHugeCompressOption) {
			TableComboBoxCellEditor compLevelEditor = new TableComboBoxCellEditor(colTv.getTable(), TableDialog.hugeCompressLevels, SWT.READ_ONLY | SWT.BORDER);
			TableComboBoxCellEditor compQueryEditor = new TableComboBoxCellEditor(colTv.getTable(), TableDialog.hugeCompressQuerys, SWT.READ_ONLY | SWT.BORDER);
			colTv.setCellEditor(2, compLevelEditor);
			colTv.setCellEditor(3, compQueryEditor);
			colTv.setElements(new String[] { "", Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.tableview_col_name"),
					Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.tableview_huge_compress_level"), Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.tableview_huge_compress_query") }, null);
		}else {
			colTv.setElements(new String[] { "", Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.tableview_col_name") }, null);
		}
		// With no names the table keeps only its headers.
		if (columnNameList == null || columnNameList.size() == 0)
			return;
		boolean reset = false;
		for (String column : columnNameList) {
			TableColumnChooseModel model = new TableColumnChooseModel();
			model.setColumnName(column);
			// Each row is ticked exactly when it matched the previous choice.
			reset = resetModel(model);
			colTv.add(model);
			colTv.setChecked(model, reset);
		}
	}

	/**
	 * Returns whether the column was part of the previous choice, copying its compression settings
	 * when matched in the model list.
	 */
	private boolean resetModel(TableColumnChooseModel model) {
		boolean reset = false;
		if (orgModelList != null && orgModelList.size() > 0) {
			for (TableColumnChooseModel orgModel : orgModelList) {
				// Names in the model list are compared ignoring case; the first match wins.
				if (StringUtil.equalsIgnoreCase(model.getColumnName(), orgModel.getColumnName())) {
					if (withHugeCompressOption) {
						model.setCompressLevel(orgModel.getCompressLevel());
						model.setCompressQuery(orgModel.getCompressQuery());
					}
					reset = true;
					break;
				}
			}
		} else {
			if (StringUtil.isNotEmpty(orgColumnStr)) {
				String colStr = "\"" + SQLUtil.processDoubleQuoteOfName(model.getColumnName()) + "\"";
				// The quoted name must end the string or be followed at once by a comma, e.g. in
				// "\"A\",\"B\"" A matches through "\"A\"," and B through endsWith. This branch is
				// case-sensitive.
				if (orgColumnStr.endsWith(colStr) || orgColumnStr.contains(colStr + ",")) {
					reset = true;
				}
			}
		}
		return reset;
	}

	@Override
	protected void okPressed() {
		if (checkField()) {
			super.okPressed();
		}
	}

	private boolean checkField() {
		// Recreated on every OK so a refused attempt leaves no stale entries behind.
		colStr = new StringBuilder();
		colList = new ArrayList<>();
		colModelList = new ArrayList<TableColumnChooseModel>();
		Object[] elements = colTv.getElements();
		if (elements != null && elements.length != 0) {
			for (Object element : elements) {
				if (colTv.isChecked(colTv.indexOf(element))) {
					// Built in table order, e.g. ticked A with level 3 and query Q and ticked B
					// give "\"A\" LEVEL 3 Q,\"B\"," before the last comma is removed.
					colStr.append("\"" + SQLUtil.processDoubleQuoteOfName(((TableColumnChooseModel) element).getColumnName()) + "\"");
					if (StringUtil.isNotEmpty(((TableColumnChooseModel) element).getCompressLevel())) {
						colStr.append(" LEVEL " + ((TableColumnChooseModel) element).getCompressLevel());
					}
					if (StringUtil.isNotEmpty(((TableColumnChooseModel) element).getCompressQuery())) {
						colStr.append(" " + ((TableColumnChooseModel) element).getCompressQuery());
					}
					colStr.append(",");
					colList.add(((TableColumnChooseModel) element).getColumnName());
					colModelList.add((TableColumnChooseModel) element);
				}
			}
		}
		// Keeps the dialog open with an error rather than returning an empty selection.
		if (check && StringUtil.isEmpty(StringUtil.trimToEmpty(colStr.toString()))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.tablecolumnchoose_dialog.error_nochoosecol"));
			return false;
		}
		// Drops the trailing comma only when at least one row was appended.
		if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(colStr.toString())))
			colStr.deleteCharAt(colStr.length() - 1);
		return true;
	}

	/**
	 * colStr is created only by checkField, so this must be called after OK succeeded.
	 */
	public String getColumnStr() {
		return colStr.toString();
	}

	public List<String> getColumnList() {
		return colList;
	}

	public List<TableColumnChooseModel> getColumnModelList() {
		return colModelList;
	}
}
