/*
 * Tree folder node that lists database users as UserNode children and builds the folder's context
 * menu. The plain and paged load paths run the same query, IUserDao.getUsers(4). The plain path
 * adds one UserNode per user, and the paged path passes the list to a MoreNode.
 * initExportScriptActions trims the inherited export-script submenu. checkScriptActions is called
 * before each single-action menu is built, and getUserType then picks which array is returned.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.SystemUsers;
import com.norrolix.manager.model.User;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemUsersNode extends FilterableTreeNode {

    public SystemUsersNode(ITreeNode parent, SystemUsers nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        // The label comes straight from a Property constant rather than through Messages, which
        // the sibling folder nodes use.
        return Property.USER_TYPE_NAME_SYS;
    }

    @Override
    protected void initExportScriptActions() {
        super.initExportScriptActions();
        // The super call must come first, because the submenu and its entries are built there.
        // This removes the alter, select, insert, update, delete and call exports plus one
        // separator. Any other entries the superclass added stay in the submenu.
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

    @Override
    protected void doLoadChildren() {
        IUserDao userDao = DaoFactory.getDao(IUserDao.class);
        // The DAO comes from DaoFactory on every load, so each refresh re-runs the query and
        // builds a fresh UserNode for each returned user.
        List<User> users = userDao.getUsers(4);
        for (User user : users) {
            addChild(new UserNode(this, user));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IUserDao userDao = DaoFactory.getDao(IUserDao.class);
        List<User> users = userDao.getUsers(4);
        // Nothing is added with addChild here. The full user list and the UserNode class are
        // handed to a MoreNode, and property() is then called on that MoreNode.
        MoreNode moreNode = new MoreNode(this, UserNode.class, users);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // checkScriptActions runs before the switch, because exportScriptMenuAction is the first
        // entry in every array that can be returned.
        checkScriptActions();
        IAction[] actions = null;
        // User types 0 to 3 each get an identical six-entry array. Any other value falls to
        // default, leaves actions null, and null is returned.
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
        return new IAction[] {
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForAudit() {
        return new IAction[] {
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[] {
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForDbo() {
        return new IAction[] {
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

}
