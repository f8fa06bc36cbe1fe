/*
 * Builds a multi-page SWT dialog that either creates a database table or changes an existing
 * table's columns and comment, then runs or previews the resulting DDL through ITableDao. The
 * constructor loads ciphers, tablespaces and the auto-encrypt flag. addPages and initDialog then
 * build and fill the pages: actionType 1 gets general, constraint, table option, storage,
 * partition and DDL pages, and any other value gets only general and DDL. Listeners keep dependent
 * controls enabled or cleared as selections change, and saveColumnProperty writes the column
 * property tabs back into the selected column model. On OK or DDL preview, checkFields copies the
 * pages into tempTable, consSqlList and partitionSql, which service and buildDDL hand to the DAO
 * together with the column change lists kept in modify mode.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Distribute;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Fields are grouped by the page that owns them. Widgets for the constraint, table option, storage
 * and partition pages exist only when actionType is 1, so code that touches them is reached only
 * behind actionType checks. tempTable gathers every value read from the pages, while table is the
 * object the caller passed in.
 */
public class TableDialog extends DatabaseObjectDialog {

	// General page
	private Label schemaNameLabel;
	private Text schemaNameText;
	private Label tableNameLabel;
	/**
	 * Wraps tableNameText, the Text the rest of the dialog reads. The check and reference
	 * constraint fields are built the same way, with a mode chosen from the double-quote
	 * preference.
	 */
	private CaseTextViewer tableNameCaseText;
	private Text tableNameText;
	private Label commentLabel;
	private Text commentText;

	private ToolItem addColumnItem;
	private ToolItem deleteColumnItem;
	private ToolItem upColumnItem;
	private ToolItem downColumnItem;
	/**
	 * Holds one TableCreateColumnModel per column in display order. The pages, the column choosers
	 * and both DDL paths read column data from it through getSqlColumns, getColumns or
	 * getElements.
	 */
	private TableCreateColumnTableViewer columnTableViewer;

	private Label columnNameLabel; 
	private Text columnNameText;
	private Label dataTypeLabel; 
	private Text dataTypeText;
	private Label defaultValueLabel; 
	private Text defaultValueText;
	/**
	 * When checked, the column is virtual and defaultValueText holds its expression instead of a
	 * default value; saveColumnProperty rejects a checked box whose expression is empty.
	 */
	private Button virColButton; 
	private Label identityLabel; 
	/**
	 * Like every strYN combo here, index 0 is read as true and index 1 as false; choosing index 0
	 * makes the seed and increment fields editable.
	 */
	private Combo identityCombo;
	private Label seedLabel; 
	/**
	 * Plain Text field that starts at 1 and stays read-only until identity is chosen;
	 * saveColumnProperty parses it with Long.valueOf.
	 */
	private Text seedTextViewer;
	private Label increamentLabel; 
	private Text increamentTextViewer;
	private Label checkConstraintLabel; 
	private CaseTextViewer checkConstraintCaseText; 
	private Text checkConstraintText;
	private Label refConstraintLabel; 
	private CaseTextViewer refConstraintCaseText; 
	private Text refConstraintText;
	private Label uniqueConstraintLabel; 
	private Combo uniqueConstraintCombo;
	/**
	 * Stores the inverse of the column's visibility: checked means setVisible(false).
	 */
	private Button unvisColButton;
	private Label normalIndexLabel; 
	/**
	 * Display only and always disabled: resetColumnPropertyTab1 selects it from
	 * SQLUtil.canCreateCommonIndex for the column's type name, and contextIndexCombo works the
	 * same way with canCreateContextIndex.
	 */
	private Combo normalIndexCombo;
	private Label contextIndexLabel; 
	private Combo contextIndexCombo;
	// 加密相关Tab
	private Label encTypeLabel; 
	/**
	 * The selected index is written unchanged as the column's enc_type and read back by
	 * resetColumnPropertyTab2. The item order must therefore match the enc_type cases 0, 1 and 2
	 * handled there.
	 */
	private Combo encTypeCombo;
	private Label encCipherLabel; 
	/**
	 * Entry 0 is an empty string meaning no cipher; the remaining entries are the names of ciphers
	 * whose type is 1 or 2.
	 */
	private Combo encCipherCombo;
	private Label encPwdLabel; 
	/**
	 * Created only when columnAutoEncrypt is true, so every use checks it for null first.
	 */
	private Text encPwdText;
	private Label hashCipherLabel; 
	private Combo hashCipherCombo;
	private Label hashTypeLabel; 
	/**
	 * Enabled only while hashCipherCombo shows a non-empty name; its index is stored as the
	 * column's hash_type.
	 */
	private Combo hashTypeCombo;

	/**
	 * Read once from the DAO in the constructor. It decides whether the password row exists and is
	 * also handed to the column table viewer.
	 */
	private boolean columnAutoEncrypt;
	private Label encUserLabel;
	private Text encUserText;
	private Button chooseEncUserBtn;
	private Label encColumnStoragePwdLabel;
	private Text encColumnStoragePwdText;
	private Button wrappedEncColumnStoragePwdBtn;

	// Constraint page
	private Label consListLabel; 
	/**
	 * Lists the ConstraintModel entries built through the constraint sub-dialogs; getConstraintSql
	 * turns each entry into one DDL string.
	 */
	private ConstraintTableViewer consListTv;
	private Button addConsBtn; 
	private Button delConsBtn; 
	private Button editConsBtn;
	// 约束属性tableviewer
	private Label consPropLabel; 
	private ConstraintPropertyTableViewer consPropTv;
	/**
	 * Shared handler that brings the edit and delete buttons and the property table in line with
	 * the list selection. Every constraint button handler calls it with a null event after it
	 * changes the list.
	 */
	private SelectionListener consListTvListener;
	// 由ConstraintModel解析出的约束SQL
	private List<String> consSqlList;

	// Talbe Option page
	private Label tableTypeLabel; 
	/**
	 * The three radio buttons map to tableType 1, 2 and 5. Their listeners also reconfigure
	 * controls on the storage and partition pages.
	 */
	private Button normalTableButton;
	private Button tempTableButton;
	private Button hugeTableButton;
	private Label clusterKeyLabel; 
	/**
	 * Can stay enabled only when some column is a primary key; otherwise resetClusterKeyCombo
	 * forces index 1 and disables it.
	 */
	private Combo clusterKeyCombo;
	private Label commitOptionLabel; 
	private Combo commitOptionCombo;
	private Label errorOptionLabel; 
	private Combo errorOptionCombo;
	private Label rowMoveOptionLabel; 
	private Combo rowMoveOptionCombo;
	private Label logOptionLabel; 
	private Combo logOptionCombo;
	private Label distributeLabel; 
	/**
	 * Indices 4 to 6 need distribute columns, index 5 shows the range table and index 6 the list
	 * table. checkTablePropertyPage maps the index to the option value stored in tempTable.
	 */
	private Combo distributeCombo;
	private Label distributeColumnLabel; 
	/**
	 * Besides the display string, the widget's data holds the chosen column name list, and its
	 * size sets how many values a new distribute row gets.
	 */
	private Text distributeColumnText;
	private DistributeTableViewer distributeRangeTv;
	private DistributeTableViewer distributeListTv;

	// Stroage Property page
	private Label tableSpaceLabel; 
	/**
	 * Filled by resetTableSpaceCombo from tsList or htsList depending on the table type; index 0
	 * means no tablespace is added to tempTable.
	 */
	private Combo tableSpaceCombo;
	private Label initExtentsLabel; 
	/**
	 * The extent and fill factor fields are enabled for table types 1 and 2 and disabled for type
	 * 5; checkStoragePropertyPage demands a value only while a field is enabled.
	 */
	private NumberTextViewer initExtentsTextViewer;
	private Label nextExtentsLabel; 
	private NumberTextViewer nextExtentsTextViewer;
	private Label minExtentsLabel; 
	private NumberTextViewer minExtentsTextViewer;
	private Label fillFactorLabel; 
	private NumberTextViewer fillFactorTextViewer;
	private Label branchLabel; 
	private Combo branchCombo;
	private Label branchValueLabel; 
	private NumberTextViewer branchValue1Text;
	private NumberTextViewer branchValue2Text;
	private Label spaceLimitLabel; 
	private Combo spaceLimitCombo;
	private Label spaceLimitValueLabel; 
	private NumberTextViewer spaceLimitValueTextViewer;
	private Label compressColumnLabel; 
	private Combo compressColumnCombo;
	private Label compressColumnValueLabel; 
	private Text compressColumnValueText;
	// 适用于huge表的压缩
	private Label hugeCompressLevelLabel;
	private Combo hugeCompressLevelCombo;
	/**
	 * Entry 0 is a placeholder that checkStoragePropertyPage turns into a null level; any other
	 * entry is stored as its text.
	 */
	public static String[] hugeCompressLevels = { "<--DEFAULT-->", "0", "1",
			"2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private Label hugeCompressQueryLabel;
	private Combo hugeCompressQueryCombo;
	// 使用LONG ROW
	private Button useLongRowButton;

	private Button hugeWithDeltaButton;
	private Button advancedLogButton;

	/**
	 * As with hugeCompressLevels, entry 0 stores null and any other entry is stored verbatim.
	 */
	public static String[] hugeCompressQuerys = { "<--DEFAULT-->",
			"FOR 'QUERY'", "FOR 'QUERY LOW'", "FOR 'QUERY HIGH'" };

	// 针对huge表特有属性
	private Label sectionLabel;
	/**
	 * Enabled only for table type 5; while disabled, its value is stored as an empty string.
	 */
	private NumberTextViewer sectionTextViewer;
	private Label sectionInfoLabel;
	private Label fileSizeLabel;
	private NumberTextViewer fileSizeTextViewer;
	private Label unStateColumnLabel;
	/**
	 * The widget's data carries the chosen column list, which is stored in tempTable only while
	 * this field is enabled.
	 */
	private Text unStateColumnText;
	private Button unStateColumnBtn;

	private Label counterLabel;
	/**
	 * Stays enabled only for table type 1; the other radio listeners force it to index 0.
	 */
	private Combo counterCombo;
	// 是否支持逻辑日志
	private Button addLogicLogButton;

	// Partition Property page
	private Button isPartitionBtn;
	/**
	 * Offers both PARTITION_TYPE_NAMES entries for table types 1 and 2 but only the first for type
	 * 5. Index 0 shows the horizontal form and index 1 the vertical table.
	 */
	private Combo partitionTypeCombo;
	private PartitionTableViewer vertTableViewer;
	private SelectionListener vertTvListener;
	/**
	 * Starts at 1 to match the normal table radio, which is selected by default. Each radio
	 * listener updates it, and buildPartitionSql receives it.
	 */
	private int tableType = 1;
	/**
	 * Set to 4 only when the vertical branch of checkParitionPage builds its SQL.
	 */
	private int partitionType = 1;
	/**
	 * Written by checkParitionPage during checkFields: empty when partitioning is off, otherwise
	 * the clause from the DAO. service and buildDDL pass it on to createTable and
	 * buildTableCreateDDL.
	 */
	private String partitionSql;
	/**
	 * Builds the horizontal partition tree; checkParitionPage reads its partition, root node and
	 * tree fields directly.
	 */
	private HorizonalPartitionForm hPartitionForm;

	/**
	 * The three lists exist only in modify mode, where initGeneratalPage creates them. This one
	 * holds cloned snapshots of the columns as loaded, the next two record columns added and
	 * deleted in this session, and all three go to modifyTable and buildTableModifyDDL.
	 */
	private List<TableCreateColumnModel> modifyOrgColumnList;
	private List<TableCreateColumnModel> modifyAddColumnList;
	private List<TableCreateColumnModel> modifyDelColumnList;

	private ITableDao tabDao;
	private ITableSpaceDao tsDao;
	private ICipherDao cipherDao;
	/**
	 * Both tablespace lists are loaded in the constructor and shared with resetTableSpaceCombo and
	 * the vertical partition viewer.
	 */
	private List<TableSpace> tsList;
	private List<HugeTableSpace> htsList;
	private List<Cipher> cipherList;

	/**
	 * 1 takes the create path, with all pages and createTable; any other value takes the modify
	 * path. 2 is the value the column add and delete handlers and selectionPageChanged test for.
	 */
	private int actionType;
	/**
	 * In create mode this is the same object as tempTable, so page values are written straight
	 * into it. In modify mode it changes only through reset after a successful service.
	 */
	private Table table;
	/**
	 * Receives every value read from the pages before the DAO builds DDL.
	 */
	private Table tempTable;

	/**
	 * Filled through Messages when the class is initialized, so the labels follow the locale at
	 * that moment.
	 */
	public static final String[] PARTITION_TYPE_NAMES = {
			Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal"),
			Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert") };

	/**
	 * Loads the DAOs, ciphers, auto-encrypt flag and tablespaces before any widget exists, because
	 * the page builders read these fields while creating controls. The session captured here is
	 * made current again before the columns are loaded in modify mode.
	 */
	public TableDialog(Table table, int actionType) {
		tabDao = (ITableDao) DaoFactory.getDao(ITableDao.class);
		tsDao = (ITableSpaceDao) DaoFactory.getDao(ITableSpaceDao.class);
		cipherDao = (ICipherDao) DaoFactory.getDao(ICipherDao.class);
		// cipherList feeds both cipher combos: types 1 and 2 go to the encryption combo and type 4
		// to the hash combo.
		cipherList = cipherDao.getCiphers();

		this.session = SessionContext.currentSession();
		this.table = table;
		this.actionType = actionType;

		columnAutoEncrypt = tabDao.getColumnAutoEncrypt();

		// Create mode shares the caller's table as tempTable. Modify mode starts a fresh Table
		// with only id, name and schema copied, so edits stay apart from the caller's object until
		// okPressed calls table.reset.
		if (actionType == 1) {
			tsList = tsDao.getTableSpaces(null, false, 0);
			tempTable = table;
		} else {
			tsList = tsDao.getTableSpaces(null, false);
			tempTable = new Table();
			tempTable.setId(table.getId());
			tempTable.setName(table.getName());
			tempTable.setSchema(table.getSchema());
		}
		// Huge tablespaces are loaded in both modes, though only the huge table radio and the
		// vertical partition viewer read them.
		htsList = tsDao.getHugeTableSpaces();
	}

	public TableCreateColumnTableViewer getColumnTableViewer() {
		return columnTableViewer;
	}

	public List<TableSpace> getTsList() {
		return tsList;
	}

	public void setTsList(List<TableSpace> tsList) {
		this.tsList = tsList;
	}

	public List<HugeTableSpace> getHtsList() {
		return htsList;
	}

	public void setHtsList(List<HugeTableSpace> htsList) {
		this.htsList = htsList;
	}

	/**
	 * get the tableType
	 */
	public int getTableType() {
		// Holds 1, 2 or 5, set by whichever radio listener ran last; it stays at 1 until a radio
		// fires.
		return tableType;
	}

	/**
	 * The title is the new-table text for actionType 1, and otherwise the modify text followed by
	 * the table's full name.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		if (actionType == 1) {
			newShell.setText(Messages.getMessage("manager.dialog.table_dialog.title_new"));
		} else {
			newShell.setText(Messages.getMessage("manager.dialog.table_dialog.title_modify") + " - " + table.getFullName());
		}

		newShell.setImage(ImageFactory.getImage(Images.TABLE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TableDialog");
	}

	/**
	 * Page order sets the indices that checkFields passes to selectPage and that
	 * selectionPageChanged tests: in create mode general is 0, constraints 1, table options 2,
	 * storage 3 and partition 4. Modify mode has only the general page before the DDL page.
	 */
	protected void addPages() {
		addGeneralPage();
		if (actionType == 1) {
			addConstraintsPage();
			addTableOptionPage();
			addStroagePropertyPage();
			addPartitionPropertyPage();
		}
		addDDLPage();
	}

	/**
	 * The top part holds schema, table name and comment in a three-column grid. Below it, a
	 * vertical sash splits the column list from the per-column property tabs.
	 */
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.table_dialog.page_general"));

		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 1;

		Composite objNameComposite = new Composite(rootComposite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		objNameComposite.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		objNameComposite.setLayout(gl);

		schemaNameLabel = new Label(objNameComposite, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_schema"));
		schemaNameText = new Text(objNameComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		schemaNameText.setLayoutData(gd);

		tableNameLabel = new Label(objNameComposite, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_table"));
		// Mode 0 or 1 is picked from ManagerPreference.isAddDoubleQuoteForObjectName; the viewer
		// owns the Text that the rest of the dialog reads.
		tableNameCaseText = new CaseTextViewer(objNameComposite, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		tableNameText = tableNameCaseText.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		tableNameText.setLayoutData(gd);

		commentLabel = new Label(objNameComposite, SWT.NONE);
		commentLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_comment"));
		commentText = new Text(objNameComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		commentText.setLayoutData(gd);

		Button commentButton = new Button(objNameComposite, SWT.NONE);
		commentButton.setText("...");
		// Opens CommentInnerDialog seeded with the current comment and copies the edited text back
		// only when the dialog closes with OK.
		commentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CommentInnerDialog dialog = new CommentInnerDialog(getShell(),
						commentText.getText());
				if (dialog.open() == Dialog.OK) {
					commentText.setText(dialog.getComment());
				}
			}
		});

		SashForm sashForm = new SashForm(rootComposite, SWT.VERTICAL | SWT.FLAT);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		createColumnTableViewer(sashForm);
		createColumnPropertyForm(sashForm);

		// About half the height goes to each part, with the column list getting slightly less.
		sashForm.setWeights(new int[] { 48, 52 });
		sashForm.setSashWidth(5);
	}

	/**
	 * Creates the column list with its add, delete, up and down toolbar actions. In modify mode
	 * the add and delete handlers also keep modifyAddColumnList and modifyDelColumnList current,
	 * and these lists decide which column changes the DAO receives.
	 */
	private void createColumnTableViewer(Composite parent) {
		Group rootComposite = new Group(parent, SWT.NONE);
		rootComposite.setText(Messages.getMessage("manager.dialog.table_dialog.composite_column"));
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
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
		addColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_addcol"));
		deleteColumnItem = new ToolItem(toolBar, SWT.PUSH);
		deleteColumnItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_delcol"));
		upColumnItem = new ToolItem(toolBar, SWT.PUSH);
		upColumnItem.setImage(ImageFactory.getImage(Images.UP));
		upColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol"));
		downColumnItem = new ToolItem(toolBar, SWT.PUSH);
		downColumnItem.setImage(ImageFactory.getImage(Images.DOWN));
		downColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol"));
		toolBar.layout();

		columnTableViewer = new TableCreateColumnTableViewer(rootComposite,
				this, false, columnAutoEncrypt);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		columnTableViewer.getTable().setLayoutData(gd);

		addColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new column is refused while the current ones fail validation, for example two
				// names equal ignoring case, or identity chosen with an empty seed.
				if (!checkGeneratalPage()) {
					return;
				}

				TableCreateColumnModel model = columnTableViewer.addNewColumn();
				// Only modify mode records additions; create mode hands the full column list to
				// the DAO instead.
				if (actionType == 2) {
					modifyAddColumnList.add(model);
				}
			}
		});

		deleteColumnItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = columnTableViewer.deleteSelectColumn();

				if (actionType == 2) {
					if (objs == null || objs.length == 0) {
						return;
					}
					// A column added in this session is dropped from the add list, so the DAO
					// never hears of it; a column that was loaded goes to the delete list. For
					// example, adding column C and then deleting it leaves C in neither list.
					for (int i = 0; i < objs.length; i++) {
						TableCreateColumnModel model = (TableCreateColumnModel) objs[i];
						if (modifyAddColumnList.contains(model)) {
							modifyAddColumnList.remove(model);
						} else {
							modifyDelColumnList.add(model);
						}
					}
				}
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
	 * Two tabs over the selected column: general properties and encryption settings.
	 */
	private void createColumnPropertyForm(Composite parent) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.TOP | SWT.SINGLE | SWT.MULTI);

		CTabItem item1 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
		item1.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colproperty"));
		item1.setControl(createColumnPropertyTab1(folder));

		CTabItem item2 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
		item2.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colencrypt"));
		item2.setControl(createColumnPropertyTab2(folder));

		folder.setSelection(0);
	}

	/**
	 * Builds a four-column form inside a ScrolledComposite whose minimum size is the form's
	 * preferred size, so a short sash pane gets scroll bars instead of clipping fields.
	 */
	private Control createColumnPropertyTab1(Composite parent) {
		ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout gl = new GridLayout();
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gd);

		Composite comp = new Composite(rootComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gd);
		gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);

		columnNameLabel = new Label(comp, SWT.NONE); 
		columnNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_columnname"));
		// Name and type are shown read-only and disabled; resetColumnPropertyTab1 fills them from
		// the selected model.
		columnNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		columnNameText.setLayoutData(gd);
		columnNameText.setEnabled(false);

		dataTypeLabel = new Label(comp, SWT.NONE); 
		dataTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_datatype"));
		dataTypeText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		dataTypeText.setLayoutData(gd);
		dataTypeText.setEnabled(false);

		defaultValueLabel = new Label(comp, SWT.NONE); 
		defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
		defaultValueText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		defaultValueText.setLayoutData(gd);
		
		virColButton = new Button(comp, SWT.CHECK); 
		virColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col"));//虚拟列

		checkConstraintLabel = new Label(comp, SWT.NONE); 
		checkConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_checkconstraint"));
		checkConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		checkConstraintText = checkConstraintCaseText.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		checkConstraintText.setLayoutData(gd);

		refConstraintLabel = new Label(comp, SWT.NONE); 
		refConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_refconstraint"));
		refConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		refConstraintText = refConstraintCaseText.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		refConstraintText.setLayoutData(gd);

		uniqueConstraintLabel = new Label(comp, SWT.NONE); 
		uniqueConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_uniqueconstraint"));
		uniqueConstraintCombo = new Combo(comp,
				SWT.BORDER | SWT.READ_ONLY);
		// Defaults to index 1, which saveColumnProperty reads as false.
		uniqueConstraintCombo.setItems(StringUtil.strYN);
		uniqueConstraintCombo.select(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		uniqueConstraintCombo.setLayoutData(gd);
		
		unvisColButton = new Button(comp, SWT.CHECK);
		unvisColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_not_visible"));//不可见

		identityLabel = new Label(comp, SWT.NONE); identityLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_identity"));
		identityCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		identityCombo.setItems(StringUtil.strYN);
		identityCombo.select(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		identityCombo.setLayoutData(gd);

		seedLabel = new Label(comp, SWT.NONE); seedLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_seed"));
		seedTextViewer = new Text(comp, SWT.BORDER);
		seedTextViewer.setText("1");
		// Seed and increment start at 1 and stay read-only until identity is set to index 0.
		seedTextViewer.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		seedTextViewer.setLayoutData(gd);

		increamentLabel = new Label(comp, SWT.NONE); increamentLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_increament"));
		increamentTextViewer = new Text(comp, SWT.BORDER);
		increamentTextViewer.setText("1");
		increamentTextViewer.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		increamentTextViewer.setLayoutData(gd);
		//普通索引
		normalIndexLabel = new Label(comp, SWT.NONE); 
		normalIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_normalindex"));
		normalIndexCombo = new Combo(comp,
				SWT.BORDER | SWT.READ_ONLY);
		normalIndexCombo.setItems(StringUtil.strYN);
		normalIndexCombo.select(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		normalIndexCombo.setLayoutData(gd);
		// Both index combos stay disabled; they only report what the column's data type supports.
		normalIndexCombo.setEnabled(false);
		//上下文索引
		contextIndexLabel = new Label(comp, SWT.NONE); 
		contextIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_contextindex"));
		contextIndexCombo = new Combo(comp,
				SWT.BORDER | SWT.READ_ONLY);
		contextIndexCombo.setItems(StringUtil.strYN);
		contextIndexCombo.select(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		contextIndexCombo.setLayoutData(gd);
		contextIndexCombo.setEnabled(false);

		rootComposite.setContent(comp);
		rootComposite.setExpandHorizontal(true);
		rootComposite.setExpandVertical(true);
		rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	
		// Editability follows identity: index 0 unlocks seed and increment, and any other index
		// locks them without clearing their text.
		identityCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				seedTextViewer
						.setEditable(identityCombo.getSelectionIndex() == 0);
				increamentTextViewer.setEditable(identityCombo
						.getSelectionIndex() == 0);
			}
		});
		// Switches the default value label to the expression label, then writes the current field
		// values into the selected model before resetting both tabs. Writing first matters because
		// resetColumnPropertyTab1 clears every field and refills it from the model, so anything
		// typed but not yet saved would be lost. The reset then applies the virtual-column rules,
		// such as disabling identity and the encryption tab.
		virColButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (virColButton.getSelection()) {
					defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col_exp"));
				} else {
					defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
				}
				Object[] selElements = columnTableViewer.getSelectionElements();
				if (selElements != null && selElements.length > 0) {
					TableCreateColumnModel selectModel = (TableCreateColumnModel) selElements[0];
					selectModel.getColumn().setVisualColumn(virColButton.getSelection());
					selectModel.getColumn().setDefaultValue(StringUtil.trimToEmpty(defaultValueText.getText()));
					selectModel.getColumn().setCheckConstraint(StringUtil.trimToEmpty(checkConstraintText.getText()));
					selectModel.getColumn().setRefConstraint(StringUtil.trimToEmpty(refConstraintText.getText()));
					selectModel.getColumn().setUnique(uniqueConstraintCombo.getSelectionIndex() == 0);
					// The enabled flag is true here, but the virtual branch inside the reset still
					// disables the controls a virtual column cannot use.
					resetColumnPropertyTab1(true, selectModel);
					resetColumnPropertyTab2(selectModel);
				}
			}
		});
		return rootComposite;
	}

	/**
	 * Builds the three-column encryption form: type, cipher, optional password, hash cipher and
	 * salt option. Its listeners enable fields by encryption type index and by whether a hash
	 * cipher is chosen.
	 */
	private Control createColumnPropertyTab2(Composite parent) {
		ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout gl = new GridLayout();
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gd);

		Composite comp = new Composite(rootComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gd);
		gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 3;
		comp.setLayout(gl);

		encTypeLabel = new Label(comp, SWT.NONE); encTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encytpe"));
		encTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encTypeCombo.setLayoutData(gd);
		encTypeCombo.setItems(new String[] { Messages.getMessage("manager.dialog.table_dialog.encytpe_noencytpt"),
				Messages.getMessage("manager.dialog.table_dialog.encytpe_transparent"),
				Messages.getMessage("manager.dialog.table_dialog.encytpe_translucent") });
		encTypeCombo.select(0);

		encCipherLabel = new Label(comp, SWT.NONE); encCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_enccipher"));
		encCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
		// The empty first entry lets select(0), and the Math.max fallback in
		// resetColumnPropertyTab2, stand for no cipher.
		encCipherCombo.add("");
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 1
					|| cipher.getType() == 2) {
				encCipherCombo.add(cipher.getName());
			}
		}
		encCipherCombo.select(0);
		// The password row appears only when auto-encryption is on; without it encPwdText stays
		// null and saveColumnProperty leaves enc_password untouched.
		if (columnAutoEncrypt) {
			encPwdLabel = new Label(comp, SWT.NONE);
			encPwdLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encpwd"));
			encPwdText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			encPwdText.setLayoutData(gd);
		}

		hashCipherLabel = new Label(comp, SWT.NONE); 
		hashCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hashcipher"));
		hashCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		hashCipherCombo.setLayoutData(gd);
		hashCipherCombo.add("");
		// The hash combo uses the same empty first entry, followed by ciphers of type 4 only.
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 4) {
				hashCipherCombo.add(cipher.getName());
			}
		}
		hashCipherCombo.select(0);

		hashTypeLabel = new Label(comp, SWT.NONE); 
		hashTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_salt_option"));
		hashTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		hashTypeCombo.setItems(StringUtil.strYN);
		// Starts at index 0; the hash cipher listener returns it to 0 whenever the hash cipher is
		// cleared.
		hashTypeCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		hashTypeCombo.setLayoutData(gd);

		rootComposite.setContent(comp);
		rootComposite.setExpandHorizontal(true);
		rootComposite.setExpandVertical(true);
		rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// 事件
		encTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Index 0 disables cipher, password and hash cipher and resets their values; index
				// 1 enables all three; index 2 enables cipher and hash cipher but disables and
				// clears the password. Each branch sets the enabled state of every affected
				// control, so the result does not depend on the previous choice.
				int idx = encTypeCombo.getSelectionIndex();
				if (idx == 0) {
					encCipherCombo.setEnabled(false);
					if (encPwdText != null) {
						encPwdText.setEnabled(false);
					}
					hashCipherCombo.setEnabled(false);

					encCipherCombo.select(0);
					if (encPwdText != null) {
						encPwdText.setText("");
					}
					hashCipherCombo.select(0);

					if (encUserText != null) {
						encUserText.setEnabled(false);
						chooseEncUserBtn.setEnabled(false);
					}
					if (encColumnStoragePwdText != null) {
						encColumnStoragePwdText.setEnabled(false);
						wrappedEncColumnStoragePwdBtn.setEnabled(false);
					}
				}
				if (idx == 1) {
					encCipherCombo.setEnabled(true);
					if (encPwdText != null) {
						encPwdText.setEnabled(true);
					}
					hashCipherCombo.setEnabled(true);

					if (encUserText != null) {
						encUserText.setEnabled(false);
						chooseEncUserBtn.setEnabled(false);
					}
					if (encColumnStoragePwdText != null) {
						encColumnStoragePwdText.setEnabled(false);
						wrappedEncColumnStoragePwdBtn.setEnabled(false);
					}
				}
				if (idx == 2) {
					encCipherCombo.setEnabled(true);
					if (encPwdText != null) {
						encPwdText.setEnabled(false);
					}
					hashCipherCombo.setEnabled(true);

					if (encPwdText != null) {
						encPwdText.setText("");
					}
					if (encUserText != null) {
						encUserText.setEnabled(true);
						encUserText.setText("");
						chooseEncUserBtn.setEnabled(true);
					}

					if (encColumnStoragePwdText != null) {
						encColumnStoragePwdText.setEnabled(true);
						encColumnStoragePwdText.setText("");
						wrappedEncColumnStoragePwdBtn.setEnabled(true);
						wrappedEncColumnStoragePwdBtn.setSelection(false);
					}
				}
			}
		});

		hashCipherCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The salt option is usable only with a hash cipher: an empty name disables it and
				// resets it to index 0, so saveColumnProperty stores hash_type 0.
				if (StringUtil.isNotEmpty(hashCipherCombo.getText())) {
					hashTypeCombo.setEnabled(true);
				} else {
					hashTypeCombo.setEnabled(false);
					hashTypeCombo.select(0);
				}
			}
		});
		return rootComposite;
	}

	/**
	 * Builds the constraint list, its add, edit and delete buttons, and a property table for the
	 * selected constraint. Each add or edit first saves the column tab through saveColumnProperty,
	 * so the sub-dialogs see current column data, and reruns the list listener afterwards to
	 * refresh buttons and properties.
	 */
	private void addConstraintsPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_constraint"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		consListLabel = new Label(comp, SWT.NONE);
		consListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_conslist"));

		consListTv = new ConstraintTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		consListTv.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		btnComp.setLayoutData(gd);
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		Label vlabel = new Label(btnComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vlabel.setLayoutData(gd);
		editConsBtn = new Button(btnComp, SWT.PUSH);
		editConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_editcons"));
		// Edit and delete start disabled because nothing is selected yet; consListTvListener
		// enables them on selection.
		editConsBtn.setEnabled(false);
		addConsBtn = new Button(btnComp, SWT.PUSH);
		addConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_addcons"));
		delConsBtn = new Button(btnComp, SWT.PUSH);
		delConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_delcons"));
		delConsBtn.setEnabled(false);

		consPropLabel = new Label(comp, SWT.NONE); 
		consPropLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_consprop"));
		consPropTv = new ConstraintPropertyTableViewer(comp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		consPropTv.getTable().setLayoutData(gd);

		// Opens the sub-dialog for the selected constraint's type in mode 2, where the add handler
		// opens the same dialogs in mode 1. Nothing opens if the current column values fail
		// saveColumnProperty.
		final SelectionListener editConsBtnListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!saveColumnProperty(null)) {
					return;
				}

				Object[] selectElements = consListTv.getSelectionElements();
				if (selectElements == null || selectElements.length == 0) {
					return;
				}

				ConstraintModel consModel = (ConstraintModel) consListTv
						.getSelectionElements()[0];
				// Type 0 is primary key, 1 foreign key, 2 check and 3 unique; the add handler and
				// getConstraintSql use the same numbering.
				switch (consModel.getType()) {
				case 0:
					PrimaryKeyDialog pkDialog = new PrimaryKeyDialog(consModel,
							StringUtil.trimToEmpty(tableNameText.getText()),
							columnTableViewer.getSqlColumns(),
							2);
					if (pkDialog.open() == Dialog.OK) {
						consModel.setPkColumns(pkDialog.getPkColumns());
						consListTv.refresh(consModel);
					}
					break;
				case 1:
					ForeignKeyDialog fkDialog = new ForeignKeyDialog(
							consModel, StringUtil.trimToEmpty(tableNameText
									.getText()),
							columnTableViewer.getSqlColumns(),
							2);
					if (fkDialog.open() == Dialog.OK) {
						consModel.setFkColumns(fkDialog.getFkColumns());
						consModel.setFkRefColumns(fkDialog.getRefColumns());
						consModel.setFkRefSchemaName(fkDialog
								.getRefSchemaName());
						consModel.setFkRefTableName(fkDialog.getRefTableName());
						consListTv.refresh(consModel);
					}
					break;
				case 2:
					CheckConstraintDialog ckDialog = new CheckConstraintDialog(
							consModel, StringUtil.trimToEmpty(tableNameText
									.getText()), 2);
					if (ckDialog.open() == Dialog.OK) {
						consListTv.refresh(consModel);
					}
					break;
				case 3:
					UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
							consModel, StringUtil.trimToEmpty(tableNameText
									.getText()), columnTableViewer
									.getSqlColumns(),
							2);
					if (ukDialog.open() == Dialog.OK) {
						consListTv.refresh(consModel);
					}
					break;
				default:
					break;
				}

				// consListTvListener is assigned further down this method, but it is only read
				// when a button is pressed, and by then it is set.
				consListTvListener.widgetSelected(null);
			}
		};
		editConsBtn.addSelectionListener(editConsBtnListener);

		addConsBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!saveColumnProperty(null)) {
					return;
				}

				// ConstraintDialog only picks the type. A fresh model holding a new key or
				// constraint object bound to table then goes to that type's detail dialog.
				ConstraintDialog dialog = new ConstraintDialog(getShell());
				if (dialog.open() == Dialog.OK) {
					ConstraintModel consModel = new ConstraintModel();
					int consType = dialog.getConsType();
					consModel.setType(consType);

					switch (consType) {
					case 0:
						PrimaryKey pk = new PrimaryKey();
						// Binds the new primary key to the caller's table object, which in create
						// mode is also tempTable.
						pk.setTable(table);
						consModel.setPk(pk);

						PrimaryKeyDialog pkDialog = new PrimaryKeyDialog(
								consModel, StringUtil
										.trimToEmpty(tableNameText
												.getText()),
								columnTableViewer.getSqlColumns(),
								1);
						if (pkDialog.open() == Dialog.OK) {
							consModel.setPkColumns(pkDialog.getPkColumns());
							// The model joins the list only when the detail dialog returns OK;
							// cancelling discards it.
							consListTv.addElement(consModel);
						}
						break;
					case 1:
						ForeignKey fk = new ForeignKey();
						fk.setTable(table);
						consModel.setFk(fk);
						ForeignKeyDialog fkDialog = new ForeignKeyDialog(
								consModel, StringUtil
										.trimToEmpty(tableNameText
												.getText()),
								columnTableViewer.getSqlColumns(),
								1);
						if (fkDialog.open() == Dialog.OK) {
							consModel.setFkColumns(fkDialog.getFkColumns());
							consModel
									.setFkRefColumns(fkDialog.getRefColumns());
							consModel.setFkRefSchemaName(fkDialog
									.getRefSchemaName());
							consModel.setFkRefTableName(fkDialog
									.getRefTableName());
							consListTv.addElement(consModel);
						}
						break;
					case 2:
						CheckConstraint ck = new CheckConstraint();
						ck.setTable(table);
						consModel.setCheck(ck);
						CheckConstraintDialog ckDialog = new CheckConstraintDialog(
								consModel, StringUtil
										.trimToEmpty(tableNameText
												.getText()),
								1);
						if (ckDialog.open() == Dialog.OK) {
							consListTv.addElement(consModel);
						}
						break;
					case 3:
						UniqueConstraint uk = new UniqueConstraint();
						uk.setTable(table);
						consModel.setUnique(uk);
						UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
								consModel, StringUtil
										.trimToEmpty(tableNameText
												.getText()),
								columnTableViewer.getSqlColumns(),
								1);
						if (ukDialog.open() == Dialog.OK) {
							consListTv.addElement(consModel);
						}
						break;
					default:
						break;
					}
				}
				// Runs even when a dialog is cancelled, so the buttons and property table always
				// match the list selection.
				consListTvListener.widgetSelected(null);
			}
		});
		delConsBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = consListTv.getSelectionElements();
				if (selectElements == null || selectElements.length == 0) {
					return;
				}

				// The selection moves to the row before the first removed one, or stays at row 0.
				// For example, removing rows 3 and 4 selects row 2, and removing row 0 selects the
				// new row 0.
				int firstIndex = consListTv.indexOf(selectElements[0]);
				consListTv.remove(selectElements);
				if (firstIndex != 0) {
					consListTv.setSelection(firstIndex - 1);
				} else {
					consListTv.setSelection(0);
				}

				consListTvListener.widgetSelected(null);
			}
		});
		consListTvListener = new SelectionAdapter() {
			// A default selection on a row reuses the edit handler whenever something is selected.
			public void widgetDefaultSelected(SelectionEvent e) {
				Object[] objs = consListTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					return;
				}

				editConsBtnListener.widgetSelected(null);
			}

			// With no selection both buttons are disabled and the property table is emptied;
			// otherwise the first selected constraint is shown.
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = consListTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					editConsBtn.setEnabled(false);
					delConsBtn.setEnabled(false);
					consPropTv.remove(consPropTv.getElements());
					return;
				}

				editConsBtn.setEnabled(true);
				delConsBtn.setEnabled(true);

				consPropTv.showProperty((ConstraintModel) objs[0]);
			}
		};
		consListTv.addSelectionListener(consListTvListener);
	}

	/**
	 * Builds the table option page on a five-column grid: table type radios, cluster key, commit,
	 * log, error and row-move options, and distribution with a stacked area for range or list
	 * rows. The radio listeners also reach into the storage and partition pages, which addPages
	 * builds right after this one, before any user event can fire.
	 */
	private void addTableOptionPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.table_dialog.page_tableoption"));

		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.verticalSpacing = 10;
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;

		tableTypeLabel = new Label(rootComposite, SWT.NONE);
		tableTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_typetype"));
		Composite comp = new Composite(rootComposite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		comp.setLayoutData(gd);
		gl = new GridLayout();
		gl.numColumns = 3;
		comp.setLayout(gl);
		normalTableButton = new Button(comp, SWT.RADIO);
		normalTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_normal"));
		// Normal is the default, matching tableType's initial value of 1, and the commit and log
		// options start disabled to match it.
		normalTableButton.setSelection(true);
		tempTableButton = new Button(comp, SWT.RADIO);
		tempTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_temp"));
		hugeTableButton = new Button(comp, SWT.RADIO);
		hugeTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_huge"));

		clusterKeyLabel = new Label(rootComposite, SWT.NONE);
		clusterKeyLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_clusterkey"));
		clusterKeyCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		clusterKeyCombo.setItems(StringUtil.strYN);
		// Defaults to index 1, which checkTablePropertyPage stores as false.
		clusterKeyCombo.select(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		clusterKeyCombo.setLayoutData(gd);
		
		commitOptionLabel = new Label(rootComposite, SWT.NONE); 
		commitOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_commitoption"));
		commitOptionCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		commitOptionCombo.setItems(new String[] { "<--DEFAULT-->",
				Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_delrow"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_reserverow") });
		commitOptionCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		commitOptionCombo.setLayoutData(gd);
		commitOptionCombo.setEnabled(false);
		
		logOptionLabel = new Label(rootComposite, SWT.NONE); 
		logOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_logoption"));
		logOptionCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		logOptionCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.combo_logoption_norecord"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordlast"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordall") });
		logOptionCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		logOptionCombo.setLayoutData(gd);
		logOptionCombo.setEnabled(false);
		
		errorOptionLabel = new Label(rootComposite, SWT.NONE); 
		errorOptionLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_erroroption"));
		errorOptionCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		errorOptionCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errordel"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errorprevent") });
		errorOptionCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		errorOptionCombo.setLayoutData(gd);
		
		rowMoveOptionLabel = new Label(rootComposite, SWT.NONE); 
		rowMoveOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_rowmoveoption"));
		rowMoveOptionCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		rowMoveOptionCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_enable"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_disable") });
		rowMoveOptionCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		rowMoveOptionCombo.setLayoutData(gd);

		distributeLabel = new Label(rootComposite, SWT.NONE);
		distributeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_distribute"));
		distributeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		// Seven entries, where the last three need distribute columns; the distribute listener and
		// checkTablePropertyPage both depend on this order.
		distributeCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_default"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_full"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_random"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyhashcolumn"),
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyrangecolumn"),
				Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifylistcolumn") });
		distributeCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		distributeCombo.setLayoutData(gd);
		distributeColumnLabel = new Label(rootComposite, SWT.RIGHT);
		distributeColumnLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_distributecolumn"));
		distributeColumnText = new Text(rootComposite, SWT.BORDER);
		distributeColumnText.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		distributeColumnText.setLayoutData(gd);
		// removeVirtualColumn is true here, so virtual columns are not offered as distribute
		// columns; the button stays disabled until an index above 3 is chosen.
		Button colBtn = addColumnChooseButton(rootComposite,
				distributeColumnText, null, false, true);
		colBtn.setEnabled(false);

		Composite distributeComp = new Composite(rootComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 5;
		distributeComp.setLayoutData(gd);
		// The area below switches between an empty composite and the range or list editors by
		// changing the stack layout's top control.
		final StackLayout distributeStackLayout = new StackLayout();
		distributeComp.setLayout(distributeStackLayout);

		Composite emptyComp = new Composite(distributeComp, SWT.FILL);
		Composite rangeComp = new Composite(distributeComp, SWT.FILL);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		rangeComp.setLayout(gl);
		distributeRangeTv = new DistributeTableViewer(rangeComp, 1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		distributeRangeTv.getTable().setLayoutData(gd);
		new Label(rangeComp, SWT.FILL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		Button distributeRangeAddBtn = new Button(rangeComp, SWT.NONE);
		distributeRangeAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangeAdd"));
		Button distributeRangeDelBtn = new Button(rangeComp, SWT.NONE);
		distributeRangeDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangedel"));

		Composite listComp = new Composite(distributeComp, SWT.FILL);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		listComp.setLayout(gl);
		distributeListTv = new DistributeTableViewer(listComp, 2);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		distributeListTv.getTable().setLayoutData(gd);
		new Label(listComp, SWT.FILL).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		Button distributeListAddBtn = new Button(listComp, SWT.NONE);
		distributeListAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListAdd"));
		Button distributeListDelBtn = new Button(listComp, SWT.NONE);
		distributeListDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListdel"));

		// Starts on the empty composite, which matches distribute index 0.
		distributeStackLayout.topControl = emptyComp;
		distributeComp.layout();

		// Normal table: commit and log options return to default and lock, extents and fill factor
		// are enabled, huge-only fields are disabled, and counter and long row are enabled.
		normalTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons fire selection on the button being deselected as well as the one
				// being selected, so each listener acts only when its own button is now selected.
				if (normalTableButton.getSelection()) {
					commitOptionCombo.setEnabled(false);
					commitOptionCombo.select(0);
					logOptionCombo.setEnabled(false);
					logOptionCombo.select(0);
					errorOptionCombo.setEnabled(true);
					rowMoveOptionCombo.setEnabled(true);
					distributeCombo.setEnabled(true);

					// Switching back from a huge table restores the ordinary tablespace list and
					// resets it to its first entry.
					resetTableSpaceCombo(false);
					initExtentsTextViewer.getControl().setEnabled(true);
					nextExtentsTextViewer.getControl().setEnabled(true);
					minExtentsTextViewer.getControl().setEnabled(true);
					fillFactorTextViewer.getControl().setEnabled(true);

					sectionTextViewer.getControl().setEnabled(false);
					fileSizeTextViewer.getControl().setEnabled(false);
					unStateColumnText.setEnabled(false);
					unStateColumnBtn.setEnabled(false);
					counterCombo.setEnabled(true);
					// notifyListeners reruns the combo's own listener, so dependent value fields
					// follow the combo's current selection after its enabled state changes.
					counterCombo.notifyListeners(SWT.Selection, null);

					branchCombo.setEnabled(true);
					branchCombo.notifyListeners(SWT.Selection, null);
					spaceLimitCombo.setEnabled(true);
					spaceLimitCombo.notifyListeners(SWT.Selection, null);
					compressColumnCombo.setEnabled(true);
					compressColumnCombo.notifyListeners(SWT.Selection, null);

					hugeWithDeltaButton.setEnabled(false);
					useLongRowButton.setEnabled(true);
					if (addLogicLogButton != null) {
						addLogicLogButton.setEnabled(true);
					}

					// Rebuilds the partition type list for the new table type and clears any
					// partition selection.
					resetPartitionPage(1);

					tableType = 1;
				}
			}
		});

		// Temporary table: the commit option is enabled, counter is forced to default and
		// disabled, long row is disabled, and everything else matches the normal table.
		tempTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tempTableButton.getSelection()) {
					commitOptionCombo.setEnabled(true);
					logOptionCombo.setEnabled(false);
					logOptionCombo.select(0);
					errorOptionCombo.setEnabled(true);
					rowMoveOptionCombo.setEnabled(true);
					distributeCombo.setEnabled(true);

					resetTableSpaceCombo(false);
					initExtentsTextViewer.getControl().setEnabled(true);
					nextExtentsTextViewer.getControl().setEnabled(true);
					minExtentsTextViewer.getControl().setEnabled(true);
					fillFactorTextViewer.getControl().setEnabled(true);

					sectionTextViewer.getControl().setEnabled(false);
					fileSizeTextViewer.getControl().setEnabled(false);
					unStateColumnText.setEnabled(false);
					unStateColumnBtn.setEnabled(false);

					// Counter is reset to default before its listener is notified, so the stored
					// option becomes the default.
					counterCombo.setEnabled(false);
					counterCombo.select(0);
					counterCombo.notifyListeners(SWT.Selection, null);
					branchCombo.setEnabled(true);
					branchCombo.notifyListeners(SWT.Selection, null);
					spaceLimitCombo.setEnabled(true);
					spaceLimitCombo.notifyListeners(SWT.Selection, null);
					compressColumnCombo.setEnabled(true);
					compressColumnCombo.notifyListeners(SWT.Selection, null);

					hugeWithDeltaButton.setEnabled(false);
					useLongRowButton.setEnabled(false);
					if (addLogicLogButton != null) {
						addLogicLogButton.setEnabled(true);
					}

					resetPartitionPage(2);

					tableType = 2;
				}
			}
		});

		// Huge table: the tablespace list switches to huge tablespaces, and extents and fill
		// factor give way to section, file size and the unstate columns. Counter, branch and space
		// limit are forced to default and disabled, and the delta option is enabled.
		hugeTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (hugeTableButton.getSelection()) {
					commitOptionCombo.setEnabled(false);
					commitOptionCombo.select(0);
					logOptionCombo.setEnabled(true);
					errorOptionCombo.setEnabled(false);
					errorOptionCombo.select(0);
					rowMoveOptionCombo.setEnabled(false);
					rowMoveOptionCombo.select(0);
					distributeCombo.setEnabled(true);

					resetTableSpaceCombo(true);
					initExtentsTextViewer.getControl().setEnabled(false);
					nextExtentsTextViewer.getControl().setEnabled(false);
					minExtentsTextViewer.getControl().setEnabled(false);
					fillFactorTextViewer.getControl().setEnabled(false);

					sectionTextViewer.getControl().setEnabled(true);
					sectionInfoLabel.getParent().layout();
					fileSizeTextViewer.getControl().setEnabled(true);
					unStateColumnText.setEnabled(true);
					unStateColumnBtn.setEnabled(true);

					counterCombo.setEnabled(false);
					counterCombo.select(0);
					counterCombo.notifyListeners(SWT.Selection, null);
					branchCombo.setEnabled(false);
					branchCombo.select(0);
					branchCombo.notifyListeners(SWT.Selection, null);
					spaceLimitCombo.setEnabled(false);
					spaceLimitCombo.select(0);
					spaceLimitCombo.notifyListeners(SWT.Selection, null);
					compressColumnCombo.setEnabled(true);
					compressColumnCombo.notifyListeners(SWT.Selection, null);

					hugeWithDeltaButton.setEnabled(true);
					useLongRowButton.setEnabled(false);
					if (addLogicLogButton != null) {
						addLogicLogButton.setEnabled(false);
					}

					// Type 5 keeps only the first, horizontal, partition type.
					resetPartitionPage(5);

					tableType = 5;
				}
			}
		});

		distributeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectIndex = distributeCombo.getSelectionIndex();
				// Indices 0 to 3 need no columns, so the column text is cleared and the chooser
				// disabled; indices 4 to 6 enable the chooser.
				if (selectIndex <= 3) {
					distributeColumnText.setText("");
					colBtn.setEnabled(false);
				} else {
					colBtn.setEnabled(true);
				}

				// Index 5 shows the range editor, 6 the list editor and anything else the empty
				// composite.
				if (selectIndex == 5) {
					distributeStackLayout.topControl = rangeComp;
					distributeComp.layout();
				} else if (selectIndex == 6) {
					distributeStackLayout.topControl = listComp;
					distributeComp.layout();
				} else {
					distributeStackLayout.topControl = emptyComp;
					distributeComp.layout();
				}
			}
		});

		distributeRangeAddBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<?> columnList = (List<?>) distributeColumnText.getData();
				// Each new row gets one value slot per chosen distribute column, counted from the
				// text's data list. For example, two chosen columns give addElement(2), and no
				// choice gives addElement(0).
				if (columnList != null && columnList.size() > 0) {
					distributeRangeTv.addElement(columnList.size());
				} else {
					distributeRangeTv.addElement(0);
				}
			}
		});

		distributeRangeDelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				distributeRangeTv.deleteElement();
			}
		});

		distributeListAddBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<?> columnList = (List<?>) distributeColumnText.getData();
				if (columnList != null && columnList.size() > 0) {
					distributeListTv.addElement(columnList.size());
				} else {
					distributeListTv.addElement(0);
				}
			}
		});

		distributeListDelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				distributeListTv.deleteElement();
			}
		});
	}

	/**
	 * Builds the storage page inside a vertical ScrolledComposite so it stays usable in a small
	 * dialog: tablespace, extents, fill factor, huge-table fields, counter, branch, space limit
	 * and compression, plus the long row, delta, advanced log and optional logic log boxes.
	 * Listeners tie the branch, space limit and compression combos to their value fields.
	 */
	private void addStroagePropertyPage() {
		Composite rootComp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_stroage"));
		// 避免表设置页面太小不兼容，添加滚动条
		ScrolledComposite rootScComp = new ScrolledComposite(rootComp, SWT.V_SCROLL);
		rootScComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite rootComposite = new Composite(rootScComp, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 10;
		gl.numColumns = 5;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		rootComposite.setLayout(gl);

		tableSpaceLabel = new Label(rootComposite, SWT.NONE); tableSpaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_tablespace"));
		tableSpaceCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		tableSpaceCombo.setLayoutData(gd);
		// The combo has no items yet; resetTableSpaceCombo fills it during initialization and on
		// every table type change.
		tableSpaceCombo.select(0);

		initExtentsLabel = new Label(rootComposite, SWT.NONE); 
		initExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_initextent"));
		initExtentsTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		initExtentsTextViewer.getControl().setLayoutData(gd);
		initExtentsTextViewer.getControl().setText("1");
		Label initInfoLabel = new Label(rootComposite, SWT.NONE);
		// The range labels are text only; checkStoragePropertyPage checks these fields only for
		// emptiness.
		initInfoLabel.setText("(1~256)");

		nextExtentsLabel = new Label(rootComposite, SWT.NONE); 
		nextExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_nextextentslabel"));
		nextExtentsTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		nextExtentsTextViewer.getControl().setLayoutData(gd);
		nextExtentsTextViewer.getControl().setText("1");
		Label nextInfoLabel = new Label(rootComposite, SWT.NONE);
		nextInfoLabel.setText("(1~256)");

		minExtentsLabel = new Label(rootComposite, SWT.NONE); 
		minExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_minextents"));
		minExtentsTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		minExtentsTextViewer.getControl().setLayoutData(gd);
		minExtentsTextViewer.getControl().setText("1");
		Label minInfoLabel = new Label(rootComposite, SWT.NONE);
		minInfoLabel.setText("(1~256)");

		fillFactorLabel = new Label(rootComposite, SWT.NONE); 
		fillFactorLabel.setText((Messages.getMessage("manager.dialog.table_dialog.label_fillfactor")));
		fillFactorTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		fillFactorTextViewer.getControl().setLayoutData(gd);
		fillFactorTextViewer.getControl().setText("0");
		Label fillInfoLabel = new Label(rootComposite, SWT.NONE);
		fillInfoLabel.setText("(0~100)");

		sectionLabel = new Label(rootComposite, SWT.NONE);
		sectionLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_section_huge"));
		sectionTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		sectionTextViewer.getControl().setLayoutData(gd);
		// Section and file size start with preset values but stay disabled until the huge table
		// radio is chosen.
		sectionTextViewer.getControl().setText("65536");
		sectionTextViewer.getControl().setEnabled(false);
		sectionInfoLabel = new Label(rootComposite, SWT.NONE);
		sectionInfoLabel.setText("(1024~1048576)");
		//指定每个分区的大小
		fileSizeLabel = new Label(rootComposite, SWT.NONE); 
		fileSizeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hugefilesize"));
		fileSizeTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		fileSizeTextViewer.getControl().setLayoutData(gd);
		fileSizeTextViewer.getControl().setText("64");
		fileSizeTextViewer.getControl().setEnabled(false);
		Label fileSizeInfoLabel = new Label(rootComposite, SWT.NONE);
		fileSizeInfoLabel.setText("(16~1048576)");

		unStateColumnLabel = new Label(rootComposite, SWT.NONE);
		unStateColumnLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_unstatecolumn"));
		unStateColumnText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		unStateColumnText.setLayoutData(gd);
		// Gets the mnemonic hot key C and passes check as false to its chooser, unlike the other
		// choosers.
		unStateColumnBtn = addColumnChooseButton(rootComposite,
				unStateColumnText, "C", false, false, false);
		unStateColumnText.setEnabled(false);
		unStateColumnBtn.setEnabled(false);

		counterLabel = new Label(rootComposite, SWT.NONE); 
		counterLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_counter"));
		counterCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		counterCombo.setLayoutData(gd);
		counterCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.combo_with_counter"), 
				Messages.getMessage("manager.dialog.table_dialog.combo_without_counter") });
		counterCombo.select(0);

		branchLabel = new Label(rootComposite, SWT.NONE); 
		branchLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_branch"));
		branchCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		branchCombo.setLayoutData(gd);
		branchCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.branch_type_no"), 
				Messages.getMessage("manager.dialog.table_dialog.branch_type_single"),
				Messages.getMessage("manager.dialog.table_dialog.branch_type_double") });
		branchCombo.select(0);

		branchValueLabel = new Label(rootComposite, SWT.NONE); 
		branchValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_branchvalue"));
		branchValue1Text = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		branchValue1Text.getControl().setLayoutData(gd);
		branchValue1Text.getControl().setEnabled(false);
		branchValue2Text = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		branchValue2Text.getControl().setLayoutData(gd);
		branchValue2Text.getControl().setEnabled(false);

		spaceLimitLabel = new Label(rootComposite, SWT.NONE);
		spaceLimitLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimit"));
		spaceLimitCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		spaceLimitCombo.setLayoutData(gd);
		spaceLimitCombo.setItems(new String[] { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.spacelimit_limit") });
		spaceLimitCombo.select(0);

		spaceLimitValueLabel = new Label(rootComposite, SWT.NONE);
		spaceLimitValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimitvalue"));
		spaceLimitValueTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 1;
		spaceLimitValueTextViewer.getControl().setLayoutData(gd);
		spaceLimitValueTextViewer.getControl().setEnabled(false);
		Label spaceLimitInfoLabel = new Label(rootComposite, SWT.NONE);
		spaceLimitInfoLabel.setText("(M:1~1048576)");

		compressColumnLabel = new Label(rootComposite, SWT.NONE); 
		compressColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumn"));
		compressColumnCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		compressColumnCombo.setLayoutData(gd);
		compressColumnCombo.setItems(new String[] { "<--DEFAULT-->", 
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_compress"), 
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifycompresscolumn"),
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifynocompresscolumn") });
		compressColumnCombo.select(0);

		compressColumnValueLabel = new Label(rootComposite, SWT.NONE); 
		compressColumnValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumnvalue"));
		compressColumnValueText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		compressColumnValueText.setLayoutData(gd);
		// withHugeCompressOption is true here, so for a huge table with compression index 2 the
		// chooser receives its huge compression flag.
		Button colBtn = addColumnChooseButton(rootComposite,
				compressColumnValueText, null, true, false);
		colBtn.setEnabled(false);

		hugeCompressLevelLabel = new Label(rootComposite, SWT.NONE);
		hugeCompressLevelLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_huge_compress_level"));
		hugeCompressLevelCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		hugeCompressLevelCombo.setLayoutData(gd);
		hugeCompressLevelCombo.setItems(hugeCompressLevels);
		hugeCompressLevelCombo.select(0);
		// Both huge compression combos start disabled; the compression listener enables them only
		// for a huge table with a non-default compression choice.
		hugeCompressLevelCombo.setEnabled(false);

		hugeCompressQueryLabel = new Label(rootComposite, SWT.NONE);
		hugeCompressQueryLabel.setText(Messages
				.getMessage("manager.dialog.table_dialog.label_huge_compress_query"));
		hugeCompressQueryCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		hugeCompressQueryCombo.setLayoutData(gd);
		hugeCompressQueryCombo.setItems(hugeCompressQuerys);
		hugeCompressQueryCombo.select(0);
		hugeCompressQueryCombo.setEnabled(false);

		hugeWithDeltaButton = new Button(rootComposite, SWT.CHECK);
		hugeWithDeltaButton.setText(Messages
				.getMessage("manager.dialog.table_dialog.huge_with_delta"));
		hugeWithDeltaButton.setEnabled(false);
		hugeWithDeltaButton
				.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5,
						1));

		useLongRowButton = new Button(rootComposite, SWT.CHECK);
		useLongRowButton.setText(Messages
				.getMessage("manager.dialog.table_dialog.using_long_row"));
		useLongRowButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 5, 1));

		advancedLogButton = new Button(rootComposite, SWT.CHECK);
		advancedLogButton.setText(Messages
				.getMessage("manager.dialog.table_dialog.advanced_log"));
		advancedLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 5, 1));

		// The logic log box exists only when supportAddLog returns true, so addLogicLogButton
		// otherwise stays null and every use tests it first.
		if (supportAddLog()) {// 逻辑日志
			addLogicLogButton = new Button(rootComposite, SWT.CHECK);
			addLogicLogButton.setText(Messages
					.getMessage("manager.dialog.table_dialog.button.add_logic_log"));
			addLogicLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
					true, false, 5, 1));
		}
		rootScComp.setContent(rootComposite);
		rootScComp.setExpandHorizontal(true);
		rootScComp.setExpandVertical(true);
		rootScComp.setMinSize(rootComposite.computeSize(SWT.FILL, SWT.DEFAULT));

		// Index 0 or 1 needs no values, 2 needs the first value and 3 needs both;
		// checkStoragePropertyPage requires the same fields by index.
		branchCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (branchCombo.getSelectionIndex()) {
				case 0:
				case 1:
					branchValue1Text.getControl().setEnabled(false);
					branchValue2Text.getControl().setEnabled(false);
					break;
				case 2:
					branchValue1Text.getControl().setEnabled(true);
					branchValue2Text.getControl().setEnabled(false);
					break;
				case 3:
					branchValue1Text.getControl().setEnabled(true);
					branchValue2Text.getControl().setEnabled(true);
					break;
				default:
					break;
				}
			}
		});

		// The value field is enabled only for index 1, the one entry that needs a limit value.
		spaceLimitCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (spaceLimitCombo.getSelectionIndex() == 0) {
					spaceLimitValueTextViewer.getControl().setEnabled(false);
				} else {
					spaceLimitValueTextViewer.getControl().setEnabled(true);
				}
			}
		});

		compressColumnCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Indices 0 and 1 need no column list, so the text is cleared and the chooser
				// disabled; indices 2 and 3 enable the chooser.
				if (compressColumnCombo.getSelectionIndex() <= 1) {
					compressColumnValueText.setText("");
					colBtn.setEnabled(false);
				} else {
					colBtn.setEnabled(true);
				}

				// Huge compression options are usable only for a huge table with a non-default
				// compression choice.
				if (compressColumnCombo.getSelectionIndex() == 0) {					
					hugeCompressLevelCombo.setEnabled(false);
					hugeCompressQueryCombo.setEnabled(false);
				}else{
					hugeCompressLevelCombo.setEnabled(hugeTableButton.getSelection());
					hugeCompressQueryCombo.setEnabled(hugeTableButton.getSelection());
				}

				// For index 3, or for any choice on a non-huge table, the shown text is rebuilt
				// from the names in the text's data: each passes through
				// SQLUtil.processDoubleQuoteOfName, is wrapped in double quotes, and the results
				// are joined with commas. For example, names A and B give "A","B". With no data
				// the text is cleared.
				if (compressColumnCombo.getSelectionIndex() == 3
						|| !hugeTableButton.getSelection()) {
					@SuppressWarnings("unchecked")
					List<String> colList = (List<String>) compressColumnValueText
							.getData();
					if (colList != null && colList.size() > 0) {
						StringBuilder colStr = new StringBuilder(32);
						for (String col : colList) {
							colStr.append("\"" + SQLUtil.processDoubleQuoteOfName(col) + "\",");
						}
						// Drops the trailing comma the loop leaves behind.
						colStr.deleteCharAt(colStr.length() - 1);
						compressColumnValueText.setText(colStr.toString());
					} else {
						compressColumnValueText.setText("");
					}
				}
			}
		});
	}

	/**
	 * 数据库版本是否支持添加逻辑日志
	 */
	private boolean supportAddLog() {
		// Returns true only when the current session holds a Database under the key DATABASE and
		// StringUtil.versionSupport accepts its server version with the given arguments; no
		// session or no database gives false.
		Session session = SessionContext.currentSession();
		Database db = session != null ? (Database) session.get("DATABASE")
				: null;
		if (db != null &&
				StringUtil.versionSupport(db.getServerVersion(),
						8, 98497L)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the partition page: a check box that turns partitioning on, a type combo, and a stack
	 * showing an empty composite, the horizontal partition form or the vertical column-group
	 * table. Both listeners pick the stack's top control from the combo index and then lay it out
	 * again.
	 */
	private void addPartitionPropertyPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_partition"));

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.marginHeight = 0;

		Composite upComp = new Composite(comp, SWT.NONE);
		upComp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		GridLayout gridLayout1 = new GridLayout(2, false);
		gridLayout1.marginWidth = 0;
		gridLayout1.marginHeight = 0;
		gridLayout1.marginBottom = 2;
		gridLayout1.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout1.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		upComp.setLayout(gridLayout1);

		isPartitionBtn = new Button(upComp, SWT.CHECK);
		isPartitionBtn.setText(Messages
				.getMessage("manager.dialog.table_dialog.button_ispartition"));
		isPartitionBtn.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false, 2, 1));

		new Label(upComp, SWT.NONE)
				.setText(Messages
						.getMessage("manager.dialog.table_dialog.label_partitiontype"));
		partitionTypeCombo = new Combo(upComp, SWT.BORDER | SWT.READ_ONLY);
		partitionTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false));
		partitionTypeCombo.setItems(PARTITION_TYPE_NAMES);
		// Disabled until the partition box is checked.
		partitionTypeCombo.setEnabled(false);
		partitionTypeCombo.select(0);

		Composite typeComp = new Composite(comp, SWT.NONE);
		typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// No top control is set here, so the stack shows nothing until the partition box listener
		// picks one.
		final StackLayout stackLayout = new StackLayout();
		typeComp.setLayout(stackLayout);

		final Composite emptyComp = new Composite(typeComp, SWT.FILL);
		final Composite horizontalComp = new Composite(typeComp, SWT.FILL);
		final Composite vertComp = new Composite(typeComp, SWT.FILL);

		createHorizontalComp(horizontalComp);
		createVertComp(vertComp);

		// Checking shows the form for the current type index; unchecking disables the type combo
		// and shows the empty composite.
		isPartitionBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (isPartitionBtn.getSelection()) {
					partitionTypeCombo.setEnabled(true);

					switch (partitionTypeCombo.getSelectionIndex()) {
					case 0:
						stackLayout.topControl = horizontalComp;
						break;
					case 1:
						stackLayout.topControl = vertComp;
						break;
					default:
						break;
					}
				} else {
					partitionTypeCombo.setEnabled(false);
					stackLayout.topControl = emptyComp;
				}
				typeComp.layout();
			}
		});

		// Shows the horizontal form for index 0 and the vertical table for index 1. It runs even
		// while partitioning is off, which is why resetPartitionPage notifies the partition box
		// after this combo.
		partitionTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (partitionTypeCombo.getSelectionIndex()) {
				case 0:
					stackLayout.topControl = horizontalComp;
					break;
				case 1:
					stackLayout.topControl = vertComp;
					break;
				default:
					break;
				}
				typeComp.layout();
			}
		});
	}

	/**
	 * Creates the horizontal partition form inside the given composite and keeps it in
	 * hPartitionForm for checkParitionPage and resetPartitionPage.
	 */
	private void createHorizontalComp(Composite horizontalComp) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		horizontalComp.setLayout(gl);

		hPartitionForm = new HorizonalPartitionForm(horizontalComp,
				SWT.VERTICAL | SWT.FLAT, this);
	}

	/**
	 * The five-argument form passes check as true.
	 */
	public Button addColumnChooseButton(Composite comp, Text objText,
			String hotKey, boolean withHugeCompressOption,
			boolean removeVirtualColumn) {
		return addColumnChooseButton(comp, objText, hotKey,
				withHugeCompressOption, removeVirtualColumn, true);
	}

	/**
	 * Creates a push button that collects column names from columnTableViewer, skipping virtual
	 * ones when asked, and opens TableColumnChooseDialog. On OK the target text gets the column
	 * string, its default data the column list, and its model_list data the model list, which goes
	 * back into the dialog the next time it opens.
	 */
	public Button addColumnChooseButton(Composite comp, Text objText,
			String hotKey, boolean withHugeCompressOption,
			boolean removeVirtualColumn, final boolean check) {
		Button colBtn = new Button(comp, SWT.PUSH);
		// Without a hot key the plain column label is used; with one, the no-hot-key label plus an
		// ampersand mnemonic, so hot key C gives a label ending in (&C).
		colBtn.setText(hotKey == null ? Messages.getMessage("manager.dialog.table_dialog.button_col") : Messages.getMessage("manager.dialog.table_dialog.button_nohotkey") + "(&" + hotKey + ")");
		colBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> columnList = new ArrayList<String>();

				Object[] colModels = columnTableViewer.getElements();
				if (colModels != null && colModels.length != 0) {
					for (Object colModel : colModels) {
						if (removeVirtualColumn && ((TableCreateColumnModel) colModel).getColumn().isVisualColumn()) {
							continue;
						}
						columnList.add(((TableCreateColumnModel) colModel).getColumn().getName());
					}
				}

				// The huge compression flag is true only when the huge radio is selected, the
				// caller asked for it and compression index 2 is chosen.
				@SuppressWarnings("unchecked")
				TableColumnChooseDialog dialog = new TableColumnChooseDialog(
						comp.getShell(), columnList,
						(List<String>) objText.getData("model_list"), check ,
						hugeTableButton.getSelection() && withHugeCompressOption
								&& compressColumnCombo.getSelectionIndex() == 2);
				if (dialog.open() == Dialog.OK) {
					objText.setText(dialog.getColumnStr());
					objText.setData(dialog.getColumnList());
					objText.setData("model_list", dialog.getColumnModelList());
				}
			}
		});
		return colBtn;
	}

	/**
	 * Builds the vertical partition table with add and delete buttons; each row holds one group of
	 * chosen columns.
	 */
	private void createVertComp(Composite vertComp) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		vertComp.setLayout(gl);

		// The viewer receives both tablespace lists loaded in the constructor.
		vertTableViewer = new PartitionTableViewer(vertComp, 4, tsList, htsList);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		vertTableViewer.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(vertComp, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2,
				1));
		GridLayout gridLayout4 = new GridLayout(2, false);
		gridLayout4.marginTop = 0;
		gridLayout4.marginBottom = 0;
		gridLayout4.marginWidth = 0;
		gridLayout4.marginHeight = 0;
		btnComp.setLayout(gridLayout4);

		Button addBtn = new Button(btnComp, SWT.PUSH);
		GridData btnGridData = new GridData();
		btnGridData.widthHint = GUIConstant.BUTTON_MIN_WIDTH;
		addBtn.setLayoutData(btnGridData);
		addBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_add"));

		Button deleteBtn = new Button(btnComp, SWT.PUSH);
		deleteBtn.setLayoutData(btnGridData);
		deleteBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_del"));

		// Delete is enabled only while a row is selected, and add always stays enabled. The
		// listener runs once right away with a null event to set the starting state.
		vertTvListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selElements = vertTableViewer.getSelectionElements();
				if (selElements == null || selElements.length == 0) {
					addBtn.setEnabled(true);
					deleteBtn.setEnabled(false);
				} else {
					addBtn.setEnabled(true);
					deleteBtn.setEnabled(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		vertTableViewer.addSelectionListener(vertTvListener);
		vertTvListener.widgetSelected(null);

		// Offers every non-virtual column. On OK a PartitionModel holding the chosen column string
		// is appended, and the button state is refreshed whether or not a row was added.
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> columnList = new ArrayList<String>();

				Object[] colModels = columnTableViewer.getElements();
				if (colModels != null && colModels.length != 0) {
					for (Object colModel : colModels) {
						if (!((TableCreateColumnModel) colModel).getColumn().isVisualColumn()) {//不能包含虚拟列
							columnList.add(((TableCreateColumnModel) colModel).getColumn().getName());
						}
					}
				}

				TableColumnChooseDialog dialog = new TableColumnChooseDialog(vertComp.getShell(), columnList, null, true);
				if (dialog.open() == Dialog.OK) {
					PartitionModel model = new PartitionModel();
					model.setColumnList(dialog.getColumnStr());
					vertTableViewer.addElement(model);
				}
				vertTvListener.widgetSelected(null);
			}
		});
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				vertTableViewer.deleteElement();
				vertTvListener.widgetSelected(null);
			}
		});
	}

	/**
	 * The page initializers follow addPages: outside create mode only the general page exists, so
	 * the other initializers run only when actionType is 1.
	 */
	protected void initDialog() {
		super.initDialog();

		initGeneratalPage();
		if (actionType == 1) {
			initConstraintPage();
			initTableStoragePropertyPage();
			initPartitionPropertyPage();
		}
	}

	/**
	 * Modify mode shows the existing name read-only, locks reordering and per-column constraints,
	 * and loads the current columns with their snapshots. Create mode proposes a free TABLE_n name
	 * and clears the property tabs.
	 */
	protected void initGeneratalPage() {
		schemaNameText.setText(table.getSchema().getName());

		if (actionType != 1) {
			tableNameText.setText(table.getName());
			tableNameText.setEditable(false);
			commentText.setText(table.getComment());

			upColumnItem.setEnabled(false);
			downColumnItem.setEnabled(false);

			checkConstraintText.setEnabled(false);
			refConstraintText.setEnabled(false);
			uniqueConstraintCombo.setEnabled(false);

			// Makes the session captured in the constructor current again before the DAO reads the
			// columns.
			SessionContext.setCurrentSession(session);
			List<Column> columns = tabDao.getColumns(table, true);
			modifyOrgColumnList = new ArrayList<TableCreateColumnModel>();
			modifyAddColumnList = new ArrayList<TableCreateColumnModel>();
			modifyDelColumnList = new ArrayList<TableCreateColumnModel>();

			TableCreateColumnModel model;
			// The counter starting at 1 is the third constructor argument of each model;
			// backupTableColumn passes model.getOldColumnId in the same position for the snapshot.
			int i = 1;
			for (Column column : columns) {
				model = new TableCreateColumnModel(column.getSqlColumn(), false,
						i++);
				columnTableViewer.addColumn(model);
				// 编辑原表，备份列的原始信息
				backupTableColumn(model);
				// 列id
				model.setId(column.getId());
			}
			columnTableViewer.setSelection(0);
		} else {
			// Tries TABLE_1, TABLE_2 and so on until a name differs, ignoring case, from every
			// name the DAO returns for the schema. For example, with TABLE_1 and table_2 present
			// the loop stops at TABLE_3, and with no names at all it keeps TABLE_1.
			String newTableName = "TABLE_1";
			List<String> nameList = tabDao.getTableNames(table.getSchema()
					.getName(), 2);
			if (nameList != null && nameList.size() != 0) {
				int i = 1;
				do {
					newTableName = "TABLE_" + (i++);

					int j;
					for (j = 0; j < nameList.size(); j++) {
						if (StringUtil.equalsIgnoreCase(newTableName, nameList.get(j))) {
							break;
						}
					}
					if (j == nameList.size()) {
						break;
					}
				} while (true);
			}

			tableNameText.setText(newTableName);
			// Selecting the proposed name lets the user replace it just by typing.
			tableNameText.selectAll();
			tableNameText.setFocus();

			// No column is selected yet, so both tabs are cleared and disabled.
			resetColumnPropertyTab1(false, null);
			resetColumnPropertyTab2(null);
		}
	}

	/**
	 * Clones the column so that later edits to the live model leave the stored snapshot unchanged.
	 */
	private void backupTableColumn(TableCreateColumnModel model) {
		SQLColumn sqlColumn = model.getColumn();
		SQLColumn bkSqlColumn = (SQLColumn) sqlColumn.clone();
		modifyOrgColumnList.add(new TableCreateColumnModel(bkSqlColumn, false,
				model.getOldColumnId()));
	}

	/**
	 * Sets enablement from enabled, clears every field, and returns when model is null. Otherwise
	 * it refills the fields from the model's SQLColumn and then narrows enablement: identity
	 * controls only for types SQLUtil.hasIdentity accepts, the virtual box only for new columns,
	 * and no reference, unique or identity controls for a virtual column.
	 */
	public void resetColumnPropertyTab1(boolean enabled,
			TableCreateColumnModel model) {
		defaultValueText.setEnabled(enabled);
		virColButton.setEnabled(enabled);//虚拟列
		// Create mode lets the constraint controls follow enabled; in modify mode only a new
		// column may change uniqueness, and the check and reference fields keep the state
		// initGeneratalPage gave them.
		if(actionType == 1){
			checkConstraintText.setEnabled(enabled);
			refConstraintText.setEnabled(enabled);
			uniqueConstraintCombo.setEnabled(enabled);
		}else{
			if(model != null && model.isNewColumn()){
				uniqueConstraintCombo.setEnabled(enabled);
			}else{
				uniqueConstraintCombo.setEnabled(false);
			}
		}
		unvisColButton.setEnabled(enabled);//不可见
		identityCombo.setEnabled(enabled);
		seedTextViewer.setEnabled(enabled);
		increamentTextViewer.setEnabled(enabled);

		columnNameText.setText("");
		dataTypeText.setText("");
		defaultValueText.setText("");
		virColButton.setSelection(false);
		checkConstraintText.setText("");
		refConstraintText.setText("");
		identityCombo.setText("");
		seedTextViewer.setText("");
		increamentTextViewer.setText("");
		normalIndexCombo.setText("");
		contextIndexCombo.setText("");

		if (model == null) {
			return;
		}
		SQLColumn sqlColumn = model.getColumn();
		// Overrides the earlier flag, so the identity controls follow the data type even when
		// enabled is true.
		if (SQLUtil.hasIdentity(sqlColumn.getTypeName())) {
			identityCombo.setEnabled(true);
			seedTextViewer.setEnabled(true);
			increamentTextViewer.setEnabled(true);
		} else {
			identityCombo.setEnabled(false);
			seedTextViewer.setEnabled(false);
			increamentTextViewer.setEnabled(false);
		}

		String temp;
		temp = sqlColumn.getName();
		if (StringUtil.isNotEmpty(temp)) {
			columnNameText.setText(temp);
		}
		temp = sqlColumn.getTypeName();
		if (StringUtil.isNotEmpty(temp)) {
			dataTypeText.setText(temp);
		}
		temp = sqlColumn.getDefaultValue();
		if (StringUtil.isNotEmpty(temp)) {
			defaultValueText.setText(temp);
		}

		virColButton.setSelection(sqlColumn.isVisualColumn());
		//虚拟列只能对新列修改
		virColButton.setEnabled(model.isNewColumn());
		temp = sqlColumn.getCheckConstraint();
		if (StringUtil.isNotEmpty(temp)) {
			checkConstraintText.setText(temp);
		}
		temp = sqlColumn.getRefConstraint();
		if (StringUtil.isNotEmpty(temp)) {
			refConstraintText.setText(temp);
		}
		// Index 0 means true for both unique and identity, matching how saveColumnProperty reads
		// them back.
		uniqueConstraintCombo.select(sqlColumn.isUnique() ? 0 : 1);
		unvisColButton.setSelection(!sqlColumn.isVisible());
		identityCombo.select(sqlColumn.isIdentity() ? 0 : 1);
		seedTextViewer.setText(String.valueOf(sqlColumn.getI_seed()));
		increamentTextViewer.setText(String.valueOf(sqlColumn.getI_increment()));
		// Seed and increment become editable only for identity columns, as the identity listener
		// would leave them.
		if (sqlColumn.isIdentity()) {
			seedTextViewer.setEditable(true);
			increamentTextViewer.setEditable(true);
		}
		// A virtual column resets reference, unique and identity to their defaults, sets seed and
		// increment to 1, and disables all of them.
		if (sqlColumn.isVisualColumn()) {
			refConstraintText.setText("");
			refConstraintText.setEnabled(false);
			uniqueConstraintCombo.select(1);
			uniqueConstraintCombo.setEnabled(false);
			identityCombo.select(1);
			identityCombo.setEnabled(false);
			seedTextViewer.setText("1");
			seedTextViewer.setEnabled(false);
			increamentTextViewer.setText("1");
			increamentTextViewer.setEnabled(false);
		}
		// Each index combo shows index 0 when SQLUtil says that index kind can be built on the
		// type, and index 1 otherwise.
		normalIndexCombo.select(SQLUtil.canCreateCommonIndex(sqlColumn.getTypeName()) ? 0 : 1);
		contextIndexCombo.select(SQLUtil.canCreateContextIndex(sqlColumn.getTypeName()) ? 0 : 1);
	}

	/**
	 * Mirrors the encTypeCombo listener but loads from the column: no model, or a virtual column,
	 * disables and resets the whole tab. Otherwise the branch for enc_type 0, 1 or 2 sets
	 * enablement and fills the cipher, password and hash settings.
	 */
	public void resetColumnPropertyTab2(TableCreateColumnModel model) {
		if (model == null || model.getColumn().isVisualColumn()) {//虚拟列
			encTypeCombo.setEnabled(false);
			encCipherCombo.setEnabled(false);
			if (encPwdText != null) {
				encPwdText.setEnabled(false);
			}
			hashTypeCombo.setEnabled(false);
			hashCipherCombo.setEnabled(false);
			if (encUserText != null) {
				encUserText.setEnabled(false);
				chooseEncUserBtn.setEnabled(false);
				encUserText.setText("");
			}
			if (encColumnStoragePwdText != null) {
				encColumnStoragePwdText.setEnabled(false);
				wrappedEncColumnStoragePwdBtn.setEnabled(false);
				encColumnStoragePwdText.setText("");
				wrappedEncColumnStoragePwdBtn.setSelection(false);
			}

			encTypeCombo.select(0);
			encCipherCombo.select(0);
			if (encPwdText != null) {
				encPwdText.setText("");
			}
			hashTypeCombo.select(0);
			hashCipherCombo.select(0);

			return;
		}

		SQLColumn sqlColumn = model.getColumn();
		// enc_type is the index saveColumnProperty took from encTypeCombo, so the cases match the
		// combo's three entries; any other value leaves the tab as it was.
		switch (sqlColumn.getEnc_type()) {
		case 0:
			encTypeCombo.setEnabled(true);
			encCipherCombo.setEnabled(false);
			if (encPwdText != null) {
				encPwdText.setEnabled(false);
			}
			hashTypeCombo.setEnabled(false);
			hashCipherCombo.setEnabled(false);

			encTypeCombo.select(0);
			encCipherCombo.select(0);
			if (encPwdText != null) {
				encPwdText.setText("");
			}
			hashTypeCombo.select(0);
			hashCipherCombo.select(0);
			if (encUserText != null) {
				encUserText.setEnabled(false);
				chooseEncUserBtn.setEnabled(false);
				encUserText.setText("");
			}
			if (encColumnStoragePwdText != null) {
				encColumnStoragePwdText.setEnabled(false);
				wrappedEncColumnStoragePwdBtn.setEnabled(false);
				encColumnStoragePwdText.setText("");
				wrappedEncColumnStoragePwdBtn.setSelection(false);
			}
			break;
		case 1:
			encTypeCombo.setEnabled(true);
			encCipherCombo.setEnabled(true);
			if (encPwdText != null) {
				encPwdText.setEnabled(true);
			}
			hashTypeCombo.setEnabled(true);
			hashCipherCombo.setEnabled(true);

			encTypeCombo.select(1);
			// indexOf returns -1 when the cipher name is no longer listed, and then the empty
			// entry at index 0 is selected instead.
			encCipherCombo.select(Math.max(0, encCipherCombo.indexOf(sqlColumn
					.getEnc_cipher_name())));
			if (encPwdText != null) {
				encPwdText.setText(sqlColumn.getEnc_password());
			}
			hashTypeCombo.select(sqlColumn.getHash_type());
			hashCipherCombo.select(Math.max(0, hashCipherCombo.indexOf(sqlColumn
					.getHash_cipher_name())));
			if (encUserText != null) {
				encUserText.setEnabled(false);
				chooseEncUserBtn.setEnabled(false);
				encUserText.setText("");
			}
			if (encColumnStoragePwdText != null) {
				encColumnStoragePwdText.setEnabled(false);
				wrappedEncColumnStoragePwdBtn.setEnabled(false);
				encColumnStoragePwdText.setText("");
				wrappedEncColumnStoragePwdBtn.setSelection(false);
			}
			break;
		case 2:
			encTypeCombo.setEnabled(true);
			encCipherCombo.setEnabled(true);
			if (encPwdText != null) {
				encPwdText.setEnabled(false);
			}
			hashTypeCombo.setEnabled(true);
			hashCipherCombo.setEnabled(true);

			encTypeCombo.select(2);
			encCipherCombo.select(Math.max(0, encCipherCombo.indexOf(sqlColumn
					.getEnc_cipher_name())));
			if (encPwdText != null) {
				encPwdText.setText(sqlColumn.getEnc_password());
			}
			// hash_type was stored from hashTypeCombo's index and is selected back by the same
			// index.
			hashTypeCombo.select(sqlColumn.getHash_type());
			hashCipherCombo.select(Math.max(0, hashCipherCombo.indexOf(sqlColumn
					.getHash_cipher_name())));
			if (encUserText != null) {
				encUserText.setEnabled(true);
				chooseEncUserBtn.setEnabled(true);
				if (sqlColumn.getEncUserLst() != null) {
					encUserText.setText(sqlColumn.getEncUserLst());
				}
			}
			if (encColumnStoragePwdText != null) {
				encColumnStoragePwdText.setEnabled(true);
				wrappedEncColumnStoragePwdBtn.setEnabled(true);
				encColumnStoragePwdText.setText(sqlColumn.getEncColStoragePwd());
				wrappedEncColumnStoragePwdBtn.setSelection(sqlColumn.isWrappedEncColStoragePwd());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when there are no columns. Otherwise it rejects the first pair of names equal
	 * ignoring case, such as ID and id, then requires non-empty seed and increment when the
	 * property tab shows identity. Only emptiness is checked here; saveColumnProperty does the
	 * numeric parsing.
	 */
	private boolean checkGeneratalPage() {
		if (columnTableViewer.getElementCount() == 0) {
			return true;
		}

		SQLColumn[] sqlColumns = columnTableViewer.getSqlColumns();

		for (int i = 0; i < sqlColumns.length; i++) {
			for (int j = 0; j < i; j++) {
				if (StringUtil.equalsIgnoreCase(sqlColumns[i].getName(), sqlColumns[j].getName())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_column_samename"));
					return false;
				}
			}
		}

		if (identityCombo.getSelectionIndex() == 0) {
			String seed = StringUtil.trimToEmpty(seedTextViewer
					.getText());
			String increament = StringUtil.trimToEmpty(increamentTextViewer
					.getText());
			if (StringUtil.isEmpty(seed)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_empty"));
				return false;
			}
			if (StringUtil.isEmpty(increament)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increament_empty"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the property tabs into the given model's SQLColumn or, when model is null, into the
	 * first selected column; with no selection it returns true and saves nothing. It returns false
	 * after an error message and focus move when a virtual column has an empty expression or
	 * identity seed or increment is not a valid long. Values set before the failing check stay on
	 * the column.
	 */
	public boolean saveColumnProperty(TableCreateColumnModel model) {
		SQLColumn sqlColumn;
		if (model != null) {
			sqlColumn = model.getColumn();
		} else {
			Object[] selectElements = columnTableViewer.getSelectionElements();
			if (selectElements == null || selectElements.length == 0) {
				return true;
			}
			sqlColumn = ((TableCreateColumnModel) selectElements[0]).getColumn();
		}
		sqlColumn.setDefaultValue(StringUtil.trimToEmpty(defaultValueText.getText()));
		sqlColumn.setVisualColumn(virColButton.getSelection());//虚拟列
		if (sqlColumn.isVisualColumn() && StringUtil.isEmpty(sqlColumn.getDefaultValue())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_vir_col_exp_not_null"));//字段表达式不能为空
			selectPage(0);
			defaultValueText.setFocus();
			return false;
		}
		sqlColumn.setCheckConstraint(StringUtil.trimToEmpty(checkConstraintText.getText()));
		sqlColumn.setRefConstraint(StringUtil.trimToEmpty(refConstraintText.getText()));
		sqlColumn.setUnique(uniqueConstraintCombo.getSelectionIndex() == 0);
		sqlColumn.setVisible(!unvisColButton.getSelection());//不可见
		// Seed and increment are parsed only when identity is true, so leftover text is ignored
		// for other columns.
		sqlColumn.setIdentity(identityCombo.getSelectionIndex() == 0);

		if(sqlColumn.isIdentity()){
			try {
				// A value such as 1.5 or abc makes Long.valueOf throw NumberFormatException, which
				// aborts the save and focuses the field.
				sqlColumn.setI_seed(Long.valueOf(StringUtil.trimToEmpty(
						seedTextViewer.getText())));

			} catch (NumberFormatException e) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_invalid"));
				selectPage(0);
				seedTextViewer.setFocus();
				return false;
			}
	
			try {
				sqlColumn.setI_increment(Long.valueOf(StringUtil
						.trimToEmpty(increamentTextViewer.getText())));
	
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increament_invalid"));
				selectPage(0);
				increamentTextViewer.setFocus();
				return false;
			}
		}

		// The encryption settings are written for every column, including ones whose encryption
		// index is 0.
		sqlColumn.setEnc_type(encTypeCombo.getSelectionIndex());
		sqlColumn.setEnc_cipher_name(StringUtil.trimToEmpty(encCipherCombo
				.getText()));
		if (encPwdText != null) {
			sqlColumn.setEnc_password(StringUtil.trimToEmpty(encPwdText
					.getText()));
		}
		sqlColumn.setHash_cipher_name(StringUtil.trimToEmpty(hashCipherCombo
				.getText()));
		sqlColumn.setHash_type(hashTypeCombo.getSelectionIndex());
		if (encUserText != null) {
			sqlColumn
					.setEncUserLst(StringUtil.trimToEmpty(encUserText.getText()));
		}
		if (encColumnStoragePwdText != null) {
			sqlColumn.setEncColStoragePwd(StringUtil
					.trimToEmpty(encColumnStoragePwdText.getText()));
			sqlColumn.setWrappedEncColStoragePwd(wrappedEncColumnStoragePwdBtn
					.getSelection());
		}

		return true;
	}

	private void initConstraintPage() {
		if (actionType == 1) {
			return;
		}

		editConsBtn.setEnabled(false);
		addConsBtn.setEnabled(false);
		delConsBtn.setEnabled(false);
	}

	/**
	 * Rejects constraints that share a name, compared exactly, so PK_A and pk_a both pass, and
	 * skips unnamed ones. On a clash the later duplicate is selected and its properties shown.
	 */
	private boolean checkConstraintPage() {
		Object[] objs = consListTv.getElements();
		if (objs == null || objs.length == 0) {
			return true;
		}

		for (int i = 0; i < objs.length; i++) {
			String consName = ((ConstraintModel) objs[i]).getConsName();
			if (StringUtil.isEmpty(consName)) {
				continue;
			}

			for (int j = 0; j < i; j++) {
				if (StringUtil.equals(consName,
						((ConstraintModel) objs[j]).getConsName())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_constraint_samename"));
					consListTv.selectElement(objs[i]);
					consListTvListener.widgetSelected(null);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Turns each listed constraint into one DDL string through the DAO according to its type; an
	 * empty list gives an empty result. checkFields stores the table name before calling this, so
	 * the foreign key DDL uses the name as typed.
	 */
	private List<String> getConstraintSql() {
		List<String> sqlList = new ArrayList<String>();

		Object[] objs = consListTv.getElements();
		if (objs == null || objs.length == 0) {
			return sqlList;
		}

		ConstraintModel cons;
		for (int i = 0; i < objs.length; i++) {
			cons = (ConstraintModel) objs[i];
			switch (cons.getType()) {
			case 0:
				sqlList.add(tabDao.buildPrimaryKeyCreateDDL(cons.getPk(), cons
						.getPkColumns()));
				break;
			case 1:
				sqlList.add(tabDao.buildForeignKeyCreateDDL(cons.getFk(),
						tempTable.getSchema().getName(), tempTable
								.getName(), cons.getFkColumns(), cons
								.getFkRefSchemaName(), cons.getFkRefTableName(),
						cons.getFkRefColumns()));
				break;
			case 2:
				sqlList.add(tabDao.buildCheckConstraintCreateDDL(cons
						.getCheck()));
				break;
			case 3:
				sqlList
						.add(tabDao.buildUniqueConstraintCreateDDL(cons
								.getUnique()));
				break;
			default:
				break;
			}
		}
		return sqlList;
	}

	/**
	 * Resetting to index 0 means every table type change falls back to the first entry, which
	 * checkStoragePropertyPage treats as no tablespace.
	 */
	private void resetTableSpaceCombo(boolean huge) {
		if (huge) {
			tableSpaceCombo.setItems(TableSpace.getTsNames(htsList, true));
		} else {
			tableSpaceCombo.setItems(TableSpace.getTsNames(tsList, true));
		}
		tableSpaceCombo.select(0);
	}

	/**
	 * Order matters: the type combo is notified first, which may make the horizontal form the top
	 * control, and the now unchecked partition box is notified last, so the empty composite wins.
	 * hPartitionForm.reset then clears the horizontal form for the new type.
	 */
	private void resetPartitionPage(int tableType) {
		partitionTypeCombo.removeAll();
		if (tableType == 1 || tableType == 2) {
			partitionTypeCombo.setItems(PARTITION_TYPE_NAMES);
		} else {
			partitionTypeCombo.add(PARTITION_TYPE_NAMES[0]);
		}
		partitionTypeCombo.select(0);
		partitionTypeCombo.notifyListeners(SWT.Selection, null);

		isPartitionBtn.setEnabled(true);
		isPartitionBtn.setSelection(false);
		isPartitionBtn.notifyListeners(SWT.Selection, null);

		hPartitionForm.reset(tableType);
	}

	/**
	 * Fills the tablespace combo with ordinary tablespaces, matching the normal table type
	 * selected by default.
	 */
	protected void initTableStoragePropertyPage() {		
		resetTableSpaceCombo(false);
		if (actionType == 1) {
			return;
		}

		normalTableButton.setEnabled(false);
		tempTableButton.setEnabled(false);
		hugeTableButton.setEnabled(false);
		clusterKeyCombo.setEnabled(false);
		commitOptionCombo.setEnabled(false);
		logOptionCombo.setEnabled(false);
		errorOptionCombo.setEnabled(false);
		rowMoveOptionCombo.setEnabled(false);
		distributeCombo.setEnabled(false);
		distributeColumnText.setEnabled(false);
		tableSpaceCombo.setEnabled(false);
		initExtentsTextViewer.getControl().setEnabled(false);
		nextExtentsTextViewer.getControl().setEnabled(false);
		minExtentsTextViewer.getControl().setEnabled(false);
		fillFactorTextViewer.getControl().setEnabled(false);

		sectionTextViewer.getControl().setEnabled(false);
		fileSizeTextViewer.getControl().setEnabled(false);
		unStateColumnText.setEnabled(false);
		unStateColumnBtn.setEnabled(false);
		counterCombo.setEnabled(false);
		branchCombo.setEnabled(false);
		branchValue1Text.getControl().setEnabled(false);
		branchValue2Text.getControl().setEnabled(false);
		spaceLimitCombo.setEnabled(false);
		spaceLimitValueTextViewer.getControl().setEnabled(false);
		compressColumnCombo.setEnabled(false);
		compressColumnValueText.setEnabled(false);
		hugeWithDeltaButton.setEnabled(false);
		useLongRowButton.setEnabled(false);
		advancedLogButton.setEnabled(false);
		if (addLogicLogButton != null) {
			addLogicLogButton.setEnabled(false);
		}
	
	}

	/**
	 * Copies the table option page into tempTable. The cluster key is refreshed first, so a table
	 * without primary key columns always stores false. Most combos store their index plus 1, row
	 * movement stores the index itself, and distribution maps 0 to 3 onto 1 to 4 and 4, 5, 6 onto
	 * 6, 7, 8. Column-based distribution fails without columns; range and list also fail without
	 * rows or with a row missing its expression list or site.
	 */
	private boolean checkTablePropertyPage() {
		resetClusterKeyCombo();

		if (normalTableButton.getSelection()) {
			tempTable.setTableType(1);
		} else if (tempTableButton.getSelection()) {
			tempTable.setTableType(2);
		}else  if (hugeTableButton.getSelection()) {
			tempTable.setTableType(5);
		}

		tempTable.setClusterPrimary(clusterKeyCombo
				.getSelectionIndex() == 0);
		switch (commitOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setCommitOption(1);
			break;
		case 1:
			tempTable.setCommitOption(2);
			break;
		case 2:
			tempTable.setCommitOption(3);
			break;
		default:
			break;
		}
		
		switch (logOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setLogOption(1);
			break;
		case 1:
			tempTable.setLogOption(2);
			break;
		case 2:
			tempTable.setLogOption(3);
			break;
		case 3:
			tempTable.setLogOption(4);
			break;
		default:
			break;
		}

		switch (errorOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setErrorOption(1);
			break;
		case 1:
			tempTable.setErrorOption(2);
			break;
		case 2:
			tempTable.setErrorOption(3);
			break;
		default:
			break;
		}

		switch (rowMoveOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setRowMoveOption(0);
			break;
		case 1:
			tempTable.setRowMoveOption(1);
			break;
		case 2:
			tempTable.setRowMoveOption(2);
			break;
		default:
			break;
		}

		switch (distributeCombo.getSelectionIndex()) {
		case 0:
			tempTable.setDistributeOption(1);
			break;
		case 1:
			tempTable.setDistributeOption(2);
			break;
		case 2:
			tempTable.setDistributeOption(3);
			break;
		case 3:
			tempTable.setDistributeOption(4);
			break;
		case 4:
			tempTable.setDistributeOption(6);
			tempTable.setDistributeColumnList(StringUtil
					.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable
					.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			break;
		case 5:
			tempTable.setDistributeOption(7);
			tempTable.setDistributeColumnList(StringUtil
					.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable
					.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			// Rows are checked in order, and the first incomplete row is selected and focused.
			Object[] elements = distributeRangeTv.getElements();
			if (elements == null || elements.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeRangeTv.getTable().setFocus();
				return false;
			}

			List<Distribute> distributeRangeList = new ArrayList<Distribute>();
			for (Object element : elements) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr())
						|| StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeRangeTv.selectElement(element);
					distributeRangeTv.getTable().setFocus();
					return false;
				}
				distributeRangeList.add(distribute);
			}
			tempTable.setDistributeRangeList(distributeRangeList);
			break;
		case 6:
			tempTable.setDistributeOption(8);
			tempTable.setDistributeColumnList(StringUtil
					.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable
					.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			elements = distributeListTv.getElements();
			if (elements == null || elements.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeListTv.getTable().setFocus();
				return false;
			}

			List<Distribute> distributeListList = new ArrayList<Distribute>();
			for (Object element : elements) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr())
						|| StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeListTv.selectElement(element);
					distributeListTv.getTable().setFocus();
					return false;
				}
				distributeListList.add(distribute);
			}
			tempTable.setDistributeListList(distributeListList);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Copies the storage page into tempTable. Extent and fill factor values are required only
	 * while their fields are enabled, huge-only fields are stored blank or null when disabled, and
	 * the option combos store their index plus 1. Check boxes count only when they are both
	 * enabled and selected, so a box left checked under another table type is not stored.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkStoragePropertyPage() {
		List<TableSpace> list = new ArrayList<TableSpace>();
		// Index 0 leaves the tablespace list empty; any other choice adds one TableSpace built
		// from the shown name.
		if (tableSpaceCombo.getSelectionIndex() != 0) {
			list.add(new TableSpace(tableSpaceCombo
					.getText()));
		}
		tempTable.setTableSpaceList(list);

		tempTable.setIniExtents(StringUtil
				.trimToEmpty(initExtentsTextViewer.getControl()
						.getText()));
		// The value is stored even when the field is disabled; only the emptiness check depends on
		// the enabled state.
		if (initExtentsTextViewer.getControl().isEnabled() && StringUtil.isEmpty(tempTable.getIniExtents())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_initextent_empty"));
			initExtentsTextViewer.getControl().setFocus();
			return false;
		}
		tempTable.setNextExtents(StringUtil
				.trimToEmpty(nextExtentsTextViewer.getControl()
						.getText()));
		if (nextExtentsTextViewer.getControl().isEnabled() && StringUtil.isEmpty(
						tempTable.getNextExtents())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nextextent_empty"));
			nextExtentsTextViewer.getControl().setFocus();
			return false;
		}
		tempTable.setMinExtents(StringUtil
				.trimToEmpty(minExtentsTextViewer.getControl()
						.getText()));
		if (minExtentsTextViewer.getControl().isEnabled() && StringUtil.isEmpty(tempTable.getMinExtents())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_minextent_empty"));
			minExtentsTextViewer.getControl().setFocus();
			return false;
		}
		tempTable.setFillFactor(StringUtil
				.trimToEmpty(fillFactorTextViewer.getControl()
						.getText()));
		if (fillFactorTextViewer.getControl().isEnabled() && StringUtil.isEmpty(
						tempTable.getFillFactor())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_fillfactor_empty"));
			fillFactorTextViewer.getControl().setFocus();
			return false;
		}

		if (sectionTextViewer.getControl().isEnabled()) {
			tempTable.setSection(StringUtil
					.trimToEmpty(sectionTextViewer.getControl().getText()));
		} else {
			tempTable.setSection("");
		}
		if (fileSizeTextViewer.getControl().isEnabled()) {
			tempTable.setFileSize(StringUtil
					.trimToEmpty(fileSizeTextViewer.getControl().getText()));
		} else {
			tempTable.setFileSize("");
		}
		// Null when the field is disabled; otherwise the list the column chooser stored as the
		// text's data, which is null if no choice was made.
		if (unStateColumnText.isEnabled()) {//针对huge表
			tempTable.setUnStateColumnList((List<String>) unStateColumnText
					.getData());
		} else {
			tempTable.setUnStateColumnList(null);
		}
		// Index plus 1, so index 0 stores 1.
		switch (counterCombo.getSelectionIndex()) {
		case 0:
			tempTable.setCounterOption(1);
			break;
		case 1:
			tempTable.setCounterOption(2);
			break;
		case 2:
			tempTable.setCounterOption(3);
			break;
		default:
			break;
		}
		switch (branchCombo.getSelectionIndex()) {
		case 0:
			tempTable.setBranchOption(1);
			break;
		case 1:
			tempTable.setBranchOption(2);
			break;
		case 2:
			tempTable.setBranchOption(3);
			tempTable.setBranchList(StringUtil
					.trimToEmpty(branchValue1Text.getControl()
							.getText()));
			if (StringUtil.isEmpty(tempTable.getBranchList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
				branchValue1Text.getControl().setFocus();
				return false;
			}
			break;
		// The double branch needs both values and stores them joined by a comma, so 3 and 5 become
		// "3,5".
		case 3:
			tempTable.setBranchOption(4);
			String value1 = StringUtil
					.trimToEmpty(branchValue1Text.getControl()
							.getText());
			if (StringUtil.isEmpty(value1)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
				branchValue1Text.getControl().setFocus();
				return false;
			}
			String value2 = StringUtil
					.trimToEmpty(branchValue2Text.getControl()
							.getText());
			if (StringUtil.isEmpty(value2)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
				branchValue2Text.getControl().setFocus();
				return false;
			}

			tempTable.setBranchList(value1 + "," + value2);
			if (!tempTable.getBranchList().contains(",")) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_doublebranchvalue_format"));
				branchValue1Text.getControl().setFocus();
				return false;
			}
			break;
		default:
			break;
		}
		// Index 1 requires a limit value; index 0 stores the table as not limited, and any limit
		// text is left unread.
		switch (spaceLimitCombo.getSelectionIndex()) {
		case 0:
			tempTable.setSpaceLimited(false);
			break;
		case 1:
			tempTable.setSpaceLimited(true);
			tempTable.setLimitSpace(StringUtil
					.trimToEmpty(spaceLimitValueTextViewer.getControl()
							.getText()));
			if (StringUtil.isEmpty(tempTable.getLimitSpace())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_spacelimit_empty"));
				spaceLimitValueTextViewer.getControl().setFocus();
				return false;
			}
			break;
		default:
			break;
		}
		// Indices 2 and 3 both store the shown column string and require it to be non-empty, each
		// with its own message.
		switch (compressColumnCombo.getSelectionIndex()) {
		case 0:
			tempTable.setCompressOption(1);
			break;
		case 1:
			tempTable.setCompressOption(2);
			break;
		case 2:
			tempTable
					.setCompressOption(3);
			tempTable.setCompressColumnList(StringUtil
					.trimToEmpty(compressColumnValueText.getText()));
			if (StringUtil.isEmpty(
					tempTable.getCompressColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_compresscolumn_empty"));
				compressColumnValueText.setFocus();
				return false;
			}
			break;
		case 3:
			tempTable
					.setCompressOption(4);
			tempTable.setCompressColumnList(StringUtil
					.trimToEmpty(compressColumnValueText.getText()));
			if (StringUtil.isEmpty(
					tempTable.getCompressColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nocompresscolumn_empty"));
				compressColumnValueText.setFocus();
				return false;
			}		
			break;
		default:
			break;
		}
		// hugeCompressLevel
		if (hugeCompressLevelCombo.isEnabled()) {
			// A level is stored only when the combo is enabled and off the placeholder, so
			// choosing 5 stores "5" and the placeholder stores null.
			if (hugeCompressLevelCombo.getSelectionIndex() != 0) {
				tempTable.setHugeCompressLevel(hugeCompressLevelCombo.getText());

			} else {
				tempTable.setHugeCompressLevel(null);
			}
		} else {
			tempTable.setHugeCompressLevel(null);
		}
		// hugeCompressQuery
		if (hugeCompressQueryCombo.isEnabled()) {
			if (hugeCompressQueryCombo.getSelectionIndex() != 0) {
				tempTable.setHugeCompressQuery(hugeCompressQueryCombo
						.getText());

			} else {
				tempTable.setHugeCompressQuery(null);
			}
		} else {
			tempTable.setHugeCompressQuery(null);
		}
		// 使用LONG ROW
		tempTable.setUseLongRow(useLongRowButton.isEnabled() && useLongRowButton.getSelection());
		//HUGE_WITH_DELTA
		tempTable.setWithDelta(hugeWithDeltaButton.isEnabled() && hugeWithDeltaButton.getSelection());
		// Same enabled-and-selected rule; the logic log box is also absent when supportAddLog
		// returned false.
		tempTable.setAdvancedLog(advancedLogButton.isEnabled() && advancedLogButton.getSelection());
		// 添加逻辑日志
		tempTable.setAddLogicLog(addLogicLogButton != null && addLogicLogButton.isEnabled() && addLogicLogButton.getSelection());

		return true;
	}

	protected void initPartitionPropertyPage() {
		if (actionType == 1) {
			return;
		}
		isPartitionBtn.setEnabled(false);
	}

	/**
	 * Builds partitionSql. Unchecked partitioning clears it and passes. Horizontal partitioning
	 * needs a root partition, items on every level that requires them, valid form properties and
	 * at most eight levels; vertical partitioning needs at least one row and a column list on
	 * each. Each failing case shows an error and returns false.
	 */
	private boolean checkParitionPage() {
		if (!isPartitionBtn.getSelection()) {
			partitionSql = "";
			return true;
		}

		switch (partitionTypeCombo.getSelectionIndex()) {
		case 0:
			// 进行水平分区
			Partition partition = hPartitionForm.partition;
			// pNode walks down the tree alongside the partition chain, so an error can select the
			// matching node.
			ITreeNode pNode = hPartitionForm.partitionTreeRootNode;

			// A missing root fails at once; a root that needs items but has none is reported with
			// its symbol from PartitionDialog.getSymbol and its tree node selected.
			if (partition == null) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.partition.no_partition"));
				return false;
			} else if (partition.needPartitionItem()
					&& (partition.getPartitionItems() == null || partition
							.getPartitionItems().size() == 0)) {
				SimpleMessageDialog
						.openError(getShell(),
								Messages.getMessage("manager.dialog.table_dialog.partition.no_partition_item", 
										new Object[]{PartitionDialog.getSymbol(partition.getType(),
								partition.getColumnList())}));
				hPartitionForm.partitionTree.setSelectionNode(pNode);
				return false;
			}

			// 校验分区属性
			if (!hPartitionForm.savePartitionProperty()) {
				return false;
			}

			// pCount counts the root plus each sub-partition level. For example, a root with seven
			// nested levels gives 8 and passes, and one more level gives 9 and fails.
			int pCount = 1;
			Partition subPartition = partition;
			while ((subPartition = subPartition.getSubPartition()) != null) {
				pNode = pNode.getChildren()[0];
				if (subPartition.needPartitionItem()
						&& (subPartition.getPartitionItems() == null || subPartition
								.getPartitionItems().size() == 0)) {
					SimpleMessageDialog
							.openError(getShell(),
									Messages.getMessage("manager.dialog.table_dialog.partition.no_partition_item", 
											new Object[]{PartitionDialog.getSymbol(
											subPartition.getType(), subPartition
													.getColumnList())}));
					hPartitionForm.partitionTree.setSelectionNode(pNode);
					return false;
				}
				pCount++;
			}
			if (pCount > 8) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.partition.too_many_partitions"));
				return false;
			}

			// The SQL is built from the whole partition chain and the current tableType.
			partitionSql = tabDao.buildPartitionSql(tableType,
					hPartitionForm.partition);
			break;
		case 1:
			// The rows come straight from the vertical table viewer's elements.
			Object[] elements = vertTableViewer.getElements();
			if (elements.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_columnlist_nospecify"));
				return false;
			}

			for (Object obj : elements) {
				PartitionModel model = (PartitionModel) obj;
				if (StringUtil.isEmpty(model.getColumnList())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_columnlist_empty"));
					vertTableViewer.selectElement(model);
					return false;
				}
			}
			// Only the vertical argument slot carries data; every other array is empty and every
			// string blank.
			partitionType = 4;
			// 转为字符串，便于建表时调用
			partitionSql = !isPartitionBtn.getSelection() ? "" : tabDao
					.buildPartitionSql(tableType, partitionType, "",
							new PartitionModel[] {}, new SubPartition[] {}, "",
							false, "", new PartitionModel[] {},
							new SubPartition[] {}, Arrays.asList(
									vertTableViewer.getElements()).toArray(
									new PartitionModel[] {}), "",
							new PartitionModel[] {}, new SubPartition[] {}, "");
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * In create mode, entering page 2, the table option page, refreshes the cluster key combo so
	 * it reflects primary keys set on the general page. Modify mode has no such page and returns
	 * early.
	 */
	protected void selectionPageChanged(int index) {
		super.selectionPageChanged(index);

		if (actionType == 2) {
			return;
		}

		if (index == 2) {
			resetClusterKeyCombo();
		}
	}

	/**
	 * Enables the combo when any column is a primary key; otherwise forces index 1, read as false,
	 * and disables it.
	 */
	private void resetClusterKeyCombo() {
		boolean clusterkey = false;

		TableCreateColumnModel[] models = columnTableViewer.getColumns();
		for (TableCreateColumnModel model : models) {
			if (model.getColumn().isPrimaryKey()) {
				clusterkey = true;
				break;
			}
		}
		if (clusterkey) {
			clusterKeyCombo.setEnabled(true);
		} else {
			clusterKeyCombo.select(1);
			clusterKeyCombo.setEnabled(false);
		}
	}

	/**
	 * Validates and collects all pages, then runs the inherited doService; a non-null Throwable is
	 * shown with the create or modify failure message and keeps the dialog open. On success in
	 * modify mode, the caller's table takes tempTable's values through reset before the dialog
	 * closes.
	 */
	protected void okPressed() {
		if (!checkFields()) {
			return;
		}
		Throwable t = doService();
		if (t != null) {
			if (1 == actionType) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.table_dialog.error_create_fail"), t);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.table_dialog.error_modify_fail"), t);
			}
		} else {
			if (actionType == 2) {
				// 修改后，数据回替
				table.reset(tempTable);
			}
			super.okPressed();
		}
	}

	/**
	 * Relies on checkFields having run first, because consSqlList and partitionSql are filled
	 * there; okPressed keeps that order. Create mode passes the full column list, and modify mode
	 * passes the current columns along with the snapshot, added and deleted lists.
	 */
	protected void service() {
		beforeService();
		if (1 == actionType) {
			tabDao.createTable(tempTable, columnTableViewer.getSqlColumns(),
					partitionSql, consSqlList);
		} else {
			tabDao.modifyTable(tempTable, table, Arrays
					.asList(columnTableViewer.getColumns()), modifyOrgColumnList,
					modifyAddColumnList, modifyDelColumnList);
		}
	}

	/**
	 * Runs checkFields itself, so previewing DDL raises the same validation errors as OK and
	 * returns an empty string when they fail. Each DAO statement gets a semicolon if it lacks one
	 * and is followed by two line separators, so CREATE TABLE T (...) becomes CREATE TABLE T
	 * (...); followed by a blank line.
	 */
	protected String buildDDL() {
		if (!checkFields()) {
			return "";
		}

		if (actionType == 1) {
			StringBuilder ddlSql = new StringBuilder();
			List<String> sqlList = tabDao.buildTableCreateDDL(tempTable,
					columnTableViewer.getSqlColumns(), partitionSql,
					consSqlList, false);
			for (String sql : sqlList) {
				ddlSql.append(sql);

				if (!sql.trim().endsWith(";")) {
					ddlSql.append(";");
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
			return ddlSql.toString();
		} else {
			StringBuilder ddlSql = new StringBuilder();
			List<String> sqlList = tabDao.buildTableModifyDDL(tempTable, table,
					Arrays.asList(columnTableViewer.getColumns()),
					modifyOrgColumnList, modifyAddColumnList,
					modifyDelColumnList, false, false);
			for (String sql : sqlList) {
				ddlSql.append(sql);

				if (!sql.trim().endsWith(";")) {
					ddlSql.append(";");
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
			return ddlSql.toString();
		}
	}

	/**
	 * Runs the page checks in page order and selects the first failing page: the general page for
	 * column saving, name, column count and column rules, then, in create mode, constraints, table
	 * options, storage and partition. Modify mode stops after the general checks, because its
	 * other pages are not built. Along the way tempTable, consSqlList and partitionSql are filled.
	 */
	private boolean checkFields() {
		if (!saveColumnProperty(null)) {
			return false;
		}

		// Name and comment are stored before the remaining checks, so later steps such as foreign
		// key DDL read them from tempTable.
		tempTable.setName(StringUtil.trimToEmpty(tableNameText.getText()));
		if (StringUtil.isEmpty(tempTable.getName())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_tablename_empty"));
			tableNameText.setFocus();
			selectPage(0);
			return false;
		}
		tempTable.setComment(StringUtil.trimToEmpty(commentText.getText()));

		if (columnTableViewer.getElementCount() == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nocolumn"));
			selectPage(0);
			return false;
		}
		if (!checkGeneratalPage()) {
			selectPage(0);
			return false;
		}

		if (actionType == 2) {
			return true;
		}

		if (!checkConstraintPage()) {
			selectPage(1);
			return false;
		}
		// Constraint DDL is built right after the constraint check passes, using the table name
		// already stored.
		consSqlList = getConstraintSql();

		if (!checkTablePropertyPage()) {
			selectPage(2);
			return false;
		}

		if (!checkStoragePropertyPage()) {
			selectPage(3);
			return false;
		}

		if (!checkParitionPage()) {
			selectPage(4);
			return false;
		}
		return true;
	}

	/**
	 * Returns the partition clause from the last checkParitionPage run, passed through
	 * StringUtil.trimToEmpty.
	 */
	public String getPSQL(){
		return StringUtil.trimToEmpty(partitionSql);
	}
}
