/*
 * Lists the parameters of one subprocedure as children in the package tree. The node object is a
 * SubParameters wrapper, and both load paths read its procedure's parameter list directly, with no
 * DAO query and no sorting, so children keep the list's own order.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SubParameter;
import com.norrolix.manager.model.SubParameters;
import com.norrolix.manager.model.SubProcedure;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 存储子过程参数信息的父节点，需要添加子节点
 */
public class SubParametersNode extends NavigatorTreeNode {

	public SubParametersNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.parameters.parameter");
	}

	@Override
	protected void doLoadChildren() {
		SubParameters node = (SubParameters) nodeObject;
		SubProcedure proc = node.getProcedure();
		List<SubParameter> paramList = proc.getParamList();
		for (SubParameter sp : paramList) {
			addChild(new SubParameterNode(this, sp));
		}
	}

	@Override
	protected void doLoadChildrenPaged(){
		SubParameters node = (SubParameters) nodeObject;
		SubProcedure proc = node.getProcedure();
		// The paged path does not add children itself; it gives the same unsorted list, with the
		// child node class, to a MoreNode.
		MoreNode more = new MoreNode(this, SubParameterNode.class, proc.getParamList());
		more.property();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { refreshAction };
	}
}
