/*
 * Lists the variables declared in a package under a filterable parent node. getVariables queries
 * the package DAO on every call and returns the result sorted. The direct load adds one
 * SubVariableNode per entry, and the paged load passes the list to a MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.SubVariable;
import com.norrolix.manager.model.SubVariables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的变量父节点
 * 
 */
public class SubVariablesNode extends FilterableTreeNode {

	public SubVariablesNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.SubVariablesNode.sub_procedure");
	}

	@Override
	protected void doLoadChildren() {
		SubVariables subVariables = (SubVariables) nodeObject;
		com.norrolix.manager.model.Package pkg = subVariables.getPackage();
		List<SubVariable> varList = getVariables(pkg);
		for (SubVariable variable : varList) {
			addChild(new SubVariableNode(this, variable));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		SubVariables subVariables = (SubVariables) nodeObject;
		com.norrolix.manager.model.Package pkg = subVariables.getPackage();
		MoreNode more = new MoreNode(this, SubVariableNode.class,getVariables(pkg));
		more.property();
	}

	private List<SubVariable> getVariables(com.norrolix.manager.model.Package pkg) {
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		List<SubVariable> varList = new ArrayList<SubVariable>();
		// The variable list goes in the second argument, the first slot after the package. The
		// other list slots are null, so only variables are collected.
		packageDao.extractPackageInfo(pkg, varList, null, null, null);
		// Sorts by SubVariable's natural ordering, so children appear in that order rather than
		// DAO order.
		Collections.sort(varList);
		return varList;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { refreshAction };
	}
}
