/*
 * Shows a schema's folder of user-defined operators in the navigator tree, with a localized label
 * and one UDOperatorNode child for each operator that IUDOperatorDao returns for that schema. Both
 * loaders read the schema from the UDOperators model held as nodeObject. The plain loader adds
 * every child directly, while the paged loader hands the whole list to a MoreNode. The
 * export-script submenu loses its alter, select, insert, update, delete and call entries and a
 * separator. The context menu is chosen by getUserType(), and types 0 and 3 share one list.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.UDOperatorCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 用户自定义操作符节点
 *
 */
public class UDOperatorsNode extends FilterableTreeNode implements ERDFolderNode {

    public UDOperatorsNode(ITreeNode parent, UDOperators UDOs) {
        super(parent, UDOs);
    }

    public String getText() {
        return Messages.getMessage("manager.model.udoperators.udoperators");
    }

    /**
     * The removals come after super so they act on the submenu as super leaves it; any export
     * entries not named here stay available.
     */
    protected void initExportScriptActions() {
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

    protected void doLoadChildren() {
        // The cast relies on the constructor having been given a UDOperators, which is stored as
        // nodeObject.
        UDOperators UDOperatorsNode = (UDOperators) nodeObject;
        Schema schema = UDOperatorsNode.getSchema();
        IUDOperatorDao vd = DaoFactory.getDao(IUDOperatorDao.class);
        // The second argument 0 is passed to the DAO unchanged; an empty list leaves the folder
        // with no children.
        List<UDOperator> vs = vd.getUDOperatorList(schema, 0);

        for (UDOperator v : vs) {
            addChild(new UDOperatorNode(this, v));
        }
    }

    protected void doLoadChildrenPaged() {
        UDOperators UDOperatorsNode = (UDOperators) nodeObject;
        Schema schema = UDOperatorsNode.getSchema();
        IUDOperatorDao vd = DaoFactory.getDao(IUDOperatorDao.class);
        List<UDOperator> vs = vd.getUDOperatorList(schema, 0);
        // No child is added here: the full list and the child class UDOperatorNode go to a
        // MoreNode, and property() is called on it at once.
        MoreNode moreNode = new MoreNode(this, UDOperatorNode.class, vs);
        moreNode.property();
    }

    public IAction[] getSingleActions() {
        IAction[] actions = null;
        // Types 0 and 3 get the create, export, ERD, filter and refresh list, and types 1 and 2
        // get only the filter and refresh actions. For any other value actions stays null, and
        // null is returned.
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
        // checkScriptActions() runs before exportScriptMenuAction is placed in the list. The audit
        // and policy lists do not contain that menu and skip the call.
        checkScriptActions();
        return new IAction[]{
                new UDOperatorCreateAction(this),
                exportScriptMenuAction,
                ERDAction.createErdAction(this),
                separatorAction, getFilterSettingAction(),
                getFilterRemoveAction(), separatorAction, refreshAction};
    }

    private IAction[] getSingleActionsForAudit() {
        return new IAction[]{getFilterSettingAction(),
                getFilterRemoveAction(), separatorAction, refreshAction};
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[]{getFilterSettingAction(),
                getFilterRemoveAction(), separatorAction, refreshAction};
    }

    private IAction[] getSingleActionsForDbo() {
        // Dbo reuses the Dba list, so an edit to getSingleActionsForDba changes both menus.
        return getSingleActionsForDba();
    }

}
