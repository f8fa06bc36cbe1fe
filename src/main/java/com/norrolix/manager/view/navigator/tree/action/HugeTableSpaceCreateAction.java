/*
 * Creates a huge table space. It climbs from the clicked node to the HugeTableSpacesNode
 * container, opens the dialog in create mode on an empty HugeTableSpace, and on confirm adds a
 * node for it to the owning viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.HugeTableSpaceDialog;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.view.navigator.tree.node.HugeTableSpaceNode;
import com.norrolix.manager.view.navigator.tree.node.HugeTableSpacesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class HugeTableSpaceCreateAction extends TreeNodeAction {

	public HugeTableSpaceCreateAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.huge_table_space_create_action.new_huge_table_space"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception {
		// The container must be this node or one of its ancestors, and no field is copied from it
		// into the new space before the dialog opens.
		while (!(treeNode instanceof HugeTableSpacesNode)) {
			treeNode = treeNode.getParent();
		}
		HugeTableSpace ts = new HugeTableSpace();
		HugeTableSpaceDialog dialog = new HugeTableSpaceDialog(ts,
				1);
		if (dialog.open() == Window.OK) {
			HugeTableSpaceNode node = new  HugeTableSpaceNode(
							treeNode, ts);
			((HugeTableSpacesNode) treeNode).getOwnerTreeViewer()
					.addNode(node);
		}
	}
}
