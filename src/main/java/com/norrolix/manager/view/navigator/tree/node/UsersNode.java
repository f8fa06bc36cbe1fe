/*
 * Top folder for users. Instead of querying a DAO, it builds fixed category children, each
 * wrapping a newly created model object, and picks a short context menu by getUserType(). Only
 * types 0 and 3 get the import action, whose enabled state is read from IImpExpService on each
 * build. Type 1 gets audit setting and browsing, type 2 only refresh, and any other type null.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.AuditUsers;
import com.norrolix.manager.model.NormalUsers;
import com.norrolix.manager.model.OperateUsers;
import com.norrolix.manager.model.PolicyUsers;
import com.norrolix.manager.model.SystemUsers;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;

import org.eclipse.jface.action.IAction;

/**
 * 用户节点的容器。
 * 
 */
public class UsersNode extends FilterableTreeNode
{
    public UsersNode(ITreeNode parent, Users users)
    {
        super(parent, users);
    }

    public String getText()
    {
        return Messages.getMessage("manager.model.users.user");
    }

    protected void doLoadChildren()
    {
        // The addChild order sets the display order: normal, audit, policy, then operate when
        // present, then system. The folder therefore has four children, or five when isPrivFlag()
        // is true.
        addChild(new NormalUsersNode(this, new NormalUsers()));
        addChild(new AuditUsersNode(this, new AuditUsers()));
        addChild(new PolicyUsersNode(this, new PolicyUsers()));
        if(isPrivFlag()){
        	addChild(new OperateUsersNode(this,new OperateUsers()));
        }
        addChild(new SystemUsersNode(this, new SystemUsers()));
    }

    public IAction[] getSingleActions()
    {
        IAction[] actions = null;
        switch (getUserType())
        {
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
                actions = getSingelActionsForDbo();
                break;
            default:
                break;
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba()
    {
        // A new ImportAction is built on each call, unlike UserNode's reused field, and enabled
        // from isImpEnable().
        ImportAction impAction = new ImportAction(this);
    	IImpExpService impExpService = ServiceLocator
		.getService(IImpExpService.class);
    	impAction.setEnabled(impExpService.isImpEnable());
        return new IAction[]
        { impAction, separatorAction, refreshAction };
    }

    private IAction[] getSingleActionsForAudit()
    {
        return new IAction[]
        { new AuditSettingAction(this), new AuditBrowseAction(this), separatorAction, refreshAction };
    }

    private IAction[] getSingleActionsForPolicy()
    {
        return new IAction[]
        { refreshAction };
    }

    private IAction[] getSingelActionsForDbo()
    {
        // Dbo gets the same import and refresh list as Dba.
        return getSingleActionsForDba();
    }
}
