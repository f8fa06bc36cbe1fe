/*
 * Represents one table index as a navigator tree node, supplying its label, icon, property dialog,
 * policy child and context menus. Menus depend on getUserType(): codes 0 and 3 get the full
 * management menu from getSingleActionsForDba, codes 1 and 2 only refresh and properties.
 * Enablement of menu items is recomputed from the Index and its Table on every request, because
 * inherited actions such as dropAction are reused between calls.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.IndexPropertyDialog;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.IndexCreateAction;
import com.norrolix.manager.view.navigator.tree.action.IndexDisableAction;
import com.norrolix.manager.view.navigator.tree.action.IndexInVisibleAction;
import com.norrolix.manager.view.navigator.tree.action.IndexModifyAction;
import com.norrolix.manager.view.navigator.tree.action.IndexMonitorAction;
import com.norrolix.manager.view.navigator.tree.action.IndexNoMonitorAction;
import com.norrolix.manager.view.navigator.tree.action.IndexRebuildAction;
import com.norrolix.manager.view.navigator.tree.action.IndexVisibleAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.ResetStatisticAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class IndexNode extends ScriptableNode implements IDiagramNode {
	/**
	 * Created once per node and placed in both the DBA single-selection menu and the DBA
	 * multi-selection menu, so both hold the same instance.
	 */
	private UpdateStatisticAction updateStatisticAction = new UpdateStatisticAction(this);

	public IndexNode(ITreeNode parent, Index nodeObject) {
		super(parent, nodeObject);
	}
	
	//由于索引只是表的子节点,因此屏蔽其与函数过程节点的一些相关功能
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Starts from the submenu the superclass builds and strips entries that do not apply to an
		// index; the drop script entry survives only when the owning table's type is 2.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		if (((Index)nodeObject).getTable().getType() != 2)
		  exportScriptMenuAction.removeAction(exportDropScriptMenuAction);

		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	@Override
	public boolean hasChildren() {
		// only the policy user sees child nodes
		if (getUserType() == 2)
			return true;
		else
			return false;
	}
	
	@Override
	protected void doLoadChildren() {
		Index index = ((Index)nodeObject);
		//构建并显示其下对象DFL和ILM子节点
		ObjectPolicys objectPolicys = new ObjectPolicys();
		// The policy object is keyed by the index id and the type string INDEX, with an empty
		// column name; Long.parseLong throws NumberFormatException if the id is not a decimal
		// number, and then no child is added.
		objectPolicys.setColName("");
		objectPolicys.setObjID(Long.parseLong(index.getId()));
		objectPolicys.setObjType("INDEX");
		addChild(new ObjectPolicysNode(this, objectPolicys));
}
	/**
	 * Disabled indexes get their own icon; the expanded icon reuses this one.
	 */
	public String getCollapseImage() {
    Index index = (Index)nodeObject;
    if (!index.isEnable())
      return Images.INDEX_DISABLED;
    else 
      return Images.INDEX;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}

	/**
	 * For example, a unique, non-clustered index named IDX_A is shown as IDX_A (Unique,
	 * Non-Cluster).
	 */
	public String getText() {
		Index index = (Index)nodeObject;
		StringBuilder text = new StringBuilder();
		text.append(index.getName()).append(" (");
		text.append(index.isUnique() ? "Unique" : "Non-Unique");
		text.append(", ");
		text.append(index.isCluster() ? "Clustered" : "Non-Cluster");
		text.append(")");
		return text.toString();
	}
	
	public void property() {
		new IndexPropertyDialog((Index)nodeObject).open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// A user type outside 0 to 3 matches no case, so null is returned rather than an empty
		// array.
		switch (getUserType()) {
			case 0: // DBA
				actions = getSingleActionsForDba();
				break;
			case 1: // audit
				actions = getSingleActionsForAudit();
				break;
			case 2: // policy
				actions = getSingleActionsForPolicy();
				break;
			case 3: // DBO
				actions = getSingleActionsForDbo();
				break;
		} // end switch
		return actions;
	}
	
	private IAction[] getSingleActionsForDba() {
		RenameAction renameAction = new RenameAction(this);
		IndexDisableAction disableAction = new IndexDisableAction(this);
		Table table = ((Index)nodeObject).getTable();
		// dropAction is an inherited field kept across calls, so it must be switched back on here;
		// otherwise it would keep the disabled state left by an earlier call for a type 1 table.
		if (table.getType() == 1){
			disableAction.setEnabled(false);
			renameAction.setEnabled(false);
			dropAction.setEnabled(false);
    }else{
    	dropAction.setEnabled(true);
    }
		Index index = (Index)nodeObject;
		// Example: an enabled, plain, non-clustered index on a type 0 table with temp type 0 keeps
		// the disable action enabled.
		if( !index.isEnable() ||
			  index.isBitmap() ||
			  index.isBitmapJoin() ||
			  index.isCluster() ||
			  ((table.isSubTable()) && (table.getDbType() != 5)) ||
			  (table.getTempType() != 0)) 	
			disableAction.setEnabled(false);
		checkScriptActions();
		IndexRebuildAction rebuildAction = new IndexRebuildAction(this);
		int tempType = table.getTempType();
		rebuildAction.setEnabled(tempType == 0);
		IndexVisibleAction visAction = new IndexVisibleAction(this);
	    // Visible and invisible are paired so exactly one is enabled for the current visibility;
	    // the monitor pair below works the same way.
	    visAction.setEnabled(!index.isVisible());
	    IndexInVisibleAction invisAction = new IndexInVisibleAction(this);
	    invisAction.setEnabled(index.isVisible());
	    
	    IndexMonitorAction monAction = new IndexMonitorAction(this);
	    monAction.setEnabled(!index.isMonitor());
	    IndexNoMonitorAction noMonAction = new IndexNoMonitorAction(this);
	    noMonAction.setEnabled(index.isMonitor());
	    
		return new IAction[] { 
				new IndexCreateAction(this),
				new IndexModifyAction(this),
				exportScriptMenuAction,
				separatorAction,
				rebuildAction,
				disableAction,
			    separatorAction,
			    updateStatisticAction,
			    new ResetStatisticAction(this),
			    separatorAction,
			    new DependObjectAction(this),
			    ERDAction.createErdAction(this),
			    separatorAction,
			    visAction,
			    invisAction,
			    separatorAction,
			    monAction,
			    noMonAction,
			    separatorAction,
				renameAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction };
	}
	
	private IAction[] getSingleActionsForAudit() {
		return new IAction[] {
				refreshAction,
				propertyAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { 
				refreshAction,
				propertyAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

	@Override
	public IAction[] getMultiActions() {
		// Type 0 gets export, update statistics, drop and the diagram action, type 3 only export
		// and drop, every other type an empty array.
		checkScriptActions();
		
		switch (getUserType()) {
			case 0: // DBA
			    return new IAction[] { 
                        exportScriptMenuAction,
                        separatorAction,
			            updateStatisticAction,
						separatorAction,
		                dropAction,
		                ERDAction.createErdAction(this)};
			
			case 3: // DBO
			    return new IAction[] { 
                        exportScriptMenuAction,
                        separatorAction,
		                dropAction};
		} // end switch
		return new IAction[] {};
	}
	
	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.INDEX;
	}
	
	public String getSchemaName(){
	 return	((Index)nodeObject).getSchemaName();
		
	}
}
