/*
 * Shows one context index as a childless leaf whose label combines the index name with its schema,
 * table and column. The inherited export menu is pruned once in initExportScriptActions. The
 * property dialog opens only after setContextSession has run. The menus differ for single and
 * multiple selection, and the multiple-selection menu also depends on user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextIndexPropertyDialog;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.view.navigator.tree.action.ContextIndexCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ContextIndexRebuildAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 
 * @ClassName: ContextIndexNode
 * @Description:  上下文索引对应的节点
 */
public class ContextIndexNode extends ScriptableNode {

	public ContextIndexNode(ITreeNode parent, ContextIndex contextIndex) {
		super(parent,contextIndex);
	}

	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first so the menu exists before the separator and the
		// alter, select, insert, update, delete and call entries are removed.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	public boolean hasChildren() {
		return false;
	}
	
	public String getCollapseImage() {
		return Images.CONTEXT_INDEX;
	}

	@Override
	public String getText() {
		
		ContextIndex contextIndex = (ContextIndex)nodeObject;
		
		// For name IDX1, schema S, table T and column C, the label reads "IDX1 (S.T.C)".
		return contextIndex.getName() + " (" + contextIndex.getSchemaName() + "." + contextIndex.getTableName()
				+ "." + contextIndex.getColumnName() + ")";
	}
	
	/** 
	 * 获取属性
	 */
	public void property(){
		// 弹出上下文索引属性对话框
		setContextSession();
		// The dialog is built only after setContextSession() has run, on the node object cast to
		// ContextIndex.
		ContextIndexPropertyDialog dialog = new ContextIndexPropertyDialog((ContextIndex)this.getNodeObject());
		dialog.open();
	}
	
	public IAction[] getSingleActions() {
		this.checkScriptActions();
		return new IAction[]{
				new ContextIndexCreateAction(parent)
				,exportScriptMenuAction
				,separatorAction
				,new ContextIndexRebuildAction(this, true)
				,new ContextIndexRebuildAction(this, false)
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
