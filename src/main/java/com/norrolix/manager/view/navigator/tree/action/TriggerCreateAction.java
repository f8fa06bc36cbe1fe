/*
 * Action that prepares a blank trigger from the kind of tree node it was built on, opens the
 * trigger dialog in create mode, and on OK adds a TriggerNode for the result under that node. The
 * node's class decides the trigger type. The node's object decides the owner schema or the object
 * the trigger is attached to.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TriggerDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.View;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersTableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersViewNode;
import com.norrolix.manager.view.navigator.tree.node.trigger.DatabaseTriggersNode;
import com.norrolix.manager.view.navigator.tree.node.trigger.SchemaTriggersNode;
import com.norrolix.manager.view.navigator.tree.node.trigger.TableTriggersNode;
import com.norrolix.manager.view.navigator.tree.node.trigger.ViewTriggersNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.wizard.WizardDialog;

public class TriggerCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public TriggerCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.trigger_create_action.new_trigger"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		Trigger trigger = new Trigger();
		
		// These two checks run in sequence, so a node that matches neither group leaves the type
		// unset. The table and view test below runs after the database and schema test and would
		// override it if both matched.
		if(treeNode instanceof TriggersDatabaseNode || treeNode instanceof DatabaseTriggersNode){
			trigger.setTrigType(Trigger.TRIG_TYPE_DATABASE);
		}else if(treeNode instanceof TriggersSchemaNode || treeNode instanceof SchemaTriggersNode){
			trigger.setTrigType(Trigger.TRIG_TYPE_SCHEMA);
		}
		
		if(treeNode instanceof TriggersTableNode || treeNode instanceof TableTriggersNode){
			trigger.setTrigType(Trigger.TRIG_TYPE_TABLE);
		}else if(treeNode instanceof TriggersViewNode || treeNode instanceof ViewTriggersNode){
			trigger.setTrigType(Trigger.TRIG_TYPE_VIEW);
		}
		
		// A Triggers folder object sets only the owner schema. A Schema, Table or View becomes the
		// trigger's target. Any other node object leaves both unset.
		if(treeNode.getNodeObject() instanceof Triggers){
			trigger.setOwnerSchema(((Triggers)treeNode.getNodeObject()).getSchema());
		}else if(treeNode.getNodeObject() instanceof Schema){
			trigger.setTriggerObject((Schema)treeNode.getNodeObject());
		}else if(treeNode.getNodeObject() instanceof Table){
			trigger.setTriggerObject((Table)treeNode.getNodeObject());
		}else if(treeNode.getNodeObject() instanceof View){
			trigger.setTriggerObject((View)treeNode.getNodeObject());
		}
		
		// 1 opens the dialog in create mode
		TriggerDialog triggerDialog = new TriggerDialog(trigger,1);
		// The display type is read from the manager preferences on each run.
		triggerDialog.setDiaplayType(ManagerPreference.getTriggerDiaplayType());
		int result = triggerDialog.open();
		// Cancelling adds nothing. On OK, the trigger returned by the dialog, not the local draft,
		// goes into the new node.
		if (result == WizardDialog.OK) {
			Trigger newTrigger = triggerDialog.getTrigger();
			TriggerNode triggerNode = new TriggerNode(treeNode, newTrigger);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(triggerNode);
		}
	}

}
