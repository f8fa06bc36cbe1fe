/*
 * Runs agent jobs for the selected tree nodes and shows each one's status in a table, with a
 * progress bar and a details link for failures. OK clears the old links, calls doService, which
 * runs service, and closes only if every node succeeded or cancel was requested. service runs the
 * nodes in order, and its per-node callbacks change the UI through syncExec on the shell's
 * display. Each node's status and error are stored on the node itself under keys unique to this
 * instance and removed in close. totalCompiledNodes survives between OK presses, so pressing OK
 * again runs only the nodes that have not yet succeeded.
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
import com.norrolix.tool.WorkbenchManager;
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

public class JobExecuteDialog extends DatabaseObjectDialog {
	private static final Log log = LogFactory.getLog(JobExecuteDialog.class);

	/**
	 * Status codes are stored in node data under STATUS_KEY; a missing value means the node is
	 * still waiting.
	 */
	private static final int STATUS_EXECUTING = 1;
	private static final int STATUS_FINISH = 2;
	private static final int STATUS_ERROR = 3;

	/**
	 * The generated suffix gives each dialog instance its own data keys on the shared tree nodes.
	 */
	private final String EXCEPTION_KEY = "e" + IdGenerator.generate();
	private final String STATUS_KEY = "s" + IdGenerator.generate();

	private CommonTableViewer objectsTableViewer;
	private Button continueWhenErrorCheckButton;

	private IAgentService agentService = ServiceLocator.getService(IAgentService.class);

	private boolean continueWhenError;

	private ITreeNode[] selectedNodes;

	/**
	 * Nodes whose job has run without error; it is created once and kept, so later runs skip them.
	 */
	private List<ITreeNode> totalCompiledNodes;

	/**
	 * cancel stays set once raised; running is true only while okPressed runs, which changes what
	 * cancelPressed does.
	 */
	private boolean cancel = false;
	private boolean running = false;

	public JobExecuteDialog(ITreeNode[] selectedNodes) {
		this.selectedNodes = selectedNodes;
	}

	@Override
	protected boolean isShowSessionProperty() {
		return true;
	}

	@Override
	protected void showSessionProperty(Session session) {
		SessionPropertyDialog sessionPropertyDialog = new SessionPropertyDialog(getShell(), session);
		sessionPropertyDialog.open();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title uses the first selected node, so the array must hold at least one node.
		String objTypeName = getObjectType(selectedNodes[0]);
		newShell.setText(Messages.getMessage("manager.dialog.job_execute_dialog.title.compile", new Object[] { objTypeName }));
		newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));

		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.CompileDialog");
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	protected void addGeneralPage() {
		Composite rootContainer = newPage(Messages.getMessage("manager.dialog.job_execute_dialog.page.general"));
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 1;

		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.job_execute_dialog.allobj_total",
				new Object[] { Integer.valueOf(selectedNodes.length) }));
		objectsTableViewer = new CommonTableViewer(rootContainer,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY) {
			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 1) {
					return SWT.LEFT;
				}
				return SWT.CENTER;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Column 0 is the narrow status icon; the name column is widest; any other index
				// falls back to 100.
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
				}
				return 100;
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				// Only column 0 shows an icon, chosen from the stored status; a node with no
				// status shows the waiting image.
				if (columnIndex == 0) {
					ITreeNode node = (ITreeNode) element;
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
				// Column 4 returns "" because the details link editor fills that cell after a
				// failure.
				switch (columnIndex) {
				case 1:
					return node.getText();
				case 2:
					return getObjectType(node);
				case 3:
					Object status = node.getData(STATUS_KEY);
					if (status == null) {
						return Messages.getMessage("manager.dialog.job_execute_dialog.waiting");
					}

					switch ((Integer) status) {
					case STATUS_EXECUTING:
						return Messages.getMessage("manager.dialog.job_execute_dialog.compiling");
					case STATUS_FINISH:
						return Messages.getMessage("manager.dialog.job_execute_dialog.success");
					case STATUS_ERROR:
						return Messages.getMessage("manager.dialog.job_execute_dialog.fail");
					}
				}
				return "";
			}
		};
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		objectsTableViewer.getTable().setLayoutData(gridData);

		final TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(objectsTableViewer, SWT.NONE,
				"<a>" + Messages.getMessage("manager.dialog.job_execute_dialog.details") + "</a>");
		// length - 1 is 4, the message column; a click maps the link control to its row and shows
		// the exception that compileFailed stored on that node.
		tableLinkCellEditor.addSelectionListener(getTableColumnNames().length - 1, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Control control = (Control) e.widget;
				int row = tableLinkCellEditor.getTableCell(control).getRow();
				ITreeNode node = (ITreeNode) objectsTableViewer.getElement(row);
				Throwable t = (Throwable) node.getData(EXCEPTION_KEY);
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_execute_dialog.error.object_compile_fail", new Object[] { node.getText() }), t);
			}
		});
		objectsTableViewer.setCellEditor(getTableColumnNames().length - 1, tableLinkCellEditor);
		objectsTableViewer.setElements(getTableColumnNames(), selectedNodes);

		// The checkbox is created only for two or more nodes; with one node there is nothing left
		// to continue to, and the flag stays false.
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
		return new String[] { "", Messages.getMessage("manager.dialog.job_execute_dialog.objname"),
				Messages.getMessage("manager.dialog.job_execute_dialog.objtype"),
				Messages.getMessage("manager.dialog.job_execute_dialog.status"),
				Messages.getMessage("manager.dialog.job_execute_dialog.message") };
	}

	@Override
	protected ProgressBar createProgressBar(Composite parent) {
		return new ProgressBar(parent, SWT.HORIZONTAL);
	}

	protected String getObjectType(ITreeNode node) {
		// Walks up to the nearest JobsNode ancestor and uses its label as the type name; a node
		// with none gives "".
		while (node != null && !(node instanceof JobsNode)) {
			node = node.getParent();
		}

		return node != null ? node.getText() : "";
	}

	@Override
	protected boolean shouldDisableIt(Control c) {
		// The table stays usable so rows and links can still be read; the Cancel button is listed
		// among the controls to disable.
		if (c == objectsTableViewer.getTable()) {
			return false;
		}
		if (c == getButton(IDialogConstants.CANCEL_ID)) {
			return true;
		}
		return super.shouldDisableIt(c);
	}

	@Override
	protected String buildDDL() {
		StringBuilder sql = new StringBuilder();
		// One execute statement is built per node, each followed by a blank line.
		for (ITreeNode node : selectedNodes) {
			sql.append(agentService.buildExecuteJobDDL((Job) node.getNodeObject()));
			sql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	@Override
	protected void service() {
		// Jobs run on a new session built from the dialog's session and set as the current
		// session; it is closed once the loop ends.
		Session newSession = new Session();
		newSession.reset(session, true);
		newSession.connect();
		SessionContext.setCurrentSession(newSession);

		// Created only on the first run so successes carry over to the next press of OK.
		if (totalCompiledNodes == null) {
			totalCompiledNodes = new ArrayList<ITreeNode>(selectedNodes.length);
		}

		// i is the node's position in selectedNodes and also its table row, since the table was
		// filled from the same array in the same order.
		int i = 0;
		for (final ITreeNode node : selectedNodes) {

			if (cancel) {
				break;
			}

			// A node that already succeeded is skipped, but i still advances to keep the row index
			// aligned.
			if (totalCompiledNodes.contains(node)) {
				i++;
				continue;
			}

			try {
				executeStarted(node);
				ececuteNode(node);
				totalCompiledNodes.add(node);
				compileFinished(i, node);
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
				compileFailed(i, t);
				// Without the option, the first failure stops the loop and later nodes stay
				// waiting.
				if (!continueWhenError) {
					break;
				}
			}
			i++;
		}

		MiscUtil.close(newSession);
	}

	@Override
	protected void okPressed() {
		running = true;
		// Removes the details links left by an earlier run before the nodes are run again.
		objectsTableViewer.deactiveCellEditor(getTableColumnNames().length - 1);
		objectsTableViewer.getTable().redraw();
		getProgressBar().setMaximum(selectedNodes.length);
		getProgressBar().setSelection(0);
		doService();
		getProgressBar().setSelection(selectedNodes.length);
		// With 3 nodes of which 2 succeed, size is 2, not 3, so the dialog stays open; pressing OK
		// again runs only the failed node.
		if (cancel || (totalCompiledNodes != null && totalCompiledNodes.size() == selectedNodes.length)) {
			super.okPressed();
		}
		running = false;
	}

	@Override
	public void cancelPressed() {
		// During a run, only the flag is set; service checks it before each next node, and
		// okPressed then closes because cancel is true.
		cancel = true;

		if (running) {
			return;
		}

		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// Removes the entries this dialog added to the tree nodes, which outlive the dialog.
		for (ITreeNode node : selectedNodes) {
			node.setData(EXCEPTION_KEY, null);
			node.setData(STATUS_KEY, null);
		}
		return super.close();
	}

	protected void executeStarted(final ITreeNode node) {
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				// The shell may already be gone when this runs, so the update is skipped.
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				node.setData(STATUS_KEY, STATUS_EXECUTING);
				objectsTableViewer.refresh(node);
			}
		});
	}

	private void ececuteNode(ITreeNode node) {
		agentService.executeJob((Job) node.getNodeObject());
	}

	private void compileFinished(final int index, final ITreeNode node) {
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				// index + 1 is the count of nodes handled so far; the third node, index 2, moves
				// the bar to 3.
				getProgressBar().setSelection(index + 1);
				node.setData(STATUS_KEY, STATUS_FINISH);
				objectsTableViewer.refresh(node);

				// 刷新节点
				((NavigatorTreeNode) node).refresh();
			}
		});
	}

	private void compileFailed(final int index, final Throwable t) {
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				getProgressBar().setSelection(index + 1);
				// The node is found by row index, which works because table rows follow the order
				// of selectedNodes.
				ITreeNode node = (ITreeNode) objectsTableViewer.getElement(index);
				node.setData(STATUS_KEY, STATUS_ERROR);
				node.setData(EXCEPTION_KEY, t);
				objectsTableViewer.refresh(node);
				// Shows the details link in this row's message column so the stored exception can
				// be opened.
				objectsTableViewer.activeCellEditor(getTableColumnNames().length - 1, index);
			}
		});
	}
}
