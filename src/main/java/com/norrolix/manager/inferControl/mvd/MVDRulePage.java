/*
 * Lets the user build a table of multivalued-dependency rules over the table's columns and turns
 * them into MVD objects when moving forward. Rows are added through RuleDialog, which receives the
 * columns from the login page, and removed after a confirmation; page completeness follows whether
 * rules exist. beforeNextPageShow parses each "left->right" string into two attribute sets,
 * rejects a rule where either side contains the other or that repeats an earlier one, and stores
 * the rest in MVDSet. The result page reads that set through getRules().
 */
package com.norrolix.manager.inferControl.mvd;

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

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 多值依赖规则定义
 *
 */
public class MVDRulePage extends AbstractWizardPage {
    private RuleTableViewer tableViewer;
    private MVDWizard wizard;
    /**
     * Rebuilt on each forward move; getRules() returns this same object, so the result page sees
     * the latest build.
     */
    private MySet MVDSet = new MySet();//多值依赖规则集（从tableViewer中取来的）

    public MVDRulePage(MVDWizard wizard) {
        super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.set_mult_value_depend_relation"), null);
        this.setMessage(Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.input_table_column_mult_value_depend_relation"));
        this.wizard = wizard;
    }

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
        
        Composite composite = new Composite(container, SWT.NONE);
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.marginWidth = 0;
        gridLayout_1.numColumns = 3;
        composite.setLayout(gridLayout_1);
        
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.operate"));
        
        Button buttonAdd = new Button(composite, SWT.NONE);
        buttonAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                add();            
            }  
        });
        buttonAdd.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.add"));
        
        Button buttonDel = new Button(composite, SWT.NONE);
        buttonDel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                delete();      
            }            
        });
        buttonDel.setLayoutData(new GridData());
        buttonDel.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.delete"));
        
        //如果当前规则表中没有数据，则不允许下一步
        setPageComplete(false);
    }
    
    private void createTableViewer(Composite parent) {
        tableViewer = new RuleTableViewer(parent);
        
        GridData columnGridData = new GridData(GridData.FILL_BOTH);
        columnGridData.verticalSpan = 2;
        tableViewer.getTable().setLayoutData(columnGridData);
        
        tableViewer.setElements(new String[]{Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.left_column_set"), "->", Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.right_column_set")}, new SQLRow[0]);
    }

	@Override
	public boolean beforeNextPageShow() {
		// Clearing first matters: without it, moving forward a second time would find each rule
		// already in the set and report it as a duplicate.
		MVDSet.removeAll();
		String[] rules = tableViewer.getRules();
			for (int i = 0; i < rules.length; i++) {
				// A rule such as "a,b->c" splits into leftStr "a,b" and rightStr "c", each then
				// tokenized on commas.
				String[] ss = rules[i].split("->");
				String leftStr = ss[0];
				String rightStr = ss[1];
				MySet leftSet = getSetFromStr(leftStr);
				MySet rightSet = getSetFromStr(rightStr);
				//MVD 前件包含后件
				if (leftSet.isContainSet(rightSet)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.left_columnt_set_contains_right"));
					// Returning false keeps the user on this page; rules accepted before the
					// failing one stay in MVDSet until the next attempt clears it.
					return false;
				}
				//MVD 后件包含前件
				if (rightSet.isContainSet(leftSet)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.right_columnt_set_contains_left"));
					return false;
				}
				MVD mvd = new MVD(leftSet, rightSet);
				MVD mvd_temp = null;
				// Each new rule is compared with those accepted so far; only a match of left set
				// with left set and right set with right set counts, so a rule with its sides
				// swapped is not reported here.
				for (int j = 0; j < MVDSet.getElements().size(); j++) {
					mvd_temp = (MVD)MVDSet.getElements().elementAt(j);
					if((mvd_temp.getLeftSet().equals(mvd.getLeftSet()))&&(mvd_temp.getRightSet().equals(mvd.getRightSet()))) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.same_rules"));
						return false;
					}	
				}
				
				MVDSet.addElement(mvd);
			}
				
		return true;
	}
	
	@Override
	public MVDWizard getWizard() {
		return wizard;
	}
	
    /**
     * The dialog is given the columns from the login page, which leaves out every column that has
     * a table policy.
     */
    private void add() {
        RuleDialog dialog = new RuleDialog(getShell(), wizard.getSecurityLoginPage().getColumns());
        if (dialog.open() == IDialogConstants.OK_ID) {
        	tableViewer.add(dialog.getRow());
        }
        setPageComplete(true);
    }
    
    /**
     * Shows an error when nothing is selected; otherwise, after confirmation, removes every
     * selected row, moves the selection, and sets page completeness from the remaining row count.
     */
    private void delete() {
    	Object[] elements = tableViewer.getSelectionElements();
        
        //获取当前所选择元素
        if(elements == null || elements.length == 0){
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.set_records_need_delete"));
        }else{
            if(SimpleMessageDialog.openConfirm(tableViewer.getTable().getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_rule_page.make_sure_to_delete_select_records"))){
                for(Object element : elements){
                    SQLRow row = (SQLRow)element;
                    tableViewer.remove(row);//从tableViewer中删除该元素
                }
                //设置selection
                int firstIndex = tableViewer.indexOf(elements[0]);
                if(firstIndex == 0){
                    tableViewer.setSelection(0);
                }else{
                    tableViewer.setSelection(firstIndex - 1);
                }
                //避免最后一条记录没有显示出来
                if(tableViewer.getSelectionElements().length != 0){
                    tableViewer.reveal(tableViewer.getSelectionElements()[0]);
                }
                
                int count = tableViewer.getElementCount();
                //如果当前规则表中没有数据，则不允许下一步
                if(count == 0){
                    setPageComplete(false);
                }else{
                    setPageComplete(true);
                }
            }
        }
    }
    
    /**
     * Returns the field itself rather than a copy; it is only filled by beforeNextPageShow, so it
     * is empty until the page has been left forward once.
     */
    public MySet getRules() {
		return MVDSet;
	}

    /**
     * 将字符串以","拆分为属性集
     */
    private MySet getSetFromStr(String str) {
		MySet set = new MySet();
		// StringTokenizer drops empty tokens and does not trim, so "a,,b" yields a and b while "a,
		// b" yields a and " b"; an empty string yields an empty set.
		StringTokenizer strToken = new StringTokenizer(str, ",");
		while (strToken.hasMoreTokens()) {
			set.addElement(new Attribute((String)strToken.nextElement()));
		}
		return set;
	}

}
