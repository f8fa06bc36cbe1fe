/*
 * Builds one parent node for each kind of object the navigator lists, detached from any loaded
 * tree, and checks that the first of each node's single actions is a create action. The login goes
 * to a server whose data directory and password are set through system properties, and one schema
 * read through ISchemaDao becomes the owner of every schema-scoped model object. Every node gets
 * the session and the ignore-exception setting before its actions are read. The system properties
 * are copied before the change and put back in the finally block, after the current session is
 * cleared and the connection closed.
 */
package com.norrolix.isql.command.object;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.TableSpaces;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.NormalUsers;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NormalUsersNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpacesNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersTableNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersViewNode;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The new-object menu finds the session's current schema and runs the first single action of a detached
 * parent node, which must be that kind's create action.
 */
class NewObjectMenuTest {

	@TempDir
	Path dataDirectory;

	@Test
	void theFirstSingleActionOfEachParentNodeIsItsCreateAction() {
		// The whole property set is cloned because System.setProperties puts it back in one step
		// after the test.
		Properties previousProperties = (Properties) System.getProperties().clone();
		// The data directory is JUnit's temporary folder, so each run starts from an empty
		// directory that is removed afterwards.
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		// The password set here for the server is the one the session logs in with below.
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5532");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		try {
			// The session is made current before any DAO is fetched.
			SessionContext.setCurrentSession(session);
			// The session's current schema name selects the schemas, and the list must hold at
			// least one.
			List<Schema> schemaList = DaoFactory.getDao(ISchemaDao.class).getSchemas(session.getSchema(), true,
					false, -1L, -1L, null);
			assertFalse(schemaList.isEmpty());
			Schema schema = schemaList.get(0);
			// The root has a null parent and is never put in a tree; it only serves as the parent
			// of the detached nodes.
			ServerConnectionsNode rootNode = new ServerConnectionsNode(null);
			// Each schema-scoped model object is given the same first schema.
			Tables tables = new Tables();
			tables.setSchema(schema);
			Views views = new Views();
			views.setSchema(schema);
			Sequences sequences = new Sequences();
			sequences.setSchema(schema);
			Triggers triggers = new Triggers();
			triggers.setSchema(schema);
			ExternalTables externalTables = new ExternalTables();
			externalTables.setSchema(schema);
			MViews mViews = new MViews();
			mViews.setSchema(schema);
			Procedures procedures = new Procedures();
			procedures.setSchema(schema);
			Functions functions = new Functions();
			functions.setSchema(schema);
			ExternalFunctions externalFunctions = new ExternalFunctions();
			externalFunctions.setSchema(schema);
			DBLinks dBLinks = new DBLinks();
			dBLinks.setSchema(schema);
			Packages packages = new Packages();
			packages.setSchema(schema);
			Classes classes = new Classes();
			classes.setSchema(schema);
			Synonyms synonyms = new Synonyms();
			synonyms.setSchema(schema);
			Domains domains = new Domains();
			domains.setSchema(schema);
			Types types = new Types();
			types.setSchema(schema);
			UDOperators uDOperators = new UDOperators();
			uDOperators.setSchema(schema);
			// One TriggersNode, which has the session too, is the parent of the four trigger
			// nodes, and all of them share one Triggers model.
			TriggersNode triggersNode = new TriggersNode(rootNode, triggers);
			triggersNode.setSession(session);
			// The array holds 23 parent nodes; the server-wide kinds take fresh models with no
			// schema, and normal users sit under a UsersNode.
			NavigatorTreeNode[] parents = { new TablesNode(rootNode, tables), new ViewsNode(rootNode, views),
					new SequencesNode(rootNode, sequences), new TriggersTableNode(triggersNode, triggers),
					new SchemasNode(rootNode, new Schemas()), new RolesNode(rootNode, new Roles()),
					new NormalUsersNode(new UsersNode(rootNode, new Users()), new NormalUsers()),
					new TableSpacesNode(rootNode, new TableSpaces()), new TriggersDatabaseNode(triggersNode, triggers),
					new TriggersSchemaNode(triggersNode, triggers), new TriggersViewNode(triggersNode, triggers),
					new ExternalTablesNode(rootNode, externalTables), new MViewsNode(rootNode, mViews),
					new ProceduresNode(rootNode, procedures), new FunctionsNode(rootNode, functions),
					new ExternalFunctionsNode(rootNode, externalFunctions), new DBLinksNode(rootNode, dBLinks),
					new PackagesNode(rootNode, packages), new ClassesNode(rootNode, classes), new SynonymsNode(rootNode, synonyms),
					new DomainsNode(rootNode, domains), new TypesNode(rootNode, types), new UDOperatorsNode(rootNode, uDOperators) };
			for (NavigatorTreeNode parent : parents) {
				parent.setSession(session);
				// Both settings are applied to every node before its actions are read.
				parent.setIgnoreException(true);
				// Only the simple class name is tested, by its CreateAction suffix, so an action
				// class in any package passes.
				String action = parent.getSingleActions()[0].getClass().getSimpleName();
				// The message names the node class and its first action, so a failure shows which
				// kind broke the rule.
				assertTrue(action.endsWith("CreateAction"), parent.getClass().getSimpleName() + " starts with " + action);
			}
		} finally {
			// The current session is cleared before the connection closes.
			SessionContext.setCurrentSession(null);
			session.close();
			// Restoring the clone drops or restores the two properties set above.
			System.setProperties(previousProperties);
		}
	}
}
