/*
 * Exercises duplicate and export against two sessions, source and target, on separate ports.
 * Before each test, SALES.ORDERS with one row and a sequence starting at 5 are created on the
 * source. tableDao is fetched once and used with whichever session is current, so the tests switch
 * SessionContext before running generated SQL elsewhere and switch back to source after. Results
 * are checked with direct JDBC queries on a chosen session, and system properties are copied first
 * and restored after.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.IExportUserObjectDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DuplicateObjectMetaData;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExportUserObjectModel;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SearchObjectOption;
import com.norrolix.manager.view.navigator.tree.action.ExportScriptAction;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An object's DDL from the server is run again elsewhere (duplicate), exported for a
 * schema to one script, and exported per object of a user.
 */
class DuplicateAndExportTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session source;

	private Session target;

	private ITableDao tableDao;

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		source = login("5485");
		target = login("5486");
		// Source is current while the setup objects are created, so the target starts without
		// them.
		SessionContext.setCurrentSession(source);
		tableDao = DaoFactory.getDao(ITableDao.class);
		tableDao.executeSql("CREATE SCHEMA SALES");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS(ID INT NOT NULL, NOTE VARCHAR(20), CONSTRAINT PK_ORDERS PRIMARY KEY(ID))");
		tableDao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 'A')");
		tableDao.executeSql("CREATE SEQUENCE SALES.ORDER_SEQ START WITH 5");
	}

	private static Session login(String port) {
		Session session = new Session();
		session.setHost("localhost");
		session.setPort(port);
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		return session;
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		source.close();
		target.close();
		System.setProperties(previousProperties);
	}

	private Schema sales() {
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	private static String value(Session session, String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query returns no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Runs a script on the target server as the SQL editor would, statement by statement. */
	private void runOnTarget(String script) {
		SessionContext.setCurrentSession(target);
		// The script is split into statements, each run with target current; source is made
		// current again after, for the test's later DAO calls.
		for (String sql : SQLUtil.splitSqls(script, null)) {
			tableDao.executeSql(sql);
		}
		SessionContext.setCurrentSession(source);
	}

	/** The wizard's DDL page renames the table's DDL and copies its rows; the last page runs it. */
	@Test
	void duplicateTableInTheSameServer() throws SQLException {
		tableDao.executeSql("CREATE TABLE SALES.NOTES(ID INT, NOTE VARCHAR(20), CONSTRAINT PK_NOTES PRIMARY KEY(ID))");
		tableDao.executeSql("INSERT INTO SALES.NOTES VALUES(1, 'A')");
		Shell shell = new Shell();
		// The wizard is built for SALES.NOTES, and the meta data names source as both the origin
		// and the duplicate session, so the copy NOTES_COPY lands in the same server.
		DuplicateObjectWizard wizard = new DuplicateObjectWizard(tableDao.getTableByName("SALES", "NOTES"));
		DuplicateObjectMetaData metaData = wizard.getDupMetaData();
		metaData.setOrgSession(source);
		metaData.setDupSession(source);
		metaData.setDestObjSchName("SALES");
		metaData.setDestObjName("NOTES_COPY");
		// With next set, canFinish is expected to be false until the last page.
		metaData.setNext(true);
		assertFalse(wizard.canFinish(), "Duplicate waits for the last page");
		try {
			DuplicateObjectWizardPage2 page = (DuplicateObjectWizardPage2) wizard.getPage("page2");
			// Page 2 needs its controls on a Shell. Showing it and passing beforeNextPageShow are
			// expected to leave the SQL list in the meta data, which is run below. The shell is
			// disposed even if an assertion fails.
			page.createControl(shell);
			page.setVisible(true);
			page.afterCurrentPageShow();
			assertTrue(page.beforeNextPageShow());
		} finally {
			shell.dispose();
		}
		// The SQL list runs on the duplicate session, which here is the source, through the same
		// DAO.
		SessionContext.setCurrentSession(metaData.getDupSession());
		for (String sql : metaData.getSqlList()) {
			tableDao.executeSql(sql);
		}
		assertEquals("A", value(source, "SELECT NOTE FROM SALES.NOTES_COPY WHERE ID = 1"));
		// The copy has the source's key of its own.
		assertEquals("PRIMARY KEY", value(source, "SELECT CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = 'NOTES_COPY'"));
	}

	/** The schema's tables, sequences and external functions, as the export dialog lists them, give a script another server runs. */
	@Test
	void schemaExportScriptRecreatesTheObjects() throws SQLException {
		// An external function, so its exported header can be checked below for the line break
		// before EXTERNAL.
		tableDao.executeSql("CREATE FUNCTION SALES.NEG(X INT) RETURN INT EXTERNAL '/opt/neg.jar' \"java.lang.Math.negateExact\" USING JAVA");
		List<DatabaseObject> objects = new ArrayList<>();
		objects.addAll(tableDao.getTables(sales(), false));
		objects.addAll(DaoFactory.getDao(ISequenceDao.class).getSequences(sales()));
		objects.addAll(DaoFactory.getDao(IProcedureDao.class).getProcedures(sales(), true, 2));
		StringBuilder sql = new StringBuilder();
		for (DatabaseObject object : objects) {
			// Each object's DDL is appended using a fresh map, and a blank line separates it from
			// the next.
			ExportScriptAction.createSql(sql, new HashMap<>(), object, 1);
			sql.append(System.lineSeparator()).append(System.lineSeparator());
		}
		// The schema itself is not among the exported objects, so the script starts by creating it
		// on the target.
		runOnTarget("CREATE SCHEMA SALES;" + System.lineSeparator() + sql);
		assertEquals("PRIMARY KEY", value(target, "SELECT CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
				+ " WHERE TABLE_NAME = 'ORDERS'"));
		// The sequence starts at 5 on the target too, as it was created on the source.
		assertEquals("5", value(target, "SELECT BASE_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = 'ORDER_SEQ'"));
		// On failure the whole script is shown as the message.
		assertTrue(sql.toString().contains("RETURN INT" + System.lineSeparator() + "EXTERNAL"), sql.toString());
	}

	/** The user object export dialog's search lists the user's table and function; the function exports its text. */
	@Test
	void userObjectExportListsTheTableAndFunction() {
		String function = "CREATE FUNCTION SALES.F_TOTAL RETURN INT AS BEGIN RETURN 1; END;";
		tableDao.executeSql(function);
		SearchObjectOption option = new SearchObjectOption();
		option.setTableType(true);
		option.setFuncType(true);
		List<ExportUserObjectModel> objects = DaoFactory.getDao(IExportUserObjectDao.class).getObjects(null, option);
		// ORDERS comes from setup; the table and the function are told apart by the listed type
		// codes 1 and 7.
		assertTrue(objects.stream().anyMatch(o -> "SALES".equals(o.getSchema()) && "ORDERS".equals(o.getName()) && o.getType() == 1));
		ExportUserObjectModel listed = objects.stream().filter(o -> "F_TOTAL".equals(o.getName()) && o.getType() == 7).findFirst().get();
		// as the dialog writes a function's file
		Procedure found = DaoFactory.getDao(IProcedureDao.class).getProcedures(null, false, false, listed.getId(), false, false, 0, 0, true, 0, null).get(0);
		StringBuilder sql = new StringBuilder();
		ExportScriptAction.createSql(sql, new HashMap<>(), found, 1);
		assertTrue(sql.toString().contains(function), sql.toString());
	}
}
