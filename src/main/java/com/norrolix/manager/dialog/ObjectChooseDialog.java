/*
 * A modal dialog lets the user tick database objects of one schema, with one tab per object kind
 * whose bit is set in objTypeSymbol. createDialogArea adds the tabs in a fixed order through
 * createItem, and each tab gets a schema combo, a refresh button, a filter field, a checkbox table
 * and a select-all button. resetObjects asks the matching DAO for names, wraps each in a
 * QueryObject and stores them in that kind's list field. The filter listener, the select-all
 * button and okPressed all read those list fields. The check-state listener writes each UI tick
 * back to its QueryObject. okPressed gathers every checked object from every list into
 * queryObjects, which getQueryObject returns after the dialog closes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 对象选择对话框
 */
public class ObjectChooseDialog extends AbstractDialog {
	/**
	 * 对象类型:表
	 */
	public static final int OBJ_TYPE_TABLE = 1;
	/**
	 * 对象类型:视图
	 */
	public static final int OBJ_TYPE_VIEW = 2;
	/**
	 * 对象类型:过程
	 */
	public static final int OBJ_TYPE_PROCEDURE = 4;
	/**
	 * 对象类型:函数
	 */
	public static final int OBJ_TYPE_FUNCTION = 8;
	/**
	 * 对象类型:包
	 */
	public static final int OBJ_TYPE_PACKAGE = 16;
	/**
	 * 对象类型:类
	 */
	public static final int OBJ_TYPE_CLASS = 32;
	/**
	 * 对象类型:触发器
	 */
	public static final int OBJ_TYPE_TRIGGER = 64;
	/**
	 * 对象类型:用户类型
	 */
	public static final int OBJ_TYPE_TYPE = 128;

	/**
	 * Localized names are read once, when the class is loaded. Each is used as a tab title and
	 * passed to every QueryObject of that kind.
	 */
	public static final String OBJ_TYPE_NAME_TABLE = Messages
			.getMessage("manager.dialog.object_choose_dialog.table");
	public static final String OBJ_TYPE_NAME_VIEW = Messages
			.getMessage("manager.dialog.object_choose_dialog.view");
	public static final String OBJ_TYPE_NAME_PROCEDURE = Messages
			.getMessage("manager.dialog.object_choose_dialog.procedure");
	public static final String OBJ_TYPE_NAME_FUNCTION = Messages
			.getMessage("manager.dialog.object_choose_dialog.function");
	public static final String OBJ_TYPE_NAME_PACKAGE = Messages
			.getMessage("manager.dialog.object_choose_dialog.package");
	public static final String OBJ_TYPE_NAME_CLASS = Messages
			.getMessage("manager.dialog.object_choose_dialog.class");
	public static final String OBJ_TYPE_NAME_TRIGGER = Messages
			.getMessage("manager.dialog.object_choose_dialog.tirgger");
	public static final String OBJ_TYPE_NAME_TYPE = Messages
			.getMessage("manager.dialog.object_choose_dialog.type");

	/**
	 * 对象类型符号：显示支持的对象类型 用“|”连接
	 */
	private int objTypeSymbol = OBJ_TYPE_TABLE | OBJ_TYPE_VIEW;
	/**
	 * 对象符号：用户的初始输入 用于过滤
	 */
	private String objSymbol = "";

	/**
	 * 查询对象,供返回
	 */
	private QueryObject[] queryObjects;
	/**
	 * 会话
	 */
	private Session session;

	/**
	 * Each list backs one tab and stays null until resetObjects loads that tab with a non-empty
	 * schema. A reload replaces the list with a new one, so ticks made before a schema change or
	 * refresh are not kept.
	 */
	private List<QueryObject> tableQueryObjectList;
	private List<QueryObject> viewQueryObjectList;
	private List<QueryObject> procedureQueryObjectList;
	private List<QueryObject> functionQueryObjectList;
	private List<QueryObject> packageQueryObjectList;
	private List<QueryObject> classQueryObjectList;
	private List<QueryObject> triggerQueryObjectList;
	private List<QueryObject> typeQueryObjectList;
	/**
	 * Schema接口
	 */
	private ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
	/**
	 * Table接口
	 */
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	/**
	 * View接口
	 */
	private IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
	/**
	 * 存储过程 函数 接口
	 */
	private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
	
	/**
	 * 包 类 接口
	 */
	private IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
	/**
	 * 触发器 接口
	 */
	private ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
	/**
	 * 类型 接口
	 */
	private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);

	/**
	 * 构造器
	 * 
	 * @param parent
	 * @param session
	 */
	public ObjectChooseDialog(Shell parent, Session session) {
		// Default mask 1 | 2 = 3, so only the table and view tabs are built.
		this(parent, session, OBJ_TYPE_TABLE | OBJ_TYPE_VIEW);
	}

	/**
	 * 构造器
	 * 
	 * @param parent
	 * @param session
	 * @param objTypeSymbol
	 */
	public ObjectChooseDialog(Shell parent, Session session, int objTypeSymbol) {
		// objSymbol keeps its empty default here, so no initial filter is applied.
		super(parent);
		this.session = session;
		this.objTypeSymbol = objTypeSymbol;
	}

	/**
	 * 构造器
	 * 
	 * @param parent
	 * @param session
	 * @param objTypeSymbol
	 * @param objSymbol
	 */
	public ObjectChooseDialog(Shell parent, Session session, int objTypeSymbol,
			String objSymbol) {
		super(parent);
		this.session = session;
		this.objTypeSymbol = objTypeSymbol;
		// A non-empty value is later typed into each tab's filter field to pre-filter the objects.
		this.objSymbol = StringUtil.trimToEmpty(objSymbol);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages
				.getMessage("manager.dialog.object_choose_dialog.title.object_choose"));
		// Fixed size; gd.widthHint in createItem is 440, slightly narrower than this 450 width.
		newShell.setSize(450, 550);
		newShell.setImage(ImageFactory.getImage(Images.OBJECT_CHOOSE));
	}

	protected boolean isModalDialog() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(4, false);
		comp.setLayout(gl);
		CTabFolder folder = new CTabFolder(comp, SWT.TOP | SWT.MULTI | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 4,
				1);
		folder.setLayoutData(gd);

		// Each bit is tested on its own, so any combination works, and tabs always appear in this
		// order. For example, 4 | 8 = 12 gives a procedure tab and then a function tab.
		if ((objTypeSymbol & OBJ_TYPE_TABLE) != 0) {
			createTableItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_VIEW) != 0) {
			createViewItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_PROCEDURE) != 0) {
			createProcedureItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_FUNCTION) != 0) {
			createFunctionItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_PACKAGE) != 0) {
			createPackageItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_CLASS) != 0) {
			createClassItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_TRIGGER) != 0) {
			createTriggerItem(folder);
		}
		if ((objTypeSymbol & OBJ_TYPE_TYPE) != 0) {
			createTypeItem(folder);
		}
		//设置默认选中第一个item
		folder.setSelection(0);

		return comp;
	}

	/**
	 * 创建Table child页
	 * 
	 * @param folder
	 */
	private void createTableItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_TABLE);
	}

	/**
	 * 创建View child页
	 * 
	 * @param folder
	 */
	private void createViewItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_VIEW);
	}

	/**
	 * 创建存储过程child页
	 * 
	 * @param folder
	 */
	private void createProcedureItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_PROCEDURE);
	}

	/**
	 * 创建函数child页
	 * 
	 * @param folder
	 */
	private void createFunctionItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_FUNCTION);
	}
	/**
	 * 创建包child页
	 * 
	 * @param folder
	 */
	private void createPackageItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_PACKAGE);
	}
	/**
	 * 创建类child页
	 * 
	 * @param folder
	 */
	private void createClassItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_CLASS);
	}
	/**
	 * 创建触发器child页
	 * 
	 * @param folder
	 */
	private void createTriggerItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_TRIGGER);
	}
	/**
	 * 创建类型child页
	 * 
	 * @param folder
	 */
	private void createTypeItem(CTabFolder folder) {
		createItem(folder, OBJ_TYPE_TYPE);
	}

	/**
	 * 按对象类型创建child页
	 * 
	 * @param folder
	 * @param type
	 */
	private void createItem(CTabFolder folder, int type) {
		// Builds one tab and all of its widgets and listeners. For an unknown type the tab keeps
		// empty text, a null image, and a table with no headers set.
		CTabItem item = new CTabItem(folder, SWT.NULL);
		String itemText = "";
		Image itemImage = null;

		switch (type) {
		case OBJ_TYPE_TABLE:
			itemImage = ImageFactory.getImage(Images.TABLE);
			itemText = OBJ_TYPE_NAME_TABLE;
			break;
		case OBJ_TYPE_VIEW:
			itemImage = ImageFactory.getImage(Images.VIEW);
			itemText = OBJ_TYPE_NAME_VIEW;
			break;
		case OBJ_TYPE_PROCEDURE:
			itemImage = ImageFactory.getImage(Images.PROCEDURE);
			itemText = OBJ_TYPE_NAME_PROCEDURE;
			break;
		case OBJ_TYPE_FUNCTION:
			itemImage = ImageFactory.getImage(Images.FUNCTION);
			itemText = OBJ_TYPE_NAME_FUNCTION;
			break;
		case OBJ_TYPE_PACKAGE:
			itemImage = ImageFactory.getImage(Images.PACKAGE);
			itemText = OBJ_TYPE_NAME_PACKAGE;
			break;
		case OBJ_TYPE_CLASS:
			itemImage = ImageFactory.getImage(Images.CLASS);
			itemText = OBJ_TYPE_NAME_CLASS;
			break;
		case OBJ_TYPE_TRIGGER:
			itemImage = ImageFactory.getImage(Images.TRIGGER);
			itemText = OBJ_TYPE_NAME_TRIGGER;
			break;
		case OBJ_TYPE_TYPE:
			itemImage = ImageFactory.getImage(Images.TYPE);
			itemText = OBJ_TYPE_NAME_TYPE;
			break;
		default:
			break;
		}

		item.setImage(itemImage);
		item.setText(itemText);

		// A three-column grid: label, combo and refresh on row one; label and filter spanning two
		// columns on row two; the table spanning all three on row three; a spacer and the
		// select-all button on row four.
		Composite comp = new Composite(folder, SWT.NULL);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 440;
		comp.setLayoutData(gd);

		GridLayout gl = new GridLayout(3, false);
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);

		Label schemaLabel = new Label(comp, SWT.NULL);
		// 方案：
		schemaLabel.setText(Messages
				.getMessage("manager.dialog.object_choose_dialog.label.schema"));
		final Combo schemaCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		schemaCombo.setLayoutData(gd);
		// 刷新
		final Button refreshBtn = new Button(comp, SWT.PUSH);
		refreshBtn
				.setText(Messages
						.getMessage("manager.dialog.object_choose_dialog.button.refresh"));

		Label filterLabel = new Label(comp, SWT.NULL);
		// 过滤搜索：
		filterLabel
				.setText(Messages
						.getMessage("manager.dialog.object_choose_dialog.label.filter"));
		final Text filterText = new Text(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
		filterText.setLayoutData(gd);

		final ObjectChooseTableViewer objectTv = new ObjectChooseTableViewer(
				comp, type);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
		objectTv.getTable().setLayoutData(gd);

		// The empty label fills the first two columns so the select-all button sits in the third,
		// right-hand column.
		new Label(comp, SWT.NULL)
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
						false, 2, 1));

		final Button selectAllBtn = new Button(comp, SWT.PUSH);
		// 全选
		selectAllBtn
				.setText(Messages
						.getMessage("manager.dialog.object_choose_dialog.button.select_all"));

		// The tab starts with the session's user name as its schema. If that name is not in the
		// combo, the combo shows the first schema, but the objects are still loaded for the
		// user-name schema rather than the combo's text.
		item.setControl(comp);

		// 初始化方案
		resetSchemas(session.getUserName(), schemaCombo);
		// 初始化对象
		resetObjects(session.getUserName(), objectTv);

		// Choosing another schema reloads this tab's objects and replaces this kind's list.
		// Objects ticked under the old schema are dropped from what okPressed returns.
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ObjectChooseDialog.this.resetObjects(schemaCombo.getText(),
						objectTv);
			}
		});

		// Refresh re-reads the schema names while trying to keep the current selection, falling
		// back to index 0 if it has gone. It then reloads objects for whatever the combo shows
		// afterwards.
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ObjectChooseDialog.this.resetSchemas(schemaCombo.getText(),
						schemaCombo);
				ObjectChooseDialog.this.resetObjects(schemaCombo.getText(),
						objectTv);
			}
		});

		// Filtering runs on key release and rebuilds the rows from the kind's full list rather
		// than the rows now shown. Because of this, deleting filter characters brings hidden
		// objects back.
		filterText.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				List<QueryObject> queryObjectList = null;
				switch (objectTv.getType()) {
				case OBJ_TYPE_TABLE:
					queryObjectList = tableQueryObjectList;
					break;
				case OBJ_TYPE_VIEW:
					queryObjectList = viewQueryObjectList;
					break;
				case OBJ_TYPE_PROCEDURE:
					queryObjectList = procedureQueryObjectList;
					break;
				case OBJ_TYPE_FUNCTION:
					queryObjectList = functionQueryObjectList;
					break;
				case OBJ_TYPE_PACKAGE:
					queryObjectList = packageQueryObjectList;
					break;
				case OBJ_TYPE_CLASS:
					queryObjectList = classQueryObjectList;
					break;
				case OBJ_TYPE_TRIGGER:
					queryObjectList = triggerQueryObjectList;
					break;
				case OBJ_TYPE_TYPE:
					queryObjectList = typeQueryObjectList;
					break;
				default:
					break;
				}
				// The match is a case-insensitive substring test. For example, "ord" matches both
				// "ORDERS" and "T_ORDER". An empty filter matches every object, since contains("")
				// is true.
				String ftext = StringUtil.trimToEmpty(filterText.getText());
				objectTv.remove(objectTv.getElements());

				for (QueryObject queryObj : queryObjectList) {
					if (queryObj.getObjectName().toLowerCase()
							.contains(ftext.toLowerCase())) {
						objectTv.add(queryObj);
						// Re-added rows take their tick from the model flag, so ticks survive
						// being filtered out and back in.
						objectTv.setChecked(queryObj, queryObj.isChecked());
					}

				}
			}
		});

		// Acts as a toggle on the visible rows only. If any shown row is unticked, all shown rows
		// are ticked; only when all are ticked are they all unticked. For example, with 2 of 3
		// ticked, the first press ticks all 3 and the second press unticks all 3. Rows hidden by
		// the filter keep their state.
		selectAllBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selectAll = false;
				Object[] objects = objectTv.getElements();
				// 全选UI和model
				for (Object object : objects) {
					// Reads the model flag, not the UI, which stays in step through the
					// check-state listener.
					if (!((QueryObject) object).isChecked()) {
						selectAll = true;
					}
				}
				for (Object object : objects) {
					objectTv.setChecked(object, selectAll);
					((QueryObject) object).setChecked(selectAll);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// 如果有 objSymbol 做一下初始过滤
		if (StringUtil.isNotEmpty(objSymbol)) {
			// 过滤一下
			filterText.setText(objSymbol);
			// Firing KeyUp runs keyReleased above, so the initial filter goes through the same
			// code as typing. It has to come after addKeyListener, or nothing would listen.
			filterText.notifyListeners(SWT.KeyUp, null);
		}
	}

	/**
	 * 重置方案
	 * 
	 * @param objSchema
	 * @param schemaCombo
	 */
	private void resetSchemas(String objSchema, Combo schemaCombo) {
		// Makes this dialog's session the current one in SessionContext before the schema DAO is
		// asked for names.
		SessionContext.setCurrentSession(session);
		schemaCombo.removeAll();
		List<String> schemaNameList = schemaDao.getSchemaNames();
		for (String schemaName : schemaNameList) {
			schemaCombo.add(schemaName);
		}
		// indexOf returns -1 when the name is absent, and that case falls back to index 0. For
		// example, objSchema "HR" not in the list selects the first schema. An empty objSchema
		// also selects index 0.
		int idx = 0;
		if (StringUtil.isNotEmpty(objSchema)) {
			idx = schemaCombo.indexOf(objSchema);
		}
		
		schemaCombo.select(idx >= 0 ? idx : 0);
	}

	/**
	 * 重置对象
	 * 
	 * @param objSchema
	 * @param tv
	 */
	private void resetObjects(String objSchema, ObjectChooseTableViewer tv) {
		// Rows are cleared first, so an empty schema leaves the table empty. In that case the list
		// fields are left untouched.
		SessionContext.setCurrentSession(session);
		tv.remove(tv.getElements());
		if (StringUtil.isNotEmpty(objSchema)) {
			List<String> objNameList = null;
			List<QueryObject> queryObjectList = null;
			switch (tv.getType()) {
			case OBJ_TYPE_TABLE:
				tableQueryObjectList = new ArrayList<QueryObject>();
				objNameList = tableDao.getTableNames(objSchema, 0);
				for (String objName : objNameList) {
					tableQueryObjectList.add(new QueryObject(objSchema,
							objName, OBJ_TYPE_NAME_TABLE, true));
				}
				queryObjectList = tableQueryObjectList;
				break;
			case OBJ_TYPE_VIEW:
				viewQueryObjectList = new ArrayList<QueryObject>();
				objNameList = viewDao.getViewNames(objSchema, 0);
				for (String objName : objNameList) {
					viewQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_VIEW, true));
				}
				queryObjectList = viewQueryObjectList;
				break;
			case OBJ_TYPE_PROCEDURE:
				procedureQueryObjectList = new ArrayList<QueryObject>();
				// Procedures and functions share getProcedureNames and differ only in the boolean
				// argument: false here, true for functions.
				objNameList = procedureDao.getProcedureNames(objSchema, false,0);
				for (String objName : objNameList) {
					procedureQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_PROCEDURE, true));
				}
				queryObjectList = procedureQueryObjectList;
				break;
			case OBJ_TYPE_FUNCTION:
				functionQueryObjectList = new ArrayList<QueryObject>();
				objNameList = procedureDao.getProcedureNames(objSchema, true,0);
				for (String objName : objNameList) {
					functionQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_FUNCTION, true));
				}
				queryObjectList = functionQueryObjectList;
				break;
			case OBJ_TYPE_PACKAGE:
				packageQueryObjectList = new ArrayList<QueryObject>();
				// Packages and classes share getPackageNames: false here, true for classes.
				objNameList = packageDao.getPackageNames(objSchema, false);
				for (String objName : objNameList) {
					packageQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_PACKAGE, true));
				}
				queryObjectList = packageQueryObjectList;
				break;
			case OBJ_TYPE_CLASS:
				classQueryObjectList = new ArrayList<QueryObject>();
				objNameList = packageDao.getPackageNames(objSchema, true);
				for (String objName : objNameList) {
					classQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_CLASS, true));
				}
				queryObjectList = classQueryObjectList;
				break;
			case OBJ_TYPE_TRIGGER:
				triggerQueryObjectList = new ArrayList<QueryObject>();
				objNameList = triggerDao.getTriggersByOwnerSchema(objSchema);
				for (String objName : objNameList) {
					triggerQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_TRIGGER, true));
				}
				queryObjectList = triggerQueryObjectList;
				break;
			case OBJ_TYPE_TYPE:
				typeQueryObjectList = new ArrayList<QueryObject>();
				objNameList = typeDao.getTypeNames(objSchema);
				for (String objName : objNameList) {
					typeQueryObjectList.add(new QueryObject(objSchema, objName,
							OBJ_TYPE_NAME_TYPE, true));
				}
				queryObjectList = typeQueryObjectList;
				break;
			default:
				break;
			}
		
			// queryObjectList is still null only when the viewer type matches no case.
			if (queryObjectList != null) {
				for (QueryObject queryObject : queryObjectList) {
					tv.add(queryObject);
				}
			}
		}
	}

	/**
	 * 结果封装
	 */
	@Override
	protected void okPressed() {
		// Collects from every list in the fixed order table, view, procedure, function, package,
		// class, trigger, type. Checked objects currently hidden by a filter are included. Lists
		// never loaded are skipped.
		List<QueryObject> objectList = new ArrayList<QueryObject>();
		if (tableQueryObjectList != null) {
			for (QueryObject tableObject : tableQueryObjectList) {
				if (tableObject.isChecked()) {
					objectList.add(tableObject);
				}
			}
		}
		if (viewQueryObjectList != null) {
			for (QueryObject viewObject : viewQueryObjectList) {
				if (viewObject.isChecked()) {
					objectList.add(viewObject);
				}
			}
		}
		if (procedureQueryObjectList != null) {
			for (QueryObject viewObject : procedureQueryObjectList) {
				if (viewObject.isChecked()) {
					objectList.add(viewObject);
				}
			}
		}
		if (functionQueryObjectList != null) {
			for (QueryObject viewObject : functionQueryObjectList) {
				if (viewObject.isChecked()) {
					objectList.add(viewObject);
				}
			}
		}
		if (packageQueryObjectList != null) {
			for (QueryObject viewObject : packageQueryObjectList) {
				if (viewObject.isChecked()) {
					objectList.add(viewObject);
				}
			}
		}
		if (classQueryObjectList != null) {
			for (QueryObject viewObject : classQueryObjectList) {
				if (viewObject.isChecked()) {
					objectList.add(viewObject);
				}
			}
		}
		if (triggerQueryObjectList != null) {
			for (QueryObject triggerObject : triggerQueryObjectList) {
				if (triggerObject.isChecked()) {
					objectList.add(triggerObject);
				}
			}
		}
		if (typeQueryObjectList != null) {
			for (QueryObject typeObject : typeQueryObjectList) {
				if (typeObject.isChecked()) {
					objectList.add(typeObject);
				}
			}
		}
		
		// The result must be stored before super.okPressed closes the dialog.
		queryObjects = objectList.toArray(new QueryObject[0]);
		super.okPressed();
	}

	/**
	 * 获取选择的对象
	 * 
	 * @return
	 */
	public QueryObject[] getQueryObject() {
		// Stays null until OK is pressed, so it is still null after a cancel.
		return queryObjects;
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
	
	/**
	 * A checkbox table with two columns, a blank check column and the object name. Its type, fixed
	 * at construction, picks the header and tells the filter and reset code which list to use.
	 */
	class ObjectChooseTableViewer extends CommonTableViewer {
		/**对象类型
		 */
		private int type = ObjectChooseDialog.OBJ_TYPE_TABLE;
		/**
		 * 表名称
		 */
		private final String[] columnNamesTable = { "",
				Messages
						.getMessage("manager.dialog.object_choose_dialog.tv.table") };
		/**
		 * Every header array leaves column 0 blank because that column only holds the checkbox.
		 */
		private final String[] columnNamesView = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.view") };
		private final String[] columnNamesProcedure = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.procedure") };
		private final String[] columnNamesFunction = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.function") };
		private final String[] columnNamesPackage = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.package") };
		private final String[] columnNamesClass = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.class") };
		private final String[] columnNamesTrigger = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.trigger") };
		private final String[] columnNamesType = { "",
			Messages
			.getMessage("manager.dialog.object_choose_dialog.tv.type") };

		/**
		 * 构造器
		 * 
		 * @param parent
		 * @param type
		 */
		public ObjectChooseTableViewer(Composite parent, int type) {
			// SWT.CHECK gives each row a checkbox, which the select-all and filter code drive
			// through setChecked.
			super(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION
					| SWT.H_SCROLL | SWT.V_SCROLL);
			this.type = type;
			// Runs after type is assigned, so the header chosen matches the given kind rather than
			// the table default.
			initTableViewer();
		}

		private void initTableViewer() {
			switch (type) {
			case ObjectChooseDialog.OBJ_TYPE_TABLE:
				setElements(columnNamesTable, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_VIEW:
				setElements(columnNamesView, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_PROCEDURE:
				setElements(columnNamesProcedure, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_FUNCTION:
				setElements(columnNamesFunction, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_PACKAGE:
				setElements(columnNamesPackage, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_CLASS:
				setElements(columnNamesClass, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_TRIGGER:
				setElements(columnNamesTrigger, null);
				break;
			case ObjectChooseDialog.OBJ_TYPE_TYPE:
				setElements(columnNamesType, null);
				break;
			default:
				break;
			}

			// Copies each click into the QueryObject so that okPressed, select-all and the filter
			// all see the user's ticks.
			addCheckStateListener(new ICheckStateListener() {
				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					((QueryObject) event.getElement()).setChecked(event
							.getChecked());
				}
			});
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			QueryObject queryObject = (QueryObject) element;
			switch (columnIndex) {
			case 0:
				text = "";
				break;
			case 1:
				text = queryObject.getObjectName();
				break;
			default:
				break;
			}
			return text;
		}
		
		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}
		
		@Override
		protected int getColumnWidth(int columnIndex) {
			// Fixed widths of 25 for the check column and 200 for the name column. Any other index
			// keeps the superclass width.
			int width = super.getColumnWidth(columnIndex);
			switch (columnIndex) {
			case 0:
				width = 25;
				break;
			case 1:
				width = 200;
				break;
			default:
				break;
			}
			return width;
		}

		/**
		 * resetObjects and the filter listener switch on this value to pick the DAO call and the
		 * list field.
		 */
		public int getType() {
			return this.type;
		}
		

	}

}
