/*
 * Builds a ConnectComposite in a fresh shell for each test, fills its host, port, user and
 * password widgets, and checks both the validation in checkFields and how resetSession copies the
 * form into a Session. Disposing the shell after each test disposes the form with it.
 */
package com.norrolix.tool.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norrolix.common.persistence.session.Session;

class ConnectCompositeTest {

	private Display display;

	private Shell shell;

	private ConnectComposite form;

	@BeforeEach
	void setUp() {
		display = Display.getDefault();
		shell = new Shell(display);
		form = new ConnectComposite(shell, SWT.NONE, true);
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	private void fill(String host, String port, String user, String password) {
		form.getHostCombo().setText(host);
		form.getPortText().setText(port);
		form.getUserNameTv().getControl().setText(user);
		form.getPasswordText().setText(password);
	}

	@Test
	void checkFieldsReportsTheFirstInvalidField() {
		fill("", "5236", "SYSDBA", "secret");
		// An empty host is reported: checkFields returns a message instead of null.
		assertNotNull(form.checkFields());

		fill("db1", "70000", "SYSDBA", "secret");
		// Port 70000 is above 65535, the largest TCP port, so it is rejected.
		assertNotNull(form.checkFields());

		fill("db1", "5236", "SYSDBA", "");
		// With the second flag true an empty password is an error; with it false the same form
		// passes.
		assertNotNull(form.checkFields(false, true));
		assertNull(form.checkFields(false, false));

		fill("db1", "5236", "", "");
		form.getAuthTypeCombo().select(ConnectComposite.OS_AUTH_TYPE);
		assertNull(form.checkFields(false, true), "OS authentication needs neither user nor password");
	}

	@Test
	void resetSessionCopiesTheFormIntoTheSessionAlsoFromAWorkerThread() throws Exception {
		// The spaces around the host are trimmed away in the session.
		fill(" db1 ", "5237", "SCOTT", "tiger");
		form.getAuthTypeCombo().select(0);
		form.getSavePasswordButton().setSelection(true);
		form.getProductEnvButton().setSelection(true);
		form.driverFileText.setText("/opt/driver.jar");
		form.getPropsTableViewer().add(new Object[] { new UrlProperty("loginMode", "2") });

		// the connect dialogs read the form from their service thread
		Session session = new Session();
		// An exception on the worker would not fail the test by itself, so it is carried back and
		// checked after the worker ends.
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread worker = new Thread(() -> {
			try {
				form.resetSession(session);
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		worker.start();
		// This thread owns the display: it keeps dispatching events while the worker runs, so a
		// worker that hands widget reads over to it is served instead of waiting forever; with
		// nothing pending it waits up to 10 ms.
		while (worker.isAlive()) {
			if (!display.readAndDispatch()) {
				worker.join(10);
			}
		}
		assertNull(failure.get());

		assertEquals("db1", session.getHost());
		assertEquals("5237", session.getPort());
		assertEquals(0, session.getAuthType());
		assertEquals("SCOTT", session.getUserName());
		assertEquals("tiger", session.getPassword());
		assertTrue(session.isSavePassword());
		assertTrue(session.isProductEnvironment());
		assertEquals("/opt/driver.jar", session.getDriverFile());
		assertEquals("2", session.getConnProps().getProperty("loginMode"));

		form.getSavePasswordButton().setSelection(false);
		form.getPropsTableViewer().getTable().selectAll();
		form.getPropsTableViewer().removeSelected();
		// Called on the UI thread this time; with the property table emptied, the session's
		// properties become null rather than empty.
		form.resetSession(session);
		assertFalse(session.isSavePassword());
		assertNull(session.getConnProps());
	}

}
