/*
 * Builds a paged dialog for managing the partitions of one partitioned table: adding, dropping,
 * splitting, merging and exchanging them, plus a DDL page. The constructor loads tablespaces,
 * schemas, the sub-table names and the table's current DDL before any widget exists. addPages
 * creates only the pages that the table's database type allows, and widget fields of pages that
 * are not built stay null. initDialog and checkFields test those nulls to skip missing pages.
 * checkFields copies widget input into plain fields, which buildDDL and service pass unchanged to
 * the table DAO, so it must run before either of them reads those fields.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.item_choose.ItemChooseTableComposite;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.table.PartitionTableViewer;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 分区表管理
 * 
 */
public class SubTableManagerDialog extends DatabaseObjectDialog {

	/** 添加 */
	private PartitionTableViewer addTv;
	private SqlTextViewer addSqlViewer;

	/** 删除 */
	private ItemChooseTableComposite dropChooseComp;

	/** 分裂 */
	private Combo splitPartNameCombo;
	private PartitionTableViewer splitExpTv;
	private PartitionTableViewer splitTv;
	private SqlTextViewer splitSqlViewer;

	/** 合并 */
	private Button mergeNoneBtn;
	private Button mergePartBtn;
	private Button mergeRangeBtn;
	private Combo mergePartNameCombo;
	private Combo mergePart1Combo;
	private Combo mergePart2Combo;
	private Combo mergeNum1Combo;
	private Combo mergeNum2Combo;

	/** 交换 */
	private Combo exchangePartNameCombo;
	private Combo exchangeSchemaNameCombo;
	private Combo exchangeTableNameCombo;

	/** 分区表 */
	private SubTables subTables;

	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);
	/**
	 * Copied from the table in the constructor; it decides which pages addPages builds and which
	 * mode the add grid uses.
	 */
	private int tableDbType;
	/**
	 * Loaded once and handed to every PartitionTableViewer the pages create.
	 */
	private List<TableSpace> tsList;
	private List<HugeTableSpace> htsList;
	/**
	 * Sub-tables of the partitioned table; partList holds their names with the table-name prefix
	 * removed, in the same order.
	 */
	private List<Table> subTableList;
	private List<String> partList;
	/**
	 * Same order as the schema combo on the exchange page, so that combo's selection index is also
	 * an index into this list.
	 */
	private List<Schema> schemaList;

	/** 添加 */
	private List<PartitionModel> addPartitionList;

	/** 删除 */
	private List<String> dropPartitionList;

	/** 分裂 */
	private String splitPartName;
	private List<String> splitExpList;
	private List<PartitionModel> splitPartitionList;

	/** 合并 */
	private String mergePartName;
	private String mergePart1;
	private String mergePart2;
	/**
	 * True when a merge names two partitions, false when it names two partition numbers; set by
	 * checkFields before each use.
	 */
	private boolean mergeByPart = true;

	/** 交换 */
	private String exchangePartName;
	private String exchangeSchemaName;
	private String exchangeTableName;

	/**
	 * Current DDL of the table, never null, shown read-only on the add and split pages.
	 */
	private String ddl;

	/**
	 * All DAO lookups run here, before any widget exists, so page builders and init methods can
	 * read the lists directly.
	 */
	public SubTableManagerDialog(SubTables subTables) {
		this.subTables = subTables;
		this.tableDbType = subTables.getTable().getDbType();
		// Keeps the session that is current when the dialog is created in the inherited session
		// field, so updateTableCombo can make it current again later.
		this.session = SessionContext.currentSession();
		this.tsList = tsDao.getTableSpaces(null, false, 0);
		this.htsList = tsDao.getHugeTableSpaces();
		this.schemaList = schDao.getSchemas();
		initPartList();
		// trimToEmpty turns a null DDL into an empty string, so the SQL viewers always get text.
		this.ddl = StringUtil.trimToEmpty(tableDao.getTableDDL(subTables.getTable()));
	}

	private void initPartList() {
		int idx = -1;
		String ptName = subTables.getTable().getName();
		// The sub-table query is scoped to the table's own schema and to the table itself.
		subTableList = tableDao.getTables(subTables.getTable().getSchema(), subTables.getTable(), 2, false);
		partList = new ArrayList<String>();
		for (Table subTable : subTableList) {
			String stName = subTable.getName();
			// strip the "<table>_" prefix from sub-table names
			idx = stName.indexOf(ptName + "_");
			if (idx >= 0) {
				// Example: for table ORDERS, sub-table ORDERS_P1 becomes P1. A name that does not
				// contain "ORDERS_" is kept whole.
				partList.add(stName.substring(ptName.length() + 1));
			} else {
				partList.add(stName);
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The title message is given the table's full name as its argument.
		newShell.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.title", new Object[] { subTables
				.getTable().getFullName() }));
		newShell.setImage(ImageFactory.getImage(Images.TABLE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.SubTableManagerDialog");
	}

	protected void addPages() {
		// the available pages depend on the table's database type
		switch (tableDbType) {
		case 6:
			addAddPage();
			addDropPage();
			addSplitPage();
			addMergePage();
			addExchangePage();
			break;
		case 8:
			addAddPage();
			break;
		case 11:
			addAddPage();
			addDropPage();
			addExchangePage();
			break;
		case 24:
		case 28:
			addExchangePage();
			break;
		default:
			break;
		}
		// The DDL page is added for every database type, so a type that falls to the default case
		// gets only this page.
		addDDLPage();
	}

	/**
	 * Top sash pane: an editable grid of new partitions with add and delete toolbar buttons.
	 * Bottom pane: the table's current DDL, read-only.
	 */
	private void addAddPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.sub_table_manager_dialog.page_add"));
		GridData gd;

		// The cast requires newPage to return a composite that already uses a GridLayout.
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		SashForm form = new SashForm(comp, SWT.VERTICAL | SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		form.setLayoutData(gd);

		Composite comp1 = new Composite(form, SWT.FILL);
		gl = new GridLayout(4, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp1.setLayout(gl);

		Label partLabel = new Label(comp1, SWT.NONE);
		partLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_part"));

		// Filler label that takes the spare width, so the toolbar, which spans the last two of
		// four columns, stays at the right edge.
		new Label(comp1, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		ToolBar toolBar = new ToolBar(comp1, SWT.FLAT | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		toolBar.setLayoutData(gd);

		// 添加
		final ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(ImageFactory.getImage(Images.ADD));
		addItem.setToolTipText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.item_add"));

		// 删除
		final ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteItem.setToolTipText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.item_del"));

		toolBar.layout();

		// Grid mode: 3 for database type 11, 2 for type 8, and 1 for any other type.
		addTv = new PartitionTableViewer(comp1, tableDbType == 11 ? 3 : (tableDbType == 8 ? 2 : 1), tsList, htsList);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		addTv.getTable().setLayoutData(gd);

		Composite comp2 = new Composite(form, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp2.setLayout(gl);

		Label sqlLabel = new Label(comp2, SWT.NONE);
		sqlLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_sql"));

		addSqlViewer = new SqlTextViewer(comp2, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		addSqlViewer.getTextWidget().setLayoutData(gd);

		// Equal weights give the grid and the SQL viewer half of the sash each.
		form.setWeights(new int[] { 1, 1 });

		addItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the selected rows are checked here. A new row is refused while any of them
				// lacks a name or an expression. checkFields later checks every row.
				Object[] selObjs = addTv.getSelectionElements();
				for (Object obj : selObjs) {
					PartitionModel model = (PartitionModel) obj;
					if (StringUtil.isEmpty(model.getExp()) || StringUtil.isEmpty(model.getName())) {
						addTv.selectElement(model);
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.sub_table_manager_dialog.error_nameandexpr_empty"));
						return;
					}
				}
				// Reached only when every selected row has both a name and an expression.
				addTv.addElement(null);
			}
		});

		deleteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addTv.deleteElement();
			}
		});
	}

	/**
	 * A two-list chooser: one side starts with every partition, and the other side collects the
	 * partitions to drop, which checkFields reads.
	 */
	private void addDropPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.sub_table_manager_dialog.pagedrop"));
		GridData gd;

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		Label dropLabel = new Label(comp, SWT.NONE);
		dropLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_drop"));

		dropChooseComp = new ItemChooseTableComposite(comp, SWT.NONE) {
			// Order does not matter for a drop, so the up and down buttons are hidden.
			protected boolean showUpAndDown() {
				return false;
			}

			protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
				return new ItemChooseTableViewer(parent) {
					@Override
					protected int getColumnStyle(int columnIndex) {
						return SWT.LEFT;
					}

					@Override
					protected int getColumnWidth(int columnIndex) {
						// Both viewers align their columns left and make them twice the default
						// width.
						return 2 * super.getColumnWidth(columnIndex);
					}
				};
			}

			protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
				return new ItemChooseTableViewer(parent) {
					@Override
					protected int getColumnStyle(int columnIndex) {
						return SWT.LEFT;
					}

					@Override
					protected int getColumnWidth(int columnIndex) {
						return 2 * super.getColumnWidth(columnIndex);
					}
				};
			}
		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		dropChooseComp.setLayoutData(gd);

		// Only the header text is set here; initDropPage fills the available side with partList.
		dropChooseComp.getTableViewer(true).setElements(
				new String[] { Messages.getMessage("manager.dialog.sub_table_manager_dialog.tableview_dropchoose_partition") }, null);
		dropChooseComp.getTableViewer(false).setElements(
				new String[] { Messages.getMessage("manager.dialog.sub_table_manager_dialog.tableview_dropchoose_droppartition") }, null);
	}

	/**
	 * Three sash panes: the partition to split with its split expressions, the resulting
	 * partitions, and the table's current DDL.
	 */
	private void addSplitPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.sub_table_manager_dialog.page_split"));
		GridData gd;

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		SashForm form = new SashForm(comp, SWT.VERTICAL | SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		form.setLayoutData(gd);

		Composite comp1 = new Composite(form, SWT.FILL);
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp1.setLayout(gl);

		Label partationNameLabel = new Label(comp1, SWT.NONE);
		partationNameLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_partationname"));

		splitPartNameCombo = new Combo(comp1, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		splitPartNameCombo.setLayoutData(gd);

		Label expLabel = new Label(comp1, SWT.NONE);
		expLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_exp"));

		new Label(comp1, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		ToolBar toolBar = new ToolBar(comp1, SWT.FLAT | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		toolBar.setLayoutData(gd);

		// 添加
		final ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(ImageFactory.getImage(Images.ADD));
		addItem.setToolTipText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.item_add"));

		// 删除
		final ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteItem.setToolTipText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.item_del"));

		toolBar.layout();

		// Expression grid in mode 5; the partition grid below uses mode 2.
		splitExpTv = new PartitionTableViewer(comp1, 5, tsList, htsList);
		splitExpTv.setElements(
				new String[] { Messages.getMessage("manager.dialog.sub_table_manager_dialog.tableview_splitexp_name") }, null);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		splitExpTv.getTable().setLayoutData(gd);

		Composite comp2 = new Composite(form, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp2.setLayout(gl);

		Label partLabel = new Label(comp2, SWT.NONE);
		partLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_partitionitem"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		partLabel.setLayoutData(gd);

		splitTv = new PartitionTableViewer(comp2, 2, tsList, htsList);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		splitTv.getTable().setLayoutData(gd);

		Composite comp3 = new Composite(form, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp3.setLayout(gl);

		Label sqlLabel = new Label(comp3, SWT.NONE);
		sqlLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_sql"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		sqlLabel.setLayoutData(gd);

		splitSqlViewer = new SqlTextViewer(comp3, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		splitSqlViewer.getTextWidget().setLayoutData(gd);

		form.setWeights(new int[] { 1, 1, 1 });
		form.setSashWidth(3);

		// An empty partition choice disables both toolbar buttons and both grids and clears their
		// selections. initSplitPage fires this listener once, so the page starts disabled.
		splitPartNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = StringUtil.isNotEmpty(splitPartNameCombo.getText());
				addItem.setEnabled(enabled);
				deleteItem.setEnabled(enabled);
				if (!enabled) {
					splitExpTv.selectElement(null);
					splitTv.selectElement(null);
				}
				splitExpTv.getTable().setEnabled(enabled);
				splitExpTv.getTable().redraw();
				splitTv.getTable().setEnabled(enabled);
				splitTv.getTable().redraw();
			}
		});
		// Keeps N expression rows paired with N+1 partition rows. From empty, one click gives 1
		// expression and 1 partition row, and the check adds a second partition row. The next
		// click gives 2 and 3.
		addItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				splitExpTv.addElement(null);
				splitTv.addElement(null);
				// This count is 1 only after the first add from an empty grid.
				if (splitTv.getElementCount() == 1) {
					splitTv.addElement(null);
				}
			}
		});

		// Reverses the add: removes the selected expression row and the last partition row. If a
		// single partition row is left, it goes too, so 1 expression and 2 partitions become 0 and
		// 0.
		deleteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Does nothing when no expression row is selected.
				if ((splitExpTv.getSelectionElements() != null) && (splitExpTv.getSelectionElements().length > 0)) {
					splitExpTv.deleteElement();
					splitTv.setSelection(splitTv.getElementCount() - 1);
					splitTv.deleteElement();
					if (splitTv.getElementCount() == 1) {
						splitTv.setSelection(splitTv.getElementCount() - 1);
						splitTv.deleteElement();
					}
				}
			}
		});
	}

	/**
	 * Three radio buttons choose no merge, merge by two partition names, or merge by two partition
	 * numbers. Each one enables only its own row of combos.
	 */
	private void addMergePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.sub_table_manager_dialog.page_merge"));
		GridData gd;

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;

		Label mergeStyleLabel = new Label(comp, SWT.NONE);
		mergeStyleLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_mergestyle"));

		Composite mergeBtnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		mergeBtnComp.setLayoutData(gd);

		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		mergeBtnComp.setLayout(gl);

		mergeNoneBtn = new Button(mergeBtnComp, SWT.RADIO);
		mergeNoneBtn.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.btn_mergenone"));
		// No merge is the initial choice; initMergePage fires its listener so the other controls
		// start disabled.
		mergeNoneBtn.setSelection(true);
		mergePartBtn = new Button(mergeBtnComp, SWT.RADIO);
		mergePartBtn.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.btn_mergepart"));
		mergeRangeBtn = new Button(mergeBtnComp, SWT.RADIO);
		mergeRangeBtn.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.btn_mergerange"));

		final Label partNameLabel = new Label(comp, SWT.NONE);
		partNameLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_partname"));

		// Editable, unlike the other combos on this page, so the user can type a new partition
		// name.
		mergePartNameCombo = new Combo(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		mergePartNameCombo.setLayoutData(gd);
		// When the preference for double-quoting object names is off, typed text is upper-cased as
		// it is entered.
		if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
			mergePartNameCombo.addListener(SWT.Verify, new Listener() {
				public void handleEvent(Event e) {
					e.text = e.text.toUpperCase();
					e.doit = true;
				}
			});
		}

		final Label mergePartLabel = new Label(comp, SWT.NONE);
		mergePartLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_mergepart"));

		mergePart1Combo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		mergePart1Combo.setLayoutData(gd);

		mergePart2Combo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		mergePart2Combo.setLayoutData(gd);

		final Label mergeRangeLabel = new Label(comp, SWT.NONE);
		mergeRangeLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_partrange"));

		mergeNum1Combo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		mergeNum1Combo.setLayoutData(gd);

		mergeNum2Combo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		mergeNum2Combo.setLayoutData(gd);

		// A radio group sends a selection event to both the button losing and the button gaining
		// selection. Each handler therefore acts only when its own button is selected.
		mergeNoneBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mergeNoneBtn.getSelection()) {
					partNameLabel.setEnabled(false);
					mergePartNameCombo.setEnabled(false);
					mergePartLabel.setEnabled(false);
					mergePart1Combo.setEnabled(false);
					mergePart2Combo.setEnabled(false);
					mergeRangeLabel.setEnabled(false);
					mergeNum1Combo.setEnabled(false);
					mergeNum2Combo.setEnabled(false);
				}
			}
		});
		mergePartBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mergePartBtn.getSelection()) {
					partNameLabel.setEnabled(true);
					mergePartNameCombo.setEnabled(true);
					mergePartLabel.setEnabled(true);
					mergePart1Combo.setEnabled(true);
					mergePart2Combo.setEnabled(true);
					mergeRangeLabel.setEnabled(false);
					mergeNum1Combo.setEnabled(false);
					mergeNum2Combo.setEnabled(false);
				}
			}
		});
		mergeRangeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (mergeRangeBtn.getSelection()) {
					partNameLabel.setEnabled(true);
					mergePartNameCombo.setEnabled(true);
					mergePartLabel.setEnabled(false);
					mergePart1Combo.setEnabled(false);
					mergePart2Combo.setEnabled(false);
					mergeRangeLabel.setEnabled(true);
					mergeNum1Combo.setEnabled(true);
					mergeNum2Combo.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Exchanges one partition with a table chosen by schema and name. An empty partition choice
	 * disables the schema, table and note controls.
	 */
	private void addExchangePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.sub_table_manager_dialog.page_exchange"));
		GridData gd;

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;

		Label partationNameLabel = new Label(comp, SWT.NONE);
		partationNameLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_partationname"));

		exchangePartNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		exchangePartNameCombo.setLayoutData(gd);

		final Label schemaNameLabel = new Label(comp, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_schname"));

		exchangeSchemaNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		exchangeSchemaNameCombo.setLayoutData(gd);

		final Label tableNameLabel = new Label(comp, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_tablename"));

		exchangeTableNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		exchangeTableNameCombo.setLayoutData(gd);

		final Label noteLabel = new Label(comp, SWT.NONE);
		// The note spans all four columns and two rows. The line separator at its start leaves a
		// blank line above the message.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 2);
		noteLabel.setLayoutData(gd);
		noteLabel.setText(StringUtil.LINE_SEPARATOR
				+ Messages.getMessage("manager.dialog.sub_table_manager_dialog.label_note"));

		exchangePartNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = StringUtil.isNotEmpty(exchangePartNameCombo.getText());
				schemaNameLabel.setEnabled(enabled);
				exchangeSchemaNameCombo.setEnabled(enabled);
				tableNameLabel.setEnabled(enabled);
				exchangeTableNameCombo.setEnabled(enabled);
				noteLabel.setEnabled(enabled);
			}
		});
		// Changing the schema reloads the table combo from the DAO.
		exchangeSchemaNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTableCombo();
			}
		});
	}

	/**
	 * Rebuilds the table combo for the selected schema. With no schema selected it is left empty.
	 */
	private void updateTableCombo() {
		exchangeTableNameCombo.removeAll();
		// This index is also used for schemaList, which works because initExchangePage fills the
		// combo from that list in order.
		int schemaSelectionIndex = exchangeSchemaNameCombo.getSelectionIndex();
		if (schemaSelectionIndex != -1) {
			// The session captured in the constructor is made current before the DAO query, which
			// here runs from a UI event.
			SessionContext.setCurrentSession(session);
			List<Table> tabList = tableDao.getTables(schemaList.get(schemaSelectionIndex), null, true, 2,
					false, null, false);
			for (Table table : tabList) {
				exchangeTableNameCombo.add(table.getName());
			}
		}
		// On an empty combo SWT ignores this select, so the table text stays empty, and
		// checkFields then reports a missing table name.
		exchangeTableNameCombo.select(0);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initAddPage();
		initDropPage();
		initSplitPage();
		initMergePage();
		initExchangePage();
	}

	private void initAddPage() {
		if (addSqlViewer != null) {
			// The add page shows the table's existing DDL, not SQL generated from the grid.
			addSqlViewer.setText(ddl);
		}
	}

	private void initDropPage() {
		if (dropChooseComp != null) {
			// Every partition starts on the available side, and the drop side starts empty.
			dropChooseComp.setElements(partList.toArray(new String[0]), true);
		}
	}

	private void initSplitPage() {
		if (splitPartNameCombo != null) {
			// The leading empty item means "no split"; checkFields skips split validation while it
			// is selected.
			splitPartNameCombo.add("");
			for (String part : partList) {
				splitPartNameCombo.add(part);
			}
			splitPartNameCombo.select(0);
			// Runs the selection listener for the empty item, which disables the split controls.
			splitPartNameCombo.notifyListeners(SWT.Selection, null);
			splitSqlViewer.setText(ddl);
		}
	}

	/**
	 * Fills the merge page from partList. With three partitions: name combo "", P1..P3; part
	 * combos select the first and second; number combos list 1..3 and select 1 and 2.
	 */
	private void initMergePage() {
		if (mergePartNameCombo != null) {
			// Any exception while filling is swallowed, so the radio reset after the block still
			// runs.
			try {
				mergePartNameCombo.add("");
				for (String part : partList) {
					mergePartNameCombo.add(part);
				}
				mergePartNameCombo.select(0);

				int subPartCount = partList.size();
				mergePart1Combo.setItems(partList.toArray(new String[0]));
				mergePart1Combo.select(0);

				mergePart2Combo.setItems(partList.toArray(new String[0]));
				// With only one partition, both part combos select that same partition.
				mergePart2Combo.select(subPartCount > 1 ? 1 : 0);

				for (int i = 1; i <= subPartCount; i++) {
					mergeNum1Combo.add(String.valueOf(i));
					mergeNum2Combo.add(String.valueOf(i));
				}
				mergeNum1Combo.select(0);
				mergeNum2Combo.select(subPartCount > 1 ? 1 : 0);
			} catch (Exception ex) {
				;
			}
			// Applies the no-merge state, which disables every merge input.
			mergeNoneBtn.notifyListeners(SWT.Selection, null);
		}
	}

	private void initExchangePage() {
		if (exchangePartNameCombo != null) {
			// The leading empty item means "no exchange"; checkFields skips exchange validation
			// while it is selected.
			exchangePartNameCombo.add("");
			for (String part : partList) {
				exchangePartNameCombo.add(part);
			}
			exchangePartNameCombo.select(0);

			for (Schema schema : schemaList) {
				exchangeSchemaNameCombo.add(schema.getName());
			}
			// Preselects the schema named after the session user, then loads that schema's tables.
			exchangeSchemaNameCombo.setText(session.getUserName());
			updateTableCombo();

			// Applies the enablement for the empty partition choice, so the exchange inputs start
			// disabled.
			exchangePartNameCombo.notifyListeners(SWT.Selection, null);
		}
	}

	@Override
	protected void okPressed() {
		if (checkFields()) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.sub_table_manager_dialog.error_partitionmanage_fail"), t);
				return;
			}
			super.okPressed();
		}
	}

	/**
	 * Runs no validation itself; it passes the fields that the last checkFields call set.
	 */
	protected void service() {
		beforeService();
		// The same thirteen arguments, in the same order, as in buildDDL.
		tableDao.managerPartition(subTables.getTable(), addPartitionList, dropPartitionList, splitPartName,
				splitExpList, splitPartitionList, mergePartName, mergePart1, mergePart2, mergeByPart, exchangePartName,
				exchangeSchemaName, exchangeTableName);
	}

	/**
	 * Validates, then joins the DAO's statements, each followed by two line separators. It returns
	 * an empty string when validation fails, after the error dialog has been shown.
	 */
	protected String buildDDL() {
		if (checkFields()) {
			StringBuilder sql = new StringBuilder();
			List<String> sqlList = tableDao.buildPartitionManager(subTables.getTable(), addPartitionList,
					dropPartitionList, splitPartName, splitExpList, splitPartitionList, mergePartName, mergePart1,
					mergePart2, mergeByPart, exchangePartName, exchangeSchemaName, exchangeTableName);
			for (String tsql : sqlList) {
				sql.append(tsql);
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(StringUtil.LINE_SEPARATOR);
			}
			return sql.toString();
		}
		return "";
	}

	/**
	 * Copies input from each built page into the service fields, in page order. The first problem
	 * stops the check: it shows an error, switches pages with selectPage, selects or focuses the
	 * bad entry, and returns false.
	 */
	private boolean checkFields() {
		if (addTv != null) {
			// Rebuilt on every call, so rows removed since the last check are not sent.
			addPartitionList = new ArrayList<PartitionModel>();
			for (Object obj : addTv.getElements()) {
				PartitionModel model = (PartitionModel) obj;
				// Every row needs both a name and an expression, not only the selected rows
				// checked by the add button.
				if (StringUtil.isEmpty(model.getName()) || StringUtil.isEmpty(model.getExp())) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_nameandexpr_empty"));
					selectPage(0);
					addTv.selectElement(model);
					return false;
				}
				addPartitionList.add(model);
			}
		}

		if (dropChooseComp != null) {
			dropPartitionList = new ArrayList<String>();
			// The drop list stays empty when nothing was moved to the drop side.
			if (dropChooseComp.getElementsCount(false) > 0) {
				for (Object obj : dropChooseComp.getElements(false)) {
					dropPartitionList.add(obj.toString());
				}
			}
		}

		if (splitPartNameCombo != null) {
			// An empty name means no split, and the expression and partition checks below are
			// skipped.
			splitPartName = splitPartNameCombo.getText();
			if (StringUtil.isNotEmpty(splitPartName)) {
				if (splitExpTv.getElementCount() == 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_expr_empty"));
					selectPage(2);
					return false;
				}
				splitExpList = new ArrayList<String>();
				// Only the expression text of each row is kept; the partition rows are passed as
				// whole models.
				for (Object obj : splitExpTv.getElements()) {
					PartitionModel model = (PartitionModel) obj;
					if (StringUtil.isEmpty(model.getExp())) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_constexpr_empty"));
						selectPage(2);
						splitExpTv.selectElement(model);
						return false;
					}
					splitExpList.add(model.getExp());
				}

				splitPartitionList = new ArrayList<PartitionModel>();
				for (Object obj : splitTv.getElements()) {
					PartitionModel model = (PartitionModel) obj;
					if (StringUtil.isEmpty(model.getName())) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_partitionname_empty"));
						selectPage(2);
						splitTv.selectElement(model);
						return false;
					}
					splitPartitionList.add(model);
				}
			}
		}

		if (mergePartNameCombo != null) {
			// When no merge is chosen, mergePartName is set to an empty string instead of being
			// read.
			if (!mergeNoneBtn.getSelection()) {
				mergePartName = StringUtil.trimToEmpty(mergePartNameCombo.getText());
				if (StringUtil.isEmpty(mergePartName)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_newpartitionname_empty"));
					selectPage(3);
					mergePartNameCombo.setFocus();
					return false;
				}

				// By part sends two partition names. By range sends the selected numbers as
				// strings, for example "1" and "3".
				if (mergePartBtn.getSelection()) {
					mergeByPart = true;
					mergePart1 = StringUtil.trimToEmpty(mergePart1Combo.getText());
					mergePart2 = StringUtil.trimToEmpty(mergePart2Combo.getText());
				} else {
					mergeByPart = false;
					mergePart1 = StringUtil.trimToEmpty(mergeNum1Combo.getText());
					mergePart2 = StringUtil.trimToEmpty(mergeNum2Combo.getText());
				}
				// The message and the focus follow whichever combo is enabled, which tells which
				// merge style is active.
				if (StringUtil.isEmpty(mergePart1)) {
					SimpleMessageDialog.openError(
							getShell(),
							mergePart1Combo.isEnabled() ? Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_mergepart_empty")
									: Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_mergeno_empty"));
					selectPage(3);
					if (mergePart1Combo.isEnabled()) {
						mergePart1Combo.setFocus();
					} else {
						mergeNum1Combo.setFocus();
					}
					return false;
				}
				if (StringUtil.isEmpty(mergePart2)) {
					SimpleMessageDialog.openError(
							getShell(),
							mergePart2Combo.isEnabled() ? Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_mergepart_empty")
									: Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_mergeno_empty"));
					selectPage(3);
					if (mergePart2Combo.isEnabled()) {
						mergePart2Combo.setFocus();
					} else {
						mergeNum2Combo.setFocus();
					}
					return false;
				}
			} else {
				mergePartName = "";
			}
		}

		if (exchangePartNameCombo != null) {
			// An empty partition means no exchange. Otherwise the table name is required, while
			// the schema text is taken as it is.
			exchangePartName = exchangePartNameCombo.getText();
			if (StringUtil.isNotEmpty(exchangePartName)) {
				exchangeSchemaName = exchangeSchemaNameCombo.getText();
				exchangeTableName = exchangeTableNameCombo.getText();
				if (StringUtil.isEmpty(exchangeTableName)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.sub_table_manager_dialog.check_tablename_empty"));
					selectPage(4);
					exchangeTableNameCombo.setFocus();
					return false;
				}
			}
		}

		// Reached only when every built page passed its checks.
		return true;
	}
}
