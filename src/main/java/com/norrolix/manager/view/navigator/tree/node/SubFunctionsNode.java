/*
 * Folder listing a package's functions. Full and paged loading both obtain the sorted list from
 * IPackageDao.extractPackageInfo and show each entry as a SubFunctionNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.manager.model.SubFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 包子函数目录节点
 * 
 */
public class SubFunctionsNode extends SubProceduresNode {
	/**
	 * 构造函数
	 * 
	 * @param parent 父节点
	 * @param nodeObject 节点关联的过程模型对象
	 */
	public SubFunctionsNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.SubFunctionsNode.sub_function");
	}

	@Override
	protected void doLoadChildren() {
		// nodeObject must be a SubFunctions; its package's functions are queried again on every
		// load.
		List<SubFunction> funcList = getFunctions(((SubFunctions) nodeObject).getPackage());

		for (SubFunction func : funcList) {
			addChild(new SubFunctionNode(this, func));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		// Paged loading gives MoreNode the whole sorted list and the child node class, then opens
		// it through property(); this node adds no children itself.
		MoreNode moreNode = new MoreNode(this, SubFunctionNode.class, getFunctions(((SubFunctions) nodeObject).getPackage()));
		moreNode.property();
	}

	private List<SubFunction> getFunctions(com.norrolix.manager.model.Package pkg) {
		IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
		List<SubFunction> funcList = new ArrayList<SubFunction>();
		// Only the function list argument is supplied and the other list slots are null, so the
		// call fills funcList in place.
		packageDao.extractPackageInfo(pkg, null, null, funcList, null);
		// Uses SubFunction's natural ordering.
		Collections.sort(funcList);
		return funcList;
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{refreshAction};
	}
}
