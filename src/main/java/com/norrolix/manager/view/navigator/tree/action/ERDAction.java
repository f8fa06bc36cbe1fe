/*
 * Builds an entity-relationship diagram input from navigator nodes and opens it in the schema
 * diagram editor. doRun first settles which nodes to show: a multi-selection, a single diagram
 * node, or a folder. generateErdEditorInput then dispatches to one of three builders. Each builder
 * sets the current session from the nodes and fills a Schema with tables made by TableFactory. The
 * previous session is restored if building or opening fails, and SessionGuard.opening is raised
 * only while that work runs. Instances come only from createErdAction, which yields a separator
 * instead when ERD is disabled.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.erd.editor.input.SchemaEditorInput;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.erd.utils.DependencyAdder;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ERDFolderNode;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ERDAction extends TreeNodeAction
{
	/**
	 * Largest number of diagram nodes a folder diagram takes; extra nodes are dropped, and a
	 * warning names this number.
	 */
	public static final int OBJECT_LIMIT = 900;
	/**
	 * Nodes to diagram together; when non-null, this array takes precedence over treeNode in
	 * generateErdEditorInput.
	 */
	ITreeNode multiNodes[];

	/**
	 * Private, so every instance is built through createErdAction.
	 */
	private ERDAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.erd_action.view_erd_diagram"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAYOUT));
	}
	@Override
	protected void doRun() throws Exception
	{
		// With no bound node, the selection of the active part's viewer is used instead, or the
		// database navigator's selection when that part has no viewer.
		if (treeNode == null)
		{
			IWorkbenchPart workbenchPart = WorkbenchManager.getActivePart();
			if (workbenchPart == null)
				return;
			NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) workbenchPart.getAdapter(Viewer.class);
			if (treeViewer == null)
			{
				DatabaseNavigator dbNavigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
				if (dbNavigator != null)
					treeViewer = (NavigatorTreeViewer) dbNavigator.getCommonViewer();
			}
			if (treeViewer == null)
				return;
			multiNodes = treeViewer.getSelectionNodes();
		}
		// A node bound by a multi-selection menu stands for the whole selection it is part of.
		else if (treeNode instanceof NavigatorTreeNode && ((NavigatorTreeNode) treeNode).getOwnerTreeViewer() != null)
		{
			ITreeNode[] selected = ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().getSelectionNodes();
			// Example: with three tables selected and the action bound to one of them, all three
			// are diagrammed; with only that one selected, or with a selection that excludes it,
			// multiNodes is null and the bound node alone is used.
			multiNodes = selected.length > 1 && Arrays.asList(selected).contains(treeNode) ? selected : null;
		}
		// Saved so that a failure does not leave the current session switched to the session the
		// builders set for the nodes.
		Session previousSession = SessionContext.currentSession();
		SessionGuard.opening = true;
		try
		{
			IEditorInput input = generateErdEditorInput();
			WorkbenchManager.openEditor(input, "com.norrolix.manager.erd.editor.SchemaDiagramEditor", true);
		}
		catch (Exception e)
		{
			SessionContext.setCurrentSession(previousSession);
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
			return;
		}
		finally
		{
			// Reset in finally so the flag is lowered on success, on failure and on the early
			// return alike.
			SessionGuard.opening = false;
		}
	}

	IEditorInput generateErdEditorInput() throws Exception
	{
		// Order matters: a multi-selection wins over the bound node, and a node that is neither a
		// diagram node nor an ERD folder node is reported as an error.
		if (multiNodes != null)
			return createInputFromMultipleNodes(multiNodes);
		if (treeNode instanceof IDiagramNode)
			return createInputFromDiagramNode((IDiagramNode) treeNode);
		if (treeNode instanceof ERDFolderNode)
			return createInputFromFolderNode((ERDFolderNode) treeNode);
		else
			throw new Exception(Messages.getMessage("manager.view.navigator.tree.action.erd_action.error.fail_to_construct"));
	}

	private static IEditorInput createInputFromDiagramNode(IDiagramNode diagramNode)
	{
		// The node must also provide a session, since it is cast to ISessionProvider.
		ITreeNode node = (ITreeNode) diagramNode;
		Session session = ((ISessionProvider) node).getSession();
		SessionContext.setCurrentSession(session);
		SchemaEditorInput diagramInput = new SchemaEditorInput();
		Schema erdSchema = new Schema(diagramNode.getSchemaName());
		// One center table is built from the node, then DependencyAdder adds its neighbors to the
		// same schema; the editor is named after the schema's first table.
		Table centerTable = TableFactory.createFromNode(diagramNode);
		erdSchema.addTable(centerTable);
		DependencyAdder.addNeighbors(erdSchema, centerTable);
		erdSchema.setEditorName(erdSchema.getTables().get(0).getName());
		diagramInput.setSchema(erdSchema);
		diagramInput.setSession(session);
		return diagramInput;
	}

	private static IEditorInput createInputFromMultipleNodes(ITreeNode multiNodes[]) throws Exception
	{
		Session session = null;
		ITreeNode nodes[] = multiNodes;
		int length = multiNodes.length;
		// The first pass only validates: every node's session must come from the same instance as
		// the first node's session, and every node must be a diagram node; any mismatch aborts
		// before a table is built.
		for (int i = 0; i < length; i++)
		{
			ITreeNode node = nodes[i];
			Session nodeSession = ((ISessionProvider) node).getSession();
			if (session == null)
				session = nodeSession;
			else
			{
				if (!SessionGuard.sessionIsfromSameInstance(session, nodeSession))
					throw new Exception(Messages.getMessage("manager.erd.error.object_from_different_instance"));
			}
			if (!(node instanceof IDiagramNode))
				throw new Exception(Messages.getMessage("manager.view.navigator.tree.action.erd_action.error.adding_invalid_node"));
		}

		SessionContext.setCurrentSession(session);
		SchemaEditorInput diagramInput = new SchemaEditorInput();
		// The schema name comes from the first selected node alone, even when later nodes name
		// other schemas.
		Schema erdSchema = new Schema(((IDiagramNode) multiNodes[0]).getSchemaName());
		nodes = multiNodes;
		length = multiNodes.length;
		for (int i = 0; i < length; i++)
		{
			ITreeNode node = nodes[i];
			erdSchema.addTable(TableFactory.createFromNode((IDiagramNode) node));
		}

		if (erdSchema.getTables().size() == 0)
			return null;
		else
		{
			erdSchema.setEditorName(erdSchema.getTables().get(0).getName());
			diagramInput.setSchema(erdSchema);
			diagramInput.setSession(session);
			return diagramInput;
		}
	}

	private static IEditorInput createInputFromFolderNode(final ERDFolderNode folderNode) throws Exception
	{
		List<IDiagramNode> childNodes = new ArrayList<IDiagramNode>();
		Deque<ITreeNode> nodeDeque = new ArrayDeque<ITreeNode>();
		// Breadth-first walk: nodes are taken from the front and their children appended at the
		// back, and the walk stops descending at a diagram node, whose children are never visited.
		nodeDeque.addFirst((ITreeNode) folderNode);
		do
		{
			if (nodeDeque.size() == 0)
				break;
			ITreeNode node = nodeDeque.pollFirst();
			if (node instanceof IDiagramNode)
				childNodes.add((IDiagramNode) node);
			else
			if (node.getChildren() != null)
				nodeDeque.addAll(Arrays.asList(node.getChildren()));
		} while (true);
		boolean exceedsLimit = false;
		// Example: when 1200 diagram nodes are found, the first 900 in walk order are kept, and
		// the warning at the end reports 900.
		if (childNodes.size() > OBJECT_LIMIT)
		{
			exceedsLimit = true;
			ArrayList<IDiagramNode> reduced = new ArrayList<IDiagramNode>();
			for (int i = 0; i < OBJECT_LIMIT; i++)
				reduced.add(childNodes.get(i));

			childNodes = reduced;
		}
		if (childNodes.size() == 0)
			throw new Exception(Messages.getMessage("manager.view.navigator.tree.action.erd_action.error.no_node_to_display"));
		Session session = ((ISessionProvider) folderNode).getSession();
		SessionContext.setCurrentSession(session);
		SchemaEditorInput diagramInput = new SchemaEditorInput();
		final Schema erdSchema = new Schema(childNodes.get(0).getSchemaName());
		final List<IDiagramNode> finalChildNodes = childNodes;
		// large diagrams are loaded with a progress dialog
		if (childNodes.size() > 450)
		{
			// Example: 600 nodes are added through a progress dialog with 600 steps, while 450 or
			// fewer go through the else branch directly; any exception from building a table is
			// wrapped in a RuntimeException.
			IRunnableWithProgress op = monitor -> {
				try
				{
					monitor.beginTask(Messages.getMessage("manager.view.navigator.tree.action.erd_action.loading"), finalChildNodes.size());
					Iterator<IDiagramNode> itr = finalChildNodes.iterator();
					do
					{
						if (!itr.hasNext())
							break;
						IDiagramNode childNode = itr.next();
						erdSchema.addTable(TableFactory.createFromNode(childNode));
						monitor.worked(1);
					} while (true);
					monitor.done();
				}
				catch (Exception e)
				{
					// Wrapped as unchecked because IRunnableWithProgress.run may throw only
					// InvocationTargetException or InterruptedException.
					throw new RuntimeException(e);
				}
			};
			(new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
				// Titles the dialog window with the same loading text as the task; run(false,
				// true, op) then executes op on the UI thread with a cancel button.
				protected void configureShell(Shell shell)
				{
					super.configureShell(shell);
					shell.setText(Messages.getMessage("manager.view.navigator.tree.action.erd_action.loading"));
				}
			}).run(false, true, op);
		}
		else
		{
			childNodes.forEach(childNode -> erdSchema.addTable(TableFactory.createFromNode(childNode)));
		}
		String editorName;
		// A schema node's own text names the editor; any other folder gives the schema name, a
		// dash and the folder text, so schema app and folder Views give app-Views.
		if (folderNode instanceof SchemaNode)
			editorName = ((SchemaNode) folderNode).getText();
		else
			editorName = (new StringBuilder(String.valueOf(erdSchema.getName()))).append("-").append(((AbstractTreeNode) folderNode).getText()).toString();
		erdSchema.setEditorName(editorName);
		diagramInput.setSchema(erdSchema);
		diagramInput.setSession(session);
		// The warning appears only after the input is complete, just before it is returned.
		if (exceedsLimit)
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getMessage("manager.view.navigator.tree.action.erd_action.note"), Messages.getMessage("manager.view.navigator.tree.action.erd_action.error.node_limit_exceed").replace("NUM", String.valueOf(OBJECT_LIMIT)));
		return diagramInput;
	}

	public static Action createErdAction(ITreeNode treeNode)
	{
		// Globals.ENABLE_ERD decides, when the menu is built, whether a real action or a separator
		// fills this slot.
		if (!Globals.ENABLE_ERD)
			return new SeparatorAction();
		else
			return new ERDAction(treeNode);
	}
}
