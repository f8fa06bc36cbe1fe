/*
 * Lets the user build an ordered list of partition key types in a PartitionKeyTableViewer, seeded
 * either from existing PartitionKey objects or from a type string separated by ", ". The toolbar
 * items call straight into the viewer to add, delete or move rows. When OK is pressed, checkField
 * turns the rows into three results: a semicolon-joined type string, a list of type names and the
 * list of key objects. The dialog closes only if that check passes, and the getters return null
 * until it has run at least once.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.PartitionKey;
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

public class PartitionKeyChooseDialog extends AbstractDialog {
	/**
	 * Rebuilt from scratch on every checkField call, so the three results always describe the rows
	 * as they were at the last OK press.
	 */
	private StringBuilder selectedPkTypeSb;
	private List<String> selectedPkTypeList;
	private List<PartitionKey> selectedPkList;
	
	/**
	 * Set only by the String constructor, and only read in afterCreate when orgPkList is null or
	 * empty.
	 */
	private String orgPkStr = null;
	private List<PartitionKey> orgPkList = null;
	
	/**
	 * When true, OK with no rows shows an error and keeps the dialog open. When false, an empty
	 * selection is accepted.
	 */
	private boolean check = true;
	
	private ToolItem addColumnItem;
	private ToolItem deleteColumnItem;
	private ToolItem upColumnItem;
	private ToolItem downColumnItem;
	private PartitionKeyTableViewer columnTableViewer;	

	public PartitionKeyChooseDialog(Shell parent, List<PartitionKey> orgPkList, boolean check) {
		super(parent);
		this.orgPkList = orgPkList;
		this.check = check;
	}
	
	public PartitionKeyChooseDialog(Shell parent, String orgPkStr, boolean check) {
		super(parent);
		// trimToEmpty turns a null argument into an empty string, which afterCreate then treats as
		// having no initial rows.
		this.orgPkStr = StringUtil.trimToEmpty(orgPkStr);
		this.check = check;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.partitionkeychoose_dialog.title"));
		newShell.setSize(480, 300);
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 1;

		SashForm sashForm = new SashForm(rootComposite, SWT.VERTICAL
				| SWT.FLAT);

		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		createColumnTableViewer(sashForm);

		// The sash form holds only the one column group, so the weights array has exactly one
		// entry.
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

		Composite toolComposite = new Composite(rootComposite, SWT.NONE);
		// Right-aligned and not vertically grabbing, so the toolbar sits in a thin strip above the
		// table, which takes the remaining space.
		toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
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

		columnTableViewer = new PartitionKeyTableViewer(rootComposite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		columnTableViewer.getTable().setLayoutData(gd);

		// Each toolbar item only delegates to the viewer, which keeps all row state and ordering
		// logic.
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
	
	protected void afterCreate() {
		super.afterCreate();
		// The list wins over the string. The string is used only when no list, or an empty one,
		// was given.
		if (null == orgPkList || orgPkList.size() == 0) {
			if (StringUtil.isNotEmpty(orgPkStr)) {
				// The split is on exactly comma plus space. "INT, CHAR" gives two rows, but
				// "INT,CHAR" stays one row whose type is the whole text.
				String[] types = orgPkStr.split(", ");
				for (String type : types) {
					PartitionKey model = new PartitionKey();
					// Rows built from the string get an empty name, so the first later
					// addNewColumn still picks COLUMN_1.
					model.setName("");
					model.setType(type);
					columnTableViewer.addColumn(model);
				}
			}
		} else {
			for (PartitionKey column : orgPkList) {
				columnTableViewer.addColumn(column);
			}
		}
	}
	
	protected void okPressed() {
		if (checkField()) {
			super.okPressed();
		}
	}
	
	private boolean checkField() {
		selectedPkTypeSb = new StringBuilder();
		selectedPkTypeList = new ArrayList<String>();
		selectedPkList = new ArrayList<PartitionKey>();
		Object[] elements = columnTableViewer.getElements();
		if (null != elements && elements.length != 0) {
			String tmpType;
			for (Object element : elements) {
				PartitionKey pk = (PartitionKey) element;
				// Combines type, size and scale into the full type text. The quote-processed form
				// goes into the joined string, while the plain form goes into the list.
				tmpType = SQLUtil.getRealTypeName(pk.getType(),
						pk.getSize(), pk.getScale());
				selectedPkTypeSb.append(SQLUtil
						.processDoubleQuoteOfName(tmpType));
				selectedPkTypeSb.append(";");
				selectedPkTypeList.add(tmpType);
				selectedPkList.add((PartitionKey) element);
			}
		}
		// With no rows the builder is empty, so this rejects OK only when check is on.
		if (check && StringUtil.isEmpty(StringUtil.trimToEmpty(selectedPkTypeSb.toString()))) {
			SimpleMessageDialog.openError(getShell(), 
					Messages.getMessage("manager.dialog.partitionkeychoose_dialog.error_nochoosecol"));
			return false;
		}
		// Drops the trailing separator: rows A and B build "A;B;", which becomes "A;B". With no
		// rows and check off, the result stays empty and the lists are empty.
		if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(selectedPkTypeSb.toString()))) {
			selectedPkTypeSb.deleteCharAt(selectedPkTypeSb.length() - 1);
		}
		return true;
	}

	public String getSelectedPkTypeStr() {
		// Null only before the first OK press. After that it is the joined string, possibly empty.
		return selectedPkTypeSb == null ? null : selectedPkTypeSb.toString();
	}
	
	public List<String> getSelectedPkTypeList() {
		return selectedPkTypeList;
	}

	public List<PartitionKey> getSelectedPkList() {
		return selectedPkList;
	}
	
}
