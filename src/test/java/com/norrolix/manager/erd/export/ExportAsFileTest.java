/*
 * Writes a SchemaEditorInput holding an ERD schema and a session to a file with
 * ExportAsFile.write, then reads it back with Java object streams. It checks that tables, columns,
 * a relationship, bounds and options come back, and that references between them still point at
 * the same read objects. The live session is not restored; only a partial session is, and it holds
 * the password only when savePassword was set. The second test reads through
 * OpenFileHandler.DIAGRAM_FILTER, which must let a diagram through with either kind of set and its
 * connection properties, and must turn away a file holding another class.
 */
package com.norrolix.manager.erd.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.manager.erd.editor.input.SchemaEditorInput;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.erd.DiagramNodeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportAsFileTest {

	@TempDir
	Path dir;

	@Test
	void savedDiagramReopensWithItsNodesLinksAndLoginButNoUnsavedPassword() throws Exception {
		Schema schema = new Schema("S1");
		schema.setEditorName("S1-Tables");
		Table orders = new Table("1001", "ORDERS", DiagramNodeType.TABLE, null);
		Table customers = new Table("1002", "CUSTOMERS", DiagramNodeType.TABLE, null);
		Column column = new Column();
		column.setName("CUSTOMER_ID");
		column.getSqlColumn().setTypeName("INT");
		orders.addSqlColumns(List.of(column));
		orders.getColumns().get(0).setForeignKey(true);
		schema.addTableInternal(orders);
		schema.addTableInternal(customers);
		// The new Relationship is not kept in a variable; after reading, the assertions find it
		// from both ORDERS and CUSTOMERS.
		new Relationship(orders, customers);
		orders.setBounds(new Rectangle(40, 60, 120, 80));
		schema.getColumnStyleOption().showComment = true;
		schema.setExcludedTypes(EnumSet.of(DiagramNodeType.VIEW));

		Session session = new Session();
		session.setName("local");
		session.setHost("localhost");
		session.setPort("5236");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		// With savePassword false, the reopened login below has a null password; the end of the
		// test sets it true and writes the same file again to see the password kept.
		session.setSavePassword(false);
		SchemaEditorInput input = new SchemaEditorInput();
		input.setSchema(schema);
		input.setSession(session);

		File file = dir.resolve("S1.diagram").toFile();
		ExportAsFile.write(input, file);
		SchemaEditorInput reopened;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			reopened = (SchemaEditorInput) in.readObject();
		}

		assertTrue(reopened.isFromFile());
		assertNull(reopened.getSession());
		assertEquals("S1-Tables", reopened.getName());
		Schema read = reopened.getSchema();
		Table readOrders = read.getTableId2TableMap().get("1001");
		Table readCustomers = read.getTableId2TableMap().get("1002");
		assertEquals(List.of(readOrders, readCustomers), read.getTables());
		// assertSame rather than assertEquals: the read table's schema must be the very schema
		// instance that was read, and so must the two ends of the link below.
		assertSame(read, readOrders.getSchema());
		Relationship link = readOrders.findRelationshipTo("1002");
		assertSame(readOrders, link.getForeignKeyTable());
		assertSame(readCustomers, link.getPrimaryKeyTable());
		assertEquals(List.of(link), readCustomers.getPrimaryKeyRelationships());
		assertEquals(new Rectangle(40, 60, 120, 80), readOrders.getBounds());
		assertEquals("CUSTOMER_ID", readOrders.getColumns().get(0).getName());
		assertTrue(readOrders.getColumns().get(0).isForeignKey());
		assertTrue(read.getColumnStyleOption().showComment);
		assertEquals(EnumSet.of(DiagramNodeType.VIEW), read.getExcludedTypes());

		Session login = reopened.getPartialSession().toSession();
		assertEquals("localhost", login.getHost());
		assertEquals("SYSDBA", login.getUserName());
		assertNull(login.getPassword());

		session.setSavePassword(true);
		input.setSession(session);
		ExportAsFile.write(input, file);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			assertEquals("Secret_1", ((SchemaEditorInput) in.readObject()).getPartialSession().toSession().getPassword());
		}
	}

	@Test
	void openFileReadsASavedDiagramButNoFileOfOtherClasses() throws Exception {
		Schema schema = new Schema("S1");
		schema.setEditorName("S1-Tables");
		Table orders = new Table("1001", "ORDERS", DiagramNodeType.TABLE, null);
		schema.addTableInternal(orders);
		orders.setBounds(new Rectangle(40, 60, 120, 80));
		// A drop-target Point is set as well, so the filtered read also covers a table that
		// carries one.
		orders.setDropTargetLocation(new Point(20, 30));
		Session session = new Session();
		session.setName("local");
		Properties connProps = new Properties();
		connProps.setProperty("socketTimeout", "30");
		session.setConnProps(connProps);
		SchemaEditorInput input = new SchemaEditorInput();
		input.setSchema(schema);
		input.setSession(session);

		File file = dir.resolve("S1.diagram").toFile();
		// The same excluded types as an EnumSet and as a HashSet; Set equality compares members,
		// so each read must equal the set written, whatever its class.
		for (Set<DiagramNodeType> excluded : List.of(EnumSet.of(DiagramNodeType.VIEW),
				new HashSet<>(List.of(DiagramNodeType.VIEW)))) {
			schema.setExcludedTypes(excluded);
			ExportAsFile.write(input, file);
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				// The filter is set before readObject, so it checks each class met while reading.
				in.setObjectInputFilter(OpenFileHandler.DIAGRAM_FILTER);
				SchemaEditorInput reopened = (SchemaEditorInput) in.readObject();
				assertEquals(excluded, reopened.getSchema().getExcludedTypes());
				assertEquals("30", reopened.getPartialSession().toSession().getConnProps().getProperty("socketTimeout"));
			}
		}

		File other = dir.resolve("other.diagram").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
			// Date is serializable, but the filter rejects it, and ObjectInputStream reports a
			// rejected class as InvalidClassException.
			out.writeObject(new Date());
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(other))) {
			in.setObjectInputFilter(OpenFileHandler.DIAGRAM_FILTER);
			assertThrows(InvalidClassException.class, in::readObject);
		}
	}
}
