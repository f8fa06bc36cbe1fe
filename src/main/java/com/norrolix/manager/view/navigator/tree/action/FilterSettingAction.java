/*
 * Lets the user set filter conditions on a filterable tree node. It opens a filter dialog for that
 * node on the active workbench shell and, if the user confirms, stores the dialog's condition list
 * on the node and refreshes it.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.FilterDialog;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class FilterSettingAction extends TreeNodeAction {

	public FilterSettingAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.filter_setting_action.set_filter"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
		setDisabledImageDescriptor(ImageFactory
				.getImageDescriptor(Images.FILTER_DISABLED));
	}

	@Override
	protected void doRun() {
		FilterableTreeNode fnode = (FilterableTreeNode) treeNode;
		FilterDialog dialog = new FilterDialog(WorkbenchManager
				.getActiveShell(),fnode);
		if (dialog.open() == Window.OK) {
			// On cancel nothing changes; the list is stored before refresh so that the refresh
			// uses the new conditions.
			fnode.setConsList(dialog.getConsList());
			fnode.refresh();
		}
	}
}
