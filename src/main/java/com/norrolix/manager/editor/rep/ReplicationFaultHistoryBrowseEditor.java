/*
 * Paged browser editor for the fault history of one replication group. createContentForm places a
 * RepHistoryTableViewer that fills a one-column grid, and initContentForm calls refresh.
 * getRowCount and resetData query the replication DAO with the group held by the editor input. One
 * gives the row total and the other loads one page of rows into the table.
 */
package com.norrolix.manager.editor.rep;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.ReplicationFaultHistory;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ReplicationFaultHistoryBrowseEditor extends BaseEditor {
	public static final String ID = "com.norrolix.manager.editor.rep.ReplicationFaultHistoryBrowseEditor";

	private RepHistoryTableViewer repTv;
	private IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);

	protected void createContentForm(Composite parent) {
		// Assumes the parent already uses a GridLayout, which is reconfigured here to a single
		// column.
		GridLayout gl = (GridLayout)parent.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		repTv = new RepHistoryTableViewer(parent);
		repTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void initContentForm(Composite parent) {
		this.refresh();
	}

	@Override
	protected String getHelp() {
		return null;
	}

	@Override
	protected IAction[] getContextActions() {
		// Export, a separator and refresh make up the context menu attached to the table.
		return new IAction[] { exportAction, separatorAction, refreshAction };
	}

	@Override
	protected Composite getContextComposite() {
		return repTv.getTable();
	}

	@Override
	protected long getRowCount() {
		// input must be a ReplicationFaultHistoryBrowseEditorInput. Its group is null when the
		// input was not built from a ReplicationGroupNode.
		return repDao.getFaultHistoryCount(((ReplicationFaultHistoryBrowseEditorInput)input).getGroup());
	}

	@Override
	protected void resetData(long pageSize, long curPageNumber) {
		List<ReplicationFaultHistory> jhList = repDao.getFaultHistory(((ReplicationFaultHistoryBrowseEditorInput)input).getGroup(),
				pageSize, curPageNumber);
		repTv.setElements(jhList.toArray());
	}

	protected CommonTableViewer getTableViewer() {
		return repTv;
	}

}
