/*
 * Lets the user build a list of functional-dependency rules, each a left column set "->" a right
 * column set, in a table. Add opens a RuleDialog offering the table page's column names; Delete
 * removes the selected rows after confirmation and moves the selection. On leaving the page,
 * beforeNextPageShow parses every rule into two attribute sets, rejects rules where one side
 * contains the other and exact duplicates, and fills FDSet. The result page reads FDSet through
 * getRules.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.inferControl.Attribute;
import com.norrolix.manager.inferControl.MySet;
import com.norrolix.manager.inferControl.RuleDialog;
import com.norrolix.manager.inferControl.RuleTableViewer;

import java.util.StringTokenizer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FDRulePage extends AbstractWizardPage{

	/**
	 * FD规则编辑
	 */
	private RuleTableViewer tableViewer;
	private FDWizard wizard;
	
	/**
	 * The same instance is cleared and refilled on every next-page attempt; getRules hands out
	 * this live set.
	 */
	private MySet FDSet = new MySet();
	
	public FDRulePage(FDWizard wizard) {
		super("LEVEL",Messages.getMessage("manager.infer_control.fd.f_d_rule_page.set_fd_relation"),null);
		setMessage(Messages.getMessage("manager.infer_control.fd.f_d_rule_page.input_fd_relation_between_column_set"));
		
		this.wizard = wizard;
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		
		container.setLayout(gridLayout);
		
		createTableViewer(container);
		
		/*
		 * 操作按钮
		 */
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.marginWidth = 0;
		compositeLayout.numColumns = 3;
		composite.setLayout(compositeLayout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getMessage("manager.infer_control.fd.f_d_rule_page.operator"));
		
		Button buttonAdd = new Button(composite, SWT.NONE);
		buttonAdd.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				add();
			}
		});
		buttonAdd.setText(Messages.getMessage("manager.infer_control.fd.f_d_rule_page.add"));
		
		Button buttonDel = new Button(composite, SWT.NONE);
		buttonDel.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				delete();
			}
		});
		buttonDel.setLayoutData(new GridData());
		buttonDel.setText(Messages.getMessage("manager.infer_control.fd.f_d_rule_page.delete"));
		// The page starts incomplete, so Next stays disabled until a rule is added.
		setPageComplete(false);
	}

	/**
	 * 创建TableViewer
	 */
	private void createTableViewer(Composite parent) {
		tableViewer = new RuleTableViewer(parent);
		GridData columnGridData = new GridData(GridData.FILL_BOTH);
		columnGridData.verticalSpan = 2;
		tableViewer.getTable().setLayoutData(columnGridData);
		// Three headers (left set, "->", right set) and no rows to start with.
		tableViewer.setElements(new String[]{Messages.getMessage("manager.infer_control.fd.f_d_rule_page.left_column_set"), 
				"->", Messages.getMessage("manager.infer_control.fd.f_d_rule_page.right_column_set")},
				new SQLRow[0]);
	}

	public boolean beforeNextPageShow(){
		FDSet.removeAll();
		String[] rules = tableViewer.getRules();
		for(int i=0;i<rules.length;i++) {
			// Each rule string must contain "->"; otherwise ss[1] is out of range.
			String[] ss = rules[i].split("->");
			String leftStr = ss[0];
			String rightStr = ss[1];
			MySet leftSet = getSetFromStr(leftStr);
			MySet rightSet = getSetFromStr(rightStr);
			// Example: left "a,b" and right "a" fails here. Returning false keeps the wizard on
			// this page, and FDSet then holds only the rules parsed before the bad one.
			if (leftSet.isContainSet(rightSet)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_rule_page.left_columnt_set_contains_right"));
				return false;
			} else if (rightSet.isContainSet(leftSet)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_rule_page.right_columnt_set_contains_left"));
				return false;
			}
			FD fd = new FD(leftSet,rightSet);
			FD existingFd = null;
			// Duplicates are detected by comparing both sides with MySet.equals against the rules
			// already accepted in this pass.
			for (int j=0;j<FDSet.getElements().size();j++) {
				existingFd = (FD)FDSet.getElements().elementAt(j);
				if (existingFd.getLeftSet().equals(fd.getLeftSet())
						&& existingFd.getRightSet().equals(fd.getRightSet())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_rule_page.same_rules"));
					return false;
				}
			}
			FDSet.addElement(fd);
		}
		return super.beforeNextPageShow();
	}
	
	@Override
	public FDWizard getWizard() {
		return wizard;
	}



	/**
	 * 添加
	 */
	private void add() {
		RuleDialog dialog = new RuleDialog(getShell(),wizard.getTablePage().getColumnNames());
		if(dialog.open() == Window.OK){
			tableViewer.add(dialog.getRow());
		}
		// Completion is set even if the dialog was cancelled.
		setPageComplete(true);
	}



	/**
	 * 删除
	 */
	private void delete() {
		// Deletion needs at least one selected row; otherwise an error is shown and nothing
		// changes.
		Object[] elements = tableViewer.getSelectionElements();
		//判断是否选中数据
		if(elements == null || elements.length == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_rule_page.set_records_need_delete"));
						//提示 请先选中需要删除的记录
			return ;
		}
		
		if(SimpleMessageDialog.openConfirm(tableViewer.getTable().getShell(), Messages.getMessage("manager.infer_control.fd.f_d_rule_page.make_sure_to_delete_select_records"))){//确定要删除选中的记录
			//删除数据
			for (Object element : elements) {
				SQLRow row = (SQLRow)element;
				tableViewer.remove(row);
			}
			//设置选择数据
			int firstIndex = tableViewer.indexOf(elements[0]);
			if(firstIndex == 0){
				tableViewer.setSelection(0);
			}else{
				tableViewer.setSelection(firstIndex - 1);
			}
			//节点可能会跑到可见视图之外,显示到可见视图之中
			if(tableViewer.getSelectionElements().length != 0)
				tableViewer.reveal(tableViewer.getSelectionElements()[0]);
			// Completion follows the remaining row count, so deleting the last rule disables Next
			// again.
			int count = tableViewer.getElementCount();
			if(count == 0){
				setPageComplete(false);
			}else{
				setPageComplete(true);
			}
		}
	}
	
	/**
	 * The result is only meaningful after a successful beforeNextPageShow.
	 */
	public MySet getRules() {
		return FDSet;
	}
	
	/**
	 * Splits on commas and wraps each token as an Attribute, e.g. "a,b" gives {a, b}. Tokens are
	 * not trimmed, so " b" keeps its space, and an empty string gives an empty set.
	 */
	private MySet getSetFromStr(String str) {
		MySet set = new MySet();
		StringTokenizer strToken = new StringTokenizer(str,",");
		while (strToken.hasMoreTokens()) {
			set.addElement(new Attribute((String) strToken.nextElement()));
		}
		return set;
	}

}
