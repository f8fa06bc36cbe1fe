/*
 * Dialog for building one dependency rule: the user moves column names from an available list into
 * a left and a right set, and on OK both sets are joined into a three-cell SQLRow of left, "->"
 * and right. The columns given to the constructor fill the available list in init, which runs at
 * the end of createDialogArea once every list exists. Columns are copied, not moved, so one column
 * can appear in both sets; getRow returns the built row afterwards.
 */
package com.norrolix.manager.inferControl;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * 希望添加FD关系时的对话框
 *
 */
public class RuleDialog extends AbstractDialog {
	
	private List rightList;
	private List leftList;
	private List optionalColumnList;
	private String[] columns;
	
	/**
	 * Stays null until OK passes validation; cancelling leaves it unchanged.
	 */
	private SQLRow row;

	/**
	 * Create the dialog
	 * @param parentShell
	 */
	public RuleDialog(Shell parentShell,String[] columns) {
		super(parentShell);
		this.columns = columns;
	}

	/**
	 * Create contents of the dialog
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout containerLayout = new GridLayout();
		// Two grid columns put the available list beside the panel holding both sets.
		containerLayout.numColumns = 2;
		container.setLayout(containerLayout);
		
		//optional
		Composite optionalColumnPanel = new Composite(container, SWT.NONE);
		optionalColumnPanel.setLayout(new GridLayout());
		
		Label optionalColumnLabel = new Label(optionalColumnPanel, SWT.NONE);
		optionalColumnLabel.setText(Messages.getMessage("manager.infer_control.rule_dialog.optional_column"));
		
		optionalColumnList = new List(optionalColumnPanel, SWT.BORDER);
		optionalColumnList.setLayoutData(new GridData(220,250));
		
		//Property Set
		Composite propertySetPanel = new Composite(container, SWT.NONE);
		propertySetPanel.setLayoutData(new GridData(280, 260));
		// The default single column stacks the left-set panel above the right-set panel.
		GridLayout propertySetLayout = new GridLayout();
		propertySetLayout.verticalSpacing = 0;
		propertySetLayout.horizontalSpacing = 0;
		propertySetLayout.marginWidth = 0;
		propertySetLayout.marginTop = 5;
		propertySetLayout.marginBottom = 0;
		propertySetPanel.setLayout(propertySetLayout);
		
		//left  
		Composite leftPanel = new Composite(propertySetPanel, SWT.NONE);
		leftPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,false,false));
		GridLayout leftLayout = new GridLayout();
		leftLayout.marginHeight = 0;
		leftLayout.horizontalSpacing = 0;
		leftLayout.marginWidth = 0;
		leftLayout.numColumns = 2;
		leftPanel.setLayout(leftLayout);
		
		// The empty label fills the first cell so the title sits over the list in the second
		// column, with the buttons beneath the blank cell.
		new Label(leftPanel, SWT.NONE);
		Label leftLabel = new Label(leftPanel, SWT.NONE);
		leftLabel.setText(Messages.getMessage("manager.infer_control.rule_dialog.left_property_set"));
		
		Composite leftButtonPanel = new Composite(leftPanel, SWT.NONE);
		leftButtonPanel.setLayoutData(new GridData());
		leftButtonPanel.setLayout(new GridLayout());
		Button leftAddButton = new Button(leftButtonPanel, SWT.NONE);
		leftAddButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				add(leftList);
			}
		});
		leftAddButton.setText(">");
		Button leftRemoveButton = new Button(leftButtonPanel, SWT.NONE);
		leftRemoveButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				delete(leftList);
			}
		});
		leftRemoveButton.setText("<");
		
		//left
		leftList = new List(leftPanel, SWT.BORDER);
		leftList.setLayoutData(new GridData(200,100));
		
		
		Composite rightPanel = new Composite(propertySetPanel, SWT.NONE);
		rightPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,false,false));
		GridLayout rightLayout = new GridLayout();
		rightLayout.horizontalSpacing = 0;
		rightLayout.marginWidth = 0;
		rightLayout.numColumns = 2;
		rightPanel.setLayout(rightLayout);
		
		// Same blank-cell trick as the left panel, keeping the right title above its list.
		new Label(rightPanel, SWT.NONE);
		Label rightLabel = new Label(rightPanel, SWT.NONE);
		rightLabel.setText(Messages.getMessage("manager.infer_control.rule_dialog.right_property_set"));
		
		Composite rightButtonPanel = new Composite(rightPanel, SWT.NONE);
		rightButtonPanel.setLayout(new GridLayout());
		Button rightAddButton = new Button(rightButtonPanel, SWT.NONE);
		rightAddButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				add(rightList);
			}
		});
		rightAddButton.setText(">");
		Button rightRemoveButton = new Button(rightButtonPanel, SWT.NONE);
		rightRemoveButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				delete(rightList);
			}
		});
		rightRemoveButton.setText("<");
		
		//right
		rightList = new List(rightPanel, SWT.BORDER);
		rightList.setLayoutData(new GridData(200,100));
		
		
    	// init needs optionalColumnList, so it must run after the list is created.
    	init();

		return container;
	}
	
	private void init() {
		optionalColumnList.setItems(columns);
	}
	
	/**
	 * Configure the shell: size, position, title and icon
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setMaximized(false);
		newShell.setSize(500,375);
		SWTUtility.centerShell(newShell);
		newShell.setText(Messages.getMessage("manager.infer_control.rule_dialog.add_fd_relation"));
		newShell.setImage(ImageFactory.getImage(Images.INFER));
	}

	/**
	 * Returns null unless OK was pressed with both sets filled.
	 */
	public SQLRow getRow() {
		return row;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK: both sides must be non-empty before the row is built, otherwise the dialog stays open.
		if (buttonId == IDialogConstants.OK_ID) {
			
			if (leftList.getItemCount() == 0) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.infer_control.rule_dialog.set_left_property_set"));
				return;
			}
			if (rightList.getItemCount() == 0) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.infer_control.rule_dialog.set_right_property_set"));
				return;
			}
			// Cell 0 holds the left set, cell 1 the arrow and cell 2 the right set;
			// RuleTableViewer reads cells 0 and 2 to rebuild the rule text.
			row = new SQLRow(3);
			row.setValue(0, getAttr(leftList));
			row.setValue(1, "->");
			row.setValue(2, getAttr(rightList));
		}
		// Reached for OK only after the row is built, and directly for every other button, which
		// leaves row as it was.
		super.buttonPressed(buttonId);
	}
	
	private void add(List target) {
		// Nothing happens without a selection in the available list.
		if (optionalColumnList.getSelectionIndex() == -1)return;
		String s = optionalColumnList.getItem(optionalColumnList.getSelectionIndex());
		// The duplicate check ignores case, so "Name" is refused when "NAME" is already in the
		// target; the item stays in the available list.
		for (int i = 0; i < target.getItemCount(); i++) {
			if (s.equalsIgnoreCase(target.getItem(i))) 
				return;
		}
		target.add(s);
	}
	
	private void delete(List target) {
		// Removes only the selected item from the target; the available list is not touched.
		if (target.getSelectionIndex() == -1) return;
		target.remove(target.getSelectionIndex());
	}
	
	private String getAttr(List targetList){
		// Requires at least one item, which buttonPressed checks first; items A, B and C become
		// "A,B,C".
		String s = targetList.getItem(0);
		for(int i=1;i<targetList.getItemCount();i++){
			s = s + "," + targetList.getItem(i);
		}
		return s;
	}
	

}
