/*
 * Base class that drives one debug session. It owns the DAO that calls the database debugger, the
 * worker that performs runs, the breakpoint list, and the message and status sinks. execute
 * records the action type and listener, calls beforeDebuging, and prepares the worker in before();
 * if that passes, it runs the subclass's doDebug between startClock and stopClock. after() waits
 * for the run and then calls afterDebuging, unless shutdown was called. The step, exec and timer
 * methods set the session as current on the calling thread, call the DAO, and send failures to
 * showException, which drops 0, EC_DBG and EC_TIMER_INT. The DAO and both processors must be set
 * before execute or stop is used.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.SQLDebuggerReturnCode;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * 
 * 调试执行者节点,包含真正的调试执行方法,分为阻塞和非阻塞两种方式
 */
public abstract class SQLDebugger
{
    /**
     * session会话
     */
    protected Session session;

    /**
     * 调试工作者
     */
    protected SQLDebuggerWorker worker;

    /**
     * Set once by shutdown and never cleared; from then on, after() does nothing.
     */
    private boolean shutdown = false;

    /**
     * 调试消息处理接口
     */
    private IDebugMessageProcessor messageProcessor;

    /**
     * 调试状态处理接口
     */
    private IDebugStatusProcessor statusProcessor;

    /**
     * 用于执行调试的相关函数
     */
    private IDebugDao debugDao;

    /**
     * 是否跳过断点继续调试标志
     */
    private boolean continueDebug = false;

    /**
     * BreakPoint对象链表
     */
    private List<BreakPoint> bpList;

    /**
     * 单步跳入
     */
    public static final int ACTION_TYPE_STEP_IN = 1;

    /**
     * 单步跳过
     */
    public static final int ACTION_TYPE_STEP_OVER = 2;

    /**
     * 单步返回
     */
    public static final int ACTION_TYPE_STEP_RETURN = 3;

    /**
     * 调试开始
     */
    public static final int ACTION_TYPE_START = 4;

    /**
     * 继续执行
     */
    public static final int ACTION_TYPE_CONTINUE = 5;

    /**
     * 暂停
     */
    public static final int ACTION_TYPE_PAUSE = 6;

    /**
     * 停止
     */
    public static final int ACTION_TYPE_STOP = 7;

    /**
     * Action type passed to the most recent execute call, read back through getType.
     */
    private int type;//执行类型

    /**
     * Listener from the most recent execute call. A null listener skips both the before and after
     * callbacks.
     */
    private IDebugListener debugListener;

    /**
     * 功能:构造函数
     * 
     * @param session session会话
     */
    public SQLDebugger(Session session)
    {
        this.session = session;
    }

    /**
     * 返回debugDao
     */
    public IDebugDao getDebugDao()
    {
        return debugDao;
    }

    /**
     * 设置debugDao为指定值
     * 
     * @param debugDao
     */
    public void setDebugDao(IDebugDao debugDao)
    {
        this.debugDao = debugDao;
    }
    
    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession()
    {
        return this.session;
    }

    public boolean isContinueDebug()
    {
        return continueDebug;
    }

    public void setContinueDebug(boolean continueDebug)
    {
        this.continueDebug = continueDebug;
    }

    public List<BreakPoint> getBpList()
    {
        return bpList;
    }

    public void setBpList(List<BreakPoint> bpList)
    {
        this.bpList = bpList;
    }

    public int getType()
    {
        return type;
    }

    public void execute(int type, IDebugListener debugListener)
    {
        this.type = type;
        this.debugListener = debugListener;
        if (debugListener!=null) {
            debugListener.beforeDebuging();
        }
        boolean pass = before();
        if (pass)
        {
            // The clock runs only around doDebug. The finally block stops it even when doDebug
            // throws.
            statusProcessor.startClock();
            try {
                doDebug();
            }
            finally {
                statusProcessor.stopClock();
            }
        }
        else
        {
            // When before() refuses, after() still runs, so the listener's afterDebuging still
            // follows its beforeDebuging.
            after();
        }
    }

    protected abstract void doDebug();

    protected boolean before()
    {
        // The worker is created on first use and reset on later runs, so one worker object serves
        // every execute call of this debugger.
        if (this.worker == null)
        {
            this.worker = new SQLDebuggerWorker(this);
        }
        else
        {
            this.worker.reset();
        }
        return true;
    }

    protected void after()
    {
        // After shutdown, both the wait and the afterDebuging callback are skipped.
        if (this.shutdown)
        {
            return;
        }
        // Waits for the subclass's run to end before notifying the listener.
        waitForFinish();
        if (debugListener!=null) {
            debugListener.afterDebuging();
        }
    }

    public abstract void waitForFinish();

    // 强制停止
    public void stop()
    {
        if (this.worker != null)
        {
            this.worker.stop();
        }
        // Closes the debug statements and reports the finish whether or not a worker exists, so
        // debugDao and messageProcessor must already be set.
        this.debugDao.closeDebugStmts();
        messageProcessor.finish();
    }

    // 暂停执行
    public void pause()
    {
        if (this.worker != null)
        {
            this.worker.pause();
        }
    }

    /**
     * 显示调试错误信息,以下错误码不显示:
     * <ul>
     * <li>-9606</li>
     * <li>0</li>
     * <li>-9603</li>
     * </ul>
     * 其它错误显示到调试消息区
     * 
     * @param retCode 错误码
     * @param se 错误异常
     */
    public void showException(int retCode, SQLException se)
    {
        // A null exception also suppresses output. The message is followed by two line separators
        // and flagged true, which marks it as a debug result rather than a process error.
        if (retCode != SQLDebuggerReturnCode.EC_DBG && retCode != 0 && retCode != SQLDebuggerReturnCode.EC_TIMER_INT && se != null)
        {
            String message = se.getMessage();
            messageProcessor.message(message + SystemUtil.LINE_SEPARATOR + SystemUtil.LINE_SEPARATOR, true,retCode);
        }
    }

    public void waitForTimerInt()
    {
        try
        {
            // Sets this debugger's session as current on the calling thread before the DAO call.
            SessionContext.setCurrentSession(this.session);
            this.debugDao.execDebug();
        }
        catch (Exception e)
        {
            SQLException se = SQLUtil.getSqlException(e);
            int retCode = se.getErrorCode();
            // -9603 时稍候重试
            if (retCode == SQLDebuggerReturnCode.EC_TIMER_INT) {
                try
                {
                    // An interrupt only shortens the pause; the retry still happens.
                    Thread.sleep(100);
                }
                catch (InterruptedException e1)
                {
                }
                // Retries after each 100 ms pause until the call succeeds or fails with another
                // code, which is then shown.
                waitForTimerInt();
            }else {
                showException(retCode, se);  
            }
        }
    }

    public int execDebug()
    {
        // Stays 0 on success; otherwise it holds the SQL error code of the failure.
        int retCode = 0;
        try
        {
            SessionContext.setCurrentSession(this.session);
            this.debugDao.execDebug();
        }
        catch (Throwable e)
        {
            SQLException se = SQLUtil.getSqlException(e);
            retCode = se.getErrorCode();
            
            // Messages are shown directly when already on the UI thread. Otherwise they are posted
            // with asyncExec and may appear after this method has returned the code.
            if(Display.getDefault().getThread()==Thread.currentThread()) {
                showException(retCode, se);
            }
            else{
                Display.getDefault().asyncExec(new Runnable(){
                    @Override
                    public void run()
                    {
                        showException(se.getErrorCode(), se);
                    }
                });
            }
        }
        return retCode;
    }

    public int stepForAction(int actionType)
    {
        int retCode = 0;
        // With no DAO set, nothing runs and 0 is returned.
        if (this.debugDao != null) {
            try
            {
                SessionContext.setCurrentSession(this.session);
                // Only the three step actions call the DAO; any other action type does nothing and
                // returns 0.
                if(actionType==SQLDebugger.ACTION_TYPE_STEP_OVER) 
                {
                    this.debugDao.stepOver();
                }
                else if(actionType==SQLDebugger.ACTION_TYPE_STEP_IN) 
                {
                    this.debugDao.stepIn();
                }
                else if(actionType==SQLDebugger.ACTION_TYPE_STEP_RETURN) 
                {
                    this.debugDao.stepReturn();
                }
            }
            catch (Exception e)
            {
                SQLException se = SQLUtil.getSqlException(e);
                // Unlike execDebug, a failure with no SQLException found leaves retCode at 0 and
                // shows nothing.
                if(se!=null) 
                {
                    retCode = se.getErrorCode();
                    if(Display.getDefault().getThread()==Thread.currentThread()) {
                        showException(retCode, se);
                    }
                    else{
                        Display.getDefault().asyncExec(new Runnable(){
                            @Override
                            public void run()
                            {
                                showException(se.getErrorCode(), se);
                            }
                        });
                    }
                }
            }
        }
        return retCode;
    }

    /**
     * 功能: 关闭SQLDebugger对象
     */
    public void shutdown()
    {
        // Set before the worker is shut down, so any later after() call returns at once.
        this.shutdown = true;
        if (this.worker != null)
        {
            // Only the worker is shut down here; subclasses release their own executors in their
            // overrides.
            this.worker.shutDown();
        }
    }

    /**
     * 返回messageProcessor
     */
    public IDebugMessageProcessor getMessageProcessor()
    {
        return messageProcessor;
    }

    /**
     * 设置messageProcessor为指定值
     * 
     * @param messageProcessor
     */
    public void setMessageProcessor(IDebugMessageProcessor messageProcessor)
    {
        this.messageProcessor = messageProcessor;
    }

    /**
     * 设置statusProcessor为指定值
     * 
     * @param statusProcessor
     */
    public void setStatusProcessor(IDebugStatusProcessor statusProcessor)
    {
        this.statusProcessor = statusProcessor;
    }

}
