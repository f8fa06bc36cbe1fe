package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Editing a query's result rows and writing them back (the result grid's update, add, delete and OK actions). */
class ResultTableViewerTest {

	@BeforeAll
	static void preferencesWithoutWorkbench() {
		if (EditorsPlugin.getDefault() == null) {
			final IPreferenceStore store = new PreferenceStore();
			new EditorsPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			};
		}
	}

	private static List<String> rows(Statement statement) throws Exception {
		List<String> rows = new ArrayList<>();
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
			statement.execute("drop table if exists SYSDBA.EDIT_T");
			statement.execute("create table SYSDBA.EDIT_T(ID int primary key, NAME varchar(20))");
			statement.execute("insert into SYSDBA.EDIT_T values(1, 'one'), (2, 'two')");
			// the result as the editor's worker gets it
			SessionContext.setCurrentSession(session);
			SQLResultSet result = (SQLResultSet) DaoFactory.getDao(IJdbcDao.class)
					.execute("select ID, NAME from SYSDBA.EDIT_T order by ID", null, new LazyResultSetProcessor());
			// as ResultTabFolder.addResult shows a result (synchronous run)
			ResultTabItem item = new ResultTabItem(new ResultTabFolder(shell), 0);
			item.init(result, 0, 0, new HashMap<>());
			item.load(true, false);
			ResultTableViewer viewer = item.getResultTableViewer();
			assertEquals(2, viewer.getElementCount());

			assertTrue(viewer.updateResultSet());
			viewer.setUpdating(true);
			viewer.modify(viewer.getElement(0), 1, "uno");
			viewer.setSelection(1);
			viewer.deleteRows();
			// a new row as pasted into the grid
			SQLRow added = new SQLRow(2);
			added.setValue(0, 3);
			added.setValue(1, "three");
			viewer.addRow(added);

			String preview = viewer.getPreviewUpdateSql();
			assertTrue(preview.contains("delete from \"SYSDBA\".\"EDIT_T\" where \"ID\"=2;"), preview);
			assertTrue(preview.contains("update \"SYSDBA\".\"EDIT_T\" set \"NAME\"='uno' where \"ID\"=1;"), preview);
			assertTrue(preview.contains("insert into \"SYSDBA\".\"EDIT_T\"(\"ID\",\"NAME\") values (3,'three');"), preview);

			viewer.saveUpdate();
			assertEquals(List.of("1=uno", "3=three"), rows(statement));
		} finally {
			shell.dispose();
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
