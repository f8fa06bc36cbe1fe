/*
 * Lets the user list, add, edit and delete a job's schedules in a table, and passes the table's
 * rows to the shared JobMetaData. On the first showing after a refresh request,
 * afterCurrentPageShow loads the job's schedules through the agent DAO, keeps them as the original
 * list and fills the table with each one's clone() result. The add, edit and delete buttons change
 * the table through JobScheduleDialog, then call the table listener to update the edit and delete
 * buttons. checkFields copies the table rows into metaData; with check set, as before moving to
 * the next page, it first rejects names that repeat ignoring case.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dialog.job.sp.JobScheduleDialog;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.JobSchedule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SPSchedulePage extends AbstractWizardPage {

	private JobScheduleTableViewer1 scheTv;

	/**
	 * Every handler calls this to sync button state. It is assigned near the end of
	 * lazyCreateControl, after the button handlers that use it; this works because they read the
	 * field only when clicked.
	 */
	private SelectionListener scheTvListener;

	private Button scheAddBtn;

	private Button scheEditBtn;

	private Button scheDelBtn;

	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	private JobWizard wizard;

	private JobMetaData metaData;

	private List<JobSchedule> sches;

	/**
	 * Schedules as loaded from the DAO, held apart from the clone() results shown in the table.
	 */
	private List<JobSchedule> orgSches;

	public SPSchedulePage(JobWizard wizard) {
		super("SP_SCHEDULE", Messages.getMessage("manager.dialog.job_dialog.page.job_schedule"), null); //$NON-NLS-1$

		this.wizard = wizard;
		this.metaData = this.wizard.getJobMetaData();
	}

	public void lazyCreateControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		gl.makeColumnsEqualWidth = false;
		// Overrides the 3 given to the constructor, so the table and the button row stack in one
		// column.
		gl.numColumns = 1;
		rootComp.setLayout(gl);

		scheTv = new JobScheduleTableViewer1(rootComp);
		Composite tcomp;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scheTv.getTable().setLayoutData(gd);

		tcomp = new Composite(rootComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);

		// Empty label that takes the spare width, pushing the three buttons to the right of the
		// 4-column row.
		new Label(tcomp, SWT.NONE).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		scheAddBtn = new Button(tcomp, SWT.PUSH);
		scheAddBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_schedule_new")); //$NON-NLS-1$
		scheEditBtn = new Button(tcomp, SWT.PUSH);
		scheEditBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_edit")); //$NON-NLS-1$
		scheDelBtn = new Button(tcomp, SWT.PUSH);
		scheDelBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_delete")); //$NON-NLS-1$

		scheAddBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For action type 1 the job first gets the temp job's trimmed name, so the job
				// handed to the dialog carries that name.
				if (metaData.getActionType() == 1) {
					metaData.getJob().setName(
							StringUtil.trimToEmpty(metaData.getTempJob()
									.getName()));
				}
				// Mode 1 with a null schedule is the add case; the edit handler passes the
				// selected schedule with mode 2.
				JobScheduleDialog dialog = new JobScheduleDialog(metaData.getJob(), null, 1);
				if (dialog.open() == Window.OK) {
					JobSchedule sche = dialog.getSche();
					scheTv.add(sche);
					scheTv.selectElement(sche);
				}
				// Runs even on cancel, so the button state always matches the current selection.
				scheTvListener.widgetSelected(null);
			}
		});

		// Kept in a final local so the table's default-selection handler below can reuse it.
		final SelectionListener scheEditListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				JobScheduleDialog dialog = new JobScheduleDialog(metaData.getJob(),
						(JobSchedule) objs[0], 2);
				if (dialog.open() == Window.OK) {
					scheTv.refresh();
					scheTv.selectElement(objs[0]);
				}
				scheTvListener.widgetSelected(null);
			}
		};

		scheEditBtn.addSelectionListener(scheEditListener);
		scheDelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				scheTv.remove(objs[0]);

				// 设置选中焦点
				int index = scheTv.indexOf(objs[0]);
				if ((index - 1) < 0)
					scheTv.setSelection(0);
				else
					scheTv.setSelection(index - 1);
				scheTvListener.widgetSelected(null);
			}
		});

		scheTvListener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				scheEditListener.widgetSelected(null);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					scheEditBtn.setEnabled(false);
					scheDelBtn.setEnabled(false);
				} else {
					scheEditBtn.setEnabled(true);
					scheDelBtn.setEnabled(true);
				}
			}
		};

		scheTv.addSelectionListener(scheTvListener);
	}

	protected void validatePage() {
		setPageComplete(checkFields(false));
	}

	private boolean checkFields(boolean check) {
		// A new list is built on every call, so rows removed from the table since the last call do
		// not stay in metaData.
		sches = new ArrayList<JobSchedule>();

		Object[] objs = scheTv.getElements();
		if (objs == null || objs.length == 0) {
			metaData.setSches(sches);
			return true;
		}

		for (int i = 0; i < objs.length; i++) {
			// Each row is compared only with earlier rows, ignoring case. Names "A", "b", "a" fail
			// at i=2, j=0, and the third row is selected.
			for (int j = 0; j < i; j++) {
				if (check && StringUtil.equalsIgnoreCase(((JobSchedule) objs[i]).getName(), ((JobSchedule) objs[j]).getName())) {
					SimpleMessageDialog.openError(
							getShell(),
							Messages.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name")); //$NON-NLS-1$
					scheTv.selectElement(objs[i]);
					scheTvListener.widgetSelected(null);
					return false;
				}
			}
			// With check false no name comparison happens, so every row is copied in table order.
			sches.add((JobSchedule) objs[i]);
		}

		metaData.setSches(sches);
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		// The flag is cleared straight away, so later showings do not load again and add the same
		// schedules twice.
		if (!this.isNeedRefresh())
			return;
		this.setNeedRefresh(false);

		// No row is selected after loading, so edit and delete start disabled.
		scheEditBtn.setEnabled(false);
		scheDelBtn.setEnabled(false);

		orgSches = agentDao.getJobSchedules(metaData.getJob());
		metaData.setOrgSches(orgSches);

		for (JobSchedule orgSche : orgSches) {
			scheTv.add((JobSchedule) orgSche.clone());
		}
		// checkFields(false) always returns true, so the page is marked complete here.
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		// Navigation stops only when the duplicate-name check fails; the error is shown and the
		// later of the clashing rows is selected.
		if (!checkFields(true))
			return false;
		return true;
	}
}
