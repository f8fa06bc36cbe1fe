/*
 * Logs a session in as SYSDBA against a data directory private to each test, makes it the current
 * session, and checks which actions a table node and a sub-table node offer. The set-up changes
 * system properties and the tear-down puts the whole earlier set back.
 */
package com.norrolix.manager.view.navigator.tree.node;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.action.SnapshotAction;
import com.norrolix.manager.view.navigator.tree.action.TableTruncateAction;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administrator's menu of a table offers the snapshot and the truncate; a system table (type 1)
 * offers the truncate disabled, and a sub-table leaves the snapshot out.
 */
class TableNodeActionsTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connectAsAdministrator() {
		// A copy of all system properties, restored after the test so the two settings below do
		// not reach other tests.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		// The password setting matches the password the session logs in with below.
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5236");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// Cleared before closing so nothing takes a closed session as the current one.
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	@Test
	void snapshotAndTruncateInTheTableMenu() {
		Table table = new Table();
		table.setName("ORDERS");
		TableNode node = new TableNode(null, table);
		assertNotNull(find(node.getSingleActions(), SnapshotAction.class));
		// getSingleActions is called anew after each change, so the enabled state follows the
		// table type at that moment.
		assertTrue(find(node.getSingleActions(), TableTruncateAction.class).isEnabled());
		table.setType(1);
		assertFalse(find(node.getSingleActions(), TableTruncateAction.class).isEnabled());

		Table subTable = new Table();
		subTable.setName("ORDERS_P1");
		SubTableNode subNode = new SubTableNode(new TableNode(null, new Table()), subTable);
		assertNull(find(subNode.getSingleActions(), SnapshotAction.class));
		assertTrue(find(subNode.getSingleActions(), TableTruncateAction.class).isEnabled());
	}

	/**
	 * Gives the first action that is an instance of the type, subclasses included, or null when
	 * none is.
	 */
	private static IAction find(IAction[] actions, Class<?> type) {
		for (IAction action : actions) {
			if (type.isInstance(action)) {
				return action;
			}
		}
		return null;
	}
}
