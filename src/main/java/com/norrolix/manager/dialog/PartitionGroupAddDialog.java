/*
 * Builds the form for adding or editing a partition group: a partition type chosen from three
 * names, a column list filled by a chooser button from the owning PartitionGroupDialog, and an
 * optional list of template partition items edited in an embedded template composite. Changing the
 * type clears the template rows, and the two radio buttons enable or disable the template table.
 * When OK is pressed, checkFields validates the input and only then writes it into the Partition
 * that getPartition returns. reset lets the same dialog instance be reused for a new or an
 * existing partition.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PartitionGroupAddDialog extends AbstractDialog {
	
	protected Combo typeCombo;
	
	
	private Text columnStrText;
	
	private Button columnSelectBtn;
	
	private Button noTemplateButton;
	
	private Button useTemplateButton;
	
	private PartitionGroupTemplateComposite templateComposite;
	
	private SelectionAdapter typeChangedListenenr;
	
	private SelectionListener templateChangedListener;
	
	private PartitionGroupDialog partitionGroupDialog;
	
	private Partition partition;
	
	/**
	 * Combo index last applied by the type listener. It starts at 0, so the first select(0) clears
	 * nothing, while a later switch, say from 0 to 2, removes every template row.
	 */
	private int partitionType;
	
	/**
	 * When false, the template radio is disabled, so only the no-template mode can be chosen.
	 */
	private boolean isSub = true;
	
	
	public PartitionGroupAddDialog(Shell parent,PartitionGroupDialog partitionGroupDialog,boolean isSub){
		super(parent);
		this.partitionGroupDialog = partitionGroupDialog;
		this.isSub = isSub;
		// A fresh Partition is created up front, so getPartition returns an object even before OK
		// is pressed.
		partition = new Partition();
	}
	
	public Partition getPartition(){
		return partition;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.title"));//分区组新增
		newShell.setSize(500, 550);
		SWTUtility.centerShell(newShell);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		createPage(comp);
		return comp;
	}
	
	protected void createPage(Composite comp) {
		GridLayout gl = new GridLayout(3, false);
		gl.marginTop = 8;
		gl.marginBottom = 6;
		gl.marginLeft = 3;
		gl.marginRight = 3;
		gl.verticalSpacing = 5;
		comp.setLayout(gl);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.label.partition_type"));//分区类型
		
		typeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		typeCombo.add(PartitionDialog.TYPE_NAMES[0]);
		typeCombo.add(PartitionDialog.TYPE_NAMES[1]);
		typeCombo.add(PartitionDialog.TYPE_NAMES[2]);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		typeCombo.setLayoutData(gd);
		
		label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.columnstr"));//列
		
		columnStrText = new Text(comp, SWT.BORDER);
		columnStrText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The user cannot type here; the text changes only through the chooser button created on
		// the next statement.
		columnStrText.setEditable(false);
		
		columnSelectBtn = partitionGroupDialog.addColumnChooseButton(comp, columnStrText, null, true);
		
		label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.label.partition_mode"));//分区模式
		
		Composite modeComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		modeComp.setLayoutData(gd);
		gl = new GridLayout();
		gl.numColumns = 3;
		modeComp.setLayout(gl);
		
		noTemplateButton = new Button(modeComp, SWT.RADIO);
		noTemplateButton.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.button.no_model"));//无模板
		
		useTemplateButton = new Button(modeComp, SWT.RADIO);
		useTemplateButton.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.button.use_model"));//用模板
		
		// Overriding the add listener makes each new template row use the type index read from the
		// combo at click time, not the index from when the composite was built.
		templateComposite = new PartitionGroupTemplateComposite(comp,partitionGroupDialog) {
			
			protected SelectionListener createAddListener() {
				return new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						templateTv.addElement(typeCombo.getSelectionIndex());
					}
				};
			}
			
		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.minimumHeight = 220;
		templateComposite.setLayoutData(gd);
	
		typeChangedListenenr = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Reselecting the type that is already applied keeps the existing rows; only a
				// real change discards them.
				if(partitionType != typeCombo.getSelectionIndex()){
					templateComposite.removeElementsAll();
					partitionType = typeCombo.getSelectionIndex();
				}
			}
		};
		typeCombo.addSelectionListener(typeChangedListenenr);
		
		templateChangedListener = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(useTemplateButton.getSelection())
					templateComposite.setEnabled(true);
				else
					templateComposite.setEnabled(false);
			}
		};
		noTemplateButton.addSelectionListener(templateChangedListener);
		useTemplateButton.addSelectionListener(templateChangedListener);
		
		// This runs again from afterCreate, and both calls leave the widgets in the same default
		// state.
		initDialog();
	}
	
	private void initDialog(){
		typeCombo.select(0);
		columnSelectBtn.setFocus();
		noTemplateButton.setSelection(true);
		useTemplateButton.setEnabled(isSub);
		// The listeners are called with a null event to apply their state directly; neither one
		// reads the event, so null is accepted.
		typeChangedListenenr.widgetSelected(null);
		templateChangedListener.widgetSelected(null);
	}
	
	public void reset(Partition partition, boolean isSub){
		this.isSub = isSub;
		// A null partition means start over: new model, first type, empty columns, no template
		// rows, and the no-template radio selected.
		if(partition==null){
			this.partition = new Partition();
			typeCombo.select(0);
			typeChangedListenenr.widgetSelected(null);
			columnStrText.setText("");
			templateComposite.templateTv.setElements(null);
			useTemplateButton.setEnabled(isSub);
			useTemplateButton.setSelection(false);
			noTemplateButton.setSelection(true);
			templateChangedListener.widgetSelected(null);
			return;
		}
		this.partition = partition;
		// The stored type is used directly as the combo index, so it must lie in 0 to 2 for the
		// selection to match.
		typeCombo.select(partition.getType());
		typeChangedListenenr.widgetSelected(null);
		columnStrText.setText(StringUtil.trimToEmpty(partition.getColumnList()));
		List<PartitionItem> items = partition.getTemplatePartitionItems();
		templateComposite.templateTv.setElements(items == null ? null : items.toArray());
		// The template radio is selected only when at least one item exists; a null or empty list
		// falls back to no-template mode.
		if(items!=null && items.size()>0){
			useTemplateButton.setSelection(true);
			noTemplateButton.setSelection(false);
		} else {
			useTemplateButton.setSelection(false);
			noTemplateButton.setSelection(true);
		}
		// Enablement is applied after the selection flags, so the table state set by the following
		// listener call matches both.
		useTemplateButton.setEnabled(isSub);
		templateChangedListener.widgetSelected(null);
	}
	
	protected void afterCreate(){
		super.afterCreate();
		initDialog();
	}
	
	protected void okPressed(){
		 // The dialog stays open when validation fails, so the user can correct the field that was
		 // just focused.
		 if(checkFields()){
			 super.okPressed();
		 }
	}
	
	/**
	 * Writes type, column list and template flag into the partition only after every check has
	 * passed.
	 */
	public boolean checkFields() {
		int type = typeCombo.getSelectionIndex();
		String columnStr = StringUtil.trimToEmpty(columnStrText.getText());
		if (StringUtil.isEmpty(columnStr)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.partition_group_add_dialog.error_columnstr"));//分区列不能为空
			columnStrText.setFocus();
			return false;
		}
		// In no-template mode the item list is cleared, so items loaded by reset are not kept on
		// the partition.
		if(!useTemplateButton.getSelection()){
			saveFields(type, columnStr);
			partition.setTemplatePartitionItems(null);
			return true;
		}
		Object[] objs = templateComposite.templateTv.getElements();
		if (objs == null || objs.length == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.partition_group_add_dialog.error_no_model"));//没有模板分区
			templateComposite.templateTv.getTable().setFocus();
			return false;
		}
		LinkedList<PartitionItem> itemList = new LinkedList<PartitionItem>();
		PartitionItem item = null;
		for(Object obj:objs){
			item = (PartitionItem)obj;
			// The third argument is true when the parent dialog's storage text is non-empty. The
			// first item with an error shows its message and selects that row, and nothing is
			// written to the partition.
			String error = PartitionDialog.isPartitionItemValid(item,false,!partitionGroupDialog.isStorageStrTextEmpty());
			if(StringUtil.isEmpty(error)==false){
				SimpleMessageDialog.openError(getShell(), error);
				templateComposite.templateTv.selectElement(obj);
				return false;
			}
			itemList.add(item);
		}
		saveFields(type, columnStr);
		partition.setTemplatePartitionItems(itemList);
		return true;
	}

	/**
	 * The useTemplate flag is read from the radio, so it is false on the early-return path and
	 * true on the template path.
	 */
	private void saveFields(int type, String columnStr) {
		partition.setType(type);
		partition.setColumnList(columnStr);
		partition.setUseTemplate(useTemplateButton.getSelection());
	}
}
