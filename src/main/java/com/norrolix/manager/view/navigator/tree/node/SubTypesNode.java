/*
 * Lists the types declared in a package under a filterable parent node. getTypes asks the package
 * DAO for the package contents on every call and returns them sorted. The direct load adds a
 * SubTypeNode per entry, and the paged load hands the list to a MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.SubType;
import com.norrolix.manager.model.SubTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子类型父节点
 * 
 */
public class SubTypesNode extends FilterableTreeNode {

	public SubTypesNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.SubTypesNode.sub_function");
	}

	@Override
	protected void doLoadChildren() {
		SubTypes types = (SubTypes) nodeObject;
		com.norrolix.manager.model.Package pkg = types.getPackage();
		List<SubType> typeList = getTypes(pkg);
		for (SubType subType : typeList) {
			addChild(new SubTypeNode(this, subType));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		SubTypes types = (SubTypes) nodeObject;
		com.norrolix.manager.model.Package pkg = types.getPackage();
		MoreNode more = new MoreNode(this, SubTypeNode.class, getTypes(pkg));
		more.property();
	}

	private List<SubType> getTypes(com.norrolix.manager.model.Package pkg) {
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		List<SubType> typeList = new ArrayList<SubType>();
		// Only the fifth argument receives a list, so only types are collected; the other slots
		// are null. A new list per call means each refresh queries the DAO again.
		packageDao.extractPackageInfo(pkg, null, null, null, typeList);
		Collections.sort(typeList);
		return typeList;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { refreshAction };
	}

}
