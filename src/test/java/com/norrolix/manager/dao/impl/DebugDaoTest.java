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
		// the named markers of the call texts the debugger builds; := is no marker
		assertEquals("SELECT \"S\".\"F\"(7, 'x', ':a') INTO V := 1",
				DebugDao.bindInitVars("SELECT \"S\".\"F\"(:\"P1\", :P2, ':a') INTO V := 1", List.of(var(7), var("x"))));
	}
}
