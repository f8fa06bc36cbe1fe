/*
 * Builds the navigator folder under a view that lists that view's triggers. Both loading methods
 * ask the trigger DAO for triggers of type TRIG_TYPE_VIEW that match the view's schema name and
 * view name. doLoadChildren turns each trigger into a TriggerNode child, while doLoadChildrenPaged
 * hands the whole list to a MoreNode. The context menu depends on getUserType, and the
 * export-script submenu inherited from the parent class is cut down for triggers.
 */
package com.norrolix.manager.view.navigator.tree.node.trigger;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.action.TriggerCreateAction;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.manager.view.navigator.tree.node.MoreNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 表示“视图触发器”结点。
 */
public class ViewTriggersNode extends FilterableTreeNode {

    /**
     * 构造方法。
     * 
     * @param parent 父结点
     * @param nodeObject 实体对象
     */
    public ViewTriggersNode(ITreeNode parent, DatabaseObject nodeObject) {
        super(parent, nodeObject);
    }

    public String getText() {
        return Messages.getMessage("manager.node.view_triggers.trigger");//$NON-NLS-1$
    }

    protected void initExportScriptActions() {
        super.initExportScriptActions();
        // Takes the separator and the select, insert, update, delete and call script entries out
        // of the submenu that super.initExportScriptActions built, so only the remaining export
        // entries show for this node.
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }
    
    protected void doLoadChildren() {
        // nodeObject is cast to View here although the constructor accepts any DatabaseObject, so
        // this node must be built with a View or loading fails with ClassCastException.
        View view = (View)this.nodeObject;
        ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
        // This query is the same as the one in doLoadChildrenPaged, so a change to the filter has
        // to be made in both places.
        List<Trigger> viewTriggerList = triggerDao.getTriggers(null, false, false, null, false, false, null,
                false, false, view.getSchemaName(), true, false, view.getName(), true, false, null, false, false, 0L, 0L, Trigger.TRIG_TYPE_VIEW, null);
        for (Trigger trigger : viewTriggerList) {
            this.addChild(new TriggerNode(this, trigger));
        }
    }

    protected void doLoadChildrenPaged() {
        View view = (View)this.nodeObject;
        ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
        List<Trigger> viewTriggerList = triggerDao.getTriggers(null, false, false, null, false, false, null,
                false, false, view.getSchemaName(), true, false, view.getName(), true, false, null, false, false, 0L, 0L, Trigger.TRIG_TYPE_VIEW, null);
        // No child is added here directly: the full result list goes to a MoreNode with
        // TriggerNode.class as the node type, and property() is then called on it.
        MoreNode moreNode = new MoreNode(this, TriggerNode.class, viewTriggerList);
        moreNode.property();
    }

    public IAction[] getSingleActions() {
        IAction[] actions = null;
        // Codes 0 to 3 pick the Dba, Audit, Policy and Dbo lists; any other value leaves actions
        // null, and null is returned.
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
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba() {
        // checkScriptActions runs before exportScriptMenuAction is put in the array, and a new
        // TriggerCreateAction bound to this node is made on each call.
        checkScriptActions();
        return new IAction[] {new TriggerCreateAction(this), exportScriptMenuAction, separatorAction, refreshAction};
    }

    private IAction[] getSingleActionsForAudit() {
        return new IAction[] {refreshAction};
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[] {refreshAction};
    }

    private IAction[] getSingleActionsForDbo() {
        // Dbo users get exactly the Dba list, including the create action.
        return getSingleActionsForDba();
    }

}
