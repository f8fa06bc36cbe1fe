/*
 * Fills the SQL editor's advanced menu with navigator actions for the database object named at the
 * caret. addActionsForAdvancedMenu extracts the word around the selection start, and
 * doAddActionsForAdvancedMenu checks for a connected session and asks the editor DAO for matching
 * objects. For each match, doAddActions picks a DAO by the object's type string, loads the first
 * matching model, and wraps it in a navigator node under a parent node and a shared root.
 * addNodeActions then puts that node's actions into the menu. The nodes field is the shared state:
 * the viewer reports it as its selection, so it must point at the right node before an action
 * runs.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.Constraints;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.ContextIndexes;
import com.norrolix.manager.model.Contexts;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Directorys;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.model.Keys;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Profiles;
import com.norrolix.manager.model.PublicSynonyms;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.SystemFunctions;
import com.norrolix.manager.model.SystemProcedures;
import com.norrolix.manager.model.SystemSynonyms;
import com.norrolix.manager.model.SystemTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.model.UserGroups;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintsNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexesNode;
import com.norrolix.manager.view.navigator.tree.node.ContextNode;
import com.norrolix.manager.view.navigator.tree.node.ContextsNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinkNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.DirectoryNode;
import com.norrolix.manager.view.navigator.tree.node.DirectorysNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.IndexsNode;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;
import com.norrolix.manager.view.navigator.tree.node.KeysNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupsNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.ProfileNode;
import com.norrolix.manager.view.navigator.tree.node.ProfilesNode;
import com.norrolix.manager.view.navigator.tree.node.PublicDBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.PublicSynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.RoleNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.SystemFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.SystemProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.SystemSynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.SystemTablesNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersTableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersViewNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.view.navigator.tree.node.UserGroupNode;
import com.norrolix.manager.view.navigator.tree.node.UserGroupsNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Builds navigator-style nodes on the fly for SQL text, so the advanced menu can reuse the
 * navigator's node actions without a visible tree.
 */
public class SqlEditorAdvancedMenuHandler {
	/**
	 * Editor whose text, session and shell drive every lookup.
	 */
	private SqlEditor sqlEditor;
	/**
	 * Captured once from the editor; each refresh empties and refills this same menu instance.
	 */
	private MenuManager advancedMenu;
	/**
	 * Selection reported by the viewer's getSelectionNodes; stays null until addNodeActions first
	 * sets it, and then holds a one-element array with the current node.
	 */
	private ITreeNode[] nodes = null;
	/**
	 * Obtained when the handler is constructed and reused for every lookup of the text at the
	 * caret.
	 */
	private ISqlEditorDao sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);

	/**
	 * Keeps the editor and its advanced menu; nothing is queried until addActionsForAdvancedMenu
	 * is called.
	 */
	public SqlEditorAdvancedMenuHandler(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
		advancedMenu = sqlEditor.getAdvancedMenu();
	}

	/**
	 * Entry point: finds the word around the selection start and, if there is one, rebuilds the
	 * menu for it; with no word, no lookup or menu change happens.
	 */
	public void addActionsForAdvancedMenu() {
		StyledText textWidget = sqlEditor.getSqlTextViewer().getTextWidget();
		Point p = textWidget.getSelection();
		// Uses the lower of the two selection offsets, so the lookup starts at the selection's
		// left edge whatever order the point holds; for example (12, 7) gives 7.
		int selectionStart = Math.min(p.x, p.y);
		String text = null;
		// Reuses the hyperlink detector's word region at that offset, so the menu targets the same
		// word the editor would link on hover.
		IRegion region = SqlHyperlinkDetector.getHoverRegion(sqlEditor.getSqlTextViewer(), selectionStart);
		// A length of 0 also passes this test; the document then returns an empty string, which
		// the check below rejects.
		if (region.getLength() > -1) {
			try {
				// A BadLocationException leaves text null, which also ends the method without
				// touching the menu.
				text = sqlEditor.getSqlTextViewer().getDocument().get(region.getOffset(), region.getLength());
			} catch (BadLocationException e) {
			}
		}
		// Skips the database round trip when the caret is not on a word.
		if (StringUtil.isNotEmpty(text)) {
			doAddActionsForAdvancedMenu(text);
		}
	}

	/**
	 * Resolves the word to database objects and rebuilds the menu from them; returns quietly when
	 * there is no word, no session, a disconnected session or no match.
	 */
	private void doAddActionsForAdvancedMenu(String text) {
		// Repeats the caller's check so the method also holds its precondition on its own.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		Session session = sqlEditor.getSession();
		// Without a connected session no DAO query is attempted and the menu keeps its current
		// items.
		if ((session == null) || (!session.isConnect()))
			return;
		// The session is made current before the database lookup and all DAO queries that follow
		// in this call.
		SessionContext.setCurrentSession(session);
		IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
		Database database = databaseDao.getDatabase();
		// Stores the freshly loaded Database in the session under the key "DATABASE", refreshing
		// it on each menu build.
		session.set("DATABASE", database);

		// Returns every object matching the word; the count decides between direct menu items and
		// one submenu per object.
		List<DBObject> dbObjectList = this.sqlEditorDao.getDBObjects(text, false);
		// Returning here happens before removeAll, so when nothing matches the menu keeps the
		// items from the previous build.
		if ((dbObjectList == null) || (dbObjectList.size() == 0)) {
			return;
		}
		// The node actions read their selection from this viewer, so it hands back the nodes chosen in the menu
		ResourceViewer resourceViewer = new NavigatorTreeViewer("123456789", this.sqlEditor.getShell(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			public ITreeNode[] getSelectionNodes() {
				return SqlEditorAdvancedMenuHandler.this.nodes;
			}
		};
		// Root with no parent; every group node created in doAddActions hangs off it, and its
		// getTree hands out the viewer defined above.
		ServerConnectionsNode rootNode = new ServerConnectionsNode(null) {
			@Override
			public ResourceViewer getTree() {
				return resourceViewer;
			}
		};
		// The menu is emptied only now, after at least one object was found; if the per-type
		// lookups then find nothing, the menu stays empty.
		this.advancedMenu.removeAll();
		// With more than one match each object gets a titled submenu (isSingle false); a single
		// match puts its actions straight into the menu.
		if (dbObjectList.size() > 1) {
			for (DBObject dbObject : dbObjectList) {
				doAddActions(dbObject, rootNode, session, false);
			}
			return;
		}
		DBObject dbObject = dbObjectList.get(0);
		doAddActions(dbObject, rootNode, session, true);
	}

	/**
	 * Dispatches on the object's type string, compared ignoring case, queries the matching DAO by
	 * name, and passes only the first returned model to addNodeActions. When a type has several
	 * possible kinds, all queries run first and a fixed preference order picks one kind. Types not
	 * matched by any branch, and lookups that return nothing, add no menu items.
	 */
	private void doAddActions(DBObject dbObject, ServerConnectionsNode rootNode, Session session, boolean isSingle) {
		// Schema model built from the object's schema id (turned into a String) and name; most
		// branches attach it to the group model so the node knows its schema.
		Schema schema = new Schema();
		schema.setId(String.valueOf(dbObject.getSchId()));
		schema.setName(dbObject.getSchName());
		if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "USER")) {
			IUserDao userDao = DaoFactory.getDao(IUserDao.class);
			List<User> userList = userDao.getUsers(dbObject.getObjName(), true, false, -1L, -1L, -1, null);
			// An empty result ends this object with no menu entries; only the first returned user
			// is used.
			if (userList.size() <= 0)
				return;
			UsersNode usersNode = new UsersNode(rootNode, new Users());
			UserNode node = new UserNode(usersNode, userList.get(0));
			addNodeActions(session, usersNode, node, Images.USER, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "ROLE")) {
			// An info2 value of 1 sends the name to the user group lookup; any other value looks
			// it up as a role.
			if (dbObject.getInfo2() == 1) {
				IUserGroupDao userGroupDao = DaoFactory.getDao(IUserGroupDao.class);
				List<UserGroup> userGroupList = userGroupDao.getUserGroups(dbObject.getObjName(), true);
				if (userGroupList.size() <= 0)
					return;
				UserGroupsNode userGroupsNode = new UserGroupsNode(rootNode, new UserGroups());
				UserGroupNode node = new UserGroupNode(userGroupsNode, userGroupList.get(0));
				addNodeActions(session, userGroupsNode, node, Images.USER_GROUP, isSingle);
			} else {
				IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
				List<Role> roleList = roleDao.getRoles(dbObject.getObjName(), true, false, -1L, -1L, -1, null);
				if (roleList.size() <= 0)
					return;
				RolesNode rolesNode = new RolesNode(rootNode, new Roles());
				RoleNode node = new RoleNode(rolesNode, roleList.get(0));
				addNodeActions(session, rolesNode, node, Images.ROLE, isSingle);
			}
		} else if ((StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "UTAB"))
				|| (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "STAB"))) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			// Both "UTAB" and "STAB" land here. The two getTables calls differ only in the level
			// argument (1 here, 2 next) and one boolean flag, and their results feed the system
			// and ordinary table branches below.
			List<Table> systemTableList = tableDao.getTables(dbObject.getSchName(), true, false, null, false, false,
					dbObject.getObjName(), true, false, 1, null, true, true, true, -1L, -1L, null, false);
			List<Table> tableList = tableDao.getTables(dbObject.getSchName(), true, false, null, false, false,
					dbObject.getObjName(), true, false, 2, null, true, false, true, -1L, -1L, null, false);
			// External tables are queried on every pass as well, even when a table match exists.
			List<ExternalTable> externalTableList = tableDao.getExternalTables(dbObject.getSchName(), true, false,
					dbObject.getObjName(), true, false, true, null);

			// Preference order: ordinary table, then system table, then external table. A name
			// returned by both getTables calls is shown as an ordinary table directly under a
			// TablesNode.
			if (tableList.size() > 0) {
				Tables parent = new Tables();
				parent.setSchema(schema);
				TablesNode tablesNode = new TablesNode(rootNode, parent);
				TableNode node = new TableNode(tablesNode, tableList.get(0));
				addNodeActions(session, tablesNode, node, Images.TABLE, isSingle);
			} else if (systemTableList.size() > 0) {
				Tables parent = new Tables();
				parent.setSchema(schema);
				TablesNode tablesNode = new TablesNode(rootNode, parent);
				// The middle TablesNode is not passed to addNodeActions, which only configures the
				// direct parent and the node, so it gets the session and ignore flag here.
				tablesNode.setSession(session);
				tablesNode.setIgnoreException(true);
				SystemTables sysTables = new SystemTables();
				sysTables.setSchema(schema);
				// System tables sit one level deeper, under the tables group, and share the same
				// schema model.
				SystemTablesNode systemTablesNode = new SystemTablesNode(tablesNode, sysTables);
				TableNode node = new TableNode(systemTablesNode, systemTableList.get(0));
				addNodeActions(session, systemTablesNode, node, Images.TABLE, isSingle);
			} else if (externalTableList.size() > 0) {
				ExternalTables parent = new ExternalTables();
				parent.setSchema(schema);
				ExternalTablesNode externalTablesNode = new ExternalTablesNode(rootNode, parent);
				ExternalTableNode node = new ExternalTableNode(externalTablesNode, externalTableList.get(0));
				addNodeActions(session, externalTablesNode, node, Images.TABLE_EXTERNAL, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "VIEW")) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			// View and materialized view lookups both run; a plain view match wins and the
			// materialized view result is then unused.
			List<View> viewList = viewDao.getViews(dbObject.getSchName(), true, false, dbObject.getObjName(), true,
					false, 0, true, -1L, -1L, null);
			IMViewDao mViewDao = DaoFactory.getDao(IMViewDao.class);
			List<MView> mViewList = mViewDao.getMViews(dbObject.getSchName(), true, false, dbObject.getObjName(), true,
					false, true, -1L, -1L, null);
			if (viewList.size() > 0) {
				Views parent = new Views();
				parent.setSchema(schema);
				ViewsNode viewsNode = new ViewsNode(rootNode, parent);
				ViewNode node = new ViewNode(viewsNode, viewList.get(0));
				node.setIgnoreException(true);
				addNodeActions(session, viewsNode, node, Images.VIEW, isSingle);
			} else if (mViewList.size() > 0) {
				MViews parent = new MViews();
				parent.setSchema(schema);
				MViewsNode mViewsNode = new MViewsNode(rootNode, parent);
				MViewNode node = new MViewNode(mViewsNode, mViewList.get(0));
				addNodeActions(session, mViewsNode, node, Images.MATERIALIZED_VIEW, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "PROC")) {
			// Five lookups follow. The boolean argument separates procedures (false) from
			// functions (true), and the level argument 1 or 2 separates the system and ordinary
			// lists, mirroring the table calls.
			IProcedureDao procdureDao = DaoFactory.getDao(IProcedureDao.class);
			List<Procedure> systemProcedureList = procdureDao.getProcedures(dbObject.getSchName(), true, false,
					dbObject.getObjName(), true, false, -1L, -1L, false, 1, null);
			List<Procedure> procedureList = procdureDao.getProcedures(dbObject.getSchName(), true, false,
					dbObject.getObjName(), true, false, -1L, -1L, false, 2, null);
			List<Procedure> systemFunctionList = procdureDao.getProcedures(dbObject.getSchName(), true, false,
					dbObject.getObjName(), true, false, -1L, -1L, true, 1, null);
			List<Procedure> functionList = procdureDao.getProcedures(dbObject.getSchName(), true, false,
					dbObject.getObjName(), true, false, -1L, -1L, true, 2, null);
			// External functions are looked up by schema name and the object's id rather than its
			// name.
			List<ExternalFunction> externalFunctionList = procdureDao.getExternalFunctions(dbObject.getSchName(),
				dbObject.getId());
			// Preference order: system procedure, procedure, system function, function, then
			// external function; only the first non-empty list is used.
			if (systemProcedureList.size() > 0) {
				Procedures parent = new Procedures();
				parent.setSchema(schema);
				ProceduresNode proceduresNode = new ProceduresNode(rootNode, parent);
				// As with tables, the intermediate ProceduresNode above the system group is
				// configured here because addNodeActions does not reach it.
				proceduresNode.setSession(session);
				proceduresNode.setIgnoreException(true);
				SystemProcedures systemProcedures = new SystemProcedures();
				systemProcedures.setSchema(schema);
				SystemProceduresNode systemProceduresNode = new SystemProceduresNode(proceduresNode, systemProcedures);
				ProcedureNode node = new ProcedureNode(systemProceduresNode, systemProcedureList.get(0));
				addNodeActions(session, systemProceduresNode, node, Images.PROCEDURE, isSingle);
			} else if (procedureList.size() > 0) {
				Procedures parent = new Procedures();
				parent.setSchema(schema);
				ProceduresNode proceduresNode = new ProceduresNode(rootNode, parent);
				ProcedureNode node = new ProcedureNode(proceduresNode, procedureList.get(0));
				addNodeActions(session, proceduresNode, node, Images.PROCEDURE, isSingle);
			} else if (systemFunctionList.size() > 0) {
				Functions parent = new Functions();
				parent.setSchema(schema);
				FunctionsNode functionsNode = new FunctionsNode(rootNode, parent);
				// Same extra setup for the FunctionsNode that holds the system functions group.
				functionsNode.setSession(session);
				functionsNode.setIgnoreException(true);
				SystemFunctions systemFunctions = new SystemFunctions();
				systemFunctions.setSchema(schema);
				SystemFunctionsNode systemFunctionsNode = new SystemFunctionsNode(functionsNode, systemFunctions);
				// The list is typed as Procedure, so the element is cast for FunctionNode; the
				// cast throws ClassCastException if an element is not a Function.
				FunctionNode node = new FunctionNode(systemFunctionsNode, (Function) systemFunctionList.get(0));
				addNodeActions(session, systemFunctionsNode, node, Images.FUNCTION, isSingle);
			} else if (functionList.size() > 0) {
				Functions parent = new Functions();
				parent.setSchema(schema);
				FunctionsNode functionsNode = new FunctionsNode(rootNode, parent);
				FunctionNode node = new FunctionNode(functionsNode, (Function) functionList.get(0));
				addNodeActions(session, functionsNode, node, Images.FUNCTION, isSingle);
			} else if (externalFunctionList.size() > 0) {
				ExternalFunction externalFunction = externalFunctionList.get(0);
				ExternalFunctions parent = new ExternalFunctions();
				parent.setSchema(schema);
				ExternalFunctionsNode externalFunctionsNode = new ExternalFunctionsNode(rootNode, parent);
				ExternalFunctionNode node = new ExternalFunctionNode(externalFunctionsNode, externalFunction);
				// The external function's type picks the icon: 0 for C, 1 for Java, 2 for CS, and
				// any other value the generic external icon.
				if (externalFunction.getType() == 0)
					addNodeActions(session, externalFunctionsNode, node, Images.FUNCTION_EXTERNAL_C, isSingle);
				else if (externalFunction.getType() == 1)
					addNodeActions(session, externalFunctionsNode, node, Images.FUNCTION_EXTERNAL_JAVA, isSingle);
				else if (externalFunction.getType() == 2)
					addNodeActions(session, externalFunctionsNode, node, Images.FUNCTION_EXTERNAL_CS, isSingle);
				else
					addNodeActions(session, externalFunctionsNode, node, Images.FUNCTION_EXTERNAL, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "SEQ")) {
			ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
			List<Sequence> sequenceList = sequenceDao.getSequences(dbObject.getSchName(), true, false, dbObject
					.getObjName(), true, false, -1L, -1L, null);
			if (sequenceList.size() <= 0)
				return;
			Sequences parent = new Sequences();
			parent.setSchema(schema);
			SequencesNode sequencesNode = new SequencesNode(rootNode, parent);
			SequenceNode node = new SequenceNode(sequencesNode, sequenceList.get(0));
			addNodeActions(session, sequencesNode, node, Images.SEQUENCE, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "PKG")) {
			IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
			// The package model is written with its full name because the bare name Package would
			// resolve to java.lang.Package.
			List<com.norrolix.manager.model.Package> packageList = packageDao.getPackages(dbObject.getSchName(), true,
					false, dbObject.getObjName(), true, false, -1L, -1L, false, null, false);
			if (packageList.size() <= 0)
				return;
			Packages parent = new Packages();
			parent.setSchema(schema);
			PackagesNode packagesNode = new PackagesNode(rootNode, parent);
			PackageNode node = new PackageNode(packagesNode, packageList.get(0));
			addNodeActions(session, packagesNode, node, Images.PACKAGE, isSingle);
		} else if ((StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "CLASS"))
				|| (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "JCLASS"))) {
			// "CLASS" and "JCLASS" share this branch; the package query runs with its boolean flag
			// set to true, unlike the "PKG" branch, and a type lookup runs as a fallback.
			IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
			List<com.norrolix.manager.model.Package> packageList = packageDao.getPackages(dbObject.getSchName(), true,
					false, dbObject.getObjName(), true, false, -1L, -1L, true, null, false);
			ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
			List<Type> typeList = typeDao.getTypes(dbObject.getSchName(), true, false, dbObject.getObjName(), true,
					false, -1L, -1L, null);
			if (packageList.size() > 0) {
				Classes parent = new Classes();
				parent.setSchema(schema);
				ClassesNode classesNode = new ClassesNode(rootNode, parent);
				// Fully qualified to avoid java.lang.Class; the cast throws ClassCastException if
				// the DAO returns an element that is not this Class model.
				ClassNode node = new ClassNode(classesNode, (com.norrolix.manager.model.Class) packageList.get(0));
				addNodeActions(session, classesNode, node, Images.CLASS, isSingle);
			} else if (typeList.size() > 0) {
				Types parent = new Types();
				parent.setSchema(schema);
				TypesNode typesNode = new TypesNode(rootNode, parent);
				TypeNode node = new TypeNode(typesNode, typeList.get(0));
				addNodeActions(session, typesNode, node, Images.TYPE, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "TRIG")) {
			ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
			// Four trigger queries differ only in the trigger kind constant; all run before the
			// choice is made.
			List<Trigger> databaseTriggerList = triggerDao.getTriggers(dbObject.getSchName(), true, false, null, false,
					false, null, false, false, null, false, false, null, false, false, dbObject.getObjName(), true,
					false, 0L, 0L, Trigger.TRIG_TYPE_DATABASE, null);
			List<Trigger> schemaTriggerList = triggerDao.getTriggers(dbObject.getSchName(), true, false, null, false,
					false, null, false, false, null, false, false, null, false, false, dbObject.getObjName(), true,
					false, 0L, 0L, Trigger.TRIG_TYPE_SCHEMA, null);
			List<Trigger> tableTriggerList = triggerDao.getTriggers(dbObject.getSchName(), true, false, null, false,
					false, null, false, false, null, false, false, null, false, false, dbObject.getObjName(), true,
					false, 0L, 0L, Trigger.TRIG_TYPE_TABLE, null);
			List<Trigger> viewTriggerList = triggerDao.getTriggers(dbObject.getSchName(), true, false, null, false,
					false, null, false, false, null, false, false, null, false, false, dbObject.getObjName(), true,
					false, 0L, 0L, Trigger.TRIG_TYPE_VIEW, null);
			// One Triggers model is shared by the group node and whichever kind-specific node is
			// chosen, so all of them see the same schema.
			Triggers parent = new Triggers();
			parent.setSchema(schema);
			// The triggers group node is built and configured even when none of the four lists has
			// a match; in that case no menu entry is added.
			TriggersNode triggersNode = new TriggersNode(rootNode, parent);
			triggersNode.setSession(session);
			triggersNode.setIgnoreException(true);
			// Preference order: database, schema, table, then view triggers.
			if (databaseTriggerList.size() > 0) {
				TriggersDatabaseNode triggersDatabaseNode = new TriggersDatabaseNode(triggersNode, parent);
				TriggerNode node = new TriggerNode(triggersDatabaseNode, databaseTriggerList.get(0));
				addNodeActions(session, triggersDatabaseNode, node, Images.TRIGGER, isSingle);
			} else if (schemaTriggerList.size() > 0) {
				TriggersSchemaNode triggersSchemaNode = new TriggersSchemaNode(triggersNode, parent);
				TriggerNode node = new TriggerNode(triggersSchemaNode, schemaTriggerList.get(0));
				addNodeActions(session, triggersSchemaNode, node, Images.TRIGGER, isSingle);
			} else if (tableTriggerList.size() > 0) {
				TriggersTableNode triggersTableNode = new TriggersTableNode(triggersNode, parent);
				TriggerNode node = new TriggerNode(triggersTableNode, tableTriggerList.get(0));
				addNodeActions(session, triggersTableNode, node, Images.TRIGGER, isSingle);
			} else if (viewTriggerList.size() > 0) {
				TriggersViewNode triggersViewNode = new TriggersViewNode(triggersNode, parent);
				TriggerNode node = new TriggerNode(triggersViewNode, viewTriggerList.get(0));
				addNodeActions(session, triggersViewNode, node, Images.TRIGGER, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "DBLINK")) {
			IDBLinkDao dbLinkDao = DaoFactory.getDao(IDBLinkDao.class);
			// Links are looked up by name alone, with null in the schema slot.
			List<DBLink> dbLinkList = dbLinkDao.getDbLinks(null, false, false, dbObject.getObjName(), true, false, 0,
					-1L, -1L, null);
			if (dbLinkList.size() <= 0)
				return;
			DBLinks parent = new DBLinks();
			parent.setSchema(schema);
			// The first link's isPub flag selects the private or public group node and the
			// matching icon; both share the same DBLinks model.
			if (!dbLinkList.get(0).isPub()) {
				DBLinksNode dbLinksNode = new DBLinksNode(rootNode, parent);
				DBLinkNode node = new DBLinkNode(dbLinksNode, dbLinkList.get(0));
				addNodeActions(session, dbLinksNode, node, Images.DBLINK, isSingle);
			} else {
				PublicDBLinksNode dbLinksNode = new PublicDBLinksNode(rootNode, parent);
				DBLinkNode node = new DBLinkNode(dbLinksNode, dbLinkList.get(0));
				addNodeActions(session, dbLinksNode, node, Images.DBLINK_PUB, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "SYNOM")) {
			ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
			// The two synonym queries differ in the last int argument (1, then 2); the first list
			// feeds the system branch and wins when both match.
			List<Synonym> systemSynonymList = synonymDao.getSynonyms(dbObject.getSchName(), true, false, dbObject
					.getObjName(), true, false, -1L, -1L, 0, 1, null);
			List<Synonym> synonymList = synonymDao.getSynonyms(dbObject.getSchName(), true, false, dbObject
					.getObjName(), true, false, -1L, -1L, 0, 2, null);
			if (systemSynonymList.size() > 0) {
				Synonyms parent = new Synonyms();
				parent.setSchema(schema);
				SynonymsNode synonymsNode = new SynonymsNode(rootNode, parent);
				// Intermediate SynonymsNode above the system group, configured here for the same
				// reason as the tables and procedures branches.
				synonymsNode.setSession(session);
				synonymsNode.setIgnoreException(true);
				SystemSynonyms sysSynonyms = new SystemSynonyms();
				sysSynonyms.setSchema(schema);
				SystemSynonymsNode systemSynonymsNode = new SystemSynonymsNode(synonymsNode, sysSynonyms);
				SynonymNode node = new SynonymNode(systemSynonymsNode, systemSynonymList.get(0));
				addNodeActions(session, systemSynonymsNode, node, Images.SYNONYM, isSingle);
			} else if (synonymList.size() > 0) {
				Synonyms parent = new Synonyms();
				parent.setSchema(schema);
				SynonymsNode synonymsNode = new SynonymsNode(rootNode, parent);
				SynonymNode node = new SynonymNode(synonymsNode, synonymList.get(0));
				addNodeActions(session, synonymsNode, node, Images.SYNONYM, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "DOMAIN")) {
			IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
			// Domains follow the common pattern: first match only, under a schema-aware group.
			List<Domain> domainList = domainDao.getDomains(dbObject.getSchName(), true, false, dbObject.getObjName(),
					true, false, -1L, -1L, null);
			if (domainList.size() <= 0)
				return;
			Domains parent = new Domains();
			parent.setSchema(schema);
			DomainsNode domainsNode = new DomainsNode(rootNode, parent);
			DomainNode node = new DomainNode(domainsNode, domainList.get(0));
			addNodeActions(session, domainsNode, node, Images.DOMAIN, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "CONTEXT")) {
			IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
			// Contexts are looked up by name alone, and their group model gets no schema.
			List<Context> contextList = contextDao.getContexts(dbObject.getObjName(), true, false);
			if (contextList.size() <= 0)
				return;
			ContextsNode contextsNode = new ContextsNode(rootNode, new Contexts());
			ContextNode node = new ContextNode(contextsNode, contextList.get(0));
			addNodeActions(session, contextsNode, node, Images.CONTEXT, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "PGRP")) {
			IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);
			// Partition groups are filtered by schema name and object name.
			List<PartitionGroup> partitionGroupList = partitionGroupDao.getPartitionGroups(dbObject.getSchName(), true,
					false, dbObject.getObjName(), true, false, -1L, -1L, null);
			if (partitionGroupList.size() <= 0)
				return;
			PartitionGroups parent = new PartitionGroups();
			parent.setSchema(schema);
			PartitionGroupsNode partitionGroupsNode = new PartitionGroupsNode(rootNode, parent);
			PartitionGroupNode node = new PartitionGroupNode(partitionGroupsNode, partitionGroupList.get(0));
			addNodeActions(session, partitionGroupsNode, node, Images.PGRP, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "PROFILE")) {
			IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
			// Profiles are looked up by name alone; the Profiles model gets no schema.
			List<Profile> profileList = profileDao.getProfiles(dbObject.getObjName(), true, false, -1L, -1L, null);
			if (profileList.size() <= 0)
				return;
			Profiles parent = new Profiles();
			ProfilesNode profilesNode = new ProfilesNode(rootNode, parent);
			ProfileNode node = new ProfileNode(profilesNode, profileList.get(0));
			addNodeActions(session, profilesNode, node, Images.PROFILE, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "INDEX")) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			// Indexes are queried by schema and index name, with null in the table slot.
			List<Index> indexList = tableDao.getTableIndexs(dbObject.getSchName(), true, false, null, false, false,
					dbObject.getObjName(), true, false, -1L, -1L, true, null);
			if (indexList.size() <= 0)
				return;
			Index index = indexList.get(0);
			Indexs parent = new Indexs();
			// The group model takes the table reported by the index itself instead of the schema
			// built above.
			parent.setTable(index.getTable());
			IndexsNode indexsNode = new IndexsNode(rootNode, parent);
			IndexNode node = new IndexNode(indexsNode, index);
			addNodeActions(session, indexsNode, node, Images.INDEX, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "CNTIND")) {
			IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
			// Context indexes are looked up by name with null in the fourth slot, and their group
			// model gets no schema.
			List<ContextIndex> contextIndexList = contextIndexDao.getContextIndexes(dbObject.getObjName(), true, false,
					null, -1L, -1L, null);
			if (contextIndexList.size() <= 0)
				return;
			ContextIndexesNode contextIndexesNode = new ContextIndexesNode(rootNode, new ContextIndexes());
			ContextIndexNode node = new ContextIndexNode(contextIndexesNode, contextIndexList.get(0));
			addNodeActions(session, contextIndexesNode, node, Images.CONTEXT_INDEX, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "CONS")) {
			// Check, unique and foreign key queries all run. Preference is check, then unique,
			// then foreign key, each group model taking the table reported by the chosen
			// constraint.
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<CheckConstraint> checkConstraintList = tableDao.getCheckConstraints(dbObject.getSchName(), true,
					false, null, false, false, dbObject.getObjName(), true, false, -1L, -1L, null);
			List<UniqueConstraint> uniqueConstraintList = tableDao.getUniqueConstraints(dbObject.getSchName(), true,
					false, null, false, false, dbObject.getObjName(), true, false, -1L, -1L, null);
			List<ForeignKey> foreignKeyList = tableDao.getForeignKey(dbObject.getSchName(), true, false, null, false,
					false, dbObject.getObjName(), true, false, -1L, -1L, null);
			if (checkConstraintList.size() > 0) {
				CheckConstraint checkConstraint = checkConstraintList.get(0);
				Constraints constraints = new Constraints();
				constraints.setTable(checkConstraint.getTable());
				ConstraintsNode constraintsNode = new ConstraintsNode(rootNode, constraints);
				ConstraintNode node = new ConstraintNode(constraintsNode, checkConstraint);
				addNodeActions(session, constraintsNode, node, Images.CHECK_CONSTRAINT, isSingle);
			} else if (uniqueConstraintList.size() > 0) {
				UniqueConstraint uniqueConstraint = uniqueConstraintList.get(0);
				Constraints constraints = new Constraints();
				constraints.setTable(uniqueConstraint.getTable());
				ConstraintsNode constraintsNode = new ConstraintsNode(rootNode, constraints);
				ConstraintNode node = new ConstraintNode(constraintsNode, uniqueConstraint);
				addNodeActions(session, constraintsNode, node, Images.UNIQUE_CONSTRAINT, isSingle);
			} else if (foreignKeyList.size() > 0) {
				ForeignKey foreignKey = foreignKeyList.get(0);
				Keys keys = new Keys();
				keys.setTable(foreignKey.getTable());
				// Foreign keys go under a KeysNode, not the ConstraintsNode used for the other two
				// kinds.
				KeysNode keysNode = new KeysNode(rootNode, keys);
				KeyNode node = new KeyNode(keysNode, foreignKey);
				addNodeActions(session, keysNode, node, Images.FOREIGN_KEY, isSingle);
			}
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "SCH")) {
			ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
			// The node wraps the schema loaded from the DAO, not the partial schema built from the
			// object's fields.
			List<Schema> schemaList = schemaDao.getSchemas(dbObject.getObjName(), true, false, -1L, -1L, null);
			if (schemaList.size() <= 0)
				return;
			SchemasNode schemasNode = new SchemasNode(rootNode, new Schemas());
			SchemaNode node = new SchemaNode(schemasNode, schemaList.get(0));
			addNodeActions(session, schemasNode, node, Images.SCHEMA, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "DIR")) {
			IDirectoryDao directoryDao = DaoFactory.getDao(IDirectoryDao.class);
			// Directories are looked up by name and carry no schema.
			List<Directory> directoryList = directoryDao.getDirectorys(dbObject.getObjName(), true, false, -1L, -1L);
			if (directoryList.size() <= 0)
				return;
			DirectorysNode directorysNode = new DirectorysNode(rootNode, new Directorys());
			DirectoryNode node = new DirectoryNode(directorysNode, directoryList.get(0));
			addNodeActions(session, directorysNode, node, Images.DIRECTORY, isSingle);
		} else if (StringUtil.equalsIgnoreCase(dbObject.getDBObjType(), "DSYNOM")) {
			ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
			// The name is searched with null in the schema slot and the int arguments 1 and 0, and
			// the result goes under the public synonyms group.
			List<Synonym> synonymList = synonymDao.getSynonyms(null, false, false, dbObject.getObjName(), true, false,
					-1L, -1L, 1, 0, null);
			if (synonymList.size() <= 0)
				return;
			PublicSynonymsNode publicSynonymsNode = new PublicSynonymsNode(rootNode, new PublicSynonyms());
			SynonymNode node = new SynonymNode(publicSynonymsNode, synonymList.get(0));
			addNodeActions(session, publicSynonymsNode, node, Images.SYNONYM, isSingle);
		}
	}

	/**
	 * Gives both nodes the session and ignore flag before getSingleActions runs, so the node
	 * already has them while its actions are built. Then it either adds the actions directly and
	 * selects the node, or wraps them in a submenu that selects the node when opened.
	 */
	private void addNodeActions(Session session, NavigatorTreeNode parentNode, NavigatorTreeNode node, String image,
			boolean isSingle) {
		parentNode.setSession(session);
		parentNode.setIgnoreException(true);
		node.setIgnoreException(true);
		node.setSession(session);
		Object[] actions = node.getSingleActions();
		if (isSingle) {
			// Single match: the selection is set once here, and every item in the menu acts on
			// this node.
			this.nodes = (new ITreeNode[] { node });
		} else {
			// Several objects match: each one gets its own submenu, which selects its node when opened
			MenuManager subMenuManager = new MenuManager(((DatabaseObject) node.getNodeObject()).getFullName(),
					ImageFactory.getImageDescriptor(image), null);
			addActions(subMenuManager, actions);
			subMenuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					// With several submenus, nodes holds whichever node's submenu was opened last,
					// so an action always runs against the object whose submenu it sits in.
					SqlEditorAdvancedMenuHandler.this.nodes = (new ITreeNode[] { node });
				}
			});
			// Replacing the array with the one submenu lets the single call below add items for
			// both cases.
			actions = new Object[] { subMenuManager };
		}
		addActions(this.advancedMenu, actions);
	}

	/**
	 * Copies a mixed action array into a menu, recursing for nested menu actions. The checks run
	 * in this order, and any object matching none of the four kinds is skipped; a null or empty
	 * array adds nothing.
	 */
	private void addActions(IMenuManager menu, Object... actions) {
		if ((actions == null) || (actions.length == 0))
			return;
		for (Object action : actions)
			if ((action instanceof MenuManager)) {
				// Prebuilt menu managers, such as the per-object submenus, are added whole.
				menu.add((MenuManager) action);
			} else if ((action instanceof SeparatorAction)) {
				// Separator actions contribute their separator item rather than themselves.
				menu.add(((SeparatorAction) action).getSeparator());
			} else if ((action instanceof MenuAction)) {
				// A menu action becomes a submenu titled with its text, and its child actions are
				// added recursively, so submenus nest as deep as the action tree.
				MenuManager subMenuManager = new MenuManager(((MenuAction) action).getText());
				Object[] subActions = ((MenuAction) action).getActions();
				addActions(subMenuManager, subActions);
				menu.add(subMenuManager);
			} else if ((action instanceof IAction)) {
				// Plain actions become ordinary menu items.
				menu.add((IAction) action);
			}
	}
}
