/*
 * Navigator tree node for one server connection: it shows a connected or disconnected icon, builds
 * its child folders from the database state and user type, and supplies the context menu.
 * doLoadChildren adds nothing without a session; otherwise setDatabaseInfo first caches the
 * Database object under "DATABASE" in the session and sets its mount and suspend flags, which
 * doLoadChildren and getSingleActions then read back. property() edits the connection, may move
 * the node to another working-set folder and can reconnect it. The connect and disconnect action
 * fields are shared by the menu, property() and disconnect().
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.dialog.ConnectionDialog;
import com.norrolix.manager.dialog.IdentifyDialog;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Aliass;
import com.norrolix.manager.model.AuditRules;
import com.norrolix.manager.model.AuditSqlSequences;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.ContextIndexes;
import com.norrolix.manager.model.Contexts;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DataWatch;
import com.norrolix.manager.model.Directorys;
import com.norrolix.manager.model.Policys;
import com.norrolix.manager.model.Profiles;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Replications;
import com.norrolix.manager.model.PublicSynonyms;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Securities;
import com.norrolix.manager.model.TableSpaces;
import com.norrolix.manager.model.Timers;
import com.norrolix.manager.model.ToolPackages;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.UserGroups;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.ConnectionCloneAction;
import com.norrolix.manager.view.navigator.tree.action.ConnectionConnectAction;
import com.norrolix.manager.view.navigator.tree.action.ConnectionDisconnectAction;
import com.norrolix.manager.view.navigator.tree.action.DashboardAction;
import com.norrolix.manager.view.navigator.tree.action.DataGenerateAction;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ExportUserObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.ObjectSearchAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.ServerManageAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerStatusMenuAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.manager.view.navigator.tree.node.trigger.DatabaseTriggersNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;

/**
 * 服务器连接节点
 * 
 */
public class ServerConnectionNode extends NavigatorTreeNode {
	/** 连接操作 */
	protected ConnectionConnectAction connectAction = new ConnectionConnectAction(this);
	/** 断开操作 */
	protected ConnectionDisconnectAction disconnectAction = new ConnectionDisconnectAction(this);
	/** 服务器管理操作 */
	private ServerManageAction serverManageAction = new ServerManageAction(this);
	/** 对象搜索操作 */
	private ObjectSearchAction objectSearchAction = new ObjectSearchAction(this);
	/** 导出用户对象操作 */
	private ExportUserObjectAction exportUserObjectAction = new ExportUserObjectAction(this);
	/** 仪表盘操作 */
	private DashboardAction dashboardAction = new DashboardAction(this);
	/** 编译操作 */
	private CompileAction compileAction = new CompileAction(this);
	/** 导出操作 */
	private ExportAction exportAction = new ExportAction(this);
	/** 导入操作 */
	private ImportAction importAction = new ImportAction(this);
	
	/**
	 * Data generation action; it is listed in the menu, and nothing in this class changes its
	 * enabled state.
	 */
	private DataGenerateAction generateAction = new DataGenerateAction(this);
	
	/**
	 * 构造函数
	 * 
	 * @param parent 父节点
	 * @param nodeObject 当前节点代表的数据对象
	 */
	public ServerConnectionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * 设置服务器连接
	 * 
	 * @param connection ServerConnectioin对象
	 */
	public void setServerConnection(ServerConnection connection) {
		// Only replaces the wrapped object; nothing is refreshed here, and getText reads the new
		// connection on its next call.
		this.nodeObject = connection;
	}
	
	@Override
	public boolean hasChildren(){
		// Always true so the node stays expandable while disconnected; doLoadChildren then adds
		// nothing in that case.
		return true;
	}
	
	/**
	 * 加载下级节点
	 */
	protected void doLoadChildren() {
		// With no session, setDatabaseInfo is skipped and the node expands to an empty list.
		if (getSession() == null) {
			return;
		}

		// 设置数据库信息
		setDatabaseInfo();

		// 判断装载时如果处于mount或suspend状态，显示不同的数据库状态信息
		Database database = (Database) getSession().get("DATABASE");
		// The Database read above was stored by setDatabaseInfo just before, so it reflects the
		// current status. MOUNT shows only timers, tablespaces and backups; any status other than
		// MOUNT, OPEN or SUSPEND leaves the node with no children.
		if ("MOUNT".equals(database.getInstanceStatus())) {
			addChild(new TimersNode(this, new Timers()));
			addChild(new TableSpacesNode(this, new TableSpaces()));
			addChild(new BackupsNode(this, new Backups()));
		} else if ("OPEN".equals(database.getInstanceStatus()) || "SUSPEND".equals(database.getInstanceStatus())) {
			/** 加载下层 */
			switch (getUserType()) {
			// A user type outside 0 to 3 matches no case and adds no children.
			case 0: // DBA
				loadChildForDba();
				break;
			case 1: // 审计员
				loadChildForAudit();
				break;
			case 2: // 策略安全员
				loadChildForPolicy();
				break;
			case 3: // 系统模式
				loadChildForDbo();
			}
		}
	}

	/**
	 * 设置数据库信息
	 */
	public void setDatabaseInfo() {
		// Queries the database through IDatabaseDao on every call and overwrites the session's
		// "DATABASE" entry and its mount and suspend flags.
		Session session = this.getSession();
		if (session != null) {
			IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
			Database database = databaseDao.getDatabase();
			session.set("DATABASE", database);
			session.setSuspend("SUSPEND".equals(database.getInstanceStatus()));
			session.setMount("MOUNT".equals(database.getInstanceStatus()));
			String dbversion = database.getServerVersion();
			// The version is the text between the last "-" before the last "trunc" and that
			// "trunc": for "abc-8.1.2trunc45", endIndex is 9, beginIndex is 3, and the stored
			// version is "8.1.2". If either marker is missing, the metadata version is left
			// unchanged.
			int endIndex = dbversion.lastIndexOf("trunc");
			if (endIndex >= 0) {
				int beginIndex = dbversion.substring(0, endIndex).lastIndexOf("-");
				if (beginIndex >= 0 && beginIndex < endIndex) {
					session.getSessionMetaData().setDatabaseVersion(dbversion.substring(beginIndex + 1, endIndex));
				}
			}
		}
	}

	/**
	 * DBA用户节点
	 */
	private void loadChildForDba() {
		// When isPrivFlag is true, database triggers are always added, and schemas, context
		// indexes, public links, synonyms, aliases, contexts and directories are left out.
		// Otherwise triggers appear only when the trigger display preference is
		// Triggers.DISPLAY_OBJECT.
		if (isPrivFlag()) {
			addChild(new DatabaseTriggersNode(this, new Triggers()));
			addChild(new RolesNode(this, new Roles()));
			addChild(new UsersNode(this, new Users()));
			if (Globals.USER_GROUP) {
				addChild(new UserGroupsNode(this, new UserGroups()));
			}
			addChild(new ProfilesNode(this, new Profiles()));
			addChild(new TableSpacesNode(this, new TableSpaces()));
			ToolPackages toolPackages = new ToolPackages();
			addChild(new ToolPackagesNode(this, toolPackages));
		} else {
			addChild(new SchemasNode(this, new Schemas()));
			addChild(new ContextIndexesNode(this, new ContextIndexes()));
			addChild(new PublicDBLinksNode(this, new DBLinks()));
			if(ManagerPreference.getTriggerDiaplayType() == Triggers.DISPLAY_OBJECT){
				addChild(new DatabaseTriggersNode(this, new Triggers()));
			}
			addChild(new RolesNode(this, new Roles()));
			addChild(new UsersNode(this, new Users()));
			if (Globals.USER_GROUP) {
				addChild(new UserGroupsNode(this, new UserGroups()));
			}
			addChild(new ProfilesNode(this, new Profiles()));
			addChild(new PublicSynonymsNode(this, new PublicSynonyms()));
			addChild(new TableSpacesNode(this, new TableSpaces()));

			ToolPackages toolPackages = new ToolPackages();
			addChild(new ToolPackagesNode(this, toolPackages));

			IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
			Aliass aliass = new Aliass();
			aliass.setEnable(aliasDao.isAliasEnable());
			addChild(new AliassNode(this, aliass));
			
			addChild(new ContextsNode(this, new Contexts()));

			Directorys dirs = new Directorys();
			addChild(new DirectorysNode(this, dirs));
		}
		
		// Backups, securities, replication, agent and data-watch folders are added after both
		// branches.
		Backups bakups = new Backups();
		addChild(new BackupsNode(this, bakups));
		
		addChild(new SecuritiesNode(this, new Securities()));
		Replications replications = new Replications();
		// The replication enabled flag is queried from the database on each load.
		replications.setEnable(DaoFactory.getDao(IReplicationDao.class).isRPSEnable());
		addChild(new ReplicationsNode(this, replications));
		// Any exception while probing the agent is swallowed, so only the agent folder is lost;
		// the data-watch folder below is still added.
		try {
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			Agent agent = new Agent();
			agent.setName(Property.AGENT_NAME);
			int agentType = ManagerPreference.getAgentType();
			// The enabled flag follows the agent type preference: SP and DBMS_JOB both use
			// isAgentEnableSPAndDBMSJob, and DBMS_SCHEDULER uses isAgentEnableDBMSScheduler. Any
			// other type leaves Agent's default flag.
			if (agentType == Agent.AGENT_TYPE_SP){
				agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
			}
			else if (agentType == Agent.AGENT_TYPE_DBMS_SCHEDULER){
				agent.setEnable(agentDao.isAgentEnableDBMSScheduler());
			}
			else if (agentType == Agent.AGENT_TYPE_DBMS_JOB){
				agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
			}
			// Agent details are filled whenever the SP/DBMS_JOB check passes, whatever agent type
			// was chosen above.
			if (agentDao.isAgentEnableSPAndDBMSJob()) {
				agentDao.fillAgent(agent);
			}
			addChild(new AgentNode(this, agent));
		} catch (Exception e) {
			
		}
		DataWatch dataWatch = new DataWatch();
		dataWatch.setEnable(DaoFactory.getDao(IDataWatchDao.class).isDWEnable());
		addChild(new DataWatchNode(this, dataWatch));
	}

	/**
	 * 审计员节点
	 */
	private void loadChildForAudit() {
		// The auditor view has no tablespaces, backups or agent, and adds the audit rule and
		// audited SQL sequence folders.
		addChild(new SchemasNode(this, new Schemas()));
		addChild(new RolesNode(this, new Roles()));
		addChild(new UsersNode(this, new Users()));
		if (Globals.USER_GROUP) {
			addChild(new UserGroupsNode(this, new UserGroups()));
		}
		addChild(new AuditRulesNode(this, new AuditRules()));
		addChild(new AuditSqlSequencesNode(this, new AuditSqlSequences()));
		addChild(new SecuritiesNode(this, new Securities()));
	}

	/**
	 * 安全策略员节点
	 */
	private void loadChildForPolicy() {
		// The policy view matches the auditor view, except that profiles, policies and public
		// synonyms replace the audit folders.
		addChild(new SchemasNode(this, new Schemas()));
		addChild(new RolesNode(this, new Roles()));
		addChild(new UsersNode(this, new Users()));
		if (Globals.USER_GROUP) {
			addChild(new UserGroupsNode(this, new UserGroups()));
		}
		addChild(new ProfilesNode(this, new Profiles()));
		addChild(new PolicysNode(this, new Policys()));
		addChild(new PublicSynonymsNode(this, new PublicSynonyms()));
		addChild(new SecuritiesNode(this, new Securities()));
	}

	/**
	 * SYSDBA节点
	 */
	private void loadChildForDbo() {
		// This list matches the DBA list for a false isPrivFlag, minus triggers, tablespaces,
		// contexts, securities, replication and data watch. The agent probe below swallows
		// exceptions the same way.
		addChild(new SchemasNode(this, new Schemas()));
		addChild(new ContextIndexesNode(this, new ContextIndexes()));
		addChild(new PublicDBLinksNode(this, new DBLinks()));
		addChild(new RolesNode(this, new Roles()));
		addChild(new UsersNode(this, new Users()));
		if (Globals.USER_GROUP) {
			addChild(new UserGroupsNode(this, new UserGroups()));
		}
		addChild(new ProfilesNode(this, new Profiles()));
		addChild(new PublicSynonymsNode(this, new PublicSynonyms()));
		ToolPackages toolPackages = new ToolPackages();
		addChild(new ToolPackagesNode(this, toolPackages));

		IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
		Aliass aliass = new Aliass();
		aliass.setEnable(aliasDao.isAliasEnable());
		addChild(new AliassNode(this, aliass));

		Directorys dirs = new Directorys();
		addChild(new DirectorysNode(this, dirs));
		
		Backups bakups = new Backups();
		addChild(new BackupsNode(this, bakups));
		
		try {
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			Agent agent = new Agent();
			agent.setName(Property.AGENT_NAME);
			int agentType = ManagerPreference.getAgentType();
			if (agentType == Agent.AGENT_TYPE_SP) {
				agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
			}
			else if (agentType == Agent.AGENT_TYPE_DBMS_SCHEDULER){
				agent.setEnable(agentDao.isAgentEnableDBMSScheduler());
			}
			else if (agentType == Agent.AGENT_TYPE_DBMS_JOB) {
				agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
			}
			if (agentDao.isAgentEnableSPAndDBMSJob()) {
				agentDao.fillAgent(agent);
			}
			addChild(new AgentNode(this, agent));
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public String getCollapseImage() {
		// Any session, connected or not, shows the connected icon in both states; only a
		// session-less node shows DISCONNECTED.
		if (getSession() != null) {
			return getExpandImage();
		}
		return Images.DISCONNECTED;
	}

	@Override
	public String getExpandImage() {
		return Images.CONNECTED;
	}

	@Override
	public String getText() {
		// The label is empty when no connection object is set.
		return nodeObject == null ? "" : ((ServerConnection) nodeObject).getFullName();
	}
	
	/**
	 * 修改连接参数
	 */
	public void property() {
		ServerConnection serverConnection = (ServerConnection)getNodeObject();
		ConnectionDialog connectionDialog = new ConnectionDialog(WorkbenchManager.getActiveShell(),2,serverConnection, canSetingWorkingSet());
		// The node is repositioned only on a save that changed something. Reconnecting
		// additionally needs a live connection and the user's confirmation, and it runs disconnect
		// before connect.
		if (connectionDialog.open() == ConnectionDialog.SAVE_ID && connectionDialog.isModified()) {
			//更新服务器连接节点
			updateNodeFromTree();
			if (isConnect() && SimpleMessageDialog.openQuestion(
					WorkbenchManager.getActiveShell(), Messages.getMessage("com.norrolix.manager.view.navigator.tree.node.connection_modified"))) { //$NON-NLS-1$
				disconnectAction.run();
				connectAction.run();
			}
		}
	}
	
	/**
	 * 是否可以设置工作集
	 * @return 结果
	 */
	protected boolean canSetingWorkingSet(){
		// Passed to ConnectionDialog; it is always true here, and subclasses can override it.
		return true;
	}

	/**
	 * 更新服务器连接节点
	 */
	private void updateNodeFromTree() {
		// If the parent is a working-set folder whose id differs from the connection's
		// workingSetId, the root's children are searched for the folder with the matching id.
		ServerConnection serverConnection = (ServerConnection) getNodeObject();
		ITreeNode parent = getParent();

		if (parent instanceof ConnectionWorkingSetNode && !StringUtil.equals(serverConnection.workingSetId, ((ConnectionWorkingSet) parent.getNodeObject()).id)) {
			ITreeNode[] workingSetNodes = getOwnerTreeViewer().getRoot().getChildren();
			ConnectionWorkingSet workingSet = null;
			for (ITreeNode workingSetNode : workingSetNodes) {
				workingSet = (ConnectionWorkingSet) workingSetNode.getNodeObject();
				if (StringUtil.equals(workingSet.id, serverConnection.workingSetId)) {
					// A loaded folder takes the node directly and becomes its parent; an unloaded
					// folder is refreshed with this node instead of receiving it as a child.
					if (((ConnectionWorkingSetNode)workingSetNode).isLoaded()){
						parent.removeChild(this);
						workingSetNode.addChild(this);
						this.setParent(workingSetNode);
					} else {
						parent.removeChild(this);
						((ConnectionWorkingSetNode)workingSetNode).refresh(this);
					}
					// After a move the whole tree is refreshed and the method returns early.
					getOwnerTreeViewer().refresh();
					getOwnerTreeViewer().setSelectionNode(this);
					return;
				}
			}
		}
		// Reached when the parent is not a working-set folder, its id still matches, or no folder
		// has the new id; only this node is refreshed.
		getOwnerTreeViewer().refresh(this);
		getOwnerTreeViewer().setSelectionNode(this);
	}

	/**
	 * Requires both a session and session.isConnect(); most other checks in this class test only
	 * getSession() != null.
	 */
	public boolean isConnect() {
		Session session = this.getSession();
		if (session != null && session.isConnect()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void refresh(){
		// Refresh on a node without a live connection does nothing, so its children are not
		// reloaded.
		if (isConnect()){
			super.refresh();
		}
	}
	
	@Override
	public IAction[] getSingleActions() {
		// The menu is rebuilt on each call. The update-statistics, trigger-status, rename and
		// clone actions are created anew, while the field actions have their enabled state
		// recomputed from the current session.
		UpdateStatisticAction updateStatisticAction = new UpdateStatisticAction(this);

		// 每次重新获取会话信息
		if (getSession()!=null){
			getSession().resetSessionMetaData();
		}
		connectAction.setEnabled(getSession() == null);
		disconnectAction.setEnabled(getSession() != null);
		// Server management needs a session and user type 0.
		serverManageAction.setEnabled(getSession() != null && getUserType() == 0);
		objectSearchAction.setEnabled(getSession() != null);
		exportUserObjectAction.setEnabled(getSession() != null);
		dashboardAction.setEnabled(getSession() != null);
		compileAction.setEnabled(getSession() != null);
		if (getSession() == null) {
			updateStatisticAction.setEnabled(false);
		} else {
			Database database = (Database) getSession().get("DATABASE");
			// Update statistics stays disabled when no Database is cached in the session or the
			// database is mounted.
			updateStatisticAction.setEnabled(database != null ? !"MOUNT".equals(database.getInstanceStatus()) : false);
		}
		IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
		exportAction.setEnabled(getSession() != null && impExpService.isExpEnable());
		importAction.setEnabled(getSession() != null && impExpService.isImpEnable());
		// Drop is disabled only when all three hold: the parent has at most one child, the
		// connection is temporary and there is no session. A lone temporary, disconnected
		// connection therefore cannot be dropped.
		if (getParent().getChildCount() <= 1 && ((ServerConnection) nodeObject).tempory && getSession() == null) {
			dropAction.setEnabled(false);
		} else {
			dropAction.setEnabled(true);
		}

		TriggerStatusMenuAction triggerStatusMenuAction = new TriggerStatusMenuAction(this, Messages.getMessage("manager.view.navigator.tree.action.trigger_status_menu_action.event_trigger_manager"));
		triggerStatusMenuAction.setEnabled(getSession() != null);

		// Rename opens IdentifyDialog. On OK it refreshes the node and copies the new name into
		// the session, if there is one.
		RenameAction renameAction = new RenameAction(this) {
			@Override
			protected void doRun() {
				IdentifyDialog dialog = new IdentifyDialog(this.getShell(), (NavigatorTreeNode) treeNode);
				if (dialog.open() == Window.OK) {
					((NavigatorTreeNode) treeNode).getOwnerTreeViewer().refresh(treeNode, true);
					Session session = ((NavigatorTreeNode) treeNode).getSession();
					if (session != null) {
						session.setName(dialog.getNewName());
					}
				}
			}
		};
		// Array order is menu order, and separatorAction entries divide the groups.
		return new IAction[] { connectAction, disconnectAction, new ConnectionCloneAction(this), separatorAction,serverManageAction,
				separatorAction,objectSearchAction,exportUserObjectAction,separatorAction,compileAction,
				separatorAction, updateStatisticAction, separatorAction, triggerStatusMenuAction, separatorAction,dashboardAction, separatorAction, renameAction, dropAction,
				separatorAction, exportAction, importAction, separatorAction,generateAction,separatorAction, refreshAction, propertyAction };
	}
	
	/**
	 * 断开数据库连接
	 */
	public void disconnect() {
		// Has the same effect as choosing the disconnect menu entry.
		disconnectAction.run();
	}
}
