/*
 * Turns the records chosen earlier in the wizard into tuples, runs the multivalued-dependency
 * level adjustment on them, and shows the input and the adjusted output in two stacked tables.
 * Each time the page is shown, afterCurrentPageShow fills the upper table, builds tuples and rule
 * attributes from the rule, record and login pages, and then converts the adjusted tuples into
 * rows for the lower table and for adjustRecords. The adjust button writes adjustRecords back
 * through ITableDao after confirmation; on success Cancel is disabled and Finish enabled. Rows in
 * both tables are laid out as identifier, level, then column values.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.inferControl.Attribute;
import com.norrolix.manager.inferControl.MySet;
import com.norrolix.manager.inferControl.Tuple;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MVDResultPage extends AbstractWizardPage {
    private MVDRecordTableViewer tableViewer1;
    private MVDRecordTableViewer tableViewer2;
    private MVDWizard wizard;
    Composite container;
    /**
     * Stays null until adjust() has run; getResult() reads it, so the two must run in that order.
     */
    MySet ResultTupleSet;//最终结果表
    /**
     * Rebuilt by getResult() on every page show and holds the same SQLRow objects shown in the
     * lower table; this is the list the adjust button sends to adjustRecordLevel.
     */
    private List<SQLRow> adjustRecords = new ArrayList<SQLRow>();

    public MVDResultPage(MVDWizard wizard) {
        super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.turn_result"), null);
        this.setMessage(Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.compare_input_and_output_if_exist_problem_turn_security_level"));
        this.wizard = wizard;
    }

    public void lazyCreateControl(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL
				| SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setLayout(new GridLayout());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		container = new Composite(sc, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		container.setLayout(gridLayout);

		SashForm sashForm = new SashForm(container, 516);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite topComposite = new Composite(sashForm, SWT.NONE);
		topComposite.setLayout(gridLayout);
		topComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label l1 = new Label(topComposite, SWT.NONE);
		l1.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.original_relation_instance"));
		tableViewer1 = createTableViewer(topComposite);

		Composite belowComposite = new Composite(sashForm, SWT.NONE);
		belowComposite.setLayout(gridLayout);
		belowComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		Label l = new Label(belowComposite, SWT.NONE);
		l.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.final_relation_instance"));
		tableViewer2 = createTableViewer(belowComposite);
		
		sashForm.setWeights(new int[] { 5, 5 });

		Composite buttonComposite = new Composite(container, SWT.NONE);
		{
			gridLayout = new GridLayout();
			gridLayout.marginWidth = 0;
			gridLayout.numColumns = 1;
			buttonComposite.setLayout(gridLayout);
			GridData gd_buttonComposite = new GridData(SWT.RIGHT, SWT.CENTER,
					true, false);
			buttonComposite.setLayoutData(gd_buttonComposite);

			Button ajustButtion = new Button(buttonComposite, SWT.NONE);
		ajustButtion.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is written unless the user confirms; an exception from the update is
				// shown in a dialog and leaves the buttons as they were.
				if (SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.make_sure_to_turn"))) {
					ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
					try {
						 // Sends the rows as built by getResult(): cell 0 is the tuple id, cell 1
						 // its adjusted level, cells 2 onward the column values in the order
						 // returned by getColumns().
						 tableDao.adjustRecordLevel(wizard.getTablePage().getSelectedSchema().getName(), 
								wizard.getTablePage().getSelectedTable().getName(), 
								wizard.getSecurityLoginPage().getColumns(), 
								wizard.getRecordPage().getPolicyColumnName(), 
								adjustRecords);
						 SimpleMessageDialog.openInformation(getShell(),
								 Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.turn_success"));
						 // The cast relies on this page being hosted by an MVDWizardDialog; after
						 // a successful write Cancel is disabled so the wizard can only be left
						 // through Finish.
						 MVDWizardDialog wizardDialog = (MVDWizardDialog) getContainer();
						 wizardDialog.getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
						 wizardDialog.getButton(IDialogConstants.FINISH_ID).setEnabled(true);
					} catch (Exception e2) {
						ExceptionDialog.showException(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.turn_fail"), e2);
					}
				}
			}
		});
		ajustButtion.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.turn"));
        }
		
		sc.setContent(container);
		// The minimum size is the content's preferred size, so scrollbars appear once the visible
		// area is smaller than that.
		sc.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    
    private MVDRecordTableViewer createTableViewer(Composite parent) {
        MVDRecordTableViewer tableViewer = new MVDRecordTableViewer(parent);
        
        GridData columnGridData = new GridData(GridData.FILL_BOTH);
        columnGridData.verticalSpan = 2;
        tableViewer.getTable().setLayoutData(columnGridData);
        
        // The header is built once here from getLabels(); initData() and getResult() only replace
        // rows, so the columns stay as they were when the control was created.
        tableViewer.setElements(getLabels(), new SQLRow[0]);
        return tableViewer;
    }

	@Override
	public boolean beforeNextPageShow() {
		return true;
	}
	
	@Override
	public boolean beforePreviousPageShow() {
		MVDWizardDialog wizardDialog = (MVDWizardDialog) getContainer();
		wizardDialog.getButton(IDialogConstants.NEXT_ID).setVisible(true);
		return super.beforePreviousPageShow();
	}

	@Override
	public void afterCurrentPageShow() {
		// Order matters: adjust() sets ResultTupleSet, which getResult() then reads; initData()
		// and adjust() each read the record page on their own.
		initData();
		adjust();
		getResult();
	}
	
	@Override
	public MVDWizard getWizard() {
		return wizard;
	}
	
	/**
	 * For columns {a, b} the labels are {identifier text, policy column name, a, b}, matching the
	 * cell layout of the rows in both tables.
	 */
	private String[] getLabels() {
		String[] columns = wizard.getSecurityLoginPage().getColumns();
		String[] s = new String[columns.length + 2];
		s[0] = Messages.getMessage("manager.infer_control.mvd.m_v_d_result_page.identify");
		s[1] = wizard.getRecordPage().getPolicyColumnName();
		for (int i = 0; i < columns.length; i++) {
			s[i + 2] = columns[i];
		}

		return s;
	}
	
	/**
	 * 原始关系实例
	 */
	private void initData() {
		tableViewer1.remove(tableViewer1.getElements());
		String[][] rows = wizard.getRecordPage().getRecords();
		for (int i = 0; i < rows.length; i++) {
			SQLRow row = new SQLRow(rows[i].length);
			for (int j = 0; j < rows[i].length; j++) {
				row.setValue(j, rows[i][j]);
			}
			tableViewer1.add(row);
		}
	}

	/**
	 * 最终结果实例
	 */
	private void getResult() {
		tableViewer2.remove(tableViewer2.getElements());
		adjustRecords.clear();
		for (int i = 0; i < ResultTupleSet.getElements().size(); i++) {
			Tuple tempT = (Tuple) ResultTupleSet.getElements().elementAt(i);
			// Two extra cells precede the attributes; a tuple with 3 attributes yields a row of 5
			// cells.
			SQLRow row = new SQLRow(tempT.attrs.size() + 2);
			row.setValue(0, Integer.valueOf(tempT.id).toString());
			row.setValue(1, Integer.valueOf(tempT.level).toString());
			for (int j = 0; j < tempT.attrs.size(); j++) {
				row.setValue(j + 2, tempT.valueOfAttrs.elementAt(j).toString());
			}
			tableViewer2.add(row);
			adjustRecords.add(row);
		}
	}

	/**
	 * 调用mvdadjust算法做标签调整
	 */
	private void adjust() {
		MySet AttrSet = new MySet();// 表中的属性集
		MySet AttrSetInMVDSet = new MySet();// mvd集合中的属性集
		MySet TupleSet = new MySet();// 原始关系实例表中的元组集合

		String[] columns = wizard.getSecurityLoginPage().getColumns();
		for (int i = 0; i < columns.length; i++) {
			AttrSet.addElement(new Attribute(columns[i]));
		}
		MySet MVDSet = wizard.getRulePage().getRules();
		// Gathers clones of every attribute named on either side of each rule into
		// AttrSetInMVDSet, which DECOM receives separately from the full attribute set.
		for (int i = 0; i < MVDSet.getElements().size(); i++) {
			MVD mvd = (MVD) MVDSet.getElements().elementAt(i);
			Attribute A;
			for (int j = 0; j < mvd.getLeftSet().getElements().size(); j++) {
				A = ((Attribute) mvd.getLeftSet().getElements().elementAt(j)).clone();
				AttrSetInMVDSet.addElement(A);
			}
			for (int j = 0; j < mvd.getRightSet().getElements().size(); j++) {
				A = ((Attribute) mvd.getRightSet().getElements().elementAt(j)).clone();
				AttrSetInMVDSet.addElement(A);
			}
		}
		String[][] records = wizard.getRecordPage().getRecords();
		for (int i = 0; i < records.length; i++) {
			String[] rowValue = records[i];
			// Cell 0 and cell 1 must be integer strings; a value such as "x" throws
			// NumberFormatException, which is not caught here and so escapes afterCurrentPageShow.
			int ID = new Integer(rowValue[0]);
			int level = Integer.parseInt(rowValue[1]);
			Vector valueOfTuple = new Vector();
			// Values start at cell 2 and pair by position with the columns in AttrSet; for a
			// record {"7", "2", "u", "v"} the tuple has id 7, level 2 and values u, v.
			for (int j = 2; j < rowValue.length; j++) {
				valueOfTuple.add(new Attribute(rowValue[j]));
			}
			Tuple tempTup = new Tuple(ID, level, AttrSet.getElements(),
					valueOfTuple);
			TupleSet.addElement(tempTup);
		}
		MVDAdjust MVDAdjust = new MVDAdjust();
		// The three steps run in sequence, each feeding the next: dependency pairs from the
		// attributes and rules, the decomposition from the rule attributes, then the level
		// adjustment of the tuples against that decomposition.
		Vector keyAndDep = MVDAdjust.DEPs(AttrSet, MVDSet);// 依赖对集合
		MySet S = MVDAdjust.DECOM(AttrSetInMVDSet, MVDSet, keyAndDep);// 算法MVD-DECOM的结果
		ResultTupleSet = MVDAdjust.MVD_ADJUST(TupleSet, S);// 算法MVD-ADJUST的结果
	}
}
