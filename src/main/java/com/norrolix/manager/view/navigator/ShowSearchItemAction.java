/*
 * Push-button action with a search image that toggles the database navigator between its tree view
 * type and its search view type on each run, passing the shared static node to changeViewType. It
 * looks up the navigator view once, when constructed, and keeps that reference for every later
 * run.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

class ShowSearchItemAction extends ActionBase {

	private DatabaseNavigator view;
	
	private static NavigatorTreeNode treeNode;
	
	public ShowSearchItemAction() {
		super(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.show_search_item"), IAction.AS_PUSH_BUTTON);
		this.view = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.SEARCH_ITEM));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.SEARCH_ITEM_DISABLED));
	}

	@Override
	public void run() {
		// toggles the view type between 1 and 3 (search view)
		if(this.view.getViewType() == DatabaseNavigator.VIEW_TYPE_TV) {
			this.view.changeViewType(DatabaseNavigator.VIEW_TYPE_SV, treeNode);
		} else {
			this.view.changeViewType(DatabaseNavigator.VIEW_TYPE_TV, treeNode);
		}
	}
}
