/*
 * Lets the user choose which schemas of the source instance take part in replication. On a forward
 * arrival, the page makes the source session stored by the connection page current, loads the
 * schema names through the schema DAO and lists them in a checkbox table. A button checks every
 * row, or clears every row when all are already checked. On leaving forward, the checked names go
 * into the shared metadata for the table-mapping page, and the page refuses to advance when none
 * is checked.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationMetaData;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReplicationTablePage3 extends AbstractWizardPage {
	/**
	 * Checkbox table of schema names; column 0 holds only the check box and column 1 the name.
	 */
	protected SchemaTableViewer tableViewer;
	private Replication oldReplication;
	private ReplicationMetaData metaData;

	public ReplicationTablePage3(Replication oldReplication) {
		super("SetSchema");
		setDescription(Messages.getMessage("manager.dialog.replication_table_page3.description"));
		this.oldReplication = oldReplication;
		setTitle("");
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		metaData = ((ReplicationWizard) getWizard()).getReplicationMetaData();

		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);

		tableViewer = new SchemaTableViewer(rootComposite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		tableViewer.getTable().setLayoutData(gd);
		Label vLabel = new Label(rootComposite, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		vLabel.setLayoutData(gd);
		Button allBtn = new Button(rootComposite, SWT.PUSH);
		allBtn.setText(Messages
				.getMessage("manager.dialog.replication_table_page4.btn_selectall"));
		allBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// check all; if everything was already checked, uncheck all
				boolean clear = true;
				// Example with three rows, one unchecked: the first pass checks that row and sets
				// clear to false, so nothing is cleared. On a second press every row is already
				// checked, clear stays true, and the second loop unchecks all three rows.
				for (Object element : tableViewer.getElements()) {
					// isChecked takes a row index, so the element is turned into its position
					// first.
					if (tableViewer.isChecked(tableViewer.indexOf(element)) == false) {
						clear = false;
						tableViewer.setChecked(element, true);
					}
				}
				if (clear == true) {
					for (Object element : tableViewer.getElements()) {
						tableViewer.setChecked(element, false);
					}
				}
			}
		});
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// The list is reloaded only on a forward arrival, so checks survive a Back from a later
		// page; a reload replaces the rows and drops the earlier checks.
		if (metaData.isNext() == true) {
			Session session = metaData.getSourceSession();
			// The source session is made current before the DAO query, so the names come from the
			// instance chosen on the source connection page.
			SessionContext.setCurrentSession(session);
			ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
			tableViewer.setElements(schemaDao.getSchemaNames().toArray());
		}

	}

	@Override
	public boolean beforePreviousPageShow() {
		metaData.setNext(false);
		return super.beforePreviousPageShow();
	}

	@Override
	public boolean beforeNextPageShow() {
		// The flag is set before the checks below, so it stays true even when the advance is
		// refused.
		metaData.setNext(true);
		super.beforeNextPageShow();
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < tableViewer.getElementCount(); i++) {
			if (tableViewer.isChecked(i)) {
				// Element i and check state i refer to the same row, so indexing the element array
				// by the loop counter pairs them.
				nameList.add(new String((String) tableViewer.getElements()[i]));
			}
		}
		// Leaving with no schema checked would give the mapping page nothing to list, so the user
		// is told and stays here.
		if (nameList.size() == 0) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages.getMessage("manager.dialog.replication_table_page3.error_nomschema"));
			return false;
		}
		metaData.setSchemaNames(nameList);
		return true;
	}

	protected class SchemaTableViewer extends CommonTableViewer {
		/**
		 * Header texts: an untitled check-box column followed by the schema name column.
		 */
		private String[] columnNames = new String[] {
				"",
				Messages.getMessage("manager.dialog.replication_table_page3.tableview_schema_col_name") };

		public SchemaTableViewer(Composite parent) {
			super(parent, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL
					| SWT.BORDER);
			initTableViewer();
		}

		private void initTableViewer() {
			// Sets up the columns from the header array, with no rows yet; rows arrive when the
			// page is shown.
			setElements(columnNames, null);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			// The check-box column shows no text; the name column shows the element itself.
			if (columnIndex == 0)
				return "";
			return element.toString();
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			// The check-box column is 26 wide and the name column 150.
			if (columnIndex == 0)
				return 26;
			return 150;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			// Only the name column is forced to left alignment; the other columns keep the base
			// viewer's style.
			if (columnIndex == 1) {
				return SWT.LEFT;
			}
			return super.getColumnStyle(columnIndex);
		}
	}
}
