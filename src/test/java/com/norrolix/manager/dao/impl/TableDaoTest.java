/*
 * Checks the DDL text that TableDao builds for the create dialog, with the DAO built directly and
 * no session or connection. One test assembles a range-partitioned table with a primary key,
 * default value, check constraint and comments, then a unique index with and without a tablespace,
 * then a foreign key, comparing each result with exact expected strings.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableDaoTest {

	/**
	 * The expected table statement joins its lines with the platform separator, so the comparison
	 * holds on any operating system.
	 */
	private static final String NL = System.lineSeparator();

	private final TableDao dao = new TableDao();

	private static Table ordersTable() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		Table table = new Table();
		table.setName("ORDERS");
		table.setSchema(schema);
		table.setAddDoubleQuote(true);
		return table;
	}

	@Test
	void createDialogPreviewsTableIndexAndKeys() {
		Table table = ordersTable();
		table.setComment("Orders");
		SQLColumn id = new SQLColumn("ID", Types.INTEGER);
		id.setTypeName("INT");
		// Marking ID as primary key yields both NOT NULL on the column and the PRIMARY KEY("ID")
		// clause.
		id.setPrimaryKey(true);
		SQLColumn amount = new SQLColumn("AMOUNT", Types.DECIMAL);
		amount.setTypeName("DECIMAL");
		amount.setSize(10);
		amount.setScale(2);
		amount.setDefaultValue("0");
		// The apostrophe in this comment comes out doubled in the COMMENT ON COLUMN statement.
		amount.setComment("customer's total");

		Partition partition = new Partition();
		partition.setType(Partition.TYPE_RANGE);
		partition.setColumnList("ID");
		PartitionItem low = new PartitionItem(PartitionItem.LESS);
		low.setName("P1");
		low.setValue("100");
		PartitionItem rest = new PartitionItem(PartitionItem.LESS);
		rest.setName("P2");
		rest.setValue("MAXVALUE");
		partition.addPartitionItem(low);
		partition.addPartitionItem(rest);
		// The partition clause is built separately and appended after the table's closing
		// parenthesis; MAXVALUE passes through unquoted.
		String partitionSql = dao.buildPartitionSql(1, partition);

		CheckConstraint check = new CheckConstraint();
		check.setTable(table);
		check.setName("CK_AMOUNT");
		check.setAddDoubleQuote(true);
		check.setConstraintExpr("AMOUNT >= 0");

		// The result lists the table statement, then the check constraint, the table comment and
		// one comment per column that has one, so ID adds none.
		List<String> ddl = dao.buildTableCreateDDL(table, new SQLColumn[] { id, amount }, partitionSql,
				Collections.singletonList(dao.buildCheckConstraintCreateDDL(check)), Collections.<String>emptyList(), true);

		assertEquals(Arrays.asList(
				"CREATE TABLE \"SALES\".\"ORDERS\"" + NL + "(" + NL + "\"ID\" INT NOT NULL," + NL
						+ "\"AMOUNT\" DECIMAL(10, 2) DEFAULT 0," + NL + "PRIMARY KEY(\"ID\"))" + NL
						+ "PARTITION BY RANGE(\"ID\")" + NL + "(" + NL + "PARTITION \"P1\" VALUES LESS THAN(100)," + NL
						+ "PARTITION \"P2\" VALUES LESS THAN(MAXVALUE))",
				"ALTER TABLE \"SALES\".\"ORDERS\" ADD CONSTRAINT \"CK_AMOUNT\" CHECK(AMOUNT >= 0);",
				"COMMENT ON TABLE \"SALES\".\"ORDERS\" IS 'Orders'",
				"COMMENT ON COLUMN \"SALES\".\"ORDERS\".\"AMOUNT\" IS 'customer''s total'"), ddl);

		// The index and foreign key pages of the same dialog.
		Index index = new Index();
		index.setTable(table);
		index.setName("IDX_ORDERS");
		index.setAddDoubleQuote(true);
		index.setUnique(true);
		IndexColumn amountKey = new IndexColumn();
		amountKey.setName("AMOUNT");
		// A false ascending flag gives DESC in the index column list.
		amountKey.setAsc(false);
		IndexColumn idKey = new IndexColumn();
		idKey.setName("ID");
		idKey.setAsc(true);
		assertEquals("CREATE UNIQUE INDEX \"SALES\".\"IDX_ORDERS\" ON \"SALES\".\"ORDERS\"(\"AMOUNT\" DESC, \"ID\" ASC)"
				+ " STORAGE(ON \"MAIN\");",
				dao.buildIndexCreateDDL(index, new TableSpace("MAIN"), new IndexColumn[] { amountKey, idKey }, false));
		// The default tablespace entry of the dialog adds no storage clause.
		assertEquals("CREATE UNIQUE INDEX \"SALES\".\"IDX_ORDERS\" ON \"SALES\".\"ORDERS\"(\"ID\" ASC);",
				dao.buildIndexCreateDDL(index, new TableSpace("<--DEFAULT-->"), new IndexColumn[] { idKey }, false));

		// The key holds no table; owner and referenced schema, table and columns come as
		// arguments, and with no update action set no ON UPDATE clause appears.
		ForeignKey key = new ForeignKey();
		key.setName("FK_CUSTOMER");
		key.setAddDoubleQuote(true);
		key.setDeleteAction(ForeignKey.CASCADE);
		assertEquals("ALTER TABLE \"SALES\".\"ORDERS\" ADD CONSTRAINT \"FK_CUSTOMER\" FOREIGN KEY(\"CUSTOMER_ID\")"
				+ " REFERENCES \"SALES\".\"CUSTOMERS\"(\"ID\") ON DELETE CASCADE;",
				dao.buildForeignKeyCreateDDL(key, "SALES", "ORDERS", new String[] { "CUSTOMER_ID" }, "SALES", "CUSTOMERS",
						new String[] { "ID" }));
	}
}
