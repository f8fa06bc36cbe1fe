/*
 * Leaf node for one Alias whose label is the alias name followed by its resolved base type in
 * parentheses. It trims the inherited export-script submenu to the entries not removed below. It
 * picks its context menu by the integer user type from the base class.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AliasPropertyDialog;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.view.navigator.tree.action.AliasCreateAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 别名节点
 * 
 * 
 */
public class AliasNode extends ScriptableNode {

    public AliasNode(ITreeNode parent, Alias alias) {
        super(parent, alias);
    }

    @Override
    protected void initExportScriptActions() {
        // The base menu must be built first; the alter, select, insert, update and delete script
        // entries are then removed from it, the same trimming AliassNode applies.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }
    
    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getText() {
        Alias alias = (Alias) nodeObject;
        StringBuilder str = new StringBuilder(64);
        str.append(alias.getName());
        str.append(" "); //$NON-NLS-1$
        // Base type, size and scale go through SQLUtil.getRealTypeName, so the label reads name, a
        // space, then the full type text in parentheses.
        str.append("(" + SQLUtil.getRealTypeName(alias.getBaseDataType(), alias.getSize(), alias.getScale()) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return str.toString();
    }

    @Override
    public String getCollapseImage() {
        return Images.ALIAS;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        AliasPropertyDialog dlg = new AliasPropertyDialog((Alias) nodeObject);
        dlg.open();
    }

    @Override
    public IAction[] getSingleActions() {
        IAction[] actions = null;
        // 按用户类型选择菜单
        switch (getUserType()) {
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
            default:
                break;
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba() {
        // checkScriptActions runs before the shared exportScriptMenuAction is placed in the array.
        checkScriptActions();

        return new IAction[] { new AliasCreateAction(this), exportScriptMenuAction, separatorAction, dropAction, separatorAction, refreshAction,
                propertyAction };
    }

    private IAction[] getSingleActionsForAudit() {
        return null;
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[] { refreshAction, propertyAction };
    }

    private IAction[] getSingleActionsForDbo() {
        return getSingleActionsForDba();
    }

    @Override
    public IAction[] getMultiActions() {
        // For a multiple selection, types 0 and 3 may export or drop together; every other type
        // gets an empty array rather than null.
        checkScriptActions();
        switch (getUserType()) {
            case 0:
            case 3:
                return new IAction[] { exportScriptMenuAction, separatorAction, dropAction };
            default:
                return new IAction[] {  };
        }
    }
}
