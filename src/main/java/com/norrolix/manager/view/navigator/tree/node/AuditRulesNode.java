/*
 * Filterable grouping node that lists every audit rule from IAuditDao as AuditRuleNode children,
 * either directly or, in paged mode, by handing the list to a MoreNode. Its menu offers rule
 * creation, filter setting and removal, and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.AuditRules;
import com.norrolix.manager.view.navigator.tree.action.AuditRuleCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 审计规则分类节点
 * 
 * 
 */
public class AuditRulesNode extends FilterableTreeNode {

    public AuditRulesNode(ITreeNode parent, AuditRules auditRules) {
        super(parent, auditRules);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.audit_rules.audit_rule"); //$NON-NLS-1$
    }

    @Override
    protected void doLoadChildren() {
        IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);

        // Both loading paths fetch the full list with the same call; an empty list simply adds no
        // children.
        List<AuditRule> rules = auditDao.getAuditRules();
        for (AuditRule rule : rules) {
            addChild(new AuditRuleNode(this, rule));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
        List<AuditRule> ruleList = auditDao.getAuditRules();

        // The paged path adds nothing itself; the MoreNode built from this node, the child class
        // and the list acts on them when property() is called.
        MoreNode moreNode = new MoreNode(this, AuditRuleNode.class, ruleList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] { new AuditRuleCreateAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }
}
