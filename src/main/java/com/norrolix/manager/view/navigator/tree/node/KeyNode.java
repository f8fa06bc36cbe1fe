/*
 * Represents a primary or foreign key constraint of a table as a leaf tree node. The key's type
 * code drives the icon, the property dialog and the menu: 1 is treated as a primary key and any
 * other value as a foreign key for icons and dialogs, while the menu adds the create and
 * referenced-table entries only for type 2. Enable and disable actions are kept as fields, and
 * their enablement is reset from the key's state on each menu request.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ForeignKeyPropertyDialog;
import com.norrolix.manager.dialog.PrimaryKeyPropertyDialog;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.view.navigator.tree.action.ConstraintStatusAction;
import com.norrolix.manager.view.navigator.tree.action.ForeignKeyReferenceTableAction;
import com.norrolix.manager.view.navigator.tree.action.KeyCreateAction;
import com.norrolix.manager.view.navigator.tree.action.KeyModifyAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class KeyNode extends ScriptableNode {
	/**
	 * Both actions live as long as the node, so getSingleActions sets both flags every time
	 * instead of relying on earlier state.
	 */
	private ConstraintStatusAction enableAction = new ConstraintStatusAction(this, true);
	private ConstraintStatusAction disableAction = new ConstraintStatusAction(this, false);
	
	public KeyNode(ITreeNode parent, PrimaryKey nodeObject) {
		super(parent, nodeObject);
	}

	public KeyNode(ITreeNode parent, ForeignKey nodeObject) {
		super(parent, nodeObject);
	}
	
	//由于键节点只是表的子节点,因此屏蔽其与函数过程节点的一些相关功能
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		// As for indexes, the drop script entry is kept only when the owning table's type is 2.
		if (((Key)nodeObject).getTable().getType() != 2)
		   exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		Key key = (Key)nodeObject;
		// type 1 is a primary key, otherwise a foreign key
		if (key.getType() == 1) {
			if (key.isEnable())
			  return Images.PRIMARY_KEY;
			else 
			  return Images.PRIMARY_KEY_DISABLED;
		}else {
			if (key.isEnable())
				 return Images.FOREIGN_KEY;
			else 
				 return Images.FOREIGN_KEY_DISABLED;
		}
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	public void property() {
		Key key = (Key)nodeObject;
		// The dialog is chosen by type code, and the key is cast to the matching subclass before
		// it is passed in.
		if (key.getType() == 1)
			new PrimaryKeyPropertyDialog((PrimaryKey)key).open();
		else
			new ForeignKeyPropertyDialog((ForeignKey)key).open();
	}

	public String getText() {
		return ((Key)nodeObject).getName();
	}
	
	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		Key key = (Key)nodeObject;
		if (key.isEnable()) {
			enableAction.setEnabled(false);
			disableAction.setEnabled(true);
		} else {
			enableAction.setEnabled(true);
			disableAction.setEnabled(false);
		}
		
		RenameAction renameAction = new RenameAction(this);
		// type 2 is a foreign key
		if (key.getType() == 2) {
			return new IAction[] {
					new KeyCreateAction(this),
					new KeyModifyAction(this),
					exportScriptMenuAction,
					separatorAction,
					enableAction,
					disableAction,
					separatorAction,
					new ForeignKeyReferenceTableAction(this),
					separatorAction,
					renameAction,
					dropAction,
					separatorAction,
					refreshAction,
					propertyAction};
		} else {
			return new IAction[] { 
					new KeyModifyAction(this),
					exportScriptMenuAction,
					separatorAction,
					enableAction,
					disableAction,
					separatorAction,
					renameAction,
					dropAction,
					separatorAction,
					refreshAction,
					propertyAction};
		}
	}
	
	@Override
	public IAction[] getMultiActions() {
		checkScriptActions();
		
		// Multi-selection offers export and drop to user types 0 and 3 only; all others get an
		// empty array.
		switch (getUserType()) {
			case 0: // DBA
			case 3: // DBO
				return new IAction[] { 
						exportScriptMenuAction,
						separatorAction,
		                dropAction};
		} // end switch
		return new IAction[] {};
	}
}
