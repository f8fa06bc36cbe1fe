/*
 * Node for a function inside a package; it inherits all behaviour from SubProcedureNode and only
 * swaps in the function icon.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.tool.resource.image.Images;

/**
 * 包子函数节点
 * 
 */
public class SubFunctionNode extends SubProcedureNode {
	/**
	 * 构造函数
	 * 
	 * @param parent 父节点
	 * @param nodeObject 节点关联的函数模型对象
	 */
	public SubFunctionNode(ITreeNode parent, SubFunction nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getCollapseImage() {
		return Images.FUNCTION;
	}
}
