/*
 * Runs an execute or stop request against each selected job node in turn and shows how each one
 * went in a table. Each row's status icon and text are read from data stored on the node itself,
 * under two keys owned by this dialog instance. service walks the nodes off the display thread and
 * pushes each change through syncExec: waiting, then executing, then finished or failed. okPressed
 * starts a run and closes the dialog only when the user has cancelled or every node has succeeded,
 * so failed nodes can be retried. close removes the stored data so the nodes carry none of it
 * afterwards.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.SessionPropertyDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class JobExecuteStopDialog extends DatabaseObjectDialog {
	private static final Log log = LogFactory.getLog(JobExecuteStopDialog.class);

	/**
	 * Status codes stored on a node under STATUS_KEY. A node with nothing stored is shown as
	 * waiting.
	 */
	private final static int STATUS_EXECUTING = 1;

	private final static int STATUS_FINISH = 2;

	private final static int STATUS_ERROR = 3;

	/**
	 * Each key gets a generated suffix, so data this dialog stores on tree nodes is kept apart
	 * from data other code stores under its own keys.
	 */
	private final String EXCEPTION_KEY = new StringBuilder("e").append(IdGenerator.generate()).toString();

	private final String STATUS_KEY = new StringBuilder("s").append(IdGenerator.generate()).toString();

	private CommonTableViewer objectsTableViewer;

	private Button continueWhenErrorCheckButton;

	private IAgentService agentService = ServiceLocator.getService(IAgentService.class);

	private ITreeNode[] selectedNodes;

	private boolean execute;

	private boolean continueWhenError;

	/**
	 * Nodes that succeeded in any run of this dialog. The list is kept between OK presses, so a
	 * retry skips these nodes and reruns only the failed or unreached ones.
	 */
	private List<ITreeNode> totalCompiledNodes;

	/**
	 * Set by cancelPressed. service checks it only between nodes, so the node in progress still
	 * completes.
	 */
	private boolean cancel = false;

	/**
	 * True while okPressed runs the service. During that time cancelPressed only raises the cancel
	 * flag and does not close the dialog.
	 */
	private boolean running = false;

	public JobExecuteStopDialog(ITreeNode[] selectedNodes, boolean execute) {
		this.selectedNodes = selectedNodes;
		this.execute = execute;
	}

	protected boolean isShowSessionProperty() {
		return true;
	}

	protected void showSessionProperty(Session session) {
		SessionPropertyDialog sessionPropertyDialog = new SessionPropertyDialog(getShell(), session);
		sessionPropertyDialog.open();
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title uses the type of the first node, so at least one node must be selected.
		String objTypeName = getObjectType(selectedNodes[0]);
		if (execute) {
			newShell.setText(Messages.getMessage("manager.dialog.job_execute_dialog.title.execute", new Object[] { objTypeName }));
		} else {
			newShell.setText(Messages.getMessage("manager.dialog.job_execute_dialog.title.stop", new Object[] { objTypeName }));
		}
		newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	protected void addGeneralPage() {
		Composite rootContainer = newPage(Messages.getMessage("manager.dialog.job_execute_dialog.page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 1;

		new Label(rootContainer, SWT.NONE).setText(Messages.getMessage("manager.dialog.job_execute_dialog.allobj_total", new Object[] { Integer.valueOf(selectedNodes.length) }));

		objectsTableViewer = new CommonTableViewer(rootContainer, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.FULL_SELECTION) {
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				// Columns are: 0 status icon, 1 name, 2 type, 3 status text and 4 the details
				// link. Only the name is left-aligned.
				if (columnIndex == 1) {
					return SWT.LEFT;
				}
				return SWT.CENTER;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
					case 0:
						return 23;
					case 1:
						return 150;
					case 2:
						return 80;
					case 3:
						return 100;
					case 4:
						return 100;
					default:
						return 100;
				}
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					ITreeNode node = (ITreeNode) element;
					// The status is stored as a boxed Integer, so a null status means the node has
					// not started.
					Object status = node.getData(STATUS_KEY);
					if (status == null) {
						return ImageFactory.getImage(Images.WAITING);
					}
					switch ((Integer) status) {
						case STATUS_EXECUTING:
							return ImageFactory.getImage(Images.EXECUTING);
						case STATUS_FINISH:
							return ImageFactory.getImage(Images.FINISH);
						case STATUS_ERROR:
							return ImageFactory.getImage(Images.ERROR);
					}
				}
				return null;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				ITreeNode node = (ITreeNode) element;
				switch (columnIndex) {
					case 1:
						return node.getText();
					case 2:
						return getObjectType(node);
					case 3: {
						Object status = node.getData(STATUS_KEY);
						if (status == null) {
							return Messages.getMessage("manager.dialog.job_execute_dialog.waiting");
						}
						switch ((Integer) status) {
							case STATUS_EXECUTING:
								return Messages.getMessage("manager.dialog.job_execute_dialog.executing");
							case STATUS_FINISH:
								return Messages.getMessage("manager.dialog.job_execute_dialog.success");
							case STATUS_ERROR:
								return Messages.getMessage("manager.dialog.job_execute_dialog.fail");
						}
					}
				}
				return "";
			}
		};

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		objectsTableViewer.getTable().setLayoutData(gridData);

		// The link in the last column looks up the node for its row and shows the exception stored
		// on it.
		final TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(objectsTableViewer, SWT.NONE, new StringBuilder("<a>").append(Messages.getMessage("manager.dialog.job_execute_dialog.details")).append("</a>").toString());
		tableLinkCellEditor.addSelectionListener(getTableColumnNames().length - 1, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Control control = (Control) e.widget;
				int row = tableLinkCellEditor.getTableCell(control).getRow();
				ITreeNode node = (ITreeNode) objectsTableViewer.getElement(row);
				// compileFailed stores this exception before it activates the link for that row.
				Throwable t = (Throwable) node.getData(EXCEPTION_KEY);
				if (execute) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_execute_dialog.error.object_execute_fail", new Object[] { node.getText() }), t);
				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_execute_dialog.error.object_stop_fail", new Object[] { node.getText() }), t);
				}
			}
		});
		objectsTableViewer.setCellEditor(getTableColumnNames().length - 1, tableLinkCellEditor);
		objectsTableViewer.setElements(getTableColumnNames(), selectedNodes);

		// The checkbox appears only for two or more nodes, and it defaults to continuing. With one
		// node the flag stays false, and that is harmless because no node follows.
		if (selectedNodes != null && selectedNodes.length > 1) {
			continueWhenError = true;
			continueWhenErrorCheckButton = new Button(rootContainer, SWT.CHECK);
			continueWhenErrorCheckButton.setText(Messages.getMessage("manager.dialog.job_execute_dialog.continuewhenerror"));
			continueWhenErrorCheckButton.setSelection(true);
			continueWhenErrorCheckButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					continueWhenError = continueWhenErrorCheckButton.getSelection();
				}
			});
		}
	}

	protected String[] getTableColumnNames() {
		return new String[] { "", Messages.getMessage("manager.dialog.job_execute_dialog.objname"), Messages.getMessage("manager.dialog.job_execute_dialog.objtype"), Messages.getMessage("manager.dialog.job_execute_dialog.status"), Messages.getMessage("manager.dialog.job_execute_dialog.message") };
	}

	protected ProgressBar createProgressBar(Composite parent) {
		return new ProgressBar(parent, SWT.HORIZONTAL);
	}

	/**
	 * Climbs the parents to the nearest JobsNode and uses its text as the type name. Returns ""
	 * when no ancestor is a JobsNode.
	 */
	protected String getObjectType(ITreeNode node) {
		while (node != null && !(node instanceof JobsNode)) {
			node = node.getParent();
		}
		return node != null ? node.getText() : "";
	}

	@Override
	protected boolean shouldDisableIt(Control c) {
		// The table stays enabled so its rows and links still update and respond. Cancel is listed
		// explicitly, and other controls follow the base rule.
		if (c == objectsTableViewer.getTable()) {
			return false;
		}
		if (c == getButton(IDialogConstants.CANCEL_ID)) {
			return true;
		}
		return super.shouldDisableIt(c);
	}

	/**
	 * Builds the preview text: one execute or stop statement per selected node, each followed by a
	 * blank line.
	 */
	protected String buildDDL() {
		StringBuilder sql = new StringBuilder();
		for (ITreeNode node : selectedNodes) {
			Job job = (Job) node.getNodeObject();
			sql.append(execute ? agentService.buildExecuteJobDDL(job) : agentService.buildStopJobDDL(job));
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	protected void service() {
		// The work runs on a new session copied from the dialog's session. It is made current for
		// this thread so the agent service calls use it, and it is closed once the loop ends.
		Session newSession = new Session();
		newSession.reset(session, true);
		newSession.connect();
		SessionContext.setCurrentSession(newSession);

		// Created on the first run only, so successes from earlier runs are kept.
		if (totalCompiledNodes == null) {
			totalCompiledNodes = new ArrayList<ITreeNode>(selectedNodes.length);
		}
		// row index of the current node in the table
		int index = 0;
		for (final ITreeNode selectedNode : selectedNodes) {
			if (cancel) {
				break;
			}

			// Skip nodes that already succeeded, but still advance index so it stays equal to the
			// node's table row.
			if (totalCompiledNodes.contains(selectedNode)) {
				index++;
				continue;
			}
			try {
				executeStarted(selectedNode);
				ececuteOrStopNode(selectedNode);
				// Recorded before compileFinished, so the node counts as done even though the
				// display update comes after.
				totalCompiledNodes.add(selectedNode);
				compileFinished(index, selectedNode);
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
				// The failure is passed by row index. That works because the table was filled from
				// selectedNodes in the same order.
				compileFailed(index, t);
				// Example with three nodes where the second fails and continuing is off: row 0
				// finishes, row 1 shows the error and row 2 stays waiting. Only one node is
				// recorded, so the dialog stays open, and the next OK skips row 0 and retries row
				// 1.
				if (!continueWhenError) {
					break;
				}
			}
			index++;
		}
		MiscUtil.close(newSession);
	}

	@Override
	protected void okPressed() {
		running = true;
		// Hides any detail links left from a previous run before starting.
		objectsTableViewer.deactiveCellEditor(getTableColumnNames().length - 1);
		objectsTableViewer.getTable().redraw();

		// The bar's maximum is the node count. Each finish or failure sets it to index + 1, and it
		// is filled when the run ends.
		getProgressBar().setMaximum(selectedNodes.length);
		getProgressBar().setSelection(0);
		doService();
		getProgressBar().setSelection(selectedNodes.length);

		// Otherwise the dialog stays open with the failed rows and their links visible. A cancel
		// raised during the run closes it here.
		if (cancel || totalCompiledNodes != null && totalCompiledNodes.size() == selectedNodes.length) {
			super.okPressed();
		}

		running = false;
	}

	@Override
	public void cancelPressed() {
		// The flag is raised even during a run, so service stops before the next node and
		// okPressed then closes the dialog.
		cancel = true;
		if (running) {
			return;
		}

		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// The nodes belong to the navigator tree and outlive this dialog, so the per-run status
		// and exception are removed from them.
		for (ITreeNode node : selectedNodes) {
			node.setData(EXCEPTION_KEY, null);
			node.setData(STATUS_KEY, null);
		}
		return super.close();
	}

	protected void executeStarted(final ITreeNode node) {
		// syncExec blocks the worker until the display thread has applied the update. The shell
		// check skips the update if the dialog is already gone.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				node.setData(STATUS_KEY, STATUS_EXECUTING);
				objectsTableViewer.refresh(node);
			}
		});
	}

	private void ececuteOrStopNode(ITreeNode selectedNode) {
		Job job = (Job) selectedNode.getNodeObject();
		if (execute) {
			agentService.executeJob(job);
		} else {
			agentService.stopJob(job);
		}
	}

	/**
	 * Advances the progress bar, marks the node finished and refreshes its navigator tree node.
	 * The cast requires the node to be a NavigatorTreeNode.
	 */
	private void compileFinished(final int index, final ITreeNode node) {
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}

				getProgressBar().setSelection(index + 1);
				node.setData(STATUS_KEY, STATUS_FINISH);
				objectsTableViewer.refresh(node);

				((NavigatorTreeNode) node).refresh();
			}
		});
	}

	/**
	 * Finds the node from its table row, marks it failed, keeps the throwable for the details link
	 * and activates that row's link.
	 */
	private void compileFailed(final int index, final Throwable t) {
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				getProgressBar().setSelection(index + 1);
				ITreeNode node = (ITreeNode) objectsTableViewer.getElement(index);
				node.setData(STATUS_KEY, STATUS_ERROR);
				node.setData(EXCEPTION_KEY, t);
				objectsTableViewer.refresh(node);
				objectsTableViewer.activeCellEditor(getTableColumnNames().length - 1, index);
			}
		});
	}

}
