/*
 * Runs the navigator's shut-down action on a data watch group that stored procedure calls have set
 * up and started, and records the text of every dialog it opens. A Show filter on the display
 * copies each new shell's label texts into a list and then closes that shell, so the action's
 * message box does not block the test. The finally block removes the filter, clears the current
 * session, closes the connection and restores the system properties before the list is checked.
 */
package com.norrolix.manager.view.navigator.tree.action;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shutting down a running data watch group tells the user that it was shut down.
 */
class DWGroupShutDownActionTest {

	@TempDir
	Path dataDirectory;

	@Test
	void aShutDownIsReportedAsDone() throws Exception {
		// The clone is put back in finally, so the data directory and password settings made here
		// do not reach other tests.
		Properties previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5472");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		List<String> messages = new ArrayList<>();
		Listener closeDialog = event -> {
			if (event.widget instanceof Shell) {
				Controls.find((Shell) event.widget, Label.class).forEach(label -> messages.add(label.getText()));
				// The close goes through asyncExec, so it runs on a later pass of the event loop
				// rather than inside the shell's own Show notification.
				event.display.asyncExec(((Shell) event.widget)::close);
			}
		};
		Display.getDefault().addFilter(SWT.Show, closeDialog);
		try (Statement statement = session.getConnection().createStatement()) {
			// The order matters: the data watch system is set up first, then the group is created,
			// then started, so the action finds a running group to shut down.
			statement.execute("call SP_INIT_DW_SYS(1)");
			statement.execute("call SP_DW_CREATE_GROUP('GRP_DW1', 'watch group one')");
			statement.execute("call SP_DW_STARTUP('GRP_DW1')");
			SessionContext.setCurrentSession(session);
			DWGroup group = new DWGroup();
			group.setName("GRP_DW1");
			new DWGroupShutDownAction(new DWGroupNode(null, group)).run();
		} finally {
			Display.getDefault().removeFilter(SWT.Show, closeDialog);
			SessionContext.setCurrentSession(null);
			session.close();
			System.setProperties(previousProperties);
		}
		assertTrue(messages.contains("Shut down success"), messages.toString());
	}
}
