/*
 * Expands navigator nodes over a live session the way the tree does, calling getChildren level by
 * level and picking each child by its type and text. Before each test a SYSDBA session opens on a
 * temporary data directory and creates one table in the SYSDBA schema. The security-officer tests
 * open a second session as SYSSSO and make it the current session. After each test the current
 * session is cleared, both sessions are closed and the system properties are restored.
 */
package com.norrolix.manager.view.navigator.tree.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.standin.StandInDriver;
import com.norrolix.tool.model.ServerConnection;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Expanding a connected server node as the navigator does (getChildren loads each level once):
 * server -> schemas -> schema -> tables lists what the server holds, and the DBA's server node
 * lists the replication and data watch folders that the level view shows; the security officer's
 * domain and operator nodes list their policies.
 */
class ServerConnectionNodeTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	/**
	 * Set only by securityOfficer(), so it stays null in the server-expansion test, which is why
	 * close() checks it first.
	 */
	private Session officer;

	/** The navigator reads its preferences through the editors plug-in; outside a workbench it gets an empty store. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@BeforeEach
	void connectAsAdministrator() throws Exception {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5471");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			// expandServer looks for this table under the Tables folder of the SYSDBA schema.
			statement.execute("create table SYSDBA.NAV_ORDERS(ID int)");
		}
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		if (officer != null) {
			officer.close();
		}
		System.setProperties(previousProperties);
	}

	@Test
	void expandingTheServerListsTheServersObjects() {
		@SuppressWarnings("deprecation")
		ServerConnection connection = new ServerConnection("stand-in", "", "localhost", "5471", "SYSDBA", "Secret_1", 0, false,
				false, "", new Properties());
		// the navigator's root holds the tree viewer; a load error opens a dialog, which is closed and noted
		Shell shell = new Shell(Display.getDefault());
		List<String> dialogs = new ArrayList<>();
		Listener closeDialog = event -> {
			// The test's own shell is left alone, so only shells opened later, such as error
			// dialogs, are recorded by their title and closed.
			if (event.widget instanceof Shell && event.widget != shell) {
				dialogs.add(((Shell) event.widget).getText());
				event.display.asyncExec(((Shell) event.widget)::close);
			}
		};
		Display.getDefault().addFilter(SWT.Show, closeDialog);
		// The server node hangs under a root that holds a TreeViewer on the test shell, and the
		// open SYSDBA session is set on it before expansion.
		NavigatorTreeNode root = new NavigatorTreeNode(null, new TreeViewer(shell));
		ServerConnectionNode server = new ServerConnectionNode(root, connection);
		server.setSession(session);
		try {
			expandServer(server);
		} finally {
			Display.getDefault().removeFilter(SWT.Show, closeDialog);
			shell.dispose();
		}
		// An empty list means that no shell other than the test's own opened while the levels
		// loaded.
		assertEquals(List.of(), dialogs);
	}

	@Test
	void theSecurityOfficerExpandsADomainToItsPolicies() {
		SessionContext.setCurrentSession(securityOfficer());
		Domain domain = new Domain();
		domain.setId("1101");
		DomainNode node = new DomainNode(null, domain);
		// The node must report children before doLoadChildren runs, and the first loaded child
		// must be the policies folder.
		assertTrue(node.hasChildren());
		node.doLoadChildren();
		assertInstanceOf(ObjectPolicysNode.class, node.getChildren()[0]);
	}

	@Test
	void theSecurityOfficerListsAnOperatorWithItsPolicies() {
		SessionContext.setCurrentSession(securityOfficer());
		UDOperator operator = new UDOperator();
		operator.setId("1201");
		assertInstanceOf(ObjectPolicysNode.class, new UDOperatorNode(null, operator).getChildren()[0]);
	}

	/** a second session on the same stand-in, as SYSSSO (user type 2) */
	private Session securityOfficer() {
		officer = new Session();
		officer.setHost("localhost");
		officer.setPort("5471");
		officer.setUserName("SYSSSO");
		officer.setPassword("Secret_1");
		officer.connect();
		return officer;
	}

	private static void expandServer(ServerConnectionNode server) {
		// The server's children are folders: the replications folder must be there but report no
		// children, and the data watch folder need only be present.
		ITreeNode[] folders = server.getChildren();
		ReplicationsNode replications = find(folders, ReplicationsNode.class, null);
		assertNotNull(replications);
		assertFalse(replications.hasChildren(), "no replication environment on the stand-in");
		assertNotNull(find(folders, DataWatchNode.class, null));

		// Three levels are walked: the Schemas folder, its SYSDBA schema node, then that schema's
		// Tables folder, where the table created in setup must appear.
		SchemaNode schema = find(find(folders, SchemasNode.class, null).getChildren(), SchemaNode.class, "SYSDBA");
		assertNotNull(schema);
		TablesNode tables = find(schema.getChildren(), TablesNode.class, null);
		assertNotNull(find(tables.getChildren(), TableNode.class, "NAV_ORDERS"));
	}

	/**
	 * Returns the first node that is an instance of type and, when text is not null, whose getText
	 * equals it, or null if none matches; find(folders, SchemasNode.class, null) takes the first
	 * SchemasNode whatever its text.
	 */
	private static <T extends ITreeNode> T find(ITreeNode[] nodes, Class<T> type, String text) {
		for (ITreeNode node : nodes) {
			if (type.isInstance(node) && (text == null || text.equals(node.getText()))) {
				return type.cast(node);
			}
		}
		return null;
	}
}
