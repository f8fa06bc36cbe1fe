package com.norrolix.manager.editor.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DebugDatabaseObject;
import com.norrolix.manager.model.Function;
import com.norrolix.standin.StandInDriver;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A routine named in the debug editor (by the navigator's debug action, a dropped call or the
 * object chooser) is looked up on the debug session and becomes a debug object with its source and
 * the call the run starts from.
 */
class DebugFunctionsUtilTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connectTheDebugSession() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5512");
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

	@Test
	void namedRoutineBecomesADebugObjectWithItsCall() throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create schema SALES");
			statement.execute("create alias SALES.TWICE for 'java.lang.Math.multiplyExact(int,int)'");
		}
		// the DAOs the debug form hands on
		DebugFunctionsUtil.DebugDBDaos daos = new DebugFunctionsUtil.DebugDBDaos(
				DaoFactory.getDao(IProcedureDao.class), DaoFactory.getDao(IPackageDao.class),
				DaoFactory.getDao(ITriggerDao.class), DaoFactory.getDao(ITypeDao.class));

		DebugDatabaseObject debugObject = DebugFunctionsUtil.getDebugDatabaseObject("SALES", "TWICE", null, daos, null);
		assertTrue(debugObject.getDatabaseObject() instanceof Function);
		assertEquals(1, debugObject.getDebugObjType());
		assertEquals("SALES", debugObject.getDebugNames()[0]);
		assertEquals("TWICE", debugObject.getDebugNames()[2]);
		// one marker per parameter, in the order the server lists them
		assertEquals("SELECT \"SALES\".\"TWICE\"(:\"P1\", :\"P2\");", debugObject.getCallSql());

		// a name the server does not know: the form reports an invalid object
		assertNull(DebugFunctionsUtil.getDebugDatabaseObject("SALES", "NO_SUCH_ROUTINE", null, daos, null));
	}

	@Test
	void twoBreakpointsAtOnePlaceKeepOne() throws Exception {
		List<BreakPoint> breakPoints = new ArrayList<BreakPoint>();
		for (int i = 0; i < 2; i++) {
			BreakPoint bp = new BreakPoint();
			bp.setSchName("SALES");
			bp.setMethodName("TWICE");
			bp.setLineNum(3);
			breakPoints.add(bp);
		}
		// a debug session that places every breakpoint it is given
		IDebugDao debugDao = (IDebugDao) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDebugDao.class }, (proxy, method, args) -> args[0]);

		DebugFunctionsUtil.getBreakPointsMap(debugDao, breakPoints);
		assertEquals(1, breakPoints.size());
	}
}
