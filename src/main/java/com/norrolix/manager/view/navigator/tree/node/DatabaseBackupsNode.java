/*
 * Tree node for the backups of the current database, taking the database from the session under
 * the key DATABASE. The system property use_bak2 chooses between two DAOs inherited from
 * BackupsNode. When it is unset or false, Backup records are read through backupDao; when it is
 * true, Backupset records are read through backup2Dao. Either kind becomes BackupNode children,
 * directly or via a MoreNode when paged. When the property is true, the menu also leaves out the
 * default work directory action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseBackups;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DatabaseBackupsNode extends BackupsNode {
	public DatabaseBackupsNode(final ITreeNode parent, final DatabaseBackups dbBackups) {
		super(parent, dbBackups);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.database_backups.database_backup");
	}

	@Override
	protected boolean showBussyDialog() {
		return true;
	}

	@Override
	protected void doLoadChildren() {
		final DatabaseBackups dbBakups = (DatabaseBackups) getNodeObject();
		// db.getName() below needs a Database stored under this key in the current session.
		final Database db = (Database) SessionContext.currentSession().get("DATABASE");
		// Boolean.valueOf yields true only for "true" in any case, so any other value, including
		// the "false" default for an unset property, selects backupDao.
		if (!Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			// Only the database name comes from the session; the remaining arguments are fixed
			// constants.
			final List<Backup> backupList = backupDao.getBackups(dbBakups, 1, db.getName(), null, 0, 0, null);
			for (final Backup backup : backupList)
				addChild(new BackupNode(this, backup));
		} else {
			final List<Backupset> backupList = backup2Dao.getBackups(dbBakups, 1, db.getName(), 0, 0, null);
			for (final Backupset backup : backupList)
				addChild(new BackupNode(this, backup));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		final DatabaseBackups dbBakups = (DatabaseBackups) getNodeObject();
		final Database db = (Database) SessionContext.currentSession().get("DATABASE");
		if (!Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
			final List<Backup> backupList = backupDao.getBackups(dbBakups, 1, db.getName(), null, 0, 0, null);
			final MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
			moreNode.property();
		} else {
			final List<Backupset> backupList = backup2Dao.getBackups(dbBakups, 1, db.getName(), 0, 0, null);
			final MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
			moreNode.property();
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// The property is read on each menu request, so the menu follows its current value every
		// time it opens.
		if (Boolean.valueOf(System.getProperty("use_bak2", "false")))
			return new IAction[] { getBackupAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
					separatorAction, getSetWorkDirAction(), separatorAction, refreshAction };
		else
			return new IAction[] { getBackupAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
					separatorAction, getSetWorkDirAction(), getDefWorkDirAction(), separatorAction, refreshAction };
	}
}
