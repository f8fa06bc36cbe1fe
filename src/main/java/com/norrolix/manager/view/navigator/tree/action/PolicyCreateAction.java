/*
 * Creates a policy from the navigator tree. The action first moves up to the policies folder,
 * fills a new Policy through the policy dialog, and on OK adds a node for it under that folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PolicyDialog;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.view.navigator.tree.node.PolicyNode;
import com.norrolix.manager.view.navigator.tree.node.PolicysNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class PolicyCreateAction extends TreeNodeAction {
    public PolicyCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.policy_create_action.new_policy"), treeNode);  
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() {
	    // Walking up means the action works from the folder or any node beneath it. treeNode stays
	    // pointed at the folder for the rest of the run.
	    while (!(treeNode instanceof PolicysNode)) {
	        treeNode = treeNode.getParent();
	    }
        
        // Unlike the other create actions, no schema or other field is set before the dialog, so
        // the dialog alone fills the Policy.
        Policy policy = new Policy();
      
        PolicyDialog dialog = new PolicyDialog(policy);
        // A node is added only on OK, using the same Policy object the dialog filled.
        if (dialog.open() == Window.OK) {
            PolicyNode node = new PolicyNode(treeNode, policy);
            ((PolicysNode) treeNode).getOwnerTreeViewer().addNode(node);
        }

    }
}
