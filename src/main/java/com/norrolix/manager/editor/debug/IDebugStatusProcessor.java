package com.norrolix.manager.editor.debug;

/**
 * 
 * 调试状态处理接口 停掉和开启计时器
 */
public interface IDebugStatusProcessor
{
    /**
     * 开启计时器
     */
    void startClock();

    /**
     * 停掉计时器
     */
    void stopClock();
}
