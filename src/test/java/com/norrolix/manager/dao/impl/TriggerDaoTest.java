/*
 * Creates a row-level trigger on SALES.ORDERS through ITriggerDao and reads it back from the
 * schema's table trigger list. It then edits that read-back object, modifies it and reads again.
 * Setup passes a temporary data directory and a password to StandInDriver as system properties,
 * makes a SYSDBA session current and creates the SALES schema by plain SQL. Properties are copied
 * first and restored after each test.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A table trigger is created and modified through the trigger dialog's DAO; the folder reads it back. */
class TriggerDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Copied before the two properties are set, so close restores the state from before this
		// test.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5495");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE SCHEMA SALES");
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private Schema sales() {
		// Read anew on each call; get(0) expects the schema created in connect to be found.
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createAndModifyTableTrigger() {
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE TABLE SALES.ORDERS(ID INT, AMOUNT INT)");
		Table table = DaoFactory.getDao(ITableDao.class).getTableByName("SALES", "ORDERS");
		ITriggerDao dao = DaoFactory.getDao(ITriggerDao.class);
		Trigger trigger = new Trigger();
		trigger.setOwnerSchema(sales());
		trigger.setName("TRG_ORDERS");
		trigger.setAddDoubleQuote(true);
		trigger.setTrigType(Trigger.TRIG_TYPE_TABLE);
		trigger.setExecType(Trigger.EXEC_AFTER);
		trigger.setInsert(true);
		trigger.setUpdate(true);
		// The column list, the insert and update flags and the condition set here are each checked
		// on the read back or after the modify.
		trigger.setColumnNames(Arrays.asList("AMOUNT"));
		trigger.setTriggerObject(table);
		trigger.setRsType(Trigger.RS_TYPE_ROW);
		trigger.setCondition("NEW.AMOUNT > 0");
		trigger.setBody("BEGIN NULL; END;");
		dao.createTrigger(trigger);

		Trigger listed = dao.getTableTriggers(sales()).get(0);
		assertEquals("ORDERS", listed.getTriggerObject().getName());
		assertEquals(Arrays.asList("AMOUNT"), listed.getColumnNames());
		assertEquals(true, listed.isInsert() && listed.isUpdate() && !listed.isDelete());
		// The read-back trigger is edited in place and passed to modifyTrigger, so the table,
		// columns and condition it was filled with go along unchanged.
		listed.setExecType(Trigger.EXEC_BEFORE);
		listed.setDelete(true);
		dao.modifyTrigger(listed);
		Trigger modified = dao.getTableTriggers(sales()).get(0);
		assertEquals(Trigger.EXEC_BEFORE, modified.getExecType());
		assertEquals(true, modified.isDelete());
		// The condition was not touched by the edit and must survive the modify.
		assertEquals("NEW.AMOUNT > 0", modified.getCondition());
	}
}
