/*
 * Action that opens or closes the timer behind its tree node through the timer DAO, as chosen by
 * the open flag given at construction, and then refreshes the node so the tree shows the new
 * state. It catches nothing itself, so DAO failures are handled by TreeNodeAction.run.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class TimerStatusAction extends TreeNodeAction {

	private boolean open;

	public TimerStatusAction(ITreeNode treeNode, boolean open) {
		super(open ? Messages.getMessage("manager.view.navigator.tree.action.timer_status_action.enable") : Messages.getMessage("manager.view.navigator.tree.action.timer_status_action.disable"),
				treeNode);
		this.open = open;
	}

	public void doRun() {
		Timer timer = (Timer) this.treeNode.getNodeObject();
		
		ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		if (open)
			timerDao.openTimer(timer);
		else
			timerDao.closeTimer(timer);

		((NavigatorTreeNode) treeNode).refresh();
	}
}
