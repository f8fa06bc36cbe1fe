/*
 * Shows login access records one page at a time in a single-column grid whose table fills the
 * editor area. The base editor drives the calls: createContentForm builds the table viewer,
 * initContentForm calls refresh, getRowCount asks the security DAO for the total, and resetData
 * fetches one page by size and page number and loads it into the viewer.
 */
package com.norrolix.manager.editor.security;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.ISecurityDao;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.AccessHistory;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 访问历史记录编辑器。
 */
public class AccessHistoryBrowseEditor extends BaseEditor {
	/** 编辑器ID */
	public static final String ID = "com.norrolix.manager.editor.security.AccessHistoryBrowseEditor";

	private AccessHistoryTableViewer ahTv;
	/**
	 * Obtained from the DAO factory in the constructor, so it exists before any form method
	 * queries it.
	 */
	private ISecurityDao secDao;

	public AccessHistoryBrowseEditor() {
		super();
		this.secDao = DaoFactory.getDao(ISecurityDao.class);
	}

	@Override
	protected void createContentForm(Composite parent) {
		// Reuses the layout the base editor already set on parent and assumes it is a GridLayout;
		// any other layout throws ClassCastException here.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		ahTv = new AccessHistoryTableViewer(parent);
		ahTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	protected void initContentForm(Composite parent) {
		// Loads the first data only after the controls exist, because resetData and
		// getContextComposite dereference ahTv.
		refresh();
	}

	@Override
	protected String getHelp() {
		return "com.norrolix.manager.AccessHistory_browse_editor";
	}

	@Override
	protected IAction[] getContextActions() {
		return new IAction[] { exportAction, separatorAction, refreshAction };
	}

	@Override
	protected Composite getContextComposite() {
		return ahTv.getTable();
	}

	@Override
	protected CommonTableViewer getTableViewer() {
		return ahTv;
	}

	@Override
	protected long getRowCount() {
		return secDao.getAccessHistoryCount();
	}

	@Override
	protected void resetData(long pageSize, long curPageNumber) {
		List<AccessHistory> ahList = secDao.getAccessHistory(pageSize, curPageNumber);
		// Replaces all rows with this page alone; an empty list leaves the table empty.
		ahTv.setElements(ahList.toArray());
	}

}
