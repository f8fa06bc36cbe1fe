/*
 * Represents one user group as a leaf in the navigator tree. It never reports children, always
 * shows the user-group image, and opens UserGroupPropertyDialog on the UserGroup it holds. The
 * inherited export submenu is trimmed the same way as the other nodes. Context menus depend on
 * getUserType(): types 0 and 3 can create, modify and drop, while types 1 and 2 only export,
 * refresh and view properties. checkScriptActions() runs before either menu is built.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserGroupPropertyDialog;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.view.navigator.tree.action.UserGroupCreateAction;
import com.norrolix.manager.view.navigator.tree.action.UserGroupModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class UserGroupNode extends ScriptableNode {

    public UserGroupNode(ITreeNode parent, UserGroup nodeObject) {
        super(parent, nodeObject);
    }

    /**
     * @see
     * com.norrolix.manager.view.navigator.tree.node.ScriptableNode
     *#
     * initExportScriptActions()
     */
    protected void initExportScriptActions() {
        // Super runs first so the removals act on the submenu it has set up; afterwards alter,
        // select, insert, update, delete and call scripts are no longer offered for a group.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

    /**
     * Returns false whatever the group holds, so the tree never asks this node to load children.
     */
    public boolean hasChildren() {
        return false;
    }

    public String getCollapseImage() {
        return Images.USER_GROUP;
    }

    public void property() {
        new UserGroupPropertyDialog((UserGroup) nodeObject).open();
    }

    public IAction[] getSingleActions() {
        // Called before the switch, so it also runs for an unknown type, which still ends with a
        // null return.
        checkScriptActions();
        IAction[] actions = null;
        switch (getUserType()) {
            case 0 :
                actions = getSingleActionsForDba();
                break;
            case 1 :
                actions = getSingleActionsForAudit();
                break;
            case 2 :
                actions = getSingleActionsForPolicy();
                break;
            case 3 :
                actions = getSingleActionsForDbo();
                break;
            default :
                break;
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba() {
        return new IAction[]{new UserGroupCreateAction(this),
                new UserGroupModifyAction(this), exportScriptMenuAction,
                separatorAction, dropAction, separatorAction, refreshAction,
                propertyAction};
    }

    private IAction[] getSingleActionsForAudit() {
        return new IAction[]{exportScriptMenuAction, separatorAction,
                refreshAction, propertyAction};
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[]{exportScriptMenuAction, separatorAction,
                refreshAction, propertyAction};
    }

    private IAction[] getSingleActionsForDbo() {
        // Dbo shares the Dba list, including create, modify and drop.
        return getSingleActionsForDba();
    }

    @Override
    public IAction[] getMultiActions() {
        // For a multiple selection, types 0 and 3 get export and drop. Every other type, including
        // 1 and 2, gets an empty array rather than null.
        checkScriptActions();
        switch (getUserType()) {
            case 0 :
            case 3 :
                return new IAction[]{exportScriptMenuAction, separatorAction,
                        dropAction};
            default :
                return new IAction[]{};
        }
    }
}
