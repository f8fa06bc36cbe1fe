/*
 * Creates a user-defined operator from the operators folder of the navigator tree. The run climbs
 * to that folder, reads its schema and shows a UDOperatorDialog. After OK it takes the operator
 * the dialog built. It either refreshes the child node with the same id and name, or adds a new
 * node for it.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.UDOperatorDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class UDOperatorCreateAction extends TreeNodeAction implements DiagramIncompatibleAction{

	public UDOperatorCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.udoperator_create_action.new_udoperator"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {

		// Reassigns treeNode to the enclosing folder, so the schema is read from it and its
		// children are searched below.
		while (!(treeNode instanceof UDOperatorsNode)) {
			treeNode = treeNode.getParent();
		}
		Schema schema=null;
		if(treeNode instanceof UDOperatorsNode){
			schema=
					((UDOperators) treeNode.getNodeObject()).getSchema();
		}
		UDOperatorDialog udOperatorDialog = new UDOperatorDialog(schema);
		int result = udOperatorDialog.open();
		if (result == Window.OK) {
			UDOperator udOperator=udOperatorDialog.getUdOperator();
			// an existing node for the same operator is refreshed instead of added again
			for (ITreeNode child : treeNode.getChildren()) {
				// Every child is cast to UDOperatorNode, so the folder must hold only operator
				// nodes. A match needs both id and name equal. For example, the same id with
				// another name falls through and adds a new node.
				UDOperator temp = (UDOperator) ((UDOperatorNode) child).getNodeObject();
				if (StringUtil.equals(udOperator.getId(), temp.getId())
						&& StringUtil.equals(udOperator.getName(), temp.getName())) {
					((UDOperatorNode) child).refresh();
					return;
				}
			}
			// No child matched, so the operator gets a fresh node under the folder.
			UDOperatorNode udOperatorNode=new UDOperatorNode(treeNode, udOperator);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(udOperatorNode);
			return;
		}
	}

}
