/*
 * Folder node for all timers. hasChildren answers true without querying, so the node is expandable
 * before anything is loaded. Its children come from the timer DAO, one TimerNode each, or are
 * handed to a MoreNode when paged. Its menu offers creating a timer and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Timers;
import com.norrolix.manager.view.navigator.tree.action.TimerCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TimersNode extends NavigatorTreeNode {
	public TimersNode(ITreeNode parent, Timers nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.timers.timer");
	}

	public boolean hasChildren() {
		// True regardless of how many timers exist; an empty list from getTimers simply adds no
		// children.
		return true;
	}

	protected void doLoadChildren() {
		ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		List<Timer> timerList = timerDao.getTimers();
		for (Timer timer : timerList) {
			addChild(new TimerNode(this, timer));
		}
	}

	protected void doLoadChildrenPaged() {
		ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		List<Timer> timerList = timerDao.getTimers();
		MoreNode moreNode = new MoreNode(this, TimerNode.class, timerList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		// Here the create action is built on this folder node itself.
		return new IAction[] { new TimerCreateAction(this), this.separatorAction, this.refreshAction };
	}
}
