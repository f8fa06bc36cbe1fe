/*
 * Creates an object type with a member function through ITypeDao, passing spec and body as a
 * two-element array. It then lists the type in SALES, modifies its body and reads the definition
 * back. Setup passes a temporary data directory and a password to StandInDriver as system
 * properties, makes a SYSDBA session current and creates the SALES schema. Properties are restored
 * after each test.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Type;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A type with its body is created and modified; the folder and the dialog read it back. */
class TypeDaoTest {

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
		session.setPort("5494");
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
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createAndModifyType() {
		ITypeDao dao = DaoFactory.getDao(ITypeDao.class);
		Type type = new Type();
		type.setSchema(sales());
		type.setName("POINT_T");
		type.setAddDoubleQuote(true);
		// as the dialog's template writes it, without AS
		String spec = "OBJECT(X INT, MEMBER FUNCTION NORM RETURN INT);";
		String body = "AS MEMBER FUNCTION NORM RETURN INT IS BEGIN RETURN X; END; END;";
		dao.createType(type, new String[] { spec, body });
		Type listed = dao.getTypes(sales(), "OBJECT", false).get(0);
		assertEquals("POINT_T", listed.getName());
		String newBody = body.replace("RETURN X", "RETURN ABS(X)");
		// The new definition comes first and the previous one second, each as spec then body. Only
		// the body differs, with RETURN X becoming RETURN ABS(X).
		dao.modifyType(listed, new String[] { spec, newBody }, listed, new String[] { spec, body });
		// The spec reads back with AS prefixed, while the body reads back as written.
		assertEquals("AS " + spec, dao.getTypeDefinition(listed)[0]);
		assertEquals(newBody, dao.getTypeDefinition(listed)[1]);
	}
}
