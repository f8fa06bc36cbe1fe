package com.norrolix.isql.executor;

import java.util.List;

/**
 * 执行监听器
 */
public interface IExecuteListener
{

    /**
     * 执行前方法
     */
    void beforeExecuting();

    /**
     * 执行解析SQL方法
     */
    void afterParse(List<ExecuteItem> items);

    /**
     * 执行后方法
     */
    void afterExecuting(boolean successed);
}
