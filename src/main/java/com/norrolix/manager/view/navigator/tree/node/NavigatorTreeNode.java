/*
 * Base class for navigator tree nodes. It shares a database session down the tree and wraps child
 * and property loading with session setup, error reporting and recovery. A node takes its parent's
 * session at construction, or the context's current session if it has none. addChild then hands
 * the parent's session to each child. loadChildren and loadProperty make this session current, run
 * the subclass hooks either directly or in a progress dialog, and on failure show the error. After
 * the error they refresh the node if the session's connect time changed, or else collapse a server
 * connection node. getMultiActions derives the multi-selection menu from the single-selection one.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.ExportScriptAction;
import com.norrolix.manager.view.navigator.tree.action.PropertyAction;
import com.norrolix.manager.view.navigator.tree.action.RefreshAction;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;

public class NavigatorTreeNode extends ResourceNode implements ISessionProvider {

	/**
	 * Action instances shared by subclass menus, created once per node.
	 */
	protected DropAction dropAction = new DropAction(this);

	protected RefreshAction refreshAction = new RefreshAction();

	protected PropertyAction propertyAction = new PropertyAction(this);

	private Session session;

	private boolean ignoreException = false;

	public NavigatorTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
		if (parent != null) {
			// The parent must be a NavigatorTreeNode, or this cast throws ClassCastException.
			session = ((NavigatorTreeNode) parent).getSession();
		} else {
			session = SessionContext.currentSession();
		}
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	public TreeViewer getOwnerTreeViewerEx() {
		ITreeNode root = getRoot();
		// A ResourceNode root supplies its viewer, and any other root supplies its tree.
		Object tree = root instanceof ResourceNode ? ((ResourceNode) root).getViewer() : root.getTree();
		// If neither is set, the root's node object itself is taken as the TreeViewer.
		return tree != null ? (TreeViewer) tree : (TreeViewer) root.getNodeObject();
	}

	protected boolean showBussyDialog() {
		// With false, the load hooks run directly in the calling code, with no progress dialog.
		return false;
	}

	protected final void loadChildren() {
		// Makes this node's session the current one before any hook runs.
		setContextSession();
		// A node added before the first load (a new object under an unexpanded folder) is loaded again with the rest.
		removeChildren();
		try {
			if (!showBussyDialog()) {
				if (ManagerPreference.isNavigatorLoadBatch()) {
					// The batch-loading preference is read on every load, so changing it affects
					// the next expansion.
					doLoadChildrenPaged();
				} else {
					doLoadChildren();
				}
			} else {
				ProgressDialog.Task task = new ProgressDialog.Task() {
					@Override
					public void run() {
						// The session is set again inside the task, so it is current wherever
						// ProgressDialog runs the task body.
						setContextSession();
						if (ManagerPreference.isNavigatorLoadBatch()) {
							doLoadChildrenPaged();
						} else {
							doLoadChildren();
						}
					}

					@Override
					public String getTitle() {
						return Messages.getMessage("manager.view.navigator.tree.node.navigator_tree_node.get_sub_node");
					}

					@Override
					public String getName() {
						return getTitle() + "...";
					}

					@Override
					public boolean isCancelable() {
						return false;
					}
				};
				ProgressDialog.runWithProgress(getOwnerTreeViewerEx().getTree().getShell(), task);
			}
		} catch (Exception ex) {
			// Connect times are taken before and after the error dialog. Example: 100 before and
			// 130 after means the session reconnected, so the node reloads; 100 and 100 leaves the
			// node as it is, apart from collapsing a server connection node.
			long time1 = getSession().getConnectTime();
			Shell shell = WorkbenchManager.getActiveShell();
			ExceptionDialog.showException(shell, ex.getMessage(), ex);
			long time2 = getSession().getConnectTime();
			if (time2 > time1) {
				refresh();
			} else if (this instanceof ServerConnectionNode) {
				getOwnerTreeViewer().collapse(this);
			}
		}
	}

	protected void doLoadChildren() {
	}

	protected void doLoadChildrenPaged() {
		// By default, paged loading is the same as plain loading; folders with many entries
		// override it.
		doLoadChildren();
	}

	@Override
	public void addChild(ITreeNode child) {
		super.addChild(child);
		((NavigatorTreeNode) child).setSession(session);
	}

	public void setSession(Session session) {
		this.session = session;
		setContextSession();
	}

	public void setContextSession() {
		SessionContext.setCurrentSession(getSession());
	}

	@Override
	public Session getSession() {
		return session;
	}

	public int getUserType() {
		// The user type codes come from the session metadata; MViewsNode maps 0 to 3 to its role
		// menus.
		return session.getSessionMetaData().getUserType();
	}

	public boolean isPrivFlag() {
		return session.getSessionMetaData().isPrivFlag();
	}

	public String getUserName() {
		return session.getUserName();
	}

	public int getServerSeries() {
		return session.getServerSeries();
	}

	public boolean isIgnoreException() {
		return ignoreException;
	}

	public void setIgnoreException(boolean ignoreException) {
		this.ignoreException = ignoreException;
	}

	/**
	 * Does nothing by default; MoreNode overrides it to load the next page.
	 */
	public void property() {
	}

	protected final void loadProperty() {
		setContextSession();
		try {
			if (!showBussyDialog()) {
				doLoadProperty();
			} else {
				ProgressDialog.Task task = new ProgressDialog.Task() {
					@Override
					public void run() {
						setContextSession();
						doLoadProperty();
					}

					@Override
					public String getTitle() {
						return Messages.getMessage("manager.view.navigator.tree.node.navigator_tree_node.get_info");
					}

					@Override
					public String getName() {
						return getTitle() + "...";
					}

					@Override
					public boolean isCancelable() {
						return false;
					}
				};
				ProgressDialog.runWithProgress(getOwnerTreeViewerEx().getTree().getShell(), task);
			}
		} catch (Exception ex) {
			long time1 = getSession().getConnectTime();
			Shell shell = WorkbenchManager.getActiveShell();
			ExceptionDialog.showException(shell, ex.getMessage(), ex);
			long time2 = getSession().getConnectTime();
			if (time2 > time1) {
				refresh();
			} else if (this instanceof ServerConnectionNode) {
				getOwnerTreeViewer().collapse(this);
			}
		}
	}

	protected void doLoadProperty() {
	}

	/**
	 * 多选action
	 */
	public IAction[] getMultiActions() {
		// Only drop, compile and export-script actions are kept, in their single-selection order;
		// a null single-action array gives an empty array.
		List<IAction> actionList = new ArrayList<IAction>();
		IAction[] actions = getSingleActions();
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof DropAction) {
					actionList.add(action);
				} else if (action instanceof CompileAction) {
					actionList.add(action);
				} else if (action instanceof ExportScriptAction) {
					actionList.add(action);
				}
			}
		}
		return actionList.toArray(new IAction[0]);
	}

	@Override
	public void refresh() {
		// A diagram node with no parent skips the refresh entirely.
		if (this instanceof IDiagramNode && parent == null) {
			return;
		}
		super.refresh();
	}
}
