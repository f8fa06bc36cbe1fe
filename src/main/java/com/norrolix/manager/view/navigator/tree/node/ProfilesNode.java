/*
 * Lists every profile returned by IProfileDao as ProfileNode children, or passes that list to a
 * MoreNode when loading is paged. Each of the four user types sees the export menu. Types 0 and 3
 * share a builder that also adds the create action, while types 1 and 2 get export, filter and
 * refresh. The export menu is trimmed by the same removal list as in ProfileNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Profiles;
import com.norrolix.manager.view.navigator.tree.action.ProfileCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * Profile 集节点
 */
public class ProfilesNode extends FilterableTreeNode {

    public ProfilesNode(ITreeNode parent, Profiles profiles) {
        super(parent, profiles);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.profiles.profile");
    }

    @Override
    protected void initExportScriptActions() {
        // Superclass setup comes first so that these removals act on the menu in
        // exportScriptMenuAction. The list of removals matches ProfileNode exactly.
        super.initExportScriptActions();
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
        IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
        // getProfiles takes no schema or filter argument, so the folder lists whatever the DAO
        // returns. The paged loader repeats this call.
        List<Profile> profiles = profileDao.getProfiles();
        for (Profile profile : profiles) {
            addChild(new ProfileNode(this, profile));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
        List<Profile> profiles = profileDao.getProfiles();
        // In paged mode no ProfileNode is added here. The whole list goes to a MoreNode, and then
        // property() is called on it.
        MoreNode moreNode = new MoreNode(this, ProfileNode.class, profiles);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // Remains null for any type other than 0 to 3.
        IAction[] actions = null;
        int type = getUserType();
        switch (type) {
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

    /**
     * Calls checkScriptActions before showing the export menu.
     */
    private IAction[] getSingleActionsForDba() {
        checkScriptActions();
        return new IAction[]{
                new ProfileCreateAction(this),
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    /**
     * Unlike the other node types, audit users here still see the export menu, prepared with
     * the same script-action check used for type 0. A new SeparatorAction instance sits between
     * the filter actions and refresh, where other menus reuse separatorAction.
     */
    private IAction[] getSingleActionsForAudit() {
        checkScriptActions();
        return new IAction[]{
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                new SeparatorAction(),
                refreshAction
        };
    }

    private IAction[] getSingleActionsForPolicy() {
        // This returns the same items as the audit builder above, including the fresh
        // SeparatorAction and the checkScriptActions call. Keep the two builders in step if either
        // changes.
        checkScriptActions();
        return new IAction[]{
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                new SeparatorAction(),
                refreshAction
        };
    }

    private IAction[] getSingleActionsForDbo() {
        // Type 3 gets the type 0 menu, including the create action.
        return getSingleActionsForDba();
    }
}
