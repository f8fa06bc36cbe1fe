/*
 * Shows one context as a childless leaf with a fixed icon and a property dialog on its node
 * object. Its export menu keeps the separator and the call and drop entries that context index
 * nodes remove. The multiple-selection menu depends on user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextPropertyDialog;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.view.navigator.tree.action.ContextCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ContextModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * @ClassName: ContextNode
 * @Description:  上下文对应的节点
 */
public class ContextNode extends ScriptableNode {

	public ContextNode(ITreeNode parent, Context context) {
		super(parent,context);
	}
	
	public String getCollapseImage() {
		return Images.CONTEXT;
	}
	
	public boolean hasChildren() {
		return false;
	}
	
	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first so the menu exists before the alter and the four
		// data-statement entries are removed.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}
	
	/** 
	 * 获取属性
	 */
	public void property(){
		// 弹出上下文属性对话框
		ContextPropertyDialog dialog = new ContextPropertyDialog((Context)this.getNodeObject());
		// The dialog works on the node object cast to Context, which is the only type the
		// constructor accepts.
		dialog.open();
	}
	
	public IAction[] getSingleActions() {
		this.checkScriptActions();
		
		return new IAction[]{
					new ContextCreateAction(parent)
					,new ContextModifyAction(this)
					,exportScriptMenuAction
					,separatorAction
					,dropAction
					,separatorAction
					,refreshAction
					,propertyAction
		};
	}
	
	public IAction[] getMultiActions() {
		this.checkScriptActions();
		// User types 0 and 3 get export and drop; any other user type gets an empty array.
		switch (getUserType()) {
			case 0:
				return new IAction[]{
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			case 3:
				return new IAction[]{
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			default:
				return new IAction[]{
						
						};
		}
	}
}
