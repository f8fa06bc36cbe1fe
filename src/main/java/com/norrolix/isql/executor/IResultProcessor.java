package com.norrolix.isql.executor;

/**
 * 查询结果集处理器
 */
public interface IResultProcessor
{

    /**
     * 处理查询结果
     * @param result 执行结果
     */
    void process(ExecuteResult result);
}
