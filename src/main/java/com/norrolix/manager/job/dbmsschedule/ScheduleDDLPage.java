/*
 * Shows the creation DDL for the job that the earlier wizard pages built in the metadata's temp
 * job, in a read-only SQL viewer, and lets the user save that text to a file. Each time the page
 * is shown it asks the agent service to rebuild the DDL and allows the wizard to finish. When the
 * wizard runs service(), the agent service creates the temp job, but only when the metadata's
 * action type is 1.
 */
package com.norrolix.manager.job.dbmsschedule;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.FileUtil;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class ScheduleDDLPage extends AbstractWizardPage {
	protected SqlTextViewer ddlTextViewer;
	/**
	 * The agent service is looked up once per page instance; it both renders the DDL text and
	 * creates the job.
	 */
	private IAgentService agentService = ServiceLocator.getService(IAgentService.class);
	private JobWizard wizard;
	private JobMetaData metaData;

	public ScheduleDDLPage(JobWizard wizard) {
		super("SCHEDULER_DDL", Messages.getMessage("manager.job.shceduler.ddl_title"), null);
		this.wizard = wizard;
		// The metadata is captured once here; every read on this page goes to its temp job, which
		// the general and schedule pages fill in before this page is shown.
		this.metaData = this.wizard.getJobMetaData();
	}

	@Override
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
		// This overrides the three columns passed to the constructor, so the viewer and the save
		// button stack in a single column.
		gl.numColumns = 1;

		rootComp.setLayout(gl);

		ddlTextViewer = new SqlTextViewer(rootComp, true);
		ddlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// The text is never edited by hand; only afterCurrentPageShow replaces it.
		ddlTextViewer.setEditable(false);

		Button saveButton = new Button(rootComp, SWT.PUSH);
		saveButton.setText(Messages.getMessage("tool.dialog.database_object_dialog.save1"));
		setButtonLayoutData(saveButton);
		// The cast relies on setButtonLayoutData having left a GridData on the button; it is then
		// adjusted to sit at the right end without taking extra height.
		GridData gridData = (GridData) saveButton.getLayoutData();
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		saveButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				// open returns null when the dialog is cancelled, in which case nothing is
				// written.
				String filePath = fileDialog.open();
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists()) {
						// The Yes button is mapped to return code 0 and No to 3, with 3 as the
						// default; any result other than 0 abandons the save and leaves the
						// existing file untouched.
						int result = SimpleMessageDialog.openCustom(getShell(), SWT.ICON_QUESTION,
								Messages.getMessage("tool.dialog.database_object_dialog.save2"),
								filePath + Messages.getMessage("tool.dialog.database_object_dialog.exist"),
								new String[] { Messages.getMessage("tool.dialog.database_object_dialog.yes"),
										Messages.getMessage("tool.dialog.database_object_dialog.no") },
								new int[] { 0, 3 }, 3);
						if (result != 0) {
							return;
						}
					}
					try {
						// Writes whatever the viewer currently shows, which is the DDL generated
						// the last time the page was displayed.
						FileUtil.writeText(file, ddlTextViewer.getText(), "UTF-8");
					} catch (IOException ex) {
						// A write failure is shown in an error dialog instead of being thrown, so
						// the wizard stays open and the user can pick another path.
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("tool.dialog.database_object_dialog.saveerror"), ex);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection is handled exactly like a click.
				widgetSelected(e);
			}
		});
	}

	protected void validatePage() {
		// Nothing on this page can be invalid, so it is always complete.
		setPageComplete(true);
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// Regenerating on every display means changes made after going back to earlier pages show
		// up here; finish is enabled only on this page, since the other pages turn it off when
		// shown.
		ddlTextViewer.setText(agentService.buildJobCreateDDL(this.metaData.getTempJob()));
		((JobWizard) getWizard()).setCanFinish(true);
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		return true;
	}

	@Override
	public IWizardPage getNextPage() {
		// No page follows, so this is the last step of the wizard.
		return null;
	}

	public boolean service() {
		// For any other action type nothing is sent to the agent service, yet true is still
		// returned.
		if (1 == this.metaData.getActionType()) {
			agentService.createJob(this.metaData.getTempJob());
		}
		return true;
	}
}
