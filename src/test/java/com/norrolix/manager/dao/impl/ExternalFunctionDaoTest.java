package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Schema;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The external function dialog's preview through {@link ProcedureDao}. */
class ExternalFunctionDaoTest {

	private static final String NL = System.lineSeparator();

	/** Job 56: the parameters, the dialog's default INT result, the library and its kind; modify replaces. */
	@Test
	void createAndModifyPreviews() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		ExternalFunction function = new ExternalFunction();
		function.setSchema(schema);
		function.setName("CRC");
		function.setAddDoubleQuote(true);
		Parameter text = new Parameter();
		text.setName("TXT");
		text.setType(Parameter.TYPE_IN);
		text.setDataType("VARCHAR");
		text.setPrecision(100);
		Parameter result = new Parameter();
		result.setType(Parameter.TYPE_RETURN);
		result.setDataType("INT");
		result.setPrecision(10);
		function.setParameters(Arrays.asList(text, result));
		function.setRefDir("/opt/lib/libcrc.so");
		function.setRefFuncName("crc32");
		function.setExtType(ExternalFunction.TYPE_C);
		ProcedureDao dao = new ProcedureDao();
		assertEquals("CREATE FUNCTION \"SALES\".\"CRC\"(\"TXT\" IN VARCHAR(100))" + NL + "RETURN INT" + NL
				+ "EXTERNAL '/opt/lib/libcrc.so' \"crc32\" USING C", dao.buildExternalFunctionDDL(function, false));
		function.setExtType(ExternalFunction.TYPE_JAVA);
		assertEquals(true, dao.buildExternalFunctionDDL(function, true).startsWith("CREATE OR REPLACE FUNCTION"));
		assertEquals(true, dao.buildExternalFunctionDDL(function, true).endsWith(" USING JAVA"));
	}
}
