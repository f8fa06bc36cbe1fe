/*
 * Checks the SQL editor's advanced context-menu handler against a live session. With the caret on
 * a word that names no object, the handler adds no actions, yet it makes the editor's session
 * current and fills its DATABASE attribute. The test then takes by hand the steps that follow a
 * match: the hover region at an offset, the DAO lookup of that word, the table query, and a
 * TableNode under a TablesNode whose actions are counted. The anonymous SqlEditor gives the
 * handler only its viewer, session, shell and menu.
 */
package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;

import java.sql.Statement;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SQL editor's "advanced" context menu: the word under the caret, the object it names on the stand-in and that
 * object's navigator actions. The handler runs itself up to the navigator viewer it builds for a match, which needs a
 * workbench; from there the test takes the handler's steps.
 */
class SqlEditorAdvancedMenuHandlerTest {

	@BeforeAll
	static void editorWithoutWorkbench() throws Exception {
		EditorsPluginWithoutWorkbench.install();
	}

	@Test
	void theWordUnderTheCaretFindsItsTableAndTheTablesActions() throws Exception {
		// A system property is tried first, then an environment variable of the same name, then a
		// fixed default.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session editorSession = new Session();
		editorSession.setHost("localhost");
		editorSession.setPort("5870");
		editorSession.setUserName("SYSDBA");
		editorSession.setPassword(password == null ? "SYSDBA" : password);
		editorSession.connect();
		Shell shell = new Shell(Display.getDefault());
		try {
			try (Statement statement = editorSession.getConnection().createStatement()) {
				// "if not exists" lets the test run again against the same server.
				statement.execute("create table if not exists SYSDBA.MENU_T(ID int primary key)");
			}
			SqlTextViewer viewer = new SqlTextViewer(shell, null, null, false, SWT.MULTI);
			viewer.setDocument(new Document("select * from menu_t;\nselect * from no_such_t;"));
			MenuManager advancedMenu = new MenuManager();
			// what the editor hands the handler: its viewer, session, shell and menu
			SqlEditor editor = new SqlEditor() {
				@Override
				public SqlTextViewer getSqlTextViewer() {
					return viewer;
				}

				@Override
				public Session getSession() {
					return editorSession;
				}

				@Override
				public Shell getShell() {
					return shell;
				}

				@Override
				public MenuManager getAdvancedMenu() {
					return advancedMenu;
				}
			};
			// no session is current on the UI thread once another editor was closed
			SessionContext.setCurrentSession(null);
			// Offset 33 lies in the second line: the first line and its newline take offsets 0 to
			// 21, so 33 is the twelfth character, inside "from".
			viewer.getTextWidget().setSelection(33);
			new SqlEditorAdvancedMenuHandler(editor).addActionsForAdvancedMenu();
			assertEquals(0, advancedMenu.getSize());
			assertSame(editorSession, SessionContext.currentSession());
			assertNotNull(editorSession.get("DATABASE"));

			// Offset 17 falls inside "menu_t", which starts at 14 in "select * from menu_t;", so
			// the region covers that name.
			IRegion region = SqlHyperlinkDetector.getHoverRegion(viewer, 17);
			String word = viewer.getDocument().get(region.getOffset(), region.getLength());
			List<DBObject> objects = DaoFactory.getDao(ISqlEditorDao.class).getDBObjects(word, false);
			assertEquals(1, objects.size());
			DBObject object = objects.get(0);
			assertEquals("UTAB", object.getDBObjType());
			// The lookup is narrowed by the found object's schema name and object name, so exactly
			// one table, MENU_T, is expected back.
			List<Table> tables = DaoFactory.getDao(ITableDao.class).getTables(object.getSchName(), true, false, null, false,
					false, object.getObjName(), true, false, 2, null, true, false, true, -1L, -1L, null, false);
			assertEquals(1, tables.size());
			assertEquals("MENU_T", tables.get(0).getName());
			// The tables node's parent needs a schema, built from the object's numeric schema id
			// as a string and its schema name.
			Schema schema = new Schema();
			schema.setId(String.valueOf(object.getSchId()));
			schema.setName(object.getSchName());
			Tables parent = new Tables();
			parent.setSchema(schema);
			TablesNode tablesNode = new TablesNode(new ServerConnectionsNode(null), parent);
			TableNode node = new TableNode(tablesNode, tables.get(0));
			// Both nodes get the editor's session before their single actions are asked for; the
			// test needs at least one.
			tablesNode.setSession(editorSession);
			node.setSession(editorSession);
			assertTrue(node.getSingleActions().length > 0);
		} finally {
			// Cleanup runs even when an assertion fails, so no shell, open session or current
			// session is left for later tests.
			shell.dispose();
			editorSession.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
