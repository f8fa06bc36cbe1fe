/*
 * Collects the job name, enabled flag and comments and copies them into the metadata's temp job.
 * When the action type is 1 the fields start empty and the name is editable and checked on Next;
 * for other action types the fields are loaded from the existing job the first time the page is
 * shown, and the name is locked. checkFields(false) copies the values silently to keep the page
 * complete, while checkFields(true), run on Next, shows an error dialog and blocks the move when
 * the name is empty or rejected as digits.
 */
package com.norrolix.manager.job.dbmsschedule;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobMetaData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ScheduleGeneralPage extends AbstractWizardPage {
	private Text jobNameText, commentsText;
	private Button enabledBtn;
	private JobWizard wizard;
	private JobMetaData metaData;
	private Job job;

	public ScheduleGeneralPage(JobWizard wizard) {
		super("SCHEDULER_GENERAL", Messages.getMessage("manager.job.shceduler.general_title"), null);
		this.wizard = wizard;
		this.metaData = this.wizard.getJobMetaData();
		// The existing job is only read, to prefill the fields; all values entered on this page
		// are written to the temp job instead.
		this.job = this.metaData.getJob();
	}

	/**
	 * 创建Schedule/General页面控件
	 */
	public void lazyCreateControl(Composite parent) {

		// 创建根组件，进行布局
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 设置布局器
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		// Four columns: the first row holds the name label, the name field spanning two cells and
		// the enabled checkbox; the second row holds the comments label and the comments box
		// spanning the remaining three.
		gl.numColumns = 4;

		rootComp.setLayout(gl);

		// 作业名称
		Label jobNameLabel = new Label(rootComp, SWT.NONE);
		jobNameLabel.setText(Messages.getMessage("manager.job.shceduler.label.job"));

		CaseTextViewer jobNameTv = new CaseTextViewer(rootComp, SWT.BORDER, 1);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		jobNameText = jobNameTv.getControl();
		jobNameText.setLayoutData(gd);

		// 作业启用
		enabledBtn = new Button(rootComp, SWT.CHECK);
		enabledBtn.setText(Messages.getMessage("manager.job.shceduler.button.enable"));
		// Checked by default for new jobs; for other action types afterCurrentPageShow overwrites
		// it with the existing job's flag.
		enabledBtn.setSelection(true);

		// 作业注释
		Label descLabel = new Label(rootComp, SWT.NONE);
		descLabel.setText(Messages.getMessage("manager.job.shceduler.label.job_desc"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.verticalIndent = 10;
		descLabel.setLayoutData(gd);

		commentsText = new Text(rootComp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 10;
		gd.horizontalSpan = 3;
		// Spanning five rows gives the comments box a multi-line height.
		gd.verticalSpan = 5;
		commentsText.setLayoutData(gd);
	}

	protected void validatePage() {
		// With check false, checkFields skips both name checks and always returns true, so this
		// marks the page complete and only copies the current values into the temp job.
		setPageComplete(checkFields(false));
	}

	private boolean checkFields(boolean check) {
		if (metaData.getActionType() == 1) {
			String val = StringUtil.trimToEmpty(jobNameText.getText());
			// The empty check comes before the digit check; for example, a name of only spaces
			// trims to empty, fails here and returns focus to the name field.
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.job.shceduler.error.job_name_can_not_be_null"));
				jobNameText.setFocus();
				return false;
			}
			if (check && StringUtil.isDigit(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.job.shceduler.error.job_name_can_not_be_digit"));
				jobNameText.setFocus();
				return false;

			}
			// The name is copied only for action type 1; for other action types the temp job's
			// name is left as it was.
			metaData.getTempJob().setName(val);
		}
		// The enabled flag and trimmed comments are copied for every action type.
		metaData.getTempJob().setEnable(enabledBtn.getSelection());
		metaData.getTempJob().setComments(StringUtil.trimToEmpty(commentsText.getText()));
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		((JobWizard) getWizard()).setCanFinish(false);
		// Loading happens only while the refresh flag is set, and clearing it means that coming
		// back to this page keeps the user's edits.
		if (!isNeedRefresh()) {
			return;
		}
		setNeedRefresh(false);

		// Action type 1 keeps the empty fields and the checked default.
		if (metaData.getActionType() == 1) {
			return;
		}
		jobNameText.setText(job.getName());
		// For existing jobs the name cannot be changed.
		jobNameText.setEditable(false);
		enabledBtn.setSelection(job.isEnable());
		commentsText.setText(job.getDesc());
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		// Next is blocked when a check fails; otherwise the superclass makes the final decision.
		if (!checkFields(true)) {
			return false;
		}
		return super.beforeNextPageShow();
	}
}
