/*
 * Creates a context bound to a package and a context index on a table column through their DAOs,
 * then checks that the listing methods return both with their names, object, column and storage
 * tablespace. Setup connects a session over a new temporary directory, makes it current and
 * creates schema SALES, which holds every object here. Teardown clears the current session, closes
 * it and restores the system properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.Schema;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A context on a package and a context index are created (the index rebuilt); both folders list them. */
class ContextDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5498");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		// Runs through a DAO, so it must come after the session is made current; each test starts
		// with SALES newly created in an empty database.
		DaoFactory.getDao(ITableDao.class).executeSql("CREATE SCHEMA SALES");
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private Schema sales() {
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createContextAndContextIndex() {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		// The package must exist before the context that names it, and the table before the index
		// on its NOTE column.
		tableDao.executeSql("CREATE PACKAGE SALES.CTX_PKG AS PROCEDURE SET_ID(ID INT); END;");
		tableDao.executeSql("CREATE TABLE SALES.ORDERS(ID INT, NOTE VARCHAR(100))");
		Context context = new Context();
		context.setName("CTX_SALES");
		context.setAddDoubleQuote(true);
		context.setObjSchemaName("SALES");
		context.setObjName("CTX_PKG");
		IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
		contextDao.createContext(context);
		// The database is new, so the only context in the listing is the one just created, and
		// get(0) finds it.
		Context listed = contextDao.getContexts().get(0);
		assertEquals("CTX_SALES", listed.getName());
		assertEquals("CTX_PKG", listed.getObjName());

		ContextIndex index = new ContextIndex();
		index.setName("CTI_NOTE");
		index.setAddDoubleQuote(true);
		index.setSchemaName("SALES");
		index.setTableName("ORDERS");
		index.setColumnName("NOTE");
		index.setLexerName("DEFAULT_LEXER");
		IContextIndexDao indexDao = DaoFactory.getDao(IContextIndexDao.class);
		indexDao.createContextIndex(index);
		// Rebuilt with the flag set to true before listing; the storage tablespace MAIN is never
		// set on the model, so it is read back from the database.
		indexDao.rebuildContextIndex(index, true);
		ContextIndex listedIndex = indexDao.getContextIndexes().get(0);
		assertEquals("CTI_NOTE", listedIndex.getName());
		assertEquals("NOTE", listedIndex.getColumnName());
		assertEquals("MAIN", listedIndex.getStorageTSName());
	}
}
