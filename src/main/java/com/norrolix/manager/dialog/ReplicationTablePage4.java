/*
 * Builds the list of table mappings to replicate. On a forward arrival, the page makes the source
 * session current and lists every table returned for each schema chosen on the schema page. Each
 * row maps a source schema and table to a destination schema and table of the same names. On
 * leaving forward, the checked rows become five-field maps stored in the shared metadata, where
 * the summary page reads them. The page refuses to advance when nothing is checked or when a
 * checked map has an empty destination schema or table.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationMetaData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReplicationTablePage4 extends AbstractWizardPage {
	/**
	 * Rows are six-element string arrays: check placeholder, source schema, source table,
	 * destination schema, destination table, and a flag.
	 */
	protected TableMapViewer mapTv;
	private Replication oldReplication;
	private ReplicationMetaData metaData;

	public ReplicationTablePage4(Replication oldReplication) {
		super("SetTableMap");
		setDescription(Messages.getMessage("manager.dialog.replication_table_page4.description"));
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

		mapTv = new TableMapViewer(rootComposite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		mapTv.getTable().setLayoutData(gd);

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
				// Same toggle as on the schema page: the first press checks every unchecked row,
				// and a press with all rows already checked clears them all.
				for (Object element : mapTv.getElements()) {
					if (mapTv.isChecked(mapTv.indexOf(element)) == false) {
						clear = false;
						mapTv.setChecked(element, true);
					}
				}
				if (clear == true) {
					for (Object element : mapTv.getElements()) {
						mapTv.setChecked(element, false);
					}
				}
			}
		});
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		if (metaData.isNext() == true) {

			Session sourceSession = metaData.getSourceSession();

			// The source session must be current before the table DAO query, so the table names
			// come from the source instance.
			SessionContext.setCurrentSession(sourceSession);

			ArrayList<String[]> elements = new ArrayList<String[]>();
			String[] row;
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			ArrayList<String> snameList = metaData.getSchemaNames();
			for (String schemaName : snameList) {
				// The second argument 2 is passed to the DAO as it stands.
				List<String> tableNames = tableDao.getTableNames(schemaName, 2);
				for (String tableName : tableNames) {
					// The destination defaults to the source names, and the flag column starts as
					// strYN[0]; column 0 stays empty because it holds only the check box.
					row = new String[6];
					row[0] = "";
					row[1] = schemaName;
					row[2] = tableName;
					row[3] = schemaName;
					row[4] = tableName;
					row[5] = StringUtil.strYN[0];
					elements.add(row);
				}
			}
			// Replaces all rows, so checks made on an earlier visit are lost whenever the page is
			// re-entered forward.
			mapTv.setElements(elements.toArray());
		}

	}

	@Override
	public boolean beforePreviousPageShow() {
		metaData.setNext(false);
		return super.beforePreviousPageShow();
	}

	@Override
	public boolean beforeNextPageShow() {
		// The flag is set first, so it stays true even when the checks below refuse the advance.
		metaData.setNext(true);

		ArrayList<String[]> mapList = new ArrayList<String[]>();
		for (int i = 0; i < mapTv.getElementCount(); i++) {
			String[] orgRow;
			if (mapTv.isChecked(i)) {
				orgRow = (String[]) mapTv.getElement(i);
				// Drops the check placeholder column. For example, {"", "S1", "T1", "S1", "T1",
				// strYN[0]} becomes {"S1", "T1", "S1", "T1", strYN[0]}.
				String[] row = new String[5];
				row[0] = orgRow[1];
				row[1] = orgRow[2];
				row[2] = orgRow[3];
				row[3] = orgRow[4];
				row[4] = orgRow[5];
				mapList.add(row);
			}
		}
		if (mapList.size() == 0) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages.getMessage("manager.dialog.replication_table_page4.error_notablemap"));
			return false;
		} else {
			for (String[] map : mapList) {
				// After the shift, indexes 2 and 3 hold the destination schema and destination
				// table.
				if (StringUtil.isEmpty(map[2]) || StringUtil.isEmpty(map[3])) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("manager.dialog.replication_table_page4.error_tablemapproperty_empty"));
					return false;
				}
			}
		}
		// The maps are stored only after every check has passed; the base class then has the final
		// say on advancing.
		metaData.setTableMaps(mapList);
		return super.beforeNextPageShow();
	}
}
