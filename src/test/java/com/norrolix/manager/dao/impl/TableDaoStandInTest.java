package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;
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
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table jobs of the navigator (maintenance, logging, keys, constraints, indexes, snapshot,
 * move, partitions, external tables, rename) run their statements on the database stand-in.
 */
class TableDaoStandInTest {

	/**
	 * buildCheckConstraintModifyDDL separates its statements with the platform line separator.
	 */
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
		dao = DaoFactory.getDao(ITableDao.class);
		dao.executeSql("CREATE SCHEMA SALES");
		// The one row (1, 5, 'A') is relied on by several tests.
		dao.executeSql("CREATE TABLE SALES.ORDERS(ID INT NOT NULL, AMOUNT DECIMAL(10, 2), NOTE VARCHAR(20))");
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 5, 'A')");
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		// Built by hand without an id; tests that need the id read the table with getTableByName.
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

	/**
	 * The result of rs.next() is ignored, so a query returning no rows makes getString throw an
	 * SQLException.
	 */
	private String value(String sql) throws SQLException {
		try (Statement statement = session.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private int count(String sql) throws SQLException {
		// A NULL value becomes null and fails parseInt.
		return Integer.parseInt(value(sql));
	}

	/**
	 * Every column allows NULL; a null id marks a column that is not yet in the table.
	 */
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

	/** Modify: the table dialog's grid renames a column, widens another, adds one and changes the comment. */
	@Test
	void modifyTableColumns() throws SQLException {
		List<TableCreateColumnModel> loaded = Arrays.asList(column("1", "ID", Types.INTEGER, "INT", 0, 0, false),
				column("2", "AMOUNT", Types.DECIMAL, "DECIMAL", 10, 2, false),
				column("3", "NOTE", Types.VARCHAR, "VARCHAR", 20, 0, false));
		TableCreateColumnModel code = column(null, "CODE", Types.INTEGER, "INT", 0, 0, true);
		// Matched to loaded by id: 2 is widened from 10 to 12, 3 is renamed from NOTE to REMARK,
		// and CODE (no id) is new.
		List<TableCreateColumnModel> grid = Arrays.asList(column("1", "ID", Types.INTEGER, "INT", 0, 0, false),
				column("2", "AMOUNT", Types.DECIMAL, "DECIMAL", 12, 2, false),
				column("3", "REMARK", Types.VARCHAR, "VARCHAR", 20, 0, false), code);
		Table edited = new Table();
		edited.setSchema(orders.getSchema());
		edited.setName("ORDERS");
		edited.setAddDoubleQuote(true);
		edited.setComment("Orders");
		// CODE appears both in the grid and in the list of added columns.
		dao.modifyTable(edited, orders, grid, loaded, Collections.singletonList(code),
				Collections.<TableCreateColumnModel>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList());
		// COLUMN_NAME is not limited to one table; only ORDERS has an AMOUNT column here.
		assertEquals("12", value("SELECT NUMERIC_PRECISION FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'AMOUNT'"));
		// The existing row keeps its note under REMARK and has no CODE, so 1 + 0 = 1.
		assertEquals(1, count("SELECT COUNT(REMARK) + COUNT(CODE) FROM SALES.ORDERS"));
		assertEquals("Orders", value("SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'ORDERS'"));
	}

	/** The SYS schema's system tables folder lists the dynamic views. */
	@Test
	void dynamicViewsOfSys() {
		Schema sys = new Schema();
		sys.setName("SYS");
		assertTrue(dao.getDynamicTable(sys).stream().anyMatch(t -> "V$TABLESPACE".equals(t.getName())));
	}

	/** The rebuilds are done (H2 analyses the table), truncate empties it. */
	@Test
	void maintenanceStatements() throws SQLException {
		dao.rebuildTable(orders);
		dao.rebuildTableColumn(orders);
		dao.resetTableLob(orders);
		dao.truncateTable(orders);
		// Runs after the rebuilds; the one setup row is gone.
		assertEquals(0, count("SELECT COUNT(*) FROM SALES.ORDERS"));
	}

	/** The logging options and the space limit are read back with the table. */
	@Test
	void loggingOptionsAndSpaceLimit() throws SQLException {
		dao.usingLongRow(orders, true);
		dao.advancedLog(orders, true, false);
		dao.advancedLog(orders, false, true);
		dao.logicLog(orders, true);
		dao.withDelta(orders, true);
		dao.modifyTableSpaceLimit(orders, "50", true);
		Table table = dao.getTableByName("SALES", "ORDERS");
		assertEquals("1 true true true 50", table.getLongRow() + " " + table.isAdvancedLog() + " " + table.isAddLogicLog() + " "
				+ table.isWithDelta() + " " + table.getLimitSpace());
		// a HUGE table of the table dialog is read back as huge, which WITH DELTA asks for
		Table huge = new Table();
		huge.setSchema(orders.getSchema());
		huge.setName("FACTS");
		huge.setTableType(5);
		huge.setLogOption(2);
		SQLColumn id = new SQLColumn("ID", Types.INTEGER);
		id.setTypeName("INT");
		dao.createTable(huge, new SQLColumn[] { id }, null, null, null);
		Table facts = dao.getTableByName("SALES", "FACTS");
		// createTable sets the id on the model it is given, and it equals the id read back.
		assertEquals(facts.getId(), huge.getId());
		// FACTS (huge, type 19) is compared with ORDERS as read earlier (not huge, type 0).
		assertEquals("true 19 false 0", facts.isHugeTable() + " " + facts.getDbType() + " " + table.isHugeTable() + " " + table.getDbType());
	}

	/** The move dialog's level 0 moves the table itself to the tablespace, which the table's owner tablespace reads back. */
	@Test
	void moveToAnotherTablespace() throws SQLException {
		TableSpaceMoveInfo move = new TableSpaceMoveInfo();
		move.setTableFullName(orders.getFullName());
		move.setPartitionName("ORDERS");
		move.setTableSpaceName("TEMP");
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" MOVE TABLESPACE \"TEMP\";", dao.buildMoveTableSpaceDDL(move, 0));
		dao.moveTableSpace(move, 0);
		// The owner tablespace reads as NAME(ID), so only the prefix is checked; the message shows
		// the full value.
		assertTrue(dao.getOwnerTableSpace(orders).startsWith("TEMP("), dao.getOwnerTableSpace(orders));
	}

	/** A range partitioned table shows its sub tables; the manager adds, merges, drops and exchanges partitions, and the rows follow. */
	@Test
	void partitionManager() throws SQLException {
		dao.executeSql("CREATE TABLE SALES.PARTS(ID INT) PARTITION BY RANGE(\"ID\") (PARTITION \"P1\" VALUES LESS THAN(100),"
				+ " PARTITION \"P2\" VALUES LESS THAN(200))");
		// 250 lies in neither P1 nor P2; it is gone once P3 is dropped below.
		dao.executeSql("INSERT INTO SALES.PARTS VALUES (50), (150), (250)");
		dao.executeSql("CREATE TABLE SALES.OTHER(ID INT)");
		dao.executeSql("INSERT INTO SALES.OTHER VALUES (7)");
		Table parts = dao.getTableByName("SALES", "PARTS");
		assertTrue(parts.hasSubTable());
		PartitionModel added = new PartitionModel();
		added.setName("P3");
		added.setBorderType(PartitionModel.LESS);
		added.setExp("300");
		dao.managerPartition(parts, Collections.singletonList(added), null, null, null, null, null, null, null, false, null, null, null);
		List<String> sql = dao.buildPartitionManager(parts, null, Collections.singletonList("P3"), null, null, null, "P12", "P1", "P2",
				true, null, null, null);
		// The statements are run in the order they were built: the drop of P3 and the merge of P1
		// and P2 into P12.
		dao.executeSql(sql.get(0));
		dao.executeSql(sql.get(1));
		List<Table> subTables = dao.getTables(parts.getSchema(), parts, 2, false);
		assertEquals(1, subTables.size());
		assertEquals("PARTS_P12", subTables.get(0).getName());
		// Exchanging P12 with OTHER swaps the rows: PARTS ends up with 7, OTHER with 50 and 150.
		dao.executeSql(dao.buildPartitionManager(parts, null, null, null, null, null, null, null, null, false, "P12", "SALES", "OTHER").get(0));
		// PARTS holds a single row, so only OTHER's list needs an order.
		assertEquals("7 50 150", value("SELECT LISTAGG(ID, ' ') FROM SALES.PARTS") + " " + value("SELECT LISTAGG(ID, ' ') WITHIN GROUP (ORDER BY ID) FROM SALES.OTHER"));
		// Browse data of the sub table reads its partition's rows, the one exchanged in and one added since
		dao.executeSql("INSERT INTO SALES.PARTS VALUES (120)");
		SQLTable page = DaoFactory.getDao(ITvBrowseDao.class).selectBrowseData(subTables.get(0), null, 10, 1);
		assertEquals("7 120", page.getRow(0).getValue(0) + " " + page.getRow(1).getValue(0));
	}

	/** The DDL of a HUGE table names it so, also once renamed, that of a list partitioned table its partitions as a split leaves them. */
	@Test
	void hugeAndPartitionedTableDdl() {
		dao.executeSql("CREATE HUGE TABLE SALES.FACTS(ID INT)");
		dao.renameTable(dao.getTableByName("SALES", "FACTS"), "FACTS2");
		// The DDL still names the table HUGE after the rename.
		assertTrue(dao.getTableDDL(dao.getTableByName("SALES", "FACTS2")).startsWith("CREATE HUGE TABLE \"SALES\".\"FACTS2\""));
		dao.executeSql("CREATE TABLE SALES.CODES(C VARCHAR(2)) PARTITION BY LIST(\"C\") (PARTITION \"P1\" VALUES('A', 'B', 'C'),"
				+ " PARTITION \"P2\" VALUES(DEFAULT))");
		Table codes = dao.getTableByName("SALES", "CODES");
		PartitionModel first = new PartitionModel();
		first.setName("PA");
		first.setBorderType(PartitionModel.EQU);
		PartitionModel second = new PartitionModel();
		second.setName("PB");
		second.setBorderType(PartitionModel.EQU);
		// Splits P1 at 'A': PA takes 'A', PB takes 'B' and 'C', and P2 is unchanged.
		dao.managerPartition(codes, null, null, "P1", Collections.singletonList("'A'"), Arrays.asList(first, second), null, null, null, false,
				null, null, null);
		String ddl = dao.getTableDDL(codes);
		// The DDL separates its lines with "\n" on every platform, not with NL.
		assertEquals("\nPARTITION BY LIST(\"C\")\n(\nPARTITION \"PA\" VALUES('A'),\nPARTITION \"PB\" VALUES('B', 'C'),\nPARTITION \"P2\" VALUES(DEFAULT));",
				ddl.substring(ddl.indexOf("\nPARTITION BY")));
	}

	/** The manager adds a partition to a list partitioned table with its values; its sub table reads its rows. */
	@Test
	void listPartitionAdd() throws SQLException {
		dao.executeSql("CREATE TABLE SALES.TL(ID INT, C VARCHAR(10)) PARTITION BY LIST(C) (PARTITION L1 VALUES('A', 'B'), PARTITION L2 VALUES('C'))");
		Table list = dao.getTableByName("SALES", "TL");
		PartitionModel added = new PartitionModel();
		added.setName("L3");
		// List values are given as SQL literals, quotes included.
		added.setExp("'E'");
		dao.managerPartition(list, Collections.singletonList(added), null, null, null, null, null, null, null, false, null, null, null);
		dao.executeSql("INSERT INTO SALES.TL VALUES (1, 'A'), (5, 'E')");
		assertTrue(dao.getTableDDL(list).endsWith("PARTITION \"L3\" VALUES('E'));"));
		List<Table> subTables = dao.getTables(list.getSchema(), list, 2, false);
		SQLTable page = DaoFactory.getDao(ITvBrowseDao.class).selectBrowseData(subTables.get(subTables.size() - 1), null, 10, 1);
		// The last sub table is L3, which holds only the row with 'E' (ID 5); row 1 goes to L1.
		assertEquals("TL_L3 5 1", subTables.get(subTables.size() - 1).getName() + " " + page.getRow(0).getValue(0) + " " + page.getRowCount());
	}

	/** The snapshot is a copy of the table's rows under the chosen schema and name. */
	@Test
	void snapshotCopiesTheRows() throws SQLException {
		dao.createSnapshot(orders, "SALES", "ORDERS_SNAP");
		assertEquals(1, count("SELECT COUNT(*) FROM SALES.ORDERS_SNAP WHERE NOTE = 'A'"));
	}

	/**
	 * A column is hidden, then the column and the table are renamed; the database opens again, its synonym
	 * still names the old table, the table's columns are read by the id it had, a new table of the old name has its own.
	 */
	@Test
	void columnVisibilityAndRename() throws SQLException {
		dao.executeSql("CREATE SYNONYM SALES.SYN1 FOR SALES.ORDERS");
		// Read before the renames, so it keeps the id the table had then.
		Table loaded = dao.getTableByName("SALES", "ORDERS");
		Column note = new Column();
		note.setName("NOTE");
		note.setTable(orders);
		dao.visibleColumn(note, false);
		// Upper-cased so the check does not depend on how the boolean's case is printed.
		assertEquals("FALSE", value(("SELECT IS_VISIBLE FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = 'SALES' AND COLUMN_NAME = 'NOTE'")).toUpperCase());
		dao.renameColumn(note, "REMARK");
		dao.renameTable(orders, "ORDERS2");
		// Reconnecting the same Session checks that the renames and the hidden column remain after
		// the database opens again.
		session.close();
		session.connect();
		assertEquals(1, count("SELECT COUNT(REMARK) FROM SALES.ORDERS2"));
		Synonym synonym = DaoFactory.getDao(ISynonymDao.class).getSynonyms(orders.getSchema(), 0).get(0);
		assertEquals("SYN1 ORDERS", synonym.getName() + " " + synonym.getObjectName());
		dao.executeSql("CREATE TABLE SALES.ORDERS(X INT)");
		// Still lists the hidden column, now named REMARK.
		assertEquals("[ID, AMOUNT, REMARK]", dao.getColumns(loaded, false).stream().map(Column::getName)
				.collect(Collectors.toList()).toString());
		assertEquals("[X]", dao.getColumns(dao.getTableByName("SALES", "ORDERS"), false).stream().map(Column::getName)
				.collect(Collectors.toList()).toString());
	}

	/** A primary key is added, then changed to two columns (dropped and added; the new column made NOT NULL); a foreign key leads to its table. */
	@Test
	void primaryKeyAndForeignKeyReference() throws SQLException {
		Table table = dao.getTableByName("SALES", "ORDERS");
		PrimaryKey key = new PrimaryKey();
		key.setTable(table);
		key.setName("PK_ORDERS");
		key.setAddDoubleQuote(true);
		// With the key on ID alone, a second row with ID 1 is refused.
		dao.createPrimayKey(key, new String[] { "ID" });
		assertThrows(RuntimeException.class, () -> dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 6, 'B')"));
		// New columns first, old columns second; (1, 6) differs from the existing (1, 5), so the
		// insert below succeeds.
		dao.modifyPrimayKey(key, new String[] { "ID", "AMOUNT" }, new String[] { "ID" });
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(1, 6, 'B')");
		assertEquals(2, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_NAME = 'PK_ORDERS'"));

		dao.executeSql("CREATE TABLE SALES.ITEMS(ORDER_ID INT, AMOUNT DECIMAL(10, 2),"
				+ " CONSTRAINT FK_ITEMS FOREIGN KEY(ORDER_ID, AMOUNT) REFERENCES SALES.ORDERS(ID, AMOUNT) ON DELETE CASCADE)");
		Table items = dao.getTableByName("SALES", "ITEMS");
		ForeignKey foreignKey = dao.getForeignKey(items).get(0);
		assertEquals("ORDERS", dao.getForeignKeyRefTable(foreignKey).getName());
		// the key's Modify dialog shows its actions
		assertEquals(ForeignKey.NO_ACTION + " " + ForeignKey.CASCADE, foreignKey.getUpdateAction() + " " + foreignKey.getDeleteAction());
		// the foreign key dialog's referenced tables: the schema's user tables, with the kinds it leaves out
		assertEquals(Arrays.asList("ITEMS", "ORDERS"), dao.getTableNames("SALES", 2, Arrays.asList(7, 9, 12)));
		// the referenced table's properties: the space it takes
		assertTrue(dao.getTableUsedAndOccupySpace("SALES", "ORDERS", 0)[0] >= 0);
	}

	/** A unique and a check constraint are added, the check changed and disabled, the unique renamed. */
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
		// -1 breaks AMOUNT >= 0.
		assertThrows(RuntimeException.class, () -> dao.executeSql("INSERT INTO SALES.ORDERS VALUES(2, -1, 'C')"));

		CheckConstraint edited = new CheckConstraint();
		edited.setTable(orders);
		edited.setName("CK_AMOUNT");
		edited.setAddDoubleQuote(true);
		edited.setConstraintExpr("AMOUNT >= -10");
		// A check is changed by dropping it and adding it again under the same name.
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" DROP CONSTRAINT \"CK_AMOUNT\";" + NL
				+ "ALTER TABLE \"SALES\".\"ORDERS\" ADD CONSTRAINT \"CK_AMOUNT\" CHECK(AMOUNT >= -10);",
				dao.buildCheckConstraintModifyDDL(edited, check));
		dao.modifyCheckConstraint(edited, check);
		// -1 now satisfies AMOUNT >= -10.
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(2, -1, 'C')");
		dao.disableConstraint(dao.getCheckConstraints(dao.getTableByName("SALES", "ORDERS")).get(0));
		assertEquals(false, dao.getCheckConstraints(dao.getTableByName("SALES", "ORDERS")).get(0).isEnable());
		// a disabled check takes no effect
		dao.executeSql("INSERT INTO SALES.ORDERS VALUES(3, -50, 'D')");
		dao.renameConstraint(unique, "UQ_REMARK");
		assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME = 'UQ_REMARK'"));
	}

	/** An index is made invisible, disabled, rebuilt and renamed. */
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
		dao.visibleIndex(index, false);
		dao.disableIndex(index);
		Index listed = dao.getTableIndexes(dao.getTableByName("SALES", "ORDERS")).get(0);
		// Invisible reads as visible false, and disabled reads as unusable true.
		assertEquals("IDX_NOTE false true", listed.getName() + " " + listed.isVisible() + " " + listed.isUnusable());
		index.setRebuildType(Index.REBUILD_TYPE_ONLINE);
		// An online rebuild clears the unusable state again.
		dao.rebuildIndex(index);
		dao.monitorIndex(index, true);
		listed = dao.getTableIndexes(dao.getTableByName("SALES", "ORDERS")).get(0);
		assertEquals("false true", listed.isUnusable() + " " + listed.isMonitor());
		dao.renameIndex(index, "IDX_REMARK");
		assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'IDX_REMARK'"));
	}

	/** An external table over a data file is listed with its file, holds the file's rows, and its modify adds a column. */
	@Test
	void externalTable() throws Exception {
		Path data = dataDirectory.resolve("orders.txt");
		// Two rows delimited by ';', written into the test's temporary directory.
		java.nio.file.Files.write(data, Arrays.asList("1;first", "2;second"));
		ExternalTable external = new ExternalTable();
		external.setSchema(orders.getSchema());
		external.setName("EXT_ORDERS");
		external.setAddDoubleQuote(true);
		external.setCreateStyle(3);
		external.setPath(data.toString());
		external.setParams("FIELDS DELIMITED BY ';'");
		SQLColumn id = new SQLColumn("ID", Types.INTEGER);
		id.setTypeName("INT");
		SQLColumn note = new SQLColumn("NOTE", Types.VARCHAR);
		note.setTypeName("VARCHAR");
		note.setSize(20);
		dao.createExternalTable(external, new SQLColumn[] { id, note });
		ExternalTable listed = dao.getExternalTables(orders.getSchema(), false).get(0);
		assertEquals(data.toString(), listed.getPath());
		assertEquals("second", value("SELECT NOTE FROM SALES.EXT_ORDERS WHERE ID = 2"));
		SQLColumn code = new SQLColumn("CODE", Types.INTEGER);
		code.setTypeName("INT");
		// listed is passed as both the new and the old table; the added CODE column has no data,
		// so COUNT(CODE) is 0.
		dao.modifyExternalTable(listed, listed, new SQLColumn[] { id, note, code }, new SQLColumn[] { id, note });
		assertEquals(0, count("SELECT COUNT(CODE) FROM SALES.EXT_ORDERS"));
	}
}
