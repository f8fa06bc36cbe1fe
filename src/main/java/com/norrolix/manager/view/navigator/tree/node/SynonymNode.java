/*
 * Shows one synonym in the navigator, with single and multiple selection actions chosen by the
 * user type and a diagram type for ERD use. Its export-script menu is cut down to the entries kept
 * for synonyms. For user type 2 the node can expand and holds one object-policy child built from
 * the synonym's id; for every other type it is a leaf.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SynonymPropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.SynonymCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SynonymModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class SynonymNode extends ScriptableNode implements IDiagramNode {

	public SynonymNode(ITreeNode parent, Synonym nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		
		// Synonyms listed under either system synonym parent also lose the drop-script export
		// entry.
		if (getParent() instanceof SystemSynonymsNode || getParent() instanceof SystemPublicSynonymsNode) {
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);			
		}
		
		//屏蔽以下导出脚本操作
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
		if(this.getUserType()==2){
			return true;
		}
		return false;
	}
	
	@Override
	protected void doLoadChildren() {		
		Synonym synonym = (Synonym)nodeObject;
		//列策略父节点
		ObjectPolicys policy = new ObjectPolicys();
		policy.setColName("");
		// The synonym id is a string parsed as a long; a non-numeric id makes Long.parseLong throw
		// NumberFormatException. The column name on this policy object is set to empty.
		policy.setObjID(Long.parseLong(synonym.getId()));
		policy.setObjType("SYNONYM");
		this.addChild(new ObjectPolicysNode(this,policy));
	}
	
	@Override
	public String getCollapseImage() {
		return Images.SYNONYM;
	}

	@Override
	public void property() {
		setContextSession();
		new SynonymPropertyDialog((Synonym)getNodeObject()).open();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// Types 0 to 3 each choose an action builder; any other value returns null.
		switch (getUserType()) {
			case 0:
				actions = getSingleActionsForDba();
				break;
			case 1:
				actions = getSingleActionsForAudit();
				break;
			case 2:
				actions = getSingleActionsForPolicy();
				break;
			case 3:
				actions = getSingleActionsForDbo();
				break;
			
			default:
				break;
		}		
		return actions;
	}
	
	private IAction[] getSingleActionsForDba() {
		checkScriptActions();
		
		Synonym synonym = (Synonym)nodeObject;
		// dropAction is an inherited field, so its enabled state is set again on every call. It is
		// enabled only for synonyms of type SYNONYM_TYPE_UNPUB and disabled otherwise.
		dropAction.setEnabled(synonym.getType() == Synonym.SYNONYM_TYPE_UNPUB);
		
		return new IAction[] {new SynonymCreateAction(this), new SynonymModifyAction(this), exportScriptMenuAction, separatorAction,
				new DependObjectAction(this), ERDAction.createErdAction(this), separatorAction, separatorAction, dropAction, separatorAction, refreshAction, propertyAction};
	}
	
	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.SYNONYM;
	}

	@Override
	public String getSchemaName() {
		// The schema reported for this node is the value of getObjectSchemaName.
		return ((Synonym)nodeObject).getObjectSchemaName();
	}
	
	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForDbo() {		
		// Type 3 gets the same list as type 0, including the dropAction state set there.
		return getSingleActionsForDba();
	}

	@Override
	public IAction[] getMultiActions() {
		checkScriptActions();
		
		// For multiple selections only types 0 and 3 get the export, drop and ERD entries. Every
		// other type gets an empty array, not null as in getSingleActions.
		switch (getUserType()) {
			case 0:
			case 3:
				return new IAction[] {exportScriptMenuAction, separatorAction, dropAction, ERDAction.createErdAction(this)};
			default:
				return new IAction[0];
		}
	}
	
}
