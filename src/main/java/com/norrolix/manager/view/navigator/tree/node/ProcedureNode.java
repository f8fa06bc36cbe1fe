/*
 * Tree node for one stored procedure that supplies its icon, property dialog, diagram type, schema
 * name, child nodes and context menus. Children and single-selection menus are chosen by user
 * type: types 0 and 3 get a parameters list, type 2 an object-policy list, and type 1 nothing,
 * which matches hasChildren. The procedure's own type splits the menus further between procedures
 * of type 1 and the rest. The export submenu is trimmed according to the parent before a
 * call-script entry is added.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ProcedurePropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Parameters;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DebugMenuAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.DuplicateAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.ProcedureCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ProcedureModifyAction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 *@brief 存储过程结构节点
 */
public class ProcedureNode extends ScriptableNode implements IDiagramNode
{		
	/**
	 *  构造方法
	 *	@param parent 父节点
	 *	@param nodeObject 存储过程对象
	 */
	public ProcedureNode(ITreeNode parent, Procedure nodeObject)
	{
		super(parent, nodeObject);
	}
	 
	/**
	 * Instance fields are initialized after super() returns, so each node gets its own dependency
	 * and diagram actions bound to itself.
	 */
	protected DependObjectAction dependAction = new DependObjectAction(this);
		
	protected final Action erdAction = ERDAction.createErdAction(this);
	
	@Override
    protected void initExportScriptActions()
    {
	    super.initExportScriptActions();
	    
	    exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	    
	    // Under SystemProceduresNode the create and drop entries and the separator are also
	    // removed, so those procedures offer no create or drop script.
	    if (getParent() instanceof SystemProceduresNode) {
	    	exportScriptMenuAction.removeAction(exportCreateScriptMenuAction);
	    	exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
	    	
	    	exportScriptMenuAction.removeAction(separatorAction);
	    }
	    
	    // Added after all removals, so the call-script entry is present for every procedure
	    // whatever the parent.
	    exportScriptMenuAction.addAction(exportCallScriptMenuAction);
    }
	
	/**
	 *判断是否有子节点
	 */
	public boolean hasChildren()
	{
		// Starts true, so a user type outside 0 to 3 also reports children; only type 1 reports
		// none.
		boolean ret = true;
		
		switch (getUserType())
		{
			case 0:
				ret = true;
				break;
				
			case 1:
				ret = false;
				break;
				
			case 2:
				ret = true;
				break;
				
			case 3:
				ret = true;
				break;
		}
		
		return ret;
	}
	
	/**
	 *加载子节点
	 */
	protected void doLoadChildren()
	{
		switch (getUserType())
		{
			case 0:
				loadChildForDba();
				break;
				
			case 1:
				loadChildForAudit();
				break;
				
			case 2:
				loadChildForPolicy();
				break;
				
			case 3:
				loadChildForDbo();
				break;
		}
	}
	
	/**
	 * 数据库管理员存储过程结构节点下子节点
	 */
	private void loadChildForDba()
	{
		// The Parameters object is empty; ParametersNode reads the procedure from this node, its
		// parent.
		addChild(new ParametersNode(this, new Parameters()));
	}
	
	private void loadChildForAudit()
	{
	}

	protected void loadChildForPolicy()
	{
		Procedure procedure = (Procedure) nodeObject;
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		// The id is a string that Long.parseLong turns into a number, for example "123" becomes
		// 123L; a non-numeric id throws NumberFormatException here.
		objectPolicys.setObjID(Long.parseLong(procedure.getId()));
		objectPolicys.setObjType("PROCEDURE");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	private void loadChildForDbo()
	{
		// 添加子节点(参数列表父节点)
		loadChildForDba();
	}
	
	/** 获取存储过程结构前置图标 */
	public String getCollapseImage()
	{
		Procedure proc = (Procedure) nodeObject;
		// Validity picks between two icons, so an invalid procedure is marked in the tree.
		if (proc.isValid())
		{
			return Images.PROCEDURE;
		}
		return Images.PROCEDURE_INVALID;
	}
	
	/**
	 * 存储过程节点属性编辑窗口
	 */
	public void property()
	{
		new ProcedurePropertyDialog((Procedure) nodeObject).open();
	}
	
	/**
	 *  根据用户的不同类型，加载不同的右键菜单
	 */
	public IAction[] getSingleActions()
	{	
		IAction[] actions = null;
		switch (getUserType())
		{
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
		}
		
		return actions;
	}
	
	/**
	 * 数据库管理员存储过程结构下右键菜单
	 */
	protected IAction[] getSingleActionsForDba()
	{	
		checkScriptActions();
		
		Procedure procedure = (Procedure)getNodeObject();
		//系统存储过程菜单
		if (procedure.getType() == 1) {
			return new IAction[] {exportScriptMenuAction, separatorAction, new DuplicateAction(this), separatorAction,
				refreshAction, propertyAction};
		}
		
		//用户存储过程菜单
		return new IAction[] { new ProcedureCreateAction(getParent()), new ProcedureModifyAction(this),
				exportScriptMenuAction,
				separatorAction,new PrivilegeManagerAction(this), separatorAction,new CompileAction(), new DebugMenuAction(this), 
				dependAction, Globals.ENABLE_ERD ? erdAction : separatorAction, 
				separatorAction, new DuplicateAction(this), separatorAction,
				dropAction, separatorAction, refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForAudit()
	{
		// Type 1 viewers get audit setting and audit browsing instead of editing actions.
		return new IAction[]{  new AuditSettingAction(this),new AuditBrowseAction(this),separatorAction,refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForPolicy()
	{
		return new IAction[] {  refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForDbo()
	{
		return getSingleActionsForDba();
	}

	/**
	 * 多个节点被选中后 右击菜单
	 */
	public IAction[] getMultiActions()
	{
		checkScriptActions();
		
		Procedure procedure = (Procedure)getNodeObject();
		switch (getUserType())
		{
			case 0:
			case 3:
				// Only this node's procedure type is checked, even when the selection holds
				// several procedures.
				if (procedure.getType() == 1) {
					return new IAction[]{exportScriptMenuAction, separatorAction, dropAction};
				} else
					return new IAction[] { exportScriptMenuAction,
						separatorAction,new CompileAction(),
							separatorAction,dropAction,erdAction };
				
			// Types 1 and 2, and any other type, get an empty array.
			default:
				return new IAction[] { };
		}
	}

	public DiagramNodeType getType()
	{
		// Marks the node as a procedure for the diagram code that works with IDiagramNode.
		return DiagramNodeType.PROCEDURE;
	}
	
	public String getSchemaName() {
		return ((Procedure)nodeObject).getSchemaName();
	}
	
}
