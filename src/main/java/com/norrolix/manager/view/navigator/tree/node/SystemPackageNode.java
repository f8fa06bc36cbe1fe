/*
 * Tree node for a single system package whose enabled flag drives most of its behaviour. An
 * enabled package expands into variables, procedures, functions and types folders, each holding a
 * reference to the package. A disabled package reports no children and shows a different icon. The
 * context menu offers enable and disable actions, with only the applicable one active, and
 * includes the export menu only when the package is enabled.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SystemPackagePropertyDialog;
import com.norrolix.manager.model.SubFunctions;
import com.norrolix.manager.model.SubProcedures;
import com.norrolix.manager.model.SubTypes;
import com.norrolix.manager.model.SubVariables;
import com.norrolix.manager.model.SystemPackage;
import com.norrolix.manager.view.navigator.tree.action.SystemPackageSatusAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;

public class SystemPackageNode extends ScriptableNode {
	
	public SystemPackageNode(ITreeNode parent, SystemPackage nodeObject) {
		super(parent, nodeObject);
	}
	
	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	@Override
	public boolean hasChildren() {
		return ((SystemPackage) nodeObject).isEnable();
	}	
	@Override
	protected void doLoadChildren() {
		SystemPackage pkg = (SystemPackage) nodeObject;
		SubVariables subVariables = new SubVariables();
		subVariables.setPackage(pkg);
		addChild(new SubVariablesNode(this,subVariables));

		SubProcedures subProcedures=new SubProcedures();
		subProcedures.setPackage(pkg);
		addChild(new SubProceduresNode(this,subProcedures));

		SubFunctions subFunctions = new SubFunctions();
		subFunctions.setPackage(pkg);
		addChild(new SubFunctionsNode(this,subFunctions));
		
		SubTypes subTypes = new SubTypes();
		subTypes.setPackage(pkg);
		addChild(new SubTypesNode(this,subTypes));
	}
	
	public void property(){
		// The current session is set before the dialog is created and opened, so anything the
		// dialog reads from SessionContext belongs to this node's session.
		SessionContext.setCurrentSession(getSession());
		new SystemPackagePropertyDialog((SystemPackage)nodeObject).open();
	}

	public IAction[] getSingleActions() {
		checkScriptActions();
		
		SystemPackageSatusAction enableAction=new SystemPackageSatusAction(this,true);
		SystemPackageSatusAction disableAction=new SystemPackageSatusAction(this,false);
		// Exactly one of the two status actions is active: enable when the package is disabled,
		// disable when it is enabled.
		enableAction.setEnabled(!((SystemPackage)nodeObject).isEnable());
		disableAction.setEnabled(((SystemPackage)nodeObject).isEnable());
		if(((SystemPackage)nodeObject).isEnable()){
			return new IAction[]{
					exportScriptMenuAction,
					separatorAction,
					enableAction,
					disableAction,
					separatorAction,
					refreshAction,
					propertyAction
					};
		}else{
			return new IAction[]{
					enableAction,
					disableAction,
					separatorAction,
					refreshAction,
					propertyAction
					};
		}

	}
	
	public IAction[] getMultiActions() {
		checkScriptActions();
		// Every selected element is cast to SystemPackageNode, so a selection that mixes in other
		// node types throws ClassCastException. After the loop, disable is true if any selected
		// package is enabled, and enable is true if any is disabled. One enabled plus one disabled
		// package turns both actions on, and an empty selection leaves both off.
		StructuredSelection selection=(StructuredSelection)getOwnerTreeViewerEx().getSelection();
		Object[] objs=selection.toArray();
		SystemPackageSatusAction enableAction=new SystemPackageSatusAction(this,true);
		SystemPackageSatusAction disableAction=new SystemPackageSatusAction(this,false);
		boolean enable=false,disable=false;
		for(Object obj:objs){
			SystemPackageNode spNode=(SystemPackageNode)obj;
			boolean enableOne=((SystemPackage)spNode.getNodeObject()).isEnable();
			if(enableOne&&!disable){
				disable=true;
			}else if(!enableOne&&!enable){
				enable=true;
			}
		}
		enableAction.setEnabled(enable);
		disableAction.setEnabled(disable);
		return new IAction[]{enableAction,disableAction};	
	}
	
	public String getCollapseImage() {
		return ((SystemPackage) nodeObject).isEnable() ? Images.SYSTEM_PACKAGE : Images.SYSTEM_PACKAGE_DISABLED;
	}
	
	public String getExpandImage() {
		// The icon is the same expanded or collapsed, chosen by the enabled flag.
		return this.getCollapseImage();
	}
}
