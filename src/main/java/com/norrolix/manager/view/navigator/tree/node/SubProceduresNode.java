/*
 * Lists the subprocedures of a package under a filterable parent node. Both load paths call
 * getProcedures, which queries the package DAO on each call and returns a sorted list. The direct
 * path adds one SubProcedureNode per entry, while the paged path hands the whole list to a
 * MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.model.SubProcedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子过程父节点
 * 
 */
public class SubProceduresNode extends FilterableTreeNode {

	public SubProceduresNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.SubProceduresNode.sub_procedure");
	}

	@Override
	protected void doLoadChildren() {
		SubProcedures sp = (SubProcedures) nodeObject;
		com.norrolix.manager.model.Package p = sp.getPackage();
		List<SubProcedure> procList = getProcedures(p);
		for (SubProcedure proc : procList) {
			addChild(new SubProcedureNode(this, proc));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		SubProcedures sp = (SubProcedures) nodeObject;
		com.norrolix.manager.model.Package p = sp.getPackage();
		List<SubProcedure> procList = getProcedures(p);
		MoreNode more = new MoreNode(this, SubProcedureNode.class, procList);
		more.property();
	}

	/**
	 * 返回当前Package下面的所有子过程
	 */
	private List<SubProcedure> getProcedures(com.norrolix.manager.model.Package pkg) {
		// Only the third argument receives a list, so only subprocedures are collected; the other
		// slots are passed null. The list is new on every call, so each load or refresh queries
		// again.
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		List<SubProcedure> procList = new ArrayList<SubProcedure>();
		packageDao.extractPackageInfo(pkg, null, procList, null, null);
		// Sorts by SubProcedure's natural ordering, so children appear in that order rather than
		// DAO order.
		Collections.sort(procList);
		return procList;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { refreshAction };
	}
}
