/*
 * Creates a database profile from the navigator. doRun settles on the profiles container node and
 * lets ProfileDialog fill a new Profile in create mode. On OK it adds a ProfileNode for that
 * profile under the container.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ProfileDialog;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ProfileNode;
import com.norrolix.manager.view.navigator.tree.node.ProfilesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;

public class ProfileCreateAction extends TreeNodeAction {

    public ProfileCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.profile_create_action.new_profile"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    public void doRun() {
        // This moves up at most one level, so the action works from the container or one of its
        // direct children. The reassigned field keeps pointing at the container for later runs.
        if (!(treeNode instanceof ProfilesNode)) {
            treeNode = treeNode.getParent();
        }
        Profile profile = new Profile();
        ProfileDialog dialog = new ProfileDialog(profile, 1);
        if (dialog.open() == IDialogConstants.OK_ID) {
            // The node wraps the same Profile instance that was handed to the dialog.
            ProfileNode profileNode = new ProfileNode(treeNode, profile);
            ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(profileNode);
        }
    }

}
