/*
 * Provides the navigator tree for server connections and the objects under them, showing status
 * and colour for the selected node's environment. The constructor wires help and a hover tooltip.
 * Once startStatusListener is called, each settled selection rewrites the status line and
 * recolours the parent composite for production or development. canExpand decides whether a node
 * may open: it may open a connect dialog, run a modify action or show a property page instead.
 * addNode inserts new children so that a trailing MoreNode stays last.
 */
package com.norrolix.manager.view.navigator.tree;

import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.TreeViewHoverInformationControlManager;
import com.norrolix.manager.view.navigator.tree.node.MoreNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.util.Locale;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 层次导航TreeViewer树
 */
public class NavigatorTreeViewer extends ResourceViewer{
	/**
	 * Kept so the selection listener can recolour this composite and dialogs can borrow its shell.
	 */
	private Composite parent = null;
	
	public NavigatorTreeViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
		this.parent = parent;
		
		WorkbenchManager.setHelp(this.getControl(), "com.norrolix.manager.DatabaseNavigator");
		TreeViewHoverInformationControlManager informationControlManager = new TreeViewHoverInformationControlManager(this);
		// Hover pop-ups are limited to 200 by 100.
		informationControlManager.setSizeConstraints(200, 100, false, true);
   		informationControlManager.install(this.getControl());
	}
	
	/**
	 * Id of the view whose status line the selection listener writes to; subclasses may point it
	 * elsewhere.
	 */
	protected String getStatusViewId() {
		return "com.norrolix.manager.view.navigator.DatabaseNavigator";
	}

	/**
	 * 注册数据库导航树上Listener
	 */
	public void startStatusListener() {
		// Until this is called, selection changes leave the status line and background alone; the
		// post-selection variant fires only after the selection has settled.
		this.addPostSelectionChangedListener(this.listener);
	}

	private final ISelectionChangedListener listener = new ISelectionChangedListener() {
		// Holds the last text shown, so selecting a non-connection node that has no session shows
		// the previous text again, with the development styling.
		private String message = "";
		public void selectionChanged(SelectionChangedEvent event) {
			boolean productEnv = false;
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Session session = null;
			if(selection.isEmpty()) {
				message = "";
			} else {
				// Only the first selected element counts, and every element of this tree is
				// assumed to be a NavigatorTreeNode.
				NavigatorTreeNode node = (NavigatorTreeNode) selection.getFirstElement();
				session = node.getSession();
				if(node instanceof ServerConnectionNode) {
					ServerConnection connection = (ServerConnection)node.getNodeObject();
					// A live session reports its own status. Otherwise the text is built from the
					// connection's host, port and user, and the production flag comes from the
					// saved connection settings.
					if(session != null && session.isConnect()){
						message = session.getStatusMsg();
						productEnv=session.isProductEnvironment();
					}else{
						message = Session.getStatusMsg(connection.host, connection.port, connection.userName, 0,
								"", false,"");
						productEnv=connection.productEnvironment;
					}
				} else if(session != null) {
					message = session.getStatusMsg();
					productEnv = session.isProductEnvironment();
				}
			}
			// The default locale picks the language suffix of the status image file name.
			Locale installLocal=Locale.getDefault();
			IStatusLineManager statusline = WorkbenchManager.getView(getStatusViewId()).getViewSite().getActionBars().getStatusLineManager();

			// Production puts the message in the error slot with the production image, and paints
			// the background with the colour from the preference.
			if(productEnv){//生产环境
				statusline.setErrorMessage(ImageFactory.getImage(Images.SESSION_TYPE_PRO_PREFIX+"_"+SystemUtil.getLanguagePostfixName(installLocal)+".png"), message);
				SWTUtility.setCompositeBackGround(parent,new Color(parent.getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));
			}else{//开发环境
				// The error slot is cleared first because an error message would hide the normal
				// message set next.
				statusline.setErrorMessage(null);
				statusline.setMessage(ImageFactory.getImage(Images.SESSION_TYPE_DEV_PREFIX+"_"+SystemUtil.getLanguagePostfixName(installLocal)+".png"), message);
				SWTUtility.setCompositeBackGround(parent);
			}
		}
	};
	
	/**
	 * Any sorter is ignored, so children keep the order they were added in, which addNode relies
	 * on to keep MoreNode last.
	 */
	public void setSorter(ViewerSorter sorter) {
		//do nothing, can not support the sorter
	}
	
	/**
	 * Returns true when the current call runs inside SWT's TreeDropTargetEffect, found by scanning
	 * the stack for that class name. That effect expands nodes while a drag hovers over them.
	 */
	private boolean dnding() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for(StackTraceElement element : stack) {
			if(StringUtil.equals(element.getClassName(), "org.eclipse.swt.dnd.TreeDropTargetEffect"))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true to allow the expansion and false to veto it; a veto may still run an action or
	 * open a page as a side effect.
	 */
	protected boolean canExpand(Object element, boolean isDoubleClick) {
		ITreeNode treeNode = (ITreeNode) element;

		// 打开会话
		if (treeNode instanceof ServerConnectionNode) {
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode) treeNode;
			// A node that already has a session expands without asking.
			if (serverConnectionNode.getSession() != null) {
				return true;
			}

			// A drag hovering over a connection must not pop up a login dialog.
			if (dnding()) {
				return false;
			}

			ServerConnection connection = (ServerConnection) serverConnectionNode.getNodeObject();
			// The new session is attached to the node only when the dialog ends with OK;
			// cancelling leaves the node without a session and closed.
			Session session = connection.generateSession();

			ConnectDialog dialog = new ConnectDialog(this.parent.getShell(), session, false, connection.tempory, true, true);
			int ret = dialog.open();
			if (ret != Window.OK) {// 不可展开
				return false;
			} else {
				serverConnectionNode.setSession(session);
				serverConnectionNode.getOwnerTreeViewer().setSelectionNode(serverConnectionNode);
				serverConnectionNode.refresh();
			}
			return true;
		} else if (treeNode instanceof NavigatorTreeNode) {
			NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode) treeNode;
			IAction[] actions = navigatorTreeNode.getSingleActions();
			// When the preference turns off double-click expansion, the first enabled action whose
			// class name ends in "ModifyAction" runs and the node stays closed. Without such an
			// action, expansion continues to the checks below.
			if (isDoubleClick && !ManagerPreference.isDoubleClickExpand()) {
				for (IAction action : actions) {
					if (action != null && action.getClass().getName().endsWith("ModifyAction") && action.isEnabled()) {
						action.run();
						return false;
					}
				}
			}
			// A leaf never expands: opening it runs the same kind of modify action, or else shows
			// the property page. A failure shows an error dialog and restores the normal cursor.
			if(!treeNode.hasChildren()){
				try{					
					for (IAction action : actions) {
						if (action != null && action.getClass().getName().endsWith("ModifyAction") && action.isEnabled()) {
							action.run();
							return false;
						}
					}
					//双击无节点无修改功能显示属性页面
					((NavigatorTreeNode)treeNode).property();
					return false;
				}catch(Exception e){
					ExceptionDialog.showException(this.parent.getShell(), Messages.getMessage("manager.view.navigator.tree.action.property_action.property_get_fail"), e);
					SWTUtility.showNormalCursor();
				}
				return false;
			}
		}
		// Nodes that have children and are not connection nodes, and any other node types, expand
		// normally.
		return true;
	}
	
	/**
	 * A parent that is not an AbstractTreeNode is handled by the superclass. Nothing is added once
	 * the tree's shell is gone.
	 */
	@Override
	public void addNode(ITreeNode treeNode) {
		ITreeNode parent = treeNode.getParent();
		if (parent instanceof AbstractTreeNode) {
			Shell shell = this.getTree().getShell();
			if (shell == null || shell.isDisposed()) {
				return;
			}
			// For a loaded parent, a trailing MoreNode is taken out of the model and the viewer,
			// the new node is appended and selected, and then MoreNode is put back. For example,
			// [A, B, More] becomes [A, B, New, More] rather than [A, B, More, New].
			if (((AbstractTreeNode) parent).isLoaded()) {
				boolean hasMore = false;
				ITreeNode[] children = parent.getChildren();
				if (children != null && children.length > 0 && children[children.length - 1] instanceof MoreNode) {
					parent.removeChild(children[children.length - 1]);
					super.remove(parent, new Object[] { children[children.length - 1] });
					hasMore = true;
				}
				parent.addChild(treeNode);
				super.add(parent, treeNode);
				this.setSelectionNode(treeNode);
				if (hasMore) {
					parent.addChild(children[children.length - 1]);
					super.add(parent, children[children.length - 1]);
				}
			} else {
				// An unloaded parent has no MoreNode to preserve, so the node is simply appended
				// and selected.
				parent.addChild(treeNode);
				super.add(parent, treeNode);
				this.setSelectionNode(treeNode);
			}
		} else {
			super.addNode(treeNode);
		}
	}
	
}
