/*
 * Drives a drop confirmation for objects selected in the navigator tree, on top of the inherited
 * delete dialog that supplies the selected nodes and the cascade, force and defer flags. The node
 * class decides three things: which of those options apply, the SQL shown on the DDL preview page,
 * and which DAO or service performs the drop. buildDDL and deleteNode walk near-identical
 * instanceof chains, so a new node type needs a branch in both, or it is rejected with the
 * invalid-object error. Before a drop, open schema diagrams that show the object are flagged for
 * refresh. After UD operator drops, their folder node is reloaded on the UI thread.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.dao.IReplicationDatabaseDao;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.dao.IReplicationSchemaDao;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.model.ReplicationSchema;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.model.View;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.tree.node.AlertNode;
import com.norrolix.manager.view.navigator.tree.node.AliasNode;
import com.norrolix.manager.view.navigator.tree.node.AuditRuleNode;
import com.norrolix.manager.view.navigator.tree.node.AuditSqlSequenceNode;
import com.norrolix.manager.view.navigator.tree.node.BackupNode;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexNode;
import com.norrolix.manager.view.navigator.tree.node.ContextNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinkNode;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.manager.view.navigator.tree.node.DWInstanceNode;
import com.norrolix.manager.view.navigator.tree.node.DirectoryNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.FolderNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.GroupNode;
import com.norrolix.manager.view.navigator.tree.node.HugeTableSpaceNode;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;
import com.norrolix.manager.view.navigator.tree.node.LabelNode;
import com.norrolix.manager.view.navigator.tree.node.LevelNode;
import com.norrolix.manager.view.navigator.tree.node.MViewLogNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ObjectPolicyNode;
import com.norrolix.manager.view.navigator.tree.node.OperatorNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupNode;
import com.norrolix.manager.view.navigator.tree.node.PolicyNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ProfileNode;
import com.norrolix.manager.view.navigator.tree.node.RangeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationGroupNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationTableNode;
import com.norrolix.manager.view.navigator.tree.node.RoleNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablePolicyNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpaceNode;
import com.norrolix.manager.view.navigator.tree.node.TimerNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorOverrideNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.manager.view.navigator.tree.node.UserGroupNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UserPolicyNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.dialog.DeleteDialog;
import com.norrolix.tool.model.ServerConnection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * selectedNodes, cascade, force and defer are not declared here, so they come from DeleteDialog.
 * This class never assigns them; it only reads them and copies force and defer onto scheduler
 * jobs.
 */
public class DropDialog extends DeleteDialog {
	/**
	 * The loops below work on the inherited selectedNodes field rather than on this parameter.
	 */
	public DropDialog(ITreeNode[] selectedNodes) {
		super(selectedNodes);
	}

	/**
	 * The general page is added first and the DDL preview second. That order fixes their indices,
	 * so buildDDL's selectPage(0) on a job option conflict lands on the first page added here.
	 */
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * Six headers: index 0 is blank, followed by name, type, owner schema, status and message.
	 * doGetColumnText must give each index the same meaning, so adding or moving a header here
	 * means changing that switch too.
	 */
	protected String[] getTableColumnNames() {
		return new String[] { "", Messages.getMessage("manager.dialog.drop_dialog.object_name"), // $NON-NLS-1$ //$NON-NLS-2$
				Messages.getMessage("manager.dialog.drop_dialog.object_type"), // $NON-NLS-1$
				Messages.getMessage("manager.dialog.drop_dialog.owner_schema"), // $NON-NLS-1$
				Messages.getMessage("manager.dialog.drop_dialog.status"), // $NON-NLS-1$
				Messages.getMessage("manager.dialog.drop_dialog.message") }; // $NON-NLS-1$
	}

	/**
	 * Inserting the schema column at index 3 shifts the superclass's columns. Indices 1 and 2 pass
	 * through unchanged, 3 is computed locally, and 4 asks the superclass for its index 3. For
	 * example, a status request at columnIndex 4 becomes super.doGetColumnText(element, 3). Index
	 * 0 and index 5 and above yield an empty string from this method.
	 */
	protected Object doGetColumnText(Object element, int columnIndex) {
		// The cast assumes every row element is a tree node; only case 3 uses it directly.
		ITreeNode node = (ITreeNode) element;
		switch (columnIndex) {
		case 1:
		case 2:
			return super.doGetColumnText(element, columnIndex);
		case 3:
			return getObjectSchema(node);
		case 4:
			return super.doGetColumnText(element, 3);
		default:
			return "";
		}
	}

	/**
	 * A server connection is labelled with the localized link text. Any other node climbs while
	 * its parent is a FolderNode, then returns the text of the first parent that is not a folder.
	 * Traced: for a node under folder F whose parent is schema S, the loop moves to F, sees that S
	 * is not a folder, and returns S's text. With a non-folder parent, the direct parent's text is
	 * used. Every non-connection node therefore needs a parent.
	 */
	protected String getObjectType(ITreeNode node) {
		if (node instanceof ServerConnectionNode) {
			return Messages.getMessage("manager.dialog.drop_dialog.link"); // $NON-NLS-1$
		}
		while (node.getParent() instanceof FolderNode) {
			node = node.getParent();
		}
		return node.getParent().getText();
	}

	/**
	 * Resolves the owner schema text from the node object's class. The first seven types are tried
	 * in order, returning as soon as one matches. Triggers report their owner schema rather than a
	 * plain schema. Context indexes and backups carry the name as a string, so no schema object is
	 * read for them. Objects of any class not listed here, such as views or users, show an empty
	 * cell.
	 */
	@SuppressWarnings("deprecation")
	private String getObjectSchema(ITreeNode node) {
		Object nodeObject = node.getNodeObject();
		if (nodeObject instanceof Table) {
			return ((Table) nodeObject).getSchema().getName();
		} else if (nodeObject instanceof Procedure) {
			return ((Procedure) nodeObject).getSchema().getName();
		} else if (nodeObject instanceof Sequence) {
			return ((Sequence) nodeObject).getSchema().getName();
		} else if (nodeObject instanceof com.norrolix.manager.model.Package) {
			return ((com.norrolix.manager.model.Package) nodeObject).getSchema().getName();
		} else if (nodeObject instanceof Trigger) {
			return ((Trigger) nodeObject).getOwnerSchema().getName();
		} else if (nodeObject instanceof ContextIndex) {
			return ((ContextIndex) nodeObject).getSchemaName();
		} else if (nodeObject instanceof Backup) {
			return ((Backup) nodeObject).getSchemaName();
		} else {
			// The remaining types share one null check. Each if may set schema, and a null schema
			// or an unmatched class both end in an empty string.
			Schema schema = null;
			if (nodeObject instanceof Synonym) {
				schema = ((Synonym) nodeObject).getSchema();
			}
			if (nodeObject instanceof PartitionGroup) {
				schema = ((PartitionGroup) nodeObject).getSchema();
			}
			if (nodeObject instanceof UDOperator) {
				schema = ((UDOperator) nodeObject).getSchema();
			}
			if (nodeObject instanceof UDOperatorOverride) {
				// An override has no schema of its own here; it borrows the schema of its parent
				// operator.
				schema = ((UDOperatorOverride) nodeObject).getParent().getSchema();
			}
			if (schema != null) {
				return schema.getName();
			}
			return "";
		}

	}

	/**
	 * Returns true as soon as any selected node is a partition group or a job of the DBMS
	 * scheduler type. Other jobs and other nodes never enable force, and an empty selection
	 * returns false. The same flag is later passed to the partition-group drop and copied onto
	 * scheduler jobs.
	 */
	protected boolean forceEnabled() {
		for (ITreeNode node : selectedNodes) {
			if (node instanceof PartitionGroupNode) {
				return true;
			} else if (node instanceof JobNode) {
				Job job = (Job) node.getNodeObject();
				if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only scheduler-type jobs take the defer flag, so a selection without one returns false. A
	 * mixed selection with a single such job is enough to enable it for the whole dialog.
	 */
	protected boolean deferEnabled() {
		for (ITreeNode node : selectedNodes) {
			if (node instanceof JobNode) {
				Job job = (Job) node.getNodeObject();
				if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	protected boolean cascadeEnabled() {
		for (ITreeNode node : selectedNodes) {
			if (node instanceof SchemaNode || node instanceof TableNode || node instanceof ViewNode
					|| node instanceof ColumnNode || node instanceof KeyNode || node instanceof ConstraintNode
					|| node instanceof RoleNode || node instanceof UserNode || node instanceof UserGroupNode
					|| node instanceof TablePolicyNode || node instanceof DomainNode || node instanceof ClassNode
					|| node instanceof TypeNode || node instanceof BackupNode || node instanceof ProfileNode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops one node's object in the database. It first runs the context session setup, then flags
	 * any affected diagram editors, then dispatches on the node class to exactly one DAO or
	 * service call. A node class with no branch raises ServiceException, so nothing is dropped for
	 * it.
	 */
	protected void deleteNode(ITreeNode node) {
		((NavigatorTreeNode) node).setContextSession();
		// Only diagram nodes can appear in a schema diagram, so only they pay for scanning every
		// editor of every workbench window and page.
		if (node instanceof IDiagramNode) {
			List<SchemaDiagramEditor> editorList = new ArrayList<SchemaDiagramEditor>();
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for (IWorkbenchWindow window : windows) {
				IWorkbenchPage[] pages = window.getPages();
				for (IWorkbenchPage page : pages) {
					IEditorReference[] editorReferences = page.getEditorReferences();
					for (IEditorReference editorReference : editorReferences) {
						// Passing false keeps editors that were never instantiated from being
						// restored. Such references return null, which fails the instanceof test
						// and is skipped.
						IEditorPart editor = editorReference.getEditor(false);
						if (editor instanceof SchemaDiagramEditor) {
							Session diagram_session = ((SchemaDiagramEditor) editor).getSession();
							Session node_session = ((NavigatorTreeNode) node).getSession();
							// Only diagrams opened on the same database instance as the node's
							// session are candidates, so an object id is compared only against
							// diagrams from that instance.
							if (SessionGuard.sessionIsfromSameInstance(diagram_session, node_session)) {
								editorList.add((SchemaDiagramEditor) editor);
							}
						}
					}
				}
			}
			// Matching editors are only flagged through setNeedsRefresh; they are not redrawn
			// here. The flag is set before the drop below, so it stays set whatever the DAO call
			// then does.
			for (SchemaDiagramEditor editor : editorList) {
				com.norrolix.manager.erd.model.Schema schema = editor.getSchema();
				// The cast assumes every diagram node holds a DatabaseObject, whose id is what
				// containsTable matches against the diagram's schema.
				String objectId = ((DatabaseObject) node.getNodeObject()).getId();
				if (schema.containsTable(objectId)) {
					editor.setNeedsRefresh(true);
				}
			}
		}

		// The chain is tested top to bottom and the first match wins, so if one node class ever
		// extends another, the subclass branch must stay above its parent's. Each branch casts the
		// node object to its model type, and a mismatch raises ClassCastException before any
		// database call.
		if (node instanceof SchemaNode) {
			ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
			schemaDao.dropSchema((Schema) node.getNodeObject(), cascade);
		} else if (node instanceof MViewNode) {
			IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
			mvDao.dropMView((MView) node.getNodeObject(), cascade);
		} else if (node instanceof MViewLogNode) {
			IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
			mvDao.dropMViewLog((MViewLog) node.getNodeObject());
		} else if (node instanceof ViewNode) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			viewDao.dropView((View) node.getNodeObject(), cascade);
		} else if (node instanceof TableNode) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			tableDao.dropTable((Table) node.getNodeObject(), cascade);
		} else if (node instanceof ColumnNode) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			tableDao.dropColumn((Column) node.getNodeObject(), cascade);
		} else if (node instanceof ProcedureNode || node instanceof FunctionNode) {
			IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
			procedureDao.dropProcedure((Procedure) node.getNodeObject());
		} else if (node instanceof SequenceNode) {
			ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
			sequenceDao.dropSequence((Sequence) node.getNodeObject());
		} else if (node instanceof SynonymNode) {
			ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
			synonymDao.dropSynonym((Synonym) node.getNodeObject());
		} else if (node instanceof TriggerNode) {
			ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
			triggerDao.dropTrigger((Trigger) node.getNodeObject());
		} else if (node instanceof ContextIndexNode) {
			IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
			contextIndexDao.dropContextIndex((ContextIndex) node.getNodeObject());
		} else if (node instanceof DBLinkNode) {
			IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
			linkDao.dropDbLink((DBLink) node.getNodeObject());

		} else if (node instanceof BackupNode) {
			// The parent node must hold the Backups collection. It is cast here even on the
			// backup2 path, which does not use it.
			Backups bakups = (Backups) node.getParent().getNodeObject();
			// The use_bak2 system property is read on every call and defaults to false;
			// Boolean.valueOf treats only a case-insensitive "true" as true. When it is set, the
			// node object must be a Backupset and the drop takes cascade. Otherwise it must be a
			// Backup and the drop takes the backup directory from the parent collection.
			if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
				IBackup2Dao backup2Dao = DaoFactory.getDao(IBackup2Dao.class);
				backup2Dao.dropBackup((Backupset) node.getNodeObject(), cascade);
			} else {
				IBackupDao backupDao = DaoFactory.getDao(IBackupDao.class);
				backupDao.dropBackup((Backup) node.getNodeObject(), bakups.getBakDir());
			}

		} else if (node instanceof KeyNode) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			tableDao.dropKey((Key) node.getNodeObject(), cascade);
		} else if (node instanceof ConstraintNode) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			tableDao.dropConstraint((Constraint) node.getNodeObject(), cascade);
		} else if (node instanceof IndexNode) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			Index index = (Index) node.getNodeObject();
			tableDao.dropTableIndex(index);
		} else if (node instanceof RoleNode) {
			IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
			Role role = (Role) node.getNodeObject();
			roleDao.dropRole(role, cascade);
		} else if (node instanceof UserNode) {
			IUserDao userDao = DaoFactory.getDao(IUserDao.class);
			User user = (User) node.getNodeObject();
			userDao.dropUser(user, cascade);
		} else if (node instanceof UserGroupNode) {
			IUserGroupDao userGroupDao = DaoFactory.getDao(IUserGroupDao.class);
			UserGroup userGroup = (UserGroup) node.getNodeObject();
			userGroupDao.dropUserGroup(userGroup, cascade);
		} else if (node instanceof TimerNode) {
			ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
			Timer timer = (Timer) node.getNodeObject();
			timerDao.dropTimer(timer);
		} else if (node instanceof AuditRuleNode) {
			IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
			AuditRule rule = (AuditRule) node.getNodeObject();
			auditDao.dropAuditRule(rule);
		} else if (node instanceof AuditSqlSequenceNode) {
			IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
			AuditSqlSequence sqlSeq = (AuditSqlSequence) node.getNodeObject();
			auditDao.dropAuditSqlSequence(sqlSeq);
		} else if (node instanceof PolicyNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropPolicy((Policy) node.getNodeObject());
		} else if (node instanceof LabelNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropLabel((Label) node.getNodeObject());
		} else if (node instanceof LevelNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropLevel((Level) node.getNodeObject());
		} else if (node instanceof RangeNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropRange((Range) node.getNodeObject());
		} else if (node instanceof GroupNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropGroup((Group) node.getNodeObject());
		} else if (node instanceof TablePolicyNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropTablePolicy((TablePolicy) node.getNodeObject(), cascade);
		} else if (node instanceof UserPolicyNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropUserPolicy((UserPolicy) node.getNodeObject());
		} else if (node instanceof ObjectPolicyNode) {
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.dropObjectPolicy((ObjectPolicy) node.getNodeObject());
		} else if (node instanceof PackageNode) {
			IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
			pkgDao.dropPackage((com.norrolix.manager.model.Package) node.getNodeObject(), cascade);
		} else if (node instanceof DomainNode) {
			IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
			domainDao.dropDomain((Domain) node.getNodeObject(), cascade);
		} else if (node instanceof ReplicationGroupNode) {
			// 删除复制组
			IReplicationGroupDao replicationGroupDao = DaoFactory
					.getDao(IReplicationGroupDao.class);
			replicationGroupDao.dropReplicationGroup((ReplicationGroup) node.getNodeObject());
		} else if (node instanceof ReplicationTableNode) {
			// 删除复制表
			IReplicationTableDao replicationTableDao = DaoFactory
					.getDao(IReplicationTableDao.class);
			replicationTableDao.dropReplicationTable((ReplicationTable) node.getNodeObject());
		} else if (node instanceof ReplicationSchemaNode) {
			// 删除复制模式
			IReplicationSchemaDao replicationSchemaDao = DaoFactory
					.getDao(IReplicationSchemaDao.class);
			replicationSchemaDao.dropReplicationSchema((ReplicationSchema) node.getNodeObject());
		} else if (node instanceof ReplicationDatabaseNode) {
			// 删除复制库
			IReplicationDatabaseDao replicationDatabaseDao = DaoFactory
					.getDao(IReplicationDatabaseDao.class);
			replicationDatabaseDao.dropReplicationDatabase((ReplicationDatabase) node.getNodeObject());
		} else if (node instanceof ReplicationNode) {
			// 删除复制
			IReplicationDao replicationDao = DaoFactory.getDao(IReplicationDao.class);
			replicationDao.dropReplication((Replication) node.getNodeObject());
		}

		// 作业，告警，操作员，数据监视相关操作
		else if (node instanceof JobNode) {
			IAgentService agentService = ServiceLocator.getService(IAgentService.class);
			Job job = (Job) node.getNodeObject();
			if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
				job.setForce(force);
				job.setDefer(defer);
			}
			agentService.dropJob(job);

		} else if (node instanceof AlertNode) {
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			agentDao.dropAlert((Alert) node.getNodeObject());
		} else if (node instanceof OperatorNode) {
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			agentDao.dropOperator((Operator) node.getNodeObject());
		} else if (node instanceof DWGroupNode) {
			IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
			dwDao.dropGroup((DWGroup) node.getNodeObject());
		} else if (node instanceof DWInstanceNode) {
			IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
			dwDao.dropInstance((DWInstance) node.getNodeObject());
		} else if (node instanceof TableSpaceNode) {
			ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
			tsDao.dropTableSpace((TableSpace) node.getNodeObject());
		} else if (node instanceof HugeTableSpaceNode) {
			ITableSpaceDao htsDao = DaoFactory.getDao(ITableSpaceDao.class);
			htsDao.dropHugeTableSpace((HugeTableSpace) node.getNodeObject());
		} else if (node instanceof AliasNode) {
			IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
			aliasDao.dropAlias((Alias) node.getNodeObject());
		} else if (node instanceof TypeNode) {
			ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
			typeDao.dropType((Type) node.getNodeObject(), cascade);
		} else if (node instanceof DirectoryNode) {
			IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
			dirDao.dropDirectory((Directory) node.getNodeObject());
		} else if (node instanceof ContextNode) {
			IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
			contextDao.dropContext((Context) node.getNodeObject());
		} else if (node instanceof ServerConnectionNode) {
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode) node;
			ServerConnection serverConnection = (ServerConnection) node.getNodeObject();
			Session session = serverConnectionNode.getSession();
			if (session != null) {
				// A connection that never opened a session has a null one, so it is only removed
				// from the list.
				session.close();
			}
			if (!serverConnection.tempory) {
				IServerConnectionService serverConnectionService = ServiceLocator
						.getService(IServerConnectionService.class);
				List<ServerConnection> connections = serverConnectionService.getConnections();
				// Only the first connection with a matching id is removed. The break leaves the
				// loop right after the removal, because continuing a for-each over a list just
				// changed by remove risks a ConcurrentModificationException.
				for (ServerConnection conn : connections) {
					if (StringUtil.equals(conn.id, serverConnection.id)) {
						connections.remove(conn);
						break;
					}
				}
				// The list returned by getConnections is edited in place and passed back to
				// saveConnections. It is saved even when no id matched.
				serverConnectionService.saveConnections(connections);
			}
		} else if (node instanceof PartitionGroupNode) {
			// 分区组操作
			IPartitionGroupDao pgDao = DaoFactory.getDao(IPartitionGroupDao.class);
			// Partition groups take the force flag, not cascade, which is why forceEnabled treats
			// them like scheduler jobs.
			pgDao.dropPartitionGroup((PartitionGroup) node.getNodeObject(), force);
		} else if (node instanceof ProfileNode) {
			IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
			profileDao.dropProfile((Profile) node.getNodeObject(), cascade);
		} else if (node instanceof UDOperatorNode) {
			// UD操作符操作
			IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
			udOperatorDao.dropUDOperator((UDOperator) node.getNodeObject());
		} else if (node instanceof UDOperatorOverrideNode) {
			// UD操作符改写操作
			IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
			udOperatorDao.dropUDOperatorOverride((UDOperatorOverride) node.getNodeObject());
		} else {
			// Reached for any node class without a branch above; the message key is the same one
			// buildDDL uses.
			throw new ServiceException(Messages.getMessage("manager.dialog.drop_dialog.invalid_object")); // $NON-NLS-1$
		}
	}

	/**
	 * Runs on the SWT display thread through syncExec, so the calling thread waits until the
	 * refresh finishes. For each deleted UD operator or override, it climbs the parents to the
	 * nearest UDOperatorsNode and refreshes that node. Other node types are skipped.
	 */
	protected void afterDeleted(final List<ITreeNode> deletedNodes) {
		this.getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				for (ITreeNode node : deletedNodes) {
					if (node instanceof UDOperatorNode || node instanceof UDOperatorOverrideNode) {
						// Reassigning the loop variable changes only this local copy, not the
						// iteration over deletedNodes. Every such node needs a UDOperatorsNode
						// ancestor for the climb to stop. Two deleted operators under one folder
						// refresh that folder twice.
						while (!(node instanceof UDOperatorsNode)) {
							node = node.getParent();
						}
						((UDOperatorsNode) node).refresh();
					}
				}
			}
		});
	}

	/**
	 * Builds the script shown on the DDL page. For each selected node, in selection order, it
	 * appends that node's drop statements followed by two line separators. It dispatches in the
	 * same order as deleteNode and throws the same ServiceException, so an unsupported node fails
	 * in the preview as it would in the drop. It also writes force and defer onto scheduler jobs.
	 * An empty selection returns an empty string.
	 */
	@SuppressWarnings("deprecation")
	protected String buildDDL() {
		StringBuilder ddlSql = new StringBuilder();
		for (ITreeNode node : selectedNodes) {
			// Schemas, materialized views, views, tables, columns, backup sets, keys, constraints,
			// roles, users, user groups, table policies, packages, domains, types and profiles
			// receive the cascade flag here, exactly as in the matching deleteNode calls.
			if (node instanceof SchemaNode) {
				ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
				ddlSql.append(schemaDao.buildDropDDL((Schema) node.getNodeObject(), cascade));
			} else if (node instanceof MViewNode) {
				IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
				ddlSql.append(mvDao.buildMViewDropDDL((MView) node.getNodeObject(), cascade));
			} else if (node instanceof MViewLogNode) {
				IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
				ddlSql.append(mvDao.buildMViewLogDropDDL((MViewLog) node.getNodeObject()));
			} else if (node instanceof ViewNode) {
				IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
				ddlSql.append(viewDao.buildDropDDL((View) node.getNodeObject(), cascade));
			} else if (node instanceof TableNode) {
				ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
				ddlSql.append(tableDao.buildDropDDL((Table) node.getNodeObject(), cascade));
			} else if (node instanceof ColumnNode) {
				ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
				ddlSql.append(tableDao.buildColumnDropDDL((Column) node.getNodeObject(), cascade));
			} else if (node instanceof ProcedureNode || node instanceof FunctionNode) {
				IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
				ddlSql.append(procedureDao.buildDropDDL((Procedure) node.getNodeObject()));
			} else if (node instanceof SequenceNode) {
				ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
				ddlSql.append(sequenceDao.buildDropDDL((Sequence) node.getNodeObject()));
			} else if (node instanceof SynonymNode) {
				ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
				ddlSql.append(synonymDao.buildDropDDL((Synonym) node.getNodeObject()));
			} else if (node instanceof TriggerNode) {
				ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
				ddlSql.append(triggerDao.buildDropDDL((Trigger) node.getNodeObject()));
			} else if (node instanceof ContextIndexNode) {
				IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
				ddlSql.append(contextIndexDao.buildDropDDL((ContextIndex) node.getNodeObject()));
			} else if (node instanceof DBLinkNode) {
				IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
				ddlSql.append(linkDao.buildDbLinkDropDDL((DBLink) node.getNodeObject()));
			} else if (node instanceof BackupNode) {
				if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
					IBackup2Dao backup2Dao = DaoFactory.getDao(IBackup2Dao.class);
					ddlSql.append(backup2Dao.buildDropDDL((Backupset) node.getNodeObject(), cascade));
				}

			} else if (node instanceof KeyNode) {
				ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
				ddlSql.append(tableDao.buildKeyDropDDL((Key) node.getNodeObject(), cascade));
			} else if (node instanceof ConstraintNode) {
				ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
				ddlSql.append(tableDao.buildConstraintDropDDL((Constraint) node.getNodeObject(), cascade));
			} else if (node instanceof IndexNode) {
				ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
				Index index = (Index) node.getNodeObject();
				ddlSql.append(tableDao.buildTableIndexDeleteDDL(index));
			} else if (node instanceof RoleNode) {
				IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
				Role role = (Role) node.getNodeObject();
				ddlSql.append(roleDao.buildDropDDL(role, cascade));
			} else if (node instanceof UserNode) {
				IUserDao userDao = DaoFactory.getDao(IUserDao.class);
				User user = (User) node.getNodeObject();
				ddlSql.append(userDao.buildDropDDL(user, cascade));
			} else if (node instanceof UserGroupNode) {
				IUserGroupDao userGroupDao = DaoFactory.getDao(IUserGroupDao.class);
				UserGroup userGroup = (UserGroup) node.getNodeObject();
				ddlSql.append(userGroupDao.buildDropUserGroupDDL(userGroup, cascade));
			} else if (node instanceof TimerNode) {
				ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
				Timer timer = (Timer) node.getNodeObject();
				ddlSql.append(timerDao.buildDropDDL(timer));
			} else if (node instanceof AuditRuleNode) {
				IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
				AuditRule rule = (AuditRule) node.getNodeObject();
				ddlSql.append(auditDao.buildAuditRuleDropDDL(rule));
			} else if (node instanceof AuditSqlSequenceNode) {
				IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
				AuditSqlSequence sqlSeq = (AuditSqlSequence) node.getNodeObject();
				ddlSql.append(auditDao.buildAuditSqlSequenceDropDDL(sqlSeq));
			} else if (node instanceof PolicyNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildPolicyDropDDL((Policy) node.getNodeObject()));
			} else if (node instanceof LabelNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildLabelDropDDL((Label) node.getNodeObject()));
			} else if (node instanceof LevelNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildLevelDropDDL((Level) node.getNodeObject()));
			} else if (node instanceof RangeNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildRangeDropDDL((Range) node.getNodeObject()));
			} else if (node instanceof GroupNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildGroupDropDDL((Group) node.getNodeObject()));
			} else if (node instanceof TablePolicyNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildTablePolicyDropDDL((TablePolicy) node.getNodeObject(), cascade));
			} else if (node instanceof UserPolicyNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildUserPolicyDropDDL((UserPolicy) node.getNodeObject()));
			} else if (node instanceof ObjectPolicyNode) {
				IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
				ddlSql.append(policyDao.buildObjectPolicyDropDDL((ObjectPolicy) node.getNodeObject()));
			} else if (node instanceof PackageNode) {
				IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
				ddlSql.append(pkgDao.buildDropDDL((com.norrolix.manager.model.Package) node.getNodeObject(), cascade));
			} else if (node instanceof DomainNode) {
				IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
				ddlSql.append(domainDao.buildDomainDropDDL((Domain) node.getNodeObject(), cascade));
			} else if (node instanceof ReplicationGroupNode) {
				// 删除复制组
				IReplicationGroupDao replcaitonGroupDao = DaoFactory
						.getDao(IReplicationGroupDao.class);
				ddlSql.append(replcaitonGroupDao.buildReplicationGroupDropDDL((ReplicationGroup) node.getNodeObject()));
			} else if (node instanceof ReplicationTableNode) {
				// 删除复制表
				IReplicationTableDao replicationTableDao = DaoFactory
						.getDao(IReplicationTableDao.class);
				// Replication DAOs return a list of statements, and each is followed by one
				// separator. The continue then skips the two trailing separators at the bottom of
				// the loop. A replication table adds nothing more, so statements a and b give a,
				// separator, b, separator.
				List<String> sqls = replicationTableDao.buildDropDDL((ReplicationTable) node.getNodeObject());
				for (String str : sqls) {
					ddlSql.append(str);
					ddlSql.append(StringUtil.LINE_SEPARATOR);
				}
				continue;
			} else if (node instanceof ReplicationSchemaNode) {
				// 删除复制模式
				IReplicationSchemaDao replicationSchemaDao = DaoFactory
						.getDao(IReplicationSchemaDao.class);
				// Unlike tables, replication schemas add one extra separator before continuing.
				// Statements s1 and s2 give s1, separator, s2, separator, separator. The database
				// and replication branches below do the same.
				List<String> sqls = replicationSchemaDao.buildDropDDL((ReplicationSchema) node.getNodeObject());
				for (String str : sqls) {
					ddlSql.append(str);
					ddlSql.append(StringUtil.LINE_SEPARATOR);
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR);
				continue;
			} else if (node instanceof ReplicationDatabaseNode) {
				// 删除复制库
				IReplicationDatabaseDao replicationDatabaseDao = DaoFactory
						.getDao(IReplicationDatabaseDao.class);
				List<String> sqls = replicationDatabaseDao.buildDropDDL((ReplicationDatabase) node.getNodeObject());
				for (String str : sqls) {
					ddlSql.append(str);
					ddlSql.append(StringUtil.LINE_SEPARATOR);
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR);
				continue;
			} else if (node instanceof ReplicationNode) {
				// 删除复制
				IReplicationDao replicationDao = DaoFactory.getDao(IReplicationDao.class);
				List<String> sqls = replicationDao.buildDropDDL((Replication) node.getNodeObject());
				for (String str : sqls) {
					ddlSql.append(str);
					ddlSql.append(StringUtil.LINE_SEPARATOR);
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR);
				continue;
			}

			// 作业，告警，操作员，数据监视相关操作
			else if (node instanceof JobNode) {
				// The agent service, not a DAO, builds this DDL, which matches deleteNode dropping
				// jobs through the same service.
				IAgentService agentService = ServiceLocator.getService(IAgentService.class);
				Job job = (Job) node.getNodeObject();
				if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
					// Force and defer cannot be combined for a scheduler job. The dialog switches
					// to page 0 and throws, so the text built so far is discarded and no script is
					// returned. The check runs only when such a job is among the selection.
					if (force && defer) {
						this.selectPage(0);
						throw new ServiceException(Messages.getMessage("manager.dialog.drop_dialog.job_force_defer")); // $NON-NLS-1$
					}
					// These setters change the job model itself, so the chosen flags stay on it
					// after the preview. deleteNode sets them again before dropping.
					job.setForce(force);
					job.setDefer(defer);
				}

				ddlSql.append(agentService.buildJobDropDDL(job));
			} else if (node instanceof AlertNode) {
				IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
				ddlSql.append(agentDao.buildAlertDropDDL((Alert) node.getNodeObject()));
			} else if (node instanceof OperatorNode) {
				IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
				ddlSql.append(agentDao.buildOperatorDropDDL((Operator) node.getNodeObject()));
			} else if (node instanceof DWGroupNode) {
				IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
				ddlSql.append(dwDao.buildGroupDropDDL((DWGroup) node.getNodeObject()));
			} else if (node instanceof DWInstanceNode) {
				IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
				ddlSql.append(dwDao.buildInstanceDropDDL((DWInstance) node.getNodeObject()));
			} else if (node instanceof TableSpaceNode) {
				ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
				ddlSql.append(tsDao.buildTableSpaceDropDDL((TableSpace) node.getNodeObject()));
			} else if (node instanceof HugeTableSpaceNode) {
				ITableSpaceDao htsDao = DaoFactory.getDao(ITableSpaceDao.class);
				ddlSql.append(htsDao.buildHugeTableSpaceDropDDL((HugeTableSpace) node.getNodeObject()));
			} else if (node instanceof AliasNode) {
				IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
				ddlSql.append(aliasDao.buildAliasDropDDL((Alias) node.getNodeObject()));
			} else if (node instanceof TypeNode) {
				ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
				ddlSql.append(typeDao.buildDropDDL((Type) node.getNodeObject(), cascade));
			} else if (node instanceof DirectoryNode) {
				IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
				ddlSql.append(dirDao.buildDirectoryDropDDL((Directory) node.getNodeObject()));
			} else if (node instanceof ContextNode) {
				IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
				ddlSql.append(contextDao.buildContextDropDDL((Context) node.getNodeObject()));
			} else if (node instanceof ServerConnectionNode) {
				// A connection has no DDL; deleteNode closes its session and removes it from the
				// stored connections once the drop is confirmed.
			} else if (node instanceof PartitionGroupNode) {
				IPartitionGroupDao pgDao = DaoFactory.getDao(IPartitionGroupDao.class);
				// As in deleteNode, partition groups take force rather than cascade.
				ddlSql.append(pgDao.buildDropDDL(((PartitionGroup) node.getNodeObject()), force));
			} else if (node instanceof ProfileNode) {
				IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
				ddlSql.append(profileDao.buildDropProfileDDL(((Profile) node.getNodeObject()), cascade));
			} else if (node instanceof UDOperatorNode) {
				// UD操作符DDL
				IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
				// Each operator statement is followed by two SystemUtil separators, and the loop
				// end adds two StringUtil ones after the last. With one statement s, that gives s
				// followed by four separators.
				for (String sql : udOperatorDao.buildDropDDL(((UDOperator) node.getNodeObject()))) {
					ddlSql.append(sql);
					ddlSql.append(SystemUtil.LINE_SEPARATOR);
					ddlSql.append(SystemUtil.LINE_SEPARATOR);
				}
			} else if (node instanceof UDOperatorOverrideNode) {
				// UD操作符改写DDL
				IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
				// An override yields a single statement, with the same two SystemUtil separators
				// placed before the common pair.
				ddlSql.append(udOperatorDao.buildDropOverrideDDL(((UDOperatorOverride) node.getNodeObject())));
				ddlSql.append(SystemUtil.LINE_SEPARATOR);
				ddlSql.append(SystemUtil.LINE_SEPARATOR);
			} else {
				throw new ServiceException(Messages.getMessage("manager.dialog.drop_dialog.invalid_object")); // $NON-NLS-1$
			}
			// Every branch that does not continue ends here, including the server connection and
			// legacy backup cases that appended nothing, so each such node is followed by two
			// separators.
			ddlSql.append(StringUtil.LINE_SEPARATOR);
			ddlSql.append(StringUtil.LINE_SEPARATOR);
		}

		// Nothing here executes the statements; the actual drops happen one node at a time in
		// deleteNode.
		return ddlSql.toString();
	}
}
