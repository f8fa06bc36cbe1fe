/*
 * Forwards the debugger's clock start and stop requests to the bottom tab folder of the given
 * DebugForm, which does the actual timing. Apart from that form, it keeps no state of its own.
 */
package com.norrolix.manager.editor.debug;

/**
 * 
 * 调试状态处理接口实现类
 */
public class DebugStatusProcessor implements IDebugStatusProcessor
{

    /**
     * 
     * 调试控制台区
     */
    private DebugForm debugForm;

    public DebugStatusProcessor(DebugForm debugForm)
    {
        this.debugForm = debugForm;
    }

    /**
     * @see com.norrolix.manager.editor.debug.IDebugStatusProcessor#startClock()
     */
    @Override
    public void startClock()
    {
        debugForm.getDebugBottomTabFolder().startClock();
    }

    /**
     * @see com.norrolix.manager.editor.debug.IDebugStatusProcessor#stopClock()
     */
    @Override
    public void stopClock()
    {
        debugForm.getDebugBottomTabFolder().stopClock();
    }

}
