/*
 * Toggles a database navigator node between the flat LEVEL view and the view type it had before.
 * The node and that earlier type are held in static fields, which callers set through setTreeNode
 * and setOriViewType before run is invoked. Because the fields are static, every instance shares
 * the values that were set last.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.resource.image.Images;

/**
 * 切换树节点的展现图标风格的动作。
 */
class ChangeViewTypeAction extends ActionBase {

    /**
     * The navigator view is looked up once, when the action is constructed, and is kept for the
     * action's lifetime.
     */
    private DatabaseNavigator view = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
    private static NavigatorTreeNode treeNode;
    private static int oriViewType;

    public ChangeViewTypeAction() {
        super(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.switch_view_style")); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.CONVERT_VIEW));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CONVERT_VIEW_DISABLED));
    }

    public static void setTreeNode(NavigatorTreeNode tn) {
        ChangeViewTypeAction.treeNode = tn;
    }
    
    public static void setOriViewType(int oriViewType) {
    		ChangeViewTypeAction.oriViewType = oriViewType;
    }

    @Override
    public void run() {
    		// Both TV and SV switch to LEVEL. Any other current type switches back to the stored
    		// original type, after which the node is reselected and then refreshed.
    		if (view.getViewType() == DatabaseNavigator.VIEW_TYPE_TV || view.getViewType() == DatabaseNavigator.VIEW_TYPE_SV) {
    			view.changeViewType(DatabaseNavigator.VIEW_TYPE_LEVEL, treeNode);
    		} else {
        view.changeViewType(oriViewType, treeNode);
        treeNode.getOwnerTreeViewer().setSelectionNode(treeNode);
        // DatabaseNavigator中的changeViewType方法切换当前树节点试图，但是刷新方法必须在切换之后执行。
        treeNode.refresh();
    		}
    }
}
