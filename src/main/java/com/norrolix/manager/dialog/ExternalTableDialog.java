/*
 * Provides a two-page dialog for creating or altering an external table: a general page with
 * schema, name, comment, an editable column grid and a choice of four source styles, plus a DDL
 * page supplied by the base class. The constructor picks the mode from actionType: with 1 the
 * passed table is edited in place, and with any other value a separate ExternalTable reset from
 * the passed one is edited so the two can be compared. initDialog fills the widgets, either with a
 * free default name or with the stored table and its columns read through the table DAO, and
 * clones those columns as a baseline. checkFields copies widget values back into externalTable and
 * can also validate them; okPressed runs it strictly before the service, while buildDDL runs it
 * leniently to preview SQL. service and buildDDL both pass the edited table and the current
 * columns to ITableDao, adding the original table and baseline columns when altering.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.table.TableCreateColumnTableViewer;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ExternalTableDialog extends DialogEditorAdapter {

	private Text	schemaNameText;
	private CaseTextViewer   tableNameTv;
	private Text			 tableNameText;
	private Text	commentText;

	/**
	 * For any actionType other than 1, initGeneralPage disables all four tool items, so the column
	 * list cannot grow, shrink or be reordered.
	 */
	private ToolItem addColumnItem, deleteColumnItem, upColumnItem, downColumnItem;
	private TableCreateColumnTableViewer columnTableViewer;

	/**
	 * Four radio buttons, each paired with one page of a stack; the selected one sets createStyle
	 * 1 to 4 in checkFields.
	 */
	private Button ctrlButton;
	private Text ctrl_pathText;

	private Button ctrlDirButton;
	private Combo ctrlDir_dirCombo;
	private Text ctrlDir_fileText;

	private Button dataButton;
	private Text data_pathText;
	private SqlTextViewer data_paramText;

	private Button dataDirButton;
	private Combo dataDir_dirCombo;
	private Text dataDir_fileText;
	private SqlTextViewer dataDir_paramText;

	/**
	 * externalTable is the object edited and sent to the DAO; orgExternalTable is the table passed
	 * in. With actionType 1 both refer to the same object.
	 */
	private ExternalTable externalTable, orgExternalTable;

	/**
	 * Null until checkFields first runs; after that it holds the grid's current columns in display
	 * order.
	 */
	private SQLColumn[] sqlColumns = null;

	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	private IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
	/**
	 * Loaded once as a field initializer, which runs before the constructor body; its names fill
	 * both directory combos.
	 */
	private List<Directory> dirList = dirDao.getDirectorys();

	/**
	 * Holds clones of the columns read at start in modify mode; it stays empty for actionType 1.
	 */
	private List<SQLColumn> orgSQLColumns = new ArrayList<SQLColumn>();

	public ExternalTableDialog(ExternalTable externalTable, int actionType) {
		this.actionType = actionType;
		this.session = SessionContext.currentSession();
		this.orgExternalTable = externalTable;

		// With 1 the caller's object receives the user's values directly; otherwise a separate
		// object is edited and orgExternalTable keeps the stored state for the modify calls.
		if(actionType == 1){
			this.externalTable = externalTable;
		}
		else{
			this.externalTable = new ExternalTable();
			this.externalTable.reset(externalTable);
		}

	}

	@Override
	protected String getDatabaseObjectName() {
		// In modify mode this is the stored table's name, unaffected by edits to the name field;
		// in create mode it reflects whatever checkFields last wrote into the shared object.
		return orgExternalTable.getFullName();
	}


	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.external_table");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.TABLE_EXTERNAL);
	}

	@Override
	public String getHelpId() {
		return  "com.norrolix.manager.ExternalTableDialog";
	}

	@Override
	protected void addPages() {

		// The general page is added first, which is why checkFields calls selectPage(0) to bring
		// the user back to the offending field.
		addGeneralPage();

		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.external_table_dialog.page_general"));
		// The cast relies on newPage returning a composite with a GridLayout. Each row holds a
		// label and a field spanning two columns, except the comment row, where the field takes
		// one column and the "..." button the third.
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		GridData gd = null;

		Label schemaNameLabel = new Label(comp, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.schema"));

		schemaNameText = new Text(comp, SWT.READ_ONLY|SWT.BORDER);		
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		schemaNameText.setLayoutData(gd);

		Label tableNameLabel = new Label(comp, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.table"));

		// The mode argument is 0 when the double-quote preference is on and 1 otherwise; service
		// and buildDDL copy the same preference onto the table.
		tableNameTv = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		tableNameText = tableNameTv.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		tableNameText.setLayoutData(gd);

		Label commentLabel = new Label(comp, SWT.NONE);
		commentLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.comment"));

		commentText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		commentText.setLayoutData(gd);

		Button commentButton = new Button(comp, SWT.NONE);
		commentButton.setText("...");
		commentButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The inner dialog starts from the current comment text; the field changes only on
				// OK, and cancel leaves it as it was.
				CommentInnerDialog dialog = new CommentInnerDialog(getShell(), commentText.getText());
				if(dialog.open() == Dialog.OK){
					commentText.setText(dialog.getComment());
				}
			}
		});

		createColumnTableViewer(comp);
		createCreateStyleComp(comp);

	}

	private void createColumnTableViewer(Composite parent) {

		Group rootComposite = new Group(parent, SWT.NONE);
		rootComposite.setText(Messages.getMessage("manager.dialog.external_table_dialog.group.column"));
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 5;
		rootComposite.setLayout(gridLayout);

		Composite toolComposite = new Composite(rootComposite, SWT.NONE);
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
		addColumnItem.setToolTipText(Messages.getMessage("manager.dialog.external_table_dialog.tool_item.add_column"));

		deleteColumnItem = new ToolItem(toolBar, SWT.PUSH);
		deleteColumnItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteColumnItem.setToolTipText(Messages.getMessage("manager.dialog.external_table_dialog.tool_item.delete_column"));

		upColumnItem = new ToolItem(toolBar, SWT.PUSH);
		upColumnItem.setImage(ImageFactory.getImage(Images.UP));
		upColumnItem.setToolTipText(Messages.getMessage("manager.dialog.external_table_dialog.tool_item.up"));

		downColumnItem = new ToolItem(toolBar, SWT.PUSH);
		downColumnItem.setImage(ImageFactory.getImage(Images.DOWN));
		downColumnItem.setToolTipText(Messages.getMessage("manager.dialog.external_table_dialog.tool_item.down"));

		toolBar.layout();

		// For actionType 1 editing is left to the base grid; for 2 only cells in column index 4
		// are editable; for any other value every cell is read-only.
		columnTableViewer = new TableCreateColumnTableViewer(rootComposite, this, true) {
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				if (actionType == 1) {
					return super.canModify(element, columnIndex);
				}

				if (actionType == 2) {
					if (columnIndex == 4) {
						return true;
					}
					return false;
				}

				return false;
			}

		};

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		columnTableViewer.getTable().setLayoutData(gd);


		addColumnItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.addNewColumn();
			}
		});

		deleteColumnItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.deleteSelectColumn();
			}

		});

		upColumnItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.upAndDownSelectColumn(true);
			}
		});

		downColumnItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnTableViewer.upAndDownSelectColumn(false);
			}
		});
	}

	private void createCreateStyleComp(Composite parent){

		GridLayout gl = null;

		Composite buttonsComp = new Composite(parent, SWT.NONE);
		buttonsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// On Windows five columns put the label and all four radios on one row. Elsewhere three
		// columns are used, and the filler label below pushes the two data radios onto a second
		// row under the control radios.
		gl = new GridLayout(SystemUtil.isWindows() ? 5 : 3, false);
		buttonsComp.setLayout(gl);
		
		new Label(buttonsComp, SWT.NONE).setText(Messages.getMessage("manager.dialog.external_table_dialog.label.create_style"));

		ctrlButton = new Button(buttonsComp, SWT.RADIO);
		ctrlButton.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.ctrl"));

		ctrlDirButton = new Button(buttonsComp, SWT.RADIO);
		ctrlDirButton.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.ctrl_dir"));
		
		if (!SystemUtil.isWindows()) {
			// empty cell so the second row of buttons lines up under the first
			new Label(buttonsComp, SWT.NONE);
		}
		
		dataButton = new Button(buttonsComp, SWT.RADIO);
		dataButton.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.data"));

		dataDirButton = new Button(buttonsComp, SWT.RADIO);
		dataDirButton.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.data_dir"));

		Composite styleComp = new Composite(parent, SWT.NONE);
		styleComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// Only topControl is shown, and none is set until a radio listener runs; initGeneralPage
		// always fires one for actionType 1, and for other types only when the stored style is 1
		// to 4.
		final StackLayout stackLayout = new StackLayout();
		styleComp.setLayout(stackLayout);


		//1.Control file page
		Composite ctrlComp = new Composite(styleComp, SWT.FILL);
		gl = new GridLayout(3, false);
		ctrlComp.setLayout(gl);

		Label ctrlLabel = new Label(ctrlComp, SWT.NONE);
		ctrlLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.ctrl_path"));

		ctrl_pathText = new Text(ctrlComp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		ctrl_pathText.setLayoutData(gd);

		Button ctrl_pathBrowseBtn = new Button(ctrlComp, SWT.PUSH);
		ctrl_pathBrowseBtn.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.ctrl_path"));
		ctrl_pathBrowseBtn.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				// The "*.*;*" pattern lets the second filter match names both with and without an
				// extension.
				fileDialog.setFilterExtensions(new String[] { "*.ctl", "*.*;*" });
				fileDialog.setFilterNames(new String[] {
						Messages.getMessage("manager.dialog.external_table_dialog.control_file"),
						Messages.getMessage("manager.dialog.external_table_dialog.all_file")
				});

				String newPath = fileDialog.open();
				if (newPath != null) {
					ctrl_pathText.setText(newPath);
				}
			}

		});

		ctrlButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing topControl alone does not redraw the stack; calling layout() on
				// styleComp brings the chosen page to the front.
				stackLayout.topControl = ctrlComp;
				styleComp.layout();
			}

		});

		//2.Control in dir page
		Composite ctrlDirComp = new Composite(styleComp, SWT.FILL);
		gl = new GridLayout(4, false);
		ctrlDirComp.setLayout(gl);

		Label ctrlDirLable = new Label(ctrlDirComp, SWT.NONE);
		ctrlDirLable.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.ctrl_dir"));

		ctrlDir_dirCombo = new Combo(ctrlDirComp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		ctrlDir_dirCombo.setLayoutData(gd);

		// Both combos are read-only, so a directory can only be picked from the names loaded in
		// dirList.
		for(Directory dir : dirList){
			ctrlDir_dirCombo.add(dir.getName());
		}

		Label ctrlDirFileLabel = new Label(ctrlDirComp, SWT.NONE);
		ctrlDirFileLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.ctrl_dir_file"));

		ctrlDir_fileText = new Text(ctrlDirComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 100;
		ctrlDir_fileText.setLayoutData(gd);


		ctrlDirButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = ctrlDirComp;
				styleComp.layout();
			}

		});

		//3.data in file page
		Composite dataComp = new Composite(styleComp, SWT.FILL);
		gl = new GridLayout(6, false);
		dataComp.setLayout(gl);

		Label data_pathLabel = new Label(dataComp, SWT.NONE);
		data_pathLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.data_path"));

		data_pathText = new Text(dataComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		data_pathText.setLayoutData(gd);

		Button data_browseBtn = new Button(dataComp, SWT.PUSH);
		data_browseBtn.setText(Messages.getMessage("manager.dialog.external_table_dialog.button.data_path"));
		data_browseBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[]{"*.*;*"});
				fileDialog.setFilterNames(new String[]{
						Messages.getMessage("manager.dialog.external_table_dialog.all_file")
				});

				String newPath = fileDialog.open();
				if(newPath != null) {
					data_pathText.setText(newPath);
				}

			}
		});

		Label data_paramLabel = new Label(dataComp, SWT.NONE);
		data_paramLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.data_param"));

		data_paramText = new SqlTextViewer(dataComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		// The parameter viewer spans five of the six columns and two rows, with a fixed 60-pixel
		// height hint.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 2);
		gd.minimumHeight = 60;
		gd.heightHint = 60;
		data_paramText.getTextWidget().setLayoutData(gd);

		dataButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = dataComp;
				styleComp.layout();
			}

		});

		//4.data in dir page
		Composite dataDirComp = new Composite(styleComp, SWT.FILL);
		gl = new GridLayout(6, false);
		dataDirComp.setLayout(gl);

		Label dataDirLabel = new Label(dataDirComp, SWT.NONE);
		dataDirLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.data_dir"));

		dataDir_dirCombo = new Combo(dataDirComp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2,1);
		dataDir_dirCombo.setLayoutData(gd);

		for(Directory dir : dirList){
			dataDir_dirCombo.add(dir.getName());
		}

		Label dataDirFileLabel = new Label(dataDirComp, SWT.NONE);
		dataDirFileLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.data_dir_file"));

		dataDir_fileText = new Text(dataDirComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.minimumWidth = 100;
		dataDir_fileText.setLayoutData(gd);

		Label dataDirParamLabel = new Label(dataDirComp, SWT.NONE);
		dataDirParamLabel.setText(Messages.getMessage("manager.dialog.external_table_dialog.label.data_dir_param"));

		dataDir_paramText = new SqlTextViewer(dataDirComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 2);
		gd.minimumHeight = 60;
		gd.heightHint = 60;
		dataDir_paramText.getTextWidget().setLayoutData(gd);

		dataDirButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = dataDirComp;
				styleComp.layout();
			}

		});

	}

	/**
	 * Always returns true, so when checkFields calls it with null that guard never stops the
	 * check.
	 */
	public boolean saveColumnProperty(final TableCreateColumnModel model) {
		return true;
	}

	@Override
	protected void initDialog() {
		// The base initialization runs first, then the general page's widgets are filled.
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage(){
		schemaNameText.setText(externalTable.getSchemaName());

		// Any actionType other than 1 shows the stored table: the name and layout controls are
		// locked, while the comment stays editable.
		if(actionType != 1){
			tableNameText.setText(orgExternalTable.getName());
			tableNameText.setEditable(false);
			commentText.setText(orgExternalTable.getComment());
			upColumnItem.setEnabled(false);
			downColumnItem.setEnabled(false);
			addColumnItem.setEnabled(false);
			deleteColumnItem.setEnabled(false);

			//获取表列
			SessionContext.setCurrentSession(session);
			// The session captured in the constructor is made current before the DAO read.
			List<Column> columns = tableDao.getColumns(orgExternalTable, true);
			int i = 1;
			for(Column column : columns){
				// Models are numbered from 1 in load order; a clone of each column is kept as the
				// baseline passed to the modify calls.
				TableCreateColumnModel model = new TableCreateColumnModel(column.getSqlColumn(), false, i++);
				columnTableViewer.addColumn(model);
				backupTableColumn(column.getSqlColumn());
			}

			//初始化文件地址部分
			ctrlButton.setEnabled(false);
			ctrlDirButton.setEnabled(false);
			dataButton.setEnabled(false);
			dataDirButton.setEnabled(false);
			// Only the parameter viewers are locked here; the path texts, file texts and combos
			// are not disabled by this code.
			data_paramText.setEditable(false);
			dataDir_paramText.setEditable(false);

			String val = null;
			// Styles 1 to 4 choose the page. SWT's setSelection sends no selection event, so
			// notifyListeners runs the radio listener by hand to raise the page. Any other value
			// leaves no radio selected and no page shown.
			switch(orgExternalTable.getCreateStyle()){
			case 1:
				val = orgExternalTable.getPath();
				if(val != null){ ctrl_pathText.setText(val); };
				ctrlButton.setSelection(true);
				ctrlButton.notifyListeners(SWT.Selection, null);
				break;
			case 2:
				val = orgExternalTable.getDir();
				// Because the combo is read-only, SWT changes its text only when the value matches
				// one of the loaded directory names.
				if(val != null){ ctrlDir_dirCombo.setText(val); }
				val = orgExternalTable.getDirFile();
				if(val != null){ ctrlDir_fileText.setText(val); }
				ctrlDirButton.setSelection(true);
				ctrlDirButton.notifyListeners(SWT.Selection, null);
				break;
			case 3:
				val = orgExternalTable.getPath();
				if(val != null){ data_pathText.setText(val); }
				// trimToEmpty shows null parameters as an empty text.
				data_paramText.setText(StringUtil.trimToEmpty(orgExternalTable.getParams()));
				dataButton.setSelection(true);
				dataButton.notifyListeners(SWT.Selection, null);
				break;
			case 4:
				val = orgExternalTable.getDir();
				if(val != null){ dataDir_dirCombo.setText(val); }
				val = orgExternalTable.getDirFile();
				if(val != null){ dataDir_fileText.setText(val); }
				dataDir_paramText.setText(StringUtil.trimToEmpty(orgExternalTable.getParams()));
				dataDirButton.setSelection(true);
				dataDirButton.notifyListeners(SWT.Selection, null);
				break;
			default:
				break;
			}

			return;
		}


		//default table name
		String newTableName = "TABLE_1";
		List<String> nameList = tableDao.getTableNames(externalTable.getSchema().getName(), 2);
		if(nameList != null && nameList.size() != 0){
			// Tries TABLE_1, TABLE_2 and so on, comparing each case-insensitively with the
			// existing names, and keeps the first free one; for existing names table_1, TABLE_2
			// and X the result is TABLE_3. The loop always ends because the list is finite.
			for(int i = 1; ; i++){
				newTableName = "TABLE_" + i;
				int j = 0;
				for(; j < nameList.size(); j++){
					if(StringUtil.equalsIgnoreCase(newTableName, nameList.get(j))){
						break;
					}
				}
				// j reaches the list size only when the inner loop found no match, so the
				// candidate name is free.
				if(j == nameList.size()){
					break;
				}
			}
		}

		tableNameText.setText(newTableName);
		// Selecting the whole name and focusing the field means any typing replaces the default.
		tableNameText.selectAll();
		tableNameText.setFocus();

		// New tables start with the control-file style; firing the listener shows its page.
		ctrlButton.setSelection(true);
		ctrlButton.notifyListeners(SWT.Selection, null);

	}

	/**
	 * 备份外部表原有列信息
	 * @param sqlColumn
	 */
	private void backupTableColumn(SQLColumn sqlColumn) {
		orgSQLColumns.add(sqlColumn.clone());
	}

	@Override
	protected void okPressed() {
		// The strict check shows a message, focuses the bad field and keeps the dialog open when
		// validation fails.
		if(!checkFields(true)) {
			return;
		}

		// doService reports a failure as a returned Throwable; the dialog then stays open with the
		// error shown, and super.okPressed runs only on success.
		Throwable t = doService();
		if(t != null){
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.external_table_create_fail"), t);
			return;
		}

		super.okPressed();
	}


	@Override
	protected void service() {
		beforeService();
		// In create mode the double-quote preference is copied onto the table just before the
		// create call, as buildDDL also does.
		if(actionType == 1){
			externalTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			tableDao.createExternalTable(externalTable, sqlColumns);
		}
		else{
			tableDao.modifyExternalTable(externalTable, orgExternalTable, sqlColumns, orgSQLColumns.toArray(new SQLColumn[0]));
			// After the change succeeds, the original is reset from the edited table so that it
			// matches what was saved.
			orgExternalTable.reset(externalTable);
		}
	}

	@Override
	protected String buildDDL() {
		// The lenient pass copies field values without messages, so a preview works on an
		// unfinished form; empty values go into the DDL as they are.
		checkFields(false);

		List<String> sqlList = null;
		if(actionType == 1){
			externalTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			sqlList = tableDao.buildExternalTableCreateDDL(externalTable, sqlColumns, false);
		}
		else{
			sqlList = tableDao.buildExternalTableModifyDDL(externalTable, orgExternalTable, sqlColumns, orgSQLColumns.toArray(new SQLColumn[0]), false);
		}

		// Each statement is followed by two line separators, leaving a blank line between
		// statements.
		StringBuilder sql = new StringBuilder();
		for(String tsql : sqlList){
			sql.append(tsql);
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	private boolean checkFields(boolean check){

		if(!saveColumnProperty(null)){
			return false;
		}

		String val = tableNameText.getText();
		// An empty name is rejected only when check is true; otherwise it is still written to the
		// table.
		if(check && StringUtil.isEmpty(val)){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.table_name_can_not_be_null"));
			tableNameText.setFocus();
			selectPage(0);
			return false;
		}
		externalTable.setName(val);

		externalTable.setComment(StringUtil.trimToEmpty(commentText.getText()));


		// The columns are re-read on every call, so service and buildDDL always see the grid as it
		// is now.
		sqlColumns = columnTableViewer.getSqlColumns();

		//check column info
		if(check){
			// Each column is compared case-insensitively with every earlier one. For ID, NAME, id
			// the check fails at i=2, j=0. Unlike the other checks, this one does not switch
			// pages.
			if(sqlColumns.length == 0){
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.no_column_info"));
				selectPage(0);
				return false;
			}
			for(int i = 0; i < sqlColumns.length; i++){
				for(int j = 0; j < i; j++){
					if(StringUtil.equalsIgnoreCase(sqlColumns[i].getName(), sqlColumns[j].getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.exist_column_with_same_name"));
						return false;
					}
				}
			}
		}


		// Only the selected radio decides the style. When none is selected, which can happen in
		// modify mode with an unknown stored style, createStyle, path, dir, dirFile and params
		// keep their previous values.
		if(ctrlButton.getSelection()){
			externalTable.setCreateStyle(1);
			val = ctrl_pathText.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.control_file_path_can_not_be_null"));
				ctrl_pathText.setFocus();
				selectPage(0);
				return false;
			}
			// Styles 1 and 3 share path, and styles 2 and 4 share dir and dirFile; values
			// belonging to the styles that were not chosen are not cleared.
			externalTable.setPath(val);
		}
		else if(ctrlDirButton.getSelection()){
			externalTable.setCreateStyle(2);
			val = ctrlDir_dirCombo.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.control_dir_can_not_be_null"));
				ctrlDir_dirCombo.setFocus();
				selectPage(0);
				return false;
			}
			externalTable.setDir(val);

			val = ctrlDir_fileText.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.control_dir_file_can_not_be_null"));
				ctrlDir_fileText.setFocus();
				selectPage(0);
				return false;

			}
			externalTable.setDirFile(val);
		}
		else if(dataButton.getSelection()){
			externalTable.setCreateStyle(3);
			val = data_pathText.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.data_path_can_not_be_null"));
				data_pathText.setFocus();
				selectPage(0);
				return false;
			}
			externalTable.setPath(val);
			// Parameters are trimmed and null becomes empty, as when they are loaded in
			// initGeneralPage.
			externalTable.setParams(StringUtil.trimToEmpty(data_paramText.getText()));
		}
		else if(dataDirButton.getSelection()){
			externalTable.setCreateStyle(4);
			val = dataDir_dirCombo.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.data_dir_can_not_be_null"));;
				dataDir_dirCombo.setFocus();
				selectPage(0);
				return false;
			}
			externalTable.setDir(val);

			val = dataDir_fileText.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.external_table_dialog.error.data_dir_file_can_not_be_null"));
				dataDir_fileText.setFocus();
				selectPage(0);
				return false;
			}
			externalTable.setDirFile(val);
			externalTable.setParams(StringUtil.trimToEmpty(dataDir_paramText.getText()));
		}

		return true;
	}

}
