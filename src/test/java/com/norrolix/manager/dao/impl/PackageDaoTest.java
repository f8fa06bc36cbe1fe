/*
 * Creates a package, with separate specification and body texts, and a class through the package
 * DAO. It reads them back from SALES and checks their names, options and stored texts. A second
 * test compiles a class and checks that it is marked valid. Each test connects a new Session on a
 * fresh data directory, sets it as the current session for DaoFactory DAOs and creates SALES;
 * teardown reverses this and restores the system properties.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Class;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Schema;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A package (specification and body) and a class are created through the dialogs' DAO and read back. */
class PackageDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Cloned before the StandInDriver settings are applied, so close can restore the earlier
		// properties.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5493");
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
		// Looks SALES up again on each call; get(0) assumes setup created it.
		return DaoFactory.getDao(ISchemaDao.class).getSchemas("SALES", true, false, 0, 0, null).get(0);
	}

	@Test
	void createPackageAndClass() {
		IPackageDao dao = DaoFactory.getDao(IPackageDao.class);
		Package pkg = new Package();
		pkg.setSchema(sales());
		pkg.setName("PKG_ORDERS");
		pkg.setAddDoubleQuote(true);
		// The option value 2 is stored and must come back unchanged from getAuthIDOption.
		pkg.setAuthIDOption(2);
		// The second argument is the specification and the third the body; getPackageDef returns
		// them in the same order, at index 0 and 1.
		dao.createPackage(pkg, "PROCEDURE CLOSE_DAY;", "PROCEDURE CLOSE_DAY AS BEGIN NULL; END;");
		// The false flag lists packages rather than classes, so the package is the first entry
		// here.
		Package listed = dao.getPackages(sales(), false, null, false).get(0);
		assertEquals("PKG_ORDERS", listed.getName());
		assertEquals(2, listed.getAuthIDOption());
		String[] definition = dao.getPackageDef(listed);
		assertEquals("PROCEDURE CLOSE_DAY;", definition[0]);
		assertEquals("PROCEDURE CLOSE_DAY AS BEGIN NULL; END;", definition[1]);

		Class clazz = new Class();
		clazz.setSchema(sales());
		clazz.setName("CL_ORDER");
		clazz.setAddDoubleQuote(true);
		clazz.setNotFinal(true);
		// A class is created through the same createPackage call, here with an empty body text.
		dao.createPackage(clazz, "ID INT;", "");
		// The true flag lists classes, so the cast holds and the class just created is the first
		// entry.
		Class listedClass = (Class) dao.getPackages(sales(), true, null, false).get(0);
		assertEquals("CL_ORDER", listedClass.getName());
		assertEquals(true, listedClass.isNotFinal());
	}

	/** A class is compiled as a class. */
	@Test
	void classCompiles() {
		IPackageDao dao = DaoFactory.getDao(IPackageDao.class);
		Class clazz = new Class();
		clazz.setSchema(sales());
		clazz.setName("CL_ITEM");
		clazz.setAddDoubleQuote(true);
		dao.createPackage(clazz, "ID INT;", "");
		Class listed = (Class) dao.getPackages(sales(), true, null, false).get(0);
		// Compiles the listed object, and the assertion reads isValid on that same object rather
		// than on the one built above.
		dao.compilePackage(listed, false);
		assertTrue(listed.isValid());
	}
}
