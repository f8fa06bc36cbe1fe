/*
 * Lists the ranges of one policy. The Ranges object supplies the policy, IPolicyDao returns that
 * policy's ranges, and each range becomes a RangeNode, or in paged mode the list goes to a
 * MoreNode. The menu does not depend on user type and has no export entry, and this class does not
 * override initExportScriptActions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.Ranges;
import com.norrolix.manager.view.navigator.tree.action.RangeCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 本地安全策略分区集
 */
public class RangesNode extends FilterableTreeNode {

    public RangesNode(ITreeNode parent, Ranges nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.ranges.range");
    }

    @Override
    protected void doLoadChildren() {
        // The cast assumes the Ranges object given to the constructor. getPolicy() is the only
        // input to the query, and the paged loader repeats the same lookup.
        Ranges ranges = (Ranges) nodeObject;
        IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
        List<Range> rangeList = policyDao.getRanges(ranges.getPolicy());
        for (Range range : rangeList) {
            addChild(new RangeNode(this, range));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        Ranges ranges = (Ranges) nodeObject;
        IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
        List<Range> rangeList = policyDao.getRanges(ranges.getPolicy());
        // In paged mode RangeNode.class and the full list go to a MoreNode, and then property() is
        // called on it.
        MoreNode moreNode = new MoreNode(this, RangeNode.class, rangeList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // No checkScriptActions call is made because this menu holds no export action.
        return new IAction[]{
                new RangeCreateAction(this),
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }
}
