/*
 * Runs a dialog that edits audit settings for one database object (table, view, procedure,
 * function, trigger or column), either per chosen user or for all users. The constructor resolves
 * the names and icon from the object and counts the audit types available for each object kind.
 * The general page stacks a user chooser with its condition table over a second table used for all
 * users, and two radio buttons switch between them. Condition arrays are built lazily, one ALL row
 * plus one row per audit type, with flags taken from the stored settings. On OK or DDL preview,
 * entries for users no longer listed are dropped, and the edited and stored sets both go to the
 * audit DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.AuditCondition;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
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
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AuditSettingDialogObj extends DatabaseObjectDialog {
	
	/**
	 * DAO for listing database users, queried under this dialog's session in initGeneralPage.
	 */
	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);
	
	/**
	 * DAO that supplies audit type maps and stored conditions, and applies the settings or renders
	 * them as statements.
	 */
	private IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
	
	private Label schemaNameLabel;
	
	private Text schemaNameText;
	
	private Label objNameLabel;
	
	private Text objNameText;
	
	private Label columnNameLabel;
	
	private Text columnNameText;
	
	private Label auditUserNameLabel;
	
	private Button userBtn;
	
	private Button allUserBtn;
	
	/**
	 * Object kind, matching the casts in the constructor: 1 table, 2 view, 3 procedure, 4
	 * function, 5 trigger, 8 column; any other value leaves names, image and conditions unset.
	 */
	private int objType;
	
	private String objTypeName;
	
	private Image image;
	
	private Object obj;
	
	private String schName;
	
	/**
	 * Name of the audited object; for a column it holds the owning table or view name, and the
	 * column name is kept separately in columnName.
	 */
	private String tvpName;
	
	/**
	 * Set only for kind 8; otherwise it stays null and is passed to the DAO as null.
	 */
	private String columnName;
	
	/**
	 * Top card of the stack while "set user" is selected: the user chooser plus the condition
	 * table for the selected user.
	 */
	private Composite ucComp;
	
	private UserRoleChooseComposite chooser;
	
	private UserRoleTableViewer urTv;
	
	private Label ucAuditOptionLabel;
	
	private AuditConditionTableViewer ucAuditConditionTv;
	
	/**
	 * Edited conditions keyed by user name, filled the first time each user is selected; later
	 * selections of that user return the same cached array.
	 */
	private HashMap<String, AuditCondition[]> curAuditConditionMap;
	
	/**
	 * Conditions as stored before editing, keyed by user name and filled alongside the current
	 * map; both maps are passed together to the DAO.
	 */
	private HashMap<String, AuditCondition[]> orgAuditConditionMap;
	
	/**
	 * Top card while "all users" is selected; it holds only a condition table.
	 */
	private Composite cComp;
	
	private Label cAuditOptionLabel;
	
	private AuditConditionTableViewer cAuditConditionTv;
	
	/**
	 * Edited conditions for the all-users setting, which is looked up with user id "-1".
	 */
	private AuditCondition[] curAuditConditions;
	
	/**
	 * Stored conditions for the all-users setting, captured when they are first loaded.
	 */
	private AuditCondition[] orgAuditConditions;
	
	/**
	 * Audit type counts per object kind, read once from getAuditTypeMap(2, k) with k 0 table, 1
	 * view, 2 procedure, 3 trigger, 4 column; each count sizes a condition array after its ALL
	 * slot.
	 */
	private int tabAuditCount;
	private int viewAuditCount;
	private int procAuditCount;
	private int trigAuditCount;
	private int colAuditCount;
	
	public AuditSettingDialogObj(Object obj, int objType) {
		super();
		// Captures the current session so that later DAO calls, including ones from event
		// handlers, can restore it with setCurrentSession.
		this.session = SessionContext.currentSession();
		this.obj = obj;
		this.objType = objType;
		// Each case casts obj to the class for objType, so a mismatched pair throws
		// ClassCastException here.
		switch (objType) {
		case 1 :
			this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.table_name");
			Table table = (Table) obj;
			this.schName = table.getSchema().getName();
			this.tvpName = table.getName();
			// Table type 2 selects the temporary-table icon; in the view case, updatability
			// selects between the two view icons.
			this.image = ImageFactory.getImage(table.getTableType() == 2 ? Images.TABLE_TEMPORARY : Images.TABLE);
			break;
		case 2 :
			this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.view_name");
			View view = (View) obj;
			this.schName = view.getSchema().getName();
			this.tvpName = view.getName();
			this.image = ImageFactory.getImage(view.isUpdatable() ? Images.VIEW_UPDATABLE : Images.VIEW);
			break;
		case 3 :
			this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.procedure_name");
			Procedure proc = (Procedure) obj;
			this.schName = proc.getSchema().getName();
			this.tvpName = proc.getName();
			this.image = ImageFactory.getImage(Images.PROCEDURE);
			break;	
		case 4 :
			this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.function_name");
			Function fun = (Function) obj;
			this.schName = fun.getSchema().getName();
			this.tvpName = fun.getName();
			this.image = ImageFactory.getImage(Images.FUNCTION);
			break;	
		case 5 :
			this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.trigger_name");
			Trigger trig = (Trigger) obj;
			this.schName = trig.getOwnerSchema().getName();
			this.tvpName = trig.getName();
			this.image = ImageFactory.getImage(Images.TRIGGER);
			break;	
		// A column takes its view or table label, and its schema and object name, from its owning
		// object.
		case 8 :
			Column column = (Column) obj;
			if (column.getTable() instanceof View) {
				this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.view_name");
			} else {
				this.objTypeName = Messages.getMessage("manager.dialog.audit_setting_dialog_obj.table_name");
			}
			this.schName = column.getTable().getSchemaName();
			this.tvpName = column.getTableName();
			this.columnName = column.getName();
			this.image = ImageFactory.getImage(Images.COLUMN);
			break;	
		}
		
		// getAuditConditions re-reads these maps later but sizes its arrays with the counts taken
		// here.
		tabAuditCount = auditDao.getAuditTypeMap(2, 0).size();
		viewAuditCount = auditDao.getAuditTypeMap(2, 1).size();
		procAuditCount = auditDao.getAuditTypeMap(2, 2).size();
		trigAuditCount = auditDao.getAuditTypeMap(2, 3).size();
		colAuditCount = auditDao.getAuditTypeMap(2, 4).size();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		StringBuilder title = new StringBuilder(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.title.set_audit") + " - ");
		// Example: schema S and object T give the title text followed by - "S"."T"; an empty
		// schema gives just "T" in quotes.
		if (StringUtil.isNotEmpty(schName)) {
			title.append("\"" + schName + "\".\"" + tvpName + "\"");
		} else {
			title.append("\"" + tvpName + "\"");
		}
		
		newShell.setImage(this.image);
		newShell.setText(title.toString());
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AuditSettingDialog_object");
	}
	
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}
	
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// Five columns: each descriptive row is a label plus a text spanning four, and the
		// audit-user row is a label, two radios and two filler labels.
		gl.numColumns = 5; gl.makeColumnsEqualWidth = false;
		
		createObjDescForm(comp);
		auditUserNameLabel = new Label(comp, SWT.NONE);
		auditUserNameLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.audit_user"));
		
		this.userBtn = new Button(comp, SWT.RADIO);
		this.userBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.set_user"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.userBtn.setLayoutData(gd);
		// "Set user" starts selected, which matches the initial top control chosen below.
		this.userBtn.setSelection(true);
		
		this.allUserBtn = new Button(comp, SWT.RADIO);
		this.allUserBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.all_user"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.allUserBtn.setLayoutData(gd);
		
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Both cards share this composite under a StackLayout; only topControl is visible, and
		// layout() must run after topControl changes for the switch to show.
		final Composite userConditionComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 5;
		userConditionComp.setLayoutData(gd);
		final StackLayout sl = new StackLayout();
		userConditionComp.setLayout(sl);
		
		this.ucComp = new Composite(userConditionComp, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginHeight = 0; gl.marginWidth = 0;
		ucComp.setLayout(gl);
		
		this.chooser = new UserRoleChooseComposite(ucComp, SWT.NONE, true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.chooser.setLayoutData(gd);
		
		this.ucAuditOptionLabel = new Label(ucComp, SWT.NONE);
		this.ucAuditOptionLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.audit_condition"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		this.ucAuditOptionLabel.setLayoutData(gd);
		
		this.ucAuditConditionTv = new AuditConditionTableViewer(ucComp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.ucAuditConditionTv.getTable().setLayoutData(gd);
		
		
		this.cComp = new Composite(userConditionComp, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginHeight = 0; gl.marginWidth = 0;
		cComp.setLayout(gl);
		
		this.cAuditOptionLabel = new Label(cComp, SWT.NONE);
		this.cAuditOptionLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.audit_condition"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		this.cAuditOptionLabel.setLayoutData(gd);
		
		this.cAuditConditionTv = new AuditConditionTableViewer(cComp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.cAuditConditionTv.getTable().setLayoutData(gd);
		
		sl.topControl = ucComp;
		userConditionComp.layout();
		
		this.userBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sl.topControl = ucComp;
				userConditionComp.layout();
			}
		});
		
		this.allUserBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sl.topControl = cComp;
				userConditionComp.layout();
			}
		});
		
		// The elements of this table are the set that filtObjAuditCondsMap treats as the audited
		// users.
		this.urTv = (UserRoleTableViewer) chooser.getTableViewer(false);
		this.urTv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Clearing first means an empty selection, or a lookup that returns nothing,
				// leaves the table empty; only the first selected user's conditions are shown.
				ucAuditConditionTv.removeAll();
				Object[] elements = urTv.getSelectionElements();
				if (elements == null || elements.length == 0) return;
				AuditCondition[] conds = getAuditConditions((UserRole) elements[0]);
				if (conds == null || conds.length == 0) return;
				ucAuditConditionTv.addElements(conds);
			}
		});
	}
	
	private void createObjDescForm(Composite comp) {
		this.schemaNameLabel = new Label(comp, SWT.NONE);
		this.schemaNameLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.schema_name"));
		this.schemaNameText = new Text(comp, SWT.BORDER);
		this.schemaNameText.setEditable(false);
		this.schemaNameText.setText(schName);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
 		gd.horizontalSpan = 4;
 		this.schemaNameText.setLayoutData(gd);
		
		this.objNameLabel = new Label(comp, SWT.NONE);
		// The "(&O)" suffix gives the label an O mnemonic in SWT.
		this.objNameLabel.setText(objTypeName + "(&O):");
		this.objNameText = new Text(comp, SWT.BORDER);
		this.objNameText.setEditable(false);
		this.objNameText.setText(tvpName);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
 		gd.horizontalSpan = 4;
 		this.objNameText.setLayoutData(gd);
 		
 		// The column row appears only for kind 8 and adds a third label-plus-text row.
 		if (this.objType == 8) {
 			this.columnNameLabel = new Label(comp, SWT.NONE);
 			this.columnNameLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_obj.label.column_name"));
 			this.columnNameText = new Text(comp, SWT.BORDER);
 			this.columnNameText.setEditable(false);
 			this.columnNameText.setText(columnName);
 			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
 	 		gd.horizontalSpan = 4;
 	 		this.columnNameText.setLayoutData(gd);
 		}
	}
	
	/**
	 * Returns the conditions for a user, or for all users when ur is null. If the user's name
	 * already has a cached array, that array is returned as it is; otherwise a new one is built,
	 * flagged from the stored settings and cached. Only per-user arrays are cached; the null case
	 * is rebuilt on each call, and initGeneralPage keeps its result.
	 */
	private AuditCondition[] getAuditConditions(UserRole ur) {
		// Restores the dialog's session because this method also runs from the selection listener.
		SessionContext.setCurrentSession(session);
		AuditCondition[] conds = null;
		String userFullName = "";
		if (ur != null) {
			userFullName = ur.getName();
			conds = curAuditConditionMap.get(userFullName);
		}
		
		if (conds == null) {
			int i = 0;
			HashMap<Integer, String> map = null;
			switch (objType) {
			case 1 :// 表
				// Example: with three table audit types the array has four slots, ALL at index 0
				// and the map's names at 1 to 3, in the map's key iteration order.
				conds = new AuditCondition[tabAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 0);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			case 2 :// 视图
				conds = new AuditCondition[viewAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 1);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			case 3 :// 存储过程
				conds = new AuditCondition[procAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 2);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			// Functions reuse the procedure audit types and the procedure count.
			case 4 :// 函数
				conds = new AuditCondition[procAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 2);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			case 5 :// 触发器
				conds = new AuditCondition[trigAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 3);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			case 8 :// 列
				conds = new AuditCondition[colAuditCount + 1];
				conds[0] = new AuditCondition("ALL");
				map = auditDao.getAuditTypeMap(2, 4);
				i = 1;
				for (int key : map.keySet()) {
					conds[i++] = new AuditCondition(map.get(key));
				}
				break;
			}
			// The flags are filled in before caching, so a cached array starts from the stored
			// settings.
			resetObjAuditConds(conds, ur);
			
			if (ur != null) {
				this.curAuditConditionMap.put(userFullName, conds);
			}
		}
		return conds;
	}
	
	/**
	 * Loads the stored conditions for this object and user and copies their all, succ and fail
	 * flags onto the rows with matching names; rows without a match keep their defaults. It also
	 * saves the stored list as the original set, under the user's name, or in orgAuditConditions
	 * when ur is null.
	 */
	private void resetObjAuditConds(AuditCondition[] conds, UserRole ur) {
		String objId = "";
		String colId = "";
		// "-1" selects the all-users setting when no user is given.
		String userId = (ur != null ? ur.getUser().getId() : "-1");
		switch (objType) {
		case 1 :// 表
			objId = ((Table) this.obj).getId();
			break;
		case 2 :// 视图
			objId = ((View) this.obj).getId();
			break;
		case 3 :// 存储过程
			objId = ((Procedure) this.obj).getId();
			break;
		case 4 :// 函数
			objId = ((Function) this.obj).getId();
			break;
		case 5 :// 触发器
			objId = ((Trigger) this.obj).getId();
			break;
		case 8 :// 列
			// A column is looked up by its table id plus its own id; every other kind leaves colId
			// empty.
			objId = ((Column) this.obj).getTableId();
			colId = ((Column) this.obj).getId();
			break;
		}
		
		SessionContext.setCurrentSession(session);
		List<AuditCondition> orgObjAuditCondsList = this.auditDao.getAuditConditions(userId, objId, colId, 2);
		// Every row is compared with every stored condition; if a name appears twice in the stored
		// list, the last match sets the flags.
		for (int i = 0; i < conds.length; i++) {
			for (AuditCondition cond : orgObjAuditCondsList) {
				if (StringUtil.equals(conds[i].getName(), cond.getName())) {
					conds[i].setAll(cond.isAll());
					conds[i].setSucc(cond.isSucc());
					conds[i].setFail(cond.isFail());
				}
			}
		}
		if (ur != null) {
			this.orgAuditConditionMap.put(ur.getName(), convert(orgObjAuditCondsList.toArray()));
		} else {
			this.orgAuditConditions = convert(orgObjAuditCondsList.toArray());
		}
	}
	
	/**
	 * Copies an Object array into an AuditCondition array; null or empty input gives an empty
	 * array, and any element that is not an AuditCondition throws ClassCastException.
	 */
	protected AuditCondition[] convert(Object[] objs) {
		if (objs == null || objs.length == 0) return new AuditCondition[0];
		AuditCondition[] conds = new AuditCondition[objs.length];
		for (int i = 0; i < conds.length; i++) {
			conds[i] = (AuditCondition) objs[i];
		}
		return conds;
	}
	
	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}
	
	private void initGeneralPage() {
		SessionContext.setCurrentSession(session);
		List<User> users = this.userDao.getUsers();
		
		// Each user is wrapped as a TYPE_USER role with a null third argument.
		UserRole[] elements = new UserRole[users.size()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = new UserRole(UserRole.TYPE_USER, users.get(i), null);
		}
		this.chooser.setElements(elements, true);
		
		// Both maps are created here, before any user can be selected, because the selection
		// listener reads and writes them.
		this.curAuditConditionMap = new HashMap<String, AuditCondition[]>();
		this.orgAuditConditionMap = new HashMap<String, AuditCondition[]>();
		// The all-users conditions are loaded at once; per-user ones wait until a user is
		// selected.
		this.curAuditConditions = getAuditConditions(null);
		this.cAuditConditionTv.addElements(this.curAuditConditions);
	}
	
	@Override
	protected void okPressed() {
		// Filtering runs before the save so that only users still listed are sent.
		checkField();
		Throwable t = doService();
		// A non-null Throwable from doService means the save failed; the error is shown and the
		// dialog stays open.
		if (t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.audit_setting_dialog_obj.error.set_audit_fail"), t);
			return;
		}
		super.okPressed();
	}

	protected void service() {
		beforeService();
		// Sends the schema, object and column names together with the edited and original
		// conditions, both per user and for all users.
		auditDao.objAuditSetting(schName, tvpName, columnName, curAuditConditionMap, orgAuditConditionMap, curAuditConditions, orgAuditConditions);
	}
	
	protected String buildDDL() {
		// Runs the same filtering as OK, so the preview is built from the same data that would be
		// saved.
		checkField();
		StringBuilder sql = new StringBuilder();
		List<String> sqls = auditDao.buildObjAuditSettingDDL(schName, tvpName, columnName, curAuditConditionMap, orgAuditConditionMap, curAuditConditions, orgAuditConditions);
		for (String s : sqls) {
			// A blank line separates each pair of statements, since each one is followed by two
			// line separators.
			sql.append(s + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}
	
	private void checkField() {
		filtObjAuditCondsMap();
	}
	
	// Filt object audit conditions
	private void filtObjAuditCondsMap() {
		// A new map is built instead of removing keys from curAuditConditionMap while iterating
		// its keySet, which would throw ConcurrentModificationException. Example: if users A and B
		// were each selected once but only A is still listed, B loses both its current and its
		// original entry, so neither reaches the DAO.
		HashMap<String, AuditCondition[]> tempUrObjCondsMap = new HashMap<String, AuditCondition[]>();
		Object[] elements = urTv.getElements();
		Set<String> urNames = curAuditConditionMap.keySet();
		for (String urName : urNames) {
			if (contains(urName, elements)) {
				tempUrObjCondsMap.put(urName, curAuditConditionMap.get(urName));
			} else {
				orgAuditConditionMap.remove(urName);
			}
		}
		curAuditConditionMap = tempUrObjCondsMap;
	}
	
	/**
	 * Linear search by name; every element is cast to UserRole.
	 */
	private boolean contains(String urName, Object[] elements) {
		for (Object element : elements) {
			if (StringUtil.equals(urName, ((UserRole) element).getName())) {
				return true;
			}
		}
		return false;
	}
}
