/*
 * Shows one page at a time of alert history, read-only, for the alert held by the editor input.
 * createContentForm puts a single AlertHistoryTabelViewer in a one-column grid, and
 * initContentForm calls refresh. getRowCount asks the agent DAO for the total count. resetData
 * asks it for one page, given page size and page number. Both use the same alert from the input,
 * so the count and the rows always describe the same history.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.AlertHistory;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AlertHistoryBrowseEditor extends BaseEditor {
	public static final String ID ="com.norrolix.manager.editor.agent.AlertHistoryBrowseEditor";
	private AlertHistoryTabelViewer ahTv ;
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	
	@Override
	protected void createContentForm(Composite parent) {
		// The cast needs the parent to already use a GridLayout, or it throws ClassCastException;
		// one column leaves the table alone in the row.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		
		ahTv = new AlertHistoryTabelViewer(parent);
		// FILL with grab on both axes lets the table take all the space of that single column.
		ahTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	@Override
	protected void initContentForm(Composite parent) {
		refresh();
	}
	
	@Override
	protected String getHelp(){
		return "com.norrolix.manager.AlertHistory_browse_editor";
	}
	
	@Override
	protected IAction[] getContextActions() {
		return new IAction[] {exportAction, separatorAction, refreshAction};
	}
	
	@Override
	protected Composite getContextComposite() {
		return ahTv.getTable();
	}

	@Override
	protected long getRowCount() {
		// The alert is null when the input was built from the alerts folder node, and it goes to
		// the DAO unchanged.
		return agentDao.getAlertHistoryCount(((AlertHistoryBrowseEditorInput) input).getAlert());
	}
	
	@Override
	protected void resetData(long pageSize, long curPageNumber) {
		List<AlertHistory> ahList = agentDao.getAlertHistory(((AlertHistoryBrowseEditorInput) input).getAlert(), pageSize, curPageNumber);
		// Only the rows of the requested page reach the viewer, as an array.
		ahTv.setElements(ahList.toArray());
	}
	
	@Override
	protected CommonTableViewer getTableViewer() {
		return ahTv;
	}

}
