/*
 * Represents one check or unique constraint as a leaf in the navigator tree. The icon and the
 * property dialog both branch on getType, with TYPE_CHECK selecting the check variant and any
 * other value the unique one. Enable and disable actions are built once per node and re-armed from
 * isEnable each time the single-selection menu is requested, so exactly one of them is active.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.CheckConstraintPropertyDialog;
import com.norrolix.manager.dialog.UniqueConstraintPropertyDialog;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.view.navigator.tree.action.ConstraintCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ConstraintModifyAction;
import com.norrolix.manager.view.navigator.tree.action.ConstraintStatusAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class ConstraintNode extends ScriptableNode {
	/**
	 * Built in each constructor, with true for enable and false for disable, and reused across
	 * menu requests; the rename, create and modify actions are instead rebuilt on every call.
	 */
	private ConstraintStatusAction enableAction;

	private ConstraintStatusAction disableAction;

	public ConstraintNode(ITreeNode parent, CheckConstraint cons) {
		super(parent, cons);
		enableAction = new ConstraintStatusAction(this, true);
		disableAction =	new ConstraintStatusAction(this, false);
	}

	public ConstraintNode(ITreeNode parent, UniqueConstraint cons) {
		super(parent, cons);
		enableAction = new ConstraintStatusAction(this, true);
		disableAction =	new ConstraintStatusAction(this, false);
	}

	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first so the inherited menu and its entries exist before
		// they are removed.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);

		// The drop-script entry is kept only when the owning table's getType() returns 2; for any
		// other value it is removed along with the other entries.
		if(((Constraint)nodeObject).getTable().getType() != 2){
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		}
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
		Constraint cons = (Constraint)nodeObject;
		// Any type other than TYPE_CHECK is drawn as a unique constraint, and each kind has a
		// separate icon for the disabled state.
		if (cons.getType() == Constraint.TYPE_CHECK) {
			if (cons.isEnable()) {
				return Images.CHECK_CONSTRAINT;
			} else {
				return Images.CHECK_CONSTRAINT_DISABLED;
			}
		} else {
			if (cons.isEnable()) {
				return Images.UNIQUE_CONSTRAINT;
			} else {
				return Images.UNIQUE_CONSTRAINT_DISABLED;
			}
		}
	}

	public String getText() {
		Constraint cons = (Constraint)nodeObject;
		return cons.getName();
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public void property() {
		Constraint cons = (Constraint)nodeObject;

		// The cast to UniqueConstraint in the else branch holds because the constructors accept
		// only CheckConstraint or UniqueConstraint.
		if (cons.getType() == Constraint.TYPE_CHECK) {
			CheckConstraintPropertyDialog dialog = new CheckConstraintPropertyDialog((CheckConstraint)cons);
			dialog.open();
		} else {
			UniqueConstraintPropertyDialog dialog = new UniqueConstraintPropertyDialog((UniqueConstraint)cons);
			dialog.open();
		}
	}

	public IAction[] getSingleActions() {
		this.checkScriptActions();
		Constraint cons = (Constraint)nodeObject;

		// An enabled constraint greys out the enable action and arms disable; a disabled one does
		// the reverse.
		if (cons.isEnable()) {
			enableAction.setEnabled(false);
			disableAction.setEnabled(true);
		} else {
			enableAction.setEnabled(true);
			disableAction.setEnabled(false);
		}

		RenameAction renameAction = new RenameAction(this);
		// The create action receives the same type value as the selected constraint.
		return new IAction[]{
				new ConstraintCreateAction(this, cons.getType())
				,new ConstraintModifyAction(this)
				,exportScriptMenuAction
				,separatorAction
				,enableAction
				,disableAction
				,separatorAction
				,renameAction
				,dropAction
				,separatorAction
				,refreshAction
				,propertyAction};
	}

	public IAction[] getMultiActions() {
		this.checkScriptActions();
		// User types 0 and 3 get export and drop for a multiple selection; every other user type
		// falls through to an empty array.
		switch (getUserType()) {
			case 0:
				return new IAction[]{
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			case 3:
				return new IAction[]{
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			default:
				break;
		}
		return new IAction[0];
	}
}
