/*
 * A base node that owns an export-SQL-script menu with one submenu per statement kind. Each
 * submenu holds ExportScriptAction entries for several output modes. Subclasses override
 * initExportScriptActions, which the constructor calls, to remove submenus. Before showing a menu,
 * subclasses call checkScriptActions, which switches entries on or off based on the node's
 * children and the active editor.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.ExportScriptAction;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ScriptableNode extends NavigatorTreeNode {
	/**
	 * This is the top-level menu. Its entries are the submenus below plus a separator, and
	 * initExportScriptActions rebuilds it.
	 */
	protected MenuAction exportScriptMenuAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.node.scriptable_node.export_sql_script"));
	
	protected MenuAction exportCreateScriptMenuAction = new MenuAction("Create To");
	protected MenuAction exportAlterScriptMenuAction = new MenuAction("Alter To");
	protected MenuAction exportDropScriptMenuAction = new MenuAction("Drop To");
	protected MenuAction exportSelectScriptMenuAction = new MenuAction("Select To");
	protected MenuAction exportInsertScriptMenuAction = new MenuAction("Insert To");
	protected MenuAction exportUpdateScriptMenuAction = new MenuAction("Update To");
	protected MenuAction exportDeleteScriptMenuAction = new MenuAction("Delete To");
	protected MenuAction exportCallScriptMenuAction = new MenuAction("Call To");
	
	public ScriptableNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
		// Because this call is made here, an override runs before subclass fields are initialized
		// and may use only fields declared in this class or its ancestors.
		initExportScriptActions();
	}
	
	protected void initExportScriptActions(){
		// removeAll makes the rebuild start from an empty top-level menu.
		exportScriptMenuAction.removeAll();
		// one SQL type per menu, in the same order as menuActions
		int[] sqlTypes = new int[]{
				1, 2, 3, 4, 5, 6, 7, 8
		};
		MenuAction[] menuActions = new MenuAction[]{
				exportCreateScriptMenuAction, exportAlterScriptMenuAction, exportDropScriptMenuAction,
				exportSelectScriptMenuAction, exportInsertScriptMenuAction, exportUpdateScriptMenuAction,
				exportDeleteScriptMenuAction, exportCallScriptMenuAction
		};
		
		// The index i walks menuActions in step with sqlTypes. Type 1 fills Create To, type 2
		// fills Alter To, and so on up to type 8 for Call To.
		int i=0;
		for(int sqlType : sqlTypes){
			// Each submenu gets modes 1, 2, 3 and 4, in that order. When isSupportExportMultiFile
			// is true, Create To also gets mode 5 after mode 1, giving five entries instead of
			// four. Mode 4 always ends up last, and checkScriptActions relies on that.
			menuActions[i].addAction(new ExportScriptAction(this, sqlType, 1));
			if(sqlType == 1 && isSupportExportMultiFile() ){
				menuActions[i].addAction(new ExportScriptAction(this, sqlType, 5));
			}
			menuActions[i].addAction(new ExportScriptAction(this, sqlType, 2));
			menuActions[i].addAction(new ExportScriptAction(this, sqlType, 3));
			menuActions[i].addAction(new ExportScriptAction(this, sqlType, 4));
			i++;
		}
		
		// The submenus are attached with a separator between the Drop To group and the Select To
		// group.
		exportScriptMenuAction.addAction(exportCreateScriptMenuAction);
		exportScriptMenuAction.addAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.addAction(exportDropScriptMenuAction);
		exportScriptMenuAction.addAction(separatorAction);
		exportScriptMenuAction.addAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.addAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.addAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.addAction(exportDeleteScriptMenuAction);
	}
	
	protected void checkScriptActions(){
		//enable
		for(IAction action : exportScriptMenuAction.getActions()){
			// Top-level entries that are not MenuActions are left untouched.
			if(action instanceof MenuAction){
				MenuAction menuAction = (MenuAction)action;
				for(IAction tmpAction : menuAction.getActions()){
					tmpAction.setEnabled(true);
				}
			}
		}
		
		// Every submenu entry is enabled first. A filterable folder with no children, or whose
		// only child is another filterable folder, then has every entry disabled. For any other
		// node, only each submenu's last entry depends on the editor check. For example, a folder
		// whose single child is a FilterableTreeNode ends with all entries off.
		if(this instanceof FilterableTreeNode && (!hasChildren() || getChildCount() == 0 || (getChildCount() == 1 && getChildren()[0] instanceof FilterableTreeNode) ) ){
			for(IAction action : exportScriptMenuAction.getActions()){
				if(action instanceof MenuAction){
					MenuAction menuAction = (MenuAction)action;
					for(IAction tmpAction : menuAction.getActions()){
						tmpAction.setEnabled(false);
					}
				}
			}
		}else{
			// the last entry of each menu needs an active SQL editor
			IEditorPart editorPart = WorkbenchManager.getActiveEditor();
			// This is true only when an editor is active and its site id is the isql SQL editor
			// id. With no active editor, every last entry is disabled.
			boolean hasSqlEditor = (editorPart != null && editorPart.getEditorSite().getId().equals("com.norrolix.isql.editor.SqlEditor"));
			for(IAction action : exportScriptMenuAction.getActions()){
				if(action instanceof MenuAction){
					MenuAction menuAction = (MenuAction)action;
					int length = menuAction.getActions().length;
					// The last entry in each submenu is the mode 4 action added by
					// initExportScriptActions.
					menuAction.getActions()[length-1].setEnabled(hasSqlEditor);
				}
			}
		}
		
	}
	
	protected boolean isSupportExportMultiFile(){
		// Subclasses return true to add the mode 5 entry to Create To.
		return false;
	}

}
