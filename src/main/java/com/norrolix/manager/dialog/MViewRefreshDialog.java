/*
 * Lets the user choose how a materialized view is refreshed, then either run the refresh or
 * preview its DDL. Two radio groups choose among FAST, COMPLETE and FORCE, and among DEFAULT,
 * TRUNCATE and DELETE. checkField copies the six radio states into boolean fields, which service
 * and buildDDL pass unchanged to the materialized-view DAO. The dialog is non-modal and has a
 * general page plus a DDL page.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.MView;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MViewRefreshDialog extends DatabaseObjectDialog {
	private Button		fastBtn;
	private Button		completeBtn;
	private Button		forceBtn;
	private Button		defaultBtn;
	private Button		truncateBtn;
	private Button		deleteBtn;
	private IMViewDao	mvDao	= DaoFactory.getDao(IMViewDao.class);

	private MView		mview;

	/**
	 * Snapshot of the radio states, valid only after checkField has run; both DAO calls read these
	 * fields rather than the buttons.
	 */
	private boolean		fast;
	private boolean		complete;
	private boolean		force;
	private boolean		def;
	private boolean		truncate;
	private boolean		delete;

	public MViewRefreshDialog(MView mview) {
		this.mview = mview;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage(
				"manager.dialog.m_view_refresh_dialog.title.mview_refresh", new Object[] { mview.getFullName() }));
		newShell.setImage(ImageFactory.getImage(Images.MATERIALIZED_VIEW));
	}

	protected boolean isModalDialog() {
		return false;
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_refresh_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = true;

		GridData gd = new GridData(SWT.FILL, SWT.FILL,
				true, false, 4 , 1);
		comp.setLayoutData(gd);

		Label typeLabel = new Label(comp, SWT.NONE);
		typeLabel.setText(Messages.getMessage("manager.dialog.m_view_refresh_dialog.label.refresh_style"));
		typeLabel.setLayoutData(gd);

		Group group1 = new Group(comp, SWT.SHADOW_IN);
		gd = new GridData(SWT.FILL, SWT.FILL, true,
				false, 4 , 1);
		group1.setLayoutData(gd);
		// Both groups reuse the page's four-column, equal-width layout instance, so each radio
		// takes one of four equal cells and the fourth cell stays empty.
		group1.setLayout(gl);

		gd = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1 , 1);

		// Radios sharing one Group are mutually exclusive in SWT, so each group yields at most one
		// choice.
		fastBtn = new Button(group1, SWT.RADIO);
		fastBtn.setText("FAST");
		fastBtn.setLayoutData(gd);

		completeBtn = new Button(group1, SWT.RADIO);
		completeBtn.setText("COMPLETE");
		completeBtn.setLayoutData(gd);

		forceBtn = new Button(group1, SWT.RADIO);
		forceBtn.setText("FORCE");
		forceBtn.setLayoutData(gd);

		// FORCE is only the initial pick; initGeneralPage later replaces it with the view's stored
		// refresh flags.
		forceBtn.setSelection(true);

		Group group2 = new Group(comp, SWT.SHADOW_IN);
		gd = new GridData(SWT.FILL, SWT.FILL, true,
				false, 4 , 1);
		group2.setLayoutData(gd);
		group2.setLayout(gl);

		gd = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1 , 1);

		defaultBtn = new Button(group2, SWT.RADIO);
		defaultBtn.setText("DEFAULT");
		defaultBtn.setLayoutData(gd);

		truncateBtn = new Button(group2, SWT.RADIO);
		truncateBtn.setText("TRUNCATE");
		truncateBtn.setLayoutData(gd);

		deleteBtn = new Button(group2, SWT.RADIO);
		deleteBtn.setText("DELETE");
		deleteBtn.setLayoutData(gd);

		// This group is not reset from the view later, so it always opens on DEFAULT.
		defaultBtn.setSelection(true);
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		initGeneralPage();
	}

	private void initGeneralPage() {
		// Each setSelection(false) clears that radio. If the view reports none of the three flags,
		// the first group opens with nothing selected and all three are passed as false.
		fastBtn.setSelection(mview.isRefreshFast());
		completeBtn.setSelection(mview.isRefreshComplete());
		forceBtn.setSelection(mview.isRefreshForce());
	}

	@Override
	protected void okPressed() {
		// checkField always returns true, so its real role here is to refresh the flag fields
		// before the service runs. A non-null Throwable shows the error and keeps the dialog open.
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.m_view_refresh_dialog.error.mview_update_fail"), t);
				return;
			} else {
				super.okPressed();
			}
		}
	}

	protected void service() {
		beforeService();

		mvDao.refreshMView(mview, fast, complete, force, def, truncate, delete);
	}

	protected String buildDDL() {
		
		// Called for its side effect, so the DDL preview reflects the radios as they are now, not
		// as they were at the last OK.
		checkField();
		
		return mvDao.buildMViewRefreshDDL(mview, fast, complete, force, def, truncate, delete);
	}

	private boolean checkField() {
		
		fast = fastBtn.getSelection();
		complete = completeBtn.getSelection();
		force = forceBtn.getSelection();
		def = defaultBtn.getSelection();
		truncate = truncateBtn.getSelection();
		delete = deleteBtn.getSelection();

		return true;
	}
}
