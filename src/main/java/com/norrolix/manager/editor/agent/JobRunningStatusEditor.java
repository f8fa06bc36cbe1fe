/*
 * Shows the running status of the jobs for one agent type, in a single table whose viewer class is
 * picked from the type of the input's job. createContentForm builds a filter row and that one
 * table, and initContentForm calls refresh for the first load. resetData fetches a page from the
 * agent service into statusList and shows it, and the filter rebuilds the table from statusList on
 * each key release. The refresh button runs refreshAction and then fires a synthetic KeyUp, so the
 * current filter is applied again to the new data.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.service.IAgentService;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JobRunningStatusEditor extends BaseEditor {
	public static final String ID = "com.norrolix.manager.editor.agent.JobRunningStatusEditor";

	private Text filterText;
	private Button refreshButton;

	/**
	 * Only the viewer that matches the job type is ever created and the other two stay null, so
	 * any code that touches them must branch on the same type first.
	 */
	private JobRunningStatusTableViewer spJobStatusTv;
	private DBMSSchdulerJobRunningStatusTableViewer schedulerJobStatusTv;
	private DBMSJobJobRunningStatusViewer jobJobStatusTv;

	/**
	 * Resolved once, when the editor is constructed, and used for both the row count and the page
	 * fetch.
	 */
	private IAgentService agentService = ServiceLocator.getService(IAgentService.class);

	/**
	 * Holds the last page from resetData; the filter reads rows from here and not from the table,
	 * so deleting filter text brings rows back without a new fetch.
	 */
	private List<JobRunningStatus> statusList;

	@Override
	protected void createContentForm(Composite parent) {
		// 设置parent的GridLayout
		GridLayout gl = (GridLayout) parent.getLayout();
		// The first row uses 5 of the 6 cells: label 1, filter text 3, button 1; the table spans
		// all 6 and so starts on the next row.
		gl.numColumns = 6;
		gl.makeColumnsEqualWidth = false;
		// 第一行
		Label filterLabel = new Label(parent, SWT.NONE);
		filterLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.filter"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		filterLabel.setLayoutData(gd);

		filterText = new Text(parent, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		gd.widthHint = 200;
		filterText.setLayoutData(gd);

		refreshButton = new Button(parent, SWT.NONE);
		refreshButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.refresh"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		refreshButton.setLayoutData(gd);

		// The input's job only carries a type, and that type decides which single table is built.
		Job job = ((JobRunningStatusEditorInput) input).getJob();
		// 第二行
		if (job.getType() == Job.TYPE_SP_JOB) {
			createSPJobHistoryComposite(parent);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			createSchdulerJobHistoryComposite(parent);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			createJobJobHistoryComposite(parent);
		}

		filterText.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				CommonTableViewer tv = null;
				// These are the column indexes searched: name, enable and status for SP and
				// DBMS_JOB tables, columns 0 to 2 for the scheduler table.
				int[] indexes = new int[3];
				if (job.getType() == Job.TYPE_SP_JOB) {
					tv = spJobStatusTv;
					indexes = new int[] { 1, 2, 3 };
				} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
					tv = schedulerJobStatusTv;
					indexes = new int[] { 0, 1, 2 };
				} else if (job.getType() == Job.TYPE_DBMS_JOB) {
					tv = jobJobStatusTv;
					indexes = new int[] { 1, 2, 3 };
				}
				if (tv == null)
					return;
				// Trimmed and lowercased so the match ignores case; an empty filter matches every
				// row, because contains("") is true.
				String filterStr = StringUtil.trimToEmpty(filterText.getText()).toLowerCase();
				// The table is cleared and then refilled in statusList order, so the filter never
				// stacks on an earlier result.
				tv.remove(tv.getElements());
				for (JobRunningStatus status : statusList) {
					for (int index : indexes) {
						// A row is added at its first matching column and the break stops further
						// checks, so a status matching in two columns still appears once.
						if (tv.getColumnTextPublic(status, index).toString().toLowerCase().contains(filterStr)) {
							tv.add(status);
							break;
						}
					}
				}
			}
		});

		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The refresh must come first so statusList is new before the synthetic KeyUp
				// filters it with the text already typed.
				refreshAction.run();
				filterText.notifyListeners(SWT.KeyUp, null);
			}
		});
	}

	private void createSPJobHistoryComposite(Composite parent) {
		spJobStatusTv = new JobRunningStatusTableViewer(parent);
		// A span of 6 puts the table on its own row, and grabbing both ways lets it fill the rest
		// of the editor.
		spJobStatusTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
	}

	private void createSchdulerJobHistoryComposite(Composite parent) {
		schedulerJobStatusTv = new DBMSSchdulerJobRunningStatusTableViewer(parent);
		schedulerJobStatusTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
	}

	private void createJobJobHistoryComposite(Composite parent) {
		jobJobStatusTv = new DBMSJobJobRunningStatusViewer(parent);
		jobJobStatusTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
	}

	@Override
	protected void initContentForm(Composite parent) {
		// Triggers the first data load once the widgets exist.
		refresh();
	}

	@Override
	protected String getHelp() {
		return "com.norrolix.manager.JobHistory_browse_editor";
	}

	@Override
	protected IAction[] getContextActions() {
		// Export is the only action offered on the table's context menu.
		return new IAction[] { exportAction };
	}

	@Override
	protected Composite getContextComposite() {
		// Returns the table of the viewer built for this type, or null for any other type.
		Job job = ((JobRunningStatusEditorInput) input).getJob();
		if (job.getType() == Job.TYPE_SP_JOB) {
			return spJobStatusTv.getTable();
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			return schedulerJobStatusTv.getTable();
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return jobJobStatusTv.getTable();
		}
		return null;
	}

	@Override
	protected boolean showPageIndex() {
		return false;
	}

	@Override
	protected long getRowCount() {
		Job job = ((JobRunningStatusEditorInput) input).getJob();
		// The total is counted for the job on the service side.
		return agentService.getJobRunningStatusCount(job);
	}

	@Override
	protected void resetData(long pageSize, long curPageNumber) {
		Job job = ((JobRunningStatusEditorInput) input).getJob();
		// The table is reset to the full page here, and filter text is applied again only on the
		// next key release or refresh click.
		statusList = agentService.getJobRunningStatusList(job, pageSize, curPageNumber);
		if (job.getType() == Job.TYPE_SP_JOB) {
			spJobStatusTv.setElements(statusList.toArray());
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			schedulerJobStatusTv.setElements(statusList.toArray());
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			jobJobStatusTv.setElements(statusList.toArray());
		}
	}

	@Override
	protected CommonTableViewer getTableViewer() {
		Job job = ((JobRunningStatusEditorInput) input).getJob();
		if (job.getType() == Job.TYPE_SP_JOB) {
			return spJobStatusTv;
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			return schedulerJobStatusTv;
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return jobJobStatusTv;
		}
		return null;
	}

}
