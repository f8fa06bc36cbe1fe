/*
 * Shows one database link as a childless leaf. Its icon depends on whether the link is public and
 * on its database type, giving six possible images. The export menu is pruned once, and the
 * property dialog opens on the node object. The single-selection menu adds a link test action, and
 * the multiple-selection menu depends on user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.DBLinkPropertyDialog;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.view.navigator.tree.action.DBLinkCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DBLinkTestAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class DBLinkNode extends ScriptableNode {

	public DBLinkNode(ITreeNode parent, DBLink dblink) {
		super(parent, dblink);
	}
	
	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first so the menu exists before the alter, select, insert,
		// update and delete entries are removed.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	public boolean hasChildren() {
		return false;
	}
	
	public void property() {
		DBLinkPropertyDialog dialog = new DBLinkPropertyDialog((DBLink)nodeObject);
		dialog.open();
	}
	
	public String getCollapseImage() {
		// Public links use the _PUB images: a public link of type ORACLE yields DBLINK_ORACLE_PUB,
		// and a private link of an unlisted type yields DBLINK.
		if (((DBLink)nodeObject).isPub()) {
			// StringUtil.equals is used for the type comparison; any type other than NORROLIX or
			// ORACLE falls back to the generic icon.
			if(StringUtil.equals(((DBLink)nodeObject).getDbType(), "NORROLIX")){
				return Images.DBLINK_NORROLIX_PUB;
			}else if(StringUtil.equals(((DBLink)nodeObject).getDbType(), "ORACLE")){
				return Images.DBLINK_ORACLE_PUB;
			}else{
				return Images.DBLINK_PUB;
			}
		} else {
			if(StringUtil.equals(((DBLink)nodeObject).getDbType(), "NORROLIX")){
				return Images.DBLINK_NORROLIX;
			}else if(StringUtil.equals(((DBLink)nodeObject).getDbType(), "ORACLE")){
				return Images.DBLINK_ORACLE;
			}else{
				return Images.DBLINK;
			}
		}
	}

	/**
	 * Returns the same image as getCollapseImage, so expanding never changes the icon.
	 */
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		this.checkScriptActions();

		return new IAction[] {
				new DBLinkCreateAction(this)
				,exportScriptMenuAction
				,separatorAction
				,new DBLinkTestAction(this)
				,separatorAction
				,dropAction
				,separatorAction
				,refreshAction
				,propertyAction
		};
	}

	public IAction[] getMultiActions() {
		this.checkScriptActions();
		
		// User types 0 and 3 get export and drop; every other user type falls through to an empty
		// array.
		switch (getUserType()) {
			case 0:
				return new IAction[] {
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			case 3:
				return new IAction[] {
						exportScriptMenuAction
						,separatorAction
						,dropAction
				};
			default:
				break;
		}
		return new IAction[0];
	}
}
