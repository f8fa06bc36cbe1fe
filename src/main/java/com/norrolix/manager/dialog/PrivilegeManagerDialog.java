/*
 * Dialog that edits the object privileges that users and roles hold on one database object, and
 * then applies or previews the changes. The constructor casts the given object by its type code
 * and records its schema, name, full name, id and icon. addGeneralPage builds the widgets, and
 * initGeneralPage fills the user/role chooser and creates the two privilege maps. Selecting a user
 * or role loads its current grants once through the role DAO: an editable array goes into
 * urObjPrivsMap and the grants as fetched go into orgUrObjPrivsMap. On OK or DDL preview,
 * checkField prunes both maps and reads the revoke style before they go to the role DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserRole;
import com.norrolix.manager.model.View;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 权限管理对话框
 */
public class PrivilegeManagerDialog extends DatabaseObjectDialog {
	/**
	 * Object-type codes passed to the constructor; a code selects the cast applied to the object,
	 * the icon, and the privilege-name list used in getUrObjPrivliege.
	 */
	public static final int OBJ_TYPE_TABLE = 1;// 表对象

	public static final int OBJ_TYPE_VIEW = 2;// 视图

	public static final int OBJ_TYPE_COLUMN = 3;// 列

	public static final int OBJ_TYPE_PROC = 4;// 存储过程

	public static final int OBJ_TYPE_FUN = 5;// 函数

	public static final int OBJ_TYPE_SEQ = 6;// 序列

	public static final int OBJ_TYPE_MVIEW = 7;// 物化视图

	public static final int OBJ_TYPE_MVIEW_LOG = 8;// 物化视图日志

	public static final int OBJ_TYPE_MVIEW_TABLE = 9;// 物化视图数据表

	public static final int OBJ_TYPE_PKG = 10;// 包

	public static final int OBJ_TYPE_CLS = 11;// 类

	public static final int OBJ_TYPE_DOMAIN = 12;// 域

	public static final int OBJ_TYPE_TABLE_EXTERNAL = 13;// 外部表

	public static final int OBJ_TYPE_TYPE = 14;// 类型

	public static final int OBJ_TYPE_DIR = 15;// 目录

	public static final int OBJ_TYPE_CONTEXT = 16;// 上下文

	private Table table;

	private View view;

	private Column column;

	private Procedure procedure;

	private Function function;

	private Sequence sequence;

	private MView mview;

	private MViewLog mviewLog;

	private MViewTable mviewTable;

	private com.norrolix.manager.model.Package pkg;

	private com.norrolix.manager.model.Class cls;

	private Type type;

	private Domain domain;

	private ExternalTable externalTable;

	private Directory dir;

	private Context context;

	/**
	 * Defaults to the table code, but the constructor always overwrites it with its argument.
	 */
	private int objType = OBJ_TYPE_TABLE;

	private String objTypeName;

	private String objSchemaName;

	private String objName;

	/**
	 * Object name as the role DAO receives it; service and buildDDL prefix it with "directory "
	 * for directory objects, and it also appears in the shell title.
	 */
	private String ObjFullName; // 对象的全名称

	/**
	 * Id sent to getObjPrivileges; for a column it holds the owning table's id, not the column's.
	 */
	private String objId = "";

	/**
	 * Stays "-1" for every type except columns, where the constructor replaces it with the column
	 * id; it is sent to getObjPrivileges alongside objId.
	 */
	private String colId = "-1";

	private Image dialogImage;

	private Label schemaNameLabel;

	private Text schemaNameText;

	private Label tableNameLabel;

	private Text tableNameText;

	private Label objNameLabel;

	private Text objNameText;

	private Label userOrRoleLabel;

	private UserRoleChooseComposite chooser;

	private UserRoleTableViewer urTv;

	private Label revokeStyleLabel;

	private Combo revokeStyleCombo;

	/**
	 * True when the first revoke-style item is selected; checkField sets it just before each
	 * service or buildDDL run.
	 */
	private boolean cascade;

	private PrivilegeTableViewer privTv;

	/**
	 * Keyed by a user or role full name, holding the privilege array shown and edited in the
	 * table; filled lazily on selection and replaced by a pruned copy in filtObjPrivsMap.
	 */
	private HashMap<String, Privilege[]> urObjPrivsMap;

	/**
	 * Same keys as urObjPrivsMap, holding the grants read from the database, so the DAO can
	 * compare the edited state against them.
	 */
	private HashMap<String, Privilege[]> orgUrObjPrivsMap;

	/**
	 * Made current through SessionContext before each DAO query in this dialog.
	 */
	private Session session;

	private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);

	/**
	 *
	 * @param dbobj
	 *            Object
	 * @param objType
	 *            int
	 * @param session
	 *            Session
	 */
	public PrivilegeManagerDialog(Object dbobj, int objType, Session session) {
		// A null session falls back to the current session from SessionContext, so callers may
		// omit it.
		if (session == null)
			session = SessionContext.currentSession();
		this.objType = objType;
		this.session = session;
		// No case has a default branch, so an unknown code leaves the name fields and icon unset.
		switch (objType) {
		case OBJ_TYPE_TABLE:
			table = (Table) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_table");
			objSchemaName = table.getSchemaName();
			objName = table.getName();
			ObjFullName = table.getFullName();
			objId = table.getId();
			// A table type of 2 selects the TABLE_TEMPORARY image; any other value selects TABLE.
			dialogImage = ImageFactory
					.getImage((table.getTableType() == 2 ? Images.TABLE_TEMPORARY
							: Images.TABLE));
			break;
		case OBJ_TYPE_VIEW:
			view = (View) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_view");
			objSchemaName = view.getSchemaName();
			objName = view.getName();
			ObjFullName = view.getFullName();
			objId = view.getId();
			if (view.isUpdatable())
				dialogImage = ImageFactory.getImage(Images.VIEW_UPDATABLE);
			else
				dialogImage = ImageFactory.getImage(Images.VIEW);
			break;
		case OBJ_TYPE_COLUMN:
			column = (Column) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_column");
			// Columns take their schema from the owning table, and objId is that table's id, so
			// the privilege query targets the table and narrows it by colId.
			objSchemaName = column.getTable().getSchemaName();
			objName = column.getName();
			ObjFullName = column.getFullName();
			objId = column.getTable().getId();
			colId = column.getId();
			dialogImage = ImageFactory.getImage(Images.COLUMN);
			break;
		case OBJ_TYPE_PROC:
			procedure = (Procedure) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_pro");
			objSchemaName = procedure.getSchema().getName();
			objName = procedure.getName();
			ObjFullName = procedure.getFullName();
			objId = procedure.getId();
			dialogImage = ImageFactory.getImage(Images.PROCEDURE);
			break;
		case OBJ_TYPE_FUN:
			function = (Function) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_fun");
			objSchemaName = function.getSchema().getName();
			objName = function.getName();
			ObjFullName = function.getFullName();
			objId = function.getId();
			dialogImage = ImageFactory.getImage(Images.FUNCTION);
			break;
		case OBJ_TYPE_SEQ:
			sequence = (Sequence) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_seq");
			objSchemaName = sequence.getSchema().getName();
			objName = sequence.getName();
			ObjFullName = sequence.getFullName();
			objId = sequence.getId();
			dialogImage = ImageFactory.getImage(Images.SEQUENCE);
			break;
		case OBJ_TYPE_MVIEW:
			mview = (MView) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_mview");
			objSchemaName = mview.getSchema().getName();
			objName = mview.getName();
			ObjFullName = mview.getFullName();
			objId = mview.getId();
			dialogImage = ImageFactory.getImage(Images.MATERIALIZED_VIEW);
			break;
		case OBJ_TYPE_MVIEW_LOG:
			mviewLog = (MViewLog) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_rlog");
			objSchemaName = mviewLog.getSchema().getName();
			objName = mviewLog.getName();
			ObjFullName = mviewLog.getFullName();
			objId = mviewLog.getId();
			dialogImage = ImageFactory.getImage(Images.TABLE);
			break;
		case OBJ_TYPE_MVIEW_TABLE:
			mviewTable = (MViewTable) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_datatable");
			objSchemaName = mviewTable.getSchema().getName();
			objName = mviewTable.getName();
			ObjFullName = mviewTable.getFullName();
			objId = mviewTable.getId();
			dialogImage = ImageFactory.getImage(Images.TABLE);
			break;
		case OBJ_TYPE_PKG:
			pkg = (com.norrolix.manager.model.Package) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_pkg");
			objSchemaName = pkg.getSchema().getName();
			objName = pkg.getName();
			ObjFullName = pkg.getFullName();
			objId = pkg.getId();
			dialogImage = ImageFactory.getImage(Images.PACKAGE);
			break;
		case OBJ_TYPE_CLS:
			cls = (com.norrolix.manager.model.Class) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_class");
			objSchemaName = cls.getSchema().getName();
			objName = cls.getName();
			ObjFullName = cls.getFullName();
			objId = cls.getId();
			dialogImage = ImageFactory.getImage(Images.CLASS);
			break;
		case OBJ_TYPE_DOMAIN:
			domain = (Domain) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_domain");
			objSchemaName = domain.getSchema().getName();
			objName = domain.getName();
			ObjFullName = domain.getFullName();
			objId = domain.getId();
			dialogImage = ImageFactory.getImage(Images.DOMAIN);
			break;
		case OBJ_TYPE_TABLE_EXTERNAL:
			externalTable = (ExternalTable) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_table_external");
			objSchemaName = externalTable.getSchemaName();
			objName = externalTable.getName();
			ObjFullName = externalTable.getFullName();
			objId = externalTable.getId();
			dialogImage = ImageFactory.getImage(Images.TABLE_EXTERNAL);
			break;
		case OBJ_TYPE_TYPE:
			type = (Type) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_type");
			objSchemaName = type.getSchema().getName();
			objName = type.getName();
			ObjFullName = type.getFullName();
			objId = type.getId();
			dialogImage = ImageFactory.getImage(Images.TYPE);
			break;
		case OBJ_TYPE_DIR:
			dir = (Directory) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_directory");
			// Directories and contexts have no schema; the empty string matches the general page,
			// which creates no schema field for these types.
			objSchemaName = "";
			objName = dir.getName();
			ObjFullName = dir.getFullName();
			objId = dir.getId();
			dialogImage = ImageFactory.getImage(Images.DIRECTORY);
			break;
		case OBJ_TYPE_CONTEXT:
			context = (Context) dbobj;
			objTypeName = Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.obj_type_context");
			objSchemaName = "";
			objName = context.getName();
			ObjFullName = context.getFullName();
			objId = context.getId();
			dialogImage = ImageFactory.getImage(Images.CONTEXT);
			break;
		}
	}

	/**
	 *
	 * @param newShell
	 *            Shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// 设置窗口标题
		newShell.setText(Messages.getMessage(
				"manager.dialog.privilege_manager_dialog.title") + " - "
				+ ObjFullName);
		// 设置窗口图标
		newShell.setImage(dialogImage);
		// Ties the shell to a help context id through the workbench.
		WorkbenchManager.setHelp(newShell,
				"com.norrolix.manager.PrivilegeManagerDialog");
	}

	protected void addPages() {
		// The general page is added before the DDL page.
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage(
				"manager.dialog.privilege_manager_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// Two columns pair each label with its text field; the sash form below spans both.
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		// Schema and table rows are created conditionally, so their fields may stay null;
		// initGeneralPage checks them before use.
		if (objType != OBJ_TYPE_DIR && objType != OBJ_TYPE_CONTEXT) {
			schemaNameLabel = new Label(comp, SWT.NONE);
			schemaNameLabel.setText(Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.label_sch"));
			schemaNameText = new Text(comp, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			schemaNameText.setLayoutData(gd);
		}

		if (objType == OBJ_TYPE_COLUMN) {
			tableNameLabel = new Label(comp, SWT.NONE);
			tableNameLabel.setText(Messages.getMessage(
					"manager.dialog.privilege_manager_dialog.label_tab"));
			tableNameText = new Text(comp, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			tableNameText.setLayoutData(gd);
		}

		objNameLabel = new Label(comp, SWT.NONE);
		objNameLabel.setText(Messages.getMessage(
				"manager.dialog.privilege_manager_dialog.label_name",
				new Object[] { objTypeName }));
		objNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		objNameText.setLayoutData(gd);

		// The vertical sash puts the user/role chooser above the privilege settings, and the
		// weights set later split them evenly.
		SashForm sForm = new SashForm(comp, SWT.VERTICAL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		sForm.setLayoutData(gd);

		Composite comp1 = new Composite(sForm, SWT.NULL);
		comp1.setLayout(new GridLayout(1, false));
		userOrRoleLabel = new Label(comp1, SWT.NONE);
		userOrRoleLabel.setText(Messages.getMessage(
				"manager.dialog.privilege_manager_dialog.label_userorrole"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		userOrRoleLabel.setLayoutData(gd);

		chooser = new UserRoleChooseComposite(comp1, SWT.NULL, false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		chooser.setLayoutData(gd);

		// 有关权限设置
		Composite comp2 = new Composite(sForm, SWT.NULL);
		// Three columns hold the revoke-style label, the combo and an empty filler label that
		// takes the spare width; the privilege table then spans all three.
		comp2.setLayout(new GridLayout(3, false));

		revokeStyleLabel = new Label(comp2, SWT.NONE);
		revokeStyleLabel.setText(Messages.getMessage(
				"manager.dialog.privilege_manager_dialog.label_revokestyle"));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		revokeStyleLabel.setLayoutData(gd);

		revokeStyleCombo = new Combo(comp2, SWT.BORDER | SWT.READ_ONLY);
		revokeStyleCombo
				.setItems(new String[] {
						Messages.getMessage(
								"manager.dialog.privilege_manager_dialog.combo_revokestyle_casade"),
						Messages.getMessage(
								"manager.dialog.privilege_manager_dialog.combo_revokestyle_limit") });
		// Index 0 is the cascade item, so cascade is the default revoke style.
		revokeStyleCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		revokeStyleCombo.setLayoutData(gd);

		Label virLabel = new Label(comp2, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		virLabel.setLayoutData(gd);

		privTv = new PrivilegeTableViewer(comp2, PrivilegeTableViewer.TYPE_OBJ, true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		privTv.getTable().setLayoutData(gd);

		sForm.setWeights(new int[] { 5, 5 });

		// Listens on the chooser's table of selected users and roles; only the first selected
		// element drives the privilege table.
		urTv = (UserRoleTableViewer) chooser.getTableViewer(false);
		urTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The table is cleared first, so an empty selection or a null/empty privilege
				// array leaves it blank.
				privTv.removeAll();

				Object[] elements = urTv.getSelectionElements();
				if (elements == null || elements.length == 0)
					return;

				// Loads from the database only on the first selection of a given user or role;
				// later selections reuse the cached array.
				Privilege[] privs = getUrObjPrivliege((UserRole) elements[0]);
				if (privs == null || privs.length == 0)
					return;

				privTv.addElements(privs);
			}
		});
	}

	// 获得某个用户或某个角色在某个对象上的权限集
	private Privilege[] getUrObjPrivliege(UserRole ur) {
		// urName stays empty for any UserRole type other than user or role, and that empty string
		// then becomes the cache key.
		String urName = "";
		switch (ur.getType()) {
		case UserRole.TYPE_USER:
			urName = ur.getUser().getFullName();
			break;
		case UserRole.TYPE_ROLE:
			urName = ur.getRole().getFullName();
			break;
		}

		// A cache miss builds a fresh array of privilege names for the object type, marks it from
		// the database, and stores it. Example: a sequence uses SQLUtil.PRIV_SEQ, so the array
		// length equals that list's length.
		Privilege[] privs = urObjPrivsMap.get(urName);
		if (privs == null) {
			switch (objType) {
			// Each case creates one Privilege per name in the chosen SQLUtil list, in list order;
			// types with no case leave privs null, and resetObjPrivs then reads its length.
			case OBJ_TYPE_COLUMN:
				privs = new Privilege[SQLUtil.PRIV_COLUMN.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_COLUMN[i]);
				}
				break;
			case OBJ_TYPE_TABLE:
			case OBJ_TYPE_VIEW:
			case OBJ_TYPE_MVIEW:
			case OBJ_TYPE_MVIEW_LOG:
			case OBJ_TYPE_MVIEW_TABLE:
			case OBJ_TYPE_TABLE_EXTERNAL:
				privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_TABLE_VIEW[i]);
				}
				break;
			case OBJ_TYPE_PROC:
			case OBJ_TYPE_FUN:
				privs = new Privilege[SQLUtil.PRIV_PF.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_PF[i]);
				}
				break;
			case OBJ_TYPE_SEQ:
				privs = new Privilege[SQLUtil.PRIV_SEQ.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_SEQ[i]);
				}
				break;
			case OBJ_TYPE_PKG:
			case OBJ_TYPE_CLS:
			case OBJ_TYPE_TYPE:
				privs = new Privilege[SQLUtil.PRIV_PC.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_PC[i]);
				}
				break;
			case OBJ_TYPE_DOMAIN:
				privs = new Privilege[SQLUtil.PRIV_DOMAIN.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_DOMAIN[i]);
				}
				break;
			case OBJ_TYPE_DIR:
				privs = new Privilege[SQLUtil.PRIV_DIR.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_DIR[i]);
				}
				break;
			case OBJ_TYPE_CONTEXT:
				privs = new Privilege[SQLUtil.PRIV_CONTEXT.length];
				for (int i = 0; i < privs.length; i++) {
					privs[i] = new Privilege();
					privs[i].setPrivName(SQLUtil.PRIV_CONTEXT[i]);
				}
				break;
			}

			// Marking happens before the put, so the cached array already reflects current grants
			// when it is returned.
			resetObjPrivs(privs, ur);

			urObjPrivsMap.put(urName, privs);
		}

		return privs;
	}

	private void resetObjPrivs(Privilege[] privs, UserRole ur) {
		// Makes this dialog's session current before the DAO query below.
		SessionContext.setCurrentSession(session);

		String urName = ur.getFullName();

		List<Privilege> orgObjPrivsList;
		// A user query passes a null role and a role query a null user, always with the object id
		// and column id (-1 for non-columns).
		if (ur.getType() == UserRole.TYPE_USER) {
			orgObjPrivsList = roleDao.getObjPrivileges(null, ur.getUser(),
					objId, colId);
		} else {
			orgObjPrivsList = roleDao.getObjPrivileges(ur.getRole(), null,
					objId, colId);
		}

		// 标明所有具备的权限
		for (int i = 0; i < privs.length; i++) {
			for (Privilege priv : orgObjPrivsList) {
				if (StringUtil.equals(privs[i].getPrivName(),
						priv.getPrivName())) {
					privs[i].setBeGrant(true);
					privs[i].setCanGrant(priv.isCanGrant());
					break;
				}
			}
		}

		// The fetched grants are kept under ur.getFullName(), which getUrObjPrivliege does not use
		// as its key; filtObjPrivsMap removes entries from this map by the keys of urObjPrivsMap.
		orgUrObjPrivsMap.put(urName, convert(orgObjPrivsList.toArray()));
	}

	/**
	 *
	 * @param objs
	 *            Object[]
	 * @return Privilege[]
	 */
	protected Privilege[] convert(Object[] objs) {
		// Null or empty input yields an empty array, never null; otherwise each element is cast,
		// so a non-Privilege element throws ClassCastException.
		if (objs == null || objs.length == 0)
			return new Privilege[0];

		Privilege[] privs = new Privilege[objs.length];
		for (int i = 0; i < privs.length; i++)
			privs[i] = (Privilege) objs[i];

		return privs;
	}

	protected void initDialog() {
		// Base initialisation runs before the general page is filled.
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		SessionContext.setCurrentSession(session);

		// The null checks skip rows that addGeneralPage did not create for this object type.
		if (schemaNameText != null) {
			schemaNameText.setText(objSchemaName);
			schemaNameText.setEditable(false);
		}

		if (tableNameText != null) {
			tableNameText.setText(column.getTable().getName());
			tableNameText.setEditable(false);
		}

		objNameText.setText(objName);
		objNameText.setEditable(false);

		// The current session's user decides the user type, which filters the candidate users and
		// roles.
		User curUser = userDao.getUser(session.getUserName());

		List<User> userList = userDao.getUsers(curUser.getUserType());
		boolean remove = false;
		// Removes one excluded name per pass and then restarts the scan, because removing inside a
		// for-each and continuing would throw ConcurrentModificationException; passes repeat until
		// one removes nothing.
		do {
			remove = false;
			for (User user : userList) {
				if (StringUtil.equals(user.getName(), "SYSDBA")
						|| StringUtil.equals(user.getName(), "SYSSSO")
						|| StringUtil.equals(user.getName(), "SYSAUDITOR")) {
					userList.remove(user);
					remove = true;
					break;
				}
			}
		} while (remove);

		List<Role> roleList = roleDao.getRoles(curUser.getUserType());
		// Same remove-and-restart loop for the excluded role names.
		do {
			remove = false;
			for (Role role : roleList) {
				if (StringUtil.equals(role.getName(), "DBA")
						|| StringUtil.equals(role.getName(), "DB_POLICY_ADMIN")
						|| StringUtil.equals(role.getName(), "DB_AUDIT_ADMIN")) {
					roleList.remove(role);
					remove = true;
					break;
				}
			}
		} while (remove);

		// Users come first, then roles, in the order the DAO returned them.
		UserRole[] urs = new UserRole[userList.size() + roleList.size()];
		int i = 0;
		for (User user : userList)
			urs[i++] = new UserRole(UserRole.TYPE_USER, user, null);

		for (Role role : roleList)
			urs[i++] = new UserRole(UserRole.TYPE_ROLE, null, role);

		chooser.setElements(urs, true);

		// The maps are created only here, so getUrObjPrivliege, checkField and buildDDL depend on
		// initDialog having run first.
		urObjPrivsMap = new HashMap<String, Privilege[]>();
		orgUrObjPrivsMap = new HashMap<String, Privilege[]>();
	}

	protected void okPressed() {
		// checkField runs before the service so the maps and cascade flag match the current
		// widgets.
		checkField();
		Throwable t = doService();
		// On failure the exception dialog is shown and the method returns early, leaving this
		// dialog open.
		if (t != null) {
			ExceptionDialog.showException(
					getShell(), Messages.getMessage(
							"manager.dialog.privilege_manager_dialog.error_configpri_fail"),
					t);
			return;
		}

		super.okPressed();
	}

	protected void service() {
		beforeService();
		// The DAO receives the object name with a "directory " prefix for directories and the
		// plain full name otherwise.
		if (objType == OBJ_TYPE_DIR) {
			roleDao.privilegeManage("directory " + ObjFullName, urObjPrivsMap,
					orgUrObjPrivsMap, cascade);
		} else {
			roleDao.privilegeManage(ObjFullName, urObjPrivsMap,
					orgUrObjPrivsMap, cascade);
		}
	}

	/**
	 *
	 * @return String
	 */
	protected String buildDDL() {
		// Prunes the maps and reads the revoke style first, so the preview matches what OK would
		// apply.
		checkField();
		StringBuilder sql = new StringBuilder();
		List<String> sqls = null;
		if (objType == OBJ_TYPE_DIR) {
			sqls = roleDao.builePrivilegeManageDDL("directory " + ObjFullName,
					urObjPrivsMap, orgUrObjPrivsMap, cascade);
		} else {
			sqls = roleDao.builePrivilegeManageDDL(ObjFullName, urObjPrivsMap,
					orgUrObjPrivsMap, cascade);
		}
		// Each statement is followed by two line separators, leaving a blank line between
		// statements.
		for (String s : sqls) {
			sql.append(s + StringUtil.LINE_SEPARATOR
					+ StringUtil.LINE_SEPARATOR);
		}

		return sql.toString();
	}

	private void checkField() {
		filtObjPrivsMap();
		// Index 0 gives cascade=true; index 1, the second item, gives false.
		cascade = (revokeStyleCombo.getSelectionIndex() == 0 ? true : false);
	}

	// 过滤urObjPrivsMap,使它不包括表格中被删去的urName
	private void filtObjPrivsMap() {
		// Builds a new map rather than removing from urObjPrivsMap during iteration over its key
		// set, which would throw ConcurrentModificationException.
		HashMap<String, Privilege[]> tempUrObjPrivsMap = new HashMap<String, Privilege[]>();

		Object[] elements = urTv.getElements();

		Set<String> urNames = urObjPrivsMap.keySet();
		for (String urName : urNames) {
			if (contains(urName, elements)) {
				tempUrObjPrivsMap.put(urName, urObjPrivsMap.get(urName));
			} else {
				orgUrObjPrivsMap.remove(urName);
			}
		}

		urObjPrivsMap = tempUrObjPrivsMap;
	}

	// urName若在elements中，则返回true，否则，返回false
	private boolean contains(String urName, Object[] elements) {
		// Compares by full name and casts each element to UserRole; returns false for an empty
		// element array.
		for (Object element : elements)
			if (StringUtil.equals(urName, ((UserRole) element).getFullName()))
				return true;

		return false;
	}
}
