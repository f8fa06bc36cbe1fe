package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IObjectSearchDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.UpdateStatisticWizardPage0.UpdateStatisticStrategy;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.FilterConstraint;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SearchObjectOption;
import com.norrolix.manager.model.SubTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.view.navigator.DatabaseNavigatorDragAdapterAssistant;
import com.norrolix.manager.view.navigator.tree.action.FilterRemoveAction;
import com.norrolix.manager.view.navigator.tree.node.ColumnsNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.standin.StandInDriver;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Navigator jobs on a schema's objects against the stand-in: the folder filter, the table's
 * property DDL, the object search, the SQL text dragged from the tree, the table's
 * update-statistics wizard and partition manager.
 */
class NavigatorObjectJobsTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private Shell shell;

	private Table orders;

	/** The navigator reads its preferences from the editors plug-in's store; outside a workbench it gets an in-memory one. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		// Runs once before any test, so every node finds a preference store.
		EditorsPluginWithoutWorkbench.preferences();
	}

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		// The fresh data directory and this class's own port give every test a new server with
		// only the schemas below.
		session.setPort("5521");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		ITableDao dao = DaoFactory.getDao(ITableDao.class);
		dao.executeSql("CREATE SCHEMA SALES");
		dao.executeSql("CREATE SCHEMA STOCK");
		// The column name contains a double quote, so the DDL and drag text must double it as
		// NO""TE.
		dao.executeSql("CREATE TABLE SALES.ORDERS(ID INT NOT NULL PRIMARY KEY, \"NO\"\"TE\" VARCHAR(20))");
		Schema schema = new Schema();
		schema.setName("SALES");
		// orders is built by hand with only its name and schema. It is never read from the server.
		orders = new Table();
		orders.setName("ORDERS");
		orders.setSchema(schema);
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void close() {
		// The shell is disposed before its session is closed.
		shell.dispose();
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private static List<String> names(ITreeNode node) {
		List<String> names = new ArrayList<String>();
		for (ITreeNode child : node.getChildren()) {
			names.add(child.getNodeObject().toString());
		}
		return names;
	}

	/** The condition kept by the filter dialog hides the other schemas on reload; removing it shows them again. */
	@Test
	void filterDialogNarrowsTheFolderAndRemoveRestoresIt() {
		// A null parent and null object give a schema folder read from the current session.
		SchemasNode schemas = new SchemasNode(null, null);
		assertTrue(names(schemas).containsAll(List.of("SALES", "STOCK", "SYSDBA")), names(schemas).toString());

		FilterConstraint condition = new FilterConstraint();
		// "sal" must keep SALES and drop STOCK and SYSDBA.
		condition.setFilterValue("sal");
		List<FilterConstraint> previous = new ArrayList<FilterConstraint>();
		previous.add(condition);
		// The dialog starts from the folder's existing conditions. What okPressed keeps is set
		// back, and getChildren(true) reloads with it.
		schemas.setConsList(previous);
		FilterDialog dialog = new FilterDialog(shell, schemas);
		dialog.create();
		dialog.okPressed();
		schemas.setConsList(dialog.getConsList());
		schemas.getChildren(true);
		assertEquals(List.of("SALES"), names(schemas));

		// After the remove, reading the children again shows STOCK.
		new FilterRemoveAction(schemas).run();
		assertTrue(names(schemas).contains("STOCK"));
	}

	/** The table's property dialog shows the DDL read back from the server, with its index, and the table's space. */
	@Test
	void tablePropertyDialogShowsTheTableDDL() {
		Table table = DaoFactory.getDao(ITableDao.class).getTableByName("SALES", "ORDERS");
		String ddl = new TablePropertyDialog(table).buildDDL();
		assertTrue(ddl.startsWith("CREATE ") && ddl.contains("PRIMARY KEY") && ddl.contains("\"SALES\".\"ORDERS\"") && ddl.contains("\"NO\"\"TE\""), ddl);
		// its space on disk (after a checkpoint), in KB (pages of 8 KB), as the General page shows it
		DaoFactory.getDao(ITableDao.class).executeSql("INSERT INTO SALES.ORDERS SELECT X, 'note' FROM SYSTEM_RANGE(1, 1000)");
		// The checkpoint makes the pages reach the disk before the space is read.
		DaoFactory.getDao(IDatabaseDao.class).runCheckPoint(null, 100);
		long[] space = DaoFactory.getDao(ITableDao.class).getTableUsedAndOccupySpace("SALES", "ORDERS", 0);
		// The space is in KB and counts whole 8 KB pages. For example, 3 pages give 24.
		assertTrue(space[1] > 0 && space[1] % 8 == 0, space[0] + " " + space[1]);
	}

	/** Dragging a table's column folder builds a select of its columns read from the server. */
	@Test
	void draggingTheColumnsFolderBuildsTheSelect() throws Exception {
		// DNDEvent is not public, so it is built by reflection. That lets DragSourceEvent be
		// created as SWT would create it.
		Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		Event dndEvent = (Event) constructor.newInstance();
		dndEvent.widget = shell;
		dndEvent.display = shell.getDisplay();
		DragSourceEvent event = DragSourceEvent.class.getConstructor(dndEvent.getClass()).newInstance(dndEvent);
		// Asking for the first text transfer type makes the adapter put text in event.data.
		event.dataType = TextTransfer.getInstance().getSupportedTypes()[0];

		Columns folder = new Columns();
		folder.setTable(orders);
		ColumnsNode columns = new ColumnsNode(new TableNode(null, orders), folder);
		assertTrue(new DatabaseNavigatorDragAdapterAssistant().setDragData(event, new StructuredSelection(columns)));
		// The columns come in table order, each quoted, and the table's full name follows FROM.
		assertEquals("select \"ID\",\"NO\"\"TE\" from " + orders.getFullName() + ";", event.data.toString().trim());
	}

	/**
	 * The object search dialog, opened from a node (whose action makes that node's session
	 * current), searches on that session from its own search thread, by part of a name, case-sensitive or not.
	 */
	@Test
	void objectSearchDialogSearchesOnTheNodesSession() throws Exception {
		ObjectSearchDialog dialog = new ObjectSearchDialog();
		// The dialog takes the session that is current when it is built.
		assertSame(session, dialog.getSession());
		SearchObjectOption option = new SearchObjectOption();
		// "rder" matches ORDERS only when case is ignored.
		option.setSearchText("rder");
		option.setTableType(true);
		// The search thread writes its results into these arrays. join() makes those writes
		// visible here.
		long[] count = new long[2];
		List<String> hits = new ArrayList<String>();
		Thread search = new Thread(() -> {
			// The dialog's session is made current on this thread before its DAO calls.
			SessionContext.setCurrentSession(dialog.getSession());
			IObjectSearchDao searchDao = DaoFactory.getDao(IObjectSearchDao.class);
			count[0] = searchDao.getObjectsCount(null, false, false, option);
			searchDao.getObjects(null, false, false, option, 100, 1).forEach(hit -> hits.add(hit.getSchema() + "." + hit.getName()));
			option.setCaseSensitive(true);
			count[1] = searchDao.getObjectsCount(null, false, false, option);
		});
		search.start();
		search.join();
		assertEquals(1, count[0]);
		assertEquals(List.of("SALES.ORDERS"), hits);
		// The case-sensitive count is 0 because the stored name is upper case.
		assertEquals(0, count[1]);
	}

	/** A click on the row's "Update table" cell turns that strategy on (and the column strategies off) for the run. */
	@Test
	void clickedStrategyCellIsToggled() {
		Tables tables = new Tables();
		tables.setSchema(orders.getSchema());
		UpdateStatisticWizard wizard = new UpdateStatisticWizard(new ITreeNode[] { new TableNode(new TablesNode(null, tables), orders) });
		try {
			UpdateStatisticWizardPage0 page = (UpdateStatisticWizardPage0) wizard.getPage("page0");
			page.createControl(shell);
			page.setVisible(true);
			page.afterCurrentPageShow();
			shell.setSize(900, 400);
			shell.layout(true, true);
			shell.open();
			// Pending events are pumped until none remain, so the table has column bounds before a
			// cell is located.
			while (shell.getDisplay().readAndDispatch()) {
				// lays the table's columns out
			}
			org.eclipse.swt.widgets.Table table = Controls.find(shell, org.eclipse.swt.widgets.Table.class).get(0);
			// Column 1 of the first row is the "Update table" cell.
			Rectangle cell = table.getItem(0).getBounds(1);
			Event down = new Event();
			down.button = 1;
			// The mouse down lands in the middle of that cell, then the row selection follows as a
			// click would send it.
			down.x = cell.x + cell.width / 2;
			down.y = cell.y + cell.height / 2;
			table.notifyListeners(SWT.MouseDown, down);
			table.setSelection(0);
			Event selection = new Event();
			selection.item = table.getItem(0);
			table.notifyListeners(SWT.Selection, selection);
			assertTrue(page.beforeNextPageShow());
			// The run's strategies must include the update-table one the click turned on.
			assertEquals(Set.of(UpdateStatisticStrategy.UPDATE_TABLE, UpdateStatisticStrategy.UPDATE_INDEX),
					wizard.getItems().get(0).getUpdateStrategies());
		} finally {
			// Disposing the wizard also disposes the page and the shell's controls, even when an
			// assertion fails.
			wizard.dispose();
		}
	}

	/** The partition manager opens on a range partitioned table with its partitions to split. */
	@Test
	void partitionManagerOpensWithThePartitions() {
		ITableDao dao = DaoFactory.getDao(ITableDao.class);
		dao.executeSql("CREATE TABLE SALES.PARTS(ID INT) PARTITION BY RANGE(\"ID\") (PARTITION \"P1\" VALUES LESS THAN(100),"
				+ " PARTITION \"P2\" VALUES LESS THAN(200))");
		SubTables subTables = new SubTables();
		subTables.setTable(dao.getTableByName("SALES", "PARTS"));
		SubTableManagerDialog dialog = new SubTableManagerDialog(subTables);
		dialog.create();
		try {
			List<Combo> combos = Controls.find(dialog.getShell(), Combo.class);
			// The partition combo lists an empty entry first, then the partitions in order.
			assertTrue(combos.stream().anyMatch(c -> Arrays.asList(c.getItems()).equals(List.of("", "P1", "P2"))));
		} finally {
			// The dialog is closed even when the assertion fails.
			dialog.close();
		}
	}
}
