/*
 * Owns the label that shows an execution's running time and the Timer that ticks it; tasks read
 * the label and the stop flag through this object.
 */
package com.norrolix.isql.executor;

import java.util.Timer;

import org.eclipse.swt.custom.CLabel;

/**
 * 执行器时钟 包含一个执行定时器
 * <p>
 * 提供执行时间的统计显示
 */
public class ExecutorClockTimer
{

    private CLabel clockLabel;

    private boolean stop;

    private Timer timer;

    public ExecutorClockTimer(CLabel clockLabel)
    {
        this.clockLabel = clockLabel;
    }

    public CLabel getClockLabel()
    {
        return this.clockLabel;
    }

    public void setClockLabel(CLabel clockLabel)
    {
        this.clockLabel = clockLabel;
    }

    public void schedule(ExecutorClockTimerTask task, long delay, long period)
    {
        // Each call creates a new daemon timer and links the task back here.
        this.timer = new Timer(true);
        task.setTimer(this);
        this.timer.schedule(task, delay, period);
    }

    public void stop()
    {
        // The flag lets a tick already in progress cancel the timer too. Calling stop before
        // schedule leaves no timer, and the resulting exception is ignored.
        stop = true;
        try
        {
            timer.cancel();
        }
        catch (Throwable e)
        {
        }
    }

    public boolean isStop()
    {
        return this.stop;
    }

    public Timer getTimer()
    {
        return this.timer;
    }
}
