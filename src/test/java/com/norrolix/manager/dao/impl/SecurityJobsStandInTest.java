/*
 * Calls the security-related DAOs (users, roles, groups, privileges, profiles, auditing, label
 * policies, access history) with the arguments their dialogs pass, then reads results back through
 * the same DAOs. Each test starts from a SYSDBA session on a fresh temporary data directory,
 * published in SessionContext. Tests that act as another account call login, which connects that
 * account, checks its user type, makes it current and records it in officers. close closes every
 * recorded session before the main one, then restores the saved system properties. The role,
 * member, execute and objectId helpers build privilege inputs, run setup SQL and look up object
 * ids on the main connection, bypassing the DAOs.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.ISecurityDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.dialog.GroupDialog;
import com.norrolix.manager.editor_dialog.SubDatabaseObjectDialog;
import com.norrolix.manager.model.AuditCondition;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.model.UserInfo;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The security dialogs' DAO calls, as the dialogs make them, against the stand-in. */
class SecurityJobsStandInTest {

	/**
	 * A new directory for each test, so every test starts with an empty database.
	 */
	@TempDir
	Path dataDirectory;

	/**
	 * Restored in close, which also undoes the DPC mode property that userInDistributedMode sets.
	 */
	private Properties previousProperties;

	private Session session;

	/**
	 * Sessions opened during a test beyond the main one; close closes each of them before closing
	 * the main session.
	 */
	private final List<Session> officers = new java.util.ArrayList<Session>();

	@BeforeEach
	void connect() {
		// Cloned because System.getProperties returns the live object that the following calls
		// change.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5501");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		// The extra sessions are closed first, then the main one.
		officers.forEach(Session::close);
		session.close();
		System.setProperties(previousProperties);
	}

	/**
	 * A role entry marked as granted, used where the DAOs take an array of roles to grant.
	 */
	private static Privilege role(String roleName) {
		Privilege privilege = new Privilege();
		privilege.setRoleName(roleName);
		privilege.setBeGrant(true);
		return privilege;
	}

	/**
	 * A user entry with an explicit grant flag, so a test can state a member's before and after
	 * states.
	 */
	private static Privilege member(String userName, boolean granted) {
		Privilege privilege = new Privilege();
		privilege.setUserName(userName);
		privilege.setBeGrant(granted);
		return privilege;
	}

	/**
	 * Runs setup statements one after another on one JDBC statement over the main connection,
	 * whatever session is current in SessionContext.
	 */
	private void execute(String... sqls) throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	/** The user dialog's create statement with limits, read back by Modify; a locked user is shown locked and cannot log in. */
	@Test
	void userCreateAndLock() {
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		User user = new User();
		user.setName("CLERK");
		UserInfo info = new UserInfo();
		info.setPassword("Clerk_pwd_1");
		// The limits are strings; they must read back as "5" and "3" and appear in that order in
		// the DDL checked later.
		info.setSessionPerUser("5");
		info.setFailedLoginAttemps("3");
		HashMap<String, Privilege[]> objPrivs = new HashMap<String, Privilege[]>();
		HashMap<DatabaseObject, Privilege[]> typePrivs = new HashMap<DatabaseObject, Privilege[]>();
		Privilege createTable = new Privilege();
		createTable.setPrivName("CREATE TABLE");
		createTable.setBeGrant(true);
		// Only one system privilege is expected back, so the blank Privilege in the array beside
		// CREATE TABLE must add no grant.
		userDao.createUser(user, info, new Privilege[] { role("PUBLIC") }, new Privilege[] { new Privilege(), createTable }, objPrivs, typePrivs);
		UserInfo read = userDao.getUserInfo(user);
		assertEquals("5", read.getSessionPerUser());
		assertEquals("3", read.getFailedLoginAttemps());
		assertEquals(1, DaoFactory.getDao(IRoleDao.class).getSysPrivileges(null, user).size());

		userDao.lockUser(user);
		assertTrue(userDao.getUser("CLERK").isLocked());
		// Once the user is locked, the regenerated DDL carries both limits followed by ACCOUNT
		// LOCK.
		assertEquals("CREATE USER \"CLERK\" LIMIT SESSION_PER_USER 5 FAILED_LOGIN_ATTEMPS 3 ACCOUNT LOCK;", userDao.getUserDDL(user));
		Session clerk = new Session();
		clerk.setHost("localhost");
		clerk.setPort("5501");
		clerk.setUserName("CLERK");
		clerk.setPassword("Clerk_pwd_1");
		// The locked account's login is expected to fail with DataAccessException.
		assertThrows(DataAccessException.class, clerk::connect);
	}

	/**
	 * In the stand-in's distributed mode 3: the user dialog's tablespace group list (no statement made one) and a
	 * created user's tablespaces, read back through INFO3 and INFO4 with the server's bit operators.
	 */
	@Test
	void userInDistributedMode() {
		// The mode has to be set before this second session connects; the main session, already
		// connected, remains open but is no longer current.
		System.setProperty("norrolix.standin.DPC_MODE", "3");
		Session distributed = new Session();
		distributed.setHost("localhost");
		distributed.setPort("5502");
		distributed.setUserName("SYSDBA");
		distributed.setPassword("Secret_1");
		// Recorded before connecting, so close still covers this session.
		officers.add(distributed);
		distributed.connect();
		SessionContext.setCurrentSession(distributed);
		assertEquals(3, distributed.getDpcMode());
		// No statement has created a tablespace group, so the list must be empty.
		assertTrue(DaoFactory.getDao(ITableSpaceDao.class).getTableSpaceGroupList().isEmpty());
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		User user = new User();
		user.setName("CLERK");
		UserInfo info = new UserInfo();
		info.setPassword("Clerk_pwd_1");
		info.setTableSpace("MAIN");
		info.setIndexTableSpace("ROLL");
		userDao.createUser(user, info, new Privilege[0], new Privilege[0], new HashMap<String, Privilege[]>(), new HashMap<DatabaseObject, Privilege[]>());
		UserInfo read = userDao.getUserInfo(userDao.getUser("CLERK"));
		assertEquals("MAIN", read.getTableSpace());
		assertEquals("ROLL", read.getIndexTableSpace());
		// No group was given at creation, so none reads back.
		assertNull(read.getTableSpaceGroup());
	}

	/** A created role granted to a user, then disabled, reads back disabled. */
	@Test
	void roleCreateStatusAndDistribute() throws Exception {
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		Role clerks = new Role();
		clerks.setName("CLERKS");
		roleDao.createRole(clerks, new Privilege[0], new Privilege[0], new HashMap<String, Privilege[]>(), new HashMap<DatabaseObject, Privilege[]>());
		// SYSDBA moves from not granted to granted, so SYSDBA is the only change distributeRole
		// sees.
		Privilege[] before = { member("SYSDBA", false) };
		Privilege[] after = { member("SYSDBA", true) };
		roleDao.distributeRole(clerks, before, after);
		User sysdba = DaoFactory.getDao(IUserDao.class).getUser("SYSDBA");
		// Matching on id relies on createRole filling in the role's id.
		assertTrue(roleDao.getRolePrivileges(null, sysdba).stream().anyMatch(p -> p.getId().equals(clerks.getId())));

		roleDao.setRoleStatus(clerks, false);
		// The role is found by name in the full list and must now read back disabled.
		assertFalse(roleDao.getRoles().stream().filter(r -> r.getName().equals("CLERKS")).findFirst().get().isEnable());
	}

	/** The users moved into a new group are its members. */
	@Test
	void userGroupCreate() throws Exception {
		execute("create user CLERK identified by \"Clerk_pwd_1\"");
		IUserGroupDao dao = DaoFactory.getDao(IUserGroupDao.class);
		UserGroup group = new UserGroup();
		group.setName("CLERKS_G");
		// CLERK is passed in the first array and is expected to end up as the group's member;
		// PUBLIC is passed as a role to grant.
		dao.createUserGroup(group, new Privilege[] { member("CLERK", false) }, new Privilege[] { role("PUBLIC") }, new Privilege[0], null, null);
		// get(0) is the new group because the fresh database has no other group.
		UserGroup created = dao.getUserGroups().get(0);
		assertEquals("CLERKS_G", created.getName());
		assertEquals("CLERK", dao.getUserPrivs(created).get(0).getUserName());
	}

	/** The privilege manager grants INSERT and REFERENCES, read back as held, and revokes with RESTRICT. */
	@Test
	void privilegeManagerGrantsAndRevokes() throws Exception {
		execute("CREATE SCHEMA SALES", "CREATE TABLE SALES.ORDERS(ID INT)", "CREATE ROLE CLERKS");
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		HashMap<String, Privilege[]> current = new HashMap<String, Privilege[]>();
		HashMap<String, Privilege[]> original = new HashMap<String, Privilege[]>();
		// One entry for each name in SQLUtil.PRIV_TABLE_VIEW, all ungranted except indexes 2 and
		// 5, which the first check expects to be INSERT and REFERENCES.
		Privilege[] privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
		for (int i = 0; i < privs.length; i++) {
			privs[i] = new Privilege();
			privs[i].setPrivName(SQLUtil.PRIV_TABLE_VIEW[i]);
		}
		privs[2].setBeGrant(true);
		privs[5].setBeGrant(true);
		// The grantee keys are quoted names, the same as the table name passed to privilegeManage.
		current.put("\"CLERKS\"", privs);
		// An empty original means both marked privileges count as new grants.
		original.put("\"CLERKS\"", new Privilege[0]);
		roleDao.privilegeManage("\"SALES\".\"ORDERS\"", current, original, false);
		Role clerks = roleDao.getRoles().stream().filter(r -> r.getName().equals("CLERKS")).findFirst().get();
		String tableId = objectId("SALES", "ORDERS");
		List<Privilege> held = roleDao.getObjPrivileges(clerks, null, tableId, "-1");
		// The names are sorted before comparison, so the order in which they are read back does
		// not matter.
		assertEquals(List.of("INSERT", "REFERENCES"), held.stream().map(Privilege::getPrivName).sorted().toList());

		Privilege insert = new Privilege();
		insert.setPrivName("INSERT");
		insert.setBeGrant(true);
		privs[2].setBeGrant(false);
		privs[5].setBeGrant(false);
		// In the second round nothing is marked granted, but the original lists only INSERT as
		// held. INSERT is therefore revoked, and REFERENCES, absent from the original, is left in
		// place, as the last check expects.
		original.put("\"CLERKS\"", new Privilege[] { insert });
		roleDao.privilegeManage("\"SALES\".\"ORDERS\"", current, original, false);
		assertEquals(List.of("REFERENCES"), roleDao.getObjPrivileges(clerks, null, tableId, "-1").stream().map(Privilege::getPrivName).toList());
	}

	/**
	 * Returns the first column of the single row from STANDIN_OBJECT_ID for a table given by
	 * schema and name; it runs on the main connection, not the current session.
	 */
	private String objectId(String schema, String table) throws Exception {
		try (Statement statement = session.getConnection().createStatement();
				ResultSet rs = statement.executeQuery("select STANDIN_OBJECT_ID('TAB', '" + schema + "', '" + table + "')")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** A created profile is listed with its limits ("0" being UNLIMITED). */
	@Test
	void profileCreate() {
		IProfileDao dao = DaoFactory.getDao(IProfileDao.class);
		Profile profile = new Profile();
		profile.setName("SHORT_SESSIONS");
		profile.setConnectTime("30");
		// "0" must read back as "0", not as a word.
		profile.setSessionPerUser("0");
		dao.createProfile(profile);
		Profile read = dao.getProfiles().get(0);
		assertEquals("SHORT_SESSIONS", read.getName());
		assertEquals("30", read.getConnectTime());
		assertEquals("0", read.getSessionPerUser());
	}

	/** Logs in as the auditor or the security officer the stand-in database was created with. */
	private Session login(String userName, int userType) {
		Session officer = new Session();
		officer.setHost("localhost");
		officer.setPort("5501");
		officer.setUserName(userName);
		officer.setPassword("Secret_1");
		officer.connect();
		assertEquals(userType, officer.getSessionMetaData().getUserType());
		SessionContext.setCurrentSession(officer);
		officers.add(officer);
		return officer;
	}

	/** The auditor creates an audit rule on logins of SYSDBA, listed with its operation. */
	@Test
	void auditRuleCreate() {
		// Expected user type 1; the later policy tests expect 2 for SYSSSO.
		login("SYSAUDITOR", 1);
		IAuditDao dao = DaoFactory.getDao(IAuditDao.class);
		AuditRule rule = new AuditRule();
		rule.setName("LOGINS");
		rule.setOptType(41);
		dao.createAuditRule(rule, "SYSDBA", null, null, null);
		AuditRule read = dao.getAuditRules().get(0);
		assertEquals("LOGINS", read.getName());
		assertEquals(41, read.getOptType());
		// No condition was given, so the rule reads back with whenever ALL.
		assertEquals("ALL", read.getWhenever());
	}

	/** The auditor audits logins; the next login is an audit record. */
	@Test
	void auditSettingAndRecords() {
		Session auditor = login("SYSAUDITOR", 1);
		IAuditDao dao = DaoFactory.getDao(IAuditDao.class);
		AuditCondition connect = new AuditCondition("CONNECT");
		connect.setSucc(true);
		// Only successful CONNECT statements are set to be audited; the nulls and the empty array
		// leave other settings alone.
		dao.stmtAuditSetting(null, null, null, new AuditCondition[] { connect }, new AuditCondition[0]);
		assertTrue(dao.getAuditConditions(null, null, 1).get(0).isSucc());
		// The new SYSDBA login is the event being audited; login also makes that session current,
		// so the next line switches back to the auditor to read the records.
		login("SYSDBA", 0);
		SessionContext.setCurrentSession(auditor);
		AuditRecordQueryCondition condition = new AuditRecordQueryCondition();
		// An empty condition filters nothing, and exactly one record is expected: the SYSDBA login
		// that followed the setting, not the auditor's own earlier login.
		assertEquals(1, dao.getAuditRecordsCount(null, null, condition));
		assertEquals("SYSDBA", dao.getAuditRecords(null, null, 10, 1, condition).get(0).getUserName());
	}

	/** The auditor's SQL sequence keeps its statements in order. */
	@Test
	void auditSqlSequenceCreate() {
		login("SYSAUDITOR", 1);
		IAuditDao dao = DaoFactory.getDao(IAuditDao.class);
		AuditSqlSequence sequence = new AuditSqlSequence();
		sequence.setName("PROBE");
		// The statements are separated by a semicolon and a newline; they read back as two
		// entries, in order, without the semicolon.
		dao.createAuditSqlSequence(sequence, "select 1 from DUAL;\nselect 2 from DUAL");
		assertEquals(List.of("select 1 from DUAL", "select 2 from DUAL"), dao.getAuditSqlSequences().get(0).getSqls());
	}

	/** The security officer makes a policy with levels and applies it to a user and to a table's rows. */
	@Test
	void labelPolicyCreateAndApply() throws Exception {
		// The table is created and its id read as SYSDBA on the main connection, before switching
		// to the security officer.
		execute("CREATE TABLE SYSDBA.PAYROLL(ID INT)");
		String tableId = objectId("SYSDBA", "PAYROLL");
		login("SYSSSO", 2);
		IPolicyDao dao = DaoFactory.getDao(IPolicyDao.class);
		Policy policy = new Policy();
		policy.setName("SECRECY");
		dao.createPolicy(policy);
		Level low = new Level();
		low.setId("10");
		low.setName("LOW");
		Level high = new Level();
		high.setId("20");
		high.setName("HIGH");
		// Levels LOW (id 10) and HIGH (id 20) are created together and must be listed in that
		// order.
		dao.createLevel(policy, List.of(low, high));
		assertEquals(List.of("LOW", "HIGH"), dao.getLevels(policy, true).stream().map(Level::getName).toList());

		UserPolicy userPolicy = new UserPolicy();
		userPolicy.setPolicy(policy);
		userPolicy.setUser(DaoFactory.getDao(IUserDao.class).getUser("SYSDBA"));
		userPolicy.setMaxLevel("HIGH");
		userPolicy.setMinLevel("LOW");
		// The user's range runs from LOW to HIGH; only the maximum is checked on read-back.
		dao.applyUserPolicy(userPolicy, null, null);
		assertEquals("HIGH", dao.getUserPolicy(userPolicy.getUser()).get(0).getMaxLevel());

		TablePolicy rows = new TablePolicy();
		rows.setPolicy_name("SECRECY");
		rows.setSch_name("SYSDBA");
		rows.setTable_name("PAYROLL");
		rows.setType(TablePolicy.ROW_POLICY);
		rows.setCol_name("SECLVL");
		// The row policy stores labels in column SECLVL; HIGH:: is passed as the label.
		rows.setLabel("HIGH::");
		dao.applyTablePolicy(rows);
		// getTablePolicy is looked up by the numeric table id from objectId, so the string is
		// parsed to a long.
		assertEquals("SECLVL", dao.getTablePolicy(Long.parseLong(tableId)).get(0).getCol_name());
	}

	/** "Modify group" opens on a group without a parent, and its OK moves the group under the parent chosen. */
	@Test
	void labelGroupModifiedUnderAParent() {
		EditorsPluginWithoutWorkbench.preferences();
		login("SYSSSO", 2);
		IPolicyDao dao = DaoFactory.getDao(IPolicyDao.class);
		Policy policy = new Policy();
		policy.setName("SECRECY");
		dao.createPolicy(policy);
		for (String name : List.of("G1", "G2")) {
			Group group = new Group();
			group.setPolicy(policy);
			// substring(1) gives the ids "1" and "2" for G1 and G2.
			group.setId(name.substring(1));
			group.setName(name);
			dao.createGroup(group, null);
		}
		// get(1) is taken to be G2, created without a parent, so the dialog opens with no parent
		// set.
		GroupDialog dialog = new GroupDialog(dao.getGroups(policy).get(1), 2);
		SubDatabaseObjectDialog window = new SubDatabaseObjectDialog(dialog, false);
		dialog.setDatabaseObjectWindow(window);
		window.create();
		// The first Combo in the shell is taken to be the parent chooser.
		Combo parents = Controls.find(window.getShell(), Combo.class).get(0);
		parents.select(parents.indexOf("G1"));
		// Firing Selection on the button labelled OK runs its handler directly, without a display
		// loop or a user click.
		Controls.find(window.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
		// G2's parent id is now "1", the id of G1.
		assertEquals("1", dao.getGroups(policy).get(1).getParentId());
	}

	/** The session's own login is in the access history. */
	@Test
	void accessHistory() {
		ISecurityDao dao = DaoFactory.getDao(ISecurityDao.class);
		// The main session's login is the only access so far, so the count is exactly 1.
		assertEquals(1, dao.getAccessHistoryCount());
		assertEquals("SYSDBA", dao.getAccessHistory(10, 1).get(0).getLoginName());
	}
}
