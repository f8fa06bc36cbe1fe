/*
 * Acts as the folder under an operator node that lists the operator's overrides, reading the
 * operator from its parent node rather than from its own model object. Loading first re-queries
 * the operator by id and, when a row comes back, resets the parent's operator with it. It then
 * prepares each override and adds one UDOperatorOverrideNode per override, or hands the list to a
 * MoreNode when paged. Unlike the operator and type nodes, every known user type, the auditor
 * included, gets filter and refresh actions here.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.manager.model.UDOperatorOverrides;
import com.norrolix.manager.view.navigator.tree.action.UDOperatorCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class UDOperatorOverridesNode extends FilterableTreeNode {

	public UDOperatorOverridesNode(ITreeNode parent, UDOperatorOverrides nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.udoperatoroverrides.udoperatoroverrides");
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();

		// drop script only makes sense if at least one override is droppable (type 2)
		boolean allSystem = true;
		// Every child is cast to UDOperatorOverrideNode, which holds because doLoadChildren adds
		// only that node type. With no children, allSystem stays true and the drop script is
		// removed.
		for (ITreeNode child : getChildren()) {
			UDOperatorOverride override = (UDOperatorOverride) ((UDOperatorOverrideNode) child).getNodeObject();
			if (override.getType() == 2) {
				allSystem = false;
				break;
			}
		}

		if (allSystem)
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);

		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		// The parent's model must be a UDOperator, or this cast throws ClassCastException.
		UDOperator udOperator = (UDOperator) getParent().getNodeObject();

		IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);

		List<UDOperator> udOperatorList = udOperatorDao.getUDOperatorList("", false, false, udOperator.getId(), false,
				false, 0, 0, 0, null);
		// With a null or empty result the operator keeps its current override list; otherwise the
		// first match replaces its state through reset.
		if (udOperatorList != null && udOperatorList.size() > 0) {
			udOperator.reset(udOperatorList.get(0));
		}

		for (UDOperatorOverride udOperatorOverride : udOperator.getUdOperatorOverrideList()) {
			// Each override is linked back to the refreshed operator before its node is created.
			udOperatorOverride.setParent(udOperator);
			if (udOperatorOverride.getLeftArgType().startsWith("CLASS")
					|| udOperatorOverride.getRightArgType().startsWith("CLASS"))
				udOperatorDao.resetUDOperatorOverrideArgType(udOperatorOverride);
			addChild(new UDOperatorOverrideNode(this, udOperatorOverride));
		}
	}

	protected void doLoadChildrenPaged() {
		UDOperator udOperator = (UDOperator) getParent().getNodeObject();

		IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);

		List<UDOperator> udOperatorList = udOperatorDao.getUDOperatorList("", false, false, udOperator.getId(), false,
				false, 0, 0, 0, null);
		if (udOperatorList != null && udOperatorList.size() > 0) {
			udOperator.reset(udOperatorList.get(0));
		}

		for (UDOperatorOverride udOperatorOverride : udOperator.getUdOperatorOverrideList()) {
			udOperatorOverride.setParent(udOperator);
			if (udOperatorOverride.getLeftArgType().startsWith("CLASS")
					|| udOperatorOverride.getRightArgType().startsWith("CLASS"))
				udOperatorDao.resetUDOperatorOverrideArgType(udOperatorOverride);
		}

		// The paged path repeats the same refresh and argument preparation but adds no children
		// itself. The prepared list goes to the MoreNode together with the UDOperatorOverrideNode
		// class.
		MoreNode moreNode = new MoreNode(this, UDOperatorOverrideNode.class, udOperator.getUdOperatorOverrideList());
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;

		// user types: 0 DBA, 1 auditor, 2 security officer, 3 DBO
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;
		}

		// Unknown user types return null; the auditor and security officer get the same filter and
		// refresh list.
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();

		return new IAction[] { new UDOperatorCreateAction(this), exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
