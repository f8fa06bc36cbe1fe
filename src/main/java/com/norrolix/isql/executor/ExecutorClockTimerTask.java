/*
 * On each timer tick, updates the clock label on the SWT display thread, cycling a ten-frame
 * loading image and rewriting the elapsed time every tenth tick.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.gui.util.ImageFactory;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * 时钟定时器任务
 */
public class ExecutorClockTimerTask extends TimerTask
{

    private ExecutorClockTimer clockTimer;

    private int count = 0;

    public void setTimer(ExecutorClockTimer clockTimer)
    {
        this.clockTimer = clockTimer;
    }

    @Override
    public void run()
    {
        // syncExec runs the update on the display thread, where SWT widgets must be touched, and
        // blocks this timer thread until the update finishes.
        Display.getDefault().syncExec(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    clockTimer.getClockLabel().setBackgroundImage(
                            ImageFactory.getImage("loading_" + (count % 10)
                                    + ".png"));
                    if (count % 10 == 0)
                    {
                        // Ten ticks count as one second, so count 36610 gives 3661 seconds, shown
                        // as "01:01:01"; hours are not wrapped.
                        int escape = count / 10;
                        int hour = escape / 3600;
                        int min = (escape - hour * 3600) / 60;
                        int sec = escape % 60;
                        String escapeStr = "";
                        escapeStr += (hour < 10) ? "0" + hour : hour;
                        escapeStr += ":";
                        escapeStr += (min < 10) ? "0" + min : min;
                        escapeStr += ":";
                        escapeStr += (sec < 10) ? "0" + sec : sec;
                        clockTimer.getClockLabel().setText(escapeStr);
                    }
                    // Once the clock has been stopped, the timer is cancelled from inside the
                    // tick.
                    if (clockTimer.isStop())
                    {
                        try
                        {
                            clockTimer.getTimer().cancel();
                        }
                        catch (Throwable e)
                        {

                        }
                    }
                }
                catch (Throwable e)
                {
                    // Any failure in the update also cancels the timer, which ends the ticks.
                    try
                    {
                        clockTimer.getTimer().cancel();
                    }
                    catch (Throwable e1)
                    {
                    }
                }
                // The count advances even after a failure or a stop.
                count++;
            }
        });
    }
}
