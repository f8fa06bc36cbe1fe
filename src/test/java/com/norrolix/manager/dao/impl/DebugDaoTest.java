package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.DebugInitVar;

import java.util.List;

import org.junit.jupiter.api.Test;

class DebugDaoTest {

	private static DebugInitVar var(Object data) {
		DebugInitVar var = new DebugInitVar();
		var.setData(data);
		return var;
	}

	@Test
	void initialVariablesFillTheMarkersOutsideQuotes() {
		assertEquals("call P(12, 'it''s', NULL, '?')",
				DebugDao.bindInitVars("call P(?, ?, ?, '?')", List.of(var(12), var("it's"), var(null))));
		assertEquals("call P(?)", DebugDao.bindInitVars("call P(?)", List.of()));
	}
}
