/*
 * Checks the procedure-call text that PolicyDao builds for a security policy, its levels and a
 * user's membership, and the level name it reads out of a label; no database is used.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.RangeGroupPriv;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserPolicy;

import java.util.List;

import org.junit.jupiter.api.Test;

class PolicyDaoTest {

	@Test
	void policyWithLevelsAndUserMembership() {
		PolicyDao dao = new PolicyDao();
		Policy policy = new Policy();
		policy.setName("SECRET");
		assertEquals("call MAC_CREATE_POLICY('SECRET');", dao.buildPolicyCreateDDL(policy));
		Level low = new Level();
		low.setId("10");
		low.setName("L10");
		Level high = new Level();
		high.setId("20");
		high.setName("L20");
		// One call per level in list order, with the id written as a bare number and the name
		// quoted.
		assertEquals(List.of("call MAC_CREATE_LEVEL('SECRET', 10, 'L10');", "call MAC_CREATE_LEVEL('SECRET', 20, 'L20');"),
				dao.buildLevelCreateDDL(policy, List.of(low, high)));

		User user = new User();
		user.setName("ANALYST");
		UserPolicy up = new UserPolicy();
		up.setUser(user);
		up.setPolicy(policy);
		up.setMaxLevel("L20");
		up.setMinLevel("L10");
		RangeGroupPriv readOnly = new RangeGroupPriv("C1");
		readOnly.setRead(true);
		readOnly.setDef(true);
		RangeGroupPriv writable = new RangeGroupPriv("C2");
		writable.setWrite(true);
		writable.setRow(true);
		// With these two entries the call names the policy, then the user, then C1 and C2 twice.
		assertEquals("call MAC_USER_SET_COMPARTMENTS('SECRET', 'ANALYST', 'C1', 'C2', 'C1', 'C2');",
				PolicyDao.buildUserMembership("MAC_USER_SET_COMPARTMENTS", up, List.of(readOnly, writable)));
		// The levels passed match the user policy's own L20 and L10, and the lists passed match,
		// so no statements are built.
		assertTrue(dao.buildModifyUserPolicyDDL(up, "L20", "L10", null, null, List.of(readOnly), List.of(readOnly), List.of(), List.of(), 0)
				.isEmpty());
		// The level name is the part of the label before the first colon.
		assertEquals("L10", dao.getLabelLevelName("L10:C1,C2:G1"));
	}
}
