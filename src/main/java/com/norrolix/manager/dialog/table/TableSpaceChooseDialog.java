/*
 * Lets the user build an ordered list of table spaces in a TableSpaceTableViewer, with toolbar
 * buttons that add, delete and move rows up or down. Every row in the table, not only selected
 * ones, becomes part of the result when OK is pressed. A previous choice comes in either as a
 * model list or as a comma-separated string, the list taking priority in afterCreate. checkField
 * joins the names with commas and fills a name list and a model list for the getters.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.TableSpaceChooseModel;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TableSpaceChooseDialog extends AbstractDialog {
	private StringBuilder selectedTableSpaceSb;// 选择表空间名 拼接
	private List<String> selectedTableSpaceNameList;// 选择表空间名 集合
	private List<TableSpaceChooseModel> selectedTableSpaceList = null;// 选择表空间
	/**
	 * Previous choice: the first constructor sets the string, the second the model list.
	 */
	private String orgTableSpaceStr = null;
	private List<TableSpaceChooseModel> orgTableSpaceList = null;
	private List<String> tableSpaceNameList;
	/**
	 * When true, OK is refused while the table has no rows.
	 */
	private boolean check = true;
	private ToolItem addColumnItem;// 工具栏添加选项
	private ToolItem deleteColumnItem;
	private ToolItem upColumnItem;
	private ToolItem downColumnItem;
	private TableSpaceTableViewer columnTableViewer;// 表格选项 表

	public TableSpaceChooseDialog(Shell parent, List<String> tableSpaceNameList, String orgColumnStr, boolean check) {
		super(parent);
		this.tableSpaceNameList = tableSpaceNameList;
		// Trimmed to non-null so afterCreate can test and split it; only the outer whitespace is
		// removed, not spaces around inner commas.
		this.orgTableSpaceStr = StringUtil.trimToEmpty(orgColumnStr);
		this.check = check;
	}

	public TableSpaceChooseDialog(Shell parent, List<String> tableSpaceNameList, List<TableSpaceChooseModel> orgModelList, boolean check) {
		super(parent);
		this.tableSpaceNameList = tableSpaceNameList;
		this.orgTableSpaceList = orgModelList;
		this.check = check;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.tablespacechoose_dialog.title"));
		newShell.setSize(480, 300);
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		// Relies on super.createDialogArea having given the composite a GridLayout; the cast fails
		// otherwise.
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 1;

		SashForm sashForm = new SashForm(rootComposite, SWT.VERTICAL | SWT.FLAT);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		//创建表格选项
		createColumnTableViewer(sashForm);

		// One weight because the sash form holds a single child, the group made by
		// createColumnTableViewer.
		sashForm.setWeights(new int[] { 48 });
		sashForm.setSashWidth(5);
		return rootComposite;
	}

	private void createColumnTableViewer(Composite parent) {
		Group rootComposite = new Group(parent, SWT.NONE);
		rootComposite.setText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.composite_column"));
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 5;
		rootComposite.setLayout(gridLayout);

		/*
		 * 创建工具栏
		 */
		Composite toolComposite = new Composite(rootComposite, SWT.NONE);
		// Right-aligns the toolbar above the table without taking extra height.
		toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);// 水平线
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		toolComposite.setLayout(rowLayout);
		ToolBar toolBar = new ToolBar(toolComposite, SWT.FLAT | SWT.HORIZONTAL);
		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);

		addColumnItem = new ToolItem(toolBar, SWT.PUSH);
		addColumnItem.setImage(ImageFactory.getImage(Images.ADD));
		addColumnItem.setToolTipText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.item_addcol"));
		deleteColumnItem = new ToolItem(toolBar, SWT.PUSH);
		deleteColumnItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteColumnItem.setToolTipText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.item_delcol"));
		upColumnItem = new ToolItem(toolBar, SWT.PUSH);

		upColumnItem.setImage(ImageFactory.getImage(Images.UP));
		upColumnItem.setToolTipText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.item_upcol"));

		downColumnItem = new ToolItem(toolBar, SWT.PUSH);
		downColumnItem.setImage(ImageFactory.getImage(Images.DOWN));
		downColumnItem.setToolTipText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.item_downcol"));
		toolBar.layout();

		//选择表空间 表
		this.columnTableViewer = new TableSpaceTableViewer(rootComposite, tableSpaceNameList);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.columnTableViewer.getTable().setLayoutData(gd);
		
		addColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.addNewColumn();
			}
		});
		deleteColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.deleteSelectColumn();
			}
		});
		upColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// true moves the selected row up, false moves it down.
				columnTableViewer.upAndDownSelectColumn(true);
			}
		});
		downColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.upAndDownSelectColumn(false);
			}
		});
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// A non-empty model list is used as is; the string is read only when the list is null or
		// empty.
		if (orgTableSpaceList != null && orgTableSpaceList.size() != 0) {
			for (TableSpaceChooseModel column : orgTableSpaceList) {
				columnTableViewer.addColumn(column);
			}
			return;
		}
		if (StringUtil.isNotEmpty(orgTableSpaceStr)) {
			// Each comma-separated piece becomes one row, e.g. "TS1,TS2" gives rows TS1 and TS2 in
			// that order.
			String[] names = orgTableSpaceStr.split(",");
			for (String name : names) {
				TableSpaceChooseModel model = new TableSpaceChooseModel();
				model.setName(name);
				columnTableViewer.addColumn(model);
			}
			return;
		}
	}

	@Override
	protected void okPressed() {
		if (checkField()) {
			super.okPressed();
		}
	}

	private boolean checkField() {
		// Recreated on every OK so a refused attempt leaves no stale entries behind.
		selectedTableSpaceSb = new StringBuilder();
		selectedTableSpaceNameList = new ArrayList<>();
		selectedTableSpaceList = new ArrayList<TableSpaceChooseModel>();
		Object[] elements = columnTableViewer.getElements();
		if (elements != null && elements.length != 0) {
			for (Object element : elements) {
				// Unlike the column dialog, names are passed through processDoubleQuoteOfName but
				// not wrapped in quotes, e.g. rows TS1 and TS2 give "TS1,TS2," before the last
				// comma is removed.
				selectedTableSpaceSb.append(SQLUtil.processDoubleQuoteOfName(((TableSpaceChooseModel) element).getName()));
				selectedTableSpaceSb.append(",");
				selectedTableSpaceNameList.add(((TableSpaceChooseModel) element).getName());
				selectedTableSpaceList.add((TableSpaceChooseModel) element);
			}
		}
		// Keeps the dialog open with an error when check is set and the table is empty.
		if (check && StringUtil.isEmpty(StringUtil.trimToEmpty(selectedTableSpaceSb.toString()))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.tablespacechoose_dialog.error_nochoosecol"));
			return false;
		}
		// Drops the trailing comma only when at least one row was appended.
		if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(selectedTableSpaceSb.toString())))
			selectedTableSpaceSb.deleteCharAt(selectedTableSpaceSb.length() - 1);
		return true;
	}

	/**
	 * selectedTableSpaceSb is created only by checkField, so this must be called after OK
	 * succeeded.
	 */
	public String getSelectedTableSpaceStr() {
		return selectedTableSpaceSb.toString();
	}

	public List<String> getSelectedTableSpaceNameList() {
		return selectedTableSpaceNameList;
	}

	public List<TableSpaceChooseModel> getSelectedTableSpaceList() {
		return selectedTableSpaceList;
	}

}
