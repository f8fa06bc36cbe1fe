/*
 * Lets the user build an ordered list of RaftAndBpGroup entries in a one-column table and returns
 * that list when OK is pressed. The table starts from either a model list or a comma-separated
 * name string; `afterCreate` loads them. Four toolbar buttons pass add, delete, up and down
 * straight to the table viewer. On OK, `checkField` reads the table rows in order and fills three
 * results: a comma-joined string of quoted names, the raw names and the models. The getters only
 * hold data after `checkField` has run.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.RaftAndBpGroup;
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

/**
 * 选择Raft和BP组的框
 */
public class RaftAndBpGroupChooseDialog extends AbstractDialog {

	/**
	 * Results built by `checkField`; all three stay null until OK has been pressed at least once.
	 */
	private StringBuilder selectedRbGroupSb;
	private List<String> selectedRbGroupNameList ;
	private List<RaftAndBpGroup> selectedRbGroupList ;

	/**
	 * Initial contents: each constructor sets only one of these. In `afterCreate` a non-empty list
	 * takes priority over the string.
	 */
	private String orgRbGroupStr = null;
	private List<RaftAndBpGroup> orgRbGroupList = null;
	
	/**
	 * When true, OK is refused while the table has no rows.
	 */
	private boolean check = false;
	
    private ToolItem addColumnItem;    
    private ToolItem deleteColumnItem; 	
    private ToolItem upColumnItem; 	
    private ToolItem downColumnItem;     
    
	private RaftAndBpGroupTableViewer columnTableViewer;
	
	/**
	 * A null string is turned into an empty one, so `afterCreate` then adds no rows from it.
	 */
	public RaftAndBpGroupChooseDialog(Shell parent, String orgRbGroupStr, boolean check) {
		super(parent);
		this.orgRbGroupStr = StringUtil.trimToEmpty(orgRbGroupStr);
		this.check = check ;
	}
	/**
	 * The caller's list is held by reference; `afterCreate` only reads it.
	 */
	public RaftAndBpGroupChooseDialog(Shell parent,List<RaftAndBpGroup> orgModelList, boolean check) {
		super(parent);
		this.orgRbGroupList = orgModelList;
		this.check = check ;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.raftandbpgroupchoose_dialog.title")); 
		// The size is set before centering so the centering works from the final dialog size.
		newShell.setSize(480, 300);
		SWTUtility.centerShell(newShell);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 1;
		SashForm sashForm = new SashForm(rootComposite, SWT.VERTICAL  | SWT.FLAT);
		sashForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		
		createColumnTableViewer(sashForm);
		
		// Only one weight is given because the sash form holds a single child, the group made by
		// `createColumnTableViewer`.
		sashForm.setWeights(new int[] { 48 });
		sashForm.setSashWidth(5);
		return rootComposite;
	}

	private void createColumnTableViewer(Composite parent){
		Group rootComposite = new Group(parent, SWT.NONE);
		rootComposite.setText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.composite_column")); 
		rootComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight =0;
		gridLayout.marginBottom =5;
		rootComposite.setLayout(gridLayout);
		
		Composite toolComposite = new Composite(rootComposite, SWT.NONE);
		toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing=0;
		toolComposite.setLayout(rowLayout);
		ToolBar toolBar = new ToolBar(toolComposite, SWT.HORIZONTAL|SWT.FLAT);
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
		
		columnTableViewer = new RaftAndBpGroupTableViewer(rootComposite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		columnTableViewer.getTable().setLayoutData(gd);
	
		// Each button only forwards to the viewer, which reads the current table selection itself.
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
				columnTableViewer.upAndDownSelectColumn(true);
			}
		});
		
		downColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.upAndDownSelectColumn(false);
			}
		});
	}
	
	/**
	 * Needs `columnTableViewer` from `createDialogArea`. Example: with no list and the string
	 * "a,b", this adds two rows named "a" and "b". The split does not trim, so "a, b" gives a
	 * second name with a leading space.
	 */
	protected void afterCreate() {
		super.afterCreate();
		if(orgRbGroupList!=null&&orgRbGroupList.size()!=0){
			for(RaftAndBpGroup column : orgRbGroupList){
				columnTableViewer.addColumn(column);
			}
		}else if(StringUtil.isNotEmpty(orgRbGroupStr)) {
			String[] names = orgRbGroupStr.split(",");
			for(String name : names){
				RaftAndBpGroup model = new RaftAndBpGroup();
				model.setName(name);
				model.setType(model.getType());
				columnTableViewer.addColumn(model);
			}
		}

	}
	/**
	 * The dialog closes only when validation passes; otherwise it stays open and the error dialog
	 * has already been shown.
	 */
	protected void okPressed() {
		if(checkField()){
			super.okPressed();
		}
	}
	
	private boolean checkField(){
		// New collections on every call, so a refused OK followed by another attempt does not add
		// duplicate entries.
		selectedRbGroupSb = new StringBuilder();
		selectedRbGroupNameList = new ArrayList<String>() ;
		selectedRbGroupList = new ArrayList<RaftAndBpGroup>() ;
		
		Object[] elements = columnTableViewer.getElements();
		if(elements != null && elements.length != 0){
			for(Object element : elements){
				// Only the string result gets double-quote processing; the name list holds the
				// names as they are. Example: rows x, y give "x,y," here, and the trailing comma
				// is removed below.
				selectedRbGroupSb.append(SQLUtil.processDoubleQuoteOfName(((RaftAndBpGroup) element).getName()));
				selectedRbGroupSb.append(",");
				selectedRbGroupNameList.add(((RaftAndBpGroup) element).getName());
				selectedRbGroupList.add((RaftAndBpGroup)element);
			}
		} 
		// Each row appends a comma, so the builder is non-empty whenever at least one row exists.
		if(check&&StringUtil.isEmpty(StringUtil.trimToEmpty(selectedRbGroupSb.toString()))){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.raftandbpgroupchoose_dialog.error_nochoosecol")); 
			return false ;
		}else if(StringUtil.isNotEmpty(StringUtil.trimToEmpty(selectedRbGroupSb.toString()))){
			// Removes the trailing comma left by the loop above.
			selectedRbGroupSb.deleteCharAt(selectedRbGroupSb.length() - 1);
		}
		return true;
	}

	/**
	 * Valid only after `checkField` has run, which happens when OK is pressed.
	 */
	public String getSelectedRbGroupStr() {
		return selectedRbGroupSb.toString();
	}

	public List<String> getSelectedRbGroupNameList() {
		return selectedRbGroupNameList;
	}


	public List<RaftAndBpGroup> getSelectedRbGroupList() {
		return selectedRbGroupList;
	}

}
