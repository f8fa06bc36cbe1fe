/*
 * Creates a procedure with an IN and an INOUT parameter through the procedure DAO, lists it, gives
 * it a new body and modifies it. It then calls fillProcedure and checks the body, parameter names,
 * modes and type text. Setup connects a Session on a fresh data directory, sets it current for
 * DaoFactory DAOs and creates SALES; teardown undoes this and restores the system properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The procedure dialog creates and modifies a procedure; the folder and the dialog read it back. */
class ProcedureDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Cloned before the StandInDriver settings are applied, so close can restore the earlier
		// properties.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5492");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE SCHEMA SALES");
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private Schema sales() {
		// Looks SALES up through the schema DAO; get(0) assumes setup created it.
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createAndModifyProcedure() {
		IProcedureDao dao = DaoFactory.getDao(IProcedureDao.class);
		Procedure procedure = new Procedure();
		procedure.setSchema(sales());
		procedure.setName("ADD_ORDER");
		procedure.setAddDoubleQuote(true);
		Parameter id = new Parameter();
		id.setName("ID");
		id.setType(Parameter.TYPE_IN);
		id.setDataType("INT");
		Parameter note = new Parameter();
		note.setName("NOTE");
		note.setType(Parameter.TYPE_INOUT);
		note.setDataType("VARCHAR");
		// Precision 20 is what typeText later renders as VARCHAR(20).
		note.setPrecision(20);
		procedure.setParameters(Arrays.asList(id, note));
		procedure.setBody("BEGIN NULL; END;");
		dao.createProcedure(procedure);

		// The first procedure listed is the one just created; this listed copy is what gets
		// modified.
		Procedure listed = dao.getProcedures(sales(), false, 0).get(0);
		assertEquals("ADD_ORDER", listed.getName());
		listed.setBody("AS BEGIN NOTE := 'x'; END;");
		// The parameters of the built procedure are put on the listed copy, so modifyProcedure
		// gets the full signature along with the new body.
		listed.setParameters(procedure.getParameters());
		dao.modifyProcedure(listed);
		// fillProcedure runs on the same listed object, and the checks below read its body and
		// parameters afterwards.
		dao.fillProcedure(listed);
		assertEquals("AS BEGIN NOTE := 'x'; END;", listed.getBody());
		assertEquals(Arrays.asList("ID", "NOTE"), Arrays.asList(listed.getParameters().get(0).getName(), listed.getParameters().get(1).getName()));
		assertEquals(Parameter.TYPE_INOUT, listed.getParameters().get(1).getType());
		// typeText joins the data type and precision, so VARCHAR with 20 gives VARCHAR(20).
		assertEquals("VARCHAR(20)", ProcedureDao.typeText(listed.getParameters().get(1)));
	}
}
