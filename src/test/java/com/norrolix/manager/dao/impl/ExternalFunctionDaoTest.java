/*
 * Checks that an external function built in memory is created through the procedure DAO and then
 * read back with its library path, function reference and kind. Each test gets a fresh data
 * directory and a connected Session that is set as the current session, because DaoFactory DAOs
 * work against that session. Setup also creates the SALES schema the function lives in. Teardown
 * clears the session and restores the system properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Schema;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An external function is created through the dialog's DAO and listed with its library and kind. */
class ExternalFunctionDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// The properties are cloned before any are set, so close can put back exactly the earlier
		// set and the StandInDriver settings do not leak into later tests.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5496");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		// DAOs from DaoFactory run on the current session, so this must precede every getDao call,
		// including the schema creation on the next line.
		SessionContext.setCurrentSession(session);
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE SCHEMA SALES");
	}

	@AfterEach
	void close() {
		// The current session is cleared before it is closed, so nothing later picks up a closed
		// session.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private Schema sales() {
		// SALES is read back through the schema DAO instead of being built by hand, so the
		// function gets the schema object as listed; get(0) throws if the schema is missing.
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createExternalFunction() {
		ExternalFunction function = new ExternalFunction();
		function.setSchema(sales());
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
		// One IN parameter and one RETURN parameter; the RETURN entry has no name and carries the
		// function's result type.
		function.setParameters(Arrays.asList(text, result));
		function.setRefDir("/opt/lib/crc.jar");
		function.setRefFuncName("org.example.Crc.crc32");
		function.setExtType(ExternalFunction.TYPE_JAVA);
		IProcedureDao dao = DaoFactory.getDao(IProcedureDao.class);
		dao.createExternalFunction(function);
		// The first function listed in SALES is the one just created, because each test starts
		// from a new data directory and a newly created schema.
		ExternalFunction listed = dao.getExternalFunctions("SALES", null).get(0);
		assertEquals("CRC", listed.getName());
		assertEquals("/opt/lib/crc.jar", listed.getRefDir());
		assertEquals("org.example.Crc.crc32", listed.getRefFuncName());
		assertEquals(ExternalFunction.TYPE_JAVA, listed.getExtType());
	}
}
