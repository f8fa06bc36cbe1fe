/*
 * Creates a tablespace under the nearest tablespaces-folder node. It climbs from the clicked node
 * to its TableSpacesNode ancestor, opens the tablespace dialog in mode 1 on a new TableSpace, and
 * only on OK builds a TableSpaceNode and adds it through the folder's tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TableSpaceDialog;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.view.navigator.tree.node.TableSpaceNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpacesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class TableSpaceCreateAction extends TreeNodeAction {
	public TableSpaceCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_space_create_action.new_table_space"), treeNode);
		setImageDescriptor(ImageFactory
				.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() {
		// Overwrites the inherited treeNode field while climbing, so the action points at the
		// folder afterwards.
		while (!(treeNode instanceof TableSpacesNode)) {
			treeNode = treeNode.getParent();
		}
		
		TableSpace ts = new TableSpace();
		TableSpaceDialog dialog = new TableSpaceDialog(ts, 1);
		// A cancelled dialog leaves the tree unchanged.
		if (dialog.open() == Window.OK) { 
			TableSpaceNode node = new TableSpaceNode(treeNode, ts);
			((TableSpacesNode)treeNode).getOwnerTreeViewer().addNode(node);
		}
	}
}
