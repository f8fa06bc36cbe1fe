/*
 * Leaf tree node holding a trimmed name and description; it never loads or reports children. clone
 * copies the children list and reassigns each child's parent to the copy.
 */
package com.norrolix.isql.model;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;

public class FunItem extends AbstractTreeNode implements Cloneable {
	private String name;
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public FunItem(String name, String desc) {
		// Calling trim on a null name or desc throws NullPointerException.
		this.name = name.trim();
		this.desc = desc.trim();
	}

	@Override
	protected void loadChildren() {

	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public void setParent(FunItem parent) {
		this.parent = parent;
	}

	@Override
	public FunItem clone() {
		FunItem fun = null;
		try {
			fun = (FunItem) super.clone();
		} catch (CloneNotSupportedException e) {
			fun = new FunItem(name, desc);
		}
		// The new list holds the same child objects, which must all be FunItem, so after the loop
		// they name the clone as parent instead of the original.
		fun.children = new ArrayList<ITreeNode>();
		fun.children.addAll(children);
		for (ITreeNode child : fun.children) {
			((FunItem) child).parent = fun;
		}
		return fun;
	}

}
