/*
 * Builds the first wizard page, where the user picks duplication within the current instance or to
 * another instance. A stack layout shows either an empty panel or a connection form. The page is
 * always complete for the first choice; for the second, it is complete only when the form reports
 * no error. Moving forward opens a new Session, copied from the current one or built from the
 * form, and connects it. That session and the original are stored in the shared metadata.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DuplicateObjectMetaData;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;
import com.norrolix.tool.dialog.ConnectComposite;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DuplicateObjectWizardPage0 extends AbstractWizardPage {
	private Button genBtn;
	private Button advBtn;
	private ConnectComposite connectComp;
	private DuplicateObjectMetaData metaData;
	/**
	 * The session captured when the page is built is the source for an in-instance copy and is
	 * later restored by the wizard's dispose.
	 */
	private Session nodeSession = SessionContext.currentSession();

	public DuplicateObjectWizardPage0() {
		super("page0");
		setDescription(Messages.getMessage("manager.dialog.duplicate_object_wizard_page0.set_duplicate_style"));
		setTitle("");
	}

	public void lazyCreateControl(Composite parent) {
		// The metadata is fetched here rather than in the constructor because the page is tied to
		// its wizard only after addPage.
		metaData = ((DuplicateObjectWizard) getWizard()).getDupMetaData();
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = new GridLayout(3, false);
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 10;
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		rootComp.setLayout(gl);

		GridData gd = null;
		Label styleLabel = new Label(rootComp, SWT.NONE);
		styleLabel.setText(Messages.getMessage("manager.dialog.duplicate_object_wizard_page0.label.duplicate_style"));

		genBtn = new Button(rootComp, SWT.RADIO);
		genBtn.setText(
				Messages.getMessage("manager.dialog.duplicate_object_wizard_page0.button.duplicate_inner_instance"));
		genBtn.setSelection(true);
		advBtn = new Button(rootComp, SWT.RADIO);
		advBtn.setText(
				Messages.getMessage("manager.dialog.duplicate_object_wizard_page0.button.duplicate_between_instance"));

		// Only the stack's topControl is visible, so the radio listeners swap between the empty
		// general panel and the connection form.
		Composite styleComp = new Composite(rootComp, SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		styleComp.setLayoutData(gd);
		StackLayout sl = new StackLayout();
		styleComp.setLayout(sl);
		Composite genComp = new Composite(styleComp, SWT.FILL);
		Composite advComp = new Composite(styleComp, SWT.FILL);

		createAdvComp(advComp);

		sl.topControl = genComp;
		styleComp.layout();
		genBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (genBtn.getSelection()) {
					sl.topControl = genComp;
					styleComp.layout();
				}
			}
		});
		advBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (advBtn.getSelection()) {
					sl.topControl = advComp;
					styleComp.layout();
				}
			}
		});
		setModifyListener(genBtn);
		setModifyListener(advBtn);
		setModifyListener(connectComp.getHostCombo());
		setModifyListener(connectComp.getPortText());
		setModifyListener(connectComp.getAuthTypeCombo());
		setModifyListener(connectComp.getUserNameTv().getControl());
		setModifyListener(connectComp.getPasswordText());
	}

	private void createAdvComp(Composite advComp) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		advComp.setLayout(gl);
		connectComp = new ConnectComposite(advComp, SWT.NONE, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		connectComp.setLayoutData(gd);
	}

	protected void validatePage() {
		if (genBtn.getSelection()) {
			setPageComplete(true);
		} else {
			setPageComplete(checkFields(false));
		}
	}

	private boolean checkFields(boolean focus) {
		// The connection form returns an error message, and an empty one means every field is
		// valid.
		return StringUtil.isEmpty(connectComp.checkFields(focus));
	}

	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// This runs only when the page is reached with Next. A source that is a Table but not a
		// View disables the cross-instance choice, and nothing here re-enables it.
		if (metaData.isNext()) {
			if ((metaData.getSrcObj() instanceof Table && !(metaData.getSrcObj() instanceof View))) {
				advBtn.setEnabled(false);
			}
			validatePage();
		}
	}

	public boolean beforePreviousPageShow() {
		// The direction flag tells afterCurrentPageShow on the next visit whether the page was
		// entered going forward.
		metaData.setNext(false);
		return super.beforePreviousPageShow();
	}

	public boolean beforeNextPageShow() {
		metaData.setNext(true);
		super.beforeNextPageShow();
		Session dupSession = null;
		if (genBtn.getSelection()) {
			dupSession = new Session();
			// The new session is initialised from the node session, so the copy targets the same
			// instance.
			dupSession.reset(nodeSession, true);
		} else {
			// The result is not used; an incomplete form still leads to a connect attempt, and its
			// failure is caught below.
			checkFields(true);
			dupSession = new Session();
			connectComp.resetSession(dupSession);
		}
		try {
			// If the connection fails, the error is shown and false keeps the user on this page
			// without changing the stored sessions.
			dupSession.connect();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.dialog.duplicate_object_wizard_page0.error.server_login_fail"), e,
					false);
			return false;
		}
		// Both sessions are stored so that later pages use the duplicate session and the wizard
		// can restore the original one when disposed.
		metaData.setDupSession(dupSession);
		metaData.setOrgSession(nodeSession);
		return true;
	}
}
