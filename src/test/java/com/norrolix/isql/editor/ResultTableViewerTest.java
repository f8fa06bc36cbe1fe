package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.collections.api.factory.Sets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Editing a query's result rows and writing them back (the result grid's update, add, delete and OK actions). */
class ResultTableViewerTest {

	@BeforeAll
	static void preferencesWithoutWorkbench() {
		// The editors plug-in must exist before any viewer reads its settings.
		EditorsPluginWithoutWorkbench.preferences();
	}

	private static List<String> rows(Statement statement) throws Exception {
		List<String> rows = new ArrayList<>();
		// Ordered by ID so the list compares the same on every run.
		try (ResultSet rs = statement.executeQuery("select ID, NAME from SYSDBA.EDIT_T order by ID")) {
			while (rs.next()) {
				rows.add(rs.getInt(1) + "=" + rs.getString(2));
			}
		}
		return rows;
	}

	@Test
	void changedAddedAndDeletedRowsBecomeKeyedDmlInOneTransaction() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5494");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		Shell shell = new Shell(Display.getDefault());
		try (Statement statement = session.getConnection().createStatement()) {
			// The table is dropped and made again so each run starts from the same two rows.
			statement.execute("drop table if exists SYSDBA.EDIT_T");
			statement.execute("create table SYSDBA.EDIT_T(ID int primary key, NAME varchar(20))");
			statement.execute("insert into SYSDBA.EDIT_T values(1, 'one'), (2, 'two')");
			// the result as the editor's worker gets it
			SessionContext.setCurrentSession(session);
			SQLResultSet result = (SQLResultSet) DaoFactory.getDao(IJdbcDao.class)
					.execute("select ID, NAME from SYSDBA.EDIT_T order by ID", null, new LazyResultSetProcessor());
			// as ResultTabFolder.addResult shows a result (synchronous run)
			ResultTabItem item = new ResultTabItem(new ResultTabFolder(shell), SWT.NONE);
			item.init(result, 0, 0, new HashMap<>());
			item.load(true, false);
			ResultTableViewer viewer = item.getResultTableViewer();
			assertEquals(2, viewer.getElementCount());
			// the selected row shown transposed: a row per column, headed by the column's header
			viewer.setSelection(0);
			item.getRowTableViewer().setElement(viewer);
			// Row 0 is ID and row 1 is NAME; splitting on whitespace keeps the header's first
			// word, the column name.
			assertEquals("NAME", String.valueOf(((Object[]) item.getRowTableViewer().getElement(1))[0]).split("\\s")[0]);

			// Editing needs updateResultSet to be true; the primary key ID is what the generated
			// statements key on.
			assertTrue(viewer.updateResultSet());
			viewer.setUpdating(true);
			// Column 1 is NAME in row 0, which has ID 1.
			viewer.modify(viewer.getElement(0), 1, "uno");
			// Row index 1 is ID 2, the row deleted.
			viewer.setSelection(1);
			viewer.deleteRows();
			// a new row as pasted into the grid
			SQLRow added = new SQLRow(2);
			added.setValue(0, 3);
			added.setValue(1, "three");
			viewer.addRow(added);

			// Each statement is checked with contains, so their order in the preview is not fixed
			// by this test.
			String preview = viewer.getPreviewUpdateSql();
			assertTrue(preview.contains("delete from \"SYSDBA\".\"EDIT_T\" where \"ID\"=2;"), preview);
			assertTrue(preview.contains("update \"SYSDBA\".\"EDIT_T\" set \"NAME\"='uno' where \"ID\"=1;"), preview);
			assertTrue(preview.contains("insert into \"SYSDBA\".\"EDIT_T\"(\"ID\",\"NAME\") values (3,'three');"), preview);

			// After the save, ID 2 is gone, ID 1 is renamed and ID 3 is added.
			viewer.saveUpdate();
			assertEquals(List.of("1=uno", "3=three"), rows(statement));

			// a tab being closed: its table goes first and can no longer take the focus
			viewer.getTable().dispose();
			assertFalse(item.setFocus());
		} finally {
			shell.dispose();
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}

	/**
	 * In the program (OSGi) the collections API NatTable paints with is a bundle of its own that does not
	 * see the implementation, and the context class loader comes down to that bundle: the result grid
	 * painted nothing. Loading the grid's viewer must leave the API's set factory working.
	 */
	@Test
	void gridPaintsWithCollectionsWhenTheContextLoaderSeesOnlyTheApi() throws Exception {
		ClassLoader testLoader = getClass().getClassLoader();
		// A null parent means this loader sees only the API jar and the JDK.
		try (URLClassLoader apiBundle = new URLClassLoader(
				new URL[] { Sets.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			// the program's bundle: the viewer and the implementation of its own, the API from the API bundle
			ClassLoader programBundle = new ClassLoader(null) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					if (name.startsWith("org.eclipse.collections.api.")) {
						return apiBundle.loadClass(name);
					}
					// Everything else comes from the test loader; only the viewer, its nested
					// classes and the implementation are defined again here, so their static setup
					// runs in this loader.
					if (!name.startsWith(NatTableViewer.class.getName()) && !name.startsWith("org.eclipse.collections.impl.")) {
						return testLoader.loadClass(name);
					}
					// The per-name lock and findLoadedClass keep each class defined once; defining
					// a name twice throws LinkageError.
					synchronized (getClassLoadingLock(name)) {
						Class<?> loaded = findLoadedClass(name);
						if (loaded != null) {
							return loaded;
						}
						try (InputStream in = testLoader.getResourceAsStream(name.replace('.', '/') + ".class")) {
							byte[] bytes = in.readAllBytes();
							return defineClass(name, bytes, 0, bytes.length);
						} catch (IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
				}

				@Override
				public Enumeration<URL> getResources(String name) throws IOException {
					// Resources such as service files are still found through the test loader.
					return testLoader.getResources(name);
				}
			};
			Thread thread = Thread.currentThread();
			ClassLoader contextLoader = thread.getContextClassLoader();
			// The context loader is narrowed to the API bundle as in the program, and restored in
			// finally so later tests are unaffected.
			thread.setContextClassLoader(apiBundle);
			try {
				// Initialising the viewer runs its static setup under the narrowed context loader.
				Class.forName(NatTableViewer.class.getName(), true, programBundle);
				// This resolves to the API bundle's Sets, whose mutable factory must have found an
				// implementation.
				Object factory = Class.forName(Sets.class.getName(), true, programBundle).getField("mutable").get(null);
				// The method is looked up on the API bundle's interface, the same class
				// programBundle hands out for that name.
				Object set = apiBundle.loadClass("org.eclipse.collections.api.factory.set.MutableSetFactory")
						.getMethod("empty").invoke(factory);
				assertTrue(((Set<?>) set).isEmpty());
			} finally {
				thread.setContextClassLoader(contextLoader);
			}
		}
	}
}
