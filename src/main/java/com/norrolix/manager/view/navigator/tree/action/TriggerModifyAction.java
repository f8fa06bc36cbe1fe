/*
 * Action that opens the trigger dialog in modify mode for the trigger behind its tree node and, on
 * OK, replaces the node's object with the trigger the dialog returns.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TriggerDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.wizard.WizardDialog;

public class TriggerModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public TriggerModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.trigger_modify_action.modify"), treeNode);
	}

	@Override
	public void doRun() {
		Trigger trigger = (Trigger) this.treeNode.getNodeObject();
		try {
			// 2 opens the dialog in modify mode
			TriggerDialog triggerDialog = new TriggerDialog(trigger,2);
			triggerDialog.setDiaplayType(ManagerPreference.getTriggerDiaplayType());
			int result = triggerDialog.open();
			if (result == WizardDialog.OK) {
				Trigger newTrigger = triggerDialog.getTrigger();
				// Only the node object changes here; no node is added and the tree is not
				// refreshed.
				treeNode.setNodeObject(newTrigger);
			}
		} catch(NullPointerException e){
			SimpleMessageDialog.openWarning(getShell(),Messages.getMessage("manager.dialog.trigger_dialog.warning_filltrigger_fail"));
		} catch (Exception e) {
			ExceptionDialog.showException(
					getShell(),
					Messages.getMessage("manager.dialog.trigger_dialog.error_filltrigger_fail"), e);
		}
	}

}
