/*
 * Leaf node for a procedure or function parameter. Its icon separates a return value from an
 * ordinary parameter, and its label appends the type in brackets.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.SubParameter;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 包子参数节点
 * 
 */
public class SubParameterNode extends ScriptableNode {
	/**
	 * 构造函数
	 * 
	 * @param parent 父节点
	 * @param nodeObject 过程、函数参数
	 */
	public SubParameterNode(ITreeNode parent, SubParameter nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getCollapseImage() {
		SubParameter param = (SubParameter) nodeObject;
		return param.isRet() ? Images.PROCEDURE_RETURN : Images.PROCEDURE_PARAMETER;
	}

	@Override
	public String getText() {
		SubParameter param = (SubParameter) nodeObject;
		// Name "id" with type "INT" shows as "id (INT)", and with an empty type just "id". When a
		// type exists, String.valueOf turns a null name into "null"; the no-type branch returns
		// the name as it is.
		if (StringUtil.isEmpty(param.getType())) {
			return param.getName();
		} else {
			return new StringBuilder(String.valueOf(param.getName())).append(" (").append(param.getType()).append(")").toString();
		}
	}
	
	@Override
	public boolean hasChildren(){
		return false;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{refreshAction};
	}
}
