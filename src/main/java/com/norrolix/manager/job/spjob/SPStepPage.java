/*
 * Lets the user build the ordered list of a job's steps in a table and passes it to the shared
 * JobMetaData. On the first showing after a refresh request, afterCurrentPageShow loads the job's
 * steps through the agent DAO, keeps them as the original list and fills the table with each one's
 * clone() result. Up and down reorder rows; add and edit go through JobStepDialog, which receives
 * a list of step names. After each action the table listener sets which buttons are enabled.
 * checkFields copies the rows into metaData in table order; with check set, it first rejects names
 * that repeat ignoring case and next-step references that match no step name.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dialog.job.sp.JobStepDialog;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.JobStep;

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

public class SPStepPage extends AbstractWizardPage {

	private JobStepTableViewer1 stepTv;

	/**
	 * Every handler calls this to sync button state. It is assigned near the end of
	 * lazyCreateControl, after the handlers that use it; they read the field only when clicked.
	 */
	private SelectionListener stepTvListener;

	private Button stepUpBtn;

	private Button stepDownBtn;

	private Button stepEditBtn;

	private Button stepAddBtn;

	private Button stepDelBtn;

	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	private JobWizard wizard;

	private JobMetaData metaData;

	private List<JobStep> steps;

	/**
	 * Steps as loaded from the DAO, held apart from the clone() results shown in the table.
	 */
	private List<JobStep> orgSteps;

	public SPStepPage(JobWizard wizard) {
		super("SP_STEP", Messages.getMessage("manager.dialog.job_dialog.page.job_step"), null); //$NON-NLS-1$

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
		// Overrides the 3 given to the constructor, so the table and the button row stack in one
		// column.
		gl.numColumns = 1;
		rootComp.setLayout(gl);

		stepTv = new JobStepTableViewer1(rootComp);
		Composite tcomp;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		stepTv.getTable().setLayoutData(gd);

		tcomp = new Composite(rootComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		gl = new GridLayout(6, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);

		// Empty label that takes the spare width, pushing the five buttons to the right of the
		// 6-column row.
		new Label(tcomp, SWT.NONE).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		stepUpBtn = new Button(tcomp, SWT.PUSH);
		stepUpBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_up")); //$NON-NLS-1$
		stepDownBtn = new Button(tcomp, SWT.PUSH);
		stepDownBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_down")); //$NON-NLS-1$
		stepEditBtn = new Button(tcomp, SWT.PUSH);
		stepEditBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_edit")); //$NON-NLS-1$
		stepAddBtn = new Button(tcomp, SWT.PUSH);
		stepAddBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_add")); //$NON-NLS-1$
		stepDelBtn = new Button(tcomp, SWT.PUSH);
		stepDelBtn.setText(Messages
				.getMessage("manager.dialog.job_dialog.button.job_step_delete")); //$NON-NLS-1$

		stepUpBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Moves the selected row up one place. The listener call then resets up and down
				// for its new position.
				stepTv.upAndDown(true);
				stepTvListener.widgetSelected(null);
			}
		});
		stepDownBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stepTv.upAndDown(false);
				stepTvListener.widgetSelected(null);
			}
		});

		// Kept in a final local so the table's default-selection handler below can reuse it.
		final SelectionListener stepEditListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				// remove current element from name list.
				Object[] elements = stepTv.getElements();
				List<String> stepNameList = new ArrayList<String>();
				// The list handed to the dialog always starts with an empty string, followed by
				// step names.
				stepNameList.add("");
				for (Object obj : elements) {
					JobStep step = (JobStep) obj;
					// Drops the edited step's own name, matched exactly. Any other step with that
					// same exact name is dropped too, while names that differ only in case stay.
					if (!StringUtil.equals(step.getName(), ((JobStep) objs[0]).getName())) {
						stepNameList.add(step.getName());
					}
				}
				// Mode 2 edits the selected step in place; on OK the row is refreshed, not added
				// again.
				JobStepDialog dialog = new JobStepDialog(getShell(), (JobStep) objs[0],stepNameList, 2);
				if (dialog.open() == Window.OK) {
					stepTv.refresh();
					stepTv.selectElement(objs[0]);
				}
				stepTvListener.widgetSelected(null);
			}
		};

		stepEditBtn.addSelectionListener(stepEditListener);
		stepAddBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				JobStep step = new JobStep();
				// For action type 1 the job first gets the temp job's trimmed name, so the new
				// step is tied to a job carrying that name.
				if (metaData.getActionType() == 1) {
					metaData.getJob().setName(
							StringUtil.trimToEmpty(metaData.getTempJob()
									.getName()));
				}

				step.setJob(metaData.getJob());
				Object[] elements = stepTv.getElements();
				List<String> stepNameList = new ArrayList<String>();
				stepNameList.add("");
				for (Object obj : elements) {
					JobStep temp = (JobStep) obj;
					// When adding, every existing name is passed, since the new step has no row of
					// its own yet.
					stepNameList.add(temp.getName());
				}

				JobStepDialog dialog = new JobStepDialog(getShell(), step,stepNameList, 1);
				if (dialog.open() == Window.OK) {
					// The step is added only on OK; on cancel the new JobStep is discarded.
					stepTv.add(step);
					stepTv.selectElement(step);
				}
				stepTvListener.widgetSelected(null);
			}
		});
		stepDelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				stepTv.remove(objs[0]);

				// 设置选中焦点
				int index = stepTv.indexOf(objs[0]);
				if ((index - 1) < 0)
					stepTv.setSelection(0);
				else
					stepTv.setSelection(index - 1);
				stepTvListener.widgetSelected(null);
			}
		});

		stepTvListener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
					return;
				stepEditListener.widgetSelected(null);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					stepUpBtn.setEnabled(false);
					stepDownBtn.setEnabled(false);

					stepEditBtn.setEnabled(false);
					stepDelBtn.setEnabled(false);
				} else {
					int selectionIndex = stepTv.indexOf(objs[0]);

					stepEditBtn.setEnabled(true);
					stepDelBtn.setEnabled(true);
					// Up needs a row above and down a row below. With 3 rows and index 2 selected,
					// up is enabled and down is not; with a single row both are disabled.
					stepUpBtn.setEnabled( selectionIndex>0 );
					stepDownBtn.setEnabled( selectionIndex < (stepTv.getElementCount() -1) );
				}
			}
		};

		stepTv.addSelectionListener(stepTvListener);
	}

	protected void validatePage() {
		setPageComplete(checkFields(false));
	}

	private boolean checkFields(boolean check) {
		// A new list is built on every call, so rows removed from the table since the last call do
		// not stay in metaData.
		steps = new ArrayList<JobStep>();

		Object[] objs = stepTv.getElements();
		if (objs == null || objs.length == 0) {
			metaData.setSteps(steps);
			return true;
		}

		// All names are gathered first, so a next-step reference may point at a row later in the
		// table.
		List<String> stepNameList = new ArrayList<String>();
		for (int i = 0; i < objs.length; i++) {
			stepNameList.add(((JobStep) objs[i]).getName());
		}

		for (int i = 0; i < objs.length; i++) {
			// Each row is compared only with earlier rows, ignoring case; the later of the
			// clashing rows is selected.
			for (int j = 0; j < i; j++) {
				if (check && StringUtil.equalsIgnoreCase(((JobStep) objs[i]).getName(), ((JobStep) objs[j]).getName())) {
					SimpleMessageDialog.openError(
							getShell(),
							Messages.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name")); //$NON-NLS-1$
					stepTv.selectElement(objs[i]);
					stepTvListener.widgetSelected(null);
					return false;
				}
			}

			String val = ((JobStep) objs[i]).getSuccNextStep();
			// The reference must match a step name exactly, because List.contains is
			// case-sensitive. With steps "Load" and "Send", a success next step of "send" fails
			// here, while an empty value passes.
			if (check && StringUtil.isNotEmpty(val) && !stepNameList.contains(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.succ_next_step_name_not_exist")); //$NON-NLS-1$
				stepTv.selectElement(objs[i]);
				stepTvListener.widgetSelected(null);
				return false;
			}
			val = ((JobStep) objs[i]).getFailNextStep();
			if (check && StringUtil.isNotEmpty(val) && !stepNameList.contains(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.fail_next_step_name_not_exist")); //$NON-NLS-1$
				stepTv.selectElement(objs[i]);
				stepTvListener.widgetSelected(null);
				return false;
			}
			// The row is added only after its checks pass, so steps keeps the table order that up
			// and down set.
			steps.add((JobStep) objs[i]);
		}

		metaData.setSteps(steps);
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		// The flag is cleared straight away, so later showings do not load again and add the same
		// steps twice.
		if (!this.isNeedRefresh())
			return;
		this.setNeedRefresh(false);

		stepUpBtn.setEnabled(false);
		stepDownBtn.setEnabled(false);

		stepEditBtn.setEnabled(false);
		stepDelBtn.setEnabled(false);

		orgSteps = agentDao.getJobSteps(metaData.getJob());
		metaData.setOrgSteps(orgSteps);

		for (JobStep orgStep : orgSteps) {
			stepTv.add((JobStep) orgStep.clone());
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
		// Navigation stops only when a duplicate name or a broken next-step reference is found;
		// the error is shown and the failing row is selected.
		if (!checkFields(true))
			return false;
		return true;
	}
}
