/*
 * Wizard page that chooses what a scheduler job runs: a named program picked from names the agent
 * DAO supplies, or an inline action of type PLSQL_BLOCK or STORED_PROCEDURE. Each inline type has
 * its own editor, filled by typing or from a SQL file. Two radio buttons decide which controls are
 * enabled, and the action type combo picks which editor panel a stack layout shows. For action
 * type 2, the first display after a refresh preloads the widgets from the existing job.
 * checkFields then copies the current choice into the wizard's temporary job: without dialogs for
 * empty fields when setting the page-complete state, and with them before moving to the next page.
 */
package com.norrolix.manager.job.dbmsschedule;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.Globals;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class ScheduleActionPage extends AbstractWizardPage {

	private Button namedProgramBtn;
	private Button innerProgramBtn;
	private Combo programCombo;
	private Combo actionTypeCombo;

	/**
	 * Holds both editor panels; stackLayout.topControl decides which one is visible, and layout()
	 * must follow every change for it to take effect.
	 */
	private Composite stackLayoutComp;
	private StackLayout stackLayout;
	private Composite plsqlBlockComp;
	private SqlTextViewer plsqlBlockTv;
	private Button plsqlBlockViewBtn;
	private Composite storedProceureComp;
	private SqlTextViewer storedProceureTv;
	private Button storedProceureViewBtn;
	/**
	 * Used while the controls are built to fill the program combo, so creating the page queries
	 * the program names.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	private JobWizard wizard;
	/**
	 * Taken once from the wizard; read for the existing job when preloading and written through
	 * its temporary job by checkFields.
	 */
	private JobMetaData metaData;

	public ScheduleActionPage(JobWizard wizard) {
		super("SCHEDULER_ACTION", Messages.getMessage("manager.job.shceduler.action_title"), null);
		this.wizard = wizard;
		metaData = this.wizard.getJobMetaData();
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
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		rootComp.setLayout(gl);

		Label programTypeLabel = new Label(rootComp, SWT.NONE);
		programTypeLabel.setText(Messages.getMessage("manager.job.shceduler.label.program_type"));
		namedProgramBtn = new Button(rootComp, SWT.RADIO);
		namedProgramBtn.setText(Messages.getMessage("manager.job.shceduler.button.named_program"));
		namedProgramBtn.setSelection(true);
		innerProgramBtn = new Button(rootComp, SWT.RADIO);
		innerProgramBtn.setText(Messages.getMessage("manager.job.shceduler.button.inner_program"));

		Label programLabel = new Label(rootComp, SWT.NONE);
		programLabel.setText(Messages.getMessage("manager.job.shceduler.label.named_program"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd.widthHint = 100;
		programLabel.setLayoutData(gd);
		programCombo = new Combo(rootComp, SWT.BORDER | SWT.READ_ONLY);
		// With an empty name list, select(0) is out of range and SWT ignores it, leaving the combo
		// text empty; checkFields(true) then reports the missing program.
		programCombo.setItems(agentDao.getProgramNameList().toArray(new String[] {}));
		programCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		programCombo.setLayoutData(gd);

		Label actionTypeLabel = new Label(rootComp, SWT.NONE);
		actionTypeLabel.setText(Messages.getMessage("manager.job.shceduler.label.job_type"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd.widthHint = 100;
		actionTypeLabel.setLayoutData(gd);
		actionTypeCombo = new Combo(rootComp, SWT.BORDER | SWT.READ_ONLY);
		// Index 0 is treated as the PL/SQL block and index 1 as the stored procedure throughout
		// this class, so the order of JOB_ACTIONS_TYPES must match.
		actionTypeCombo.setItems(Property.JOB_ACTIONS_TYPES);
		actionTypeCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		actionTypeCombo.setLayoutData(gd);

		stackLayoutComp = new Composite(rootComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		stackLayoutComp.setLayoutData(gd);
		stackLayout = new StackLayout();
		stackLayoutComp.setLayout(stackLayout);

		// Both panels are children of the stack composite; StackLayout hides every child except
		// topControl, so a hidden editor keeps its text.
		plsqlBlockComp = new Composite(stackLayoutComp, SWT.SINGLE);
		gl = new GridLayout(3, false);
		plsqlBlockComp.setLayout(gl);
		Label plsqlLabel = new Label(plsqlBlockComp, SWT.NONE);
		plsqlLabel.setText(Messages.getMessage("manager.job.shceduler.label.plsql_block"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd.widthHint = 100;
		plsqlLabel.setLayoutData(gd);
		plsqlBlockTv = new SqlTextViewer(plsqlBlockComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 4;
		gd.horizontalSpan = 2;
		plsqlBlockTv.getControl().setLayoutData(gd);
		Composite plsqlBlockViewComp = new Composite(plsqlBlockComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		plsqlBlockViewComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		plsqlBlockViewComp.setLayout(gl);
		Label label = new Label(plsqlBlockViewComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		plsqlBlockViewBtn = new Button(plsqlBlockViewComp, SWT.PUSH);
		plsqlBlockViewBtn.setText(Messages.getMessage("manager.job.shceduler.button.plsql_block_open"));

		storedProceureComp = new Composite(stackLayoutComp, SWT.SINGLE);
		gl = new GridLayout(3, false);
		storedProceureComp.setLayout(gl);
		Label storedProceureLabel = new Label(storedProceureComp, SWT.NONE);
		storedProceureLabel.setText(Messages.getMessage("manager.job.shceduler.label.stored_procedure"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd.widthHint = 100;
		storedProceureLabel.setLayoutData(gd);
		storedProceureTv = new SqlTextViewer(storedProceureComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 4;
		gd.horizontalSpan = 2;
		storedProceureTv.getControl().setLayoutData(gd);

		Composite storedProceureViewComp = new Composite(storedProceureComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		storedProceureViewComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		storedProceureViewComp.setLayout(gl);
		Label libel2 = new Label(storedProceureViewComp, SWT.NONE);
		libel2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		storedProceureViewBtn = new Button(storedProceureViewComp, SWT.PUSH);
		storedProceureViewBtn.setText(Messages.getMessage("manager.job.shceduler.label.stored_procedure_open"));

		namedProgramBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also send a selection event when they lose selection, so the state
				// is applied only for the button that became selected. Named mode leaves just the
				// program combo usable and disables the type combo, both panels, their editors and
				// their open buttons.
				if (namedProgramBtn.getSelection()) {
					programCombo.setEnabled(true);
					actionTypeCombo.setEnabled(false);
					stackLayoutComp.setEnabled(false);
					plsqlBlockComp.setEnabled(false);
					plsqlBlockTv.getControl().setEnabled(false);
					plsqlBlockViewBtn.setEnabled(false);
					storedProceureComp.setEnabled(false);
					storedProceureTv.getControl().setEnabled(false);
					storedProceureViewBtn.setEnabled(false);
				}
			}
		});
		innerProgramBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Inner mode is the exact inverse: the program combo is disabled and the type
				// combo and both editor panels are enabled.
				if (innerProgramBtn.getSelection()) {
					programCombo.setEnabled(false);
					actionTypeCombo.setEnabled(true);
					stackLayoutComp.setEnabled(true);
					plsqlBlockComp.setEnabled(true);
					plsqlBlockTv.getControl().setEnabled(true);
					plsqlBlockViewBtn.setEnabled(true);
					storedProceureComp.setEnabled(true);
					storedProceureTv.getControl().setEnabled(true);
					storedProceureViewBtn.setEnabled(true);
				}
			}
		});
		actionTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0 shows the PL/SQL panel and 1 the stored-procedure panel; any other index
				// keeps the current panel.
				switch (actionTypeCombo.getSelectionIndex()) {
				case 0:
					stackLayout.topControl = plsqlBlockComp;
					break;
				case 1:
					stackLayout.topControl = storedProceureComp;
					break;

				default:
					break;
				}
				stackLayoutComp.layout();
			}
		});

		plsqlBlockViewBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String path = dialog.open();
				// A cancelled dialog returns null and leaves the editor untouched.
				if (path != null) {
					try {
						String content = "";
						// The whole file replaces the PL/SQL editor text; on a read failure the
						// old text stays and only an error dialog appears.
						content = FileUtil.readText(new File(path));
						plsqlBlockTv.setText(content);
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.job.scheduler.error.file_read_fail"));
					}
				}
			}
		});
		storedProceureViewBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String path = dialog.open();
				if (path != null) {
					try {
						String content = "";
						// Same loading as for the PL/SQL editor, but into the stored-procedure
						// editor.
						content = FileUtil.readText(new File(path));
						storedProceureTv.setText(content);
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.job.scheduler.error.file_read_fail"));
					}
				}
			}
		});

		// 初始化
		namedProgramBtn.setSelection(true);
		// setSelection sends no selection event, so the listener is invoked by hand to apply the
		// named-mode enabling; without it every control would start enabled.
		namedProgramBtn.notifyListeners(SWT.Selection, null);
		// Matches index 0, which the type combo selects at creation.
		stackLayout.topControl = plsqlBlockComp;
		stackLayoutComp.layout();
	}

	protected void validatePage() {
		// With check false, empty values do not make the page incomplete, though an invalid type
		// index still opens a dialog and returns false.
		setPageComplete(checkFields(false));
	}

	/**
	 * @param check
	 *            whether empty values are reported to the user
	 */
	private boolean checkFields(boolean check) {
		// Only the branch of the selected radio button fills val. Example: inner mode, type index
		// 1 and a blank stored-procedure editor give action "" and true when check is false, but
		// an error dialog and false when check is true.
		String val = "";
		if (namedProgramBtn.getSelection()) {
			// Both setProgram overloads are used: the boolean is true here and false in the inner
			// branch, and the string holds the chosen name.
			metaData.getTempJob().setProgram(true);
			val = programCombo.getText();
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.job.scheduler.error.named_program_can_not_be_null"));
				programCombo.setFocus();
				return false;
			}
			// With check false an empty combo text is stored as the program name.
			metaData.getTempJob().setProgram(val);
		}
		if (innerProgramBtn.getSelection()) {
			metaData.getTempJob().setProgram(false);
			// Clears any program name left from named mode.
			metaData.getTempJob().setProgram("");
			// getSelectionIndex returns -1 when nothing is selected; that or any index above 1 is
			// reported even when check is false.
			if (actionTypeCombo.getSelectionIndex() == 0)
				metaData.getTempJob().setJobType("PLSQL_BLOCK");
			else if (actionTypeCombo.getSelectionIndex() == 1)
				metaData.getTempJob().setJobType("STORED_PROCEDURE");
			else {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.job.scheduler.error.job_type_can_not_be_invalid"));
				actionTypeCombo.setFocus();
				return false;
			}
			// The job type was just set to one of the two strings above, so exactly one case runs
			// and val always gets that editor's trimmed text.
			switch (metaData.getTempJob().getJobType()) {
			case "PLSQL_BLOCK":
				val = StringUtil.trimToEmpty(plsqlBlockTv.getText());
				if (check && StringUtil.isEmpty(val)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.job.scheduler.error.plsql_block_can_not_be_null"));
					plsqlBlockTv.setFocus();
					return false;
				}
				break;
			case "STORED_PROCEDURE":
				val = StringUtil.trimToEmpty(storedProceureTv.getText());
				if (check && StringUtil.isEmpty(val)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.job.scheduler.error.stored_procedure_can_not_be_null"));
					storedProceureTv.setFocus();
					return false;
				}
				break;
			}
			// With check false and a blank editor this stores an empty action.
			metaData.getTempJob().setAction(val);
		}
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		((JobWizard) getWizard()).setCanFinish(false);

		if (!isNeedRefresh()) {
			return;
		}
		setNeedRefresh(false);

		// When the action type is 2, the program type, the combo, the visible panel and the editor
		// text are preloaded from the existing job. A job type other than the two known values keeps
		// the named program mode, with the job's program selected.
		if (metaData.getActionType() == 2) {
			if (StringUtil.equals(metaData.getJob().getJobType(), "PLSQL_BLOCK"))
				actionTypeCombo.select(0);
			else if (StringUtil.equals(metaData.getJob().getJobType(), "STORED_PROCEDURE"))
				actionTypeCombo.select(1);
			if (StringUtil.equals(metaData.getJob().getJobType(), "PLSQL_BLOCK")
					|| StringUtil.equals(metaData.getJob().getJobType(), "STORED_PROCEDURE")) {
				// Setting a radio button programmatically does not clear its sibling, so the named
				// button is cleared explicitly. The listener is fired by hand because setSelection
				// sends no event.
				namedProgramBtn.setSelection(false);
				innerProgramBtn.setSelection(true);
				innerProgramBtn.notifyListeners(SWT.Selection, null);
			} else {
				// On a read-only combo, setText takes effect only when the text matches one of its
				// items; otherwise the current selection stays.
				programCombo.setText(StringUtil.trimToEmpty(metaData.getJob().getProgram()));
			}

			String action = metaData.getJob().getAction();
			// A null job type is mapped to an empty string because a switch on a null String
			// throws NullPointerException; it then matches no case and the visible panel stays as
			// it was.
			switch (metaData.getJob().getJobType() == null ? "" : metaData.getJob().getJobType()) {
			case "PLSQL_BLOCK":
				stackLayout.topControl = plsqlBlockComp;
				plsqlBlockTv.setText(action);
				break;
			case "STORED_PROCEDURE":
				stackLayout.topControl = storedProceureComp;
				storedProceureTv.setText(action);
				break;
			}
			stackLayoutComp.layout();
		}
		// Runs on every refreshed display. It copies the widget state into the temporary job
		// without dialogs for empty fields.
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		// Validates with error dialogs before the next page; returns false on any missing or
		// invalid field.
		if (!checkFields(true))
			return false;
		return true;
	}
}
