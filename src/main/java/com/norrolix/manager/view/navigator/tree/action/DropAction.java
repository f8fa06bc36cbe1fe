/*
 * Drops the selected tree objects by handing them to the drop dialog, after checking that the
 * selection is not empty. The tree viewer comes from the active workbench part, or from the
 * database navigator view when that part has no viewer. A bound node can override the selection.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DropDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.action.WorkbenchPartAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;

public class DropAction extends WorkbenchPartAction implements DiagramIncompatibleAction
{
	/**
	 * Optional node set through the constructors; when it is present and flagged to ignore
	 * exceptions, it is dropped alone instead of the selection.
	 */
	private NavigatorTreeNode node;

	public DropAction(NavigatorTreeNode node)
	{
		this(null, node);
	}

	public DropAction()
	{
		this(null, null);
	}

	public DropAction(IWorkbenchPart workbenchPart, NavigatorTreeNode node)
	{
		super(workbenchPart, ActionFactory.DELETE);
		this.node = node;
	}

	public void run()
	{
		// At each run, the part passed to the constructor is replaced by the active part.
		workbenchPart = WorkbenchManager.getActivePart();
		NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) workbenchPart.getAdapter(Viewer.class);
		if (treeViewer == null)
		{
			DatabaseNavigator dbNavigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
			if (dbNavigator != null)
				treeViewer = (NavigatorTreeViewer) dbNavigator.getCommonViewer();
		}
		if (treeViewer == null)
			return;
		ITreeNode nodes[] = treeViewer.getSelectionNodes();
		// Example: with two tables selected and a bound node whose isIgnoreException is true, only
		// the bound node goes to the dialog.
		if (this.node != null && this.node.isIgnoreException())
			nodes = (new ITreeNode[] { this.node });
		if (nodes.length == 0)
		{
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.drop_action.no_delete_object"));
			return;
		}
		else
		{
			// closeEditor runs before the dialog opens; it does nothing here, so an override can
			// act on the nodes first.
			closeEditor(nodes);
			DropDialog dlg = new DropDialog(nodes);
			dlg.open();
			return;
		}
	}

	protected void closeEditor(ITreeNode nodes[])
	{
	}
}
