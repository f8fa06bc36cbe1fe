package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.RaftAndBpGroup;
import com.norrolix.manager.model.Schema;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartitionGroupDaoTest {

	private static final String NL = System.lineSeparator();

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	/** The stand-in presents the distributed mode the Partition group folder needs by its setting. */
	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		// Mode 3 is asserted as the session's distributed mode below; it must be set before
		// connect().
		System.setProperty("norrolix.standin.DPC_MODE", "3");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5499");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// Undoes connect() in reverse order, with the system properties restored last.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/**
	 * The dialog's partition page keys the group on data types from the key dialog
	 * ("INT;VARCHAR(10);"), which stay types in the clause; the storage text follows.
	 */
	@Test
	void createKeysOnDataTypes() {
		Partition partition = new Partition();
		partition.setType(Partition.TYPE_RANGE);
		// The column list is ";"-separated with a trailing ";", and each entry comes out in the
		// clause as a type: "INT;VARCHAR(10);" gives "RANGE(INT, VARCHAR(10))".
		partition.setColumnList("INT;VARCHAR(10);");
		PartitionItem low = new PartitionItem(PartitionItem.LESS);
		low.setName("P1");
		// The value text goes into "VALUES LESS THAN(...)" as given.
		low.setValue("100, 'M'");
		partition.addPartitionItem(low);
		Partition sub = new Partition();
		sub.setType(Partition.TYPE_HASH);
		sub.setColumnList("INT;");
		partition.setSubPartition(sub);

		PartitionGroupDao dao = new PartitionGroupDao();
		Schema schema = new Schema();
		schema.setName("SYSDBA");
		schema.setAddDoubleQuote(true);
		PartitionGroup group = new PartitionGroup();
		group.setSchema(schema);
		group.setName("PG_1");
		group.setAddDoubleQuote(true);
		// The body is built from the partition; the storage text is given separately and comes out
		// wrapped as "STORAGE(...)".
		group.setBody(dao.buildPartitionSql(partition));
		group.setStorageStr("ON \"MAIN\"");
		assertEquals(Collections.singletonList("CREATE PARTITION GROUP \"SYSDBA\".\"PG_1\"" + NL
				+ "PARTITION BY RANGE(INT, VARCHAR(10))" + NL + "SUBPARTITION BY HASH(INT)" + NL + "(" + NL
				+ "PARTITION \"P1\" VALUES LESS THAN(100, 'M'))" + NL + "STORAGE(ON \"MAIN\")"),
				dao.buildPartitionGroupCreateDDL(group));
		// Building the clause leaves the column list as the dialog set it.
		assertEquals("INT;VARCHAR(10);", partition.getColumnList());
		// created in the distributed mode of the setting that offers it (the dialog reads the groups to place on),
		// and listed in the schema's folder
		assertEquals(3, session.getDpcMode());
		assertEquals(0, dao.getRaftAndBpGroups(RaftAndBpGroup.TYPE_BP).size() + dao.getRaftAndBpGroups(RaftAndBpGroup.TYPE_RAFT).size());
		dao.createPartitionGroup(group);
		// In a fresh data directory the created group is the only one listed.
		assertEquals("PG_1", dao.getPartitionGroups(schema, null, false).get(0).getName());
	}
}
