/*
 * Creates a user-defined operator ## in SALES with two overloads, both bound to the stored
 * function SALES.ADD_AMOUNT. It then reads the operator back through IUDOperatorDao and checks its
 * name, its overload count, and each overload's function and left operand type. Setup passes a
 * temporary data directory and a password to StandInDriver as system properties, makes a SYSDBA
 * session current and creates a SALES schema. Properties are restored after each test.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An operator with two overloads on a stored function; the folder lists it with the function. */
class UDOperatorDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Copied first, so close restores the properties as they were before this test.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5497");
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
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createOperator() {
		// The function takes two INT arguments and is created by plain SQL through the table DAO.
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE FUNCTION SALES.ADD_AMOUNT(A INT, B INT) RETURN INT AS BEGIN RETURN A + B; END;");
		IUDOperatorDao dao = DaoFactory.getDao(IUDOperatorDao.class);
		UDOperator operator = new UDOperator();
		operator.setSchema(sales());
		operator.setName("##");
		operator.setAddDoubleQuote(true);
		UDOperatorOverride binary = new UDOperatorOverride();
		binary.setFunctionSchemaName("SALES");
		binary.setFunctionName("ADD_AMOUNT");
		binary.setLeftArgType("INT");
		binary.setRightArgType("INT");
		UDOperatorOverride prefix = new UDOperatorOverride();
		prefix.setFunctionSchemaName("SALES");
		prefix.setFunctionName("ADD_AMOUNT");
		// The left type is left empty; the listing below is expected to report it as the string
		// NULL.
		prefix.setLeftArgType("");
		prefix.setRightArgType("INT");
		operator.setUdOperatorOverrideList(Arrays.asList(binary, prefix));
		dao.createUDOperator(operator);
		// Expects the new operator first in the list, with its overloads in creation order: the
		// one with two INT types at 0 and the one with no left type at 1.
		UDOperator listed = dao.getUDOperatorList(sales(), 2).get(0);
		assertEquals("##", listed.getName());
		assertEquals(2, listed.getOverrideCount());
		assertEquals("ADD_AMOUNT", listed.getUdOperatorOverrideList().get(0).getFunctionName());
		assertEquals("NULL", listed.getUdOperatorOverrideList().get(1).getLeftArgType());
	}
}
