/*
 * Represents one database user in the navigator tree. Its menus depend on two values: the node's
 * getUserType() and the type stored on the User it holds. Its children are UserPolicyNode entries
 * loaded through IPolicyDao, and they appear only when hasChildren allows it. The export, import,
 * lock and unlock actions are created once per node and reused; each menu build resets their
 * enabled state from IImpExpService or the user's lock flag before returning them. Globals.BMJ
 * chooses between two variants of every per-type single-selection menu.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.dialog.UserPropertyDialog;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;
import com.norrolix.manager.view.navigator.tree.action.UserLockAction;
import com.norrolix.manager.view.navigator.tree.action.UserModifyAction;
import com.norrolix.manager.view.navigator.tree.action.UserPolicySettingAction;
import com.norrolix.manager.view.navigator.tree.action.UserUnlockAction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 用户节点表示器。
 * 
 */
public class UserNode extends ScriptableNode
{
    /**
     * Reused across menu builds; each builder that lists it first sets its enabled state from
     * IImpExpService.isExpEnable().
     */
    private ExportAction expAction = new ExportAction(this);

    /**
     * Reused like expAction, with its enabled state taken from IImpExpService.isImpEnable() before
     * each menu that lists it.
     */
    private ImportAction impAction = new ImportAction(this);

    /**
     * Each place that updates lockAction also updates unlockAction, so after an update exactly one
     * of the two is enabled.
     */
    private UserLockAction lockAction = new UserLockAction(this);

    /**
     * Enabled from user.isLocked() at the same points where lockAction is set from its negation.
     */
    private UserUnlockAction unlockAction = new UserUnlockAction(this);

    public UserNode(ITreeNode parent, User u)
    {
        super(parent, u);
    }

    
    /**
     * Super runs first; the removals then take the alter, select, insert, update, delete and call
     * scripts out of the user's export submenu.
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
    
    /**
     * 仅当当前登录用户类型为2且该用户类型为0或3时返回true（可展开查看其策略），否则返回false.
     */
    public boolean hasChildren()
    {
        boolean hasChild = false;
        // Worked cases: node type 2 with a User of type 3 gives true; node type 2 with a User of
        // type 1 gives false; node type 0 gives false for any User.
        switch (getUserType())
        {
            case 2:
                User user = (User) nodeObject;
                if (user.getUserType() == 0
                        || user.getUserType() == 3)
                    hasChild = true;
                break;
            default:
                break;
        }
        return hasChild;
    }

    protected void doLoadChildren()
    {
        IPolicyDao policyDao = DaoFactory
                .getDao(IPolicyDao.class);
        // Policies are read for the User this node holds, and each one becomes a UserPolicyNode
        // child in list order.
        List<UserPolicy> upList = policyDao
                .getUserPolicy((User) nodeObject);
        for (UserPolicy up : upList)
        {
            addChild(new UserPolicyNode(this, up));
        }
    }

    protected void doLoadChildrenPaged()
    {
        IPolicyDao policyDao = DaoFactory
                .getDao(IPolicyDao.class);
        List<UserPolicy> upList = policyDao
                .getUserPolicy((User) nodeObject);
        // The full policy list goes to a MoreNode together with UserPolicyNode.class, and
        // property() is called on it at once instead of adding children.
        MoreNode moreNode = new MoreNode(this, UserPolicyNode.class, upList);
        moreNode.property();
    }

    /**
     * 如果用户被锁定，对象显示一个锁定的图片，否则显示一个普通的用户图片
     */
    public String getCollapseImage()
    {
        User user = (User) nodeObject;

        // The image follows the user's lock flag, so a locked user shows USER_LOCKED and any other
        // user shows USER.
        if (user.isLocked() == true)
            return Images.USER_LOCKED;
        else
            return Images.USER;
    }

    public String getExpandImage()
    {
        // Delegates so the image is the same whether the node is expanded or collapsed.
        return this.getCollapseImage();
    }

    public void property()
    {
        new UserPropertyDialog((User) nodeObject).open();
    }

    public IAction[] getMultiActions()
    {
        // Multi-selection actions appear only when the node's type equals the held user's type.
        // For example, node type 0 with a type 3 user gets an empty array.
        if (getUserType() != ((User) nodeObject).getUserType())
            return new IAction[]
            {};
        switch (getUserType())
        {
            case 0:
            case 3:
                // The service is asked on each build, so the export and import flags follow its
                // current answers.
                IImpExpService impExpService = ServiceLocator
                        .getService(IImpExpService.class);
                expAction.setEnabled(impExpService.isExpEnable());
                impAction.setEnabled(impExpService.isImpEnable());
                return new IAction[]
                { exportScriptMenuAction, separatorAction,dropAction,
                        separatorAction, expAction, impAction };
            default:
                // Matching types other than 0 and 3 are offered only the drop action.
                return new IAction[]
                { dropAction };
        }
    }

    public IAction[] getSingleActions()
    {
    	// Runs before the switch for every type; an unknown type still returns null.
    	checkScriptActions();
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
                actions = getSingleActionsForDbo();
                break;
            default:
                break;
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba()
    {
        User user = (User) nodeObject;
        // The BMJ variant offers no lock or unlock. Only a type 0 user gets create, modify, drop
        // and export/import; any other user gets export, refresh and properties.
        if (Globals.BMJ)
        {
            if (user.getUserType() == 0)
            {
                IImpExpService impExpService = ServiceLocator
                        .getService(IImpExpService.class);
                expAction.setEnabled(impExpService.isExpEnable());
                impAction.setEnabled(impExpService.isImpEnable());
                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, dropAction, separatorAction, expAction,
                        impAction, separatorAction, refreshAction,
                        propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction, separatorAction, refreshAction, propertyAction };
            }
        } else
        {
            if (user.getUserType() == 0)
            {
                IImpExpService impExpService = ServiceLocator
                        .getService(IImpExpService.class);
                expAction.setEnabled(impExpService.isExpEnable());
                impAction.setEnabled(impExpService.isImpEnable());
                // For example, a locked user gets lock disabled and unlock enabled.
                lockAction.setEnabled(!user.isLocked());
                unlockAction.setEnabled(user.isLocked());
                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, lockAction, unlockAction,
                        separatorAction, dropAction, separatorAction, expAction,
                        impAction, separatorAction, refreshAction,
                        propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction, separatorAction, refreshAction, propertyAction };
            }
        }
    }

    private IAction[] getSingleActionsForAudit()
    {
        User user = (User) nodeObject;
        // Both variants always include new AuditSettingAction and AuditBrowseAction instances.
        // Create, modify and drop appear only for a type 1 user, and outside BMJ that case also
        // gets lock and unlock.
        if (Globals.BMJ)
        {
            if (user.getUserType() == 1)
            {
                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, new AuditSettingAction(this), new AuditBrowseAction(this),
                        separatorAction, dropAction, separatorAction,
                        refreshAction, propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction, separatorAction, new AuditSettingAction(this), new AuditBrowseAction(this),
                        separatorAction, refreshAction, propertyAction };
            }
        } else
        {
            if (user.getUserType() == 1)
            {
                lockAction.setEnabled(!user.isLocked());
                unlockAction.setEnabled(user.isLocked());

                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, new AuditSettingAction(this), new AuditBrowseAction(this),
                        separatorAction, lockAction, unlockAction,
                        separatorAction, dropAction, separatorAction,
                        refreshAction, propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction, separatorAction, new AuditSettingAction(this), new AuditBrowseAction(this),
                        separatorAction, refreshAction, propertyAction };
            }
        }
    }

    private IAction[] getSingleActionsForPolicy()
    {
        User user = (User) nodeObject;
        if (Globals.BMJ)
        {
            // In BMJ the lock flags are set before branching, because every branch below lists
            // lock and unlock.
            lockAction.setEnabled(!user.isLocked());
            unlockAction.setEnabled(user.isLocked());
            // A type 0 or 3 user gets policy setting but no create or drop. A type 2 user gets
            // create and drop. Any other type keeps lock, unlock, export, refresh and properties.
            if (user.getUserType() == 0 || user.getUserType() == 3)
                return new IAction[]
                { new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, new UserPolicySettingAction(this),
                        separatorAction,lockAction, unlockAction,separatorAction, refreshAction,
                        propertyAction };
            else if (user.getUserType() == 2)
            {
                
                return new IAction[]
                { new UserCreateAction(this),new UserModifyAction(this),exportScriptMenuAction,separatorAction,
                		 lockAction, unlockAction, separatorAction, dropAction, separatorAction, refreshAction,
                        propertyAction };
            } else
            {
                return new IAction[]
                	{ exportScriptMenuAction ,separatorAction, lockAction, unlockAction,
                          separatorAction, refreshAction,propertyAction };
            }
        } else
        {
            // Outside BMJ, a type 0 or 3 user gets policy setting without lock actions. The lock
            // flags are set only in the type 2 branch, the only branch that lists them.
            if (user.getUserType() == 0 || user.getUserType() == 3)
            {
                return new IAction[]
                { exportScriptMenuAction,separatorAction,new UserPolicySettingAction(this),
                        separatorAction,refreshAction,propertyAction };
            } else if (user.getUserType() == 2)
            {
                lockAction.setEnabled(!user.isLocked());
                unlockAction.setEnabled(user.isLocked());
                return new IAction[]
                { new UserCreateAction(this),new UserModifyAction(this),exportScriptMenuAction,separatorAction, lockAction, unlockAction,
                        separatorAction, dropAction, separatorAction,
                        refreshAction, propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction,separatorAction, refreshAction, propertyAction };
            }
        }
    }

    private IAction[] getSingleActionsForDbo()
    {
        User user = (User) nodeObject;
        // Follows the Dba builder, but the full list is keyed on a held user of type 3 instead of
        // type 0.
        if (Globals.BMJ)
        {
            if (user.getUserType() == 3)
            {
                IImpExpService impExpService = ServiceLocator
                        .getService(IImpExpService.class);
                expAction.setEnabled(impExpService.isExpEnable());
                impAction.setEnabled(impExpService.isImpEnable());
                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,separatorAction, dropAction,
                        separatorAction, expAction, impAction, separatorAction,
                        refreshAction, propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction,separatorAction, refreshAction, propertyAction };
            }
        } else
        {
            if (user.getUserType() == 3)
            {
                IImpExpService impExpService = ServiceLocator
                        .getService(IImpExpService.class);
                expAction.setEnabled(impExpService.isExpEnable());
                impAction.setEnabled(impExpService.isImpEnable());
                // The lock pair is set from the user's current lock state, just as in the non-BMJ
                // Dba list.
                lockAction.setEnabled(!user.isLocked());
                unlockAction.setEnabled(user.isLocked());
                return new IAction[]
                { new UserCreateAction(this), new UserModifyAction(this),exportScriptMenuAction,
                        separatorAction, lockAction, unlockAction,
                        separatorAction, dropAction, separatorAction, expAction,
                        impAction, separatorAction, refreshAction,
                        propertyAction };
            } else
            {
                return new IAction[]
                { exportScriptMenuAction, separatorAction, refreshAction, propertyAction };
            }
        }
    }
}
