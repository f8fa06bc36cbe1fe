/*
 * Shows properties for the selected navigator node by delegating to NavigatorTreeNode.property,
 * and reports any failure in an exception dialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

public class PropertyAction extends TreeNodeAction {

    public PropertyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.property_action.property"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.PROPERTY));
    }

    @Override
    public void doRun() {
        // Nodes that are not NavigatorTreeNode instances are ignored silently, with no message.
        if (treeNode instanceof NavigatorTreeNode) {
            try {
                ((NavigatorTreeNode) treeNode).property();
            } catch (Exception e) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.property_action.property_get_fail"), e);
                // The cursor is reset to normal after the failure has been reported.
                SWTUtility.showNormalCursor();
            }
        }
    }

}
