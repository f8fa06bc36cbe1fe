/*
 * Connects a session, creates a schema holding one table, makes that session current and opens the
 * schema dialog. The combo starts on the login user's schema and lists the new one. After OK, an
 * unqualified query on the same open statement finds the table, which shows that the session
 * itself moved and not just the dialog's text.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The SQL editor's "set current schema": the dialog lists the server's schemas and OK moves the session to one. */
class SchemaChooseDialogTest {

	@Test
	void okMakesTheChosenSchemaTheOneUnqualifiedNamesResolveIn() throws Exception {
		// A system property of this name wins over the environment variable of the same name; when
		// neither is set, the password falls back to SYSDBA.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5496");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		Shell shell = new Shell(Display.getDefault());
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create schema if not exists SALES_CHOOSE authorization SYSDBA");
			statement.execute("create table if not exists SALES_CHOOSE.ORDERS_CHOOSE(ID int)");
			SessionContext.setCurrentSession(session);
			SchemaChooseDialog dialog = new SchemaChooseDialog(shell);
			dialog.create();
			Combo combo = Controls.find(dialog.getShell(), Combo.class).get(0);
			assertEquals("SYSDBA", combo.getText());
			assertTrue(Arrays.asList(combo.getItems()).contains("SALES_CHOOSE"), Arrays.toString(combo.getItems()));

			// The padding around the name must be trimmed by okPressed, since getSchema() is
			// expected to return the bare name.
			combo.setText(" SALES_CHOOSE ");
			dialog.okPressed();
			assertEquals("SALES_CHOOSE", session.getSchema());
			try (ResultSet rs = statement.executeQuery("select count(*) from ORDERS_CHOOSE")) {
				assertTrue(rs.next());
			}
		} finally {
			shell.dispose();
			session.close();
			// Clearing the shared current session keeps a closed session from leaking into later
			// tests.
			SessionContext.setCurrentSession(null);
		}
	}
}
