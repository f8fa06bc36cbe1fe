/*
 * Builds the backup folder, whose children are category nodes for database, table, tablespace and
 * archive backups. Each category model is reset with the backup directory, read from the legacy or
 * the newer backup DAO as the use_bak2 system property selects. Which categories appear depends on
 * isPrivFlag and the user type, and the table and archive categories only exist under use_bak2. It
 * also hands out the BackupAction that BackupNode requests from its parent. Its context menu
 * offers backup configuration only when use_bak2 is set and the session database enables it.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.model.ArchiveBackups;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseBackups;
import com.norrolix.manager.model.TableBackups;
import com.norrolix.manager.model.TableSpaceBackups;
import com.norrolix.manager.view.navigator.tree.action.Backup2WorkDirAction;
import com.norrolix.manager.view.navigator.tree.action.BackupAction;
import com.norrolix.manager.view.navigator.tree.action.BackupConfigAction;
import com.norrolix.manager.view.navigator.tree.action.BackupConfigClearAction;
import com.norrolix.manager.view.navigator.tree.action.BackupWorkDirectoryAction;

import org.eclipse.jface.action.IAction;

public class BackupsNode extends FilterableTreeNode {

	/**
	 * Both DAOs are obtained when the node is created, whichever mode is active.
	 */
	protected IBackupDao backupDao = DaoFactory.getDao(IBackupDao.class);
	
	protected IBackup2Dao backup2Dao = DaoFactory.getDao(IBackup2Dao.class);
	
	public BackupsNode(ITreeNode parentNode, Object nodeObject) {
		super(parentNode, nodeObject);
	}

	@Override
	public String getText() {
        return Messages.getMessage("manager.model.backups.backup");
	}

	@Override
	protected void doLoadChildren() {
		String dir = "";
		boolean useBak2 = Boolean.valueOf(System.getProperty("use_bak2", "false"));
		if (!useBak2) {
			dir = StringUtil.trimToEmpty(backupDao.getBackupDir());
		} else {
			dir = StringUtil.trimToEmpty(backup2Dao.getBackupDir());
		}
		// Without the privilege flag the categories are added in a fixed order: database, table
		// (use_bak2 only), tablespace, then archive (use_bak2 only).
		if (!isPrivFlag()) {
			DatabaseBackups dbBaks =  new DatabaseBackups();
			dbBaks.reset(dir);
			addChild(new DatabaseBackupsNode(this, dbBaks));
			if (useBak2) {
				TableBackups tabBaks = new TableBackups();
				tabBaks.reset(dir);
				addChild(new TableBackupsNode(this, tabBaks));
			}
			TableSpaceBackups tsBaks = new TableSpaceBackups();
			tsBaks.reset(dir);
			addChild(new TableSpaceBackupsNode(this, tsBaks));
			if (useBak2) {
				ArchiveBackups archBaks = new ArchiveBackups();
				archBaks.reset(dir);
				addChild(new ArchiveBackupsNode(this, archBaks));
			}
		} else {
			// user type 0: DBA, 3: DBO
			if (getUserType() == 0) {
				// With the privilege flag, a DBA gets the database and tablespace categories, plus
				// archive under use_bak2, but never table backups.
				DatabaseBackups dbBaks =  new DatabaseBackups();
				dbBaks.reset(dir);
				addChild(new DatabaseBackupsNode(this, dbBaks));
				TableSpaceBackups tsBaks = new TableSpaceBackups();
				tsBaks.reset(dir);
				addChild(new TableSpaceBackupsNode(this, tsBaks));
				if (useBak2) {
					ArchiveBackups archBaks = new ArchiveBackups();
					archBaks.reset(dir);
					addChild(new ArchiveBackupsNode(this, archBaks));
				}
			} else if (getUserType() == 3) {
				// A DBO sees only table backups, and only under use_bak2, so without it the folder
				// stays empty; any other user type also gets no children.
				if (useBak2) {
					TableBackups tabBaks = new TableBackups();
					tabBaks.reset(dir);
					addChild(new TableBackupsNode(this, tabBaks));
				}				
			}
		}
	}
	
    /**
     * A new BackupAction is created on each call and is bound to the node passed in rather than to
     * this folder; BackupNode passes itself.
     */
    public IAction getBackupAction(ITreeNode node) {
    	BackupAction backupAction = new BackupAction(node);
        return backupAction;
    }

	protected IAction getDefWorkDirAction() {
		Backups bakups = (Backups) nodeObject;
		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			Backup2WorkDirAction defWorkDirAction = new Backup2WorkDirAction(this, true);
			// The action is enabled unless the default directory equals both the backup and the
			// parameter directory, ignoring case. For example, default "A", backup "a" and
			// parameter "B" leave it enabled.
			defWorkDirAction.setEnabled(! (StringUtil.equalsIgnoreCase(bakups.getDefDir(), bakups.getBakDir())
					&& StringUtil.equalsIgnoreCase(bakups.getDefDir(), bakups.getParaDir())));
			return defWorkDirAction;
		} else {
			BackupWorkDirectoryAction defWorkDirAction = new BackupWorkDirectoryAction(this, true);			
			// Written as two negations joined by OR, this is the same condition as the use_bak2
			// branch, by De Morgan's law.
			defWorkDirAction.setEnabled(! StringUtil.equalsIgnoreCase(bakups.getDefDir(), bakups.getBakDir())
					|| ! StringUtil.equalsIgnoreCase(bakups.getDefDir(), bakups.getParaDir()));		
			return defWorkDirAction;
		}
	}
	
	protected IAction getSetWorkDirAction() {
		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			return new Backup2WorkDirAction(this, false);
		} else {
			return new BackupWorkDirectoryAction(this, false);			
		}
	}
	@Override
	public IAction[] getSingleActions() {
		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			// The session must hold a Database under "DATABASE" here, and the backup config is
			// fetched from the DAO each time the menu is built.
			Database database = (Database) getSession().get("DATABASE");
			if (database.isEnableBrcfg()) {
				return new IAction[]{new BackupConfigAction(this, backup2Dao.getBackupConfig()), new BackupConfigClearAction(this), refreshAction};
			}
		}
		// This is reached in legacy mode, or when the database does not enable the config, leaving
		// only refresh.
		return new IAction[]{refreshAction};
	}

}
