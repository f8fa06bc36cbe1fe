/*
 * Drives the show-dependency, hide-dependency and delete-table commands on an ER diagram model
 * built from two tables linked by a foreign key. After each execute, undo or redo it checks which
 * tables the schema holds and whether EMP still has a relationship to DEPT. The database lives in
 * a JUnit temp directory chosen through system properties. The connected session is made current
 * and SessionGuard.opening is raised before any model is built. Every command works on the same
 * Schema and Table objects, so each step sees the state left by the one before it.
 */
package com.norrolix.manager.erd.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Show / hide a table's dependencies and delete a table on the diagram model, with undo, against the stand-in. */
class DependencyCommandsTest {

	@TempDir
	Path dataDirectory;

	/**
	 * Returns the ID column of the first SYSOBJECTS row with that name; callers pass only names of
	 * tables they just created.
	 */
	private static String id(Statement statement, String name) throws Exception {
		try (ResultSet rs = statement.executeQuery("select ID from SYSOBJECTS where NAME = '" + name + "'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void showHideAndDeleteChangeTheDiagramAndUndoRestoresIt() throws Exception {
		// A clone taken before any change, so the finally block can put back the whole property
		// set, including the two set below.
		Properties previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5531");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			// DEPT is created first because EMP's foreign key references it.
			statement.execute("create table SYSDBA.DEPT(ID int primary key)");
			statement.execute("create table SYSDBA.EMP(ID int primary key, DEPT_ID int,"
					+ " constraint FK_EMP_DEPT foreign key(DEPT_ID) references SYSDBA.DEPT(ID))");
			String deptId = id(statement, "DEPT");
			// The session is made current before TableFactory or any command runs.
			SessionContext.setCurrentSession(session);
			SessionGuard.opening = true;
			Schema schema = new Schema("SYSDBA");
			// Only EMP starts on the diagram; DEPT must arrive through the show command.
			Table emp = TableFactory.createFromObjectId(id(statement, "EMP"));
			schema.addTable(emp);

			ShowDependencyCommand show = new ShowDependencyCommand(emp, new Figure());
			show.execute();
			// Executing show adds the referenced DEPT table and EMP's relationship to it.
			assertTrue(schema.containsTable(deptId));
			assertNotNull(emp.findRelationshipTo(deptId));
			// Undo takes DEPT off again; the redo that follows puts it back so the lookup below
			// finds the table that hide and delete act on.
			show.undo();
			assertFalse(schema.containsTable(deptId));
			show.redo();
			Table dept = schema.getTableId2TableMap().get(deptId);

			HideDependencyCommand hide = new HideDependencyCommand(emp, new Figure());
			hide.execute();
			// With the dependency hidden, only EMP is left, so the schema holds 1 table.
			assertEquals(1, schema.getTables().size());
			assertNull(emp.findRelationshipTo(deptId));
			hide.undo();
			assertNotNull(emp.findRelationshipTo(deptId));

			DeleteTableCommand delete = new DeleteTableCommand(dept, schema, new Rectangle(0, 0, 10, 10));
			delete.execute();
			// Deleting DEPT also removes EMP's only relationship, leaving its degree at 0.
			assertEquals(0, emp.getDegree());
			delete.undo();
			assertTrue(schema.containsTable(deptId));
			assertNotNull(emp.findRelationshipTo(deptId));
		} finally {
			// Runs even when an assertion fails, so no later test inherits the flag, the current
			// session or the changed properties.
			SessionGuard.opening = false;
			SessionContext.setCurrentSession(null);
			session.close();
			System.setProperties(previousProperties);
		}
	}
}
