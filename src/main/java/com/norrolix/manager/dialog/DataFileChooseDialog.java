/*
 * Lets the user pick a subset of column names from a checkbox table. afterCreate lists every name
 * in columnNameList and pre-checks those also found in orgColumnNameList, and a button toggles all
 * checks at once. On OK, checkField rebuilds selectColumnList from the checked rows. When check is
 * true and nothing is checked, an error is shown and the dialog stays open. getSelectColumnList
 * returns null until OK has been pressed at least once.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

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

class DataFileChooseDialog extends AbstractDialog {
	private List<String> columnNameList;//所有的字段名
	private List<String> selectColumnList;//选中的字段名
	private CommonTableViewer colTv;
	private List<String> orgColumnNameList;//原始包含的字段名
	/**
	 * When false, OK accepts an empty selection and the caller gets an empty list.
	 */
	private boolean check = true;//当没有选择列时，是否进行提示，默认为提示

	public DataFileChooseDialog(Shell parent, List<String> columnNameList,
			List<String> orgColumnNameList,boolean check) {
		super(parent);
		this.columnNameList = columnNameList;
		this.orgColumnNameList = orgColumnNameList;
		this.check=check;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.datafilechoose_dialog.title"));
		newShell.setSize(480, 300);
		SWTUtility.centerShell(newShell);
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		
		Label colLable = new Label(comp,SWT.NONE);
		colLable.setText(Messages.getMessage("manager.dialog.datafilechoose_dialog.label_col"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		colLable.setLayoutData(gd);
		
		// Column 0 is a blank 50-pixel centred column that carries the row checkbox, and column 1
		// shows the name. Cells cannot be edited in place.
		colTv = new CommonTableViewer(comp, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL|SWT.CHECK|SWT.FULL_SELECTION) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";
				String datafileName = (String) element;
				switch (columnIndex) {
				case 0:
					text = "";
					break;
				case 1:
					text=datafileName;
					break;
				default:
					break;
				}
				return text;
			}
			@Override
			protected int getColumnWidth(int columnIndex) {
				if(columnIndex==0){
					return 50;
				}
				return 360;
			}
			@Override
			protected int getColumnStyle(int columnIndex) {
				if(columnIndex==0){
					return SWT.CENTER;
				}
				return SWT.LEFT;
			}
			@Override
			public boolean isRowHeaderVisible(){
				//不显示行头
				return false;
			}
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}
			
			protected void modify(Object element, int columnIndex, Object newValue) {
				String newText = newValue != null ? newValue.toString() : "";
				super.modify(element, columnIndex, newText);
			}
		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		colTv.getTable().setLayoutData(gd);
		
		// An empty, horizontally grabbing label fills the left cell so the select-all button is
		// pushed to the right column.
		new Label(comp,SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Button selectAllBtn = new Button(comp,SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("manager.dialog.datafilechoose_dialog.btn_selectall"));
		selectAllBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If any row is unchecked, every row gets checked; otherwise every row is
				// unchecked. With three rows and two checked, all three become checked. Pressing
				// again then unchecks all three. An empty table does nothing.
				boolean selectAll=false;//是否全选的标识，如果有任何未选中的项，则全选，否则全反选
				Object[] objects =colTv.getElements();
				for(Object object:objects){
					if(!colTv.isChecked(colTv.indexOf(object))){
						selectAll=true;
					}
				}
				for(Object object:objects){
					colTv.setChecked(object, selectAll);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		return comp;
	}
	
	@Override
	protected void afterCreate() {
		super.afterCreate();

		// The headers must be set before rows are added; the first header is blank to match the
		// checkbox column.
		colTv.setElements(new String[] { "",
				Messages.getMessage("manager.dialog.datafilechoose_dialog.tableview_col_name") },
				null);
		boolean isOrgColumn = false;
		for (String column : columnNameList) {
			colTv.add(column);
			// A name is pre-checked only when it appears in the original list; a null or empty
			// original list leaves every row unchecked.
			isOrgColumn = resetColumnName(column);
			colTv.setChecked(column, isOrgColumn);
		}
	}
	
	/**
	 * Returns true on the first name in orgColumnNameList that StringUtil.equals matches, stopping
	 * the scan there.
	 */
	private boolean resetColumnName(String columnName){
		boolean reset = false;
		if (orgColumnNameList != null && orgColumnNameList.size() > 0) {
			for (String orgColumnName : orgColumnNameList) {
				if (StringUtil.equals(orgColumnName, columnName)) {
					reset = true;
					break;
				}
			}
		}
		return reset;
	}
	
	@Override
	protected void okPressed() {
		if(this.checkField()){
			super.okPressed();
		}
	}
	
	/**
	 * 做必须输入项检查
	 * @return true:通过验证 	false:未通过验证
	 */
	private boolean checkField(){
		// A fresh list on every call keeps repeated OK presses from accumulating duplicates, even
		// when validation then fails.
		selectColumnList = new ArrayList<String>();
		boolean checked = true;
		Object[] elements = (colTv.getElements());
		if(elements != null && elements.length != 0){
			for (Object element : elements) {
				if (colTv.isChecked(colTv.indexOf(element))) {
					selectColumnList.add((String)element);
				}
			}
		}
		
		// A failed check leaves selectColumnList empty rather than null.
		if (check&&(selectColumnList == null || selectColumnList.size() == 0)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.datafilechoose_dialog.error_nochoosecol"));
				checked = false;
		}
		return checked;
	}
	
	/**
	 * 取选中的字段名集合
	 * @return List<String>
	 */
	public List<String> getSelectColumnList() {
		return selectColumnList;
	}
	
}
