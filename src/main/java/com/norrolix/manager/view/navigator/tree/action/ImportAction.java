/*
 * Opens the import/export dialog, passing false as its second argument. The dialog works on nodes
 * set beforehand through setObjectNodes or, when none were set, on the current selection of the
 * owning tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ImpExpDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

public class ImportAction extends TreeNodeAction implements
		DiagramIncompatibleAction {
	public ImportAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.import_action.import"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT));
	}
	
	/**
	 * Null or empty means the action falls back to the viewer selection. The array is stored as
	 * given and stays set for later runs until it is replaced.
	 */
	private NavigatorTreeNode[] objectNodes;

	public void setObjectNodes(NavigatorTreeNode... nodes) {
		this.objectNodes = nodes;
	}

	@Override
	protected void doRun() {
		if (objectNodes != null && objectNodes.length > 0) {
			ImpExpDialog impExpDialog = new ImpExpDialog(objectNodes, false);
			impExpDialog.open();
		} else {
			ITreeNode[] selectedNodes = ((NavigatorTreeNode) treeNode)
					.getOwnerTreeViewer().getSelectionNodes();
			ImpExpDialog impExpDialog = new ImpExpDialog(selectedNodes, false);
			impExpDialog.open();
		}
	}
}
