package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpaceMoveInfo;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table jobs of the navigator (maintenance, logging, keys, constraints, indexes, snapshot,
 * move, partitions, external tables, rename) run their statements on the database stand-in.
 */
class TableDaoStandInTest {

	private static final String NL = System.lineSeparator();

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private ITableDao dao;

	private Table orders;

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5481");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		dao = (ITableDao) DaoFactory.getDao(ITableDao.class);
		dao.executeSql("CREATE SCHEMA SALES");
		dao.executeSql("CREATE TABLE SALES.ORDERS(ID INT NOT NULL, AMOUNT DECIMAL(10, 2), NOTE VARCHAR(20))");
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 5, 'A')");
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		orders = new Table();
		orders.setName("ORDERS");
		orders.setSchema(schema);
		orders.setAddDoubleQuote(true);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private String value(String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private int count(String sql) throws SQLException {
		return Integer.parseInt(value(sql));
	}

	private static TableCreateColumnModel column(String id, String name, int type, String typeName, int size, int scale,
			boolean newColumn) {
		SQLColumn column = new SQLColumn(name, type);
		column.setTypeName(typeName);
		column.setSize(size);
		column.setScale(scale);
		column.setAllowNull(true);
		TableCreateColumnModel model = new TableCreateColumnModel(column, newColumn);
		model.setId(id);
		return model;
	}

	/** Job 32 (modify): the table dialog's grid renames a column, widens another, adds one and changes the comment. */
	@Test
	void modifyTableColumns() throws SQLException {
		List<TableCreateColumnModel> loaded = Arrays.asList(column("1", "ID", Types.INTEGER, "INT", 0, 0, false),
				column("2", "AMOUNT", Types.DECIMAL, "DECIMAL", 10, 2, false),
				column("3", "NOTE", Types.VARCHAR, "VARCHAR", 20, 0, false));
		TableCreateColumnModel code = column(null, "CODE", Types.INTEGER, "INT", 0, 0, true);
		List<TableCreateColumnModel> grid = Arrays.asList(column("1", "ID", Types.INTEGER, "INT", 0, 0, false),
				column("2", "AMOUNT", Types.DECIMAL, "DECIMAL", 12, 2, false),
				column("3", "REMARK", Types.VARCHAR, "VARCHAR", 20, 0, false), code);
		Table edited = new Table();
		edited.setSchema(orders.getSchema());
		edited.setName("ORDERS");
		edited.setAddDoubleQuote(true);
		edited.setComment("Orders");
		dao.modifyTable(edited, orders, grid, loaded, Collections.singletonList(code),
				Collections.<TableCreateColumnModel>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList());
		assertEquals("12", value("SELECT NUMERIC_PRECISION FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'AMOUNT'"));
		assertEquals(1, count("SELECT COUNT(REMARK) + COUNT(CODE) FROM SALES.ORDERS"));
		assertEquals("Orders", value("SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'ORDERS'"));
	}

	/** Job 33: truncate empties the table; the rebuilds reach the server, which H2 refuses. */
	@Test
	void maintenanceStatements() throws SQLException {
		dao.truncateTable(orders);
		assertEquals(0, count("SELECT COUNT(*) FROM SALES.ORDERS"));
		RuntimeException refused = assertThrows(RuntimeException.class, () -> dao.rebuildTableColumn(orders));
		assertTrue(refused.getMessage().contains("REBUILD COLUMNS"), refused.getMessage());
	}

	/** Jobs 34, 35: the logging options and the space limit reach the server as their ALTER TABLE. */
	@Test
	void loggingOptionsAndSpaceLimit() throws SQLException {
		RuntimeException delta = assertThrows(RuntimeException.class, () -> dao.withDelta(orders, false));
		assertTrue(delta.getMessage().contains("\"ORDERS\" WITHOUT DELTA"), delta.getMessage());
		RuntimeException log = assertThrows(RuntimeException.class, () -> dao.advancedLog(orders, false, true));
		assertTrue(log.getMessage().contains("\"ORDERS\" TRUNCATE ADVANCED LOG"), log.getMessage());
		RuntimeException limit = assertThrows(RuntimeException.class, () -> dao.modifyTableSpaceLimit(orders, "50", true));
		assertTrue(limit.getMessage().contains("MODIFY DISKSPACE LIMIT 50"), limit.getMessage());
	}

	/** Job 36: the move dialog's level 0 moves the table, a partition level names the partition. */
	@Test
	void moveToAnotherTablespace() throws SQLException {
		TableSpaceMoveInfo move = new TableSpaceMoveInfo();
		move.setTableFullName(orders.getFullName());
		move.setTableSpaceName("USERS2");
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" MOVE TABLESPACE \"USERS2\";", dao.buildMoveTableSpaceDDL(move, 1));
		move.setPartitionName("P1");
		move.setLob(true);
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" MOVE PARTITION \"P1\" LOB TABLESPACE \"USERS2\" PARALLEL 4;",
				dao.buildMoveTableSpaceDDL(move, 4));
	}

	/** Job 37: add, drop, merge and exchange in the order the sub table manager passes them. */
	@Test
	void partitionManager() throws SQLException {
		PartitionModel added = new PartitionModel();
		added.setName("P3");
		added.setBorderType(PartitionModel.LESS);
		added.setExp("300");
		assertEquals(Arrays.asList(
				"ALTER TABLE \"SALES\".\"ORDERS\" ADD PARTITION \"P3\" VALUES LESS THAN(300);",
				"ALTER TABLE \"SALES\".\"ORDERS\" DROP PARTITION \"P0\";",
				"ALTER TABLE \"SALES\".\"ORDERS\" MERGE PARTITIONS \"P1\", \"P2\" INTO PARTITION \"P12\";",
				"ALTER TABLE \"SALES\".\"ORDERS\" EXCHANGE PARTITION \"P3\" WITH TABLE \"SALES\".\"ORDERS_OLD\";"),
				dao.buildPartitionManager(orders, Collections.singletonList(added), Collections.singletonList("P0"), null,
						null, null, "P12", "P1", "P2", true, "P3", "SALES", "ORDERS_OLD"));
	}

	/** Job 38: the snapshot is a copy of the table's rows under the chosen schema and name. */
	@Test
	void snapshotCopiesTheRows() throws SQLException {
		dao.createSnapshot(orders, "SALES", "ORDERS_SNAP");
		assertEquals(1, count("SELECT COUNT(*) FROM SALES.ORDERS_SNAP WHERE NOTE = 'A'"));
	}

	/** Jobs 39, 65: a column is hidden, then the column and the table are renamed. */
	@Test
	void columnVisibilityAndRename() throws SQLException {
		Column note = new Column();
		note.setName("NOTE");
		note.setTable(orders);
		dao.visibleColumn(note, false);
		assertEquals("FALSE", value(("SELECT IS_VISIBLE FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = 'SALES' AND COLUMN_NAME = 'NOTE'")).toUpperCase());
		dao.renameColumn(note, "REMARK");
		dao.renameTable(orders, "ORDERS2");
		assertEquals(1, count("SELECT COUNT(REMARK) FROM SALES.ORDERS2"));
	}

	/** Job 40: a primary key is added, then changed to two columns (dropped and added); a foreign key leads to its table. */
	@Test
	void primaryKeyAndForeignKeyReference() throws SQLException {
		Table table = dao.getTableByName("SALES", "ORDERS");
		PrimaryKey key = new PrimaryKey();
		key.setTable(table);
		key.setName("PK_ORDERS");
		key.setAddDoubleQuote(true);
		dao.createPrimayKey(key, new String[] { "ID" });
		assertThrows(RuntimeException.class, () -> dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 6, 'B')"));
		dao.executeSql("UPDATE SALES.ORDERS SET AMOUNT = 0");
		dao.executeSql("ALTER TABLE SALES.ORDERS ALTER COLUMN AMOUNT SET NOT NULL");
		dao.modifyPrimayKey(key, new String[] { "ID", "AMOUNT" }, new String[] { "ID" });
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 6, 'B')");
		assertEquals(2, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_NAME = 'PK_ORDERS'"));

		dao.executeSql("CREATE TABLE SALES.ITEMS(ORDER_ID INT, AMOUNT DECIMAL(10, 2),"
				+ " CONSTRAINT FK_ITEMS FOREIGN KEY(ORDER_ID, AMOUNT) REFERENCES SALES.ORDERS(ID, AMOUNT))");
		Table items = dao.getTableByName("SALES", "ITEMS");
		assertEquals("ORDERS", dao.getForeignKeyRefTable(dao.getForeignKey(items).get(0)).getName());
		// the foreign key dialog's referenced tables: the schema's user tables, with the kinds it leaves out
		assertEquals(Arrays.asList("ITEMS", "ORDERS"), dao.getTableNames("SALES", 2, Arrays.asList(7, 9, 12)));
	}

	/** Job 41: a unique and a check constraint are added, the check changed, its disable previewed, the unique renamed. */
	@Test
	void uniqueAndCheckConstraints() throws SQLException {
		UniqueConstraint unique = new UniqueConstraint();
		unique.setTable(orders);
		unique.setName("UQ_NOTE");
		unique.setAddDoubleQuote(true);
		unique.setColumns(new String[] { "NOTE" });
		dao.createUniqueConstraint(unique);
		CheckConstraint check = new CheckConstraint();
		check.setTable(orders);
		check.setName("CK_AMOUNT");
		check.setAddDoubleQuote(true);
		check.setConstraintExpr("AMOUNT >= 0");
		dao.createCheckConstraint(check);
		assertThrows(RuntimeException.class, () -> dao.executeSql("INSERT INTO SALES.ORDERS VALUES(2, -1, 'C')"));

		CheckConstraint edited = new CheckConstraint();
		edited.setTable(orders);
		edited.setName("CK_AMOUNT");
		edited.setAddDoubleQuote(true);
		edited.setConstraintExpr("AMOUNT >= -10");
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" DROP CONSTRAINT \"CK_AMOUNT\";" + NL
				+ "ALTER TABLE \"SALES\".\"ORDERS\" ADD CONSTRAINT \"CK_AMOUNT\" CHECK(AMOUNT >= -10);",
				dao.buildCheckConstraintModifyDDL(edited, check));
		dao.modifyCheckConstraint(edited, check);
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(2, -1, 'C')");
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" DISABLE CONSTRAINT \"CK_AMOUNT\";",
				dao.buildResetConstraintValidDDL(orders, "CK_AMOUNT", false));
		dao.renameConstraint(unique, "UQ_REMARK");
		assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME = 'UQ_REMARK'"));
	}

	/** Job 43: an index is renamed (its invisible reaches the server, which H2 refuses), and its rebuild and disable are previewed. */
	@Test
	void indexMaintenance() throws SQLException {
		dao.executeSql("CREATE INDEX SALES.IDX_NOTE ON SALES.ORDERS(NOTE)");
		Index index = new Index();
		index.setTable(orders);
		index.setName("IDX_NOTE");
		index.setAddDoubleQuote(true);
		// the index dialog reads the tablespaces of an index just created (no id yet) and of its table (NAME(ID))
		assertEquals("MAIN", dao.getOwnerTableSpace(index));
		assertEquals("MAIN", dao.getOwnerTableSpace(orders).substring(0, dao.getOwnerTableSpace(orders).indexOf("(")));
		RuntimeException refused = assertThrows(RuntimeException.class, () -> dao.visibleIndex(index, false));
		assertTrue(refused.getMessage().contains("\"IDX_NOTE\" INVISIBLE"), refused.getMessage());
		dao.renameIndex(index, "IDX_REMARK");
		assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'IDX_REMARK'"));
		index.setRebuildType(Index.REBUILD_TYPE_ONLINE);
		assertEquals("ALTER INDEX \"SALES\".\"IDX_NOTE\" REBUILD ONLINE;", dao.buildRebuildIndexDDL(index));
		assertEquals("ALTER INDEX \"SALES\".\"IDX_NOTE\" UNUSABLE;", dao.buildIndexDisableDDL(index));
	}

	/** Job 44: an external table from a data file in a directory; its modify drops and adds columns. */
	@Test
	void externalTable() throws SQLException {
		ExternalTable external = new ExternalTable();
		external.setSchema(orders.getSchema());
		external.setName("EXT_ORDERS");
		external.setAddDoubleQuote(true);
		external.setCreateStyle(4);
		external.setDir("DATA_DIR");
		external.setDirFile("orders.txt");
		external.setParams("FIELDS DELIMITED BY ','");
		SQLColumn id = new SQLColumn("ID", Types.INTEGER);
		id.setTypeName("INT");
		SQLColumn note = new SQLColumn("NOTE", Types.VARCHAR);
		note.setTypeName("VARCHAR");
		note.setSize(20);
		assertEquals(Collections.singletonList("CREATE EXTERNAL TABLE \"SALES\".\"EXT_ORDERS\"" + NL + "(" + NL
				+ "\"ID\" INT," + NL + "\"NOTE\" VARCHAR(20))" + NL
				+ "FROM DATAFILE DEFAULT DIRECTORY \"DATA_DIR\" LOCATION ('orders.txt') PARAMETERS(FIELDS DELIMITED BY ',')"),
				dao.buildExternalTableCreateDDL(external, new SQLColumn[] { id, note }, false));
		assertEquals(Arrays.asList("ALTER EXTERNAL TABLE \"SALES\".\"EXT_ORDERS\" DROP COLUMN \"NOTE\"",
				"ALTER EXTERNAL TABLE \"SALES\".\"EXT_ORDERS\" ADD COLUMN \"CODE\" INT"),
				dao.buildExternalTableModifyDDL(external, external,
						new SQLColumn[] { id, new SQLColumn("CODE", Types.INTEGER) { { setTypeName("INT"); } } },
						new SQLColumn[] { id, note }, false));
	}
}
