/*
 * Leaf node for one site synchronization object: it never expands, shows the replication icon
 * whether collapsed or expanded, and its menu holds only refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SiteSynchronize;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 复制表节点
 * 
 */
public class SiteSynchronizeNode extends NavigatorTreeNode {
	/**
	 * 构造函数
	 * 
	 * @param parent 复制表节点的父节点
	 * @param siteSynchronizes 复制表对象
	 */
	public SiteSynchronizeNode(ITreeNode parent, SiteSynchronize siteSynchronizes) {
		super(parent, siteSynchronizes);
	}

	@Override
	public String getCollapseImage() {
		return Images.REPLICATION;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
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
