/*
 * Lets the user build row filters for a SQL result set, with one table row per result column, each
 * backed by a ResultFilter holding an enable flag, condition, value, case-sensitivity flag and
 * relation. The filter tab edits those rows through per-column cell editors wired into
 * FilterTableViewer. The DDL tab rebuilds and formats the filtered SQL from the current rows each
 * time it is selected. Rows are seeded from copies of the filters passed in, or else from the
 * result set's columns. On OK, checkField validates the enabled rows and the accepted list is
 * exposed through getFilters.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.ResultFilterTableViewer;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ResultFilterDialog extends AbstractDialog {
	private FilterTableViewer filterTableViewer;
	/**
	 * Result set columns, used to seed one filter per column only when no initial filters were
	 * given.
	 */
	private SQLColumn[] sqlColumns;
	/**
	 * Set only by okPressed; stays null until OK passes validation, and is what getFilters
	 * returns.
	 */
	private List<ResultFilter> filters;
	/**
	 * The caller's filters are only read; initDialog puts copies into the table so edits never
	 * reach this list.
	 */
	private List<ResultFilter> orgFilters;
	/**
	 * Header order fixes the column indexes used everywhere below: 0 enable checkbox (blank
	 * header), 1 name, 2 data type, 3 condition, 4 value, 5 case sensitivity, 6 relation.
	 */
	private String[] columns = { "",
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.name"),
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.data_type"),
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.condition"),
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.value"),
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.caseSensitive"),
			Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.relation") };
	private TableButtonCellEditor caseSensitiveCellEditor;
	private TableComboBoxCellEditorExt conditionCellEditor;
	private TableTextButtonCellEditor valueCellEditor;
	private SqlTextViewer ddlTextViewer;
	/**
	 * Base SQL of the result set, which ResultFilterTableViewer.buildSql combines with the filters
	 * for the DDL tab.
	 */
	private String resultSql;
	private ToolItem upItem;
	private ToolItem downItem;
	/**
	 * Kept as a field so the up and down handlers can rerun it after moving rows and refresh which
	 * buttons are enabled.
	 */
	private SelectionAdapter tvListener;
	private TableComboBoxCellEditorExt relationCellEditor;
	private TableButtonCellEditor useCellEditor;

	/**
	 * A null initFilters makes initDialog seed rows from the result set columns instead of from
	 * copies.
	 */
	public ResultFilterDialog(Shell parent, SQLResultSet sqlResultSet, List<ResultFilter> initFilters) {
		super(parent);
		this.sqlColumns = sqlResultSet.getColumns();
		orgFilters = initFilters;
		resultSql = sqlResultSet.getSql();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.FILTER));
		newShell.setText(Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.title"));
		newShell.setSize(680, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		final CTabFolder tabFolder = new CTabFolder(rootComposite, SWT.BOTTOM | SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		tabFolder.setLayout(gridLayout);

		// filter tab item
		CTabItem filterTabItem = new CTabItem(tabFolder, SWT.NULL);
		filterTabItem.setText(Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.condition"));
		Composite filterComposite = createFilterTableViewer(tabFolder);
		filterTabItem.setControl(filterComposite);

		// DDL tab item
		final CTabItem ddlTabItem = new CTabItem(tabFolder, SWT.NULL);
		ddlTabItem.setText("  DDL  ");
		ddlTextViewer = new SqlTextViewer(tabFolder, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		ddlTextViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ddlTextViewer.setEditable(false);
		ddlTabItem.setControl(ddlTextViewer.getControl());

		// The DDL text is regenerated on every switch to the DDL tab, so it reflects edits made
		// since the last visit; it is not updated while that tab stays shown.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelection() == ddlTabItem) {
					ddlTextViewer.setText(buildDDL());
				}
				super.widgetSelected(e);
			}
		});

		// Must run after createFilterTableViewer, because it adds rows to the viewer and sets up
		// their cell editor controls.
		initDialog();

		return rootComposite;
	}

	public boolean isHelpAvailable() {
		return false;
	}

	/**
	 * Builds the up/down toolbar and the filter table, and registers one cell editor per editable
	 * column index.
	 */
	private Composite createFilterTableViewer(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		rootComposite.setLayout(gridLayout);

		// inner composite and toolbar
		Composite toolComposite = new Composite(rootComposite, SWT.NONE);
		toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		toolComposite.setLayout(rowLayout);

		ToolBar toolBar = new ToolBar(toolComposite, SWT.FLAT | SWT.HORIZONTAL);
		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);

		upItem = new ToolItem(toolBar, SWT.PUSH);
		upItem.setImage(ImageFactory.getImage(Images.UP));
		upItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol"));

		downItem = new ToolItem(toolBar, SWT.PUSH);
		downItem.setImage(ImageFactory.getImage(Images.DOWN));
		downItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol"));
		toolBar.layout();

		filterTableViewer = new FilterTableViewer(rootComposite);
		filterTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// As the enable checkbox toggles, the model is updated at once, and the row's editors are
		// rebuilt so the case-sensitivity checkbox appears or is removed.
		useCellEditor = new TableButtonCellEditor(filterTableViewer, SWT.CHECK);
		filterTableViewer.setCellEditor(0, useCellEditor);
		useCellEditor.addSelectionListener(0, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				TableCell tableCell = useCellEditor.getTableCell(btn);
				ResultFilter filter = (ResultFilter) filterTableViewer.getElement(tableCell.getRow());
				filter.setEnable(((Button) e.getSource()).getSelection());
				initCellEditor(filter);
				filterTableViewer.refresh(filter);
			}
		});

		// Starts with every condition name, but beforeCellEditorActivated replaces the items with
		// the names the row's column supports before each edit.
		conditionCellEditor = new TableComboBoxCellEditorExt(filterTableViewer, ResultFilter.CONDITION_NAMES,
				SWT.READ_ONLY);
		conditionCellEditor.setVisibleItemCount(10);
		filterTableViewer.setCellEditor(3, conditionCellEditor);

		// The button opens a multi-line dialog seeded with the current text; on cancel the
		// original text is returned, so the value stays unchanged.
		valueCellEditor = new TableTextButtonCellEditor(filterTableViewer, SWT.SINGLE, 0) {
			protected Object openDialogBox(Control cellEditorWindow) {
				String orgComment = text.getText();
				CommentInnerDialog dialog = new CommentInnerDialog(cellEditorWindow.getShell(), orgComment);
				if (dialog.open() == Window.OK) {
					return dialog.getComment();
				}
				return orgComment;
			}
		};
		filterTableViewer.setCellEditor(4, valueCellEditor);

		caseSensitiveCellEditor = new TableButtonCellEditor(filterTableViewer, SWT.CHECK);
		filterTableViewer.setCellEditor(5, caseSensitiveCellEditor);
		// Writes the flag straight into the row's filter; unlike the enable checkbox, no editor
		// rebuild is needed.
		caseSensitiveCellEditor.addSelectionListener(5, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				TableCell tableCell = caseSensitiveCellEditor.getTableCell(btn);
				ResultFilter filter = (ResultFilter) filterTableViewer.getElement(tableCell.getRow());
				filter.setCaseSensitive(((Button) e.getSource()).getSelection());
			}
		});

		relationCellEditor = new TableComboBoxCellEditorExt(filterTableViewer, ResultFilter.RELATIONS, SWT.READ_ONLY);
		filterTableViewer.setCellEditor(6, relationCellEditor);

		// Only the first selected row decides the state: Up is enabled unless it is row 0, and
		// Down is enabled unless it is the last row. With 5 rows and index 4 selected, Up is
		// enabled and Down is disabled. The event argument is unused, so calling it with null is
		// fine.
		tvListener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = 0;

				Object[] objs = filterTableViewer.getSelectionElements();
				if (objs != null && objs.length != 0) {
					selectionIndex = filterTableViewer.indexOf(objs[0]);
					upItem.setEnabled((selectionIndex > 0));
					downItem.setEnabled((selectionIndex < filterTableViewer.getElementCount() - 1));
				} else {
					upItem.setEnabled(false);
					downItem.setEnabled(false);
				}
			}
		};
		filterTableViewer.addSelectionListener(tvListener);
		// Nothing is selected yet, so this initial call disables both buttons.
		tvListener.widgetSelected(null);

		upItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filterTableViewer.upAndDownSelectColumn(true);
				tvListener.widgetSelected(null);
			}
		});

		downItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filterTableViewer.upAndDownSelectColumn(false);
				tvListener.widgetSelected(null);
			}
		});

		// Creates the header columns with no rows; initDialog adds the rows afterwards.
		filterTableViewer.setElements(columns, new Object[0]);
		return rootComposite;
	}

	/**
	 * Adds one row per initial filter copy, or one row per result column when no filters were
	 * given, and sets up each row's checkbox controls as it is added.
	 */
	private void initDialog() {
		if (orgFilters != null) {
			for (ResultFilter orgFilter : orgFilters) {
				// 克隆后,避免改变原始值
				ResultFilter newFilter = new ResultFilter();
				newFilter.reset(orgFilter);
				filterTableViewer.add(newFilter);
				initCellEditor(newFilter);
			}
		} else {
			for (SQLColumn sqlColumn : sqlColumns) {
				ResultFilter newFilter = new ResultFilter();
				newFilter.setSqlColumn(sqlColumn);
				// String-typed columns start with condition code 6 and all others with code 0, as
				// codes defined by ResultFilter.
				newFilter.setCondition(newFilter.isStringType() ? 6 : 0);
				filterTableViewer.add(newFilter);
				initCellEditor(newFilter);
			}
		}
	}

	/**
	 * Syncs a row's checkbox controls with its filter, so the filter must already be in the viewer
	 * for indexOf to find it. An enabled row gets the case-sensitivity checkbox showing the model
	 * value, greyed out where case sensitivity does not apply. A disabled row has that checkbox
	 * removed.
	 */
	private void initCellEditor(ResultFilter filter) {
		int index = filterTableViewer.indexOf(filter);
		filterTableViewer.activeCellEditor(0);
		Button btn = (Button) useCellEditor.getControl(0, index);
		btn.setSelection(filter.isEnable());
		btn.setEnabled(true);
		if (filter.isEnable()) {
			filterTableViewer.activeCellEditor(5, index);
			btn = (Button) caseSensitiveCellEditor.getControl(5, index);
			btn.setSelection(filter.isCaseSensitive());
			btn.setEnabled(filter.isCaseSensitiveEnabled());
		} else {
			deactiveCellEditor(index);
		}
	}

	/**
	 * Only the case-sensitivity editor is removed; the enable checkbox in column 0 stays on every
	 * row.
	 */
	private void deactiveCellEditor(int row) {
		filterTableViewer.deactiveCellEditor(5, row);
	}

	/**
	 * Uses checkField without validation, so no error dialogs appear while browsing the DDL; an
	 * empty table gives an empty string.
	 */
	protected String buildDDL() {
		List<ResultFilter> filters = checkField(false);
		if (filters == null || filters.size() == 0) {
			return "";
		}
		return SQLFormatter.format(ResultFilterTableViewer.buildSql(resultSql, filters));
	}

	/**
	 * Returns every row in table order, disabled ones included. With check set, it stops at the
	 * first enabled row that lacks a required value, shows an error naming that column and returns
	 * null; it also returns null when no row is enabled. For example, one enabled row with an
	 * empty value and a condition that needs one gives an error for that column. Without check, it
	 * always returns a list.
	 */
	protected List<ResultFilter> checkField(boolean check) {
		List<ResultFilter> filters = new LinkedList<ResultFilter>();
		int enableCount = 0;
		for (Object element : filterTableViewer.getElements()) {
			ResultFilter filter = (ResultFilter) element;
			if (filter.isEnable()) {
				if (check && StringUtil.isEmpty(filter.getValue()) && !filter.needNoValue()) {
					SimpleMessageDialog.openError(
							getShell(), Messages
									.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.filter_condition_value_empty",
											new Object[] { "[" + filter.getSqlColumn().getName() + "]" }));
					return null;
				} else {
					enableCount++;
				}
			}
			// Disabled rows are kept in the list as well, so callers receive the full table and
			// not only the active filters.
			filters.add(filter);
		}

		if (check && enableCount == 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.filter_condition_empty"));
			return null;
		}
		return filters;
	}

	@Override
	protected void okPressed() {
		// When validation fails the result is null, the dialog stays open and the user can correct
		// the rows.
		filters = checkField(true);
		if (filters != null && filters.size() > 0) {
			super.okPressed();
		}
	}

	public List<ResultFilter> getFilters() {
		return filters;
	}

	/**
	 * Maps each ResultFilter row onto the seven columns and decides per row and column what may be
	 * edited and how edits are written back.
	 */
	class FilterTableViewer extends CommonTableViewer {

		public FilterTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		}

		@Override
		protected int getTextEditorStyle(int columnIndex) {
			return SWT.LEFT;
		}

		/**
		 * Filling the combo with this row's supported names is what lets modify read the chosen
		 * index against the same per-row array.
		 */
		@Override
		public void beforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
			switch (columnIndex) {
			case 3:
				ResultFilter filter = (ResultFilter) getElement(rowIndex);
				conditionCellEditor.setItems(filter.getSupportedConditionNames());
				conditionCellEditor.setValue(filter.getConditionName());
				break;

			case 6:
				filter = (ResultFilter) getElement(rowIndex);
				relationCellEditor.setValue(filter.getRelation());
				break;
			}

			super.beforeCellEditorActivated(rowIndex, columnIndex, control);
		}

		/**
		 * Name and data type (columns 1 and 2) are never editable; the value column also stays
		 * locked for conditions that take no value.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			ResultFilter filter = (ResultFilter) element;
			switch (columnIndex) {
			case 0:
				return true;
			case 4: // value
				if (filter.supportFilter() && !filter.needNoValue()) {
					return true;
				}
				return false;
			case 5:
				return filter.isCaseSensitiveEnabled();
			case 6:
				return filter.supportFilter();
			case 3:
				return filter.supportFilter();
			}
			return false;
		}

		/**
		 * Writes the edit into the filter, then passes the display form of the value to the base
		 * class.
		 */
		protected void modify(Object element, int columnIndex, Object newValue) {
			ResultFilter filter = (ResultFilter) element;
			switch (columnIndex) {
			case 0:
				filter.setEnable((boolean) newValue);
				initCellEditor(filter);
				break;

			case 3:
				// A combo index of -1 (nothing chosen) is treated as the first item.
				if ((Integer) newValue == -1) {
					newValue = 0;
				}
				String[] supportedConditionNames = filter.getSupportedConditionNames();
				// The index points into this row's supported names, not the full CONDITION_NAMES.
				// For example, index 2 picks the third supported name, which getCondition turns
				// into its code.
				filter.setCondition(ResultFilter.getCondition(supportedConditionNames[(Integer) newValue]));

				// Conditions that take no value clear any stored value so it is not carried into
				// the SQL.
				if (filter.needNoValue()) {
					filter.setValue("");
					super.modify(element, 3, "");
				}
				// Replaces the combo index with the condition name so the base class stores the
				// displayed text.
				newValue = filter.getConditionName();
				initCellEditor(filter);
				break;

			case 4:
				filter.setValue((String) newValue);
				break;

			case 5:
				filter.setCaseSensitive((boolean) newValue);
				initCellEditor(filter);
				break;

			case 6:
				if ((Integer) newValue == -1) {
					newValue = 0;
				}
				// Unlike conditions, relations always come from the full RELATIONS array, matching
				// the fixed items of the relation combo.
				filter.setRelation(ResultFilter.RELATIONS[(Integer) newValue]);
				newValue = filter.getRelation();
				break;
			}

			super.modify(element, columnIndex, newValue);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			ResultFilter filter = (ResultFilter) element;
			SQLColumn column = filter.getSqlColumn();
			switch (columnIndex) {
			case 1:
				return column.getName();

			case 2:
				// Builds the type text from the type name plus size and scale through SQLUtil.
				return SQLUtil.getRealTypeName(column.getTypeName(), column.getSize(), column.getScale());

			case 3:
				return filter.getConditionName();

			case 4:
				return filter.getValue();

			case 6:
				return filter.getRelation();

			// Columns 0 and 5 show checkbox controls, so their text is empty.
			default:
				return "";
			}
		}

		public TableCellEditorValidator createTableCellEditorValidator() {
			return new TableCellEditorValidator(this);
		}

		/**
		 * Only the value column of numeric-type rows is checked, by parsing with BigDecimal:
		 * "12.5" passes, while "12a" returns the error message. Empty values and other columns go
		 * to the base check.
		 */
		public String isValid(int row, int column, Object value) {
			if (value != null && StringUtil.isNotEmpty(value.toString())) {
				switch (column) {
				case 4:
					ResultFilter filter = (ResultFilter) getElement(row);
					if (filter.isNumberType()) {
						try {
							new BigDecimal(value.toString());
							return null;
						} catch (Exception e) {
							return Messages
									.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.invalid_condition_value");
						}
					}
				}
			}
			return super.isValid(row, column, value);
		}

		@Override
		public void processInvalidValue(Control editorControl, String errorMessage) {
			// Invalid edits are reported in a modal error dialog over the table's shell.
			SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return 40;

			case 2:
				return 120;

			case 3:
				return 80;

			case 4:
				return 140;

			case 5:
				return 80;

			case 6:
				return 80;

			}
			return super.getColumnWidth(columnIndex);
		}

		protected int getColumnStyle(int columnIndex) {
			switch (columnIndex) {
			case 0:
			case 3:
			case 5:
			case 6:
				return SWT.CENTER;
			}
			return SWT.LEFT;
		}

		protected Color getColumnForeground(Object element, int columnIndex) {
			ResultFilter filter = (ResultFilter) element;
			// Disabled rows are drawn in dark grey so they stand out from active filters.
			if (!filter.isEnable()) {
				return ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY);
			}
			return super.getColumnForeground(element, columnIndex);
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * Does nothing when no row is selected. Otherwise every row's case-sensitivity editor is
		 * removed, from last to first, and all rows are taken out. The rows are then re-added in
		 * the order allElements holds after newOrder, with each row's editors rebuilt. Finally the
		 * selection is restored and the view scrolls to its first row.
		 */
		public void upAndDownSelectColumn(boolean up) {
			Object[] selectElements = this.getSelectionElements();
			if (selectElements.length == 0) {
				return;
			}
			Object[] allElements = this.getElements();

			newOrder(allElements, selectElements, up);

			for (int i = allElements.length - 1; i >= 0; i--) {
				ResultFilterDialog.this.deactiveCellEditor(i);
			}
			remove(elements);

			for (int i = 0; i < allElements.length; i++) {
				add(allElements[i]);
				initCellEditor((ResultFilter) allElements[i]);
			}

			selectElements(selectElements);
			reveal(selectElements[0]);
		}
	}

	/**
	 * Multi-line editor for a value too long for the table cell, opened from the value column's
	 * button.
	 */
	class CommentInnerDialog extends AbstractDialog {
		private Text commentText;
		private String comment;

		public CommentInnerDialog(Shell parent, String comment) {
			super(parent);
			this.comment = comment;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setImage(null);
			newShell.setText(Messages.getMessage("com.norrolix.isql.dialog.ResultFilterDialog.tableViewer.value"));
			SWTUtility.centerShell(newShell);
			newShell.setSize(430, 230);
		}

		protected Control createDialogArea(Composite parent) {
			Composite comp = (Composite) super.createDialogArea(parent);
			commentText = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			commentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			commentText.setFocus();
			commentText.setText(comment);
			if (comment != null) {
				// Puts the caret after the existing text so typing appends to it.
				commentText.setSelection(comment.length());
			}
			return comp;
		}

		public boolean isHelpAvailable() {
			return false;
		}

		protected boolean isShowProgressBar() {
			return false;
		}

		@Override
		protected void okPressed() {
			// The stored value is trimmed, so leading and trailing whitespace never reach the
			// filter.
			comment = StringUtil.trimToEmpty(commentText.getText());
			super.okPressed();
		}

		/**
		 * Before OK this is still the text passed to the constructor, which is what cancel relies
		 * on.
		 */
		public String getComment() {
			return comment;
		}
	}
}
