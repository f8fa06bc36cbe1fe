/*
 * Builds drop previews with DropDialog for tree nodes of a schema, tables, a column, a sequence
 * and a server connection. It runs the sequence and cascade table statements on a database reached
 * through StandInDriver and checks what is left through INFORMATION_SCHEMA. Each test gets its own
 * data directory and a connected Session, which is made current in SessionContext before any DAO
 * is fetched, and close() undoes this in reverse order. The second test only checks that building
 * a connection's preview leaves the session connected.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.standin.StandInDriver;
import com.norrolix.tool.model.ServerConnection;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drop dialog previews one statement per selected object, which the stand-in runs. */
class DropDialogTest {

	/**
	 * A fresh directory for each test, handed to the driver below, so each test starts from its
	 * own data.
	 */
	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// A copy of every system property, put back whole in close(), so the data directory and
		// password settings made here do not outlast the test.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5483");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// The current session is cleared before it is closed, so SessionContext does not go on
		// handing out a closed session.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	@Test
	void cascadePreviewDropsEachSelectedObject() throws SQLException {
		ITableDao dao = DaoFactory.getDao(ITableDao.class);
		dao.executeSql("CREATE SCHEMA SALES");
		dao.executeSql("CREATE TABLE SALES.ORDERS(ID INT, NOTE VARCHAR(20))");
		dao.executeSql("CREATE TABLE SALES.CUSTOMERS(ID INT)");
		dao.executeSql("CREATE SEQUENCE SALES.ORDER_SEQ");

		Schema sales = new Schema();
		sales.setName("SALES");
		sales.setAddDoubleQuote(true);
		Table orders = new Table();
		orders.setSchema(sales);
		orders.setName("ORDERS");
		orders.setAddDoubleQuote(true);
		Table customers = new Table();
		customers.setSchema(sales);
		customers.setName("CUSTOMERS");
		customers.setAddDoubleQuote(true);
		Column note = new Column();
		note.setTable(customers);
		note.setName("NOTE");
		Sequence sequence = new Sequence();
		sequence.setSchema(sales);
		sequence.setName("ORDER_SEQ");
		sequence.setAddDoubleQuote(true);

		// A column drop ends in RESTRICT or CASCADE, which H2 does not take; only its preview is checked.
		assertEquals("ALTER TABLE \"SALES\".\"CUSTOMERS\" DROP COLUMN \"NOTE\" RESTRICT;",
				new DropDialog(new ITreeNode[] { new ColumnNode(null, note) }).buildDDL().trim());
		DropDialog dialog = new DropDialog(new ITreeNode[] { new SequenceNode(null, sequence) });
		// The instance initializer of this anonymous subclass runs after the DropDialog
		// constructor, so cascade is already true when buildDDL is called below.
		DropDialog cascadeDialog = new DropDialog(new ITreeNode[] { new TableNode(null, orders) }) {
			{
				cascade = true; // the dialog's cascade check box
			}
		};
		String ddl = dialog.buildDDL() + cascadeDialog.buildDDL();
		// Trim, then split on a semicolon plus any whitespace after it: "DROP ...;\nDROP ...
		// CASCADE;" gives two statements, because String.split drops the empty piece after the
		// last semicolon.
		String[] statements = ddl.trim().split(";\\s*");
		assertEquals(2, statements.length, ddl);
		for (String statement : statements) {
			dao.executeSql(statement);
		}
		// LISTAGG over the tables still in SALES gives only CUSTOMERS once ORDERS has been
		// dropped.
		assertEquals("CUSTOMERS", value("SELECT LISTAGG(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SALES'"));
		assertEquals("0", value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = 'SALES'"));

		DropDialog schemaDrop = new DropDialog(new ITreeNode[] { new SchemaNode(null, sales) }) {
			{
				cascade = true;
			}
		};
		// The schema drop is only previewed and never run, so SALES and CUSTOMERS stay in the
		// database.
		assertEquals("DROP SCHEMA \"SALES\" CASCADE;", schemaDrop.buildDDL().trim());
	}

	@Test
	void connectionPreviewKeepsTheSessionOpen() {
		ServerConnection connection = new ServerConnection();
		connection.tempory = true;
		ServerConnectionNode node = new ServerConnectionNode(null, connection);
		// The node holds the test's own session, so isConnect afterwards shows that buildDDL left
		// it connected.
		node.setSession(session);
		new DropDialog(new ITreeNode[] { node }).buildDDL();
		assertTrue(session.isConnect());
	}

	/**
	 * Runs a query and returns the first column of its first row as a string, or null when there
	 * is no row; the statement and result set close on return.
	 */
	private String value(String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
