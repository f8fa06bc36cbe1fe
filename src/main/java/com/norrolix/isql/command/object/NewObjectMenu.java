/*
 * Builds a dynamic pop-up menu with one entry per database object kind, plus a cascading submenu
 * for four trigger kinds. Selecting an entry calls doNewObjectForMenu, which finds the database
 * navigator's tree viewer, takes the session of its first selected node, and loads the first
 * schema matching that session's schema name. Those two values are stored in the session and
 * schema fields, which doAddActions reads afterwards, so it must only run after both have been
 * set. doAddActions then builds a detached navigator node of the matching container kind and hands
 * it to addNodeActions, which runs the first single-selection action that node offers. When there
 * is no viewer, no selection, no connected session or no schema, an information dialog is shown
 * and nothing else happens.
 */
package com.norrolix.isql.command.object;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.model.NormalUsers;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.TableSpaces;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NormalUsersNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpacesNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersTableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersViewNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 新建对象操作菜单类。
 * 
 */
public class NewObjectMenu extends ContributionItem {
	/**
	 * Id of this contribution item, assigned in the constructor through setId.
	 */
	protected static final String NEWOBJECT_MENU_ID = "com.norrolix.manager.command.object.new_object.menu";

	/** 新建表操作命令Id */
	public static final String TABLE = "com.norrolix.manager.command.object.table";
	/** 新建外部表操作命令Id */
	public static final String ETABLE = "com.norrolix.manager.command.object.etable";
	/** 新建视图操作命令Id */
	public static final String VIEW = "com.norrolix.manager.command.object.view";
	/** 新建物化视图操作命令Id */
	public static final String MVIEW = "com.norrolix.manager.command.object.mview";
	/** 新建存储过程操作命令Id */
	public static final String PROCDURE = "com.norrolix.manager.command.object.procdure";
	/** 新建函数操作命令Id */
	public static final String FUNCTION = "com.norrolix.manager.command.object.function";
	/** 新建外部函数操作命令Id */
	public static final String EFUNCTION = "com.norrolix.manager.command.object.efunction";
	/** 新建数据库链接操作命令Id */
	public static final String DBLINK = "com.norrolix.manager.command.object.dblink";
	/** 新建序列操作命令Id */
	public static final String SEQUENCE = "com.norrolix.manager.command.object.sequence";
	/** 新建触发器操作命令Id */
	public static final String TRIGGER = "com.norrolix.manager.command.object.trigger";
	/** 新建数据库触发器操作命令Id */
	public static final String TRIGGER_DATABASE = "com.norrolix.manager.command.object.trigger_database";
	/** 新建模式触发器操作命令Id */
	public static final String TRIGGER_SCHEMA = "com.norrolix.manager.command.object.trigger_schema";
	/** 新建表触发器操作命令Id */
	public static final String TRIGGER_TABLE = "com.norrolix.manager.command.object.trigger_table";
	/** 新建视图触发器操作命令Id */
	public static final String TRIGGER_VIEW = "com.norrolix.manager.command.object.trigger_view";
	/** 新建包操作命令Id */
	public static final String PACKAGE = "com.norrolix.manager.command.object.package";
	/** 新建类操作命令Id */
	public static final String CLASS = "com.norrolix.manager.command.object.class";
	/** 新建同义词操作命令Id */
	public static final String SYNONYM = "com.norrolix.manager.command.object.synonym";
	/** 新建域操作命令Id */
	public static final String DOMAIN = "com.norrolix.manager.command.object.domain";
	/** 新建类型操作命令Id */
	public static final String TYPE = "com.norrolix.manager.command.object.type";
	/** 新建操作符操作命令Id */
	public static final String OPERATOR = "com.norrolix.manager.command.object.operator";
	/** 新建模式操作命令Id */
	public static final String SCHEMA = "com.norrolix.manager.command.object.schema";
	/** 新建角色操作命令Id */
	public static final String ROLE = "com.norrolix.manager.command.object.role";
	/** 新建用户操作命令Id */
	public static final String USER = "com.norrolix.manager.command.object.user";
	/** 新建表空间操作命令Id */
	public static final String TABLESPACE = "com.norrolix.manager.command.object.tablespace";
	
	/**
	 * Session of the first selected navigator node, replaced on every menu click before it is
	 * checked, and passed by doAddActions to each node it builds.
	 */
	private Session session;
	/**
	 * First schema returned by the schema DAO for the session's schema name; doAddActions copies
	 * it into every schema-scoped container model.
	 */
	private Schema schema;
	
	/**
	 * 新建对像菜单实例化。
	 */
	public NewObjectMenu() {
		// Only the id is set here; the menu items themselves are created later in fill.
		setId(NEWOBJECT_MENU_ID);
	}

	/**
	 * Always reports enabled, whatever is selected; the selection, session and schema checks
	 * happen only when an entry is clicked.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Marking the item dynamic makes JFace menu managers call fill again each time the menu is
	 * shown, so the items are rebuilt on every display rather than cached.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	/**
	 * Appends the items in a fixed order and ignores the index argument. Each listener passes the
	 * top-level menu, used only for its shell when showing dialogs, and the command id that
	 * doAddActions matches on.
	 */
	@Override
	public void fill(final Menu menu, int index) {
		// One local is reused for every item, because each item is fully configured (image,
		// localized text, listener) before the next one is created.
		MenuItem menuItem = null;
		
		// Each plain entry follows the same pattern: an SWT.NONE item with an image from
		// ImageFactory, text from Messages, and a listener forwarding one command id.
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.TABLE));
		menuItem.setText(Messages.getMessage("manager.model.tables.table"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TABLE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.TABLE_EXTERNAL));
		menuItem.setText(Messages.getMessage("manager.model.external_tables.external_table"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, ETABLE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.VIEW));
		menuItem.setText(Messages.getMessage("manager.model.views.view"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, VIEW);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.MATERIALIZED_VIEW));
		menuItem.setText(Messages.getMessage("manager.model.m_views.mview"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, MVIEW);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.PROCEDURE));
		menuItem.setText(Messages.getMessage("manager.model.procedures.procedure"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, PROCDURE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.FUNCTION));
		menuItem.setText(Messages.getMessage("manager.model.functions.function"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, FUNCTION);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.FUNCTION_EXTERNAL));
		menuItem.setText(Messages.getMessage("manager.model.external_functions.function_external"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, EFUNCTION);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.DBLINK));
		menuItem.setText(Messages.getMessage("manager.model.db_links.db_link"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, DBLINK);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.SEQUENCE));
		menuItem.setText(Messages.getMessage("manager.model.sequences.sequence"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, SEQUENCE);
			}
		});
		
		// The trigger submenu is a child of the top-level menu. Its four items have no images, and
		// all of their ids begin with the TRIGGER id, which the prefix test in doAddActions
		// depends on.
		Menu triggerMenu = new Menu(menu);
		menuItem = new MenuItem(triggerMenu, SWT.NONE);
		menuItem.setText(Messages.getMessage("manager.model.database_triggers.trigger"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The outer menu, not triggerMenu, is passed, so any dialog is parented to the
				// same shell as the other entries.
				doNewObjectForMenu(menu, TRIGGER_DATABASE);
			}
		});
		menuItem = new MenuItem(triggerMenu, SWT.NONE);
		menuItem.setText(Messages.getMessage("manager.model.schema_triggers.trigger"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TRIGGER_SCHEMA);
			}
		});
		menuItem = new MenuItem(triggerMenu, SWT.NONE);
		menuItem.setText(Messages.getMessage("manager.model.table_triggers.trigger"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TRIGGER_TABLE);
			}
		});
		menuItem = new MenuItem(triggerMenu, SWT.NONE);
		menuItem.setText(Messages.getMessage("manager.model.view_triggers.trigger"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TRIGGER_VIEW);
			}
		});
		// The CASCADE item only opens triggerMenu and has no selection listener, so the plain
		// TRIGGER id is never sent from this menu.
		menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setImage(ImageFactory.getImage(Images.TRIGGER));
		menuItem.setText(Messages.getMessage("manager.model.triggers.trigger"));
		menuItem.setMenu(triggerMenu);
		
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.PACKAGE));
		menuItem.setText(Messages.getMessage("manager.model.packages.package"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, PACKAGE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.CLASS));
		menuItem.setText(Messages.getMessage("manager.model.classes.class"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, CLASS);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.SYNONYM));
		menuItem.setText(Messages.getMessage("manager.model.synonyms.synonyms"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, SYNONYM);
			}
		});
		
		// The entries from domain onward follow the same pattern; the last four (schema, role,
		// user, table space) map to containers that doAddActions builds without a schema.
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.DOMAIN));
		menuItem.setText(Messages.getMessage("manager.model.domains.domain"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, DOMAIN);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.TYPE));
		menuItem.setText(Messages.getMessage("manager.model.types.type"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TYPE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.UD_OPERATOR));
		menuItem.setText(Messages.getMessage("manager.model.udoperators.udoperators"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, OPERATOR);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.SCHEMA));
		menuItem.setText(Messages.getMessage("manager.model.schemas.schema"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, SCHEMA);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.ROLE));
		menuItem.setText(Messages.getMessage("manager.model.roles.role"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, ROLE);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.USER));
		menuItem.setText(Messages.getMessage("manager.model.users.user"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, USER);
			}
		});
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setImage(ImageFactory.getImage(Images.TABLE_SPACE));
		menuItem.setText(Messages.getMessage("manager.model.table_spaces.table_space"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewObjectForMenu(menu, TABLESPACE);
			}
		});
	}

	/**
	 * Finds the navigator's viewer, checks the selection and session, makes the session current,
	 * loads the schema, then builds a detached root node and delegates to doAddActions. Every
	 * failure before the schema query shows the same session failure message and returns early.
	 */
	private void doNewObjectForMenu(Menu menu, String type) {//选中navigatorViwer的数据库节点
		DatabaseNavigator databaseNavigator = null;
		// The navigator view is looked up by id; asking it to adapt to Viewer is tried first, and
		// getCommonViewer is used as a fallback when that yields null.
		NavigatorTreeViewer treeViewer = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator") == null ? null
				: (NavigatorTreeViewer) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator").getAdapter(Viewer.class);
		if (treeViewer == null) {
			databaseNavigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
			if (null != databaseNavigator) {
				treeViewer = (NavigatorTreeViewer) databaseNavigator.getCommonViewer();
			}
		}
		// Reached when the view is not open or neither lookup produced a viewer.
		if (treeViewer == null) {
			SimpleMessageDialog.openInformation(menu.getShell(), Messages.getMessage("isql.command.new_object_handler.object_new_fail_session"));
			return;
		}
		// Only the first selected node counts: with nodes from two connections selected, the first
		// node's session is the one used.
		ITreeNode[] selectNodes = treeViewer.getSelectionNodes();
		if (selectNodes == null || selectNodes.length == 0) {
			SimpleMessageDialog.openInformation(menu.getShell(), Messages.getMessage("isql.command.new_object_handler.object_new_fail_session"));
			return;
		}
		NavigatorTreeNode treeNode = (NavigatorTreeNode) selectNodes[0];
		// The field is overwritten before the check, so after a failed click it holds that null or
		// disconnected session until the next click.
		this.session = treeNode.getSession();
		if (this.session == null || !this.session.isConnect()) {
			SimpleMessageDialog.openInformation(menu.getShell(), Messages.getMessage("isql.command.new_object_handler.object_new_fail_session"));
			return;
		}
		// The session is made current in SessionContext before the DAO is fetched and queried, and
		// it stays current after this method returns.
		SessionContext.setCurrentSession(this.session);
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		List<Schema> schemaList = schemaDao.getSchemas(this.session.getSchema(), true, false, -1L, -1L, null);
		// A null or empty result shows the schema failure message instead of the session one;
		// otherwise only element 0 is kept, even when several schemas are returned.
		if (schemaList == null || schemaList.size() == 0) {
			SimpleMessageDialog.openInformation(menu.getShell(), Messages.getMessage("isql.command.new_object_handler.object_new_fail_schema"));
			return;
		}
		this.schema = schemaList.get(0);
		// A throwaway viewer on the menu's shell whose getSelectionNodes always returns null, so
		// code that asks this viewer for a selection does not see the real navigator's selection.
		ResourceViewer resourceViewer = new NavigatorTreeViewer("123456789", menu.getShell(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			public ITreeNode[] getSelectionNodes() {
				return null;
			}
		};
		// Root with no parent whose getTree returns the detached viewer in place of the real
		// navigator tree; every node doAddActions creates hangs beneath it.
		ServerConnectionsNode rootNode = new ServerConnectionsNode(null) {
			@Override
			public ResourceViewer getTree() {
				return resourceViewer;
			}
		};
		doAddActions(type, rootNode, true);
	}

	/**
	 * Compares the id case-insensitively with each command constant in turn. The matching branch
	 * creates an empty container model, sets the stored schema on it when the kind is
	 * schema-scoped, wraps it in the matching node under rootNode, and passes that node to
	 * addNodeActions. An id that matches no branch does nothing.
	 */
	private void doAddActions(String type, ServerConnectionsNode rootNode, boolean isSingle) {
		if(StringUtil.equalsIgnoreCase(type, TABLE)) {
			Tables parent = new Tables();
			parent.setSchema(schema);
			TablesNode tablesNode = new TablesNode(rootNode, parent);
			addNodeActions(this.session, tablesNode, Images.TABLE);
		}else if(StringUtil.equalsIgnoreCase(type, ETABLE)) {
			ExternalTables parent = new ExternalTables();
			parent.setSchema(schema);
			ExternalTablesNode externalTablesNode = new ExternalTablesNode(rootNode, parent);
			addNodeActions(this.session, externalTablesNode, Images.TABLE_EXTERNAL);
		}else if(StringUtil.equalsIgnoreCase(type, VIEW)) {
			Views parent = new Views();
			parent.setSchema(schema);
			ViewsNode viewsNode = new ViewsNode(rootNode, parent);
			addNodeActions(this.session, viewsNode, Images.VIEW);
		}else if(StringUtil.equalsIgnoreCase(type, MVIEW)) {
			MViews parent = new MViews();
			parent.setSchema(schema);
			MViewsNode mViewsNode = new MViewsNode(rootNode, parent);
			addNodeActions(this.session, mViewsNode, Images.MATERIALIZED_VIEW);
		}else if(StringUtil.equalsIgnoreCase(type, PROCDURE)) {
			Procedures parent = new Procedures();
			parent.setSchema(schema);
			ProceduresNode proceduresNode = new ProceduresNode(rootNode, parent);
			addNodeActions(this.session, proceduresNode, Images.PROCEDURE);
		}else if(StringUtil.equalsIgnoreCase(type, FUNCTION)) {
			Functions parent = new Functions();
			parent.setSchema(schema);
			FunctionsNode functionsNode = new FunctionsNode(rootNode, parent);
			addNodeActions(this.session, functionsNode, Images.FUNCTION);
		}else if(StringUtil.equalsIgnoreCase(type, EFUNCTION)) {
			ExternalFunctions parent = new ExternalFunctions();
			parent.setSchema(schema);
			ExternalFunctionsNode externalFunctionsNode = new ExternalFunctionsNode(rootNode, parent);
			addNodeActions(this.session, externalFunctionsNode, Images.FUNCTION_EXTERNAL);
		}else if(StringUtil.equalsIgnoreCase(type, DBLINK)) {
			DBLinks parent = new DBLinks();
			parent.setSchema(schema);
			DBLinksNode dbLinksNode = new DBLinksNode(rootNode, parent);
			addNodeActions(this.session, dbLinksNode, Images.DBLINK);
		}else if(StringUtil.equalsIgnoreCase(type, SEQUENCE)) {
			Sequences parent = new Sequences();
			parent.setSchema(schema);
			SequencesNode sequencesNode = new SequencesNode(rootNode, parent);
			addNodeActions(this.session, sequencesNode, Images.SEQUENCE);
		}else if(StringUtil.startWithIgnoreCase(type, TRIGGER)) {
			Triggers parent = new Triggers();
			parent.setSchema(schema);
			TriggersNode triggersNode = new TriggersNode(rootNode, parent);
			// The intermediate TriggersNode gets the session and ignore flag here, because
			// addNodeActions only sets them on the child node it receives.
			triggersNode.setSession(this.session);
			triggersNode.setIgnoreException(true);
			if(StringUtil.equalsIgnoreCase(type, TRIGGER_DATABASE)) {
				// Each trigger kind node sits under the shared TriggersNode and reuses the same
				// Triggers model.
				TriggersDatabaseNode triggersDatabaseNode = new TriggersDatabaseNode(triggersNode, parent);
				addNodeActions(this.session, triggersDatabaseNode, Images.TRIGGER);
			}else if(StringUtil.equalsIgnoreCase(type, TRIGGER_SCHEMA)) {
				TriggersSchemaNode triggersSchemaNode = new TriggersSchemaNode(triggersNode, parent);
				addNodeActions(this.session, triggersSchemaNode, Images.TRIGGER);
			}else if(StringUtil.equalsIgnoreCase(type, TRIGGER_TABLE)) {
				TriggersTableNode triggersTableNode = new TriggersTableNode(triggersNode, parent);
				addNodeActions(this.session, triggersTableNode, Images.TRIGGER);
			}else if(StringUtil.equalsIgnoreCase(type, TRIGGER_VIEW)) {
				TriggersViewNode triggersViewNode = new TriggersViewNode(triggersNode, parent);
				addNodeActions(this.session, triggersViewNode, Images.TRIGGER);
			}
		}else if(StringUtil.equalsIgnoreCase(type, PACKAGE)) {
			Packages parent = new Packages();
			parent.setSchema(schema);
			PackagesNode packagesNode = new PackagesNode(rootNode, parent);
			addNodeActions(this.session, packagesNode, Images.PACKAGE);
		}else if(StringUtil.equalsIgnoreCase(type, CLASS)) {
			Classes parent = new Classes();
			parent.setSchema(schema);
			ClassesNode classesNode = new ClassesNode(rootNode, parent);
			addNodeActions(this.session, classesNode, Images.CLASS);
		}else if(StringUtil.equalsIgnoreCase(type, SYNONYM)) {
			Synonyms parent = new Synonyms();
			parent.setSchema(schema);
			SynonymsNode synonymsNode = new SynonymsNode(rootNode, parent);
			addNodeActions(this.session, synonymsNode, Images.SYNONYM);
		}else if(StringUtil.equalsIgnoreCase(type, DOMAIN)) {
			Domains parent = new Domains();
			parent.setSchema(schema);
			DomainsNode domainsNode = new DomainsNode(rootNode, parent);
			addNodeActions(this.session, domainsNode, Images.DOMAIN);
		}else if(StringUtil.equalsIgnoreCase(type, TYPE)) {
			Types parent = new Types();
			parent.setSchema(schema);
			TypesNode typesNode = new TypesNode(rootNode, parent);
			addNodeActions(this.session, typesNode, Images.TYPE);
		}else if(StringUtil.equalsIgnoreCase(type, OPERATOR)) {
			UDOperators parent = new UDOperators();
			parent.setSchema(schema);
			UDOperatorsNode udOperatorsNode = new UDOperatorsNode(rootNode, parent);
			addNodeActions(this.session, udOperatorsNode, Images.UD_OPERATOR);
		}else if(StringUtil.equalsIgnoreCase(type, SCHEMA)) {
			// Schemas, roles, users and table spaces are built from fresh container models with no
			// schema attached; only the session, set later in addNodeActions, ties them to the
			// connection.
			SchemasNode schemasNode = new SchemasNode(rootNode, new Schemas());
			addNodeActions(this.session, schemasNode, Images.SCHEMA);
		}else if(StringUtil.equalsIgnoreCase(type, ROLE)) {
			RolesNode rolesNode = new RolesNode(rootNode, new Roles());
			addNodeActions(this.session, rolesNode, Images.ROLE);
		}else if(StringUtil.equalsIgnoreCase(type, USER)) {
			// Users need a two-level chain: a UsersNode under the root, and a NormalUsersNode
			// under it, which is the node whose first action is run.
			UsersNode usersNode = new UsersNode(rootNode, new Users());
			NormalUsersNode nusersNode = new NormalUsersNode(usersNode, new NormalUsers());
			addNodeActions(this.session, nusersNode, Images.USER);
		}else if(StringUtil.equalsIgnoreCase(type, TABLESPACE)) {
			TableSpacesNode tablespacesNode = new TableSpacesNode(rootNode, new TableSpaces());
			addNodeActions(this.session, tablespacesNode, Images.USER);
		}
	}
	
	/**
	 * 
	 * 执行节点的第一个单选操作。
	 * @param session 当前选中节点的会话
	 * @param parentNode 当前节点的父节点
	 * @param image 新的节点的图片
	 */
	private void addNodeActions(Session session, NavigatorTreeNode parentNode, String image) {
		// Session and ignore flag are set before the actions are requested, so both are already on
		// the node when its action is built and run.
		parentNode.setSession(session);
		parentNode.setIgnoreException(true);
		IAction[] singleActions = parentNode.getSingleActions();
		// Runs element 0 of the array without checking it; an empty array throws
		// ArrayIndexOutOfBoundsException and a null array throws NullPointerException, both of
		// which propagate out of the menu listener.
		singleActions[0].run();
	}
}
