/*
 * Filterable grouping node that lists every alert from IAgentDao as AlertNode children, either all
 * at once or, in paged mode, through a MoreNode. Its menu offers creation, filter setting and
 * removal, and the two history views.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.Alerts;
import com.norrolix.manager.view.navigator.tree.action.AlertCreateAction;
import com.norrolix.manager.view.navigator.tree.action.AlertHistoryAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 警报分类节点
 * 
 * 
 */
public class AlertsNode extends FilterableTreeNode {

    public AlertsNode(ITreeNode parent, Alerts alerts) {
        super(parent, alerts);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.alerts.alert"); //$NON-NLS-1$
    }

    @Override
    protected void doLoadChildren() {
        IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
        // Both loading paths issue this same query with null and false, so they work on the same
        // list; an empty list adds nothing.
        List<Alert> alertList = agentDao.getAlerts(null, false);

        for (Alert alert : alertList) {
            addChild(new AlertNode(this, alert));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
        List<Alert> alertList = agentDao.getAlerts(null, false);

        // No children are added here: the child class and the whole list go to a MoreNode, and its
        // property() is then invoked to act on them.
        MoreNode moreNode = new MoreNode(this, AlertNode.class, alertList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] { new AlertCreateAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
                new AlertHistoryAction(this, true), new AlertHistoryAction(this, false), separatorAction, refreshAction };
    }
}
