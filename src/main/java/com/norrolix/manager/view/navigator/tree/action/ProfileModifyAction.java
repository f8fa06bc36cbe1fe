/*
 * Edits the profile behind a ProfileNode through ProfileDialog in mode 2, and refreshes the node
 * when the dialog ends with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ProfileDialog;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.view.navigator.tree.node.ProfileNode;

import org.eclipse.jface.dialogs.IDialogConstants;

public class ProfileModifyAction extends TreeNodeAction {

    public ProfileModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.profile_modify_action.modify"), treeNode);
    }

    @Override
    protected void doRun() throws Exception {
        // The dialog receives the node's own Profile object, and no copy is taken here. A cancel
        // skips the refresh.
        Profile profile = (Profile) treeNode.getNodeObject();
        ProfileDialog dialog = new ProfileDialog(profile, 2);
        if (dialog.open() == IDialogConstants.OK_ID) {
            ((ProfileNode) treeNode).refresh();
        }
    }

}
