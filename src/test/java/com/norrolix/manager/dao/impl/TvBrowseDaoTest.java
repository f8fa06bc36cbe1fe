/*
 * Drives ITvBrowseDao, fetched from DaoFactory with the session made current, over a table, a view
 * and a materialized view in SYSDBA. Each test connects on its own and rebuilds its objects with
 * plain JDBC statements, so a rerun starts from the same three rows. In finally it closes the
 * session and clears it as current. Query conditions carry the column, its type, an optional
 * operator and value, and a sort order, while the table model carries only the schema and the
 * name.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.model.QueryCondition;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The table browse editor's reads through ITvBrowseDao on the stand-in, as TableBrowseForm makes them. */
class TvBrowseDaoTest {

	private static QueryCondition condition(String column, String type, String ropt, String value, String order) {
		QueryCondition condition = new QueryCondition();
		condition.setColumnName(column);
		condition.setTypeName(type);
		condition.setDisplay(true);
		// Only an entry with an operator takes part in the filter; one with null just shows the
		// column and can sort it.
		condition.setConditionItem(ropt != null);
		condition.setRopt(ropt);
		condition.setValue(value);
		condition.setOrder(order);
		return condition;
	}

	/** A session on the stand-in as SYSDBA. */
	private static Session connect() {
		// The password comes from the system property first, then from the environment variable of
		// the same name, then from a default.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5493");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		return session;
	}

	/** The browse editor's table of that name in SYSDBA. */
	private static Table table(String name) {
		Schema schema = new Schema();
		schema.setName("SYSDBA");
		Table table = new Table();
		table.setName(name);
		table.setSchema(schema);
		return table;
	}

	@Test
	void filteredCountTheShownStatementAndTheBrowsePage() throws Exception {
		Session session = connect();
		try {
			try (Statement statement = session.getConnection().createStatement()) {
				statement.execute("drop table if exists SYSDBA.BROWSE_T");
				statement.execute("create table SYSDBA.BROWSE_T(ID int, CITY varchar(20))");
				statement.execute("insert into SYSDBA.BROWSE_T values(1, 'Oslo'), (2, 'Rome'), (3, 'Oslo')");
			}
			SessionContext.setCurrentSession(session);
			ITvBrowseDao dao = DaoFactory.getDao(ITvBrowseDao.class);
			Table table = table("BROWSE_T");
			// ID sorts descending without a filter, and CITY keeps the rows whose city is Oslo,
			// which are IDs 1 and 3 of the three inserted.
			QueryCondition[] conditions = { condition("ID", "INT", null, null, "DESC"),
					condition("CITY", "VARCHAR", "=", "Oslo", "") };

			dao.checkPrivilege(table);
			assertEquals(3, dao.getRowCount(table, null));
			assertEquals(2, dao.getRowCount(table, conditions));
			// Page 1 of 10 rows gives offset 0 and fetch first 10; columns and names are double
			// quoted.
			assertEquals("SELECT \"ID\", \"CITY\" FROM \"SYSDBA\".\"BROWSE_T\" WHERE \"CITY\" = 'Oslo' ORDER BY \"ID\" DESC"
					+ " offset 0 rows fetch first 10 rows only", dao.buildSql(table, conditions, 10, 1));
			// the page is read with each row's ROWID, by which a cell is read again
			SQLTable page = dao.selectBrowseData(table, conditions, 10, 1);
			assertEquals(2, page.getRowCount());
			// With ID descending the first row is ID 3, and reading its ID again by that ROWID
			// yields 3.
			assertEquals("3", String.valueOf(dao.getTableCell(table, page.getRow(0).getRowId(), "ID").getRow(0).getValue(0)));
		} finally {
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}

	@Test
	void aViewAndAMaterializedViewBrowseTheirRows() throws Exception {
		Session session = connect();
		try {
			try (Statement statement = session.getConnection().createStatement()) {
				// The materialized view is dropped only if JDBC metadata lists it. The view and
				// the materialized view are dropped before the table they select from.
				if (session.getConnection().getMetaData().getTables(null, "SYSDBA", "BROWSE_MV", null).next()) {
					statement.execute("drop materialized view SYSDBA.BROWSE_MV");
				}
				statement.execute("drop view if exists SYSDBA.BROWSE_V");
				statement.execute("drop table if exists SYSDBA.BROWSE_B");
				statement.execute("create table SYSDBA.BROWSE_B(ID int, CITY varchar(20))");
				statement.execute("insert into SYSDBA.BROWSE_B values(1, 'Oslo'), (2, 'Rome'), (3, 'Oslo')");
				statement.execute("create view SYSDBA.BROWSE_V as select ID, CITY from SYSDBA.BROWSE_B where ID > 1");
				statement.execute("create materialized view SYSDBA.BROWSE_MV as select ID, CITY from SYSDBA.BROWSE_B");
			}
			SessionContext.setCurrentSession(session);
			ITvBrowseDao dao = DaoFactory.getDao(ITvBrowseDao.class);
			Table view = table("BROWSE_V");
			Table mview = table("BROWSE_MV");

			// a view's row has its base table row's ROWID, a materialized view's that of the table holding its rows
			SQLTable rows = dao.selectBrowseData(view, null, 10, 1);
			assertEquals(2, rows.getRowCount());
			// The view keeps IDs 2 and 3, and its first row is expected to be ID 2; value 1 of the
			// row read by ROWID is CITY, Rome.
			assertEquals("Rome", dao.getRow(view, rows.getRow(0).getRowId()).getValue(1));
			SQLTable page = dao.selectBrowseData(mview, new QueryCondition[] { condition("ID", "INT", null, null, "DESC"),
					condition("CITY", "VARCHAR", "=", "Oslo", "") }, 1, 2);
			// The Oslo rows sorted by ID descending are 3 then 1, and page 2 of one-row pages
			// holds the second, so ID 1.
			assertEquals("1", String.valueOf(page.getRow(0).getValue(0)));
		} finally {
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
