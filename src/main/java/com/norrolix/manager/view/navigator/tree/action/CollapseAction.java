/*
 * Collapses every node of the navigator tree viewer given at construction, showing a localized
 * title and the collapse-all icon.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.resource.image.Images;

/**
 * 所有节点折叠
 * 
 */
@SuppressWarnings("deprecation")
public class CollapseAction extends ActionBase {
	protected NavigatorTreeViewer treeViewer;

	/**
	 * Also set as the action definition id, which ties the action to the command with this id.
	 */
	public static final String ID = "com.norrolix.manager.view.navigator.tree.action.CollapseAction";

	public CollapseAction(NavigatorTreeViewer viewer) {
		super(Messages.getMessage("com.norrolix.manager.view.navigator.tree.action.title"));
		this.treeViewer = viewer;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.COLLAPSE_ALL));
		setActionDefinitionId(ID);
	}

	public void run() {
		treeViewer.collapseAll();
	}
}
