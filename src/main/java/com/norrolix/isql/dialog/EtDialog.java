/*
 * Shows two result tables for one SQL statement in tabs, ET and STAT, each with Ctrl+C copy
 * support. The constructor extracts a numeric execution ID from the SQL text. afterCreate then
 * fetches the ET table for the statement and the STAT table for that ID through IEtDao, and loads
 * column names and rows into the matching viewer. createDialogArea must run before afterCreate,
 * because the viewers that afterCreate fills are created there.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.isql.dao.IEtDao;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EtDialog extends AbstractDialog {
	private EtTableViewer etTv;
	private StatTableViewer statTv;
	private String etsql;
	private long execId;
	
	public EtDialog(Shell parent, String etsql) {
		super(parent, SWT.MAX);
		this.etsql = etsql;
		execId = getExecId(etsql);
	}
	
	private long getExecId(String etsql) {
		// Parses the text between the first '(' and the first ')', so X(42) gives 42. A '(' at
		// index 0, a missing bracket, or a ')' before the '(' gives 0, while non-numeric text
		// between them throws NumberFormatException out of the constructor.
		int idx1 = etsql.indexOf('(');
		int idx2 = etsql.indexOf(')');
		if (idx1 > 0 && idx2 > 0 && idx1 < idx2) {
			return Long.valueOf(etsql.substring(idx1 + 1, idx2));
		}
		return 0;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("isql.editor.message_text.sql_et"));
		newShell.setSize(700, 400);
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);
		
		CTabFolder folder = new CTabFolder(comp, SWT.TOP | SWT.MULTI | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);
		
		CTabItem item1 = new CTabItem(folder, SWT.V_SCROLL | SWT.H_SCROLL);
		item1.setText("ET");
		etTv = new EtTableViewer(folder);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		etTv.getTable().setLayoutData(gd);
		item1.setControl(etTv.getTable());
		
		CTabItem item2 = new CTabItem(folder, SWT.V_SCROLL | SWT.H_SCROLL);
		item2.setText("STAT");
		statTv = new StatTableViewer(folder);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		statTv.getTable().setLayoutData(gd);
		item2.setControl(statTv.getTable());
		
		folder.setSelection(0);
		
		// Each viewer gets its own CopyListener, so Ctrl timing is tracked per table.
		etTv.getTable().addKeyListener(new CopyListener(etTv));
		statTv.getTable().addKeyListener(new CopyListener(statTv));
		
		return folder;
	}
	
	@Override
	protected void afterCreate() {
		IEtDao etDao = DaoFactory.getDao(IEtDao.class);
		SQLTable etTable = etDao.getEt(etsql);
		etTv.setElements(etTable.getColumnNames(), etTable.getRows());
		SQLTable statTable = etDao.getStat(execId);
		statTv.setElements(statTable.getColumnNames(), statTable.getRows());
	}
	
	@Override
	protected boolean hasCancelButton() {
		// Only the OK button is offered.
		return false;
	}
	
	public boolean isHelpAvailable() {
		return false;
	}

	public boolean isModalDialog() {
		return true;
	}

}
