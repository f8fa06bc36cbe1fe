/*
 * Groups a table's check and unique constraints in the navigator tree under a localized label.
 * Both lists come from the table DAO for the owning table. The full load adds one ConstraintNode
 * per entry, while the paged load merges both lists and hands them to a MoreNode. The menu offers
 * two create actions, filtering and refresh, plus an export menu pruned the same way as on a
 * single constraint node.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.Constraints;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.view.navigator.tree.action.ConstraintCreateAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class ConstraintsNode extends FilterableTreeNode {

	public ConstraintsNode(ITreeNode parent, Constraints constraints) {
		super(parent, constraints);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.constraints.constraint");//$NON-NLS-1$
	}

	@Override
	protected void initExportScriptActions() {
		// The superclass call runs first so the menu exists before its entries are removed.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		// As on ConstraintNode, the drop-script entry survives only when the owning table's type
		// is 2.
		if(((Constraints)nodeObject).getTable().getType() != 2){
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		}
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		Constraints constraints = (Constraints)nodeObject;
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

		// check constraints
		List<CheckConstraint> checks = tabDao.getCheckConstraints(constraints.getTable());
		// Check constraints are added before unique ones, so they come first among the children.
		for (CheckConstraint check : checks) {
			addChild(new ConstraintNode(this, check));
		}

		// unique constraints
		List<UniqueConstraint> uniques = tabDao.getUniqueConstraints(constraints.getTable());
		for (UniqueConstraint unique : uniques) {
			addChild(new ConstraintNode(this, unique));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		// Typed as List<Constraint> so both subtypes fit in one list, with check constraints
		// first, before the list goes to MoreNode.
		List<Constraint> consList = new ArrayList<Constraint>();
		Constraints constraints = (Constraints)nodeObject;
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

		// check constraints
		List<CheckConstraint> checkList = tabDao.getCheckConstraints(constraints.getTable());
		for (CheckConstraint check : checkList) {
			consList.add(check);
		}

		// unique constraints
		List<UniqueConstraint> uniqueList = tabDao.getUniqueConstraints(constraints.getTable());
		for (UniqueConstraint unique : uniqueList) {
			consList.add(unique);
		}

		// MoreNode receives ConstraintNode.class and the combined list, then property() is called
		// on it; no children are added here directly.
		MoreNode moreNode = new MoreNode(this, ConstraintNode.class, consList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		this.checkScriptActions();
		return new IAction[]{
				new ConstraintCreateAction(this, 1)
				,new ConstraintCreateAction(this, 2)
				,exportScriptMenuAction
				,separatorAction
				,this.getFilterSettingAction()
				,this.getFilterRemoveAction()
				,separatorAction
				,this.refreshAction
		};
	}

}
