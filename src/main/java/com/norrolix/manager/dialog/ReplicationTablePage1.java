/*
 * Collects connection settings for one replication instance: the source instance when the
 * constructor flag is true, the destination instance otherwise. The controls are built lazily, and
 * the page takes the wizard's shared ReplicationMetaData at that point. Each time the page is
 * reached by moving forward, it fills in the instance name and host and presets the other
 * connection fields. Leaving forward closes any session already stored for this side, opens a new
 * one from the fields, and stores it in the metadata for the pages that follow. Every page in the
 * wizard reads the shared isNext flag to tell a forward arrival from a backward one.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationMetaData;
import com.norrolix.tool.dialog.ConnectComposite;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReplicationTablePage1 extends AbstractWizardPage {
	private Text nameText;
	private ConnectComposite connectComp;

	private Replication oldReplication;
	/**
	 * Selects which instance name, description, label text and metadata session slot the page
	 * uses: the source ones (getMInstance, getSourceSession) when true, the destination ones when
	 * false.
	 */
	private boolean source = true;
	private ReplicationMetaData metaData;

	public ReplicationTablePage1(Replication oldReplication, boolean source) {
		super(source == true ? "Source" : "Dest");
		setDescription(source == true ? Messages
				.getMessage("manager.dialog.replication_table_page1.description_minstance")
				: Messages
						.getMessage("manager.dialog.replication_table_page1.description_sinstance"));
		this.oldReplication = oldReplication;
		this.source = source;
		setTitle("");
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		// This shared object carries the navigation flag and the sessions between pages, and every
		// later method of this page dereferences it.
		metaData = ((ReplicationWizard) getWizard()).getReplicationMetaData();

		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the label takes one and the read-only name field spans the other two,
		// while the connection composite below spans all three.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;

		Label nameLabel = new Label(rootComposite, SWT.NONE);
		nameLabel
				.setText(source == true ? Messages
						.getMessage("manager.dialog.replication_table_page1.label_minstance")
						: Messages
								.getMessage("manager.dialog.replication_table_page1.label_sinstance"));
		nameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(gridData);

		connectComp = new ConnectComposite(rootComposite, SWT.NONE, false);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
		connectComp.setLayoutData(gridData);

		// Each field the user can edit gets the base page's modify listener, so changes to any of
		// them are noticed.
		setModifyListener(connectComp.getHostCombo());
		setModifyListener(connectComp.getPortText());
		setModifyListener(connectComp.getAuthTypeCombo());
		setModifyListener(connectComp.getUserNameTv().getControl());
		setModifyListener(connectComp.getPasswordText());
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// The fields are refilled only on a forward arrival, because the Back handlers clear the
		// flag; returning from a later page keeps whatever the user typed.
		if (metaData.isNext() == true) {
			String instName = source == true ? oldReplication.getMInstance() : oldReplication
					.getSInstance();
			nameText.setText(instName);
			// The host is looked up in the metadata by the instance name just shown.
			connectComp.getHostCombo().setText(metaData.getInstIp(instName));

			// default connection values
			connectComp.getPortText().setText("5236");
			connectComp.getUserNameTv().getControl().setText("SYSDBA");
			connectComp.getPasswordText().setText("SYSDBA");
			// Selecting the preset password means the user's first keystroke replaces it.
			connectComp.getPasswordText().selectAll();

			// The fields were filled in code, so completion is recomputed here.
			validatePage();
		}
	}

	@Override
	public boolean beforePreviousPageShow() {
		metaData.setNext(false);
		return super.beforePreviousPageShow();
	}

	@Override
	public boolean beforeNextPageShow() {
		super.beforeNextPageShow();
		checkFields();
		metaData.setNext(true);
		Session session = source == true ? metaData.getSourceSession() : metaData.getDestSession();
		// Any session left from an earlier visit to this page is closed before a new connection is
		// opened.
		MiscUtil.close(session);

		session = createSession();
		// A failed connection returns false, which keeps the user on this page; the error dialog
		// was already shown in createSession.
		if (session == null)
			return false;
		if (source == true)
			metaData.setSourceSession(session);
		else
			metaData.setDestSession(session);
		return true;
	}

	@Override
	protected void validatePage() {
		setPageComplete(checkFields());
	}

	/**
	 * The connection composite reports problems as message text, so any non-empty text means the
	 * fields are not valid.
	 */
	private boolean checkFields() {
		if (StringUtil.isNotEmpty(connectComp.checkFields()))
			return false;
		return true;
	}

	/**
	 * Copies the field values into a fresh session and connects it. Any exception is shown in an
	 * error dialog and yields null, which the caller treats as a refusal to advance.
	 */
	private Session createSession( ) {
		Session session = new Session();
		try {
			connectComp.resetSession(session);
			session.connect();
			return session;
		} catch (Exception e) {
			ExceptionDialog.showException(
					getShell(),
					Messages.getMessage("manager.dialog.replication_table_page1.error_connect_fail"),
					e, false);
		}
		return null;
	}
}
