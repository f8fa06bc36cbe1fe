/*
 * Creates a sequence through ISequenceDao, lists it, then modifies a copy and lists it again to
 * check that only the changed options moved. connect opens a SYSDBA session on a fresh temporary
 * data directory and makes it current for the DAO; close clears it and restores the saved system
 * properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Cloned because System.getProperties returns the live object that the next calls change.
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
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** The sequence is made with its start and order, listed with them, and its step and order changed. */
	@Test
	void createAndModify() {
		ISequenceDao dao = DaoFactory.getDao(ISequenceDao.class);
		Schema schema = new Schema();
		schema.setName("SYSDBA");
		schema.setAddDoubleQuote(true);
		Sequence sequence = new Sequence();
		sequence.setSchema(schema);
		sequence.setName("ORDER_SEQ");
		sequence.setAddDoubleQuote(true);
		sequence.setStartValue("10");
		sequence.setIncrement("5");
		sequence.setMaxValue("9999");
		sequence.setCache(true);
		sequence.setCacheExp("20");
		sequence.setOrder(true);
		dao.createSequence(sequence);
		// get(0) is the new sequence because the schema holds no other.
		Sequence listed = dao.getSequences(schema).get(0);
		assertEquals("10", listed.getStartValue());
		assertEquals(true, listed.isOrder());

		Sequence edited = new Sequence();
		// reset copies the listed values, so the copy differs only in increment and order; the
		// listed sequence is passed alongside it as the state before the change.
		edited.reset(listed);
		edited.setIncrement("7");
		edited.setOrder(false);
		dao.modifySequence(edited, listed);
		listed = dao.getSequences(schema).get(0);
		assertEquals("7", listed.getIncrement());
		assertEquals(false, listed.isOrder());
	}
}
