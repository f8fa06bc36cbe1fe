/*
 * Runs a statistics-update wizard page: it turns the items chosen in the wizard into a graph of
 * update tasks, runs them on a thread pool and reports progress live. When the page is shown,
 * afterCurrentPageShow reads the items and thread count from the wizard, and createTasks builds
 * the tasks inside a progress dialog. Its afterFinish step puts the top-level tasks into the table
 * viewer, starts the executor and schedules the periodic table refresh. Executor callbacks write a
 * text log and hand widget work to the display thread through syncExec or asyncExec. Group ("tip")
 * tasks do no database work; they take their status and times from the tasks they depend on. The
 * stop, re-execute and view-log buttons all act on that same executor and task list.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.UpdateStatisticWizardPage0.UpdateStatisticItem;
import com.norrolix.manager.dialog.UpdateStatisticWizardPage0.UpdateStatisticStrategy;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.util.BaseUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the task list, the executor and every widget that the executor callbacks update; callbacks
 * reach those widgets only through the display.
 */
public class UpdateStatisticWizardPage1 extends AbstractWizardPage {
	protected static final Log log = LogFactory.getLog(UpdateStatisticWizardPage1.class);
	/**
	 * Status icons shared by all instances, one per task state, shown in the first column.
	 */
	private static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	private static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	private static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	private static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
	private static final Image errorImage = ImageFactory.getImage(Images.ERROR);

	/**
	 * Table viewer whose elements are {@link TaskNode}s.
	 */
	private CommonTableViewer taskTableViewer;

	/**
	 * The name of error property of {@link ITask}.
	 */
	private static final String TASK_ERROR = "e";

	/**
	 * The name of status refreshed property of {@link ITask}.
	 */
	private static final String REFRESH_FINISHED = "rf";

	/**
	 * The name of the property marking if a task is top-level task.
	 */
	private static final String TASK_IS_TOP = "t";

	/**
	 * The name of the property marking if a task is virtual task.
	 */
	private static final String TASK_IS_VIRTUAL = "v";

	/**
	 * Hand cursor shown over the message cell of failed or canceled rows; it is created in
	 * lazyCreateControl and released in dispose.
	 */
	private Cursor handCursor;

	/**
	 * Resolved by getLocale on each page show, and used only to pick the English or non-English
	 * detail image.
	 */
	private Locale locale;

	private Label statusLabel;

	private ProgressBar progressBar;
	/**
	 * Created anew on each page show in createTasks' afterFinish; it is null before that and after
	 * dispose shuts it down.
	 */
	private UpdateStatisticExecutor updateStatisticExecutor;
	private Button reExecuteButton;
	private Button stopButton;
	/**
	 * Worker thread count read from the wizard and passed to the TaskRunner built in
	 * createTaskRunner.
	 */
	private int taskThreadNum;
	/**
	 * Every task created for the run, including group and hidden virtual tasks; each group comes
	 * after the tasks it depends on.
	 */
	private List<ITask> taskList;

	/**
	 * Wizard container buttons, fetched at the end of lazyCreateControl and enabled or disabled as
	 * a run starts, stops and ends.
	 */
	private Button backButton;
	private Button nextButton;
	private Button finishButton;
	private Button cancelButton;

	/**
	 * The interval time that the table is updated, in milliseconds.
	 */
	private static final int TABLE_UPDATE_PERIOD = 1000;

	/**
	 * Items chosen on the previous wizard page; each item that has strategies becomes one
	 * top-level task plus its dependents.
	 */
	private List<UpdateStatisticItem> items;
	private ITableDao tableDao;
	private IDatabaseDao databseDao;
	/**
	 * Wizard session, fetched when tasks are created and bound as current before each DAO call,
	 * both while building tasks and inside each task's doRun.
	 */
	private Session session;

	/**
	 * Wether it is re-executing, default is false.
	 */
	private boolean retry = false;

	/**
	 * Looks up both DAOs once; task creation and each task's doRun use them later.
	 */
	public UpdateStatisticWizardPage1() {
		super("page1");
		setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.description0"));
		setTitle("");
		tableDao = DaoFactory.getDao(ITableDao.class);
		databseDao = DaoFactory.getDao(IDatabaseDao.class);
	}

	/**
	 * Builds the status label, progress bar, task table and the view-log, stop and re-execute
	 * buttons, then caches the wizard's Back, Next, Finish and Cancel buttons. Those cached
	 * references must exist before any run starts, because disableButtons and the executor
	 * callbacks use them.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);

		// 状态标识
		statusLabel = new Label(rootComposite, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// 等待进度条
		progressBar = new ProgressBar(rootComposite, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Rows are TaskNode elements wrapping ITask objects; the columns are task name, status,
		// message and elapsed time.
		taskTableViewer = new CommonTableViewer(rootComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
			public int getTableType() {
				return 4;
			}

			public boolean isRowHeaderVisible() {
				return true;
			}

			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				} else {
					return SWT.CENTER;
				}
			}

			// Fixed widths for the four columns; any other index falls back to the viewer's
			// default width.
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 420;
				case 1:
					return 70;
				case 2:
					return 160;
				case 3:
					return 100;
				default:
					break;
				}
				return super.getColumnWidth(columnIndex);
			}

			// Column 0 shows a status icon. Column 2 shows a view-detail image only for non-group
			// tasks that failed or were canceled, and the click and hover handlers respond to that
			// cell. The English variant is chosen when the locale's language is English, e.g. a
			// locale from nl=en_US.
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					ITask task = (ITask) ((TaskNode) element).getNodeObject();
					switch (task.getTaskStatus()) {
					case WAITING:
						return waitingImage;
					case RUNNING:
						return executingImage;
					case ERROR:
						return errorImage;
					case CANCELED:
						return cancelImage;
					case FINISHED:
						return finishImage;
					default:
						break;
					}
				} else if (columnIndex == 2) {
					ITask task = (ITask) ((TaskNode) element).getNodeObject();
					if (task.getTaskType() != UpdateStatisticTask.TASK_TYPE_TIP) {
						boolean en = Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
						if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED) {
							if (en) {
								return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
							} else {
								return ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
							}
						}
					}
				}
				return null;
			}

			// Column 3 shows elapsed time: end minus start once finished, now minus start while
			// running (so the periodic refresh makes it tick), and nothing for waiting, failed or
			// canceled tasks.
			protected Object getColumnText(Object element, int columnIndex) {
				ITask task = (ITask) ((TaskNode) element).getNodeObject();

				if (columnIndex == 0) {
					return task.getTaskName();
				} else if (columnIndex == 1) {
					switch (task.getTaskStatus()) {
					case WAITING:
						return Messages.getMessage("resulttable.tableitem.waittoexecute");
					case RUNNING:
						return Messages.getMessage("resulttable.tableitem.executing");
					case ERROR:
						return Messages.getMessage("resulttable.tableitem.failed");
					case CANCELED:
						return Messages.getMessage("resulttable.tableitem.canceled");
					case FINISHED:
						return Messages.getMessage("resulttable.tableitem.finished");
					default:
						break;
					}
				} else if (columnIndex == 2) {
					// The message column carries no text; its only content is the image from
					// getColumnImage.
					return "";
				} else if (columnIndex == 3) {
					if (task.getTaskStatus() == TaskStatus.FINISHED) {
						return BaseUtil.getTimeUsedStr(task.getEndTime() - task.getStartTime());
					} else if (task.getTaskStatus() == TaskStatus.RUNNING) {
						return BaseUtil.getTimeUsedStr(System.currentTimeMillis() - task.getStartTime());
					}
				}
				return "";
			}

		};
		taskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// Header labels for the four columns, in the order that getColumnText and getColumnImage
		// assume.
		taskTableViewer.setElements(new String[] { Messages.getMessage("resulttable.column.task"), Messages.getMessage("resulttable.column.status"), Messages.getMessage("resulttable.column.message"), Messages.getMessage("resulttable.column.time") }, null);
		taskTableViewer.setColumnResizable(0, true);
		// Reacts only to a click in the message column (index 2) of a failed or canceled row. A
		// stored Throwable is shown through its nested SQLException when SQLUtil finds one,
		// otherwise as it is; any other stored data is appended to the cancel warning.
		taskTableViewer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Point[] selectedCells = taskTableViewer.getSelectedCells();
				if (selectedCells == null || selectedCells.length == 0) {
					return;
				}
				int colIndex = selectedCells[0].x;
				if (colIndex != 2) {
					return;
				}

				ITask task = (ITask) ((TaskNode) taskTableViewer.getSelectionElements()[0]).getNodeObject();
				if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED) {
					Object data = task.getData(TASK_ERROR);
					if (data instanceof Throwable) {
						Throwable t = (Throwable) data;
						SQLException sqlException = SQLUtil.getSqlException(t);
						if (sqlException != null) {
							ExceptionDialog.showCommonException(getShell(), sqlException.getMessage(), sqlException);
						} else {
							ExceptionDialog.showCommonException(getShell(), t.getMessage(), t);
						}

					} else {
						// taskCanceled stores nothing under TASK_ERROR, so for a task that was
						// only ever canceled the data is null and the warning text shows alone.
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("warning.task.cancel") + (data != null ? data : ""));
					}
					// Clears the selection once the dialog has closed.
					taskTableViewer.setSelection(-1);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		handCursor = new Cursor(taskTableViewer.getTable().getDisplay(), SWT.CURSOR_HAND);
		taskTableViewer.getTable().addMouseTrackListener(new MouseTrackListener() {

			// Shows the hand cursor only over the message cell of a failed or canceled row, which
			// matches where the click handler acts; every other position resets to the default
			// cursor.
			public void mouseHover(MouseEvent e) {
				ViewerCell cell = taskTableViewer.getProxy().getCell(new Point(e.x, e.y));
				if (cell != null) {
					if (cell.getColumnIndex() == 2) {
						ITask task = (ITask) ((TaskNode) cell.getElement()).getNodeObject();
						if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED) {
							taskTableViewer.getTable().setCursor(handCursor);
						} else {
							taskTableViewer.getTable().setCursor(null);
						}
					} else {
						taskTableViewer.getTable().setCursor(null);
					}
				} else {
					taskTableViewer.getTable().setCursor(null);
				}
			}

			public void mouseExit(MouseEvent e) {
				taskTableViewer.getTable().setCursor(null);
			}

			public void mouseEnter(MouseEvent e) {
			}
		});

		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button viewLogButton = new Button(btnComposite, SWT.PUSH);
		viewLogButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		viewLogButton.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.button.view_log"));
		viewLogButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			// Reads the current executor's log at click time, so it shows the latest run; the
			// buffer is replaced in before at the start of each run.
			public void widgetSelected(SelectionEvent e) {
				ViewLogDialog viewLogDialog = new ViewLogDialog(getShell());
				viewLogDialog.setLog(updateStatisticExecutor.getLog());
				viewLogDialog.open();
			}
		});

		stopButton = new Button(btnComposite, SWT.PUSH);
		stopButton.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.button.stop"));
		stopButton.addSelectionListener(new SelectionAdapter() {
			// Cancels through the executor with no dependent task and the user-cancel message,
			// then re-enables Back, Finish and Cancel without waiting for afterTasksFinished.
			public void widgetSelected(SelectionEvent e) {

				stopButton.setEnabled(false);
				updateStatisticExecutor.cancel(null, Messages.getMessage("resulttable.tableitem.usercancele"));
				backButton.setEnabled(true);
				nextButton.setEnabled(false);
				finishButton.setEnabled(true);
				cancelButton.setEnabled(true);
			}
		});

		reExecuteButton = new Button(btnComposite, SWT.PUSH);
		reExecuteButton.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.button.reExecute"));
		reExecuteButton.addSelectionListener(new SelectionAdapter() {
			// Re-runs the existing task list. Failed and canceled tasks go back to WAITING, and
			// finished ones keep their status. Setting retry makes afterTasksFinished show the
			// retry description.
			public void widgetSelected(SelectionEvent e) {

				disableButtons();
				// The description switches to the retry text while the run is in progress.
				setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.description2"));
				for (ITask task : taskList) {
					if (task.getTaskStatus() == TaskStatus.ERROR || task.getTaskStatus() == TaskStatus.CANCELED) {
						((Task) task).setTaskStatus(TaskStatus.WAITING);
					}
				}
				taskTableViewer.refresh();
				// Two progress steps per task: one on start and one on completion. For example, 5
				// tasks give a maximum of 10; the current position is kept and moved one step on.
				progressBar.setMaximum(taskList.size() * 2);
				progressBar.setSelection(progressBar.getSelection() + 1);
				updateStatusLabel(false);

				retry = true;
				try {
					updateStatisticExecutor.retryExecute(taskList);
				} catch (Exception e1) {
					log.debug(e1.getMessage(), e1);
				}
			}
		});

		// Expects the wizard container to implement IWizardContainer3; the four buttons are cached
		// here for the enable logic.
		IWizardContainer3 wizardContainer = (IWizardContainer3) getWizard().getContainer();
		backButton = wizardContainer.getButton(IDialogConstants.BACK_ID);
		nextButton = wizardContainer.getButton(IDialogConstants.NEXT_ID);
		finishButton = wizardContainer.getButton(IDialogConstants.FINISH_ID);
		cancelButton = wizardContainer.getButton(IDialogConstants.CANCEL_ID);
	}

	/**
	 * If a run is still going, asks the user first; on refusal it returns before disposing
	 * anything, so the page, cursor and executor stay as they are. Otherwise the executor is shut
	 * down and nulled, which also stops TaskTableUpdater from rescheduling.
	 */
	public void dispose() {
		if (updateStatisticExecutor != null) {
			if (updateStatisticExecutor.isFinished() || SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.dialog.update_statistic_wizard_page1.dispose.confirm"))) {
				updateStatisticExecutor.shutdown();
				updateStatisticExecutor = null;
			} else {
				return;
			}
		}
		if (handCursor != null) {
			handCursor.dispose();
		}

		super.dispose();
	}

	/**
	 * Reads the locale from the nl system property, split at the first underscore. For example,
	 * nl=zh_CN gives language zh and country CN, and nl=en gives en with an empty country. Without
	 * the property, the JVM default locale is used.
	 */
	protected Locale getLocale() {
		String nl = System.getProperty("nl");
		if (nl != null) {
			String language = null;
			String country = null;
			if (nl.indexOf('_') != -1) {
				language = nl.substring(0, nl.indexOf('_'));
				country = nl.substring(nl.indexOf('_') + 1);
			} else {
				language = nl;
				country = "";
			}

			return new Locale(language, country);
		} else {
			return Locale.getDefault();
		}
	}

	/**
	 * Runs each time the page is shown: refreshes the locale, items and thread count from the
	 * wizard, starts a fresh task list, then builds and launches the tasks.
	 */
	public void afterCurrentPageShow() {
		setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.description0"));
		locale = getLocale();
		items = ((UpdateStatisticWizard) getWizard()).getItems();
		// Must be read before the executor builds its runner in createTaskRunner.
		taskThreadNum = ((UpdateStatisticWizard) getWizard()).getThreadNum();
		taskList = new ArrayList<ITask>();
		createTasks();
	}

	/**
	 * Locks wizard navigation while tasks run; afterTasksFinished and the stop button unlock it.
	 */
	private void disableButtons() {
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		finishButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	/**
	 * Expands one wizard item into its tasks. Each selected strategy adds a child under a
	 * top-level group task t, whose name lists the strategies. The returned list puts each task
	 * after the tasks it depends on, with t last. Tables, indexes, columns and server connections
	 * are handled; any other object throws.
	 */
	private List<ITask> createTasks(UpdateStatisticItem item) {
		List<ITask> taskList = new ArrayList<ITask>();
		if (item.getUpdateObj() instanceof Table) {
			Table table = (Table) item.getUpdateObj();
			UpdateStatisticTask t = new UpdateStatisticTask("");
			t.setData(TASK_IS_TOP, "1");
			// Each strategy appends its label and a comma, and the last comma is cut off below.
			// For example, UPDATE_TABLE and UPDATE_INDEX give "label1,label2," which becomes
			// "label1,label2".
			String strategryStr = "";
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_TABLE)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_table") + ",";
				ITask t1 = new UpdateStatisticTask(table);
				t.addDependentTask(t1);
				taskList.add(t1);
			}
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_INDEX)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_index") + ",";
				// Index strategy: a group task whose dependents are one task per index of the
				// table.
				UpdateStatisticTask t1 = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_indexes_tip"));
				t.addDependentTask(t1);
				// The wizard session must be current before the DAO is queried.
				SessionContext.setCurrentSession(session);
				List<Index> idxs = tableDao.getTableIndexes(table);
				for (Index idx : idxs) {
					ITask t2 = new UpdateStatisticTask(idx);
					t1.addDependentTask(t2);
					taskList.add(t2);
				}
				taskList.add(t1);
			}
			// Index-column strategy: a group task over one task per index column of the table.
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_indexColumn") + ",";
				ITask indexColumnsTask = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_indexcolumns_tip"));
				t.addDependentTask(indexColumnsTask);

				// When the column strategy is also chosen, ordinary columns are ordered after the
				// index columns through a hidden virtual task. The virtual task depends on the
				// index-column group, and every ordinary column task depends on the virtual task.
				if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_COLUMN)) {
					//create virtual Task
					ITask vituralTask = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_virtual_task"));
					// The virtual flag keeps this task out of the tree; without TASK_IS_TOP it is
					// not a root row either.
					vituralTask.setData(TASK_IS_VIRTUAL, "1");
					vituralTask.addDependentTask(indexColumnsTask);
					taskList.add(vituralTask);

					strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_normalcolumn") + ",";
					ITask columnsTask = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_normalcolumns_tip"));
					t.addDependentTask(columnsTask);
					taskList.add(columnsTask);

					SessionContext.setCurrentSession(session);
					List<Column> colList = tableDao.getTableColumn(table);

					// Each column task is both a child of the ordinary-column group and a
					// dependent of the virtual task; TaskNode skips the virtual dependency, so
					// these rows show no children.
					for (Column col : colList) {
						ITask columnTask = new UpdateStatisticTask(col);
						columnTask.addDependentTask(vituralTask);
						taskList.add(columnTask);
						columnsTask.addDependentTask(columnTask);
					}
				}

				SessionContext.setCurrentSession(session);
				List<Column> colList = tableDao.getTableIndexColumn(table);
				for (Column col : colList) {
					ITask t2 = new UpdateStatisticTask(col);
					indexColumnsTask.addDependentTask(t2);
					taskList.add(t2);
				}
				taskList.add(indexColumnsTask);
			} else if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_COLUMN)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_column") + ",";
				ITask t1 = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_columns_tip"));
				t.addDependentTask(t1);
				SessionContext.setCurrentSession(session);
				List<Column> colList = tableDao.getTableColumn(table);

				for (Column col : colList) {
					ITask t2 = new UpdateStatisticTask(col);
					t1.addDependentTask(t2);
					taskList.add(t2);
				}
				taskList.add(t1);
			}
			strategryStr = strategryStr.substring(0, strategryStr.length() - 1);
			// Names the group after the table's full name and the joined strategy labels.
			t.setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", table.getFullName(), strategryStr));
			// The group goes last, after every task it depends on.
			taskList.add(t);
		} else if (item.getUpdateObj() instanceof Index) {
			Index index = (Index) item.getUpdateObj();
			UpdateStatisticTask t = new UpdateStatisticTask("");
			String strategryStr = "";
			t.setData(TASK_IS_TOP, "1");
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_INDEX)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_index") + ",";
				ITask t1 = new UpdateStatisticTask(index);
				t.addDependentTask(t1);
				taskList.add(t1);
			}
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_INDEX_COLUMN)) {
				strategryStr += Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_indexColumn") + ",";
				ITask t1 = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_index_columns_tip"));
				t.addDependentTask(t1);

				SessionContext.setCurrentSession(session);
				List<IndexColumn> colList = tableDao.getIndexColumns(index);
				for (IndexColumn col : colList) {
					ITask t2 = new UpdateStatisticTask(col, index);
					t1.addDependentTask(t2);
					taskList.add(t2);
				}
				taskList.add(t1);
			}
			// The same trailing-comma rule applies here. An Index item whose strategies hold
			// neither UPDATE_INDEX nor UPDATE_INDEX_COLUMN leaves the string empty, and this line then
			// throws.
			strategryStr = strategryStr.substring(0, strategryStr.length() - 1);
			t.setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", index.getName(), strategryStr));
			taskList.add(t);
		} else if (item.getUpdateObj() instanceof Column) {
			Column column = (Column) item.getUpdateObj();
			ITask t = new UpdateStatisticTask(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", column.getName(), ""));
			t.setData(TASK_IS_TOP, "1");
			if (item.getUpdateStrategies().contains(UpdateStatisticStrategy.UPDATE_COLUMN)) {
				ITask t1 = new UpdateStatisticTask(column);
				t.addDependentTask(t1);
				taskList.add(t1);
			}
			taskList.add(t);
		} else if (item.getUpdateObj() instanceof ServerConnection) {
			ITask t = new UpdateStatisticTask((ServerConnection) item.getUpdateObj());
			t.setData(TASK_IS_TOP, "1");
			taskList.add(t);
		} else {
			throw new RuntimeException("Unsupported!");
		}
		return taskList;
	}

	/**
	 * Runs task creation inside a progress dialog because it queries the DAO. run appends the
	 * tasks of each item that has at least one strategy; items with null or empty strategies are
	 * skipped. afterFinish then fills the table and starts the executor.
	 */
	private void createTasks() {
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
			public void run() {
				session = ((UpdateStatisticWizard) getWizard()).getSession();
				for (UpdateStatisticItem item : items) {
					if (item.getUpdateStrategies() != null && item.getUpdateStrategies().size() > 0) {
						taskList.addAll(createTasks(item));
					}
				}
			}

			public void handleException(Throwable t) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.update_statistic_wizard_page1.processdialog.create_tasks.error"), t);
			}

			public void afterFinish() {
				// Root node whose children are the top-level tasks in taskList order; nested tasks
				// are loaded by TaskNode.
				AbstractTreeNode root = new AbstractTreeNode() {
					protected void loadChildren() {
						for (ITask task : taskList) {
							if (task.getData(TASK_IS_TOP) != null) {
								TaskNode taskNode = new TaskNode(this, task);
								addChild(taskNode);
							}
						}
					}

					public boolean hasChildren() {
						return true;
					}
				};
				taskTableViewer.setInput(root);
				// Locks navigation and clears the retry flag before the first run.
				disableButtons();
				retry = false;
				// A new executor per page show; its callbacks call back into this page.
				updateStatisticExecutor = new UpdateStatisticExecutor();
				try {
					updateStatisticExecutor.execute(taskList);
				} catch (Exception e1) {
					log.debug(e1.getMessage(), e1);
				}
				// Starts the one-second refresh loop; TaskTableUpdater reschedules itself until
				// the executor finishes.
				getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, new TaskTableUpdater());
			}

			public String getTitle() {
				return Messages.getMessage("manager.dialog.update_statistic_wizard_page1.processdialog.create_tasks.title");
			}

			@Override
			public String getName() {
				return Messages.getMessage("manager.dialog.update_statistic_wizard_page1.processdialog.create_tasks.name");
			}
		});
	}

	/**
	 * The remaining count is total minus finished, failed and canceled: 10 tasks with 6 finished,
	 * 1 failed and 1 canceled show 2 remaining. With showTime, the end time and elapsed time are
	 * added; otherwise only the start time is shown.
	 */
	protected void updateStatusLabel(boolean showTime) {
		if (showTime) {
			statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.showTime"), updateStatisticExecutor.getTaskCount(), updateStatisticExecutor.getFinishedCount(), updateStatisticExecutor.getFailedCount(), updateStatisticExecutor.getCanceledCount(),
					updateStatisticExecutor.getTaskCount() - updateStatisticExecutor.getFinishedCount() - updateStatisticExecutor.getFailedCount() - updateStatisticExecutor.getCanceledCount(), DateUtil.getDateTime(new Date(updateStatisticExecutor.getStartTime())),
					DateUtil.getDateTime(new Date(updateStatisticExecutor.getEndTime())), BaseUtil.getTimeUsedStr(updateStatisticExecutor.getEndTime() - updateStatisticExecutor.getStartTime())));
		} else {
			statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.notShowTime"), updateStatisticExecutor.getTaskCount(), updateStatisticExecutor.getFinishedCount(), updateStatisticExecutor.getFailedCount(), updateStatisticExecutor.getCanceledCount(),
					updateStatisticExecutor.getTaskCount() - updateStatisticExecutor.getFinishedCount() - updateStatisticExecutor.getFailedCount() - updateStatisticExecutor.getCanceledCount(), DateUtil.getDateTime(new Date(updateStatisticExecutor.getStartTime()))));
		}
	}

	/**
	 * syncExec blocks the calling thread until the bar is reset to 0..2×taskCount and the label
	 * updated, so asyncExec updates queued afterwards land on the reset bar.
	 */
	protected void beforeTasksStarted(List<ITask> tasks) {

		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					progressBar.setMinimum(0);
					progressBar.setMaximum(updateStatisticExecutor.getTaskCount() * 2);
					progressBar.setSelection(0);
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Runs later on the display thread. A successful run enables Finish; an unsuccessful one
	 * enables Re-execute and Cancel instead. Back is always enabled here and Next disabled.
	 */
	protected void afterTasksFinished(boolean successful) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					progressBar.setSelection(progressBar.getMaximum());
					stopButton.setEnabled(false);
					reExecuteButton.setEnabled(!successful);
					backButton.setEnabled(true);
					nextButton.setEnabled(false);
					finishButton.setEnabled(successful);
					cancelButton.setEnabled(!successful);
					updateStatusLabel(true);
					// Flushes pending paints before the description changes.
					Display.getCurrent().update();
					if (retry) {
						setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.description3"));
					} else {
						setDescription(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.description1"));
					}
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * First progress step of a task: refreshes its row and selects it when the viewer finds it.
	 */
	protected void processStartedTask(ITask task) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					if (taskTableViewer.indexOf(task) != -1) {
						taskTableViewer.selectElement(task);
					}
					progressBar.setSelection(progressBar.getSelection() + 1);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Second progress step for a completed task; the failed and canceled handlers below do the
	 * same for their outcomes.
	 */
	protected void processFinishedTask(ITask task) {

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Same steps as processFinishedTask; the throwable is kept on the task by the executor, not
	 * here.
	 */
	protected void processFailedTask(ITask task, Throwable t) {

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Same steps as processFinishedTask; the executor has already logged the cause.
	 */
	protected void processCanceledTask(ITask task, String cause) {

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Finds the row by identity with the task and redraws only that row; a task without a row,
	 * such as a hidden virtual task, changes nothing.
	 */
	private void refreshTableViewer(ITask task) {
		Object[] elements = taskTableViewer.getElements();
		for (Object element : elements) {
			if (task == (ITask) ((TaskNode) element).getNodeObject()) {
				taskTableViewer.refresh(element);
				break;
			}
		}
	}

	/**
	 * Runs on the display thread every TABLE_UPDATE_PERIOD ms. Running rows are redrawn on each
	 * tick so their elapsed time advances; finished rows are redrawn once, tracked with
	 * REFRESH_FINISHED. When the selected task is not running, the selection moves to a running
	 * row, so it follows active work.
	 */
	class TaskTableUpdater implements Runnable {
		public void run() {

			try {
				Object[] elements = taskTableViewer.getElements();
				for (Object element : elements) {
					ITask task = (ITask) ((TaskNode) element).getNodeObject();
					if (task.getTaskStatus() == TaskStatus.RUNNING) {
						taskTableViewer.refresh(element);
					} else if (task.getTaskStatus() == TaskStatus.FINISHED) {
						if (task.getData(REFRESH_FINISHED) == null) {
							task.setData(REFRESH_FINISHED, 1);
							taskTableViewer.refresh(element);
						}
					}

					Object[] selectionElements = taskTableViewer.getSelectionElements();
					if (selectionElements != null && selectionElements.length > 0) {
						ITask selectedTask = (ITask) ((TaskNode) selectionElements[0]).getNodeObject();
						if (selectedTask.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() == TaskStatus.RUNNING) {
							taskTableViewer.selectElement(element);
						}
					}
				}

				// Reschedules only while an executor exists and is unfinished; after that, the
				// loop ends.
				if (updateStatisticExecutor != null) {
					if (!updateStatisticExecutor.isFinished()) {
						getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, this);
					}
				}
			} catch (Exception e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * TaskExecutor that writes a text log of each run into logBuffer and forwards every event to
	 * the page.
	 */
	class UpdateStatisticExecutor extends TaskExecutor {
		/**
		 * Same key as the page's TASK_ERROR, so failures stored here are found by the
		 * message-column click handler.
		 */
		private static final String TASK_ERROR = "e";

		private StringBuffer logBuffer = new StringBuffer();

		/**
		 * A null dependent task gives the user-cancel message; otherwise the message includes the
		 * dependent task's name.
		 */
		protected String getCancelMsg(ITask dependentTask) {
			if (dependentTask == null) {
				return Messages.getMessage("resulttable.tableitem.usercancele");
			} else {
				return Messages.getMessage("resulttable.tableitem.cancelDesc", dependentTask.getTaskName());
			}
		}

		public String getLog() {
			return logBuffer.toString();
		}

		/**
		 * Starts a fresh log buffer for every run, retries included, before the base class begins.
		 */
		protected void before(boolean retry) {
			logBuffer = new StringBuffer();
			super.before(retry);
		}

		/**
		 * Builds a runner with the wizard's thread count and a cancelAll that treats waiting and
		 * running tasks differently.
		 */
		protected void createTaskRunner() {
			taskRunner = new TaskRunner(taskThreadNum) {

				// Skips tasks that are already finished, failed or canceled. Waiting tasks have
				// their future canceled and are removed from the map before task.cancel; running
				// tasks only get task.cancel. The loop then waits on each future, and any
				// exception from get is ignored.
				public void cancelAll(String message) {
					// Set for the duration of the loop and cleared at its end.
					doingCancelAll = true;
					for (Map.Entry<ITask, Future<TaskStatus>> entry : taskFutureMap.entrySet()) {
						ITask task = entry.getKey();
						if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.WAITING) {
							continue;
						}
						if (task.getTaskStatus() == TaskStatus.WAITING) {
							entry.getValue().cancel(true);
							// 适用于未执行的任务，用户取消时更新状态
							taskFutureMap.remove(task);
						}
						task.cancel(message);

						// wait the task is completely canceled, that is, the task status is
						// TaskStatus.CANCELED.
						try {
							entry.getValue().get();
						} catch (Throwable t) {
						}
					}
					doingCancelAll = false;
				}

			};
		}

		/**
		 * Appends the message and a line break, plus a blank line when separator is set; a null
		 * message writes nothing. For a throwable that has a message, it walks the cause chain to
		 * the root and logs the root's message on its own line, or the top message when the root
		 * has none. For example, a wrapper around an SQLException with text logs the
		 * SQLException's text.
		 */
		private void log(String message, Throwable t, boolean separator, String logLevel) {
			if (message == null)
				return;
			StringBuffer str = new StringBuffer();
			str.append(message);
			str.append(SystemUtil.LINE_SEPARATOR);
			if (separator) {
				str.append(SystemUtil.LINE_SEPARATOR);
			}
			logBuffer.append(str.toString());
			if (t != null) {
				String errorMsg = t.getMessage();
				if (errorMsg != null) {
					Throwable thr = t;
					while (true) {
						if (thr.getCause() != null) {
							thr = thr.getCause();
						} else {
							break;
						}
					}
					if (thr.getMessage() != null) {
						errorMsg = thr.getMessage();
					}
					log(errorMsg, null, false, "error");
				}
			}
		}

		protected void beforeTasksStarted(List<ITask> tasks) {
			// Logs the run's start time, then lets the page reset its progress bar.
			log(DateUtil.getDateTime(new Date(startTime)) + " " + Messages.getMessage("manager.dialog.update_statistic_wizard_page1.log.tip.beforeTasksStarted"), null, true, "info");
			UpdateStatisticWizardPage1.this.beforeTasksStarted(tasks);
		}

		protected void afterTasksFinished(boolean successful) {
			// endTime is set before logging, so the log line and the page's status label share the
			// same elapsed time.
			endTime = System.currentTimeMillis();
			log(DateUtil.getDateTime(new Date(endTime)) + " " + Messages.getMessage("manager.dialog.update_statistic_wizard_page1.log.tip.afterTasksFinished"), null, false, "info");
			// Summary line with the total, finished, failed and canceled counts and the elapsed
			// time.
			log(MessageFormat.format(Messages.getMessage("page.label.status"), taskCount, finishedCount, failedCount, canceledCount, BaseUtil.getTimeUsedStr(endTime - startTime)), null, true, "info");
			UpdateStatisticWizardPage1.this.afterTasksFinished(successful);
		}

		protected void taskStarted(TaskEvent event) {
			log(DateUtil.getDateTime(new Date()) + " " + Messages.getMessage("message.taskStarted", event.getTask().getTaskName()), null, false, "info");
			UpdateStatisticWizardPage1.this.processStartedTask(event.getTask());
		}

		@Override
		public void taskEnded(TaskEvent event) {
			// Calls the base handler first, then logs the end with a blank line after it and
			// advances the page.
			super.taskEnded(event);
			ITask task = event.getTask();
			log(DateUtil.getDateTime(new Date()) + " " + Messages.getMessage("message.taskFinished", task.getTaskName()), null, true, "info");
			UpdateStatisticWizardPage1.this.processFinishedTask(task);
		}

		public void taskCanceled(TaskEvent event) {
			super.taskCanceled(event);
			ITask task = event.getTask();
			String cause = event.getMessage();
			// The cause follows on its own line; log skips it when it is null.
			log(DateUtil.getDateTime(new Date()) + " " + Messages.getMessage("message.taskCanceled", task.getTaskName()), null, false, "warning");
			log(cause, null, true, "warning");
			UpdateStatisticWizardPage1.this.processCanceledTask(task, cause);
		}

		public void taskFailed(TaskEvent event) {
			super.taskFailed(event);
			ITask task = event.getTask();
			Throwable t = event.getException();

			// save the exception for viewing
			task.setData(TASK_ERROR, t);
			// Logs the failure together with the root-cause message that log extracts.
			log(DateUtil.getDateTime(new Date()) + " " + Messages.getMessage("message.taskFailed", task.getTaskName()), t, false, "error");
			UpdateStatisticWizardPage1.this.processFailedTask(task, t);
		}

		/**
		 * Progress updates from inside a task are not shown.
		 */
		public void taskUpdated(TaskEvent event) {
		}
	}

	/**
	 * Dialog for viewing log.
	 * 
	 */
	class ViewLogDialog extends AbstractDialog {
		private Text textWidget;

		private String log;

		/**
		 * Adds resize, maximize and minimize to the base shell style.
		 */
		public ViewLogDialog(Shell shell) {
			super(shell);
			setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN);
		}

		protected void configureShell(Shell shell) {
			shell.setText(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.button.view_log_dialog_title"));
			shell.setSize(600, 480);
			shell.setImage(getParentShell().getImage());
			setHelpAvailable(false);
			super.configureShell(shell);
		}

		protected Control createDialogArea(Composite parent) {
			Composite rootComposite = (Composite) super.createDialogArea(parent);
			textWidget = new Text(rootComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
			textWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// log must be set through setLog before open, since the text is filled in here.
			textWidget.setText(log);
			return rootComposite;
		}

		/**
		 * OK acts as Save As and Cancel as Close.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			getButton(IDialogConstants.OK_ID).setText(Messages.getMessage("button.label.saveAs"));
			getButton(IDialogConstants.CANCEL_ID).setText(Messages.getMessage("common.button.close"));
		}

		public void setLog(String log) {
			this.log = log;
		}

		/**
		 * Lets the user pick a file, asks before overwriting an existing one, and writes the log
		 * as GBK text. A dismissed file dialog returns null and nothing is written; write errors
		 * are shown in a message box.
		 */
		private void writeLogToFile() {
			FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
			String FILTER_NAMES[] = { Messages.getMessage("file.filter.txt"), Messages.getMessage("file.filter.all") };
			String FILTER_EXTS[] = { "*.txt", "*.*;*" };
			dlg.setFilterNames(FILTER_NAMES);
			dlg.setFilterExtensions(FILTER_EXTS);

			String fileName = dlg.open();

			if (fileName == null) {
				return;
			}

			File file = new File(fileName);
			if (file.exists()) {
				boolean overwrite = SimpleMessageDialog.openConfirm(getShell(), MessageFormat.format(Messages.getMessage("general.io.file.overwrite"), fileName));
				if (!overwrite) {
					return;
				}
			}

			try {
				FileUtil.writeText(new File(fileName), log, "GBK");
			} catch (IOException ex) {
				SimpleMessageDialog.openError(getShell(), ex.getMessage());
			}
		}

		/**
		 * Saves without closing the dialog, since the base okPressed is not called.
		 */
		public void okPressed() {
			writeLogToFile();
		}
	}

	/**
	 * Tree node over an ITask whose children are its dependent tasks, minus virtual ones.
	 */
	class TaskNode extends AbstractTreeNode {

		public TaskNode(ITreeNode parent, Object nodeObject) {
			super(parent, nodeObject);
		}

		protected void loadChildren() {
			ITask task = (ITask) nodeObject;
			List<ITask> tasks = task.getDependentTasks();
			if (tasks != null) {
				for (ITask task1 : tasks) {
					if (task1.getData(TASK_IS_VIRTUAL) != null) {
						continue;
					}
					addChild(new TaskNode(this, task1));
				}
			}
		}

		/**
		 * True only if at least one dependent task is not virtual; an ordinary column task whose
		 * only dependent is the virtual task reports no children.
		 */
		public boolean hasChildren() {
			ITask task = (ITask) nodeObject;

			if (task.getDependentTasks() != null && task.getDependentTasks().size() != 0) {
				for (ITask task1 : task.getDependentTasks()) {
					if (task1.getData(TASK_IS_VIRTUAL) != null) {
						continue;
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Update statistic task menagment.
	 */
	class UpdateStatisticTask extends Task {

		/**
		 * Type codes set by the constructors; doRun and getColumnImage dispatch on them, and group
		 * tasks (TASK_TYPE_TIP) do no database work.
		 */
		public static final int TASK_TYPE_TIP = 1;
		public static final int TASK_TYPE_UPDATE_TABLE = 2;
		public static final int TASK_TYPE_UPDATE_INDEX = 3;
		public static final int TASK_TYPE_UPDATE_COLUMN = 4;
		public static final int TASK_TYPE_UPDATE_INDEX_COLUMN = 5;
		public static final int TASK_TYPE_UPDATE_DB = 6;

		public int type;
		private DatabaseObject updateObj;

		public boolean isAsync() {
			return true;
		}

		/**
		 * Group task: no object, only a display name.
		 */
		public UpdateStatisticTask(String tip) {
			updateObj = null;
			type = TASK_TYPE_TIP;
			setTaskName(tip);
		}

		public UpdateStatisticTask(Table table) {
			updateObj = table;
			type = TASK_TYPE_UPDATE_TABLE;
			setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_table") + table.getFullName(), ""));
		}

		public UpdateStatisticTask(Index index) {
			updateObj = index;
			type = TASK_TYPE_UPDATE_INDEX;
			setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_index") + index.getName(), ""));
		}

		/**
		 * Builds a Column on the index's table with the index column's name, so doRun can update
		 * it through updateColumnStatistic like an ordinary column.
		 */
		public UpdateStatisticTask(IndexColumn idxColumn, Index index) {
			Column col = new Column();
			col.setTable(index.getTable());
			col.setName(idxColumn.getName());

			updateObj = col;
			type = TASK_TYPE_UPDATE_INDEX_COLUMN;
			setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_indexColumn") + idxColumn.getName(), ""));
		}

		public UpdateStatisticTask(Column column) {
			updateObj = column;
			type = TASK_TYPE_UPDATE_COLUMN;
			setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy", Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_column") + column.getName(), ""));
		}

		/**
		 * Database-wide task; no object is stored because doRun updates the whole database.
		 */
		public UpdateStatisticTask(ServerConnection serverConnect) {
			type = TASK_TYPE_UPDATE_DB;
			setTaskName(Messages.getMessage("manager.dialog.update_statistic_wizard_page1.updateStatisticStrategy.update_db", serverConnect.getFullName()));
		}

		public int getTaskType() {
			return type;
		}

		@Override
		public void taskStarted() {
			super.taskStarted();
			if (type == TASK_TYPE_TIP) {
				List<ITask> tasks = getDependentTasks();
				if (tasks != null) {
					for (ITask task : tasks) {
						if (task.getStartTime() < startTime) {
							startTime = task.getStartTime();
						}
					}
				}
			}
		}

		/**
		 * A group takes the status of the first dependent, in list order, that did not finish, or
		 * FINISHED if all did. For example, dependents FINISHED, ERROR, CANCELED give ERROR. It
		 * then stamps endTime and notifies the listeners itself instead of calling the base
		 * method; other types use the base handling.
		 */
		public void taskEnded() {
			if (type == TASK_TYPE_TIP) {
				boolean seted = false;
				List<ITask> tasks = getDependentTasks();
				if (tasks != null) {
					for (ITask task : tasks) {
						if (task.getTaskStatus() != TaskStatus.FINISHED) {
							taskStatus = task.getTaskStatus();
							seted = true;
							break;
						}
					}
				}
				if (!seted) {
					taskStatus = TaskStatus.FINISHED;
				}
				// Set here because the base taskEnded is bypassed for groups.
				endTime = System.currentTimeMillis();
				TaskEvent event = new TaskEvent(this);
				for (ITaskListener listener : listeners) {
					listener.taskEnded(event);
				}
			} else {
				super.taskEnded();
			}
		}

		@Override
		protected void doRun() throws Throwable {
			// Binds the wizard session before any DAO call in this task.
			SessionContext.setCurrentSession(session);
			if (type == TASK_TYPE_TIP) {
				// tip tasks only group their dependent tasks
			} else if (type == TASK_TYPE_UPDATE_TABLE) {
				tableDao.updateTableStatistic((Table) updateObj, true, false, false);
			} else if (type == TASK_TYPE_UPDATE_INDEX) {
				tableDao.updateIndexStatistic((Index) updateObj, true, false);
			} else if (type == TASK_TYPE_UPDATE_INDEX_COLUMN || type == TASK_TYPE_UPDATE_COLUMN) {
				tableDao.updateColumnStatistic((Column) updateObj);
			} else if (type == TASK_TYPE_UPDATE_DB) {
				databseDao.updateDatabaseStatistic();
			} else {
				throw new RuntimeException("Unsupported!");
			}
		}

	}

}
