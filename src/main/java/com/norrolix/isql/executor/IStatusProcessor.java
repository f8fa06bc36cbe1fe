package com.norrolix.isql.executor;

/**
 * 执行器状态显示器
 */
public interface IStatusProcessor
{
    // 开始计时
    void startClock();
    
    // 停止计时
    void stopClock();
}
