/*
 * Wraps a navigator tree node as editor input and keeps the alert it stands for, or null when the
 * node is the alerts folder. getName shows the node's trimmed text. Two inputs are equal only if
 * they share the same session object and either both hold no alert or both hold alerts with equal
 * full names.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.view.navigator.tree.node.AlertsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class AlertHistoryBrowseEditorInput extends BaseEditorInput {
	private Alert alert;
	
	public AlertHistoryBrowseEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		if (treeNode instanceof AlertsNode) {
			this.alert = null;
		} else {
			// Any node other than AlertsNode must carry an Alert as its node object, or this cast
			// throws ClassCastException.
			this.alert = (Alert)treeNode.getNodeObject();
		}
	}
	
	public Alert getAlert() {
		return alert;
	}

	@Override
	public String getName() {
		return StringUtil.trimToEmpty(treeNode.getText()); 
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}else if(obj instanceof AlertHistoryBrowseEditorInput){
			AlertHistoryBrowseEditorInput objInput = (AlertHistoryBrowseEditorInput) obj;
				//比较treeNode
				if(this.getTreeNode().getSession() != objInput.getTreeNode().getSession()){
					return false;
				} 
				//比较Alert
				Alert alert1 = this.alert;
				Alert alert2 = objInput.alert;
				if(alert1 == null){
					if(alert2 == null){
						return true;
					}else{
						return false;
					}
				}else{
					if(alert2 == null){
						return false;
					}else{
						String objFullName = null;
						String thisFullName = null;
						objFullName = alert1.getFullName();
						thisFullName = alert2.getFullName();
						// The full name of the other input's alert receives the equals call, so it
						// must not be null.
						if(thisFullName.equals(objFullName)){
							return true;
						}
					}
				}
		} 
		// Reached for other types and for alerts whose full names differ.
		return false;
	}

}
