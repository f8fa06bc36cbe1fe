/*
 * Wizard page that lists each column of the table chosen on the wizard's table page beside the
 * user's access privilege on it, and decides whether inference control is worth continuing.
 * afterCurrentPageShow refills the rows from the table page every time the page is shown.
 * beforeNextPageShow uses the same arrays to block Next when there is a single column or every
 * column has the same privilege.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FDColumnPage extends AbstractWizardPage{

	private FDColumnTableViewer tableViewer;
	private FDWizard wizard;
	private String[] columns;
	private String[] auths;
	
	public FDColumnPage(FDWizard wizard) {
		super("AUTH",
			Messages.getMessage("manager.infer_control.fd.f_d_column_page.show_user_column_access_privilege_on_table"), 
			null);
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
	}
	
	private void init(){
		
		// auths is indexed in step with columns, so it must have at least as many entries.
		this.columns = wizard.getTablePage().getColumnNames();
		this.auths = wizard.getTablePage().getAuths(this.columns);
		SQLRow[] rows = new SQLRow[this.columns.length];
		for(int i=0; i < this.columns.length; i++){
			// Each row holds two values, index 0 the column name and index 1 its privilege,
			// matching the two headers set in createTableViewer.
			rows[i] = new SQLRow(2);
			rows[i].setValue(0,  this.columns[i]);
			rows[i].setValue(1,  this.auths[i]);
		}
		tableViewer.setElements(rows);
	}
		
	private void createTableViewer(final Composite parent) {
		tableViewer = new FDColumnTableViewer(wizard, parent);
		GridData columnGridData = new GridData(GridData.FILL_BOTH);
		columnGridData.verticalSpan = 2;
		tableViewer.getTable().setLayoutData(columnGridData);
		// Headers are set with no rows; init supplies the rows once the page is shown.
		tableViewer.setElements(new String[] { Messages.getMessage("manager.infer_control.fd.f_d_column_page.column_name"),
												Messages.getMessage("manager.infer_control.fd.f_d_column_page.access_privilege")
											 }, 
								new SQLRow[0]);
	}
	
	@Override
	public boolean beforeNextPageShow() {		
		if(this.columns.length==1){
			SimpleMessageDialog.openInformation(
					getShell(), 
					Messages.getMessage("manager.infer_control.fd.f_d_column_page.only_one_column_no_infer_control_needed"));
			return false;
		}
		
		// Privileges are compared case-insensitively with the first one. For example, {SELECT,
		// select} blocks Next, while {SELECT, NONE} lets the wizard move on.
		String auth = this.auths[0];
		for(int i=1;i < this.auths.length; i++){
			if(!auth.equalsIgnoreCase(this.auths[i])){
				return true;
			}
		}
		SimpleMessageDialog.openInformation(
				getShell(), 
				Messages.getMessage("manager.infer_control.fd.f_d_column_page.same_access_privilege_no_infer_control_needed"));
		return false;
	}
	
	@Override
	public void afterCurrentPageShow() {
		// The viewer is null until lazyCreateControl has built it, so init is skipped before the
		// controls exist.
		if (tableViewer != null) {
			init();
		}
	}
	
	public FDWizard getWizard(){
		return wizard;
	}
	
	public String[] getColumns(){
		return columns;
	}
	
	public String[] getAuths(){
		return auths;
	}
}
