/*
 * Exercises the audit DAO's SQL builders without a database. The settings builders compare the new
 * conditions with the previous ones and emit a procedure call only for an entry whose flags
 * changed. The record query builder gives a statement with placeholders and a list of parameter
 * values, and the DDL variant gives the same statement with the values written in.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.AuditCondition;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuditDaoTest {

	/**
	 * Sets a condition's all, success and failure flags; three false flags mean nothing is audited
	 * for that name.
	 */
	private static AuditCondition cond(String name, boolean all, boolean succ, boolean fail) {
		AuditCondition cond = new AuditCondition(name);
		cond.setAll(all);
		cond.setSucc(succ);
		cond.setFail(fail);
		return cond;
	}

	@Test
	void auditSettingsChangeOnlyWhatDiffers() {
		AuditDao dao = new AuditDao();
		User user = new User();
		user.setName("APP");
		// TABLE gains success auditing and VIEW loses its all setting, so there are two calls in
		// array order; INDEX is the same in both arrays and gives no call.
		AuditCondition[] now = { cond("TABLE", false, true, false), cond("VIEW", false, false, false), cond("INDEX", true, false, false) };
		AuditCondition[] before = { cond("TABLE", false, false, false), cond("VIEW", true, false, false), cond("INDEX", true, false, false) };
		assertEquals(List.of("call SP_AUDIT_STMT('TABLE', 'APP', 'SUCCESSFUL');", "call SP_NOAUDIT_STMT('VIEW', 'APP', 'ALL');"),
				dao.buildStmtAuditSetting(user, null, null, now, before));

		// Object conditions per user: APP's failure-only INSERT on S.T, with nothing there before,
		// gives one SP_AUDIT_OBJECT call ending in FAIL.
		HashMap<String, AuditCondition[]> perUser = new HashMap<String, AuditCondition[]>();
		perUser.put("APP", new AuditCondition[] { cond("INSERT", false, false, true) });
		assertEquals(List.of("call SP_AUDIT_OBJECT('INSERT', 'APP', 'S', 'T', 'FAIL');"),
				dao.buildObjAuditSettingDDL("S", "T", null, perUser, new HashMap<String, AuditCondition[]>(), new AuditCondition[0],
						new AuditCondition[0]));

		AuditRecordQueryCondition query = new AuditRecordQueryCondition();
		query.setUserNames(List.of("APP"));
		query.setResult("Y");
		List<Object> params = new ArrayList<Object>();
		// With user id "7", one user name and result "Y", each filter adds an "and ... = ?" clause
		// and puts its value in params in that order, the id as the Long 7. Page size 50 and page
		// 2 give "top 50, 50".
		String bound = AuditDao.buildRecordQuery("7", null, 50, 2, query, params);
		assertEquals("select top 50, 50 USERID, USERNAME, SCHID, SCHNAME, OBJID, OBJNAME, OPERATION, SUCC_FLAG, SQL_TEXT, DESCRIPTION, IP_ADDR, OPTIME"
				+ " from SYSAUDITOR.V$AUDITRECORDS where 1 = 1 and USERID = ? and USERNAME in (?) and SUCC_FLAG = ? order by OPTIME desc", bound);
		assertEquals(List.of(7L, "APP", "Y"), params);
		// The DDL form must equal the bound query with each placeholder replaced by its literal,
		// numbers bare and strings in single quotes.
		assertEquals(bound.replace("USERID = ?", "USERID = 7").replace("in (?)", "in ('APP')").replace("SUCC_FLAG = ?", "SUCC_FLAG = 'Y'"),
				dao.buildGetAuditRecordsDDL("7", null, 50, 2, query));
	}
}
