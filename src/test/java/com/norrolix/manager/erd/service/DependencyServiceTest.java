/*
 * Checks the foreign-key queries between two tables in both directions, the child's foreign-key
 * column names and the source/target column pairing. It then checks that
 * DependencyAdder.addNeighbors pulls the referencing child into a schema that starts with only the
 * parent. It connects to a fixed port, and the tables are dropped and recreated first, so a rerun
 * against the same database starts from the same two tables.
 */
package com.norrolix.manager.erd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.erd.utils.DependencyAdder;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.model.erd.KeyColumnNames;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** An ER diagram's relations, as the diagram is opened (ERDAction): foreign keys between tables on the stand-in. */
class DependencyServiceTest {

	private static String id(Statement statement, String name) throws Exception {
		try (ResultSet rs = statement.executeQuery("select ID from SYSOBJECTS where NAME = '" + name + "'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void aForeignKeyLinksTheChildToItsParentOnItsColumns() throws Exception {
		// A system property wins over the environment variable; if both are absent the value is
		// null and the password falls back to SYSDBA.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5498");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			// The child is dropped before the parent because its foreign key references the
			// parent.
			statement.execute("drop table if exists SYSDBA.ERD_CHILD");
			statement.execute("drop table if exists SYSDBA.ERD_PARENT");
			statement.execute("create table SYSDBA.ERD_PARENT(ID int primary key)");
			statement.execute("create table SYSDBA.ERD_CHILD(ID int primary key, PARENT_ID int,"
					+ " constraint FK_ERD_CHILD foreign key(PARENT_ID) references SYSDBA.ERD_PARENT(ID))");
			String parent = id(statement, "ERD_PARENT");
			String child = id(statement, "ERD_CHILD");
			SessionContext.setCurrentSession(session);
			// Set before any DependencyService call, which all run with this session current.
			SessionGuard.opening = true;

			// Each direction answers with the other table: the parent lists the child depending on
			// it, and the child lists the parent it depends on.
			assertEquals(List.of(child), DependencyService.getTableIdsDependingOnMe(parent));
			assertEquals(List.of(parent), DependencyService.getTableIdsMeDependOn(child));
			assertEquals(Set.of("PARENT_ID"), DependencyService.getForeignKeyColumnNamesByTableId(child));
			// The arguments are child then parent; the source columns are the child's foreign-key
			// column, and the targets are the parent's primary key.
			KeyColumnNames keys = RelationshipService.getKeyColumnNamesBetweenTable(child, parent);
			assertEquals(List.of("PARENT_ID"), keys.keySrcColumnNames);
			assertEquals(List.of("ID"), keys.keyTargetColumnNames);
			// The parent alone pulls in the child that references it.
			Schema schema = new Schema("SYSDBA");
			Table center = TableFactory.createFromObjectId(parent);
			schema.addTable(center);
			DependencyAdder.addNeighbors(schema, center);
			// Exactly two IDs, so addNeighbors added the child and nothing else.
			assertEquals(Set.of(parent, child), schema.getTableId2TableMap().keySet());
		} finally {
			// The tables are left in place; the next run's drops remove them.
			SessionGuard.opening = false;
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
