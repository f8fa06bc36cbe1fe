/*
 * Runs a five-page wizard that gathers table mappings for an existing replication into one shared
 * metadata object, then creates the replication tables in a single batch on Finish. The
 * constructor captures the current session and loads the metadata's list before any page is shown.
 * performFinish makes that session current again, reads the gathered table maps and keeps the
 * created tables for callers to fetch afterwards.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationMetaData;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;

public class ReplicationWizard extends CommonWizard {
	
	/**
	 * Holds the session that was current when the wizard was built; performFinish makes it current
	 * again before any DAO call.
	 */
	private Session session;
	private List<ReplicationTable> rtList;
	private Replication oldReplication;
	private ReplicationMetaData replicationMetaData = new ReplicationMetaData();
	IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
	
	public ReplicationWizard(Replication oldReplication) {
		setWindowTitle(Messages.getMessage("manager.dialog.replication_wizard.title"));
		this.oldReplication = oldReplication;
		session = SessionContext.currentSession();
		
		replicationMetaData.setMalList(repDao.getMal());
		
		// The first page class is added twice, once with true and once with false, so it serves as
		// two separate steps.
		addPage(new ReplicationTablePage1(oldReplication,true));
		addPage(new ReplicationTablePage1(oldReplication,false));
		addPage(new ReplicationTablePage3(oldReplication));
		addPage(new ReplicationTablePage4(oldReplication));
		addPage(new ReplicationTablePageInfo(oldReplication));
		
		setAboutAvailable(false);
		setHelpAvailable(false);
	}
	
	public ReplicationMetaData getReplicationMetaData() {
		return replicationMetaData;
	}
	
	/** The maps are gathered when page 4 is left, so Finish waits for the last page. */
	@Override
	public boolean canFinish() {
		// This also requires a container, so canFinish returns false until the wizard is attached
		// to a dialog.
		return getContainer() != null && getContainer().getCurrentPage() instanceof ReplicationTablePageInfo && super.canFinish();
	}

	@Override
	public boolean performFinish() {
		try {
			SessionContext.setCurrentSession(session);
			IReplicationTableDao rtDao = DaoFactory.getDao(IReplicationTableDao.class);
			List<String[]> mapList = replicationMetaData.getTableMaps();
			
			rtList = rtDao.createReplicationTableBatch(oldReplication,mapList);
			return true;
		} catch (Exception e) {
			// Any failure is shown to the user and then false is returned, which keeps the wizard
			// open and leaves rtList unassigned.
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.replication_wizard.error_batchcreate_fail"), e);
		}
		return false;
	}
	
	/**
	 * Stays null until performFinish has succeeded, because that is the only place rtList is
	 * assigned.
	 */
	public List<ReplicationTable> getRtList() {
		return rtList;
	}
}
