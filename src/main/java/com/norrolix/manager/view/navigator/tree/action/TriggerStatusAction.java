/*
 * Action that enables or disables triggers through the trigger DAO, with the scope set by the kind
 * of node it was built on: one trigger, every trigger of a table or view, or all event triggers
 * for a server connection. The enable flag given at construction sets the direction, and the node
 * is refreshed afterwards in every case.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;

public class TriggerStatusAction extends TreeNodeAction {
	
	private boolean enable;

	public TriggerStatusAction(ITreeNode treeNode, boolean enable) {
		super(enable ? Messages.getMessage("manager.view.navigator.tree.action.trigger_status_action.enable") : Messages.getMessage("manager.view.navigator.tree.action.trigger_status_action.disable"), treeNode);
		
		this.enable = enable;
	}

	public void doRun() {
		ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
		Trigger trigger;
		if (treeNode instanceof TriggerNode) {
			trigger = (Trigger) treeNode.getNodeObject();
			if (enable){
				triggerDao.enableTrigger(trigger);
				// Only the single-trigger case updates the model's enable flag. The table, view
				// and connection cases leave model objects alone and only refresh.
				trigger.setEnable(true);
			}else{
				triggerDao.disableTrigger(trigger);
				trigger.setEnable(false);
			}
		} else if (treeNode instanceof TableNode) {
			Table table = (Table) treeNode.getNodeObject();
			if (enable)
				triggerDao.enableAllTriggers(table);
			else
				triggerDao.disableAllTriggers(table);
		} else if (treeNode instanceof ViewNode) {
			View view = (View) treeNode.getNodeObject();
			if (enable)
				triggerDao.enableAllTriggers(view);
			else
				triggerDao.disableAllTriggers(view);
		} else if (treeNode instanceof ServerConnectionNode) {
			if (enable)
				triggerDao.enableAllEventTrigger();
			else
				triggerDao.disableAllEventTrigger();
		}
		
		((NavigatorTreeNode) treeNode).refresh();
	}
}
