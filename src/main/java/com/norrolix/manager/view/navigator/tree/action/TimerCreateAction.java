/*
 * Action that opens the timer dialog and, when the user confirms with OK, wraps the returned timer
 * in a new TimerNode and adds that node to the tree viewer that owns this action's node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TimerDialog;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TimerNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.wizard.WizardDialog;

public class TimerCreateAction extends TreeNodeAction {

	public TimerCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.timer_create_action.new_timer"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		TimerDialog timerDialog = new TimerDialog(null);
		int result = timerDialog.open();
		// Any result other than OK, such as a cancel, adds nothing to the tree.
		if (result == WizardDialog.OK) {
			Timer newTimer = timerDialog.getTimer();
			TimerNode timerNode = new TimerNode(treeNode, newTimer);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(timerNode);
		}
	}

}
