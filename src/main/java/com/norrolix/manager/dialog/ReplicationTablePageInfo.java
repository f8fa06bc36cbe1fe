/*
 * Summary page shown at the end of the wizard. It displays the master and slave instance names of
 * the old replication as read-only text, and lists in a table the table maps that the mapping page
 * stored in the shared metadata. Showing the page enables the wizard's Finish action, and going
 * Back from it disables Finish again.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationMetaData;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReplicationTablePageInfo extends AbstractWizardPage {
	private Label masterNameLabel;
	private Text masterNameText;
	private Label slaveNameLabel;
	private Text slaveNameText;
	/**
	 * Lists the five-field maps: source schema, source table, destination schema, destination
	 * table and flag.
	 */
	private TableMapInfoViewer infoTv;

	private Replication oldReplication;
	private ReplicationMetaData metaData;

	public ReplicationTablePageInfo(Replication oldReplication) {
		super("InfoDisplay");
		setDescription(Messages
				.getMessage("manager.dialog.replication_table_page_info.description"));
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

		masterNameLabel = new Label(rootComposite, SWT.NONE);
		masterNameLabel.setText(Messages
				.getMessage("manager.dialog.replication_table_page_info.label_master"));
		masterNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		masterNameText.setLayoutData(gd);

		slaveNameLabel = new Label(rootComposite, SWT.NONE);
		slaveNameLabel.setText(Messages
				.getMessage("manager.dialog.replication_table_page_info.label_slave"));
		slaveNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);

		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		slaveNameText.setLayoutData(gd);

		infoTv = new TableMapInfoViewer(rootComposite);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		infoTv.getTable().setLayoutData(gd);
	}

	@Override
	public void afterCurrentPageShow() {
		((CommonWizard) getWizard()).setCanFinish(true);
		// Finish was enabled just before, on every show, but the fields are refreshed only on a
		// forward arrival.
		if (metaData.isNext() == true) {
			masterNameText.setText(oldReplication.getMInstance());
			slaveNameText.setText(oldReplication.getSInstance());
			List<String[]> mapList = ((ReplicationWizard) getWizard()).getReplicationMetaData()
					.getTableMaps();
			// The table is left unchanged when no maps have been stored yet.
			if (mapList != null)
				infoTv.setElements(mapList.toArray());
		}
	}

	@Override
	public boolean beforePreviousPageShow() {
		metaData.setNext(false);
		((CommonWizard) getWizard()).setCanFinish(false);
		return super.beforePreviousPageShow();
	}

	@Override
	public boolean beforeNextPageShow() {
		metaData.setNext(true);
		return super.beforeNextPageShow();
	}
}
