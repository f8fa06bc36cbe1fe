/*
 * Shows how privilege levels change once the functional-dependency rules are applied, and can
 * revoke column privileges to match. Each time the page is shown, afterCurrentPageShow reads
 * columns and privilege names from the column page. adjust groups them into per-level partition
 * blocks (U_IN), takes the rule set from the rule page and runs FDAdjust.CLA to get U_OUT. Three
 * read-only boxes then show the rules, the input partition and the output partition. The adjust
 * button compares U_IN with U_OUT, confirms, revokes select on the affected columns through
 * ITableDao, then hides Cancel and enables Finish.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.inferControl.Attribute;
import com.norrolix.manager.inferControl.MySet;
import com.norrolix.manager.inferControl.PartitionBlock;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FDResultPage extends AbstractWizardPage {

	private Text rulesText;

	/**
	 * Holds the input partition from U_IN, one "columns-privilege" line per block.
	 */
	private Text privilegeText;

	private Text outputText;

	private FDWizard wizard;
	
	/**
	 * columns and auths are parallel arrays from the column page: auths[i] is the privilege name
	 * of columns[i], so auths must be at least as long as columns.
	 */
	private String[] columns;
	private String[] auths;
	
	/**
	 * authLevels and authWeights are paired by index; adjust turns them into the level-to-weight
	 * table {1→1, 2→2}.
	 */
	private int[] authLevels = {1, 2};
	private int[] authWeights = {1, 2};

	/**
	 * Filled by adjust from the rule page; it stays null until the page is first shown, and
	 * getRules dereferences it.
	 */
	MySet FDSet;
	/**
	 * U_IN is rebuilt by adjust on each call to afterCurrentPageShow, so the blocks always
	 * reflect the current column choices.
	 */
	MySet U_IN = new MySet();
	/**
	 * Output of CLA; it may be null, which both afterCurrentPageShow and the button loop allow
	 * for.
	 */
	MySet U_OUT;

	public FDResultPage(FDWizard wizard) {
		super("LEVEL",Messages.getMessage("manager.infer_control.fd.f_d_result_page.turn_result"),null);
		setMessage(Messages.getMessage("manager.infer_control.fd.f_d_result_page.compare_input_and_output_if_exist_problem_turn_privilege"));
		// The wizard is kept to reach the table, column and rule pages and the shared privilege
		// names.
		this.wizard = wizard;
	}

	@Override
	public void lazyCreateControl(Composite parent) {

		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setLayout(new GridLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		container
				.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		container.setLayout(gridLayout);

		Label inputLabel = new Label(container, SWT.NONE);
		inputLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_result_page.input"));

		Label setLabel = new Label(container, SWT.NONE);
		setLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_result_page.function_depend_set"));

		// Single-line (no SWT.MULTI) because getRules joins every rule onto one line.
		rulesText = new Text(container, SWT.READ_ONLY);
		rulesText.setBackground(ColorFactory.getColor(255, 255, 255));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		rulesText.setLayoutData(gridData);

		Label privilegeLabel = new Label(container, SWT.NONE);
		privilegeLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_result_page.privilege_define"));

		privilegeText = new Text(container, SWT.MULTI | SWT.READ_ONLY);
		privilegeText.setBackground(ColorFactory.getColor(255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		privilegeText.setLayoutData(gridData);

		Label outputLabel = new Label(container, SWT.NONE);
		outputLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_result_page.output"));

		outputText = new Text(container, SWT.MULTI | SWT.READ_ONLY);
		outputText.setBackground(ColorFactory.getColor(255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		outputText.setLayoutData(gridData);

		Composite composite = new Composite(container, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);

		gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		composite.setLayoutData(gridData);

		Button ajustButtion = new Button(composite, SWT.NONE);
		ajustButtion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				List<String> columnNames = new ArrayList<String>();
				for (int i=0; i<U_IN.getElements().size(); i++) {
					// The U_OUT null test sits in the loop condition, so no pairs are compared
					// when CLA returned null.
					for (int j=0; U_OUT != null && j<U_OUT.getElements().size(); j++) {
						PartitionBlock pb_in = (PartitionBlock)U_IN.getElements().elementAt(i);
						PartitionBlock pb_out = (PartitionBlock)U_OUT.getElements().elementAt(j);
						// Levels are compared through their privilege names. Example: input {a,b}
						// at level 1 inside output {a,b,c} at level 2 adds "a" and "b". A column
						// can appear twice if its input block lies in several such output blocks.
						if (pb_out.attrSet.isContainSet(pb_in.attrSet)
								&& !convertLevelToAuthName(pb_in.level).equals(convertLevelToAuthName(pb_out.level))) {
							for (int k=0; k<pb_in.attrSet.getElements().size(); k++) {
								columnNames.add(pb_in.attrSet.getElements().get(k).toString());
							}
						}
					}
				}
				if (columnNames.size() == 0) {
					SimpleMessageDialog.openInformation(getShell(),Messages.getMessage("manager.infer_control.fd.f_d_result_page.no_turn"));
				} else if (columnNames.size() > 0) {
					String userName = wizard.getTablePage().getSelectedUser().getName();	//用户名
					// The message reads: prefix, user name, the "on column" text, the column list
					// joined by commas (e.g. "a,b"), then the select-privilege text.
					String message = Messages.getMessage("manager.infer_control.fd.f_d_result_page.make_sure_cancle_user")+ //确定要收回用户
								userName+Messages.getMessage("manager.infer_control.fd.f_d_result_page.on_column");				//对...列的
					for (int i=0; i<columnNames.size(); i++) {
						message += columnNames.get(i);
						if (i!=columnNames.size()-1) {
							message += ",";
						}
					}
					message += Messages.getMessage("manager.infer_control.fd.f_d_result_page.select_privilege");		//的select权限
					if (SimpleMessageDialog.openConfirm(getShell(),message)) {
						ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
						try {
							// Select is revoked on each column listed in the confirmation text, one
							// column per call.
							for (String columnName : columnNames) {
								// Schema and table come from the table page, so they match the
								// columns the user chose there.
								tableDao.revokeSelectFromUser(wizard.getTablePage().getSelectedSchema().getName(), wizard.getTablePage().getSelectedTable().getName(), columnName, userName);
							}
							SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_result_page.revoke_success"));			//权限收回成功！
							// The cast needs the page to sit inside an FDWizardDialog.
							FDWizardDialog wizardDialog= (FDWizardDialog)getContainer();
							wizardDialog.getButton(IDialogConstants.CANCEL_ID).setVisible(false);
							wizardDialog.getButton(IDialogConstants.FINISH_ID).setEnabled(true);
						} catch (Exception e) {
							ExceptionDialog.showException(getShell(), Messages.getMessage("manager.infer_control.fd.f_d_result_page.revoke_fail"), e);	//权限收回失败
						}
					}
				}
			}
		});
		ajustButtion.setText(Messages.getMessage("manager.infer_control.fd.f_d_result_page.turn"));
		scrolledComposite.setContent(container);
		// The minimum size must be computed after setContent so the scrollbars appear once the
		// content is larger than the view.
		scrolledComposite
				.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public void afterCurrentPageShow() {
		// Read fresh on every show, so changes made on the column page are picked up.
		columns = wizard.getColumnPage().getColumns();
		auths = wizard.getColumnPage().getAuths();
		// Must run before getRules and getResult, because it sets FDSet, U_IN and U_OUT.
		adjust();
		rulesText.setText(getRules());
		privilegeText.setText(getResult(U_IN));
		// With no CLA result, the output box repeats the input partition.
		if (U_OUT==null) {
			outputText.setText(getResult(U_IN));
		}  else {
			outputText.setText(getResult(U_OUT));
		}
		((CommonWizard)getWizard()).setCanFinish(true);
	}

	@Override
	public FDWizard getWizard() {
		return wizard;
	}

	/**
	 * Joins the rules as "L->R" separated by ", ", for example "[a]->[b], [b]->[c]". An empty
	 * FDSet gives an empty string.
	 */
	private String getRules() {
		if (FDSet.getElements().size() == 0) {
			return "";
		}
		FD fd = (FD) FDSet.getElements().elementAt(0);
		String rules = "";
		rules = fd.getLeftSet() + "->" + fd.getRightSet();
		for (int j = 1; j < FDSet.getElements().size(); j++) {
			fd = (FD) FDSet.getElements().elementAt(j);
			rules += ", " + fd.getLeftSet() + "->" + fd.getRightSet();
		}
		return rules;
	}

	/**
	 * Builds one line per block as the block's attribute set, "-", then the privilege name, each
	 * followed by "\n"; an empty set gives "".
	 */
	private String getResult(MySet set) {
		String result = "";
		for (int i = 0; i < set.getElements().size(); i++) {
			PartitionBlock pb = (PartitionBlock) set.getElements().elementAt(
					i);
			result += pb.attrSet;
			result += "-";
			result += convertLevelToAuthName(pb.level);
			result += "\n";
		}
		return result;
	}
	
	/**
	 * Groups columns by level, keeping blocks in order of first appearance. Example: columns
	 * {a,b,c} with privileges {authNames[0], authNames[1], authNames[0]} give levels 1,2,1, so
	 * U_IN = {a,c}-1, {b}-2.
	 */
	private void adjust() {
		Hashtable weight = new Hashtable();
		for (int i=0;i<authWeights.length;i++) {
			weight.put(authLevels[i], authWeights[i]);
		}
		U_IN = new MySet();
		for (int i=0;i<columns.length;i++) {
			Attribute A = new Attribute(columns[i]);
			int level = convertAuthNameToLevel(auths[i]);
			PartitionBlock PB = new PartitionBlock(new MySet(A),level);
			boolean find = false;
			PartitionBlock existPB = null;
			for (int j=0;j<U_IN.getElements().size();j++) {
				existPB = (PartitionBlock)U_IN.getElements().elementAt(j);
				// The break leaves existPB pointing at the matching block, so the merge on the
				// found branch updates that block in place.
				if (PB.level==existPB.level) {
					find =true;
					break;
				}
			}
			if (find) {
				existPB.attrSet = existPB.attrSet.union(PB.attrSet);
			} else {
				U_IN.addElement(PB);
			}
		}
		FDSet = wizard.getRulePage().getRules();
		// CLA gets a clone of the rule set rather than the set the rule page keeps.
		U_OUT =new FDAdjust().CLA((MySet)FDSet.clone(), U_IN,weight);
	}

	@Override
	public boolean beforeNextPageShow() {
		return true;
	}
	
	/**
	 * Only authNames[0] maps to level 1; any other name maps to level 2. A null name throws from
	 * equals.
	 */
	private int convertAuthNameToLevel(String authName) {
		if (authName.equals(wizard.authNames[0])) {
			return authLevels[0];
		} else {
			return authLevels[1];
		}
	}
	
	/**
	 * Only level 1 maps to authNames[0]; every other level maps to authNames[1].
	 */
	private String convertLevelToAuthName(int level) {
		if (level == authLevels[0]) {
			return wizard.authNames[0];
		} else {
			return wizard.authNames[1];
		}
	}
}
