/*
 * Builds the SWT dialog that creates a database user when actionType is 1 and edits an existing
 * one otherwise; service() shows that 2 is the edit value. The constructor loads the data through
 * the DAOs. For editing, it clones the stored UserInfo into tempUserInfo, so orgUserInfo keeps the
 * original values. addPages creates the widgets and initDialogSelf fills them from tempUserInfo
 * (create) or orgUserInfo (edit). checkField copies widget state back into user and tempUserInfo.
 * service and buildDDL then pass those objects, plus the originals when editing, to the user DAO
 * to run or preview the SQL.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceQuota;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserInfo;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 用户对话框
 * 
 */
public class UserDialog extends RoleDialog {
	/**
	 * Sets only the action type. user, orgUser, both UserInfo objects and the tablespace lists
	 * stay null, and the init and check methods here dereference them.
	 */
	public UserDialog(int actionType) {
		super(actionType);
	}

	/**
	 * 构造方法
	 * 
	 * @param user
	 * @param actionType
	 */
	public UserDialog(User user, int actionType) {
		// The field initializers have already run by the time the body continues past this call,
		// so cipherList and profileNameList are loaded before the session is captured below.
		super(actionType);
		// Captures the session so later DAO calls can restore it with
		// SessionContext.setCurrentSession, whichever session is current when they run.
		session = SessionContext.currentSession();
		this.orgUser = user;
		// When true, the authentication combo gets a second, external entry besides the password
		// entry.
		security = (session.getServerSeries() == 5);
		// Must be set before hasTableSpaceQuotaPage is called below, since that method reads this
		// flag together with the session metadata.
		supportUserTSLimit = userDao.isSupportUserTSLimit();
		// The group list is loaded under the same dpcMode check that creates tableSpaceGroupCombo.
		// initDialogSelf reads tsGroupList only when that combo exists.
		if (session != null && session.getDpcMode() == 3) {
			tsGroupList = tsDao.getTableSpaceGroupList();
		}
		// Create mode uses the passed user object directly and starts from two empty UserInfo
		// objects, so every widget begins with UserInfo's own defaults.
		if (actionType == 1) {
			this.user = user;
			tsList = tsDao.getTableSpaces(null, false, 0);
			orgUserInfo = new UserInfo();
			tempUserInfo = new UserInfo();
		}
		else {
			// Edit mode works on a fresh User that carries only the id and name. checkField writes
			// the lock state into this copy, while orgUser keeps the stored state until
			// okPressedSelf copies it back after success.
			this.user = new User();
			this.user.setId(user.getId());
			this.user.setName(user.getName());
			tsList = tsDao.getTableSpaces(null, false);
			// Stored settings come from the DAO; the profile name is fetched by a separate call
			// and attached.
			orgUserInfo = userDao.getUserInfo(orgUser);
			orgUserInfo.setProfileName(userDao.getProfileName(orgUser));
			// The quota list is only queried when the quota page will exist, which depends on
			// supportUserTSLimit assigned above.
			if (hasTableSpaceQuotaPage()) {
				orgUserInfo.setTsQuotaList(userDao.getTableSpaceQuotaList(orgUser));
			}
			// Cloned so that edits made through the widgets change only tempUserInfo, leaving
			// orgUserInfo as the baseline that modifyUser and buildUserModifyDDL receive.
			this.tempUserInfo = (UserInfo) orgUserInfo.clone();
		}
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.user");
	}

	@Override
	protected String getDatabaseObjectName() {
		// Reads orgUser, so it needs the two-argument constructor.
		return orgUser.getFullName();
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.USER);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.UserDialog";
	}

	@Override
	protected boolean isPrivilegeTableViewerEnable() {
		// Only in edit mode, and only for the four built-in account names listed, are the
		// privilege table viewers created read-only. In create mode this always returns true.
		boolean isCannotRevoke = (actionType == 2)
				&& (StringUtil.equals(orgUser.getName(), "SYSDBA") || StringUtil.equals(orgUser.getName(), "SYSSSO")
						|| StringUtil.equals(orgUser.getName(), "SYSAUDITOR") || StringUtil.equals(orgUser.getName(), "SYSDBO"));
		return !isCannotRevoke;
	}

	@Override
	protected void addPages() {
		// 常规
		addGeneralPage();
		// 角色
		addRolePage();
		// 系统权限
		if (hasSysPrivPage()) {
			addSysPrivPage();
		}
		// 对象权限
		if (hasObjPrivPage()) {
			addObjPrivPage();
		}
		// 资源限制
		addResourceLimitPage();
		// 连接限制
		addConnectLimitPage();
		// 表空间配额
		if (hasTableSpaceQuotaPage()) {
			addTableSpaceQuotaPage();
		}
		// DDL
		addDDLPage();
	}

	/**
	 * Lays out the general page on a four-column grid, so each row's column spans must add up to
	 * 4. For example, the user name row is label 1 + text 1 + lock box 1 + read-only box 1, and
	 * the password row is label 1 + text span 2 + expire box 1.
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.verticalSpacing = 15;
		gl.makeColumnsEqualWidth = false;

		// 用户名
		Label userNameLabel = new Label(comp, SWT.NONE);
		userNameLabel.setText(Messages.getMessage("manager.dialog.user_dialog.label_text_username"));
		userNameTv = new CaseTextViewer(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 1;
		userNameTv.getControl().setLayoutData(gd);
		// 锁定
		lockedButton = new Button(comp, SWT.CHECK);
		lockedButton.setText(Messages.getMessage("manager.dialog.user_dialog.button_text_lock"));
		// 只读
		readOnlyButton = new Button(comp, SWT.CHECK);
		readOnlyButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_readonly"));

		// 认证方式
		Label authStyleLabel = new Label(comp, SWT.NONE);
		authStyleLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_authstyle"));
		authStyleCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		// Index 0 is always the password entry. checkField maps index 0 to AUTH_TYPE_PASSWORD and
		// any other index to AUTH_TYPE_EXTERNAL.
		if (security) {
			authStyleCombo.setItems(new String[] {
					Messages.getMessage("manager.dialog.user_dialog.auth_style_password"),
					Messages.getMessage("manager.dialog.user_dialog.auth_style_otherout") });
		}
		else {
			authStyleCombo.setItems(new String[] { Messages
					.getMessage("manager.dialog.user_dialog.auth_style_password") });
		}
		authStyleCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		authStyleCombo.setLayoutData(gd);

		// 口令
		Label passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_password"));
		passwordText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		passwordText.setLayoutData(gd);
		// 下次登录修改口令
		passwordExpireButton = new Button(comp, SWT.CHECK);
		passwordExpireButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_password_expire"));
		// 口令确认
		Label passwordConfirmLabel = new Label(comp, SWT.NONE);
		passwordConfirmLabel
				.setText(Messages.getMessage("manager.dialog.user_dialog.label_text_passwordconfirm"));
		passwordConfirmText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		passwordConfirmText.setLayoutData(gd);

		// 口令策略
		if (!Globals.BMJ) {
			Label passwordPolicyLabel = new Label(comp, SWT.NONE);
			passwordPolicyLabel.setText(Messages
					.getMessage("manager.dialog.user_dialog.label_text_passwordpolicy"));
			Composite ppComp = new Composite(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 3;
			gd.verticalSpan = 4;
			ppComp.setLayoutData(gd);
			// The inner grid has two columns. The combo spans both, and the five boxes plus the
			// empty label at the end fill three rows of two.
			gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			ppComp.setLayout(gl);
			ppModelCombo = new Combo(ppComp, SWT.BORDER | SWT.READ_ONLY);
			ppModelCombo.setItems(new String[] {
					Messages.getMessage("manager.dialog.user_dialog.passpolicy_item_default"),
					Messages.getMessage("manager.dialog.user_dialog.passpolicy_item_specify") });
			ppModelCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 2;
			ppModelCombo.setLayoutData(gd);
			ppButton1 = new Button(ppComp, SWT.CHECK);
			ppButton1.setText(getPasswordPolicy(1));
			ppButton2 = new Button(ppComp, SWT.CHECK);
			// Policy text 2 has the server's minimum password length from the session metadata
			// filled in.
			ppButton2.setText(getPasswordPolicy(2, session.getSessionMetaData().getPwdMinLen()));
			ppButton3 = new Button(ppComp, SWT.CHECK);
			ppButton3.setText(getPasswordPolicy(3));
			ppButton4 = new Button(ppComp, SWT.CHECK);
			ppButton4.setText(getPasswordPolicy(4));
			ppButton5 = new Button(ppComp, SWT.CHECK);
			ppButton5.setText(getPasswordPolicy(5));
			new Label(ppComp, SWT.NONE);
			// Index 0 means the default policy, which disables the boxes; the other entry enables
			// them.
			ppModelCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					ppEnable(ppModelCombo.getSelectionIndex() != 0);
				}
			});
			// Filler in the first column for the three rows below the policy label, which ppComp
			// also covers through its vertical span of 4.
			Label vLabel = new Label(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.FILL, false, false);
			gd.horizontalSpan = 1;
			gd.verticalSpan = 3;
			vLabel.setLayoutData(gd);
		}

		// 密码加密
		Label encryptLabel = new Label(comp, SWT.NONE);
		encryptLabel
				.setText(Messages.getMessage("manager.dialog.user_dialog.label_text_encrypt"));
		encryptText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		encryptText.setLayoutData(gd);
		// 复选框
		encryptButton = new Button(comp, SWT.CHECK);
		encryptButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_encrypt"));

		// 限制空间大小
		if (!supportUserTSLimit) {
			Label spaceLimitLabel = new Label(comp, SWT.NONE);
			spaceLimitLabel.setText(Messages
					.getMessage("manager.dialog.user_dialog.label_text_spacelimit"));
			spaceLimitText = new NumberTextViewer(comp, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			spaceLimitText.getControl().setLayoutData(gd);
			Label infoLabel = new Label(comp, SWT.NONE);
			infoLabel.setText("(M:1~1048576)");
			// 复选框
			spaceLimitButton = new Button(comp, SWT.CHECK);
			spaceLimitButton.setText(Messages
					.getMessage("manager.dialog.user_dialog.button_text_spacelimit"));
		}

		// 表空间组
		if (session != null && session.getDpcMode() == 3) {
			Label tableSpaceLabel = new Label(comp, SWT.NONE);
			tableSpaceLabel.setText(Messages
					.getMessage("manager.dialog.user_dialog.label_text_tablespacegroup"));
			tableSpaceGroupCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 2;
			tableSpaceGroupCombo.setLayoutData(gd);
			// 复选框
			tableSpaceGroupButton = new Button(comp, SWT.CHECK);
			tableSpaceGroupButton.setText(Messages
					.getMessage("manager.dialog.user_dialog.button_tablespacegroup"));
		}

		// 表空间
		Label tableSpaceLabel = new Label(comp, SWT.NONE);
		tableSpaceLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_tablespace"));
		tableSpaceCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		tableSpaceCombo.setLayoutData(gd);

		// 索引表空间
		Database db = (Database) (session != null ? session.get("DATABASE") : null);
		if (db != null && StringUtil.parseDBSvnNumber(db.getServerVersion()) > 97105L) {
			Label indexTableSpaceLabel = new Label(comp, SWT.NONE);
			indexTableSpaceLabel.setText(Messages
					.getMessage("manager.dialog.user_dialog.label_text_index_tablespace"));
			indexTableSpaceCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 3;
			indexTableSpaceCombo.setLayoutData(gd);
		}

		// HASH加密算法
		Label hashLabel = new Label(comp, SWT.NONE);
		hashLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_hash_cipher"));
		hashAlgorithmCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		hashAlgorithmCombo.setLayoutData(gd);
		// 使用动态密钥对口令进行加密
		saltButton = new Button(comp, SWT.CHECK);
		saltButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_salt"));
		// Checked by default; initConAndResLimit then overwrites it from the stored or empty
		// UserInfo.
		saltButton.setSelection(true);

		// 资源限制
		Label resourceLimitLabel = new Label(comp, SWT.NONE);
		resourceLimitLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_profile"));
		profileCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		profileCombo.setLayoutData(gd);

		// 事件添加
		authStyleComboListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// A non-password method disables the password inputs and the whole policy block.
				// Switching back to the password entry re-enables them, but the policy combo only
				// in create mode.
				if (authStyleCombo.getSelectionIndex() != 0) {
					passwordExpireButton.setEnabled(false);
					passwordText.setEnabled(false);
					passwordConfirmText.setEnabled(false);
					if (ppModelCombo != null) {
						ppModelCombo.setEnabled(false);
						ppEnable(false);
					}
				}
				else {
					passwordExpireButton.setEnabled(true);
					passwordText.setEnabled(true);
					passwordConfirmText.setEnabled(true);
					if (ppModelCombo != null) {
						ppModelCombo.setEnabled(actionType == 1);
						ppEnable(ppModelCombo.getSelectionIndex() != 0);
					}
				}
			}
		};
		authStyleCombo.addSelectionListener(authStyleComboListener);

		// The encryption text is editable only while its checkbox is checked. checkField stores an
		// empty string when the box is cleared.
		encryptButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (encryptButton.getSelection()) {
					encryptText.setEnabled(true);
				}
				else {
					encryptText.setEnabled(false);
				}
			}
		});

		if (tableSpaceGroupButton != null) {
			// The group combo and the plain tablespace combo are kept mutually exclusive. This
			// matches checkField, which stores the group with the default tablespace marker when
			// the box is checked.
			tableSpaceGroupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (tableSpaceGroupButton.getSelection()) {
						tableSpaceGroupCombo.setEnabled(true);
						tableSpaceCombo.setEnabled(false);
					}
					else {
						tableSpaceGroupCombo.setEnabled(false);
						tableSpaceCombo.setEnabled(true);
					}
				}
			});
		}

		// The checkbox exists only under the same condition that created the space limit row.
		if (!supportUserTSLimit) {
			spaceLimitButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (spaceLimitButton.getSelection()) {
						spaceLimitText.getControl().setEnabled(true);
					}
					else {
						spaceLimitText.getControl().setEnabled(false);
					}
				}
			});
		}

		if (tableSpaceGroupButton != null) {
			tableSpaceGroupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (tableSpaceGroupButton.getSelection()) {
						tableSpaceGroupCombo.setEnabled(true);
					}
					else {
						tableSpaceGroupCombo.setEnabled(false);
					}
				}
			});
		}

		// Only in edit mode: picking a hash algorithm other than the stored one clears both
		// password fields, and picking the stored one again restores the stored password. Since
		// checkField rejects an empty password in edit mode, a changed algorithm forces a new
		// password to be typed.
		if (actionType == 2) {
			hashAlgorithmCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String cipher = hashAlgorithmCombo.getText();
					if (!StringUtil.equals(cipher, orgUserInfo.getHashAlgorithm())) {
						passwordText.setText("");
						passwordConfirmText.setText("");
					}
					else {
						passwordText.setText(orgUserInfo.getPassword());
						passwordConfirmText.setText(orgUserInfo.getPassword());
					}
				}
			});
		}

		// Resource limit fields are enabled only when the empty first entry is selected and the
		// stored UserInfo has no profile name. For example, a user stored with a profile stays
		// disabled even after switching to the empty entry. With no items, the selection index is
		// -1, so the fields are disabled too.
		profileComboListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (profileCombo.getSelectionIndex() == 0
						&& (!StringUtil.isNotEmpty(orgUserInfo.getProfileName()))

				) {
					resourceLimitPageEnable(true);
				}
				else {
					resourceLimitPageEnable(false);
				}
			}
		};
		profileCombo.addSelectionListener(profileComboListener);

	}

	/**
	 * Switches every resource limit input together. passwordGraceTimeText exists only when
	 * Globals.BMJ is false, hence the guard.
	 */
	private void resourceLimitPageEnable(boolean enable) {
		sessionPerUserText.setEnabled(enable);
		globalSessionPerUserText.setEnabled(enable);
		connectIdleTimeText.setEnabled(enable);
		connectTimeText.setEnabled(enable);
		inactiveAccountTimeText.setEnabled(enable);
		failedLoginAttempsText.setEnabled(enable);
		passwordLifeTimeText.setEnabled(enable);
		passwordResueTimeText.setEnabled(enable);
		passwordResueMaxText.setEnabled(enable);
		passwordLockTimeText.setEnabled(enable);
		if (!Globals.BMJ) {
			passwordGraceTimeText.setEnabled(enable);
		}
		cpuPerSessionText.setEnabled(enable);
		cpuPerCallText.setEnabled(enable);
		readPerSessionText.setEnabled(enable);
		readPerCallText.setEnabled(enable);
		memSpaceText.setEnabled(enable);
	}

	/**
	 * A two-column grid with the role table spanning both columns. Whether roles can be changed
	 * comes from isPrivilegeTableViewerEnable.
	 */
	protected void addRolePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.user_dialog.page_role"));
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		roleTableViewer = new PrivilegeTableViewer(comp, PrivilegeTableViewer.TYPE_ROLE,
				isPrivilegeTableViewerEnable());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		roleTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * Needs the five policy boxes, which exist only outside Globals.BMJ mode. Callers check
	 * ppModelCombo for null before calling.
	 */
	private void ppEnable(boolean enable) {
		ppButton1.setEnabled(enable);
		ppButton2.setEnabled(enable);
		ppButton3.setEnabled(enable);
		ppButton4.setEnabled(enable);
		ppButton5.setEnabled(enable);
	}

	/**
	 * Resource limits sit inside a vertically scrolling composite. Each row is a label, a number
	 * field and a hint built from the message with minimum, maximum and default values.
	 */
	protected void addResourceLimitPage() {
		Composite tmpComposite = newPage(Messages
				.getMessage("manager.dialog.profile_dialog.page_resourcelimit"));
		ScrolledComposite scComp = new ScrolledComposite(tmpComposite, SWT.V_SCROLL);
		Composite comp = SWTUtility.initScrolledComposite(scComp);
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.verticalSpacing = 15;
		gl.makeColumnsEqualWidth = false;

		// 每个用户建立的会话数
		Label sessionPerUserLabel = new Label(comp, SWT.NONE);
		sessionPerUserLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_sessionperuser"));
		sessionPerUserText = new NumberTextViewer(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		sessionPerUserText.getControl().setLayoutData(gd);
		Label sessionPerUserInfoLabel = new Label(comp, SWT.NONE);
		// The arguments are minimum, maximum and default. These numbers only appear in the hint
		// text; checkField copies each field's trimmed text without comparing it to them.
		sessionPerUserInfoLabel
				.setText(Messages.getMessage(
						"manager.dialog.profile_dialog.label_text_session",
						new Object[] { 1, 32768,
								Profile.DEFAULT_SESSION_PER_USER }));

		// 全局会话数
		Label globalSessionPerUserLabel = new Label(comp, SWT.NONE);
		globalSessionPerUserLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_globalsessionperuser"));
		globalSessionPerUserText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		globalSessionPerUserText.getControl().setLayoutData(gd);
		Label globalSessionPerUserInfoLabel = new Label(comp, SWT.NONE);
		globalSessionPerUserInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_session", new Object[] {
						1, 32768,
						Profile.DEFAULT_SESSION_PER_USER }));

		// 空闲连接的最大空闲时间
		Label connectIdleTimeLabel = new Label(comp, SWT.NONE);
		connectIdleTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_connectidletime"));
		connectIdleTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		connectIdleTimeText.getControl().setLayoutData(gd);
		Label connectIdleTimeInfoLabel = new Label(comp, SWT.NONE);
		// The upper bound shown depends on Globals.BMJ: 10 when set, 1440 otherwise. The
		// failed-login and password-life hints below switch the same way.
		connectIdleTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_idletimelimit", new Object[] {
						1, Globals.BMJ ? 10 : 1440,
						Profile.DEFAULT_CONNECT_IDLE_TIME }));

		// 连接时间的最大时间
		Label connectTimeLabel = new Label(comp, SWT.NONE);
		connectTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_connecttime"));
		connectTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		connectTimeText.getControl().setLayoutData(gd);
		Label connectTimeInfoLabel = new Label(comp, SWT.NONE);
		connectTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_connecttimelimit", new Object[] {
						1, 1440,
						Profile.DEFAULT_CONNECT_TIME }));

		// 无效的账户时间
		Label inactiveAccountTimeLabel = new Label(comp, SWT.NONE);
		inactiveAccountTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_inactiveaccounttime"));
		inactiveAccountTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		inactiveAccountTimeText.getControl().setLayoutData(gd);
		Label inactiveAccountTimeInfoLabel = new Label(comp, SWT.NONE);
		inactiveAccountTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_inactiveaccountlimit", new Object[] {
						15, 24855,
						Profile.DEFAULT_CONNECT_TIME }));

		// 密码最大尝试失败次数
		Label failedLoginAttempsLabel = new Label(comp, SWT.NONE);
		failedLoginAttempsLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_failedloginattemps"));
		failedLoginAttempsText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		failedLoginAttempsText.getControl().setLayoutData(gd);
		Label failedLoginAttempsInfoLabel = new Label(comp, SWT.NONE);
		failedLoginAttempsInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_failedloginattemps_limit", new Object[] {
						1, Globals.BMJ ? 5 : 100,
						Profile.DEFAULT_FAILED_LOGIN_ATTEMPS }));

		// 密码的生命周期
		Label passwordLifeTimeLabel = new Label(comp, SWT.NONE);
		passwordLifeTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_passwordlifetime"));
		passwordLifeTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		passwordLifeTimeText.getControl().setLayoutData(gd);
		Label passwordLifeTimeInfoLabel = new Label(comp, SWT.NONE);
		passwordLifeTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_passwordlifetime_lime",
				new Object[] { 1, Globals.BMJ ? 30 : 365,
						Profile.DEFAULT_PASSWORD_LIFE_TIME }));

		// 密码关键字重用时间
		Label passwordResueTimeLabel = new Label(comp, SWT.NONE);
		passwordResueTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_passwordresuetime"));
		passwordResueTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		passwordResueTimeText.getControl().setLayoutData(gd);
		Label passwordResueTimeInfoLabel = new Label(comp, SWT.NONE);
		passwordResueTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_passwordresuetime_limit", new Object[] {
						1, 365,
						Profile.DEFAULT_PASSWORD_REUSE_TIME }));

		// 密码关键字重用最大值
		Label passwordResueMaxLabel = new Label(comp, SWT.NONE);
		passwordResueMaxLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_passwordresuemax"));
		passwordResueMaxText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		passwordResueMaxText.getControl().setLayoutData(gd);
		Label passwordResueMaxInfoLabel = new Label(comp, SWT.NONE);
		passwordResueMaxInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_passwordresuemax_limt", new Object[] {
						1, 32768,
						Profile.DEFAULT_PASSWORD_REUSE_MAX }));

		// 密码锁定的时间
		Label passwordLockTimeLabel = new Label(comp, SWT.NONE);
		passwordLockTimeLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_passwordlocktime"));
		passwordLockTimeText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		passwordLockTimeText.getControl().setLayoutData(gd);
		Label passwordLockTimeInfoLabel = new Label(comp, SWT.NONE);
		passwordLockTimeInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_passwordlocktime_limit", new Object[] {
						1, 1440,
						Profile.DEFAULT_PASSWORD_LOCK_TIME }));

		// 密码允许的宽限时间
		if (!Globals.BMJ) {
			Label passwordGraceTimeLabel = new Label(comp, SWT.NONE);
			passwordGraceTimeLabel.setText(Messages
					.getMessage("manager.dialog.profile_dialog.label_text_passwordgracetime"));
			passwordGraceTimeText = new NumberTextViewer(comp, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			passwordGraceTimeText.getControl().setLayoutData(gd);
			Label passwordGraceTimeInfoLabel = new Label(comp, SWT.NONE);
			passwordGraceTimeInfoLabel.setText(Messages.getMessage(
					"manager.dialog.profile_dialog.label_text_passwordgracetime_limit",
					new Object[] { 1, 30,
							Profile.DEFAULT_PASSWORD_GRACE_TIME }));
		}
		// 每个会话的CPU时间
		Label cpuPerSessionLabel = new Label(comp, SWT.NONE);
		cpuPerSessionLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_cpupersession"));
		cpuPerSessionText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		cpuPerSessionText.getControl().setLayoutData(gd);
		Label cpuPerSessionInfoLabel = new Label(comp, SWT.NONE);
		cpuPerSessionInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_cpupersession_limit", new Object[] {
						1, 31536000,
						Profile.DEFAULT_CPU_PER_SESSION }));

		// 调用语句的CPU时间限制
		Label cpuPerCallLabel = new Label(comp, SWT.NONE);
		cpuPerCallLabel
				.setText(Messages.getMessage("manager.dialog.profile_dialog.label_text_cpupercall"));
		cpuPerCallText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		cpuPerCallText.getControl().setLayoutData(gd);
		Label cpuPerCallInfoLabel = new Label(comp, SWT.NONE);
		cpuPerCallInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_cpupercall_limit", new Object[] {
						1, 86400,
						Profile.DEFAULT_CPU_PER_CALL }));

		// 每个会话的读数目的限制
		Label readPerSessionLabel = new Label(comp, SWT.NONE);
		readPerSessionLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_readpersession"));
		readPerSessionText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		readPerSessionText.getControl().setLayoutData(gd);
		Label readPerSessionInfoLabel = new Label(comp, SWT.NONE);
		readPerSessionInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_readpersession_limit", new Object[] {
						1, 2147483646,
						Profile.DEFAULT_READ_PER_SESSION }));

		// 调用语句的读数目的限制
		Label readPerCallLabel = new Label(comp, SWT.NONE);
		readPerCallLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_readpercall"));
		readPerCallText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		readPerCallText.getControl().setLayoutData(gd);
		Label readPerCallInfoLabel = new Label(comp, SWT.NONE);
		readPerCallInfoLabel.setText(Messages.getMessage(
				"manager.dialog.profile_dialog.label_text_readpercall_limit", new Object[] {
						1, 2147483646,
						Profile.DEFAULT_READ_PER_CALL }));

		// 会话的内存空间限制
		Label memSpaceLabel = new Label(comp, SWT.NONE);
		memSpaceLabel.setText(Messages
				.getMessage("manager.dialog.profile_dialog.label_text_memspace"));
		memSpaceText = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		memSpaceText.getControl().setLayoutData(gd);
		Label memSpaceInfoLabel = new Label(comp, SWT.NONE);
		memSpaceInfoLabel.setText("(M:1~2,147,483,647,"
				+ Messages.getMessage("manager.dialog.profile_dialog.label_text_memspace_limit",
						new Object[] { Profile.DEFAULT_MEM_SPACE }));
		// 注释
		Label noteLabel = new Label(comp, SWT.NONE);
		noteLabel
				.setText(Messages.getMessage("manager.dialog.profile_dialog.label_text_note"));
		// The note spans all three columns.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		noteLabel.setLayoutData(gd);

		// Called once every row exists, so the scrolled content is set up with the full set of
		// rows.
		SWTUtility.setScrolledCompositeContent(scComp, comp);
	}

	/**
	 * 连接限制页
	 */
	private void addConnectLimitPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.user_dialog.page_connectlimit"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		// IP限制
		Label ipLimitStyleLabel = new Label(comp, SWT.NONE);
		ipLimitStyleLabel
				.setText(Messages.getMessage("manager.dialog.user_dialog.label_text_iplimitstyle"));
		// Empty label that grabs the spare width in the title row, next to the title label.
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ipTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.IP, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		ipTv.getTable().setLayoutData(gd);

		Composite buttonCompIp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		buttonCompIp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonCompIp.setLayout(gl);
		new Label(buttonCompIp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		ipAddButton = new Button(buttonCompIp, SWT.PUSH);
		ipAddButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_addip"));
		ipDelButton = new Button(buttonCompIp, SWT.PUSH);
		ipDelButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_delip"));

		Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		sep.setLayoutData(gd);

		// 时间限制
		Label dtLimitStyleLabel = new Label(comp, SWT.NONE);
		dtLimitStyleLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.label_text_dtlimit"));
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		dtTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.DT, true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		dtTv.getTable().setLayoutData(gd);

		Composite buttonCompDt = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		buttonCompDt.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonCompDt.setLayout(gl);
		new Label(buttonCompDt, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		dtAddButton = new Button(buttonCompDt, SWT.PUSH);
		dtAddButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_adddt"));
		dtDelButton = new Button(buttonCompDt, SWT.PUSH);
		dtDelButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.button_text_deldt"));

		// Adds the entered address unless an element with an identical IP string is already
		// present, in which case the dialog closes without any message. A new entry is selected
		// after it is added.
		ipAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AddrInputDialog dialog = new AddrInputDialog(getShell());
				if (dialog.open() == Window.OK) {
					String ip = dialog.getAddrContent();
					Object[] elements = ipTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getIp(), ip)) {
							return;
						}
					}
					ConnectionLimit model = new ConnectionLimit();
					model.setIp(ip);
					ipTv.add(model);
					ipTv.selectElements(new Object[] { model });
				}
			}
		});

		// Removes every selected row, then selects the row just before the first removed one. For
		// example, if the first removed row was at index 3, index 2 is selected; if it was at
		// index 0, index 0 is selected again.
		ipDelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = ipTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				int idx = ipTv.indexOf(elements[0]);
				ipTv.remove(elements);
				if (idx - 1 >= 0) {
					ipTv.setSelection((idx - 1));
				}
				else {
					ipTv.setSelection(0);
				}
			}
		});

		// Begin and end times are turned into SQL strings before comparison. A new range is
		// skipped only when both its start and its end match an existing row.
		dtAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TimeDurationDialog dialog = new TimeDurationDialog(getShell(), false);
				if (dialog.open() == Window.OK) {
					String start = dialog.getTimeDuration().getBeginTime().toSQLString();
					String end = dialog.getTimeDuration().getEndTime().toSQLString();
					Object[] elements = dtTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getDt_start(), start)
								&& StringUtil.equals(limit.getDt_end(), end)) {
							return;
						}
					}
					ConnectionLimit limit = new ConnectionLimit();
					limit.setDt_start(start);
					limit.setDt_end(end);
					dtTv.add(limit);
					dtTv.selectElements(new Object[] { limit });
				}
			}
		});

		// Same removal and reselection rule as the IP delete button, applied to the time table.
		dtDelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = dtTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				int idx = dtTv.indexOf(elements[0]);
				dtTv.remove(elements);
				if (idx - 1 >= 0) {
					dtTv.setSelection((idx - 1));
				}
				else {
					dtTv.setSelection(0);
				}
			}
		});

	}

	/**
	 * 表空间配额页
	 */
	private void addTableSpaceQuotaPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.user_dialog.page_tsquota"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;

		Label quotaTypeLabel = new Label(comp, SWT.NONE);
		quotaTypeLabel.setText(Messages
				.getMessage("manager.dialog.user_dialog.page_tsquota_label_type"));
		unlimitedButton = new Button(comp, SWT.RADIO);
		unlimitedButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.page_tsquota_button_unlimited"));
		limitedButton = new Button(comp, SWT.RADIO);
		limitedButton.setText(Messages
				.getMessage("manager.dialog.user_dialog.page_tsquota_button_limited"));
		separateLimitedButton = new Button(comp, SWT.RADIO);
		separateLimitedButton
				.setText(Messages
						.getMessage("manager.dialog.user_dialog.page_tsquota_button_separatelimited"));
		tsQuotaTv = new TableSpaceQuotaTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		tsQuotaTv.getTable().setLayoutData(gd);
		tsQuotaTv.getTable().setVisible(false);

		// All three radios use the same rule, showing the table only while the separate-limit
		// radio is selected. Whichever radio fires, it reads the final selection state, so the
		// table visibility is correct after any change.
		unlimitedButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				tsQuotaTv.getTable().setVisible(separateLimitedButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		limitedButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				tsQuotaTv.getTable().setVisible(separateLimitedButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		separateLimitedButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				tsQuotaTv.getTable().setVisible(separateLimitedButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	@Override
	protected void initDialogSelf() {
		// The session is restored first because initRolePage and the superclass init methods
		// called below go through DAOs that use the current session.
		SessionContext.setCurrentSession(session);
		if (tableSpaceGroupCombo != null) {
			tableSpaceGroupCombo.setItems(tsGroupList.toArray(new String[0]));
		}

		// 表空间
		String[] tableSpaces = new String[tsList.size() + 1];
		tableSpaces[0] = "<--DEFAULT-->";
		for (int i = 1; i < tableSpaces.length; i++) {
			tableSpaces[i] = tsList.get(i - 1).getName();
		}
		tableSpaceCombo.setItems(tableSpaces);

		// 索引表空间
		if (indexTableSpaceCombo != null) {
			indexTableSpaceCombo.setItems(tableSpaces);
		}

		// HASH加密算法
		hashAlgorithmCombo.add("<--DEFAULT-->");
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 4) {
				hashAlgorithmCombo.add(cipher.getName());
			}
		}

		// 资源限制
		if (!Globals.BMJ) {
			profileCombo.add("");
			for (String profileName : profileNameList) {
				profileCombo.add(profileName);
			}
		}

		// 初始化
		if (actionType == 1) {
			if (Globals.BMJ) {
				// bmj设置超时时间默认为5
				tempUserInfo.setConnectIdleTime("5");
			}
			initConAndResLimit(tempUserInfo);
		}
		else {
			// In edit mode the user name cannot be changed; checkField only reads the name field
			// in create mode.
			userNameTv.getControl().setText(orgUser.getName());
			userNameTv.getControl().setEditable(false);
			initConAndResLimit(orgUserInfo);
		}
		initConnectLimitPage();
		initRolePage();

		if (hasSysPrivPage()) {
			initSysPrivPage();
		}

		if (hasObjPrivPage()) {
			initObjPrivPage();
		}

		if (hasTableSpaceQuotaPage()) {
			initTableSpaceQuotaPage();
		}
	}

	/**
	 * Copies one UserInfo into the general and resource limit widgets and sets their enabled
	 * state. It is called once, from initDialogSelf, with tempUserInfo for create and orgUserInfo
	 * for edit.
	 */
	private void initConAndResLimit(UserInfo userInfo) {
		// 设置常规信息

		// 锁定
		lockedButton.setSelection(orgUser.isLocked());
		// 只读
		readOnlyButton.setSelection(userInfo.isReadOnly());
		// 口令
		if (userInfo.isPasswordExpire()) {
			passwordExpireButton.setSelection(true);
			passwordExpireButton.setEnabled(false);
		}
		String text = userInfo.getPassword();
		passwordText.setText(text);
		passwordConfirmText.setText(text);
		// In Globals.BMJ create mode the password inputs and auth combo are disabled; checkField
		// skips password validation in exactly this case.
		if (Globals.BMJ && actionType == 1) {
			passwordExpireButton.setEnabled(false);
			passwordText.setEnabled(false);
			passwordConfirmText.setEnabled(false);
			authStyleCombo.setEnabled(false);
		}
		// 口令策略
		if (actionType == 1) {
			if (ppModelCombo != null) {
				ppModelCombo.setEnabled(true);
				ppModelCombo.select(0);
				ppEnable(false);
			}
		}
		else if (actionType == 2) {
			// 认证方式
			authStyleCombo.select((userInfo.getAuthType() - 1));
			authStyleComboListener.widgetSelected(null);

			// 密码策略
			if (ppModelCombo != null) {
				int policy = userInfo.getPasswordPolicy();
				ppModelCombo.setEnabled(true);
				if (policy == UserInfo.PP_UNSET) {
					ppModelCombo.select(0);
					ppEnable(false);
				}
				else {
					ppModelCombo.select(1);
					ppEnable(true);
				}
				// This final call refines the enablement chosen just above. The policy boxes end
				// up enabled exactly when a specified policy is stored and the auth type is not 2.
				ppEnable(policy != UserInfo.PP_UNSET && userInfo.getAuthType() != UserInfo.AUTH_TYPE_EXTERNAL);
				// The stored policy is read as a bit mask: 0x1 checks box 1, 0x2 box 2, up to 0x10
				// for box 5. For example, a policy of 0x5 checks boxes 1 and 3.
				if ((policy & 0x1) != 0) {
					ppButton1.setSelection(true);
				}
				if ((policy & 0x2) != 0) {
					ppButton2.setSelection(true);
				}
				if ((policy & 0x4) != 0) {
					ppButton3.setSelection(true);
				}
				if ((policy & 0x8) != 0) {
					ppButton4.setSelection(true);
				}
				if ((policy & 0x10) != 0) {
					ppButton5.setSelection(true);
				}
			}
		}

		// 加密信息
		text = userInfo.getUserEncryptPassword();
		encryptText.setText(text);
		encryptButton.setSelection(!StringUtil.equals("", text));
		encryptText.setEnabled(!StringUtil.equals("", text));

		// 空间大小限制
		if (!supportUserTSLimit) {
			text = userInfo.getSpaceLimit();
			spaceLimitText.getControl().setText(text);
			spaceLimitButton.setSelection(!StringUtil.equals("", text));
			spaceLimitText.getControl().setEnabled(!StringUtil.equals("", text));

		}

		// 表空间
		if (tableSpaceGroupCombo != null) {
			// With a stored group, the group combo is selected and enabled and the tablespace
			// combo is forced to the default marker and disabled. An unknown group name falls back
			// to index 0.
			if (StringUtil.isNotEmpty(userInfo.getTableSpaceGroup())) {
				int idx = tableSpaceGroupCombo.indexOf(userInfo.getTableSpaceGroup());
				tableSpaceGroupCombo.select(idx >= 0 ? idx : 0);
				tableSpaceCombo.select(0);
				tableSpaceGroupCombo.setEnabled(true);
				tableSpaceGroupButton.setSelection(true);
				tableSpaceCombo.setEnabled(false);
			}
			else {
				int idx = tableSpaceCombo.indexOf(userInfo.getTableSpace());
				tableSpaceGroupCombo.select(0);
				tableSpaceCombo.select(idx >= 0 ? idx : 0);
				tableSpaceGroupCombo.setEnabled(false);
				tableSpaceGroupButton.setSelection(false);
				tableSpaceCombo.setEnabled(true);
			}
		}
		else {
			int idx = tableSpaceCombo.indexOf(userInfo.getTableSpace());
			tableSpaceCombo.select(idx >= 0 ? idx : 0);
		}

		// 索引表空间
		if (indexTableSpaceCombo != null) {
			int idx = indexTableSpaceCombo.indexOf(userInfo.getIndexTableSpace());
			indexTableSpaceCombo.select(idx >= 0 ? idx : 0);
		}

		// HASH加密算法
		int idx = hashAlgorithmCombo.indexOf(userInfo.getHashAlgorithm());
		hashAlgorithmCombo.select(idx >= 0 ? idx : 0);
		saltButton.setSelection(userInfo.isHashAlgorithmWithSalt());

		// 资源限制
		idx = profileCombo.indexOf(userInfo.getProfileName());
		// After selecting the stored profile, the listener is run directly to set the resource
		// fields' enabled state. In Globals.BMJ create mode the combo is then reset to index 0 and
		// disabled.
		profileCombo.select(idx >= 0 ? idx : 0);
		profileComboListener.widgetSelected(null);
		if (Globals.BMJ && actionType == 1) {
			profileCombo.select(0);
			profileCombo.setEnabled(false);
		}

		// 每个用户建立的会话数
		text = userInfo.getSessionPerUser();
		sessionPerUserText.getControl().setText(text);

		// 全局
		text = userInfo.getGlobalSessionPerUser();
		globalSessionPerUserText.getControl().setText(text);

		// 控空闲连接时间
		text = userInfo.getConnectIdleTime();
		connectIdleTimeText.getControl().setText(text);

		// 连接时间
		text = userInfo.getConnectTime();
		connectTimeText.getControl().setText(text);

		// 无效的账户时间
		text = userInfo.getInactiveAccountTime();
		inactiveAccountTimeText.getControl().setText(text);

		// 密码最大尝试失败次数
		text = userInfo.getFailedLoginAttemps();
		failedLoginAttempsText.getControl().setText(text);

		// 密码的生存周期
		text = userInfo.getPasswordLifeTime();
		passwordLifeTimeText.getControl().setText(text);

		// 密码关键字重用时间
		text = userInfo.getPasswordReuseTime();
		passwordResueTimeText.getControl().setText(text);

		// 密码关键字重用最大值
		text = userInfo.getPasswordReuseMax();
		passwordResueMaxText.getControl().setText(text);

		// 密码锁定的时间
		text = userInfo.getPasswordLockTime();
		passwordLockTimeText.getControl().setText(text);

		// 密码允许的宽限时间
		if (!Globals.BMJ) {
			text = userInfo.getPasswordGraceTime();
			passwordGraceTimeText.getControl().setText(text);
		}

		// 会话限制的CPU时间
		text = userInfo.getCpuPerSession();
		cpuPerSessionText.getControl().setText(text);

		text = userInfo.getCpuPerCall();
		cpuPerCallText.getControl().setText(text);

		text = userInfo.getReadPerSession();
		readPerSessionText.getControl().setText(text);

		text = userInfo.getReadPerCall();
		readPerCallText.getControl().setText(text);

		text = userInfo.getMemSpace();
		memSpaceText.getControl().setText(text);

		// BMJ模式下为空的限制项填入默认值
		if (Globals.BMJ) {

			// 控制最大登录的会话
			sessionPerUserText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getSessionPerUser())) {
				sessionPerUserText.getControl().setText("32768");
			}

			// 全局
			globalSessionPerUserText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getGlobalSessionPerUser())) {
				globalSessionPerUserText.getControl().setText("32768");
			}

			// 空闲连接时间
			connectIdleTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getConnectIdleTime())) {
				connectIdleTimeText.getControl().setText("1440");
			}

			// 连接时间
			connectTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getConnectTime())) {
				connectTimeText.getControl().setText("1440");
			}

			// 无效的账户时间
			inactiveAccountTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getInactiveAccountTime())) {
				inactiveAccountTimeText.getControl().setText("24855");
			}

			// 密码最大尝试失败次数
			failedLoginAttempsText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getFailedLoginAttemps())) {
				failedLoginAttempsText.getControl().setText("5");
			}

			// 密码的生存周期
			passwordLifeTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getPasswordLifeTime())) {
				passwordLifeTimeText.getControl().setText("7");
			}

			// 密码关键字重用时间
			passwordResueTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getPasswordReuseTime())) {
				passwordResueTimeText.getControl().setText("365");
			}

			// 密码关键字重用最大值
			passwordResueMaxText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getPasswordReuseMax())) {
				passwordResueMaxText.getControl().setText("32768");
			}

			// 密码锁定的时间
			passwordLockTimeText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getPasswordLockTime())) {
				passwordLockTimeText.getControl().setText("1440");
			}

			// 会话CPU时间
			cpuPerSessionText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getCpuPerSession())) {
				cpuPerSessionText.getControl().setText("31536000");
			}

			// 调用CPU时间
			cpuPerCallText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getCpuPerCall())) {
				cpuPerCallText.getControl().setText("86400");
			}

			// 读物理页数
			readPerSessionText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getReadPerSession())) {
				readPerSessionText.getControl().setText("2147483646");
			}

			// 读物理页数
			readPerCallText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getReadPerCall())) {
				readPerCallText.getControl().setText("2147483646");
			}

			// MEM空间限制
			memSpaceText.getControl().setEnabled(true);
			if (StringUtil.equals("", userInfo.getMemSpace())) {
				memSpaceText.getControl().setText("2147483647");
			}

		}

		// In Globals.BMJ create mode the defaults stay visible but every resource field is
		// disabled again. The idle time shows the 5 set in initDialogSelf rather than 1440,
		// because it is not empty.
		if (Globals.BMJ && actionType == 1) {
			resourceLimitPageEnable(false);
		}

	}

	/**
	 * 表空间配额页初始化
	 */
	private void initTableSpaceQuotaPage() {
		// Create mode selects the unlimited radio and fires all three listeners so the quota table
		// is hidden. It then builds one row per tablespace, except SYSTEM, ROLL, TEMP and, when
		// dpcMode is 3, MAIN. Each row has size "-1" and an empty unit.
		if (actionType == 1) {
			unlimitedButton.setSelection(true);
			limitedButton.setSelection(false);
			separateLimitedButton.setSelection(false);
			unlimitedButton.notifyListeners(SWT.Selection, null);
			limitedButton.notifyListeners(SWT.Selection, null);
			separateLimitedButton.notifyListeners(SWT.Selection, null);

			List<TableSpaceQuota> tsQuotaList = new ArrayList<TableSpaceQuota>();
			for (TableSpace ts : tsList) {
				if (StringUtil.equals(ts.getName(), "SYSTEM")
						|| StringUtil.equals(ts.getName(), "ROLL")
						|| StringUtil.equals(ts.getName(), "TEMP")
						|| (session != null && session.getDpcMode() == 3 && StringUtil.equals(
								ts.getName(), "MAIN"))) {
					continue;
				}
				TableSpaceQuota tsQuota = new TableSpaceQuota();
				tsQuota.setTsName(ts.getName());
				tsQuota.setSize("-1");
				tsQuota.setUnit("");
				tsQuotaList.add(tsQuota);
			}
			tsQuotaTv.setElements(tsQuotaList.toArray(new TableSpaceQuota[0]));
		}
		else {
			// Edit mode sets the radios and table visibility from the stored quota type. Rows are
			// cloned because the table's modify method writes sizes into its elements, and
			// orgUserInfo's list must stay unchanged.
			unlimitedButton.setSelection((orgUserInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_UNLIMITED));
			limitedButton.setSelection((orgUserInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_LIMITED));
			separateLimitedButton
					.setSelection((orgUserInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_SEPARATELIMITED));
			tsQuotaTv.getTable().setVisible(
					(orgUserInfo.getTsQuotaType() == UserInfo.QUOTA_TYPE_SEPARATELIMITED));

			List<TableSpaceQuota> elementList = new ArrayList<TableSpaceQuota>();

			for (TableSpaceQuota tsQuota : orgUserInfo.getTsQuotaList()) {
				if (session != null && session.getDpcMode() == 3
						&& StringUtil.equals(tsQuota.getTsName(), "MAIN")) {
					continue;
				}
				elementList.add((TableSpaceQuota) tsQuota.clone());
			}
			tsQuotaTv.setElements(elementList.toArray(new TableSpaceQuota[0]));
		}
		// A final notification makes the table visibility match the selected radio in both modes.
		separateLimitedButton.notifyListeners(SWT.Selection, null);
	}

	/**
	 * 连接限制的初始化
	 */
	private void initConnectLimitPage() {
		// 创建状态下
		if (actionType == 1) {
			// Create mode only sets the default MAC choice and returns before loading tables,
			// since nothing is stored yet.
			if (macAllowButton != null) {
				// 默认允许指定绑定
				macAllowButton.setSelection(true);
				macNotAllowButton.setSelection(false);
			}
			return;
		}

		// IP限制
		initIpTv(orgUserInfo.getAllowIpList(), true);
		initIpTv(orgUserInfo.getUnAllowIpList(), false);

		// MAC限制
		initMacTv(orgUserInfo.getMacStr(), orgUserInfo.isMacAllow());

		// 时间限制
		initDtTv(orgUserInfo.getAllowDtList(), true);
		initDtTv(orgUserInfo.getUnAllowDtList(), false);
	}

	/**
	 * Sets the radios from the stored flag, then splits the semicolon-separated string and skips
	 * empty pieces. For example, "A;;B;" gives rows A and B. checkField rebuilds the string with a
	 * semicolon after every entry.
	 */
	private void initMacTv(String macStr, boolean macAllow) {
		if (macTv == null) {
			return;
		}
		if (macAllow) {
			macAllowButton.setSelection(true);
			macNotAllowButton.setSelection(false);
		}
		else {
			macAllowButton.setSelection(false);
			macNotAllowButton.setSelection(true);
		}
		if (StringUtil.isNotEmpty(macStr)) {
			String[] macStrs = macStr.split(";");
			if (macStrs == null || macStrs.length <= 0) {
				return;
			}
			for (String mac : macStrs) {
				if (StringUtil.isNotEmpty(mac)) {
					ConnectionLimit limit = new ConnectionLimit();
					limit.setMac(mac);
					macTv.add(limit);
				}
			}
		}
	}

	/**
	 * Wraps each address in a ConnectionLimit carrying the given allow flag and appends them all
	 * to the IP table at once. An empty or null list adds nothing.
	 */
	private void initIpTv(List<String> list, boolean allow) {
		if (list == null || list.size() == 0) {
			return;
		}
		ConnectionLimit[] limits = new ConnectionLimit[list.size()];
		limits = new ConnectionLimit[list.size()];
		for (int i = 0; i < limits.length; i++) {
			limits[i] = new ConnectionLimit();
			limits[i].setIp(list.get(i));
			limits[i].setAllow(allow);
		}
		ipTv.add(limits);
	}

	/**
	 * Each array holds the start time at index 0 and the end time at index 1, as checkField writes
	 * them.
	 */
	private void initDtTv(List<String[]> arrList, boolean allow) {
		if (arrList == null || arrList.size() == 0) {
			return;
		}
		ConnectionLimit[] limits = new ConnectionLimit[arrList.size()];
		for (int i = 0; i < limits.length; i++) {
			limits[i] = new ConnectionLimit();
			limits[i].setDt_start(arrList.get(i)[0]);
			limits[i].setDt_end(arrList.get(i)[1]);
			limits[i].setAllow(allow);
		}
		dtTv.add(limits);
	}

	private void initRolePage() {
		SessionContext.setCurrentSession(session);
		// Lists the roles available for the logged-in user's type and returns early when there are
		// none, leaving the role table empty.
		List<Role> roles = roleDao.getRoles(curUser.getUserType());
		if (roles == null || roles.size() == 0) {
			return;
		}
		Privilege[] models = new Privilege[roles.size()];
		// In create mode, PUBLIC, DB_AUDIT_PUBLIC, DB_POLICY_PUBLIC and SOI are pre-granted. The
		// three VTI roles are pre-granted as well, but only when Globals.GRANT_VTI_ROLE is set.
		if (actionType == 1) {
			for (int i = 0; i < models.length; i++) {
				models[i] = new Privilege();
				String name = roles.get(i).getName();
				models[i].setRoleName(name);
				models[i].setId(roles.get(i).getId());
				// 默认授予的角色
				models[i]
						.setBeGrant(
								(Globals.GRANT_VTI_ROLE && (StringUtil.equals(name, "VTI")
										|| StringUtil.equals(name, "DB_AUDIT_VTI") || StringUtil
										.equals(name, "DB_POLICY_VTI")))
										|| StringUtil.equals(name, "PUBLIC")
										|| StringUtil.equals(name, "DB_AUDIT_PUBLIC")
										|| StringUtil.equals(name, "DB_POLICY_PUBLIC")
										|| StringUtil.equals(name, "SOI"));
			}
		}
		else {
			// In edit mode, roles whose id matches one of the user's stored role privileges are
			// marked granted, and the can-grant flag is copied. orgRolePrivs is kept so that
			// service and buildDDL can pass the original set alongside the edited one.
			orgRolePrivs = roleDao.getRolePrivileges(null, orgUser);
			for (int i = 0; i < models.length; i++) {
				models[i] = new Privilege();
				models[i].setRoleName(roles.get(i).getName());
				models[i].setId(roles.get(i).getId());
				for (Privilege priv : orgRolePrivs) {
					if (StringUtil.equals(models[i].getId(), priv.getId())) {
						models[i].setBeGrant(true);
						models[i].setCanGrant(priv.isCanGrant());
					}
				}
			}
		}
		roleTableViewer.addElements(models);
	}

	@Override
	protected List<Privilege> getOrgObjPrivilegesSelf(String objId, String colId) {
		// Restores the dialog's session before the DAO query.
		SessionContext.setCurrentSession(session);
		List<Privilege> orgObjPrivsList = roleDao.getObjPrivileges(null, orgUser, objId, colId);
		return orgObjPrivsList;
	}

	@Override
	protected List<Privilege> getOrgSysPrivilegesSelf() {
		SessionContext.setCurrentSession(session);
		return roleDao.getSysPrivileges(null, orgUser);
	}

	@Override
	protected boolean okPressedSelf() {
		// Validation runs with message dialogs. A failure keeps the dialog open by returning false
		// before anything is sent to the database.
		if (!checkField(true)) {
			return false;
		}

		// A non-null result from doService is treated as failure. It is shown under the create or
		// modify error message, and the dialog stays open.
		Throwable t = doService();
		if (t != null) {
			if (actionType == 1) {
				ExceptionDialog
						.showException(getShell(),
								Messages.getMessage("manager.dialog.user_dialog.error_create_fail"),
								t);
			}
			else {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.user_dialog.error_modify_fail"), t);
			}
			return false;
		}
		else {
			// 为刷新用户锁定状态
			if (actionType == 2) {
				// On a successful edit, the new lock state is copied into the caller's orgUser,
				// which was never modified by this dialog until now.
				orgUser.setLocked(user.isLocked());
			}
		}
		return true;
	}

	@Override
	protected void service() {
		// The superclass preparation step runs before either DAO call.
		beforeService();
		if (actionType == 1) {
			// Create mode passes only the edited privileges, with object privileges filtered. Edit
			// mode pairs each edited role, system and object privilege set with its original,
			// together with the cascade choice.
			user.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			userDao.createUser(user, tempUserInfo, convert(rolePrivileges),
					convert(sysPrivileges), filtObjPrivileges(), objTypePrivsMap);
		}
		else {
			userDao.modifyUser(user, orgUser, tempUserInfo, orgUserInfo, convert(rolePrivileges),
					convert(orgRolePrivs), convert(sysPrivileges), convert(orgSysPrivs),
					objPrivsMap, orgObjPrivsMap, cascade, objTypePrivsMap);
		}
	}

	@Override
	protected String buildDDL() {
		// Runs checkField without validation. Every return-false path requires check, so the
		// preview reflects whatever is typed, even an empty user name.
		checkField(false);
		List<String> sqls;
		if (actionType == 1) {
			user.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			sqls = userDao.buildUserCreateDDL(user, tempUserInfo, convert(rolePrivileges),
					convert(sysPrivileges), filtObjPrivileges(), objTypePrivsMap);
		}
		else {
			sqls = userDao.buildUserModifyDDL(user, orgUser, tempUserInfo, orgUserInfo,
					convert(rolePrivileges), convert(orgRolePrivs), convert(sysPrivileges),
					convert(orgSysPrivs), objPrivsMap, orgObjPrivsMap, cascade, objTypePrivsMap);
		}
		StringBuilder sql = new StringBuilder();
		for (String str : sqls) {
			// Each statement gets a semicolon unless it already ends with one or with a slash. For
			// example, "CREATE USER X" becomes "CREATE USER X;". Statements are separated by a
			// blank line.
			if (!str.endsWith(";") && !str.endsWith("/")) {
				str = str + ";";
			}
			sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * 校验界面输入并写入用户信息
	 * 
	 * @param check 是否校验并提示错误
	 * @return 校验是否通过
	 */
	private boolean checkField(boolean check) {
		// Create mode takes the trimmed name and the logged-in user's type. Edit mode keeps the id
		// and name copied in the constructor.
		if (actionType == 1) {
			String text = StringUtil.trimToEmpty(userNameTv.getControl().getText());
			if (check && StringUtil.isEmpty(text)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.user_dialog.check_username_empty"));
				selectPage(0);
				userNameTv.getControl().setFocus();
				return false;
			}
			user.setName(text);
			user.setUserType(curUser.getUserType());
		}

		user.setLocked(lockedButton.getSelection());
		tempUserInfo.setReadOnly(readOnlyButton.getSelection());

		// 认证方式
		if (authStyleCombo.getSelectionIndex() == 0) {
			tempUserInfo.setAuthType(UserInfo.AUTH_TYPE_PASSWORD);
			String text = StringUtil.trimToEmpty(passwordText.getText());
			String cfmText = StringUtil.trimToEmpty(passwordConfirmText.getText());
			// Password checks run in a fixed order: empty password, empty confirmation, then
			// mismatch. Each failure shows a message, selects the general page and focuses the
			// field. Under Globals.BMJ in create mode, none of this runs and no password is
			// stored.
			if (!Globals.BMJ || actionType != 1) {
				if (check && StringUtil.isEmpty(text)) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("manager.dialog.user_dialog.check_password_empty"));
					selectPage(0);
					passwordText.setFocus();
					return false;
				}

				if (check && StringUtil.isEmpty(cfmText)) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("manager.dialog.user_dialog.check_passwordconfirm_empty"));
					selectPage(0);
					passwordConfirmText.setFocus();
					return false;
				}

				if (check && !StringUtil.equals(text, cfmText)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.user_dialog.check_password_equal"));
					selectPage(0);
					passwordText.setFocus();
					return false;
				}

				tempUserInfo.setPassword(text);
				tempUserInfo.setPasswordExpire(passwordExpireButton.getSelection());
			}
			// 口令策略
			if (ppModelCombo != null && ppModelCombo.getSelectionIndex() != 0) {
				int pp = 0;
				if (ppButton1.getSelection()) {
					pp += SQLUtil.passwordPolicysId[1];
				}
				if (ppButton2.getSelection()) {
					pp += SQLUtil.passwordPolicysId[2];
				}
				if (ppButton3.getSelection()) {
					pp += SQLUtil.passwordPolicysId[3];
				}
				if (ppButton4.getSelection()) {
					pp += SQLUtil.passwordPolicysId[4];
				}
				if (ppButton5.getSelection()) {
					pp += SQLUtil.passwordPolicysId[5];
				}
				tempUserInfo.setPasswordPolicy(pp);
			}
			else {
				tempUserInfo.setPasswordPolicy(UserInfo.PP_UNSET);
				// Under Globals.BMJ the policy combo does not exist, so this branch always runs
				// there. In edit mode it stores policy ids 3 and 4 combined instead of unset.
				if (Globals.BMJ && actionType == 2) {
					tempUserInfo.setPasswordPolicy(SQLUtil.passwordPolicysId[3]
							+ SQLUtil.passwordPolicysId[4]);
				}
			}
		}
		else {
			// The external method stores an unset policy and leaves the password in tempUserInfo
			// as it already was.
			tempUserInfo.setAuthType(UserInfo.AUTH_TYPE_EXTERNAL);
			tempUserInfo.setPasswordPolicy(UserInfo.PP_UNSET);
		}

		// 加密内容
		if (encryptButton.getSelection()) {
			String text = StringUtil.trimToEmpty(encryptText.getText());
			if (check && StringUtil.isEmpty(text)) {
				SimpleMessageDialog
						.openError(getShell(),
								Messages.getMessage("manager.dialog.user_dialog.check_encrypt_empty"));
				selectPage(0);
				encryptText.setFocus();
				return false;
			}
			tempUserInfo.setUserEncryptPassword(text);
		}
		else {
			tempUserInfo.setUserEncryptPassword("");
		}

		// 空间大小限制
		if (!supportUserTSLimit) {
			if (spaceLimitButton.getSelection()) {
				String text = StringUtil.trimToEmpty(spaceLimitText.getControl().getText());
				if (check && StringUtil.isEmpty(text)) {
					SimpleMessageDialog
							.openError(getShell(),
									Messages.getMessage("manager.dialog.user_dialog.check_spacelimit_empty"));
					selectPage(0);
					spaceLimitText.getControl().setFocus();
					return false;
				}
				tempUserInfo.setSpaceLimit(text);
			}
			else {
				tempUserInfo.setSpaceLimit("");
			}
		}
		// 表空间
		if (tableSpaceGroupButton != null) {
			if (tableSpaceGroupButton.getSelection()) {
				String text = StringUtil.trimToEmpty(tableSpaceGroupCombo.getText());
				if (check && StringUtil.isEmpty(text)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.user_dialog.check_tsgroup_empty"));
					selectPage(0);
					tableSpaceGroupCombo.setFocus();
					return false;
				}
				// A chosen group stores the default marker as the tablespace, matching how
				// initConAndResLimit reads it back.
				tempUserInfo.setTableSpaceGroup(tableSpaceGroupCombo.getText());
				tempUserInfo.setTableSpace("<--DEFAULT-->");
			}
			else {
				tempUserInfo.setTableSpaceGroup("");
				tempUserInfo.setTableSpace(tableSpaceCombo.getText());
			}
		}
		else {
			tempUserInfo.setTableSpaceGroup("");
			tempUserInfo.setTableSpace(tableSpaceCombo.getText());
		}

		// 索引表空间
		if (indexTableSpaceCombo != null) {
			tempUserInfo.setIndexTableSpace(indexTableSpaceCombo.getText());
		}

		// HASH加密算法
		tempUserInfo.setHashAlgorithm(hashAlgorithmCombo.getText());
		tempUserInfo.setHashAlgorithmWithSalt(saltButton.getSelection());

		// 资源限制
		tempUserInfo.setProfileName(profileCombo.getText());

		// 每个用户建立的会话数
		String text = StringUtil.trimToEmpty(sessionPerUserText.getControl().getText());
		tempUserInfo.setSessionPerUser(text);

		// 全局
		text = StringUtil.trimToEmpty(globalSessionPerUserText.getControl().getText());
		tempUserInfo.setGlobalSessionPerUser(text);

		// 控制空闲连接时间
		text = StringUtil.trimToEmpty(connectIdleTimeText.getControl().getText());
		tempUserInfo.setConnectIdleTime(text);

		// 密码最大尝试失败次数
		text = StringUtil.trimToEmpty(failedLoginAttempsText.getControl().getText());
		tempUserInfo.setFailedLoginAttemps(text);

		// 密码的生存周期
		text = StringUtil.trimToEmpty(passwordLifeTimeText.getControl().getText());
		tempUserInfo.setPasswordLifeTime(text);

		// 密码关键字重用时间
		text = StringUtil.trimToEmpty(passwordResueTimeText.getControl().getText());
		tempUserInfo.setPasswordReuseTime(text);

		// 密码关键字重用最大值
		text = StringUtil.trimToEmpty(passwordResueMaxText.getControl().getText());
		tempUserInfo.setPasswordReuseMax(text);

		// 密码锁定的时间
		text = StringUtil.trimToEmpty(passwordLockTimeText.getControl().getText());
		tempUserInfo.setPasswordLockTime(text);

		// 密码允许的宽限时间
		if (!Globals.BMJ) {
			text = StringUtil.trimToEmpty(passwordGraceTimeText.getControl().getText());
			tempUserInfo.setPasswordGraceTime(text);
		}

		// 连接时间
		text = StringUtil.trimToEmpty(connectTimeText.getControl().getText());
		tempUserInfo.setConnectTime(text);

		// 无效的账户时间
		text = StringUtil.trimToEmpty(inactiveAccountTimeText.getControl().getText());
		tempUserInfo.setInactiveAccountTime(text);

		// 会话CPU时间
		text = StringUtil.trimToEmpty(cpuPerSessionText.getControl().getText());
		tempUserInfo.setCpuPerSession(text);

		// 调用CPU时间
		text = StringUtil.trimToEmpty(cpuPerCallText.getControl().getText());
		tempUserInfo.setCpuPerCall(text);

		// 每个会话的读数目的限制
		text = StringUtil.trimToEmpty(readPerSessionText.getControl().getText());
		tempUserInfo.setReadPerSession(text);

		// 调用语句的读数目的限制
		text = StringUtil.trimToEmpty(readPerCallText.getControl().getText());
		tempUserInfo.setReadPerCall(text);

		// 会话的内存空间限制
		text = StringUtil.trimToEmpty(memSpaceText.getControl().getText());
		tempUserInfo.setMemSpace(text);

		// 连接限制
		// IP限制
		List<String> allowIpList = new ArrayList<String>();
		List<String> unAllowIpList = new ArrayList<String>();
		if (ipTv.getElementCount() != 0) {
			Object[] elements = ipTv.getElements();
			for (int i = 0; i < elements.length; i++) {
				ConnectionLimit model = (ConnectionLimit) elements[i];
				if (model.isAllow()) {
					allowIpList.add(model.getIp());
				}
				else {
					unAllowIpList.add(model.getIp());
				}
			}
		}
		tempUserInfo.setAllowIpList(allowIpList);
		tempUserInfo.setUnAllowIpList(unAllowIpList);

		// MAC限制
		if (macTv != null) {
			tempUserInfo.setMacAllow(macAllowButton.getSelection());
			StringBuffer macStr = new StringBuffer();
			if (macTv.getElementCount() != 0) {
				Object[] elements = macTv.getElements();
				for (int i = 0; i < elements.length; i++) {
					ConnectionLimit model = (ConnectionLimit) elements[i];
					macStr.append(model.getMac()).append(";");
				}
			}
			tempUserInfo.setMacStr(macStr.toString());
		}

		List<String[]> allowDtList = new ArrayList<String[]>();
		List<String[]> unAllowDtList = new ArrayList<String[]>();
		if (dtTv.getElementCount() != 0) {
			Object[] elements = dtTv.getElements();
			for (int i = 0; i < elements.length; i++) {
				ConnectionLimit model = (ConnectionLimit) elements[i];
				if (model.isAllow()) {
					allowDtList.add(new String[] { model.getDt_start(), model.getDt_end() });
				}
				else {
					unAllowDtList.add(new String[] { model.getDt_start(), model.getDt_end() });
				}
			}
		}
		tempUserInfo.setAllowDtList(allowDtList);
		tempUserInfo.setUnAllowDtList(unAllowDtList);

		// 获得角色、系统权限、对象权限
		rolePrivileges = roleTableViewer != null ? roleTableViewer.getElements() : null;
		sysPrivileges = sysTableViewer != null ? sysTableViewer.getElements() : null;
		if (hasObjPrivPage() && actionType == 2) {
			// In edit mode with an object privilege page, index 0 of the revoke combo means
			// cascading revokes.
			cascade = (revokeActionCombo.getSelectionIndex() == 0);
		}
		// 当前用户没有该权限或是低版本，不需要赋值
		if (hasTableSpaceQuotaPage()) {
			// Maps the selected radio to the quota type. For separate limits with an empty table
			// it returns early without setting a list, so tempUserInfo keeps the list it already
			// had. Otherwise the table's rows become the list.
			if (limitedButton.getSelection()) {
				tempUserInfo.setTsQuotaType(UserInfo.QUOTA_TYPE_LIMITED);
			}
			else if (unlimitedButton.getSelection()) {
				tempUserInfo.setTsQuotaType(UserInfo.QUOTA_TYPE_UNLIMITED);
			}
			else if (separateLimitedButton.getSelection()) {
				tempUserInfo.setTsQuotaType(UserInfo.QUOTA_TYPE_SEPARATELIMITED);
				if (tsQuotaTv.getElements() == null || tsQuotaTv.getElements().length == 0) {
					return true;
				}
				List<TableSpaceQuota> tsQuotaList = new ArrayList<TableSpaceQuota>();
				for (Object obj : tsQuotaTv.getElements()) {
					tsQuotaList.add((TableSpaceQuota) obj);
				}
				tempUserInfo.setTsQuotaList(tsQuotaList);
			}
		}
		return true;
	}

	/**
	 * Decides whether addPages and initDialogSelf include the system privilege page.
	 */
	private boolean hasSysPrivPage() {
		// 当前为BMJ模式时，没有系统权限页
		return !Globals.BMJ;
	}

	/**
	 * Under Globals.BMJ only user type 2 gets the object privilege page; otherwise types 0 and 3
	 * do. checkField checks the same method before reading the revoke combo.
	 */
	private boolean hasObjPrivPage() {
		if (Globals.BMJ) {
			// 当前为BMJ模式时，仅用户类型为2时才有对象权限页
			if (curUser.getUserType() == 2) {
				return true;
			}
			return false;
		}
		else {
			// 当前登录用户类型为0或3时显示，否则不展示
			if (curUser.getUserType() == 0
					|| curUser.getUserType() == 3) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Reads the session metadata, so it must not run before the constructor assigns session.
	 */
	private boolean hasTableSpaceQuotaPage() {
		// 当前为BMJ模式时，没有表空间配额页
		if (Globals.BMJ) {
			return false;
		}
		// 使用初始化中获取的属性
		if (supportUserTSLimit && session.getSessionMetaData().isHasDbaRole()) {
			return true;
		}
		return false;
	}

	// 表空间配额表格
	class TableSpaceQuotaTableViewer extends CommonTableViewer {
		private String[] columnNames = {
				Messages.getMessage("manager.dialog.user_dialog.tableview_tsquota_col_tsname"),
				Messages.getMessage("manager.dialog.user_dialog.tableview_tsquota_col_size") };

		public TableSpaceQuotaTableViewer(Composite parent) {
			super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			initTableViewer();
		}

		private void initTableViewer() {
			// Sets up the two columns (tablespace name and size) with no rows yet.
			setElements(columnNames, null);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			TableSpaceQuota model = (TableSpaceQuota) element;
			String text = "";
			switch (columnIndex) {
			case 0:
				text = model.getTsName();
				break;
			case 1:
				// Empty, "-1" and "0" sizes are shown as raw text, and other sizes are formatted
				// by UnitUtil. For example, a new row created with "-1" displays "-1".
				if (StringUtil.isEmpty(model.getSize()) || StringUtil.equals(model.getSize(), "-1")
						|| StringUtil.equals(model.getSize(), "0")) {
					text = model.getSize();
				}
				else {
					text = UnitUtil.formatSize(model.getSize(), "");
				}
				break;
			}
			return text;
		}

		/**
		 * 仅分别限制时配额列可修改
		 */
		protected boolean canModify(Object element, int columnIndex) {
			// Only the size column, and only while separate limits are selected.
			if (columnIndex == 1 && separateLimitedButton.getSelection()) {
				return true;
			}
			return false;
		}

		@Override
		protected void modify(Object element, int columnIndex, Object newValue) {
			// The new size is written into the row object before the superclass refresh; in edit
			// mode this is a clone, so orgUserInfo is unaffected.
			TableSpaceQuota model = (TableSpaceQuota) element;
			String newText = newValue.toString();
			switch (columnIndex) {
			case 1:
				model.setSize(newText);
				break;
			}
			super.modify(element, columnIndex, newText);
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			// Every column has a fixed width of 150.
			return 150;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}

		protected int getTextEditorStyle(int columnIndex) {
			return SWT.LEFT;
		}

	}

	// 常规页控件
	private CaseTextViewer userNameTv;
	private Button lockedButton;
	private Button readOnlyButton;
	private Combo authStyleCombo;
	/**
	 * Called directly by initConAndResLimit as well as by the combo.
	 */
	private SelectionAdapter authStyleComboListener;
	/**
	 * The policy combo and the five boxes are null under Globals.BMJ.
	 */
	private Combo ppModelCombo;
	private Button ppButton1;
	private Button ppButton2;
	private Button ppButton3;
	private Button ppButton4;
	private Button ppButton5;
	private Button passwordExpireButton;
	private Text passwordText;
	private Text passwordConfirmText;
	private Text encryptText;
	private Button encryptButton;
	/**
	 * The space limit text and its checkbox are null when the server supports per-user tablespace
	 * limits.
	 */
	private NumberTextViewer spaceLimitText;
	private Button spaceLimitButton;
	/**
	 * The group combo and its checkbox are null unless dpcMode is 3.
	 */
	private Combo tableSpaceGroupCombo;
	private Button tableSpaceGroupButton;
	private Combo tableSpaceCombo;
	/**
	 * The index tablespace combo is null on servers at or below the version threshold.
	 */
	private Combo indexTableSpaceCombo;
	private Combo hashAlgorithmCombo;
	private Button saltButton;
	private Combo profileCombo;
	/**
	 * Called directly by initConAndResLimit as well as by the combo.
	 */
	private SelectionAdapter profileComboListener;

	// 资源限制页
	protected NumberTextViewer sessionPerUserText;
	protected NumberTextViewer globalSessionPerUserText;
	protected NumberTextViewer connectIdleTimeText;
	protected NumberTextViewer connectTimeText;
	protected NumberTextViewer inactiveAccountTimeText;
	protected NumberTextViewer failedLoginAttempsText;
	protected NumberTextViewer passwordLifeTimeText;
	protected NumberTextViewer passwordResueTimeText;
	protected NumberTextViewer passwordResueMaxText;
	protected NumberTextViewer passwordLockTimeText;
	/**
	 * Null under Globals.BMJ.
	 */
	protected NumberTextViewer passwordGraceTimeText;
	protected NumberTextViewer cpuPerSessionText;
	protected NumberTextViewer cpuPerCallText;
	protected NumberTextViewer readPerSessionText;
	protected NumberTextViewer readPerCallText;
	protected NumberTextViewer memSpaceText;

	// IP限制页
	private Button ipAddButton;
	private Button ipDelButton;
	private ConnectionLimitTableViewer ipTv;

	// 时间限制页
	private Button dtAddButton;
	private Button dtDelButton;
	private ConnectionLimitTableViewer dtTv;

	// 数据
	private UserInfo tempUserInfo;
	/**
	 * The stored state in edit mode and an empty object in create mode. It is never changed after
	 * construction, apart from the profile name set in the constructor.
	 */
	private UserInfo orgUserInfo;

	private Button limitedButton;
	private Button unlimitedButton;
	private Button separateLimitedButton;
	private TableSpaceQuotaTableViewer tsQuotaTv;

	/**
	 * The target of the DAO calls. In create mode this is the caller's object; in edit mode it is
	 * a copy holding the id and name.
	 */
	private User user;
	private User orgUser;

	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	private List<String> tsGroupList;
	private List<TableSpace> tsList;

	private Button macAllowButton;
	private Button macNotAllowButton;
	private ConnectionLimitTableViewer macTv;

	@SuppressWarnings("unused")
	private Button macAddButton;
	@SuppressWarnings("unused")
	private Button macDelButton;

	private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);
	private IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
	/**
	 * Field initializers run during construction, before the constructor body captures the
	 * session, so both lists are queried through whatever session is current at that moment.
	 */
	private List<Cipher> cipherList = cipherDao.getCiphers();
	private List<String> profileNameList = profileDao.getProfileNames();

	/**
	 * Overwritten in the constructor from userDao.isSupportUserTSLimit().
	 */
	private boolean supportUserTSLimit = true;
	/**
	 * Message keys read by index through getPasswordPolicy. The general page uses indexes 1 to 5.
	 */
	private static final String[] passwordPolicys = { "common.sql.util.s_q_l_util.passwordpolicy1",
			"common.sql.util.s_q_l_util.passwordpolicy2",
			"common.sql.util.s_q_l_util.passwordpolicy3",
			"common.sql.util.s_q_l_util.passwordpolicy4",
			"common.sql.util.s_q_l_util.passwordpolicy5",
			"common.sql.util.s_q_l_util.passwordpolicy6",
			"common.sql.util.s_q_l_util.passwordpolicy7", };

	/**
	 * The index selects a key directly, so anything outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException. The extra arguments fill the message, as with the minimum
	 * length for policy 2.
	 */
	public static final String getPasswordPolicy(int index, Object... args) {
		return Messages.getMessage(passwordPolicys[index], args);
	}

	/**
	 * Set in the constructor from the session's server series.
	 */
	private boolean security = false;

}
