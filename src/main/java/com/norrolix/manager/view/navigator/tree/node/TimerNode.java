/*
 * Leaf node for one timer. Its icon and its enable and disable menu entries follow the timer's
 * isEnable() flag. property() opens a TimerDialog on the timer.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TimerDialog;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.view.navigator.tree.action.TimerCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TimerStatusAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TimerNode extends NavigatorTreeNode {
	/**
	 * Both status actions are created once per node and reused; getSingleActions only switches
	 * which of them is enabled.
	 */
	private TimerStatusAction timerEnableAction = new TimerStatusAction(this, true);

	private TimerStatusAction timerDisableAction = new TimerStatusAction(this, false);

	public TimerNode(ITreeNode parent, Timer nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public void property() {
		new TimerDialog((Timer) this.nodeObject, 3).open();
	}

	public String getCollapseImage() {
		return ((Timer) this.nodeObject).isEnable() ? Images.TIMER : Images.TIMER_DISABLED;
	}

	public IAction[] getSingleActions() {
		Timer timer = (Timer) this.nodeObject;
		// Exactly one of the pair is enabled: a disabled timer offers enable, and an enabled timer
		// offers disable.
		this.timerEnableAction.setEnabled(!timer.isEnable());
		this.timerDisableAction.setEnabled(timer.isEnable());
		// The create action is built on the parent node, not on this timer.
		return new IAction[] { new TimerCreateAction(this.parent), this.separatorAction, this.timerEnableAction, this.timerDisableAction,
				this.separatorAction, this.dropAction, this.separatorAction, this.refreshAction, this.propertyAction };
	}
}
