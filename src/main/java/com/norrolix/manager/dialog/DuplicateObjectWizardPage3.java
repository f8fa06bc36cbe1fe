/*
 * Third page of the wizard, which runs the statements from page 2 on the duplicate session and
 * shows per-statement progress in a table. On a forward arrival one task per statement is placed
 * in the table and finishing is allowed. duplicate() starts a worker thread that executes the
 * tasks in order and stops at the first DataAccessException, while a second thread refreshes the
 * table on the UI thread about once a second until the worker clears running. cancel() clears the
 * same flag after confirmation, so the remaining tasks are marked canceled. Leaving the page
 * empties the table.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DuplicateObjectMetaData;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 复制数据库对象：执行复制向导页.
 */
public class DuplicateObjectWizardPage3 extends AbstractWizardPage {
    // 执行情况表
    private TaskTableViewer taskTv;

    // 复制数据库对象的元数据
    private DuplicateObjectMetaData metaData;

    /**
     * Written by the worker thread and by cancel() on the UI thread, and read by the refresh
     * thread; volatile makes each change visible across these threads.
     */
    private volatile boolean running = false;

    /**
     * Lets the worker wait until the refresh thread has made its final pass before Back is
     * re-enabled.
     */
    private boolean refreshRunning = false;

    /**
     * Registers the page under the name "page3" with a blank title.
     */
    public DuplicateObjectWizardPage3() {
        super("page3");
        // 设置导向页的描述.
        setDescription(Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.execute_duplicate"));

        // 设置导向页的标题.
        setTitle("");
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        // Same metadata object as the other pages; page 2 has stored the statement list in it.
        metaData = ((DuplicateObjectWizard) getWizard()).getDupMetaData();

        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 10;
        gl.marginWidth = 10;
        gl.marginHeight = 10;
        rootComp.setLayout(gl);

        GridData gd = null;

        taskTv = new TaskTableViewer(rootComp);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        taskTv.getTable().setLayoutData(gd);

        // Headers are a blank column, then task, status, message and elapsed time; index 3 is the
        // message column that holds the link editors below.
        taskTv.setElements(new String[] { "", Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.task"),
                Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.status"),
                Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.message"),
                Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.need_time") }, null);
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        ((CommonWizard) getWizard()).setCanFinish(true);
        // Finishing is enabled on every arrival, but tasks are built only when arriving forward:
        // each trimmed statement becomes one task in list order, so an empty list gives an empty
        // table.
        if (metaData.isNext()) {
            List<String> sqlList = metaData.getSqlList();
            Task[] tasks = new Task[sqlList.size()];
            for (int i = 0; i < tasks.length; i++) {
                tasks[i] = new Task(StringUtil.trimToEmpty(sqlList.get(i)));
            }
            taskTv.setElements(tasks);
        }
    }

    @Override
    public boolean beforePreviousPageShow() {
        // Back disables finishing, closes the link editor in column 3 and empties the table, so
        // the next forward arrival rebuilds the tasks from fresh statements.
        metaData.setNext(false);
        ((CommonWizard) getWizard()).setCanFinish(false);
        taskTv.deactiveCellEditor(3);
        taskTv.remove(taskTv.getElements());
        return super.beforePreviousPageShow();
    }

    @Override
    public boolean beforeNextPageShow() {
        // Same cleanup as going back, without touching the next flag or the finish state.
        taskTv.deactiveCellEditor(3);
        taskTv.remove(taskTv.getElements());

        return true;
    }

    public void duplicate() {
        // Finish and Back are disabled for the run; only Back is enabled again at the end, from
        // the UI thread.
        final DuplicateObjectWizardDialog dialog = (DuplicateObjectWizardDialog) getWizard().getContainer();
        dialog.getButton(IDialogConstants.FINISH_ID).setEnabled(false);
        dialog.getButton(IDialogConstants.BACK_ID).setEnabled(false);

        // The worker runs off the UI thread and sets both flags before starting the refresher, so
        // the refresh loop does not exit at once.
        new Thread(new Runnable() {

            @Override
            public void run() {
                running = true;
                refreshRunning = true;
                // 表格更新线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass does a synchronous UI refresh and then sleeps a second; the
                        // extra refresh after the loop shows the final statuses.
                        while (running) {
                            refresh();
                        }
                        refresh(); // 最后再刷新一遍
                        refreshRunning = false;
                    }

                    private void refresh() {
                        // syncExec because the table widgets may only be touched on the UI thread;
                        // the worker thread waits until the pass is done.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // For every task holding an exception, the editor in column 3
                                    // is deactivated and replaced by a link whose listener shows
                                    // that task's message; this is redone on every pass, and any
                                    // exception in the pass is ignored.
                                    int column = 3;
                                    for (Object task : taskTv.getElements()) {
                                        int row = taskTv.indexOf(task);

                                        if (((Task) task).getE() != null) {
                                            CellEditor cellEditor = taskTv.getCellEditor(row, column);
                                            if (cellEditor != null) {
                                                cellEditor.deactivate();
                                            }
                                            TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(taskTv, SWT.NONE,
                                                    "<a>" + Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.view_message")
                                                            + "</a>");
                                            tableLinkCellEditor.addSelectionListener(row, column, new LinkListener(taskTv, (Task) task));
                                            taskTv.setCellEditor(row, column, tableLinkCellEditor);
                                            taskTv.activeCellEditor(column, row);
                                        }

                                        // Redraws the task's row so that status and times stay
                                        // current.
                                        taskTv.refresh(task);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                        try {
                            // Paces the refresh loop at roughly one pass per second.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                    }
                }).start();

                // 执行sql
                boolean error = false;
                // The copy is created in the target database, so the duplicate session is made
                // current; the table DAO only executes the raw statements.
                SessionContext.setCurrentSession(metaData.getDupSession());
                ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
                for (Object task : taskTv.getElements()) {
                    // After the first failure or a confirmed cancel every remaining task is marked
                    // canceled and not executed.
                    if (error || !running) {
                        ((Task) task).setStatus(TaskStatus.CANCELED);
                        continue;
                    }

                    ((Task) task).setStartTime(System.currentTimeMillis());
                    ((Task) task).setStatus(TaskStatus.RUNNING);

                    // Start and end times bracket each statement; only DataAccessException is
                    // caught, and it sets error so that every later task is canceled.
                    try {
                        tabDao.executeSql(((Task) task).getSql());
                        ((Task) task).setEndTime(System.currentTimeMillis());
                        ((Task) task).setStatus(TaskStatus.FINISHED);
                        ((Task) task).setE(null);
                    } catch (DataAccessException e) {
                        ((Task) task).setEndTime(System.currentTimeMillis());
                        ((Task) task).setStatus(TaskStatus.ERROR);
                        ((Task) task).setE(e);
                        error = true;
                    }
                }

                // Clearing the flag ends the refresh loop; the worker then polls every 100 ms
                // until the refresher has made its final pass.
                running = false;
                while (refreshRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                }

                // Back is enabled on the UI thread once the table shows the final state; any
                // failure doing so is ignored.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.getButton(IDialogConstants.BACK_ID).setEnabled(true);
                        } catch (Exception e) {

                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Returns true when nothing is running or the user confirms cancelling.
     */
    public boolean cancel() {
        if (running) {
            if (SimpleMessageDialog.openConfirm(getShell(),
                    Messages.getMessage("manager.dialog.duplicate_object_wizard_page3.executing_sure_to_cancle"))) {
                // Confirming cancel clears the running flag, which stops the refresh loop and
                // leaves the remaining statements unexecuted.
                running = false;
            } else {
                // Declining the confirmation returns false and leaves the run untouched.
                return false;
            }
        }
        return true;
    }
}
