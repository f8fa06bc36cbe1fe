/*
 * Shows one backup as a leaf node, wrapping a Backupset when the system property use_bak2 is
 * "true" and a Backup otherwise. Every method reads that property again and casts the node object
 * to match, so a node must be built with the constructor that fits the current setting or the cast
 * fails. The icon follows the backup type, and backupset properties are loaded lazily before the
 * property dialog opens. The restore entry of the context menu depends on the backup range and,
 * for backupsets, on the server version.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dialog.Backup2PropertyDialog;
import com.norrolix.manager.dialog.BackupPropertyDialog;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.view.navigator.tree.action.BackupCheckAction;
import com.norrolix.manager.view.navigator.tree.action.RestoreAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class BackupNode extends NavigatorTreeNode {

	public BackupNode(ITreeNode parent, Backup backup) {
		super(parent, backup);
	}
	
	public BackupNode(ITreeNode parent, Backupset backupset) {
		super(parent, backupset);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

    @Override
    protected boolean showBussyDialog() {
        return true;
    }
	
	@Override
	public String getCollapseImage() {
		
		// Boolean.valueOf yields true only for the text "true" in any letter case, so a missing
		// property or any other value takes the Backup branch.
		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			Backupset backup = (Backupset) getNodeObject();
			if (backup.getType() == Backupset.BACKUP_TYPE_FULL) {
				return Images.BACKUP_FULL;
			} else if (backup.getType() == Backupset.BACKUP_TYPE_INCREMENT) {
				return Images.BACKUP_INCREMENT;
			} else if (backup.getType() == Backupset.BACKUP_TYPE_TABLE) {
				return Images.BACKUP_BTREE;
			} else if (backup.getType() == Backupset.BACKUP_TYPE_ARCHIVE) {
				return Images.BACKUP_ARCHIVE;
			}
		} else {
			Backup backup = (Backup) getNodeObject();
			if (backup.getType() == Backup.BACKUP_TYPE_FULL) {
				return Images.BACKUP_FULL;
			} else if (backup.getType() == Backup.BACKUP_TYPE_INCREMENT) {
				return Images.BACKUP_INCREMENT;
			} else if (backup.getType() == Backup.BACKUP_TYPE_BTREE) {
				return Images.BACKUP_BTREE;
			}
		}
		// This is reached for any type not matched above, in either mode, and gives the generic
		// backup icon.
		return Images.BACKUP;
	}
	
	@Override
	protected void doLoadProperty() {
		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			Backupset bak = (Backupset) getNodeObject();
			// Properties are fetched once per object, and later calls keep the loaded value for as
			// long as it is non-null.
			if (bak.getProps() == null) { 
				IBackup2Dao backup2Dao = DaoFactory.getDao(IBackup2Dao.class);
				bak.setProps(backup2Dao.getBackupsetProperties(bak));
			}
		}
	}
	
	@Override
	public void property() {

		if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			// Properties are loaded first in this branch, while the legacy branch below opens its
			// dialog straight away.
			loadProperty();
			Backup2PropertyDialog dialog = new Backup2PropertyDialog((Backupset)getNodeObject());
			dialog.open();

		} else {
			BackupPropertyDialog dialog = new BackupPropertyDialog((Backup)getNodeObject());
			dialog.open();
		}
	}

	@Override
	public IAction[] getSingleActions() {
		RestoreAction restoreAction = new RestoreAction(this);
		if ( !Boolean.valueOf(System.getProperty("use_bak2", "false")) ) {
			Backup backup = (Backup) getNodeObject();
			// table-level backups cannot be restored here
			if (backup.getRange() == 1) {
				restoreAction.setEnabled(false);
			}
		} else {
			Backupset backupset = (Backupset) getNodeObject();
			// With no current session, or with nothing stored under "DATABASE", db stays null and
			// the older rule in the else branch applies.
			Session session = SessionContext.currentSession();
			Database db = session != null ? (Database) session.get("DATABASE") : null;
			// When the parsed server version is at or above the threshold, only table-range
			// backupsets can be restored; below it, any range except archive can.
			if (db != null && StringUtil.parseDBSvnNumber(db.getServerVersion()) >= 110368L) 
				restoreAction.setEnabled(backupset.getRange() == Backupset.RANGE_TAB);
			else
				restoreAction.setEnabled(backupset.getRange() != Backupset.RANGE_ARCH);
		}
		
		// A disabled restore action is left out of the menu entirely rather than shown greyed, and
		// the two arrays are otherwise the same. The getParent cast requires the parent to be a
		// BackupsNode.
		if (!restoreAction.isEnabled())
			return new IAction[] {
				((BackupsNode) getParent()).getBackupAction(this),
				separatorAction, 
				new BackupCheckAction(this),
				separatorAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction };
		else
			return new IAction[] {
				((BackupsNode) getParent()).getBackupAction(this),
				separatorAction, restoreAction,
				new BackupCheckAction(this),
				separatorAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction };
	}
	
}
