/*
 * Shows a dialog for defining or editing a foreign key. It has two modes. In standalone mode the
 * key is created or modified in the database through the table DAO. In internal mode, used from
 * the table editor, OK only gathers the choices and exposes them through the getters and the
 * no-change flag. The constructor prepares tempFk, addPages builds the widgets, and initDialog
 * fills them from the DAOs or from the ConstraintModel. checkField reads the widgets back into
 * tempFk, the column arrays and the reference names, and okPressed, buildDDL and service then use
 * those values. Column choosers hold items as "name-(type)", and checkField strips them back to
 * bare names.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.item_choose.ItemChooseComposite;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 功能：数据库生成器配置外键页面
 *
 */
public class ForeignKeyDialog extends DialogEditorAdapter {

	/**
	 * 当前资源所属的Schema名称
	 */
	private Text schNameText;

	/**
	 * 当前资源所属的Table名称
	 */
	private Text tableNameText;

	/**
	 * 外键名
	 */
	private CaseTextViewer fkNameCaseText;

	/**
	 * 外键名
	 */
	private Text fkNameText;

	/**
	 * 外键列选择组件
	 */
	private ItemChooseComposite fkColumnsChooser;

	/**
	 * 引用Schema名称选择框
	 */
	private Combo refSchemaNameCombo;

	/**
	 * 引用Table名称选择框
	 */
	private Combo refTableNameCombo;

	/**
	 * 引用表的主键字段的选择组件
	 */
	private ItemChooseComposite refColumnsChooser;

	/**
	 * 外键级联更新按钮
	 */
	private Button updateButton;

	/**
	 * 外键级联更新选择框
	 */
	private Combo updateCombo;

	/**
	 * 外键级联删除按钮
	 */
	private Button deleteButton;

	/**
	 * 外键级联删除选择框
	 */
	private Combo deleteCombo;

	/**
	 * For creating index for fk
	 */
	private Button enableIndexButton;

	/**
	 * 待修改的外键
	 */
	private ForeignKey fk;

	/**
	 * 关联的外键临时对象，用于参数传递
	 */
	private ForeignKey tempFk;

	/**
	 * 关联的Schema对象
	 */
	private Schema schema;

	/**
	 * 关联的表对象
	 */
	private Table table;

	/**
	 * 主模式对象的访问接口
	 */
	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);

	/**
	 * 表对象的访问接口
	 */
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

	/**
	 * 外键字段名称的数组
	 */
	private String[] fkColumns;

	/**
	 * 引用表字段名称的数组
	 */
	private String[] refColumns;

	/**
	 * 引用模式的名称
	 */
	private String refSchemaName;

	/**
	 * 引用表的名称
	 */
	private String refTableName;

	/**
	 * Used only in internal modify mode, where the constructor fills it with the DDL built from
	 * the ConstraintModel's original values. okPressed compares freshly built DDL against it to
	 * decide noChange. In every other case it stays empty.
	 */
	private String createSQL = "";

	/**
	 * 没有变化时标记，主要用于表编辑器使用
	 */
	private boolean noChange = false;

	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * SQLColumn对象 组
	 */
	private SQLColumn[] sqlColumns;

	/**
	 * 外部约束Model
	 */
	private ConstraintModel consModel;

	/**
	 * Passed unchanged to every tabDao.getTableNames call that fills the reference table combo. It
	 * is static, so all dialog instances share the same list, which the static block fills once.
	 */
	private static List<Integer> excTableDbTypeList = new ArrayList<Integer>();

	static {
		excTableDbTypeList.add(7);
		excTableDbTypeList.add(9);
		excTableDbTypeList.add(12);
	}

	/**
	 * 构造方法
	 * @param fk 关联的外键
	 */
	public ForeignKeyDialog(ForeignKey fk, int actionType) {
		super();
		// Saved so the init methods and widget listeners can restore this session with
		// SessionContext.setCurrentSession before calling the DAOs.
		this.session = SessionContext.currentSession();
		this.fk = fk;
		this.actionType = actionType;
		this.table = fk.getTable();
		this.schema = table.getSchema();

		// actionType 1 is the create path, since service calls createForeignKey for it, and the
		// dialog then edits fk directly. Other types work on a copy holding only id, name and
		// table. This keeps edits off fk until resetForeignKey copies them back after a successful
		// doService.
		if (actionType == 1) {
			tempFk = fk;
		} else {
			tempFk = new ForeignKey();
			tempFk.setId(fk.getId());
			tempFk.setName(fk.getName());
			tempFk.setTable(fk.getTable());
		}
	}

	/**
	 * 表编辑器组内模式的构造方法
	 * @param consModel 外键组件
	 * @param tableName 表名
	 * @param sqlColumns 表字段
	 * @param actionType 行为
	 */
	public ForeignKeyDialog(ConstraintModel consModel, String tableName, SQLColumn[] sqlColumns, int actionType) {
		super();
		// Internal mode skips the DDL page, uses its own title, and does no database work on OK.
		this.internal = true;
		this.consModel = consModel;
		this.tableName = tableName;
		this.sqlColumns = sqlColumns;
		this.actionType = actionType;
		this.fk = consModel.getFk();
		this.table = fk.getTable();
		this.schema = table.getSchema();

		if (actionType == 1) {
			tempFk = fk;
		} else {
			tempFk = new ForeignKey();
			tempFk.setId(fk.getId());
			tempFk.setName(fk.getName());
			tempFk.setTable(fk.getTable());
			// Baseline DDL built from the key's current columns and reference as held by the
			// ConstraintModel. okPressed compares against it later to detect an unchanged key.
			createSQL = tabDao.buildForeignKeyCreateDDL(fk, schema.getName(), table.getName(),
					consModel.getFkColumns(), consModel.getFkRefSchemaName(), consModel.getFkRefTableName(),
					consModel.getFkRefColumns());
		}
	}

	public String getTitleText() {
		// Only the internal mode overrides the inherited title.
		if (internal) {
			return Messages.getMessage("manager.dialog.foreign_key_dialog.title.configure_foreign_key");
		}
		return super.getTitleText();
	}

	protected String getDatabaseObjectName() {
		return fk.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.foreign_key");
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.FOREIGN_KEY);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.FkDialog";
	}

	protected boolean isUseDialog() {
		return true;
	}

	/**
	 * 加载所有页面
	 */
	protected void addPages() {
		// The DDL page is added only in standalone mode. In internal mode, buildDDL is reached
		// only if the base class calls it some other way.
		addGeneralPage();
		if (!internal) {
			addDDLPage();
		}
	}

	/**
	 * 加载常规页面
	 */
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.foreign_key_dialog.page_general"));
		// The cast requires the page composite returned by newPage to have a GridLayout; any other
		// layout would throw ClassCastException here.
		GridLayout rootGl = (GridLayout) rootComposite.getLayout();
		rootGl.numColumns = 1;
		rootGl.makeColumnsEqualWidth = true;

		// This one GridData object is shared by comp1 and the three text fields in that block.
		// Later blocks create a new GridData before reassigning gd, so those widgets are not
		// affected.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		GridLayout gl = new GridLayout(2, false);
		Composite comp1 = new Composite(rootComposite, SWT.NONE);
		comp1.setLayoutData(gd);
		comp1.setLayout(gl);

		Label schNameLabel = new Label(comp1, SWT.NONE);
		schNameLabel.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.schema"));
		schNameText = new Text(comp1, SWT.READ_ONLY | SWT.BORDER);
		schNameText.setLayoutData(gd);

		Label tableNameLabel = new Label(comp1, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.table"));
		tableNameText = new Text(comp1, SWT.READ_ONLY | SWT.BORDER);
		tableNameText.setLayoutData(gd);

		Label fkNameLabel = new Label(comp1, SWT.NONE);
		fkNameLabel.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.foreign_key_name"));
		fkNameCaseText = new CaseTextViewer(comp1, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		fkNameText = fkNameCaseText.getControl();
		fkNameText.setLayoutData(gd);

		// Focus starts on the name field because it is the only editable text on the first row.
		fkNameText.setFocus();

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gl = new GridLayout(1, false);
		Group comp2 = new Group(rootComposite, SWT.NONE);
		comp2.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.group.foreign_key_column_choose"));
		comp2.setLayoutData(gd);
		comp2.setLayout(gl);

		// Holds the owning table's columns. checkField reads the chosen side with getItems(false).
		fkColumnsChooser = new ItemChooseComposite(comp2, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		fkColumnsChooser.setLayoutData(gd);

		Group comp3 = new Group(rootComposite, SWT.NONE);
		comp3.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.group.reference_column_choose"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp3.setLayoutData(gd);
		gl = new GridLayout(2, false);
		comp3.setLayout(gl);

		Label refSchemaNameLabel = new Label(comp3, SWT.LEFT);
		refSchemaNameLabel.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.reference_schema"));
		refSchemaNameCombo = new Combo(comp3, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		refSchemaNameCombo.setLayoutData(gd);

		Label refTableNameLabel = new Label(comp3, SWT.LEFT);
		refTableNameLabel.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.reference_table"));
		refTableNameCombo = new Combo(comp3, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		refTableNameCombo.setLayoutData(gd);

		refColumnsChooser = new ItemChooseComposite(comp3, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		refColumnsChooser.setLayoutData(gd);

		Group comp4 = new Group(rootComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumHeight = 80;
		comp4.setLayoutData(gd);
		comp4.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.group.cascade_option"));
		// Twenty equal-width columns, so each check box and its combo fill narrow cells from the
		// left of the group.
		comp4.setLayout(new GridLayout(20, true));

		updateButton = new Button(comp4, SWT.CHECK);
		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		updateButton.setLayoutData(gd);
		updateButton.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.on_update"));
		updateCombo = new Combo(comp4, SWT.READ_ONLY | SWT.BORDER);

		deleteButton = new Button(comp4, SWT.CHECK);
		// Reuses the right-aligned GridData from updateButton, so both check boxes share one
		// layout data object.
		deleteButton.setLayoutData(gd);
		deleteButton.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.on_delete"));
		deleteCombo = new Combo(comp4, SWT.READ_ONLY | SWT.BORDER);

		// Both combos start on their first item and disabled. The listeners below tie each combo's
		// enabled state to its check box, and checkField reads a combo's index only when its box
		// is ticked.
		updateCombo.setItems(Property.UPDATE_ACTIONS);
		deleteCombo.setItems(Property.DELETE_ACTIONS);
		updateCombo.select(0);
		deleteCombo.select(0);
		updateCombo.setEnabled(false);
		deleteCombo.setEnabled(false);

		Group comp5 = new Group(rootComposite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumHeight = 80;
		comp5.setLayoutData(gd);
		comp5.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.group.index_option"));
		comp5.setLayout(new GridLayout(20, true));

		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		enableIndexButton = new Button(comp5, SWT.CHECK);
		enableIndexButton.setLayoutData(gd);
		enableIndexButton.setText(Messages.getMessage("manager.dialog.foreign_key_dialog.label.enable_index"));

		// Changing the reference schema reloads that schema's tables and selects the first one.
		refSchemaNameCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SessionContext.setCurrentSession(session);
				String schemaName = refSchemaNameCombo.getItem(refSchemaNameCombo.getSelectionIndex());
				List<String> nameList = tabDao.getTableNames(schemaName, 2,
						excTableDbTypeList);

				initRefTableNameCombo(nameList);
				refTableNameCombo.select(0);
				// A programmatic select does not fire SWT selection listeners, so the event is
				// sent by hand. This makes the reference column list follow the new table.
				refTableNameCombo.notifyListeners(SWT.Selection, new Event());
			}
		});

		refTableNameCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SessionContext.setCurrentSession(session);
				int index = refTableNameCombo.getSelectionIndex();
				// A negative index means the schema has no listed tables, so the reference chooser
				// is emptied instead of querying the DAO.
				if (index < 0) {
					refColumnsChooser.setItems(new String[0], true);
					refColumnsChooser.removeAll(false);
					return;
				}
				String tableName = refTableNameCombo.getItem(index);
				// Only the primary key columns of the chosen reference table are offered. They are
				// loaded with ref=true and right=false, so any earlier choice is cleared.
				List<List<String>> columns = tabDao.getPrimaryKeyColumnsWithType(
						refSchemaNameCombo.getItem(refSchemaNameCombo.getSelectionIndex()), tableName);
				initColumnChooser(columns, true, false);
			}
		});

		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateCombo.setEnabled(updateButton.getSelection());
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteCombo.setEnabled(deleteButton.getSelection());
			}
		});
	}

	protected void initDialog() {
		// The base initialisation runs first, and only then are the widgets built by addPages
		// filled.
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		// Internal mode takes the table name and columns from the table editor's in-memory data,
		// and on modify also takes the key's columns and reference from the ConstraintModel,
		// instead of reading them from the database.
		if (internal) {
			schNameText.setText(table.getSchema().getName());
			tableNameText.setText(tableName);

			if (actionType == 1) {
				initGeneralPageForNew(getColumnList(sqlColumns));
			} else {
				initGeneralPageForModify(Arrays.asList(consModel.getFkColumns()), getColumnList(sqlColumns),
						Arrays.asList(consModel.getFkRefSchemaName(), consModel.getFkRefTableName()),
						Arrays.asList(consModel.getFkRefColumns()), true);
			}

		} else {
			schNameText.setText(table.getSchema().getName());
			tableNameText.setText(table.getName());
			if (actionType == 1) {
				initGeneralPageForNew(null);
			} else {
				// Passing nulls makes initGeneralPageForModify load every piece (columns,
				// reference table, reference columns) from the DAO. Passing false makes the name
				// read-only.
				initGeneralPageForModify(null, null, null, null, false);
			}
		}
	}

	/**
	 * 创建外健页面 初始化字段等内容
	 */
	private void initGeneralPageForNew(List<List<String>> columnList) {
		SessionContext.setCurrentSession(session);
		// A null list means standalone mode, so the owning table's columns are read from the
		// database.
		if (columnList == null) {
			initColumnChooser(tabDao.getColumnNamesWithType(table), false, false);
		} else {
			initColumnChooser(columnList, false, false);
		}
		initRefSchemaNameCombo(schDao.getSchemaNames());
		// A new key defaults to referencing a table in its own schema.
		refSchemaNameCombo.select(refSchemaNameCombo.indexOf(schema.getName()));
		List<String> tableList = tabDao.getTableNames(schema.getName(), 2, excTableDbTypeList);
		initRefTableNameCombo(tableList);
		refTableNameCombo.select(0);
		initColumnChooser(tabDao.getPrimaryKeyColumnsWithType(schema.getName(), refTableNameCombo.getText()), true,
				false);
	}

	/**
	 * 初始化列盒子
	 * @param columns 列
	 * @param ref 是否为引用列
	 * @param right 列表框是在右侧 不是false 即在左侧
	 */
	private void initColumnChooser(List<List<String>> columns, boolean ref, boolean right) {
		// Each inner list is [name, type]. For example, ["DEPT_ID", "INTEGER"] becomes
		// "DEPT_ID-(INTEGER)". checkField later cuts at the first "-(" to recover "DEPT_ID".
		String[] items = new String[columns.size()];
		for (int i = 0; i < items.length; i++) {
			List<String> column = columns.get(i);
			items[i] = column.get(0) + "-(" + column.get(1) + ")";
		}
		if (ref) {
			// With right=false, setItems receives true and then removeAll(false) runs, which is
			// how the choosers start with nothing chosen. The modify path calls the false variant
			// first and the true variant second for the already-chosen columns. Reversing that
			// order would run removeAll(false) last.
			refColumnsChooser.setItems(items, !right);
			if (!right) {
				refColumnsChooser.removeAll(false);
			}
		} else {
			fkColumnsChooser.setItems(items, !right);
			if (!right) {
				fkColumnsChooser.removeAll(false);
			}
		}
	}

	private void initRefSchemaNameCombo(List<String> nameList) {
		// Combo.setItems needs an array, so the name list is copied into one in order.
		String[] schNames = new String[nameList.size()];
		for (int i = 0; i < schNames.length; i++) {
			schNames[i] = nameList.get(i);
		}
		refSchemaNameCombo.setItems(schNames);
	}

	/**
	 * 初始化参照表名
	 */
	private void initRefTableNameCombo(List<String> nameList) {
		String[] tabNames = new String[nameList.size()];
		for (int i = 0; i < tabNames.length; i++) {
			tabNames[i] = nameList.get(i);
		}
		refTableNameCombo.setItems(tabNames);
	}

	/**
	 * 编辑外健
	 */
	private void initGeneralPageForModify(List<String> fkColumnNames, List<List<String>> columns,
	                                      List<String> refSchemaTableName, List<String> refPkColumnNames, boolean editable) {
		SessionContext.setCurrentSession(session);
		// The name is editable only in internal mode. A standalone modify shows it read-only,
		// though resetForeignKey still copies tempFk's name back.
		fkNameText.setText(fk.getName());
		fkNameText.setEditable(editable);
		// 初始化字段
		if (fkColumnNames == null) {
			fkColumnNames = tabDao.getForeignKeyColumnNames(fk);
		}
		if (columns == null) {
			columns = tabDao.getColumnNamesWithType(table);
		}
		List<List<String>> fkColumns = new ArrayList<List<String>>(); // 子表中需要的字段
		List<List<String>> unFkColumns = new ArrayList<List<String>>(); // 子表中可选的字段

		// Splits the table's columns by exact name match against the key's columns. For example,
		// columns ID, DEPT_ID, NAME with key columns [DEPT_ID] give chosen [DEPT_ID] and available
		// [ID, NAME].
		for (List<String> column : columns) {
			String fkColumnName = column.get(0);
			if (fkColumnNames.contains(fkColumnName)) {
				fkColumns.add(column);
			} else {
				unFkColumns.add(column);
			}
		}

		initColumnChooser(unFkColumns, false, false);
		initColumnChooser(fkColumns, false, true);

		// 初始化外键
		if (refSchemaTableName == null) {
			// The reference is read from the database only when the caller gave none. It is stored
			// as a two-element list of schema name and table name, which the lines below index as
			// 0 and 1.
			Table refTable = tabDao.getForeignKeyRefTable(fk);
			refSchemaTableName = new ArrayList<String>();
			refSchemaTableName.add(refTable.getSchemaName());
			refSchemaTableName.add(refTable.getName());
		}
		initRefSchemaNameCombo(schDao.getSchemaNames());
		refSchemaNameCombo.select(refSchemaNameCombo.indexOf(refSchemaTableName.get(0)));
		initRefTableNameCombo(tabDao.getTableNames(refSchemaTableName.get(0), 2, excTableDbTypeList));
		// As with the new-key path, these selections fire no listener, so the reference columns
		// are loaded explicitly next.
		refTableNameCombo.select(refTableNameCombo.indexOf(refSchemaTableName.get(1)));

		// 初始化主键字段
		if (refPkColumnNames == null) {
			refPkColumnNames = tabDao.getForeignKeyRefColumnNames(fk);
		}
		List<List<String>> pkColumns = tabDao.getPrimaryKeyColumnsWithType(refSchemaTableName.get(0),
				refSchemaTableName.get(1));
		List<List<String>> refPkColumns = new ArrayList<List<String>>(); // 父表中需要的字段即已选中的字段
		List<List<String>> unRefPkColumns = new ArrayList<List<String>>(); // 父表中可选的字段

		// Same split as for the child columns: primary key columns already referenced by the key
		// go to the chosen side, and the rest stay available.
		for (List<String> pkColumn : pkColumns) {
			String pkColumnName = pkColumn.get(0);
			if (refPkColumnNames.contains(pkColumnName)) {
				refPkColumns.add(pkColumn);
			} else {
				unRefPkColumns.add(pkColumn);
			}
		}
		initColumnChooser(unRefPkColumns, true, false);
		initColumnChooser(refPkColumns, true, true);

		// 初始化更新和删除动作
		if (fk.isUpdateRef()) {
			updateButton.setSelection(true);
			updateCombo.setEnabled(true);
			// The boolean selects the update-action name set (true) or the delete-action name set
			// (false), matching the items each combo was filled with.
			updateCombo.select(updateCombo.indexOf(Property.getForeignKeyActionName(fk.getUpdateAction(), true)));
		}
		if (fk.isDeleteRef()) {
			deleteButton.setSelection(true);
			deleteCombo.setEnabled(true);
			deleteCombo.select(deleteCombo.indexOf(Property.getForeignKeyActionName(fk.getDeleteAction(), false)));
		}
		enableIndexButton.setSelection(fk.isEnableIndex());
	}

	public boolean isNoChange() {
		// True only after OK in internal modify mode when the regenerated DDL equals createSQL.
		return noChange;
	}

	protected void okPressed() {
		// checkField fills tempFk, the column arrays and the reference names that every branch
		// below relies on. On failure the dialog stays open.
		if (!checkField(true)) {
			return;
		}
		if (internal) {
			// A throwaway Schema and Table carry only the reference names the DDL builder needs.
			Schema tmpSchema = new Schema();
			Table tmpTable = new Table();
			tmpSchema.setName(refSchemaName);
			tmpTable.setName(refTableName);
			tmpTable.setSchema(tmpSchema);
			String newCreateSQL = tabDao.buildForeignKeyCreateDDL(tempFk, table, fkColumns, tmpTable, refColumns);
			// Only the modify type can be flagged unchanged. A newly created key always counts as
			// a change.
			if (2 == actionType
					&& StringUtil.equals(newCreateSQL, createSQL)) {
				noChange = true;
			}
			super.okPressed();
		} else {
			// A non-null result means the database operation failed. The message chosen depends on
			// whether this was a create or a modify, and the dialog stays open.
			Throwable t = doService();
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.foreign_key_dialog.error.foreign_key_create_fail"), t);
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.foreign_key_dialog.error.foreign_key_modify_fail"), t);
				}
				return;
			}
			if (actionType == 2) {
				// After a successful modify, the edited name, actions and index flag are copied
				// onto fk. For a create, tempFk already is fk, so nothing needs copying.
				resetForeignKey();
			}
			super.okPressed();
		}
	}

	protected void service() {
		beforeService();
		Schema tmpSchema = new Schema();
		Table tmpTable = new Table();
		tmpSchema.setName(refSchemaName);
		tmpTable.setName(refTableName);
		tmpTable.setSchema(tmpSchema);
		// Before creating, the quoting preference is stamped on the key, matching how buildDDL
		// previews the same statement.
		if (actionType == 1) {
			tempFk.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			tabDao.createForeignKey(tempFk, table, fkColumns, tmpTable, refColumns);
		} else {
			// The original fk is passed along with the edited copy so the DAO receives both the
			// old and the new state.
			tabDao.modifyForeignKey(tempFk, fkColumns, tmpTable, refColumns, fk);
		}
	}

	protected String buildDDL() {
		// When validation fails, an error dialog is shown by checkField and an empty string is
		// returned as the DDL text.
		if (checkField(true)) {
			Schema tmpSchema = new Schema();
			Table tmpTable = new Table();
			tmpSchema.setName(refSchemaName);
			tmpTable.setName(refTableName);
			tmpTable.setSchema(tmpSchema);
			if (actionType == 1) {
				tempFk.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				return tabDao.buildForeignKeyCreateDDL(tempFk, table, fkColumns, tmpTable, refColumns);
			} else {
				return tabDao.buildForeignKeyModifyDDL(tempFk, fkColumns, tmpTable, refColumns, fk);
			}
		}
		return "";
	}

	/**
	 * Copies the widget state into tempFk and the fields read by the getters. When check is true,
	 * it first rejects column counts that are zero or that differ between the two sides.
	 */
	private boolean checkField(boolean check) {
		// 设置基本信息
		String name = StringUtil.trimToEmpty(fkNameText.getText());
		tempFk.setName(name);

		// 设置抽取Columns等信息
		fkColumns = fkColumnsChooser.getItems(false);
		refColumns = refColumnsChooser.getItems(false);
		// 字段
		for (int i = 0; i < fkColumns.length; i++) {
			// Strips the type suffix, for example "DEPT_ID-(INTEGER)" becomes "DEPT_ID".
			fkColumns[i] = fkColumns[i].substring(0, fkColumns[i].indexOf("-("));
		}
		for (int i = 0; i < refColumns.length; i++) {
			refColumns[i] = refColumns[i].substring(0, refColumns[i].indexOf("-("));
		}

		if (check) {
			// Two key columns against one reference column, or none chosen, are rejected. The
			// early return leaves the reference names and actions unchanged from any earlier call,
			// although the column arrays have already been overwritten.
			if (fkColumns.length != refColumns.length || fkColumns.length == 0) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.foreign_key_dialog.error.column_set_fail"));
				selectPage(0);
				fkColumnsChooser.setFocus();

				return false;

			}
		}

		refSchemaName = refSchemaNameCombo.getText();
		refTableName = refTableNameCombo.getText();
		if (updateButton.getSelection()) {
			int action = 0;
			// The combo index maps positionally: 0 is CASCADE, 1 is SET_NULL and 2 is SET_DEFAULT.
			// Any other index leaves the action at 0.
			switch (updateCombo.getSelectionIndex()) {
				case 0:
					action = ForeignKey.CASCADE;
					break;
				case 1:
					action = ForeignKey.SET_NULL;
					break;
				case 2:
					action = ForeignKey.SET_DEFAULT;
					break;
			}
			tempFk.setUpdateAction(action);
		} else {
			// An unticked box means NO_ACTION whatever the combo shows.
			tempFk.setUpdateAction(ForeignKey.NO_ACTION);
		}

		if (deleteButton.getSelection()) {
			int action = 0;
			switch (deleteCombo.getSelectionIndex()) {
				case 0:
					action = ForeignKey.CASCADE;
					break;
				case 1:
					action = ForeignKey.SET_NULL;
					break;
				case 2:
					action = ForeignKey.SET_DEFAULT;
					break;
			}
			tempFk.setDeleteAction(action);
		} else {
			tempFk.setDeleteAction(ForeignKey.NO_ACTION);
		}
		tempFk.setEnableIndex(enableIndexButton.getSelection());

		return true;
	}

	/**
	 * Copies only the name, the two actions and the index flag onto fk. Columns and reference
	 * table are not copied.
	 */
	private void resetForeignKey() {
		fk.setName(tempFk.getName());
		fk.setUpdateAction(tempFk.getUpdateAction());
		fk.setDeleteAction(tempFk.getDeleteAction());
		fk.setEnableIndex(tempFk.isEnableIndex());
	}

	private List<List<String>> getColumnList(SQLColumn[] sqlColumns) {
		// Builds [name, type name] pairs in the same shape as the DAO's column lists, so
		// initColumnChooser and the modify split can use either source.
		List<List<String>> columnList = new ArrayList<List<String>>();
		for (SQLColumn sqlColumn : sqlColumns) {
			List<String> colList = new ArrayList<String>();
			colList.clear();
			colList.add(sqlColumn.getName());
			colList.add(sqlColumn.getTypeName());
			columnList.add(colList);
		}
		return columnList;
	}

	/**
	 * In create mode this is the same object as fk. Otherwise it is the edited copy filled by
	 * checkField.
	 */
	public ForeignKey getTempFk() {
		return tempFk;
	}

	/**
	 * Null until checkField has run, and then holds bare column names without the type suffix.
	 */
	public String[] getFkColumns() {
		return fkColumns;
	}

	public String[] getRefColumns() {
		return refColumns;
	}

	public String getRefSchemaName() {
		// Null until checkField has passed its column check. The value is taken from the combo
		// text at that time.
		return refSchemaName;
	}

	public String getRefTableName() {
		return refTableName;
	}

}
