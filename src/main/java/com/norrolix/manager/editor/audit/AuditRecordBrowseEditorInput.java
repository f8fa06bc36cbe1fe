/*
 * Editor input that pairs a navigator tree node with an audit object type. Its name is the node
 * text trimmed to empty, and equality is decided by the session and the node's database object.
 */
package com.norrolix.manager.editor.audit;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class AuditRecordBrowseEditorInput extends BaseEditorInput {

	private int objType;// 审计对象类型

	public AuditRecordBrowseEditorInput(ITreeNode treeNode, int objType){
		// The node is cast to NavigatorTreeNode, so any other ITreeNode implementation fails here
		// with a ClassCastException.
		super((NavigatorTreeNode)treeNode);
		this.objType = objType;
	}

	public int getObjType() {
		return objType;
	}

	/**
	 * 返回树节点的文本作为名称
	 */
	@Override
	public String getName() {
		return StringUtil.trimToEmpty(treeNode.getText());
	}

	/**
	 * 同一会话下全名和ID都相同的数据库对象视为相同的输入
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		} else if(obj instanceof AuditRecordBrowseEditorInput){
			AuditRecordBrowseEditorInput objInput = (AuditRecordBrowseEditorInput)obj;
			// Sessions are compared by reference, so inputs from two different Session instances
			// are never equal.
			if (getTreeNode().getSession() != objInput.getTreeNode().getSession()) {
				return false;
			}
			
			// Both node objects are cast to DatabaseObject. objType is not compared, so two inputs
			// for the same object with different audit types count as equal.
			DatabaseObject dbobj1 = (DatabaseObject)this.treeNode.getNodeObject();
			DatabaseObject dbobj2 = (DatabaseObject)objInput.treeNode.getNodeObject();
			String objFullName = null;
			String thisFullName = null;
			objFullName = dbobj1.getFullName();
			thisFullName = dbobj2.getFullName();
			if (thisFullName.equals(objFullName)
					&& dbobj1.getId() == dbobj2.getId()) {
				return true;
			}
		}
		return false;
	}
}
