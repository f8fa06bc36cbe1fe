/*
 * Exercises the materialized view DAO against a fresh database for each test. It creates a view
 * with refresh options and reads them back, changes its refresh clause and refreshes it after a
 * new row. It also builds a view through MViewDialog with its column field left alone, and creates
 * and purges a view log. Setup creates SALES.ORDERS with one row and a hand-built SALES Schema
 * that every test uses. Row counts are checked with direct SQL on the session's connection, not
 * through the DAO.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.MViewDialog;
import com.norrolix.manager.editor_dialog.SubDatabaseObjectDialog;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norrolix.standin.StandInDriver;

/** Materialized views and their logs made, listed, changed, refreshed and purged on the database stand-in. */
class MViewDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	/**
	 * Both DAOs are fetched in connect only after the current session is set, since DaoFactory
	 * DAOs work on that session.
	 */
	private IMViewDao dao;

	private ITableDao tables;

	/**
	 * Built by hand, not read from the database; only its name and quoting flag are set.
	 */
	private Schema sales;

	@BeforeEach
	void connect() {
		// Cloned first so close can restore the earlier properties and the StandInDriver settings
		// stay local to this test.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5482");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		dao = DaoFactory.getDao(IMViewDao.class);
		tables = DaoFactory.getDao(ITableDao.class);
		tables.executeSql("CREATE SCHEMA SALES");
		tables.executeSql("CREATE TABLE SALES.ORDERS(ID INT, AMOUNT INT)");
		// One starting row, so each count below begins from 1.
		tables.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 5)");
		sales = new Schema();
		sales.setName("SALES");
		sales.setAddDoubleQuote(true);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/**
	 * Runs a single-value query on the session's JDBC connection and returns the first column of
	 * the first row as an int; the callers pass COUNT(*) queries, which always return one row.
	 */
	private int count(String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The view is listed with its options, its refresh clause changed, and a refresh reloads its rows. */
	@Test
	void createModifyAndRefresh() throws SQLException {
		MView mView = new MView();
		mView.setSchema(sales);
		mView.setName("MV_ORDERS");
		mView.setAddDoubleQuote(true);
		mView.setSubquery("SELECT ID, AMOUNT FROM SALES.ORDERS");
		mView.setBuildOpt(1);
		mView.setRefreshOpt(1);
		mView.setRefreshFast(true);
		mView.setRefreshDemand(true);
		mView.setComment("nightly");
		dao.createMView(mView);
		MView listed = dao.getMViews(sales, "MV_ORDERS", true).get(0);
		assertEquals("nightly", listed.getComment());
		assertEquals(true, listed.isRefreshFast());

		MView edited = new MView();
		// reset copies the listed view's settings into a new object, so listed keeps the old state
		// and modifyMView receives both the new and the old view.
		edited.reset(listed);
		edited.setRefreshFast(false);
		edited.setRefreshComplete(true);
		dao.modifyMView(edited, listed);
		assertEquals(true, dao.getMViews(sales, "MV_ORDERS", true).get(0).isRefreshComplete());

		// This second row is added after the view was built, so the count of 2 below only holds if
		// the refresh reloaded the view's rows.
		tables.executeSql("INSERT INTO SALES.ORDERS VALUES(2, 7)");
		// The flags choose the kind of refresh; the listed last refresh type then reads COMPLETE,
		// matching the refresh clause set just above.
		dao.refreshMView(listed, false, true, false, false, false, false);
		assertEquals(2, count("SELECT COUNT(*) FROM SALES.MV_ORDERS"));
		assertEquals("COMPLETE", dao.getMViews(sales, "MV_ORDERS", true).get(0).getLastRefreshType());
	}

	/** A view made in its dialog with the column field left as it opens (its hint line) is created without a column list. */
	@Test
	void dialogCreatesTheViewWithTheColumnFieldUntouched() throws Exception {
		// Loads the editor preferences without a workbench before the dialog builds its widgets.
		EditorsPluginWithoutWorkbench.preferences();
		MView mView = new MView();
		mView.setSchema(sales);
		// The anonymous subclass exposes buildDDL to the test; calling it has the dialog write the
		// typed name and query into mView, which createMView uses later.
		var dialog = new MViewDialog(mView, 1) {
			String preview() {
				return buildDDL();
			}
		};
		// The window must be created before the dialog's widget fields exist, and it is closed in
		// finally so a failing step does not leave it open.
		SubDatabaseObjectDialog window = new SubDatabaseObjectDialog(dialog, false);
		dialog.setDatabaseObjectWindow(window);
		window.create();
		try {
			((Text) field(dialog, "viewNameText")).setText("MV_PLAIN");
			((TextViewer) field(dialog, "subQueryText")).getTextWidget().setText("SELECT ID, AMOUNT FROM SALES.ORDERS");
			// Only the name and query are typed; the column field keeps the text it opens with,
			// which is the case under test.
			dialog.preview();
		} finally {
			window.close();
		}
		// Creates the view from the same mView the dialog filled; the one row in ORDERS gives a
		// count of 1.
		dao.createMView(mView);
		assertEquals(1, count("SELECT COUNT(*) FROM SALES.MV_PLAIN"));
	}

	/**
	 * The widget fields are declared on MViewDialog, not on the anonymous subclass, so the lookup
	 * uses MViewDialog.class; setAccessible opens private fields for reading.
	 */
	private static Object field(Object dialog, String name) throws ReflectiveOperationException {
		Field field = MViewDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	/** The log on the table is listed in the log folder, records a change, and its purge empties it. */
	@Test
	void createAndPurgeLog() throws SQLException {
		MViewLog log = new MViewLog();
		log.setSchema(sales);
		log.setTableName("ORDERS");
		dao.createMViewLog(log);
		// The last flag asks for log tables only, so after one log is created the list holds
		// exactly one entry, which is then cast to MViewLog.
		List<Table> logs = dao.getMViewTables(sales, null, false, true);
		assertEquals(1, logs.size());
		MViewLog listed = (MViewLog) logs.get(0);
		assertEquals("ORDERS", listed.getTableName());
		// The update touches the single row, so the MLOG$_ORDERS log table records one change.
		tables.executeSql("UPDATE SALES.ORDERS SET AMOUNT = 6");
		assertEquals(1, count("SELECT COUNT(*) FROM SALES.\"MLOG$_ORDERS\""));
		// Purging removes the recorded change; the log table still exists, so its count is 0
		// rather than an error.
		dao.purgeMViewLog(listed);
		assertEquals(0, count("SELECT COUNT(*) FROM SALES.\"MLOG$_ORDERS\""));
	}
}
