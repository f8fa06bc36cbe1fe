/*
 * Exercises the schema-object DAOs that DaoFactory hands out, as their dialogs and actions call
 * them. Each test then checks either the generated DDL text or what the listing and catalog
 * queries read back. Before each test, connect points StandInDriver's data-directory property at a
 * fresh temporary folder, opens a SYSDBA session and makes it the current session in
 * SessionContext, so each DAO call runs on that session. close undoes this in reverse order and
 * restores the system properties saved at the start. The value, schema and publicLink helpers
 * build the inputs and read single values shared by the tests.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dialog.SynonymDialog;
import com.norrolix.manager.editor_dialog.SubDatabaseObjectDialog;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Trigger;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Schema, synonym, domain, DB link, directory and trigger status jobs, as their dialogs and
 * actions call the DAOs, against the database stand-in.
 */
class SchemaObjectsStandInTest {

	/**
	 * buildDDL is expected to put the platform line separator between the statements it joins, so
	 * the expected text uses the same separator on every OS.
	 */
	private static final String NL = System.lineSeparator();

	/**
	 * JUnit gives each test its own empty directory and removes it afterwards, so no test sees
	 * objects another test created.
	 */
	@TempDir
	Path dataDirectory;

	/**
	 * Snapshot of the system properties taken before connect changes them; close puts it back so
	 * these settings do not leak into later test classes.
	 */
	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// The clone is needed because System.getProperties returns the live object, which the next
		// setProperty calls would change under the snapshot.
		previousProperties = (Properties) System.getProperties().clone();
		// Both properties must be set before session.connect, which comes after them.
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5482");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		// The DAOs take no session argument, so the current session has to be published here
		// before any DAO call in a test.
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// The context is cleared first so it does not keep pointing at a session that is about to
		// be closed.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/**
	 * Reads the first column of the first row straight from the session's JDBC connection, without
	 * going through a DAO, and returns null when the query yields no rows; try-with-resources
	 * closes both the result set and the statement.
	 */
	private String value(String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * setAddDoubleQuote(true) is what makes the generated DDL quote the name, as in "SALES" in the
	 * expected strings.
	 */
	private static Schema schema(String name) {
		Schema schema = new Schema();
		schema.setName(name);
		schema.setAddDoubleQuote(true);
		return schema;
	}

	/** Create with owner and description, modify only what changed. */
	@Test
	void createAndModifySchema() throws SQLException {
		ISchemaDao dao = DaoFactory.getDao(ISchemaDao.class);
		Schema sales = schema("SALES");
		sales.setOwner("SYSDBA");
		sales.setDesc("Sales");
		// With false (create), buildDDL yields two statements: CREATE SCHEMA with the owner as
		// AUTHORIZATION, then a COMMENT ON SCHEMA for the description.
		assertEquals("CREATE SCHEMA \"SALES\" AUTHORIZATION \"SYSDBA\";" + NL + "COMMENT ON SCHEMA \"SALES\" IS 'Sales';",
				dao.buildDDL(sales, false));
		dao.createSchema(sales);
		assertEquals("Sales", value("SELECT REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SALES'"));

		sales.setDesc("Sales team");
		// With true (modify), only the description differs from what was created, so only the
		// COMMENT statement is produced.
		assertEquals("COMMENT ON SCHEMA \"SALES\" IS 'Sales team';", dao.buildDDL(sales, true));
		dao.modifySchema(sales);
		// The new remark is read from the catalog, which shows that modifySchema applied the
		// comment rather than only building it.
		assertEquals("Sales team", value("SELECT REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SALES'"));
	}

	/** A synonym is created then replaced, a public one is created, a domain is created, and each is listed from the stand-in. */
	@Test
	void synonymAndDomain() throws SQLException {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		tableDao.executeSql("CREATE SCHEMA SALES");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS(ID INT)");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS_OLD(ID INT)");
		Synonym synonym = new Synonym();
		synonym.setSchema(schema("SALES"));
		synonym.setName("ORD");
		synonym.setAddDoubleQuote(true);
		synonym.setObjectSchemaName("SALES");
		synonym.setObjectName("ORDERS_OLD");
		ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
		// The synonym first targets ORDERS_OLD, so the later call with true has to replace an
		// existing synonym, not create a new one.
		synonymDao.createOrReplaceSynonym(synonym, false);
		synonym.setObjectName("ORDERS");
		// buildDDL's text has no trailing semicolon, whereas getDDL's text at the next check ends
		// with one.
		assertEquals("CREATE OR REPLACE SYNONYM \"SALES\".\"ORD\" FOR \"SALES\".\"ORDERS\"", synonymDao.buildDDL(synonym, true));
		synonymDao.createOrReplaceSynonym(synonym, true);
		// The synonyms folder lists it with the target the catalog decodes.
		assertTrue(synonymDao.getSynonyms(synonym.getSchema(), 2).stream().anyMatch(s -> "ORD".equals(s.getName())
				&& "SALES".equals(s.getObjectSchemaName()) && "ORDERS".equals(s.getObjectName())));
		assertEquals("CREATE OR REPLACE SYNONYM \"SALES\".\"ORD\" FOR \"SALES\".\"ORDERS\";", synonymDao.getDDL(synonym));
		// No schema is set on the public synonym; it is looked up with a null schema and 0 instead
		// of a schema and 2.
		Synonym publicSynonym = new Synonym();
		publicSynonym.setName("PORD");
		publicSynonym.setAddDoubleQuote(true);
		publicSynonym.setPublic(true);
		publicSynonym.setObjectSchemaName("SALES");
		publicSynonym.setObjectName("ORDERS");
		synonymDao.createOrReplaceSynonym(publicSynonym, false);
		// the Public synonyms folder lists it
		assertTrue(synonymDao.getSynonyms(null, 0).stream().anyMatch(s -> "PORD".equals(s.getName()) && "ORDERS".equals(s.getObjectName())));

		Domain domain = new Domain();
		domain.setSchema(schema("SALES"));
		domain.setName("AMOUNT_D");
		domain.setAddDoubleQuote(true);
		// Together these describe DECIMAL(10,2) with default 0 and the check VALUE >= 0; the
		// listing must return size, default and check unchanged.
		domain.setDataType("DECIMAL");
		domain.setSize("10");
		domain.setScale("2");
		domain.setDefaultValue("0");
		domain.setConstraintValue("VALUE >= 0");
		IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
		domainDao.createDomain(domain);
		// The domains folder lists it with its type, default and check.
		assertTrue(domainDao.getDomains(domain.getSchema()).stream().anyMatch(d -> "AMOUNT_D".equals(d.getName())
				&& "10".equals(d.getSize()) && "0".equals(d.getDefaultValue()) && "VALUE >= 0".equals(d.getConstraintValue())));
		// The column's type is the domain, so the domain's check applies to its values.
		tableDao.executeSql("CREATE TABLE SALES.PAYMENTS(AMOUNT SALES.AMOUNT_D)");
		// -1 fails VALUE >= 0, so the insert is expected to be rejected and to surface from
		// executeSql as a RuntimeException.
		assertThrows(RuntimeException.class, () -> tableDao.executeSql("INSERT INTO SALES.PAYMENTS VALUES(-1)"));
	}

	/** A public DB link is made and tested (its query runs where it points); a directory is made and listed with its path. */
	@Test
	void dbLinkAndDirectory() {
		// The link's connection string names the same host on a different port.
		DBLink link = publicLink("localhost/5483");
		IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
		linkDao.createDbLink(link);
		assertTrue(linkDao.getDbLinks().stream()
				.anyMatch(l -> "LNK_HQ".equals(l.getName()) && "SYSDBA".equals(l.getUserName()) && "localhost/5483".equals(l.getConnStr())));
		// testDbLink passes if it returns without throwing; there is no other assertion on it.
		linkDao.testDbLink(link);

		Directory directory = new Directory();
		directory.setName("DATA_DIR");
		directory.setAddDoubleQuote(true);
		// The apostrophe in the path checks that the quoting in the create statement keeps the
		// path intact: it must read back character for character.
		directory.setPath("/data/o'brien");
		IDirectoryDao directoryDao = DaoFactory.getDao(IDirectoryDao.class);
		directoryDao.createDirectory(directory, false);
		// get(0) relies on this being the only directory in the fresh database.
		assertEquals("/data/o'brien", directoryDao.getDirectorys().get(0).getPath());
	}

	/** Modifying a synonym over a DB link, its dialog opens on that link, so the statement OK sends keeps it. */
	@Test
	void synonymDialogOpensOnItsLink() {
		// Preferences are set up before any dialog or window is built.
		EditorsPluginWithoutWorkbench.preferences();
		// The link that the synonym names is created first.
		DaoFactory.getDao(IDBLinkDao.class).createDbLink(publicLink("localhost/5482"));
		Synonym synonym = new Synonym();
		synonym.setName("ORD");
		synonym.setPublic(true);
		synonym.setObjectSchemaName("SYSDBA");
		synonym.setObjectName("ORDERS");
		synonym.setDbLink("LNK_HQ");
		// The anonymous subclass exposes the dialog's buildDDL, so the statement OK would send can
		// be read without pressing OK.
		var dialog = new SynonymDialog(synonym, 2) {
			String preview() {
				return buildDDL();
			}
		};
		// The dialog and the window are wired to each other before create builds the controls.
		SubDatabaseObjectDialog window = new SubDatabaseObjectDialog(dialog, false);
		dialog.setDatabaseObjectWindow(window);
		window.create();
		try {
			// The preview is passed again as the failure message, so a mismatch shows the whole
			// statement.
			assertTrue(dialog.preview().endsWith("\"ORDERS\"@\"LNK_HQ\""), dialog.preview());
		} finally {
			// Closing the window in finally disposes it even when the assertion fails.
			window.close();
		}
	}

	/** A trigger is disabled, then renamed, and the triggers folder reads both back. */
	@Test
	void triggerStatusAndRename() {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		tableDao.executeSql("CREATE SCHEMA SALES");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS(ID INT)");
		// The trigger is made with raw SQL so that only the disable and rename go through the DAO.
		tableDao.executeSql("CREATE TRIGGER SALES.TRG_AUDIT AFTER INSERT ON SALES.ORDERS FOR EACH ROW BEGIN NULL; END;");
		Trigger trigger = new Trigger();
		trigger.setOwnerSchema(schema("SALES"));
		trigger.setName("TRG_AUDIT");
		trigger.setAddDoubleQuote(true);
		ITriggerDao dao = DaoFactory.getDao(ITriggerDao.class);
		// The Trigger object carries only its schema and name; disableTrigger needs nothing more
		// to find it.
		dao.disableTrigger(trigger);
		assertTrue(dao.getTableTriggers(schema("SALES")).stream().anyMatch(t -> "TRG_AUDIT".equals(t.getName()) && !t.isEnable()));
		// The new name is passed already quoted, unlike the unquoted name set on the object.
		dao.renameTrigger(trigger, "\"TRG_LOG\"");
		// After the rename, only TRG_LOG is listed for SALES; the old name is gone.
		assertEquals(Arrays.asList("TRG_LOG"), dao.getTriggersByOwnerSchema("SALES"));
	}

	/** A public DB link LNK_HQ that logs in as SYSDBA where connStr points. */
	private static DBLink publicLink(String connStr) {
		// Builds a public link that logs in as SYSDBA at connStr; the tests use it both for the
		// create-and-test job and for the synonym dialog.
		DBLink link = new DBLink();
		link.setName("LNK_HQ");
		link.setAddDoubleQuote(true);
		link.setPub(true);
		link.setDbType("DM");
		link.setUserName("SYSDBA");
		link.setPassword("Secret_1");
		link.setConnStr(connStr);
		return link;
	}
}
