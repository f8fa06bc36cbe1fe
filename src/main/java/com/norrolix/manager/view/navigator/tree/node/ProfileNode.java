/*
 * Represents one profile as a leaf in the navigator tree. It never reports children, shows the
 * PROFILE image, and opens ProfilePropertyDialog for its properties. Its export menu drops the
 * alter, select, insert, update, delete and call entries along with the separator.
 * Single-selection and multi-selection menus both depend on getUserType(), and types 0 and 3 get
 * the same items.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ProfilePropertyDialog;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.view.navigator.tree.action.ProfileCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ProfileModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * Profile 节点
 */
public class ProfileNode extends ScriptableNode {

    public ProfileNode(ITreeNode parent, Profile profile) {
        super(parent, profile);
    }

    @Override
    protected void initExportScriptActions() {
        // Superclass setup comes first so that these removals apply to the menu it leaves in
        // exportScriptMenuAction.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

    @Override
    public boolean hasChildren() {
        // Always false, so the tree never offers to expand a profile.
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.PROFILE;
    }

    @Override
    public void property() {
        new ProfilePropertyDialog((Profile) nodeObject).open();
    }

    @Override
    public IAction[] getSingleActions() {
        // Runs for every user type, even though only types 0 and 3 get a menu containing
        // exportScriptMenuAction.
        checkScriptActions();
        IAction[] actions = null;
        int type = getUserType();
        switch (type) {
            case 0:
                actions = getSingleActionsForDba();
                break;
            case 1:
                actions = getSingleActionsForAudit();
                break;
            case 2:
                actions = getSingleActionsForPolicy();
                break;
            case 3:
                actions = getSingleActionsForDbo();
                break;
        }
        // Null for any type outside 0 to 3.
        return actions;
    }

    private IAction[] getSingleActionsForDba() {
        return new IAction[]{
                new ProfileCreateAction(this),
                new ProfileModifyAction(this),
                exportScriptMenuAction,
                separatorAction,
                dropAction,
                separatorAction,
                refreshAction,
                propertyAction
        };
    }

    private IAction[] getSingleActionsForAudit() {
        return new IAction[]{
                refreshAction,
                propertyAction
        };
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[]{
                refreshAction,
                propertyAction
        };
    }

    private IAction[] getSingleActionsForDbo() {
        // Type 3 shares the full type 0 menu with create, modify, export and drop.
        return getSingleActionsForDba();
    }

    @Override
    public IAction[] getMultiActions() {
        checkScriptActions();
        int type = getUserType();
        // Types 0 and 3 fall through to export and drop. Every other type gets an empty array, not
        // the null that getSingleActions returns for unknown types.
        switch (type) {
            case 0:
            case 3: {
                return new IAction[]{exportScriptMenuAction, separatorAction, dropAction};
            }
            default:
                return new IAction[]{};
        }
    }
}
