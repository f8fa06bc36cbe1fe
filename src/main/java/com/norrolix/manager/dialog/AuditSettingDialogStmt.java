/*
 * Edits statement-audit settings in a two-page dialog, either over the user list (objType 6) or
 * for the single User passed as obj (objType 7). initDialog loads the full set of statement audit
 * conditions and overlays each user's stored flags on it. It keeps a working copy (cur...) beside
 * the stored copy (org...), per user-role name in maps or, for the whole set, in single arrays. In
 * mode 6 a radio pair switches between per-user editing and an all-users form, and selecting a
 * user loads and caches that user's conditions. On OK or DDL preview, entries for users no longer
 * in the chooser are dropped, then both copies go to stmtAuditSetting, or to buildStmtAuditSetting
 * for the DDL text.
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
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserRole;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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

/**
 * 语句审计设置对话框。
 * 
 */
public class AuditSettingDialogStmt extends DatabaseObjectDialog {
	private Label userNameLabel;

	private Text userNameText;

	private UserRoleChooseComposite chooser;

	private UserRoleTableViewer urTv;

	private ConditionForm ucForm;

	private ConditionForm cForm;

	/**
	 * Working conditions per user-role name, filled by getAuditConds as users are selected; only
	 * the mode 6 path creates this map.
	 */
	private HashMap<String, AuditCondition[]> curAuditConditionMap;

	/**
	 * Stored conditions per user-role name as read in resetAuditConds, passed to the DAO as the
	 * baseline beside the working map.
	 */
	private HashMap<String, AuditCondition[]> orgAuditConditionMap;

	/**
	 * Working conditions not tied to a selected user: the all-users form in mode 6, the single
	 * user's form in mode 7.
	 */
	private AuditCondition[] curAuditConds;

	/**
	 * Stored counterpart of curAuditConds, set by resetAuditConds when it runs without a cached
	 * role.
	 */
	private AuditCondition[] orgAuditConds;

	/**
	 * Chooses the branch in every switch of this class: 6 for the user list, 7 for one User held
	 * in obj.
	 */
	private int objType;

	private Object obj;

	private IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);

	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);

	/**
	 * 构造函数。
	 * 
	 */
	public AuditSettingDialogStmt(Object obj, int objType) {
		// The session is captured here and set back on SessionContext before later DAO calls.
		this.session = SessionContext.currentSession();
		this.obj = obj;
		this.objType = objType;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		Image image = null;
		StringBuilder title = new StringBuilder(
				Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.title.set_audit")
						+ " - ");
		switch (objType) {
		case 6:
			image = ImageFactory.getImage(Images.USERS);
			title.append(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.user"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AuditSettingDialog_users");
			break;
		case 7:
			image = ImageFactory.getImage(Images.USER);
			// In mode 7 obj must be a User, or this cast throws.
			title.append(((User) obj).getFullName());
			WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AuditSettingDialog_user");
			break;
		}
		newShell.setImage(image);
		newShell.setText(title.toString());
	}

	@Override
	protected void addPages() {
		// The general page is added before the inherited DDL page.
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * 添加主页面
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.page.general"));
		switch (objType) {
		case 6:
			createUsersForm(comp);
			break;
		case 7:
			createUserForm(comp);
			break;
		}
	}

	/**
	 * 创建选中模式用户对象审计设置表单。
	 * 
	 * @param comp
	 */
	private void createUserForm(Composite comp) {
		// Reuses the page's GridLayout with two columns: label and read-only name on the first
		// row, the condition form spanning both columns below.
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		userNameLabel = new Label(comp, SWT.NONE);
		userNameLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.user_name"));
		userNameText = new Text(comp, SWT.BORDER);
		userNameText.setEditable(false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		userNameText.setLayoutData(gd);

		cForm = new ConditionForm(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		cForm.setLayoutData(gd);
	}

	/**
	 * 创建用户集合审计设置表单，可按指定用户或全部用户设置。
	 * 
	 * @param comp
	 */
	private void createUsersForm(Composite comp) {
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		// A row of five equal columns: caption, two radio buttons and two blank labels filling the
		// rest.
		Composite userOptionComp = new Composite(comp, SWT.NONE);
		userOptionComp.setLayoutData(gd);
		gl = new GridLayout(5, true);
		userOptionComp.setLayout(gl);

		Label userOptionLabel = new Label(userOptionComp, SWT.NONE);
		userOptionLabel.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.audit_user"));
		Button userBtn = new Button(userOptionComp, SWT.RADIO);
		userBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.set_user"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		userBtn.setLayoutData(gd);
		userBtn.setSelection(true);
		final Button allUserBtn = new Button(userOptionComp, SWT.RADIO);
		allUserBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.all_user"));
		allUserBtn.setLayoutData(gd);
		new Label(userOptionComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new Label(userOptionComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// StackLayout shows one pane at a time: comp1 with the chooser above the per-user form, or
		// comp2 with the all-users form; each radio sets topControl and relayouts.
		final Composite ucComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		ucComp.setLayoutData(gd);
		final StackLayout sl = new StackLayout();
		ucComp.setLayout(sl);

		final Composite comp1 = new Composite(ucComp, SWT.FILL);
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp1.setLayout(gl);

		final SashForm sform = new SashForm(comp1, SWT.VERTICAL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		sform.setLayoutData(gd);
		chooser = new UserRoleChooseComposite(sform, SWT.FILL, true);
		ucForm = new ConditionForm(sform, SWT.FILL);
		sform.setWeights(new int[] { 5, 5 });

		final Composite comp2 = new Composite(ucComp, SWT.FILL);
		gl = new GridLayout(1, false);
		comp2.setLayout(gl);
		cForm = new ConditionForm(comp2, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cForm.setLayoutData(gd);

		// The per-user pane is shown first, matching the pre-selected userBtn.
		sl.topControl = comp1;
		ucComp.layout();

		userBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sl.topControl = comp1;
				ucComp.layout();
			}
		});

		allUserBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sl.topControl = comp2;
				ucComp.layout();
			}
		});

		// urTv is shared with the listener below and with filtObjAuditCondsMap, which reads its
		// element list.
		urTv = (UserRoleTableViewer) chooser.getTableViewer(false);

		urTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected role is shown; an empty selection clears the form, while
				// an empty condition array leaves the form's current contents in place.
				Object[] elements = urTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					ucForm.clearConds();
				} else {
					AuditCondition[] conds = getAuditConds((UserRole) elements[0]);
					if (conds == null || conds.length == 0) {
						return;
					}
					ucForm.setConds(conds);
				}
			}
		});
	}

	@Override
	protected void initDialog() {
		// The session is set before the base init and again before the user query.
		SessionContext.setCurrentSession(session);
		super.initDialog();

		switch (objType) {
		case 6:
			SessionContext.setCurrentSession(session);
			// Each user becomes a user-type UserRole in the chooser; the maps start empty and fill
			// as users are selected.
			List<User> users = userDao.getUsers();
			UserRole[] elements = new UserRole[users.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = new UserRole(UserRole.TYPE_USER, users.get(i), null);
			}
			chooser.setElements(elements, true);
			curAuditConditionMap = new HashMap<String, AuditCondition[]>();
			orgAuditConditionMap = new HashMap<String, AuditCondition[]>();
			// A null role loads the all-users conditions into curAuditConds and orgAuditConds
			// without touching either map.
			curAuditConds = getAuditConds(null);
			cForm.setConds(curAuditConds);
			break;
		case 7:
			userNameText.setText(((User) obj).getName());
			// obj is wrapped in a UserRole so that resetAuditConds can read its user id.
			curAuditConds = getAuditConds(new UserRole(UserRole.TYPE_USER, (User) obj, null));
			cForm.setConds(curAuditConds);
			break;
		}
	}

	/**
	 * 获取审计配置项。
	 * 
	 * @param ur
	 * @return
	 */
	private AuditCondition[] getAuditConds(UserRole ur) {
		AuditCondition[] conds = null;
		// In mode 6 a role already in the working map gets its cached array, so edits survive
		// switching users: selecting A, then B, then A again reads A from the DAO once. A null
		// role is reloaded on each call and never cached; mode 7 also reloads on each call.
		switch (objType) {
		case 6:
			String userFullName = "";
			if (ur != null) {
				userFullName = ur.getName();
				conds = curAuditConditionMap.get(userFullName);
			}
			if (conds == null) {
				conds = getAllStmtAuditConds();
				resetAuditConds(conds, ur);
				if (ur != null) {
					curAuditConditionMap.put(userFullName, conds);
				}
			}
			break;
		case 7:
			conds = getAllStmtAuditConds();
			resetAuditConds(conds, ur);
			break;
		}
		return conds;
	}

	/**
	 * 重置审计选项。
	 * 
	 * @param conds
	 */
	private void resetAuditConds(AuditCondition[] conds, UserRole ur) {
		// Copies the all, succ and fail flags of each stored condition onto the fresh condition
		// with the same name; names with no stored match keep the values the AuditCondition
		// constructor gave them.
		SessionContext.setCurrentSession(session);
		switch (objType) {
		case 6:
			String urId = ur != null ? ur.getUser().getId() : "-1";
			List<AuditCondition> orgAuditCondsList = auditDao.getAuditConditions(urId, null, 1);
			for (int i = 0; i < conds.length; i++) {
				for (AuditCondition cond : orgAuditCondsList) {
					if (StringUtil.equals(conds[i].getName(), cond.getName())) {
						conds[i].setAll(cond.isAll());
						conds[i].setSucc(cond.isSucc());
						conds[i].setFail(cond.isFail());
					}
				}
			}
			// The stored list becomes the baseline: under the role name when a role is given,
			// otherwise in orgAuditConds.
			if (ur != null) {
				orgAuditConditionMap.put(ur.getName(), convert(orgAuditCondsList.toArray()));
			} else {
				orgAuditConds = convert(orgAuditCondsList.toArray());
			}
			break;
		case 7:
			// Mode 7 needs a non-null ur, since its user id is read directly.
			orgAuditCondsList = auditDao.getAuditConditions(ur.getUser().getId(), null, 1);
			for (int i = 0; i < conds.length; i++) {
				for (AuditCondition cond : orgAuditCondsList) {
					if (StringUtil.equals(conds[i].getName(), cond.getName())) {
						conds[i].setAll(cond.isAll());
						conds[i].setSucc(cond.isSucc());
						conds[i].setFail(cond.isFail());
					}
				}
			}
			orgAuditConds = convert(orgAuditCondsList.toArray());
			break;
		}
	}

	/**
	 * 获取所有语句审计配置选项。
	 * 
	 * @return
	 */
	private AuditCondition[] getAllStmtAuditConds() {
		// Collects type names from four getAuditTypeMap calls, in call order and each map's
		// iteration order, and wraps every name in a new AuditCondition; a name returned by two
		// calls yields two entries.
		SessionContext.setCurrentSession(session);
		List<String> types = new ArrayList<String>();

		HashMap<Integer, String> map = auditDao.getAuditTypeMap(1, 0);
		for (int key : map.keySet()) {
			types.add(map.get(key));
		}

		map = auditDao.getAuditTypeMap(1, 1);
		for (int key : map.keySet()) {
			types.add(map.get(key));
		}

		map = auditDao.getAuditTypeMap(1, 2);
		for (int key : map.keySet()) {
			types.add(map.get(key));
		}

		map = auditDao.getAuditTypeMap(1, 3);
		for (int key : map.keySet()) {
			types.add(map.get(key));
		}

		AuditCondition[] conds = new AuditCondition[types.size()];
		for (int i = 0; i < conds.length; i++) {
			conds[i] = new AuditCondition(types.get(i));
		}
		return conds;
	}

	/**
	 * 将参数转换为{@link AuditCondition}数组。
	 * 
	 * @param objs
	 * @return
	 */
	protected AuditCondition[] convert(Object[] objs) {
		// Null or empty input gives an empty array rather than null; each element is cast, so a
		// non-AuditCondition element throws ClassCastException.
		if (objs == null || objs.length == 0) {
			return new AuditCondition[0];
		}
		AuditCondition[] conds = new AuditCondition[objs.length];
		for (int i = 0; i < conds.length; i++) {
			conds[i] = (AuditCondition) objs[i];
		}
		return conds;
	}

	@Override
	protected void okPressed() {
		// checkField prunes the maps before doService runs service; on an error the message is
		// shown and the dialog stays open.
		checkField();
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.error.audit_set_fail"), t);
			return;
		}

		super.okPressed();
	}

	@Override
	protected void service() {
		beforeService();
		switch (objType) {
		case 6:
			auditDao.stmtAuditSetting(null, curAuditConditionMap, orgAuditConditionMap,
					curAuditConds, orgAuditConds);
			break;
		case 7:
			auditDao.stmtAuditSetting((User) obj, null, null, curAuditConds, orgAuditConds);
			break;
		}
	}

	protected String buildDDL() {
		// Pruning runs for the preview too, so the DDL page matches what OK would submit.
		checkField();
		List<String> sqls = null;
		StringBuilder sql = new StringBuilder();
		switch (objType) {
		case 6:
			sqls = auditDao.buildStmtAuditSetting(null, curAuditConditionMap,
					orgAuditConditionMap, curAuditConds, orgAuditConds);
			break;
		case 7:
			sqls = auditDao.buildStmtAuditSetting((User) obj, null, null, curAuditConds,
					orgAuditConds);
			break;
		}

		// Each statement is followed by two line separators, leaving a blank line between
		// statements.
		for (String s : sqls) {
			sql.append(s + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 检查字段正确性。
	 * 
	 */
	private void checkField() {
		// Only mode 6 creates the maps, so only it is pruned.
		if (objType == 6) {
			filtObjAuditCondsMap();
		}
	}

	/**
	 * 过滤已从列表中删除的用户角色对应的审计配置记录。
	 * 
	 */
	private void filtObjAuditCondsMap() {
		// Keeps working entries whose name is still among the viewer's elements and removes the
		// stored entry for each name that is not, so neither map carries settings for users taken
		// off the list. The working map is replaced with the new one rather than edited while its
		// key set is iterated.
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
	 * 数组集合中是否存在名称相同的用户角色。
	 * 
	 * @param urName -用户角色名称
	 * @param elements -用户角色集合
	 * @return
	 */
	private boolean contains(String urName, Object[] elements) {
		// Linear scan by name; every element must be a UserRole or the cast throws.
		for (Object element : elements) {
			if (StringUtil.equals(urName, ((UserRole) element).getName())) {
				return true;
			}
		}
		return false;
	}
}
