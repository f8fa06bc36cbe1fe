/*
 * Shows the data-watch history of one group, or of the input's null group when opened from the
 * data-watch root node, in a single full-size table. The paging hooks getRowCount and resetData
 * both query the data-watch DAO with the same group from the editor input, and refresh fills the
 * table when the form is first set up.
 */
package com.norrolix.manager.editor.datawatch;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.DWHistory;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DWHistoryBrowseEditor extends BaseEditor {
	public static final String ID = "com.norrolix.manager.editor.datawatch.DWHistoryBrowseEditor";

	private DWHistoryTabelViewer dwhTv;

	private IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);

	@Override
	protected void createContentForm(Composite parent) {
		// The parent must already have a GridLayout, since its layout is cast rather than created
		// here.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		dwhTv = new DWHistoryTabelViewer(parent);
		dwhTv.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	@Override
	protected void initContentForm(Composite parent) {
		// The table must exist before this runs, so createContentForm has to come first.
		refresh();
	}

	@Override
	protected String getHelp() {
		return "com.norrolix.manager.DwHistory_browse_editor";
	}

	@Override
	protected IAction[] getContextActions() {
		return new IAction[] { exportAction, separatorAction, refreshAction };
	}

	@Override
	protected Composite getContextComposite() {
		return dwhTv.getTable();
	}

	@Override
	protected long getRowCount() {
		// The count and the page query below use the same group, so the totals match the rows
		// shown.
		return dwDao.getDWHistoryCount(((DWHistoryBrowseEditorInput) input).getGroup());
	}

	@Override
	protected void resetData(long pageSize, long curPageNumber) {
		// Fetches one page of rows, for the given page size and page number, and replaces the
		// table's contents with it.
		List<DWHistory> jhList = dwDao.getDWHistory(((DWHistoryBrowseEditorInput) input).getGroup(), pageSize, curPageNumber, null);
		dwhTv.setElements(jhList.toArray());
	}

	@Override
	protected CommonTableViewer getTableViewer() {
		return dwhTv;
	}
}
