package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.Schema;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class PartitionGroupDaoTest {

	private static final String NL = System.lineSeparator();

	/**
	 * Job 62: the dialog's partition page keys the group on data types from the key dialog
	 * ("INT;VARCHAR(10);"), which stay types in the clause; the storage text follows.
	 */
	@Test
	void createPreviewKeysOnDataTypes() {
		Partition partition = new Partition();
		partition.setType(Partition.TYPE_RANGE);
		partition.setColumnList("INT;VARCHAR(10);");
		PartitionItem low = new PartitionItem(PartitionItem.LESS);
		low.setName("P1");
		low.setValue("100, 'M'");
		partition.addPartitionItem(low);
		Partition sub = new Partition();
		sub.setType(Partition.TYPE_HASH);
		sub.setColumnList("INT;");
		partition.setSubPartition(sub);

		PartitionGroupDao dao = new PartitionGroupDao();
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		PartitionGroup group = new PartitionGroup();
		group.setSchema(schema);
		group.setName("PG_1");
		group.setAddDoubleQuote(true);
		group.setBody(dao.buildPartitionSql(partition));
		group.setStorageStr("ON \"MAIN\"");
		assertEquals(Collections.singletonList("CREATE PARTITION GROUP \"SALES\".\"PG_1\"" + NL
				+ "PARTITION BY RANGE(INT, VARCHAR(10))" + NL + "SUBPARTITION BY HASH(INT)" + NL + "(" + NL
				+ "PARTITION \"P1\" VALUES LESS THAN(100, 'M'))" + NL + "STORAGE(ON \"MAIN\")"),
				dao.buildPartitionGroupCreateDDL(group));
		assertEquals("INT;VARCHAR(10);", partition.getColumnList());
	}
}
