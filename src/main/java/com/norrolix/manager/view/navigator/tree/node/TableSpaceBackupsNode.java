/*
 * Backup group under a table space that loads its backup entries through one of two DAOs, chosen
 * on each call by the use_bak2 system property. The full load and the paged load run the same
 * query. The full load adds a BackupNode for each result, while the paged load hands the whole
 * list to a MoreNode. The context menu also depends on the property.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.TableSpaceBackups;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceBackupsNode extends BackupsNode{

	public TableSpaceBackupsNode(ITreeNode parent, TableSpaceBackups nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.table_space_backups.table_space_backup");
	}
	
	@Override
	protected boolean showBussyDialog(){
		return true;
	}

	@Override
	protected void doLoadChildren() {
		TableSpaceBackups tsBakups = (TableSpaceBackups)getNodeObject();
		// Boolean.valueOf is true only for the text "true" in any letter case, so an unset
		// property (default "false") or any other value takes the first DAO, and "TRUE" takes the
		// second.
		if(!Boolean.valueOf(System.getProperty("use_bak2", "false"))){
			List<Backup> backupList = backupDao.getBackups(tsBakups, 2, null, null, 0, 0, null);
			for (Backup backup : backupList) {
				addChild(new BackupNode(this, backup));
			}
		}else{
			List<Backupset> backupList = backup2Dao.getBackups(tsBakups, 2, null, 0, 0, null);
			for (Backupset backup : backupList) {
				addChild(new BackupNode(this, backup));
			}
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		TableSpaceBackups tsBakups = (TableSpaceBackups)getNodeObject();
		if(!Boolean.valueOf(System.getProperty("use_bak2", "false"))){
			List<Backup> backupList = backupDao.getBackups(tsBakups, 2, null, null, 0, 0, null);
			MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
			moreNode.property();
		}else{
			List<Backupset> backupList = backup2Dao.getBackups(tsBakups, 2, null, 0, 0, null);
			MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
			moreNode.property();
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// This check is the reverse of the one in the loaders. With use_bak2 true the menu has
		// eight entries and leaves out the default work directory action; otherwise it has nine.
		if(Boolean.valueOf(System.getProperty("use_bak2", "false"))){
			return new IAction[]{
					getBackupAction(this),
					separatorAction,
					getFilterSettingAction(),
					getFilterRemoveAction(),
					separatorAction,
					getSetWorkDirAction(),
					separatorAction,
					refreshAction
			};
		}else{
			return new IAction[]{
					getBackupAction(this),
					separatorAction,
					getFilterSettingAction(),
					getFilterRemoveAction(),
					separatorAction,
					getSetWorkDirAction(),
					getDefWorkDirAction(),
					separatorAction,
					refreshAction
			};
		}
	}

}
