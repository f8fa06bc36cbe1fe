/*
 * Navigator node for one table space. Its label adds the raft name, or failing that the ep name,
 * to the base text, and its icon follows the table space status. When loaded, it builds six fixed
 * group nodes, each holding this same table space, and each group then loads its own files, paths,
 * tables, indexes, context indexes or users. The context menu is rebuilt on every request, with
 * enablement based on the mount state, status, undo flag and name.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.TableSpacePropertyDialog;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceContextIndexs;
import com.norrolix.manager.model.TableSpaceFiles;
import com.norrolix.manager.model.TableSpaceIndexs;
import com.norrolix.manager.model.TableSpacePaths;
import com.norrolix.manager.model.TableSpaceTables;
import com.norrolix.manager.model.TableSpaceUsers;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceModifyAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceStatusAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceSwitchAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceNode extends NavigatorTreeNode {

	/**
	 * The status and switch actions are created once per node and reused, so their enabled flags
	 * carry over between menus; getSingleActions sets all three on every call for that reason.
	 */
	private TableSpaceStatusAction onlineAction = new TableSpaceStatusAction(this, true);
	private TableSpaceStatusAction offlineAction = new TableSpaceStatusAction(this, false);
	private TableSpaceSwitchAction switchAction = new TableSpaceSwitchAction(this);

	public TableSpaceNode(ITreeNode parent, TableSpace nodeObject){
		super(parent, nodeObject);
	}
	
	@Override
	public String getText() {
		// Example: with base text "BASE" and raft name "r1" the label is "BASE(r1)". With an empty
		// raft name the ep name is used instead, and if both are empty, or nodeObject is null,
		// only the base text is returned.
		String name = null;
		if(nodeObject != null){
			if(StringUtil.isNotEmpty(((TableSpace)nodeObject).getRaftName())){
				name = ((TableSpace)nodeObject).getRaftName();
			}else{
				name = ((TableSpace)nodeObject).getEpName();
			}
		}
		return StringUtil.isEmpty(name) ?
				super.getText() :
				new StringBuilder()
					.append(super.getText())
					.append("(")
					.append(name)
					.append(")")
					.toString();
	}
	
	public boolean hasChildren() {
		// A mounted session answers false whatever the base class would report.
		if(getSession().isMount()){
			return false;
		}else{
			return super.hasChildren();
		}
	}

	@Override
	protected void doLoadChildren() {
		// Children are added in this order. TableSpacePaths takes the table space through setTs,
		// while the other holders use setTableSpace.
		TableSpace tableSpace = (TableSpace)nodeObject;

		TableSpaceFiles tsFiles = new TableSpaceFiles();
		tsFiles.setTableSpace(tableSpace);
		addChild(new TableSpaceFilesNode(this, tsFiles));

		TableSpacePaths tsPaths = new TableSpacePaths();
		tsPaths.setTs(tableSpace);
		addChild(new TableSpacePathsNode(this, tsPaths));
		
		TableSpaceTables tsTables = new TableSpaceTables();
		tsTables.setTableSpace(tableSpace);
		addChild(new TableSpaceTablesNode(this, tsTables));
		
		TableSpaceIndexs tsIndexs = new TableSpaceIndexs();
		tsIndexs.setTableSpace(tableSpace);
		addChild(new TableSpaceIndexsNode(this, tsIndexs));
		
		TableSpaceContextIndexs tsCtxIndexs = new TableSpaceContextIndexs();
		tsCtxIndexs.setTableSpace(tableSpace);
		addChild(new TableSpaceContextIndexsNode(this, tsCtxIndexs));

		TableSpaceUsers tsUsers = new TableSpaceUsers();
		tsUsers.setTableSpace(tableSpace);
		addChild(new TableSpaceUsersNode(this, tsUsers));
	}

	@Override
	public String getCollapseImage() {
		String image = null;
		TableSpace ts = (TableSpace)nodeObject;
		// Any status not listed, online included, falls through to the default icon.
		switch(ts.getStatus()){
			case TableSpace.STATUS_OFFLINE://TS_MOUNT_OFFLINE
				image = Images.TABLE_SPACE_OFFLINE;
				break;
			case TableSpace.STATUS_RES_OFFLINE://TS_UNMOUNT_OFFLINE
				image = Images.TABLE_SPACE_RES_OFFLINE;
				break;
			case TableSpace.STATUS_CORRUPT://TS_CORRUPT
				image = Images.TABLE_SPACE_CORRUPT;
				break;
			default://TS_NORMAL
				image = Images.TABLE_SPACE;
				break;
		}
		return image;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	@Override
	public void property() {
		TableSpacePropertyDialog dialog = new TableSpacePropertyDialog((TableSpace)nodeObject);
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		TableSpace ts = (TableSpace)nodeObject;
		TableSpaceCreateAction createAction = new TableSpaceCreateAction(this);
		TableSpaceModifyAction modifyAction= new TableSpaceModifyAction(this);
		RenameAction renameAction = new RenameAction(this);
		// A mounted session disables every action that changes the table space. createAction is
		// only touched in this branch; in any other case it keeps whatever its constructor set.
		if(getSession().isMount()){
			createAction.setEnabled(false);
			modifyAction.setEnabled(false);
			renameAction.setEnabled(false);
			onlineAction.setEnabled(false);
			offlineAction.setEnabled(false);
			switchAction.setEnabled(false);
			dropAction.setEnabled(false);
		}else{
			// Example: an OFFLINE table space in a session that is not mounted gets modify,
			// rename, online and drop enabled, while offline and switch stay disabled, because
			// switch needs both the undo flag and ONLINE status.
			modifyAction.setEnabled(ts.getStatus() != TableSpace.STATUS_RES_OFFLINE);
			renameAction.setEnabled(ts.getStatus() != TableSpace.STATUS_RES_OFFLINE);
			onlineAction.setEnabled(ts.getStatus() == TableSpace.STATUS_OFFLINE);
			offlineAction.setEnabled(ts.getStatus() == TableSpace.STATUS_ONLINE);
			switchAction.setEnabled(ts.isUndo() && ts.getStatus() == TableSpace.STATUS_ONLINE);
			// dropAction is an inherited field reused across calls, so it must be enabled again
			// here after a mounted session or a protected name may have disabled it.
			dropAction.setEnabled(true);
		}
		String tsName = ts.getName();
		// These three names are checked last so they override the status rules: such table spaces
		// can never be renamed, brought online or offline, or dropped, while modify and switch
		// keep their status-based state.
		if(StringUtil.equals("SYSTEM", tsName) || StringUtil.equals("ROLL", tsName) || StringUtil.equals("TEMP", tsName)){
			renameAction.setEnabled(false);
			onlineAction.setEnabled(false);
			offlineAction.setEnabled(false);
			dropAction.setEnabled(false);
		}
		return new IAction[]{
				createAction,
				modifyAction,
				separatorAction,
				onlineAction,
				offlineAction,
				separatorAction,
				switchAction,
				separatorAction,
				renameAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction
		};
	}
}
