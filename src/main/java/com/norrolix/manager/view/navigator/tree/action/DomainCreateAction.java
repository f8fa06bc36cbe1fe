/*
 * Creates a domain in the schema of the nearest enclosing domains folder. It climbs from the bound
 * node to the DomainsNode, opens a dialog on a fresh domain and, on OK, adds a DomainNode under
 * that folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DomainDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DomainCreateAction extends TreeNodeAction implements DiagramIncompatibleAction
{
	public DomainCreateAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.domain_create_action.new_domain"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception
	{
		// The climb reassigns the treeNode field itself, so after one run the action stays bound
		// to the DomainsNode, and the later cast to DomainsNode relies on that.
		while (!(treeNode instanceof DomainsNode))
		{
			treeNode = treeNode.getParent();
		}
		Domain domain = new Domain();
		domain.setSchema(((Domains) treeNode.getNodeObject()).getSchema());
		DomainDialog dialog = new DomainDialog(domain);
		if (dialog.open() == IDialogConstants.OK_ID)
		{
			DomainNode node = new DomainNode(this.treeNode, domain);
			((DomainsNode) this.treeNode).getOwnerTreeViewer().addNode(node);
		}
	}
}
