/*
 * Tree leaf for a table policy: it shows a fixed policy icon in both the collapsed and expanded
 * states, labels itself with a localized prefix ahead of the base text, and opens the object
 * policy dialog for its properties. Its menu offers drop, refresh and properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ObjectPolicyPropertyDialog;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TablePolicyNode extends NavigatorTreeNode {

	public TablePolicyNode(ITreeNode parent, TablePolicy nodeObject){
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.TABLE_POLICY;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public String getText() {
		// The localized prefix is joined straight onto the base text, with no separator between
		// them.
		return new StringBuilder()
			.append(Messages.getMessage("manager.view.navigator.tree.node.table_policy_node.row_label"))
			.append(super.getText())
			.toString();
	}

	@Override
	public void property() {
		ObjectPolicyPropertyDialog dialog = new ObjectPolicyPropertyDialog((TablePolicy)nodeObject);
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction
		};
	}

}
