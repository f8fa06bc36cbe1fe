/*
 * Filterable grouping node that lists every audit SQL sequence from IAuditDao as
 * AuditSqlSequenceNode children. In paged mode it hands the list to a MoreNode instead. Its menu
 * offers creation, filter setting and removal, and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.AuditSqlSequences;
import com.norrolix.manager.view.navigator.tree.action.AuditSqlSequenceCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 审计语句序列分类节点
 * 
 * 
 */
public class AuditSqlSequencesNode extends FilterableTreeNode {

    public AuditSqlSequencesNode(ITreeNode parent, AuditSqlSequences auditSqlSequences) {
        super(parent, auditSqlSequences);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.audit_sql_sequences.sql_sequence"); //$NON-NLS-1$
    }

    @Override
    protected void doLoadChildren() {
        IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
        // Both loading paths make this same call, so direct and paged loading start from the same
        // full list.
        List<AuditSqlSequence> sqlSeqList = auditDao.getAuditSqlSequences();
        for (AuditSqlSequence sqlSeq : sqlSeqList) {
            addChild(new AuditSqlSequenceNode(this, sqlSeq));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
        List<AuditSqlSequence> sqlSeqList = auditDao.getAuditSqlSequences();

        // No children are added here; the MoreNode receives this node, the child class and the
        // list, and its property() call acts on them.
        MoreNode moreNode = new MoreNode(this, AuditSqlSequenceNode.class, sqlSeqList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {

        // The create action is built anew on each call, while the filter actions come from the
        // FilterableTreeNode base.
        return new IAction[] { new AuditSqlSequenceCreateAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }
}
