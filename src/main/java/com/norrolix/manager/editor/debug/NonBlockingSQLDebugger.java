/*
 * Runs a debug run off the UI thread. doDebug hands the inherited worker to a busy executor, whose
 * startWorker submits two tasks to one single-thread executor. The first task sets this debugger's
 * session as current on that thread, runs the worker, and wakes the display. The second task is
 * queued behind it and then runs after() on the UI thread through syncExec, so the worker task has
 * already ended when after() calls waitForFinish. stop, pause and shutdown cancel the busy
 * executor after the base behaviour, and shutdown also shuts down the executor.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

/**
 * 
 * 非阻塞方式调试
 */
public class NonBlockingSQLDebugger extends SQLDebugger
{

    /**
     * 执行者
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * future对象，可以使用它查看执行状态
     */
    private Future<?> future;

    /**
     * busy执行对象
     */
    private BusyExecutor busyExecutor;

    /**
     * 
     * 功能:构造函数
     */
    public NonBlockingSQLDebugger(Shell shell, Session session)
    {
        super(session);
        busyExecutor = new SQLBusyExecutor(shell);
    }

    /**
     * @see com.norrolix.manager.editor.debug.SQLDebugger#before()
     */
    @Override
    protected boolean before()
    {
        // Cleared so that waitForFinish does not wait on the previous run's future before the new
        // one is submitted.
        future = null;
        return super.before();
    }

    /**
     * @see com.norrolix.manager.editor.debug.SQLDebugger#doDebug()
     */
    @Override
    protected void doDebug()
    {
        busyExecutor.setWorker(worker);
        busyExecutor.run();

        // After the busy executor's run returns, any throwable the worker recorded is shown in an
        // exception dialog.
        if (worker.getThrowable()!=null)
        {
            ExceptionDialog.showException(busyExecutor.getShell(),Messages.getMessage("isql.executor.non_blocking_s_q_l_executor.system_error"), worker.getThrowable());
        }
    }

    /**
     * @see com.norrolix.manager.editor.debug.SQLDebugger#waitForFinish()
     */
    @Override
    public void waitForFinish()
    {
        if (future != null)
        {
            try
            {
                // Blocks until the submitted worker task ends. Failures from the task are only
                // printed, not rethrown.
                future.get();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * @see com.norrolix.manager.editor.debug.SQLDebugger#stop()
     */
    @Override
    public void stop()
    {
        super.stop();
        // Cancels the busy executor after the base stop has stopped the worker, closed the debug
        // statements and reported the finish.
        this.busyExecutor.cancel();
    }

    @Override
    public void pause() {
        super.pause();
        // Cancels the busy executor after the base pause has paused the worker.
        this.busyExecutor.cancel();
    }

    /**
     * @see com.norrolix.manager.editor.debug.SQLDebugger#shutdown()
     */
    @Override
    public void shutdown()
    {
        super.shutdown();
        this.busyExecutor.cancel();
        // Already queued tasks may still run, but new submissions are rejected, so this debugger
        // cannot start another run afterwards.
        this.executor.shutdown();
    }

    /**
     * 
     * 在单线程执行者中运行调试任务的busy执行器
     */
    class SQLBusyExecutor extends BusyExecutor
    {

        /**
         * 功能:构造函数
         * 
         * @param shell 所属父窗口
         */
        public SQLBusyExecutor(Shell shell)
        {
            super(shell);
        }

        /**
         * @see com.norrolix.common.gui.busy.BusyExecutor#startWorker()
         */
        protected void startWorker()
        {
            // Kept so that waitForFinish can block on this run.
            future = executor.submit(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    // The executor thread gets this debugger's session as its current session
                    // before the worker runs.
                    SessionContext.setCurrentSession(NonBlockingSQLDebugger.this.session);
                    worker.run();
                    display.wake();
                    return true;
                }
            });
            
            // Queued on the same single thread, so this task starts only after the worker task
            // ends, and after() never overlaps the run.
            executor.submit(new Runnable()
            {

                @Override
                public void run()
                {
                    // syncExec runs after() on the UI thread and holds the executor thread until
                    // it returns.
                    display.syncExec(new Runnable()
                    {
                        @Override
                        public void run() {
                            NonBlockingSQLDebugger.this.after();
                        }
                    });
                }
            });
            
        }

    }
}
