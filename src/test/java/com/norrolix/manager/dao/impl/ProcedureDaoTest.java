package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProcedureDaoTest {

	private static final String NL = System.lineSeparator();

	private static Parameter parameter(String name, int mode, String dataType, int precision) {
		Parameter parameter = new Parameter();
		parameter.setName(name);
		parameter.setType(mode);
		parameter.setDataType(dataType);
		parameter.setPrecision(precision);
		return parameter;
	}

	@Test
	void procedureAndFunctionPreviews() {
		ProcedureDao dao = new ProcedureDao();
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);

		Procedure procedure = new Procedure();
		procedure.setSchema(schema);
		procedure.setName("ADD_ORDER");
		procedure.setAddDoubleQuote(true);
		procedure.setParameters(Arrays.asList(parameter("ID", Parameter.TYPE_IN, "INT", 0),
				parameter("NOTE", Parameter.TYPE_INOUT, "VARCHAR", 20)));
		procedure.setAuthIDOption(Procedure.AUTHID_OPTION_CURRENT_USER);
		procedure.setBody("BEGIN NULL; END;");
		assertEquals("CREATE PROCEDURE \"SALES\".\"ADD_ORDER\"(\"ID\" IN INT, \"NOTE\" IN OUT VARCHAR(20))" + NL
				+ "AUTHID CURRENT_USER" + NL + "AS" + NL + "BEGIN NULL; END;", dao.buildDDL(procedure, 1));

		// A body the dialog loaded already starts with AS, which is kept as it is.
		Function function = new Function();
		function.setSchema(schema);
		function.setName("TOTAL");
		function.setAddDoubleQuote(true);
		function.setParameters(Arrays.asList(parameter("", Parameter.TYPE_RETURN, "NUMBER", 10)));
		function.setDeterministic(true);
		String loaded = "CREATE OR REPLACE FUNCTION \"SALES\".\"TOTAL\" RETURN NUMBER(10) DETERMINISTIC" + NL
				+ "AS BEGIN RETURN 1; END;";
		function.setBody(loaded.substring(ProcedureDao.bodyStart(loaded)));
		assertEquals("CREATE OR REPLACE FUNCTION \"SALES\".\"TOTAL\"" + NL + "RETURN NUMBER(10) DETERMINISTIC" + NL
				+ "AS BEGIN RETURN 1; END;", dao.buildDDL(function, 2));
	}
}
