/*
 * Lets the user check which server connections to import or export, then hands them to the server
 * connection service together with the working sets they belong to. The exp flag picks the title
 * and also decides what OK does: export writes to fileName, while import calls imp followed by the
 * afterOkPressed hook. The table lists connectionList with a check-box column and a full-name
 * column, and a range field with Select and Reset buttons sets the checks in bulk. okPressed reads
 * the check state back from the table rows, so the checked rows alone decide what gets
 * transferred.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @function 导入导出服务连接信息对话框
 */
public class ImpExpConnectionDialog extends AbstractDialog {
	/**
	 * The header of the check-box column is blank; column 1 holds the connection's full name.
	 */
	public final String[] COLUMN_NAMES = { "", Messages.getMessage("manager.dialog.imp_exp_connection_dialog.tv.col.connection") };
	protected CommonTableViewer tableViewer;
	protected Text rangeText;
	/**
	 * Looked up once when the dialog is created and used by okPressed for either exp or imp.
	 */
	private IServerConnectionService serverConnectionService = ServiceLocator.getService(IServerConnectionService.class);
	private boolean exp;
	/**
	 * Export target; okPressed passes it on only when exp is true.
	 */
	private String fileName;
	private List<ServerConnection> connectionList;
	/**
	 * Candidate working sets; okPressed keeps only those whose id is referenced by a checked
	 * connection.
	 */
	private List<ConnectionWorkingSet> workingSetList;

	public ImpExpConnectionDialog(Shell parent, boolean exp, String fileName, List<ServerConnection> connectionList, List<ConnectionWorkingSet> workingSetList) {
		super(parent);
		this.exp = exp;
		this.fileName = fileName;
		this.connectionList = connectionList;
		this.workingSetList = workingSetList;
	}

	protected void configureShell(Shell shell) {
		shell.setText(exp ? Messages.getMessage("manager.dialog.imp_exp_connection_dialog.title.exp") : Messages.getMessage("manager.dialog.imp_exp_connection_dialog.title.imp"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(600, 455);
		super.configureShell(shell);
		setHelpAvailable(false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		createContentComposite(rootComposite);
		return rootComposite;
	}

	protected void createContentComposite(Composite rootComposite) {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// SWT.CHECK gives each row a check box in the first column; column 0 carries no text or
		// image and is only 21 pixels wide.
		tableViewer = new CommonTableViewer(rootComposite, SWT.FULL_SELECTION | SWT.CHECK | SWT.V_SCROLL | SWT.BORDER | SWT.H_SCROLL | SWT.SINGLE){
			protected Object getColumnText(Object element, int columnIndex) {
				ServerConnection item = (ServerConnection) element;
				String text = "";
				switch (columnIndex) {
					case 1:
						text = item.getFullName();
						break;
					default:
						text = "";
				}
				return text;
			}

			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
					case 0:
						return 21;
					case 1:
						return 380;
					default:
						return super.getColumnWidth(columnIndex);
				}
			}
	
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 1)
					return ImageFactory.getImage(Images.DATABASE);
				return null;
			}
	
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 1) {
					return SWT.LEFT;
				}
				return SWT.CENTER;
			}
		};
		tableViewer.getTable().setLayoutData(gridData);
		// connectionList must not be null; its order becomes the row order that the 1-based range
		// refers to.
		tableViewer.setElements(COLUMN_NAMES, connectionList.toArray(new ServerConnection[0]));
		// selectComposite
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
		btnComposite.setLayoutData(gridData);

		// This call must come before the lines below, because rangeText is created inside
		// createButtons and written right after.
		this.createButtons(btnComposite);
		// When rows exist, the range is pre-filled to cover all of them (for example 1-5 for five
		// connections) and the first row is selected.
		if (tableViewer.getElementCount() > 0) {
			rangeText.setText("1-" + tableViewer.getElementCount());
			tableViewer.setSelection(0);
		}
	}

	protected void createButtons(Composite btnComposite) {
		Label rangeLabel = new Label(btnComposite, SWT.NONE);
		rangeLabel.setText(Messages.getMessage("page.label.selectrange"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 40;
		rangeText = new Text(btnComposite, SWT.BORDER);
		rangeText.setLayoutData(gridData);

		Button selectButton = new Button(btnComposite, SWT.NONE);
		selectButton.setText(Messages.getMessage("common.button.select"));
		selectButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				String range = rangeText.getText();
				// The range text is 1-based "start-end", so "2-4" gives start 1 and end 3 and
				// checks rows 1 to 3. A missing dash or a non-number makes parsing throw, and a
				// start below 1, a start after the end or an empty table is rejected; each of
				// these cases ends in the same warning.
				int start = -1, end = -1, itemCount = -1;
				try {
					// 范围格式为"起始-结束",从1开始,转换为下标值
					start = new Integer(range.substring(0, range.indexOf('-')).trim()).intValue() - 1;
					end = new Integer(range.substring(range.indexOf('-') + 1, range.length()).trim()).intValue() - 1;
					itemCount = tableViewer.getElementCount();
					if (start < 0 || start > end || end > itemCount || itemCount == 0) {
						throw new Exception();
					}
					select(tableViewer, start, end);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectrange"));
				}
			}
		});

		Button resetButton = new Button(btnComposite, SWT.NONE);
		resetButton.setText(Messages.getMessage("common.button.reset"));
		resetButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Reset unchecks every row and leaves the range text as typed.
				deselectAll(tableViewer);
			}
		});
	}

	/**
	 * Checks rows from start to end inclusive and unchecks every other row, so each Select
	 * replaces the earlier checks rather than adding to them.
	 */
	protected void select(CommonTableViewer tv, int start, int end) {
		boolean checked;
		int rowCount = tv.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			checked = !(rowIndex < start || rowIndex > end);
			tv.setChecked(rowIndex, checked);
		}
	}

	protected void deselectAll(CommonTableViewer tv) {
		int rowCount = tv.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			tv.setChecked(rowIndex, false);
		}
	}

	/**
	 * Collects the checked rows in table order, then the working sets they use, and sends both to
	 * the service; super.okPressed closes the dialog only after the service call returns.
	 */
	protected void okPressed() {
		List<ServerConnection> itemList = new ArrayList<ServerConnection>();
		for (Item tableItem : tableViewer.getItems()) {
			if (tableViewer.isChecked(tableItem)) {
				ServerConnection item = (ServerConnection) tableItem.getData();
				itemList.add(item);
			}
		}
		// The set removes duplicate ids when several checked connections share one working set;
		// connections with an empty id add nothing.
		HashSet<String> workingSetIds = new HashSet<String>();
		for(ServerConnection conn: itemList){
			if(StringUtil.isNotEmpty(conn.workingSetId))
				workingSetIds.add(conn.workingSetId);
		}
		List<ConnectionWorkingSet> setList =new ArrayList<ConnectionWorkingSet>();
		// Chosen working sets keep the order of workingSetList, and ids that match no entry in
		// that list are dropped.
		for(ConnectionWorkingSet workingSet: this.workingSetList){
			if(workingSetIds.contains(workingSet.id))
				setList.add(workingSet);
		}
		if (exp){
			serverConnectionService.exp(fileName, itemList,setList);
			}
		else{
			serverConnectionService.imp(itemList,setList);
			// Only an import runs the hook, and it runs before the dialog closes.
			afterOkPressed();
		}
		super.okPressed();
	}
	
	/**
	 * Empty hook that subclasses can override to react after an import.
	 */
	protected void afterOkPressed(){}
}
