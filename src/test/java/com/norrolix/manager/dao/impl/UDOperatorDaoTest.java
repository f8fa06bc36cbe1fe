package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UDOperatorDaoTest {

	private static final String NL = System.lineSeparator();

	/** Job 57: one CREATE OPERATOR per overload, a missing argument side written as NULL. */
	@Test
	void overloadsPreview() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		UDOperator operator = new UDOperator();
		operator.setSchema(schema);
		operator.setName("##");
		operator.setAddDoubleQuote(true);
		UDOperatorOverride binary = new UDOperatorOverride();
		binary.setFunctionSchemaName("SALES");
		binary.setFunctionName("ADD_AMOUNT");
		binary.setLeftArgType("INT");
		binary.setRightArgType("INT");
		UDOperatorOverride prefix = new UDOperatorOverride();
		prefix.setFunctionName("NEGATE");
		prefix.setLeftArgType("");
		prefix.setRightArgType("INT");
		operator.setUdOperatorOverrideList(Arrays.asList(binary, prefix));
		assertEquals("CREATE OPERATOR \"SALES\".\"##\" (FUNCTION \"SALES\".\"ADD_AMOUNT\", LEFTARG INT, RIGHTARG INT);" + NL + NL
				+ "CREATE OPERATOR \"SALES\".\"##\" (FUNCTION \"NEGATE\", LEFTARG NULL, RIGHTARG INT);" + NL + NL,
				new UDOperatorDao().buildDDL(operator));
	}
}
