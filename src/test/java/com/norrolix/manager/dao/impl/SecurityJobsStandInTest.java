package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.ISecurityDao;
import com.norrolix.manager.dao.ISecurityReportDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.SecurityReport;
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 107-111, 113, 117, 120: the security dialogs' DAO calls, as the dialogs make them, against the stand-in. */
class SecurityJobsStandInTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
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
		session.close();
		System.setProperties(previousProperties);
	}

	private static Privilege role(String roleName) {
		Privilege privilege = new Privilege();
		privilege.setRoleName(roleName);
		privilege.setBeGrant(true);
		return privilege;
	}

	private static Privilege member(String userName, boolean granted) {
		Privilege privilege = new Privilege();
		privilege.setUserName(userName);
		privilege.setBeGrant(granted);
		return privilege;
	}

	private void execute(String... sqls) throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	/** Jobs 107 and 108: the user dialog's create statements; what H2 cannot run comes back and leaves the lock flag as it was. */
	@Test
	void userCreateAndLock() {
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		User user = new User();
		user.setName("CLERK");
		UserInfo info = new UserInfo();
		info.setPassword("Clerk_pwd_1");
		HashMap<String, Privilege[]> objPrivs = new HashMap<String, Privilege[]>();
		HashMap<DatabaseObject, Privilege[]> typePrivs = new HashMap<DatabaseObject, Privilege[]>();
		List<String> sqls = userDao.buildUserCreateDDL(user, info, new Privilege[] { role("PUBLIC") }, new Privilege[0], objPrivs, typePrivs);
		assertTrue(sqls.get(0).startsWith("create user \"CLERK\" identified by \"Clerk_pwd_1\""), sqls.toString());
		assertEquals("grant \"PUBLIC\" to \"CLERK\";", sqls.get(1));
		assertThrows(DataAccessException.class, () -> userDao.createUser(user, info, new Privilege[0], new Privilege[0], objPrivs, typePrivs));

		User sysdba = userDao.getUser("SYSDBA");
		assertNotNull(sysdba);
		assertThrows(DataAccessException.class, () -> userDao.lockUser(sysdba));
		assertFalse(sysdba.isLocked());
	}

	/** Job 109: a created role is read back from the catalog; granting it to a user reaches the server; the status call needs SP_SET_ROLE. */
	@Test
	void roleCreateStatusAndDistribute() throws Exception {
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		Role clerks = new Role();
		clerks.setName("CLERKS");
		roleDao.createRole(clerks, new Privilege[0], new Privilege[0], new HashMap<String, Privilege[]>(), new HashMap<DatabaseObject, Privilege[]>());
		assertNotNull(clerks.getId());
		assertTrue(roleDao.getRoles().stream().anyMatch(r -> r.getName().equals("CLERKS")));

		Privilege[] before = { member("SYSDBA", false) };
		Privilege[] after = { member("SYSDBA", true) };
		assertEquals(List.of("grant \"CLERKS\" to \"SYSDBA\";"), roleDao.buildRoleDistributeDDL(clerks, before, after));
		roleDao.distributeRole(clerks, before, after);
		User sysdba = DaoFactory.getDao(IUserDao.class).getUser("SYSDBA");
		assertTrue(roleDao.getRolePrivileges(null, sysdba).stream().anyMatch(p -> p.getId().equals(clerks.getId())));

		execute("create table SYSDBA.LEDGER(ID int)", "grant select on SYSDBA.LEDGER to CLERKS");
		assertTrue(roleDao.getGrants(clerks, null, 2).stream().anyMatch(g -> g.getObjName().equals("\"SYSDBA\".\"LEDGER\"")));

		clerks.setEnable(true);
		assertThrows(DataAccessException.class, () -> roleDao.setRoleStatus(clerks, false));
		assertTrue(clerks.isEnable());
	}

	/** Job 110: the group, then its members, then its grants. */
	@Test
	void userGroupCreate() {
		IUserGroupDao dao = DaoFactory.getDao(IUserGroupDao.class);
		UserGroup group = new UserGroup();
		group.setName("CLERKS_G");
		Privilege[] members = { member("SYSDBA", true) };
		List<String> sqls = dao.buildCreateUserGroupDDL(group, members, new Privilege[] { role("PUBLIC") }, new Privilege[0], null, null);
		assertEquals("create user group \"CLERKS_G\";", sqls.get(0));
		assertTrue(sqls.get(1).startsWith("alter user group \"CLERKS_G\" add user "), sqls.toString());
		assertEquals("grant \"PUBLIC\" to \"CLERKS_G\";", sqls.get(2));
		assertThrows(DataAccessException.class, () -> dao.createUserGroup(group, members, new Privilege[0], new Privilege[0], null, null));
		assertTrue(dao.getUserGroups().isEmpty());
	}

	/** Job 111: the privilege manager grants what was ticked (on the server) and revokes what was unticked. */
	@Test
	void privilegeManagerGrantsAndRevokes() throws Exception {
		execute("CREATE SCHEMA SALES", "CREATE TABLE SALES.ORDERS(ID INT)", "CREATE ROLE CLERKS");
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		HashMap<String, Privilege[]> current = new HashMap<String, Privilege[]>();
		HashMap<String, Privilege[]> original = new HashMap<String, Privilege[]>();
		Privilege[] privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
		for (int i = 0; i < privs.length; i++) {
			privs[i] = new Privilege();
			privs[i].setPrivName(SQLUtil.PRIV_TABLE_VIEW[i]);
		}
		privs[2].setBeGrant(true);
		current.put("\"CLERKS\"", privs);
		original.put("\"CLERKS\"", new Privilege[0]);
		assertEquals(List.of("grant INSERT on \"SALES\".\"ORDERS\" to \"CLERKS\";"),
				roleDao.builePrivilegeManageDDL("\"SALES\".\"ORDERS\"", current, original, false));
		roleDao.privilegeManage("\"SALES\".\"ORDERS\"", current, original, false);
		assertEquals("INSERT", rights("CLERKS"));

		Privilege held = new Privilege();
		held.setPrivName("INSERT");
		held.setBeGrant(true);
		privs[2].setBeGrant(false);
		original.put("\"CLERKS\"", new Privilege[] { held });
		assertEquals(List.of("revoke INSERT on \"SALES\".\"ORDERS\" from \"CLERKS\" restrict;"),
				roleDao.builePrivilegeManageDDL("\"SALES\".\"ORDERS\"", current, original, false));
		// H2 takes no RESTRICT/CASCADE on a revoke
		assertThrows(DataAccessException.class, () -> roleDao.privilegeManage("\"SALES\".\"ORDERS\"", current, original, false));
	}

	private String rights(String grantee) throws Exception {
		try (Statement statement = session.getConnection().createStatement();
				ResultSet rs = statement.executeQuery("select RIGHTS from INFORMATION_SCHEMA.RIGHTS where GRANTEE = '" + grantee + "' and TABLE_NAME = 'ORDERS'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Job 113: a limit of "0" is written UNLIMITED, an empty one left out; H2 has no profiles. */
	@Test
	void profileCreate() {
		IProfileDao dao = DaoFactory.getDao(IProfileDao.class);
		Profile profile = new Profile();
		profile.setName("SHORT_SESSIONS");
		profile.setConnectTime("30");
		profile.setSessionPerUser("0");
		assertEquals("CREATE PROFILE \"SHORT_SESSIONS\" LIMIT SESSION_PER_USER UNLIMITED CONNECT_TIME 30;", dao.buildCreateProfileDDL(profile));
		assertThrows(DataAccessException.class, () -> dao.createProfile(profile));
		assertTrue(dao.getProfileNames().isEmpty());
	}

	/** Job 117: the audit record browser counts, then pages with the server's TOP offset, count form. */
	@Test
	void auditRecordBrowse() {
		IAuditDao dao = DaoFactory.getDao(IAuditDao.class);
		AuditRecordQueryCondition condition = new AuditRecordQueryCondition();
		assertEquals(0, dao.getAuditRecordsCount(null, null, condition));
		assertTrue(dao.getAuditRecords(null, null, 10, 1, condition).isEmpty());
	}

	/** Job 120: the report reads the server parameters (none of them set on the stand-in) and the label policies; no login history. */
	@Test
	void securityReportAndAccessHistory() {
		SecurityReport report = DaoFactory.getDao(ISecurityReportDao.class).getSecurityReport();
		assertFalse(report.isAuditEnabled());
		assertFalse(report.isPolicyEnabled());
		assertEquals(0, report.getEncryptType());
		assertEquals(0, DaoFactory.getDao(ISecurityDao.class).getAccessHistoryCount());
	}
}
