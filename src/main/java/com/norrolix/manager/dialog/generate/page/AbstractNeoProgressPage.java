/*
 * Shows the progress of a batch of generation tasks that run concurrently, as the last page of a
 * generate wizard. When the page is shown it gets a ConcurrentService for the dialog id, creates
 * the tasks behind a progress dialog, lists their names in a table and starts a TaskExecutor. That
 * executor's hooks and its listener hand each task event to page methods, which update the table,
 * progress bar, status label and wizard buttons on the UI thread. A TaskTableUpdater runs on a
 * timer every second and refreshes running rows until the service reports it is finished. Each
 * table cell reads its status, times and row counts from the service when it is drawn. Subclasses
 * supply the stop button label and the hint texts.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.manager.dialog.generate.dialog.GenerateExceptionDialog;
import com.norrolix.manager.service.generate.ConcurrentService;
import com.norrolix.manager.service.generate.GenerateCommonService;
import com.norrolix.manager.service.generate.concurrent.BaseGenerateExecutor;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.util.BaseUtil;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * The base class owns the layout, task startup and all status updates; subclasses only provide the
 * texts declared abstract at the end.
 */
public abstract class AbstractNeoProgressPage extends PersistentConfigWizardPage {
	protected static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	protected static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	protected static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	protected static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
	protected static final Image errorImage = ImageFactory.getImage(Images.ERROR);
	protected static final Image tableImage = ImageFactory.getImage(Images.TABLE);

	/**
	 * The order of these titles fixes the column indexes used by the cell, image and width
	 * methods: 0 task, 1 status, 2 time, 3 message, 4 details.
	 */
	protected String[] columnTitle = new String[]{
		Messages.getMessage("tool.export.page.progress.column_title.task"), //$NON-NLS-1$
		Messages.getMessage("tool.export.page.progress.column_title.status"), //$NON-NLS-1$
		Messages.getMessage("tool.export.page.progress.column_title.time"), //$NON-NLS-1$
		Messages.getMessage("tool.export.page.progress.column_title.message"), //$NON-NLS-1$
		Messages.getMessage("manager.dialog.generate.progress.title.detail") //$NON-NLS-1$
	};

	/**
	 * Key under which taskFailed stores the task's Throwable. The details image and the click
	 * handler read it back through getTaskData, and the click handler also compares it with the
	 * user-cancel message.
	 */
	private static final String TASK_ERROR = "e"; //$NON-NLS-1$
	/**
	 * Marker stored on a finished task once its row has been refreshed, so that TaskTableUpdater
	 * refreshes that row only once.
	 */
	private static final String REFRESH_FINISHED = "rf"; //$NON-NLS-1$

	/**
	 * Delay in milliseconds between two runs of TaskTableUpdater, passed to Display.timerExec.
	 */
	private static final int TABLE_UPDATE_PERIOD = 1000;

	/**
	 * Set in afterCurrentPageShow and read only to choose between the English and the other
	 * details image.
	 */
	private Locale locale;
	protected CommonTableViewer progressTableViewer;
	private Cursor handCursor;
	protected Label statusLabel;
	protected ProgressBar progressBar;
	protected Button stopButton, backButton, nextButton, finishButton, cancelButton;

	/**
	 * Null until afterCurrentPageShow runs; the cell renderers, listeners, updater and buttons all
	 * read task state from it.
	 */
	protected ConcurrentService concurrentService;

	public AbstractNeoProgressPage(String genDialogID, String pageName, String title, String description) {
		super(genDialogID, pageName, title, description);
	}

	/**
	 * The cast requires a wizard container that implements IWizardContainer3, otherwise it throws
	 * ClassCastException. The page keeps the container's buttons so that task events can enable
	 * and disable them. Pressing Back asks the service to reset its tasks.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NULL);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);

		statusLabel = new Label(rootComposite, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		progressBar = new ProgressBar(rootComposite, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		progressTableViewer = createProgressTableViewer(rootComposite);
		// Sets the column titles with no rows; the task names are added later in createTasks,
		// after the tasks exist.
		progressTableViewer.setElements(columnTitle, null);

		createConfigButtonComposite(rootComposite, 2);

		IWizardContainer3 wizardContainer = (IWizardContainer3) getWizard().getContainer();
		backButton = wizardContainer.getButton(IDialogConstants.BACK_ID);
		nextButton = wizardContainer.getButton(IDialogConstants.NEXT_ID);
		finishButton = wizardContainer.getButton(IDialogConstants.FINISH_ID);
		cancelButton = wizardContainer.getButton(IDialogConstants.CANCEL_ID);

		backButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				concurrentService.resetTasks();
			}
		});
	}

	@Override
	public void dispose() {
		if (handCursor != null) {
			handCursor.dispose();
		}
		super.dispose();
	}

	/**
	 * Parses the "nl" system property at the first underscore, so "zh_CN" gives language "zh" and
	 * country "CN", and "de_DE_x" gives "de" and "DE_x". A value with no underscore such as "en"
	 * gives ("en", ""). If the property is absent, the JVM default locale is used.
	 */
	protected Locale getLocale() {
		String nl = System.getProperty("nl"); //$NON-NLS-1$
		if (nl != null) {
			String language = null;
			String country = null;
			if (nl.indexOf('_') != -1) { // nl exist country
				language = nl.substring(0, nl.indexOf('_'));
				country = nl.substring(nl.indexOf('_') + 1);
			} else {
				language = nl;
				country = ""; //$NON-NLS-1$
			}
			return new Locale(language, country);
		} else {
			return Locale.getDefault();
		}
	}

	protected CommonTableViewer createProgressTableViewer(Composite parentComposite) {
		// Each row element's toString is the task name, and every column method uses that name as
		// the key for the service lookups.
		CommonTableViewer progressTableViewer = new CommonTableViewer(parentComposite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String taskName = element.toString();
				TaskStatus taskStatus = concurrentService.getTaskStatus(taskName);
				switch (columnIndex) {
				case 0:
					return taskName;
				case 1:
					switch (taskStatus) {
					case WAITING:
						return Messages.getMessage("resulttable.tableitem.waittoexecute"); //$NON-NLS-1$
					case RUNNING:
						return Messages.getMessage("resulttable.tableitem.executing"); //$NON-NLS-1$
					case ERROR:
						return Messages.getMessage("resulttable.tableitem.failed"); //$NON-NLS-1$
					case CANCELED:
						return Messages.getMessage("resulttable.tableitem.canceled"); //$NON-NLS-1$
					case FINISHED:
						return Messages.getMessage("resulttable.tableitem.finished"); //$NON-NLS-1$
					}
					break;
				// Finished and failed tasks show end minus start. A running task shows now minus
				// start, so each timer refresh advances it. Waiting and canceled tasks fall
				// through to null and show an empty cell.
				case 2:
					if (taskStatus == TaskStatus.FINISHED || taskStatus == TaskStatus.ERROR) {
						return BaseUtil.getTimeUsedStr(concurrentService.getEndTime(taskName) - concurrentService.getStartTime(taskName));
					} else if (taskStatus == TaskStatus.RUNNING) {
						return BaseUtil.getTimeUsedStr(System.currentTimeMillis() - concurrentService.getStartTime(taskName));
					}
					break;
				case 3:
					long sourceRow = concurrentService.getSourceRow(taskName);
					long destRow = concurrentService.getDestRow(taskName);
					long errorRow = concurrentService.getErrorRow(taskName);
					String progressMessage = getSourceProgressHintText() + " " + sourceRow + ", " + getDestProgressHintText() + " " + destRow; //$NON-NLS-1$ //$NON-NLS-2$
					if (errorRow > 0) {
						progressMessage += ", " + getErrorProgressHintText() + " " + errorRow;//$NON-NLS-1$ //$NON-NLS-2$
					}
					// While a task still runs but all its source rows have reached the
					// destination, the count text gives way to the loose-ends hint.
					if (taskStatus.equals(TaskStatus.RUNNING) && (sourceRow > 0 && sourceRow == destRow)) {
						progressMessage = getLooseEndsHintText();
					}
					return progressMessage;
				}
				return null;
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				String taskName = element.toString();
				if (columnIndex == 0) {
					// table type 2 marks a temporary table
					if (GenerateCommonService.getInstance().getTaskConfig(GEN_DIALOG_ID, taskName).getTable().getTableType() == 2) {
						return ImageFactory.getImage(Images.TABLE_TEMPORARY);
					}
					return tableImage;
				} else if (columnIndex == 1) {
					switch (concurrentService.getTaskStatus(taskName)) {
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
				} else if (columnIndex == 4) { // 'Details'
					TaskStatus taskStatus = concurrentService.getTaskStatus(taskName);
					// Only the language is compared, so a locale such as "en_US" also gets the
					// English image.
					boolean en = Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
					if (taskStatus == TaskStatus.ERROR || taskStatus == TaskStatus.CANCELED) {
						if (en) {
							return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
						}
						return ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
					} else if (taskStatus == TaskStatus.FINISHED) {
						Object obj = concurrentService.getTaskData(taskName, TASK_ERROR);
						if (obj != null) {
							if (en) {
								return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
							}
							return ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
						}
					}
				}
				return null;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				} else {
					return SWT.CENTER;
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 220;
				case 1:
					return 100;
				case 2:
					return 160;
				case 3:
					return 300;
				case 4:
					return 140;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}
		};
		progressTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Only a click in the details column (index 4) acts. A stored Throwable opens the
		// exception dialog, first unwrapped to its SQLException when SQLUtil finds one. The log
		// file path is passed only when the "useFldr" property is set, and an empty string
		// otherwise. Setting the selection to -1 clears it, so clicking the same cell again fires
		// the listener again.
		progressTableViewer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Point[] selectedCells = progressTableViewer.getSelectedCells();
				if (selectedCells != null && selectedCells.length != 0) {
					int colIndex = selectedCells[0].x;
					if (colIndex != 4) {
						return;
					}
					String taskName = progressTableViewer.getSelectionElements()[0].toString();
					Object data = concurrentService.getTaskData(taskName, TASK_ERROR);

					if (data instanceof Throwable) {
						Throwable t = (Throwable) data;
						SQLException sqlException = SQLUtil.getSqlException(t);
						boolean useFldr = (Boolean) GenerateComponentContext.getMetaData(GEN_DIALOG_ID).getPropertyValue("useFldr"); //$NON-NLS-1$
						String fldrLogPath = concurrentService.getTaskFldrLogFilePath(GEN_DIALOG_ID, taskName);
						if (sqlException != null) {
							GenerateExceptionDialog.showCommonException(getShell(), sqlException.getMessage(), sqlException, useFldr ? fldrLogPath : "");
						} else {
							GenerateExceptionDialog.showCommonException(getShell(), t.getMessage(), t, useFldr ? fldrLogPath : "");
						}
					} else if (Messages.getMessage("resulttable.tableitem.usercancele").equals(data)) { //$NON-NLS-1$
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("warning.task.cancel") + (data != null ? data : ""));
					}
					progressTableViewer.setSelection(-1);
				}
			}

			// Double-click or Enter behaves the same as a single click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Created once per viewer and freed in dispose.
		handCursor = new Cursor(progressTableViewer.getTable().getDisplay(), SWT.CURSOR_HAND);
		progressTableViewer.getTable().addMouseTrackListener(new MouseTrackListener() {
			// The hand cursor appears only over the details column of a failed or canceled task;
			// anywhere else the cursor goes back to the default.
			public void mouseHover(MouseEvent e) {
				ViewerCell cell = progressTableViewer.getProxy().getCell(new Point(e.x, e.y));
				if (cell != null && cell.getColumnIndex() == 4) {
					String taskName = cell.getElement().toString();
					if (concurrentService.getTaskStatus(taskName) == TaskStatus.ERROR || concurrentService.getTaskStatus(taskName) == TaskStatus.CANCELED) {
						progressTableViewer.getTable().setCursor(handCursor);
					} else {
						progressTableViewer.getTable().setCursor(null);
					}
				} else {
					progressTableViewer.getTable().setCursor(null);
				}
			}

			public void mouseExit(MouseEvent e) {
				progressTableViewer.getTable().setCursor(null);
			}

			public void mouseEnter(MouseEvent e) {
			}
		});
		return progressTableViewer;
	}

	@Override
	protected void createConfigButtonComposite(Composite parent, int colNum) {
		configButtonComposite = getSubContainer(parent, 1, colNum);
		GridData bcData = (GridData) configButtonComposite.getLayoutData();
		bcData.grabExcessVerticalSpace = false;
		bcData.verticalAlignment = SWT.BOTTOM;
		stopButton = getNormalButton(configButtonComposite, getStopButtonText(), 1, 120);
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stopButton.setEnabled(false);
				concurrentService.cancelTask(null, Messages.getMessage("resulttable.tableitem.usercancele"));//$NON-NLS-1$
				backButton.setEnabled(true);
				finishButton.setEnabled(true);
			}
		});
		saveConfigButton = getNormalButton(configButtonComposite, Messages.getMessage("manager.dialog.generate.persistent.save") + "(&S)", 1, 120); //$NON-NLS-1$ //$NON-NLS-2$
		addConfigButtonListener();
	}

	/**
	 * Runs on the UI thread through timerExec and schedules itself again after each pass until the
	 * service reports it is finished. An exception is logged at debug level before the reschedule
	 * step is reached, which ends the polling.
	 */
	class TaskTableUpdater implements Runnable {
		public TaskTableUpdater() {
		}

		@Override
		public void run() {
			try {
				for (Object element : progressTableViewer.getElements()) {
					String taskName = element.toString();
					if (concurrentService.getTaskStatus(taskName) == TaskStatus.RUNNING) {
						progressTableViewer.refresh(element);
					} else if (concurrentService.getTaskStatus(taskName) == TaskStatus.FINISHED) {
						// The first time a finished task is seen, the marker is set and its row
						// refreshed; after that the row is skipped.
						Object data = concurrentService.getTaskData(taskName, REFRESH_FINISHED); // prevent re-refresh
						if (data == null) {
							concurrentService.setTaskData(taskName, REFRESH_FINISHED, 1);
							progressTableViewer.refresh(element);
						}
					}
				}
				updateProgressBar();
				if (!concurrentService.isFinished()) {
					getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, this);
				}
			} catch (Exception e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates the tasks inside a progress dialog. Then afterFinish fills the table, sets the
	 * button states, installs the page's executor, starts execution and starts the polling timer.
	 * The executor has to be set before startExecute is called so that its hooks and listener
	 * reach this page.
	 */
	public void createTasks() {
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
			public void run() {
				concurrentService.createTasks(GEN_DIALOG_ID);
			}

			public void handleException(Throwable throwable) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.generate.progress.info.create_fail"), throwable);
			}

			public void afterFinish() {
				progressTableViewer.setElements(concurrentService.getTaskNames());
				// While tasks run, only Stop and Cancel stay enabled; the task events turn Back
				// and Finish on again.
				getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							stopButton.setEnabled(true);
							backButton.setEnabled(false);
							nextButton.setEnabled(false);
							finishButton.setEnabled(false);
							cancelButton.setEnabled(true);
						} catch (Exception e) {
							log.debug(e.getMessage(), e);
						}
					}
				});
				concurrentService.setGenerateTaskExecutor(getPageTaskExecutor());
				try {
					// task executor will be started at this point
					concurrentService.startExecute();
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
				// start polling the table for task progress
				getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, new TaskTableUpdater());
			}

			public String getTitle() {
				return Messages.getMessage("manager.dialog.generate.progress.info.create_gen");
			}

			public String getName() {
				return Messages.getMessage("manager.dialog.generate.progress.info.create_update");
			}
		});

	}

	@Override
	protected boolean canLoadConfig() {
		return false;
	}

	@Override
	protected boolean doLoadConfig(String fileName) {
		return false;
	}

	@Override
	protected void saveToMetaData() {
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		this.locale = getLocale();
		this.concurrentService = GenerateComponentContext.getGenerateCommonService().initConcurrentService(GEN_DIALOG_ID);
		createTasks();
	}

	protected void addListeners() {
	}

	public void updateProgressBar() {
		// The selection is relative to the maximum that beforeTasksStarted sets from
		// getProgressBarTotal.
		progressBar.setSelection(concurrentService.getProgressBarCurrent());
	}

	/**
	 * The pending count is total minus finished, failed and canceled; for example 10 tasks with 6
	 * finished, 1 failed and 1 canceled give 2 pending. When showTime is set, the label also gets
	 * the end time and the elapsed time.
	 */
	public void updateStatusLabel(boolean showTime) {
		if (showTime) {
			statusLabel.setText(MessageFormat.format(
					Messages.getMessage("page.label.finishstatus.showTime"), //$NON-NLS-1$
					concurrentService.getTaskCount(), concurrentService.getFinishedCount(), 
					concurrentService.getFailedCount(), concurrentService.getCanceledCount(), 
					concurrentService.getTaskCount() - concurrentService.getFinishedCount() - concurrentService.getFailedCount() - concurrentService.getCanceledCount(), 
					DateUtil.getDateTime(new Date(concurrentService.getStartTime())),
					DateUtil.getDateTime(new Date(concurrentService.getEndTime())), 
					BaseUtil.getTimeUsedStr(concurrentService.getEndTime() - concurrentService.getStartTime())));
		} else {
			statusLabel.setText(MessageFormat.format(
					Messages.getMessage("page.label.finishstatus.notShowTime"), //$NON-NLS-1$
					concurrentService.getTaskCount(), concurrentService.getFinishedCount(), 
					concurrentService.getFailedCount(), concurrentService.getCanceledCount(), 
					concurrentService.getTaskCount() - concurrentService.getFinishedCount() - concurrentService.getFailedCount() - concurrentService.getCanceledCount(), 
					DateUtil.getDateTime(new Date(concurrentService.getStartTime()))));
		}
	}

	/**
	 * Refreshes only the first element equal to the given name; a name that matches no row is
	 * ignored.
	 */
	public void updateProgressTableViewer(String taskName) {
		for (Object element : progressTableViewer.getElements()) {
			if (taskName.equals(element)) {
				progressTableViewer.refresh(element);
				break;
			}
		}
	}

	/**
	 * Called from the executor hook. syncExec blocks the calling thread until the bar range is set
	 * on the UI thread, so later progress updates use the correct maximum.
	 */
	protected void beforeTasksStarted(List<ITask> tasks) {
		getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					progressBar.setMinimum(0);
					progressBar.setMaximum(concurrentService.getProgressBarTotal());
					progressBar.setSelection(0);
					backButton.setEnabled(false);
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Fills the bar and enables Back only after a failed run and Finish only after a successful
	 * one. Display.update then makes the final state paint at once.
	 */
	protected void afterTasksFinished(final boolean successful) {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					progressBar.setSelection(progressBar.getMaximum());
					stopButton.setEnabled(false);
					backButton.setEnabled(!successful);
					finishButton.setEnabled(successful);
					updateStatusLabel(true);
					Display.getCurrent().update();
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Selects the started task's row if it is present in the table, so the task now running is
	 * highlighted.
	 */
	protected void processStartedTask(final String taskName) {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					updateProgressTableViewer(taskName);
					if (progressTableViewer.indexOf(taskName) != -1) {
						progressTableViewer.selectElement(taskName);
					}
					updateProgressBar();
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	protected void processFinishedTask(final String taskName) {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					updateProgressTableViewer(taskName);
					updateProgressBar();
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * When no task is pending any more, Stop is disabled, Finish enabled, and Back enabled if any
	 * task failed; for example 5 tasks with 3 finished and 2 failed give 0 pending, so Back is
	 * enabled.
	 */
	protected void processFailedTask(final String taskName, final Throwable t) {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					updateProgressTableViewer(taskName);
					updateProgressBar();
					updateStatusLabel(false);
					boolean allDone = concurrentService.getTaskCount() - concurrentService.getFinishedCount() - concurrentService.getFailedCount() - concurrentService.getCanceledCount() == 0;
					if (allDone) {
						stopButton.setEnabled(!allDone);
						finishButton.setEnabled(allDone);
						backButton.setEnabled(concurrentService.getFailedCount() > 0);
					}
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	protected void processCanceledTask(final String taskName, final String cause) {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					updateProgressTableViewer(taskName);
					updateProgressBar();
					updateStatusLabel(false);
				} catch (Exception e) {
					log.debug(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Creates a BaseGenerateExecutor with the service's parallel task count. Each hook runs the
	 * executor's own logic first and then the page's UI update.
	 */
	protected TaskExecutor getPageTaskExecutor() {
		int parallelTaskCount = concurrentService.getParallelTaskCount();
		final TaskExecutor executor = new BaseGenerateExecutor(parallelTaskCount) {
			@Override
			protected void beforeTasksStarted(List<ITask> tasks) {
				super.beforeTasksStarted(tasks);
				AbstractNeoProgressPage.this.beforeTasksStarted(tasks);
			}

			@Override
			protected void afterTasksFinished(boolean successful) {
				super.afterTasksFinished(successful);
				AbstractNeoProgressPage.this.afterTasksFinished(successful);
			}
		};
		executor.addTaskListener(getPageControlListener());
		return executor;
	}

	/**
	 * taskFailed stores the Throwable on the task before scheduling the row refresh, so the
	 * details column and the click handler can find it under TASK_ERROR. taskUpdated does nothing;
	 * running rows get updated by TaskTableUpdater instead.
	 */
	protected ITaskListener getPageControlListener() {
		return new ITaskListener() {
			public void taskStarted(TaskEvent event) {
				processStartedTask(event.getTask().getTaskName());
			}

			public void taskFailed(TaskEvent event) {
				ITask task = event.getTask();
				Throwable t = event.getException();
				task.setData(TASK_ERROR, t);
				processFailedTask(task.getTaskName(), t);
			}

			@Override
			public void taskEnded(TaskEvent event) {
				processFinishedTask(event.getTask().getTaskName());
			}

			public void taskCanceled(TaskEvent event) {
				String cause = event.getMessage();
				processCanceledTask(event.getTask().getTaskName(), cause);
			}

			public void taskUpdated(TaskEvent taskEvent) {
			}
		};
	}

	/**
	 * The stop text is the Stop button label; the three hint texts that follow prefix the source,
	 * destination and error counts in the message column.
	 */
	protected abstract String getStopButtonText();

	protected abstract String getSourceProgressHintText();

	protected abstract String getDestProgressHintText();

	protected abstract String getErrorProgressHintText();

	/**
	 * Replaces the row counts for a running task whose source and destination counts are equal and
	 * above zero.
	 */
	protected abstract String getLooseEndsHintText();

	protected abstract String getTaskFailedHintText();
}
